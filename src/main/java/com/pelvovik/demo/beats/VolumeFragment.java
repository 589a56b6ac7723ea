/*
 * Shows a volume slider panel that reports the user's drags to a VolumeCallback as a 0–100 value
 * and restores the starting volume on cancel. The callback comes from setCallback or, failing
 * that, from the host Context in onAttach. initView wires up the buttons and the seek bar, then
 * updateProgress reads the current volume into the slider and remembers it. Both confirm and close
 * end in onBackPressed, which notifies the callback through onSure; close first pushes the
 * remembered volume back.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.ui.ExtSeekBar2;

import callback.VolumeCallback;

public class VolumeFragment extends BaseFragment {
    private View maskView;
    private ExtSeekBar2 seekBar;
    private VolumeCallback callback;
    /**
     * Volume read from the callback by updateProgress; onCloseClicked sends it back to undo any
     * drags.
     */
    private int progress;

    private void initViews() {
        findViewById(R.id.btnSure).setOnClickListener(this::onSureClicked);
        findViewById(R.id.ivClose).setOnClickListener(this::onCloseClicked);
        TextView titles = (TextView) findViewById(R.id.tvTitle);
        titles.setText(R.string.edit_menu_volume);
        seekBar = (ExtSeekBar2) findViewById(R.id.sb_volume);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags are forwarded, so the setProgress call in updateProgress does
                // not echo back to the callback.
                if (!b || callback == null)
                    return;
                // Scales progress to a percentage of the bar's max: with max 200 and progress 50,
                // v is 0.25 and 25 is sent.
                float v = i * 1.0f / seekBar.getMax();
                int value = (int) (v * 100);
                callback.setVolume(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        maskView = findViewById(R.id.mask);
    }

    private void onSureClicked(View v) {
      onBackPressed();
    }

    private void onCloseClicked(View v) {
        // 取消时恢复原音量
        if (callback != null) {
            callback.setVolume(progress);
        }
        onBackPressed();
    }

    public static VolumeFragment newInstance() {
        return new VolumeFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_volume_new;
    }

    @Override
    public void initView(View view) {
        initViews();
        updateProgress();
    }

    @Override
    public int onBackPressed() {
        if (callback != null) {
            callback.onSure();
        }
        return 0;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A callback given through setCallback is kept; the host is used only when none was set
        // and it implements VolumeCallback.
        if (callback == null && context instanceof VolumeCallback) {
            callback = (VolumeCallback) context;
        }
    }

    public void updateProgress() {
        if (seekBar != null) {
            seekBar.setProportion(1);
            if (callback == null) {
                maskView.setVisibility(View.GONE);
                return;
            }
            int volume = callback.getVolume();
            progress = volume;
            // A negative volume leaves the slider where it was and covers it with the mask.
            if (progress < 0) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                seekBar.setProgress(progress);
                maskView.setVisibility(View.GONE);
            }
        }
    }

    public void setCallback(VolumeCallback callback) {
        this.callback = callback;
    }
}
