/*
 * Edits a page-flip animation duration with a slider and an apply-to-all checkbox. The duration is
 * kept in microseconds and shown in seconds. It maps linearly onto slider progress 0 to 100 over
 * the range 0.5 s to 5 s. Each user drag and each checkbox toggle sends the current duration, with
 * code 141 when the box is ticked and 140 otherwise.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalmeren.ui.R;

public class SettingBookPageAnimationFragment extends BaseView {
    private SeekBar seekBar;
    private TextView durationView;
    private CheckBox applyAllBox;
    /**
     * Held in microseconds. It stays 0 until setData is called, which shows as progress 0 and
     * "0.00".
     */
    private long duration;

    public SettingBookPageAnimationFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        View view = View.inflate(context, R.layout.fragment_setting_book_page_animation, this);
        initViews(view);
    }

    private void initViews(View view) {
        seekBar = (SeekBar) view.findViewById(R.id.animationSeekBar);
        durationView = (TextView) view.findViewById(R.id.animationDurationValueView);
        durationView.setText(formatDuration(duration) + "秒");
        seekBar.setProgress(progressOf());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    duration = durationFromProgress(progress);
                    durationView.setText(formatDuration(duration) + "秒");
                    // 141: 应用到全部, 140: 仅当前
                    if (applyAllBox.isChecked()) {
                        sendSettingChangedEvent(141, duration);
                    } else {
                        sendSettingChangedEvent(140, duration);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        applyAllBox = (CheckBox) view.findViewById(R.id.applyAll);
        applyAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
                // Toggling resends the unchanged duration, so the new scope applies without moving
                // the slider.
                if (flag) {
                    sendSettingChangedEvent(141, duration);
                } else {
                    sendSettingChangedEvent(140, duration);
                }
            }
        });
    }

    /**
     * Only updates the display; a programmatic setProgress sends no event, because fromUser is
     * false.
     */
    public void setData(long duration) {
        this.duration = duration;
        if (seekBar != null) {
            seekBar.setProgress(progressOf());
        }
        if (durationView != null) {
            durationView.setText(formatDuration(this.duration) + "秒");
        }
    }


    public String getMenuName() {
        return "book_page_setting";
    }

    // 微秒转为秒
    private String formatDuration(long duration) {
        return String.format("%.2f", duration * 1.0f / 1000000);
    }

    // 0.5 秒到 5 秒映射到 0-100
    private int progressOf() {
        // Example: 2750000 gives 2250000 × 100 / 4500000 = 50. Durations below 0.5 s or above 5 s
        // clamp to 0 or 100.
        int progress = (int) ((duration - 500000L) * 100.0f / 4500000.0f);

        if (progress > 100) {
            progress = 100;
        }

        if (progress < 0) {
            progress = 0;
        }

        return progress;
    }

    private long durationFromProgress(int progress) {
        // Inverse of progressOf: progress 50 gives 50 × 4500000 / 100 + 500000 = 2750000 µs, which
        // formatDuration shows as "2.75". The long literal keeps the product in long arithmetic.
        return progress * 4500000L / 100L + 500000L;
    }
}
