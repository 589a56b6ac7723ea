/*
 * Lets the user tap out timing marks for subtitle lines while playback runs, at one of five
 * speeds. The speed buttons set an index that maps to a multiplier. They are highlighted as a
 * group and report the multiplier with event code 61. The tap button passes the current multiplier
 * to the line state view when it records a mark. Line data may arrive before or after the views
 * exist, and it reaches the state view in both cases.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.editor.model.MenuAction;

import com.dalmeren.ui.R;
import com.dalmeren.view.kadian.KadianLineStateView;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingLineKadianFragment extends BaseView implements View.OnClickListener {
    private Button extraSlowButton;
    private Button slowButton;
    private Button normalButton;
    private Button fastButton;
    private Button extraFastButton;

    private ArrayList<LineInfo> lineInfos;

    /**
     * Indices 0 to 4 match the five buttons from slowest to fastest, and getSpeed maps them to
     * multipliers.
     */
    private final int extraSlowIndex = 0;
    private final int slowIndex = 1;
    private final int normalIndex = 2;
    private final int fastIndex = 3;
    private final int extraFastIndex = 4;

    private KadianLineStateView lineStateView;
    private ImageView kadianButton;

    /**
     * Starts at normal speed, and init resets it to normal as well.
     */
    private int speedIndex = normalIndex;

    public SettingLineKadianFragment(@NonNull Context context) {
        super(context);
    }

    /**
     * Exactly one button ends up selected whenever speedIndex is one of the five indices.
     */
    private void updateSpeedButtons() {
        extraSlowButton.setSelected(speedIndex == extraSlowIndex);
        slowButton.setSelected(speedIndex == slowIndex);
        normalButton.setSelected(speedIndex == normalIndex);
        fastButton.setSelected(speedIndex == fastIndex);
        extraFastButton.setSelected(speedIndex == extraFastIndex);
    }

    /**
     * Maps indices 0 to 4 to 0.3, 0.5, 1.0, 1.5 and 2.0; any other index falls back to 1.
     */
    private float getSpeed() {
        float speed = 1;
        if (speedIndex == extraSlowIndex) {
            speed = 0.3f;
        } else if (speedIndex == slowIndex) {
            speed = 0.5f;
        } else if (speedIndex == normalIndex) {
            speed = 1.0f;
        } else if (speedIndex == fastIndex) {
            speed = 1.5f;
        } else if (speedIndex == extraFastIndex) {
            speed = 2.0f;
        }
        return speed;
    }

    /**
     * seekTime in seconds is scaled by 1000 twice, so 2.5 becomes 2,500,000 for setTimeUs. The
     * call is ignored before init has found the view.
     */
    public void seekTo(float seekTime) {
        float currentTime = seekTime * 1000;
        if (lineStateView != null) {
            lineStateView.setTimeUs((long) (currentTime * 1000));
        }
    }

    /**
     * Returns null until the state view exists; after that it returns the state view's recorded
     * times, keyed by string.
     */
    public HashMap<String, Long> getAllLineClickTime() {
        return lineStateView == null ? null : lineStateView.getAllLinesClickTime();
    }

    @Override
    protected void init(Context context) {
        inflate(context, R.layout.fragment_setting_line_kadian, this);
        this.extraSlowButton = (Button)this.findViewById(R.id.speed_extra_slow);
        this.slowButton = (Button)this.findViewById(R.id.speed_slow);
        this.normalButton = (Button)this.findViewById(R.id.speed_normal);
        this.fastButton = (Button)this.findViewById(R.id.speed_fast);
        this.extraFastButton = (Button)this.findViewById(R.id.speed_extra_fast);
        this.extraSlowButton.setOnClickListener(this);
        this.slowButton.setOnClickListener(this);
        this.normalButton.setOnClickListener(this);
        this.fastButton.setOnClickListener(this);
        this.extraFastButton.setOnClickListener(this);
        this.speedIndex = this.normalIndex;
        this.updateSpeedButtons();
        this.lineStateView = (KadianLineStateView)this.findViewById(R.id.line_state_view);
        // Passes null if setLineInfos has not been called yet; a later setLineInfos call then
        // pushes the list.
        this.lineStateView.setLineInfos(this.lineInfos);
        this.kadianButton = (ImageView)this.findViewById(R.id.kadian_button);
        this.kadianButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap records one mark at the current speed multiplier.
                SettingLineKadianFragment.this.lineStateView.recordClickTime(SettingLineKadianFragment.this.getSpeed());
            }
        });
        this.findViewById(R.id.kadian_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingLineKadianFragment.this.lineStateView.showClearDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // An unknown id leaves speedIndex unchanged, but the event below is still sent.
        if (id == R.id.speed_extra_slow) {
            this.speedIndex = this.extraSlowIndex;
        } else if (id == R.id.speed_slow) {
            this.speedIndex = this.slowIndex;
        } else if (id == R.id.speed_normal) {
            this.speedIndex = this.normalIndex;
        } else if (id == R.id.speed_fast) {
            this.speedIndex = this.fastIndex;
        } else if (id == R.id.speed_extra_fast) {
            this.speedIndex = this.extraFastIndex;
        }

        this.updateSpeedButtons();
        MenuAction item = new MenuAction();
        // The value is the multiplier as text, for example "1.5" for the fast button.
        item.setValue(String.valueOf(this.getSpeed()));
        this.sendSettingChangedEvent(61, item);
    }

    public void setLineInfos(ArrayList<LineInfo> lines) {
        this.lineInfos = lines;
        if(this.lineStateView != null) {
            this.lineStateView.setLineInfos(this.lineInfos);
        }

    }
}
