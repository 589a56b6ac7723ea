/*
 * Shows one labeled float setting as a seek bar with a one-decimal readout, mapping
 * minValue..maxValue linearly onto progress 0..100. The constructor stores its arguments and then
 * calls refreshViews, which needs the views found in init to be in place once super(context)
 * returns. After construction, only user drags change value; each drag updates the readout and
 * sends eventType with the new value.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.ui.R;

/**
 * 通用seek控件
 */
public class SettingCommonSeekFragment extends BaseView {

    /**
     * Assigned in init, not by initializers, so they keep the views found while super(context)
     * runs.
     */
    private TextView titleView;
    private SeekBar seekBar;
    private TextView valueView;

    private String label;
    private float value;
    private float minValue;
    private float maxValue;
    private int eventType;

    public SettingCommonSeekFragment(@NonNull Context context, String label, float value,
                                     float minValue, float maxValue, int eventType) {
        super(context);
        this.label = label;
        this.value = value;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.eventType = eventType;
        refreshViews();
    }

    private void refreshViews() {
        // Concatenating with an empty string shows a null label as the text null.
        titleView.setText(label + "");
        seekBar.setProgress(valueToProgress(value));
        valueView.setText(String.format("%.1f", value));
    }

    private float getMaxValue() {
        return maxValue;
    }

    private float getMinValue() {
        return minValue;
    }

    private int valueToProgress(float value) {
        // Truncates to a whole step: min 0, max 2 and value 0.5 give 25, while value 0.333 with
        // max 1 gives 33.
        return (int) ((value - getMinValue()) * 100.0f / (getMaxValue() - getMinValue()));
    }

    private float progressToValue(int progress) {
        // Inverse of valueToProgress: with min 0 and max 2, progress 25 gives 0.5.
        return getMinValue() + (getMaxValue() - getMinValue()) * progress / 100.0f;
    }

    @Override
    protected void init(Context context) {
        new ResourceCacheLoader().initAll();
        View.inflate(context, R.layout.fragment_setting_common_seek, this);

        titleView = findViewById(R.id.title_view);
        seekBar = findViewById(R.id.seek_bar);
        valueView = findViewById(R.id.value_view);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The setProgress call in refreshViews is not fromUser, so showing the initial
                // value sends no event.
                if (fromUser) {
                    value = progressToValue(progress);
                    valueView.setText(String.format("%.1f", value));
                    sendSettingChangedEvent(eventType, value);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public String getMenuName() {
        return "common_seek";
    }
}
