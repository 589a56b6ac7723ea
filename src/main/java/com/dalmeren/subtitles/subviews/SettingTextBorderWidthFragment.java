/*
 * Edits the border width of a LineInfo with a seek bar whose 0 to 100 progress maps linearly onto
 * widths 0 to 20. setData binds the LineInfo and positions the slider. After that, each user drag
 * writes the converted width into the same LineInfo, sends it as setting event 159 and refreshes
 * the number shown.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.ui.R;
import com.valnero.animation.data.LineInfo;

/**
 * 文字边框宽度
 */
public class SettingTextBorderWidthFragment extends BaseView {

    private LineInfo lineInfo;
    private SeekBar seekBar;
    private TextView valueText;

    public SettingTextBorderWidthFragment(@NonNull Context context) {
        super(context);
    }

    private int getMinValue() {
        return 0;
    }

    private int getMaxValue() {
        return 20;
    }

    private void updateText() {
        valueText.setText("" + (int) lineInfo.getBorderWidth());
    }

    //progress to value
    private int progressToValue(int progress) {
        // e.g. progress 37 gives 0 + 20 * 37 / 100 = 7.4, truncated to 7, so only whole widths are
        // produced.
        return (int) (getMinValue() + (getMaxValue() - getMinValue()) * progress / 100f);
    }

    //value to progress
    private int valueToProgress(float value) {
        // Inverse mapping, e.g. width 7 gives 7 * 100 / 20 = 35; widths above 20 produce progress
        // above 100.
        return (int) ((value - getMinValue()) * 100f / (getMaxValue() - getMinValue()));
    }

    @Override
    protected void init(Context context) {
        new ResourceCacheLoader().initAll();

        inflate(context, R.layout.fragment_setting_text_border_width, this);

        seekBar = this.findViewById(R.id.width_seek_bar);
        valueText = this.findViewById(R.id.width_text_view);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic changes, such as setData's setProgress, return here, so loading
                // values sends no event.
                if (!fromUser) {
                    return;
                }
                float value = progressToValue(progress);
                lineInfo.setBorderWidth(value);
                sendSettingChangedEvent(159, lineInfo);
                updateText();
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
     * Must run after init, since it uses the seek bar created there.
     */
    public void setData(LineInfo lineInfo) {
        this.lineInfo = lineInfo;
        seekBar.setProgress(valueToProgress(lineInfo.getBorderWidth()));
        updateText();
    }

    public String getMenuName() {
        return "text_line_border_width";
    }
}
