/*
 * Inflates a seek bar, a value label and an apply-to-all button. A drag converts the bar's
 * progress to seconds, updates the label and sends the per-message event. setData moves the bar
 * and label to a given value without sending anything, since programmatic progress changes arrive
 * with fromUser false.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;

import java.util.Locale;

/**
 * The seconds between the previous message and this one, 0 to 10 in steps of 0.1. A drag sends
 * event 130 (this message only); the apply-to-all button sends event 131 with the same value.
 */
public class SettingChatMessageShowIntervalFragment extends BaseView {
    private static final float MAX_INTERVAL_S = 10f;
    private SeekBar seekBar;
    private TextView valueText;
    /**
     * The value the label shows and the apply-to-all button sends: the last value from a drag or
     * setData, and 0 before either.
     */
    private float interval;

    public SettingChatMessageShowIntervalFragment(@NonNull Context context) {
        super(context);
    }

    public SettingChatMessageShowIntervalFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingChatMessageShowIntervalFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        View view = inflate(context, R.layout.fragment_setting_chat_message_show_interval, this);
        seekBar = view.findViewById(R.id.seek_bar);
        valueText = view.findViewById(R.id.value_text);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    interval = progressToValue(progress);
                    showValue();
                    sendSettingChangedEvent(130, interval);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The button sends the stored value without reading the bar.
        view.findViewById(R.id.apply_all_view).setOnClickListener(v -> sendSettingChangedEvent(131, interval));
    }

    public void setData(float interval) {
        this.interval = interval;
        seekBar.setProgress(valueToProgress(interval));
        showValue();
    }

    private void showValue() {
        // Locale.US keeps a dot as the decimal separator, so 3.7 shows as "3.7s".
        valueText.setText(String.format(Locale.US, "%.1fs", interval));
    }

    static float progressToValue(int progress) {
        // Progress 37 gives 10 * 37 / 100 = 3.7 seconds.
        return MAX_INTERVAL_S * progress / 100f;
    }

    static int valueToProgress(float value) {
        // Rounds to the nearest tenth of a second: setData(3.74) moves the bar to 37 and the label
        // shows "3.7s", but the stored interval stays 3.74 until the next drag.
        return Math.round(value * 100f / MAX_INTERVAL_S);
    }
}
