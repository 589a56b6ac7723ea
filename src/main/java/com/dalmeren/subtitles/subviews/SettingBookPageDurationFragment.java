/*
 * Edits a page-turn duration with a slider and an apply-to-all checkbox. The duration is kept in
 * microseconds and shown in seconds. It maps linearly onto slider progress 0 to 100 over the range
 * 2 s to 10 s. Each user drag and each checkbox toggle sends the current duration, with code 139
 * when the box is ticked and 138 otherwise.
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

public class SettingBookPageDurationFragment extends BaseView {
    private SeekBar seekBar;
    private TextView durationView;
    private CheckBox applyAllBox;
    /**
     * Held in microseconds. It stays 0 until setData is called, which shows as progress 0 and
     * "0.00".
     */
    private long duration;

    public SettingBookPageDurationFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        View view = View.inflate(context, R.layout.fragment_setting_book_page_duration, this);
        initViews(view);
    }

    private void initViews(View view) {
        seekBar = (SeekBar) view.findViewById(R.id.pageDurationSeekBar);
        durationView = (TextView) view.findViewById(R.id.pageDurationValueView);
        durationView.setText(formatDuration(duration) + "秒");
        seekBar.setProgress(progressOf());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    duration = durationFromProgress(progress);
                    durationView.setText(formatDuration(duration) + "秒");
                    // 139: 应用到全部, 138: 仅当前
                    if (applyAllBox.isChecked()) {
                        sendSettingChangedEvent(139, duration);
                    } else {
                        sendSettingChangedEvent(138, duration);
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
                    sendSettingChangedEvent(139, duration);
                } else {
                    sendSettingChangedEvent(138, duration);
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

    // 2 秒到 10 秒映射到 0-100
    private int progressOf() {
        // Example: 4000000 gives 2000000 × 100 / 8000000 = 25. Durations below 2 s or above 10 s
        // clamp to 0 or 100.
        int progress = (int) ((duration - 2000000L) * 100.0f / 8000000.0f);

        if (progress > 100) {
            progress = 100;
        }

        if (progress < 0) {
            progress = 0;
        }

        return progress;
    }

    private long durationFromProgress(int progress) {
        // Inverse of progressOf: progress 25 gives 25 × 8000000 / 100 + 2000000 = 4000000 µs,
        // which formatDuration shows as "4.00". The long literal keeps the product in long
        // arithmetic.
        return progress * 8000000L / 100L + 2000000L;
    }
}
