/*
 * Edits a LineInfo's circle animation period with a seek bar mapped onto the range 1 to 10.
 * setData stores the line, moves the bar to the matching progress and refreshes the label. Each
 * user drag writes the new period into the LineInfo, sends it as setting event 160 and refreshes
 * the label; programmatic progress changes send nothing.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.ui.R;
import com.valnero.animation.data.LineInfo;

public class SettingCircleAnimationPeriodFragment extends BaseView {
    /**
     * Set only by setData, and both the drag handler and updateText read it.
     */
    private LineInfo lineInfo;

    public SettingCircleAnimationPeriodFragment(@NonNull Context context) {
        super(context);
    }

    private float getMinValue() {
        return 1f;
    }

    private float getMaxValue() {
        return 10f;
    }

    // Maps seek bar progress 0..100 onto the min..max range
    private float progressToValue(int progress) {
        // Progress 50 gives 1 + 9 * 50 / 100 = 5.5; progress 0 gives 1 and progress 100 gives 10.
        return getMinValue() + (getMaxValue() - getMinValue()) * progress / 100f;
    }

    private int valueToProgress(float value) {
        // The cast truncates, so a round trip can drift: value 3 gives 200 / 9 = 22.2, stored as
        // progress 22, which maps back to 2.98.
        return (int)((value - getMinValue()) * 100 / (getMaxValue() - getMinValue()));
    }

    private void updateText() {
        // The label shows the period truncated to a whole number, so 2.98 shows as 2 and 5.5 as 5.
        valueText.setText("" + (int)lineInfo.getCircleAnimationPeriod());
    }

    private SeekBar seekBar;
    private TextView valueText;

    @Override
    protected void init(Context context) {
        ResourceCacheLoader resourceCacheLoader = new ResourceCacheLoader();
        resourceCacheLoader.initAll();

        inflate(context, R.layout.fragment_setting_circle_animation_period, this);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        valueText = (TextView) findViewById(R.id.text_view);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skipping non-user changes stops the setProgress call in setData from writing the
                // value back and sending event 160.
                if (fromUser) {
                    float value = progressToValue(progress);
                    // The LineInfo is updated before the event is sent, so the label and any
                    // handler of event 160 see the new period.
                    lineInfo.setCircleAnimationPeriod(value);
                    sendSettingChangedEvent(160, value);
                    updateText();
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

    /**
     * Needs init to have run first, because it uses seekBar and valueText without null checks.
     */
    public void setData(LineInfo lineInfo) {
        this.lineInfo = lineInfo;
        seekBar.setProgress(valueToProgress(lineInfo.getCircleAnimationPeriod()));
        updateText();
    }

    public String getMenuName()
    {
        return "circle_animation_period";
    }

}
