/*
 * Maps a seek bar to a chat message appear position between 0 and 1066.6666 and reports each user
 * drag as code 156 with the mapped value. setData moves the bar to a given position without
 * reporting it, because the listener ignores changes not made by the user.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;

public class SettingChatMessageAppearPositionFragment extends BaseView {
    private SeekBar seekBar;
    /**
     * Starts at 0, so the bar shows progress 0 until setData is called.
     */
    private float position = 0f;

    public SettingChatMessageAppearPositionFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        View view = inflate(context, R.layout.fragment_setting_chat_message_appear_position, this);

        initViews(view);
    }

    private void initViews(View view) {
        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) { // 如果是用户拖动引起的
                    // Progress 30 gives 1066.6666 × 0.3 ≈ 320.0.
                    float currentValue = progressToValue(progress);

                    sendSettingChangedEvent(156, currentValue);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seekBar.setProgress(valueToProgress(position));
    }

    public SettingChatMessageAppearPositionFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingChatMessageAppearPositionFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private float progressToValue(int progress) {
        return getMinValue() + (getMaxValue() - getMinValue()) * progress / 100.0f;
    }

    private float getMinValue() {
        return 0f;
    }

    private float getMaxValue() {
        return 1066.6666f;
    }

    /**
     * Truncates: position 300 gives 28.125, so progress 28, which maps back to about 298.67.
     */
    private int valueToProgress(float value) {
        return (int) ((value - getMinValue()) * 100.0f / (getMaxValue() - getMinValue()));
    }


    /**
     * Uses seekBar directly, so init must have run before this is called.
     */
    public void setData(float position) {
        this.position = position;
        seekBar.setProgress(valueToProgress(position));
    }
}
