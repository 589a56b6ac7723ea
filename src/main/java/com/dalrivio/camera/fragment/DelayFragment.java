/*
 * A countdown panel. The user picks a 3 or 10 delay and a point on a bar scaled to the listener's
 * duration in whole seconds. Edge labels hide as the thumb nears either end, and confirming
 * converts the bar position back into a millisecond offset for the listener. setListener must be
 * called before the view is created, because initViews reads the duration from it.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalrivio.camera.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.camera.ui.DelayTrimWidget;

/**
 * 倒计时拍摄
 */
public class DelayFragment extends BaseFragment {
    private TextView leftLabel;
    private TextView rightLabel;
    private RadioGroup delayGroup;
    private DelayTrimWidget trimBar;
    private DelayListener listener;

    /**
     * 更新时间显示
     */
    private void updateLabels(int progress) {
        // The left label hides when the progress is at most 8% of the maximum, and the right label
        // hides at 92% or more. With a maximum of 30, progress up to 2 hides the left label and
        // from 28 hides the right. Visibility is set only when it actually changes.
        int visibility = leftLabel.getVisibility();
        if (progress <= trimBar.getMax() * 0.08) {
            if (visibility != View.GONE) {
                leftLabel.setVisibility(View.GONE);
            }
        } else {
            if (visibility != View.VISIBLE) {
                leftLabel.setVisibility(View.VISIBLE);
            }
        }

        visibility = rightLabel.getVisibility();
        if (progress >= trimBar.getMax() * 0.92) {
            if (visibility != View.GONE) {
                rightLabel.setVisibility(View.GONE);
            }
        } else {
            if (visibility != View.VISIBLE) {
                rightLabel.setVisibility(View.VISIBLE);
            }
        }

    }

    private void initViews() {
        leftLabel = (TextView) findViewById(R.id.tvLeft);
        rightLabel = (TextView) findViewById(R.id.tvRight);
        delayGroup = (RadioGroup) findViewById(R.id.rgDelay);
        //default：3
        delayGroup.check(R.id.rb3);
        trimBar = (DelayTrimWidget) findViewById(R.id.sbar);
        // The listener is used without a null check here, which is why it must be set first.
        int lengthMs = listener.getDuration();
        // Integer division drops the fraction, so 15500 ms gives 15 seconds.
        int seconds = lengthMs / 1000;

        trimBar.setMaxValue(seconds);
        // The thumb starts at the bar's maximum, and updateLabels at the end hides the right label
        // to match.
        trimBar.setProgress(trimBar.getMax());

        rightLabel.setText(seconds + "s");

        findViewById(R.id.ivSure).setOnClickListener(this::onSureClick);

        trimBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    updateLabels(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        updateLabels(trimBar.getProgress());
    }

    private void onSureClick(View v) {
        if (listener != null) {
            int index = delayGroup.getCheckedRadioButtonId();
            // rb3 gives a mode of 3, and any other checked button gives 10.
            int delayMode = 3;
            if (index != R.id.rb3) {
                delayMode = 10;
            }
            // The position is scaled back to milliseconds as progress / max × duration; for
            // example, 10 of 15 with 15500 ms gives 10333.
            int timeOffset = (int) (trimBar.getProgress() * 1.0f / trimBar.getMax() * listener.getDuration());
            listener.onDelayConfirmed(delayMode, timeOffset);
        }
    }

    public static DelayFragment newInstance() {
        Bundle args = new Bundle();
        DelayFragment instance = new DelayFragment();
        instance.setArguments(args);
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.vecamera_fragment_delay_layout, container, false);
        initViews();
        return rootView;
    }

    public void setListener(DelayListener l) {
        listener = l;
    }

    public interface DelayListener {
        int getDuration();
        /**
         * delayTime receives the millisecond offset computed in onSureClick.
         */
        void onDelayConfirmed(int delayMode, int delayTime);
    }
}
