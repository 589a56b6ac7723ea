/*
 * Padding page: a seek bar whose progress from 0 to 100 maps linearly to a padding from 0 to 200.
 * The user's drags are sent as event 154. setData sets the bar from outside without sending an
 * event. setData needs init to have run first, because paddingSeekBar is assigned in initViews.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;

public class SettingMomentsPaddingFragment extends BaseView {
    private float padding = 0.0F;
    private SeekBar paddingSeekBar;

    public SettingMomentsPaddingFragment(@NonNull Context context) {
        super(context);
    }

    public SettingMomentsPaddingFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingMomentsPaddingFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        View view = View.inflate(context, R.layout.fragment_setting_moments_padding, this);
        initViews(view);
    }

    private void initViews(View rootView) {
        paddingSeekBar = rootView.findViewById(R.id.padding_top_seek_bar);
        paddingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are reported, so the setProgress calls in initViews and setData
                // never send event 154 back.
                if (fromUser) {
                    padding = progressToPadding(progress);
                    sendSettingChangedEvent(154, padding);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        paddingSeekBar.setProgress(paddingToProgress(padding));
    }

    public void setData(float padding) {
        this.padding = padding;
        paddingSeekBar.setProgress(paddingToProgress(padding));
    }

    /**
     * Progress 50 gives 0 + 200 * 50 / 100 = 100.0; the end points map 0 to 0 and 100 to 200.
     */
    private float progressToPadding(int progress) {
        return 0 + (200 - 0) * progress / 100f;
    }

    /**
     * Inverse mapping, truncated to int: a padding of 75 gives 37.5, so the bar shows 37.
     */
    private int paddingToProgress(float padding) {
        return (int) ((padding - 0) * 100 / (200 - 0));
    }

}
