/*
 * Shows two seek bars, one for line spacing and one for word spacing, and reports each change as a
 * delayed settings event. init inflates the layout, wires both bars, then applies the stored
 * margins through updateProgress. setMargins stores both values and moves whichever bars already
 * exist.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.dalmeren.ui.R;

import app.editor.model.MenuAction;

/**
 * 行间距、字间距设置
 */
public class SettingCaptionLineMarginFragment extends BaseView {

    private SeekBar lineMarginSeekBar;
    private SeekBar wordMarginSeekBar;
    private float lineMargin;
    private float wordMargin;

    public SettingCaptionLineMarginFragment(@NonNull Context context) {
        super(context);
    }


    private void initSeekBars(View view) {
        lineMarginSeekBar = (SeekBar) view.findViewById(R.id.lineMarginSeekBar);
        lineMarginSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so programmatic progress changes from setMargins or
                // init also send event 62 when the bar's value actually changes. Progress 40 is
                // sent as "0.4".
                lineMargin = (progress * 1.0f) / 100;

                MenuAction menu = new MenuAction();
                menu.setValue("" + lineMargin);
                menu.menuName = getMenuName();
                menu.menuIndex = String.valueOf(-1);
                sendSettingChangedEventDelay(62, menu);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        wordMarginSeekBar = (SeekBar) view.findViewById(R.id.wordMarginSeekBar);
        wordMarginSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same conversion for word spacing, which is sent as event 48.
                wordMargin = (progress * 1.0f) / 100;

                MenuAction menu = new MenuAction();
                menu.setValue("" + wordMargin);
                menu.menuName = getMenuName();
                menu.menuIndex = String.valueOf(-1);
                sendSettingChangedEventDelay(48, menu);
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
     * Each bar is skipped while it is still null; rounds to the nearest step, so 0.129 becomes
     * progress 13.
     */
    private void updateProgress() {

        if (lineMarginSeekBar != null) {
            lineMarginSeekBar.setProgress(Math.round(lineMargin * 100));
        }

        if (wordMarginSeekBar != null) {
            wordMarginSeekBar.setProgress(Math.round(wordMargin *100));
        }
    }


    /**
     * Stores both values first. Bars that are still null are skipped, and init applies the stored
     * values to them.
     */
    public void setMargins(float lineMargin, float wordMargin) {
        this.lineMargin = lineMargin;
        this.wordMargin = wordMargin;
        updateProgress();
    }

    @Override
    protected void init(Context context) {
        View view = View.inflate(context, R.layout.fragment_setting_line_margin, SettingCaptionLineMarginFragment.this);
        initSeekBars(view);
        updateProgress();
    }

    /**
     * Uses the same menu name as SettingCaptionAlignFragment.
     */
    public String getMenuName() {
        return "caption_align";
    }
}
