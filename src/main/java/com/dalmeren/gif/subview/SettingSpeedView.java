/*
 * Panel for picking a playback speed from nine fixed steps, using a seek bar whose progress runs
 * from 1 to 9, one step per value. Moving the bar updates the stored speed and its label. The done
 * button reports the stored speed to the listener. setSpeed stores a new speed and moves the bar
 * to the matching step when there is one.
 */
package com.dalmeren.gif.subview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalmeren.ui.R;
import com.dalmeren.view.CustomSeekBar;

public class SettingSpeedView extends FrameLayout {
    private OnSpeedSelectedListener listener;
    private TextView speedText;
    private float speed = 1;
    private CustomSeekBar seekBar;
    /**
     * Index i maps to progress i + 1: progress 6 gives speeds[5], which is 1.5.
     */
    private final float[] speeds = {0.2f, 0.4f, 0.6f, 0.8f, 1.0f, 1.5f, 2.0f, 3.0f, 4.0f};

    public interface OnSpeedSelectedListener {
        void onSpeedSelected(float speed);
    }

    public SettingSpeedView(Context context, OnSpeedSelectedListener listener) {
        super(context);
        this.listener = listener;
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.layout_gif_menu_speed, this);
        speedText = (TextView) findViewById(R.id.speedText);
        seekBar = (CustomSeekBar) findViewById(R.id.seekbar);
        seekBar.setMinProgress(1);
        seekBar.setMaxProgress(9);
        // falls back to index 5 when the current speed is not one of the steps
        int index = 5;
        for (int i = 0; i < speeds.length; i++) {
            // Exact float match. With the initial speed of 1 this finds index 4, so the bar starts
            // at progress 5.
            if (speed == speeds[i]) {
                index = i;
                break;
            }
        }
        // Attached before setProgress below, so a change reported by that first call also updates
        // the speed and label.
        seekBar.setOnProgressChangedListener(new CustomSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(CustomSeekBar customSeekBar, boolean fromUser, boolean finished) {
                speed = speeds[customSeekBar.getProgress() - 1];
                speedText.setText(String.format("", String.valueOf(speed)));
            }
        });
        seekBar.setProgress(index + 1);
        findViewById(R.id.doneTv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSpeedSelected(speed);
                }
            }
        });
    }

    /**
     * A value that is not exactly one of the steps is stored but leaves the bar where it was. For
     * example, 1.5f moves the bar to progress 6, while 1.25f does not move it.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        for (int i = 0; i < speeds.length; i++) {
            if (speed == speeds[i]) {
                seekBar.setProgress(i + 1);
                break;
            }
        }
    }

}
