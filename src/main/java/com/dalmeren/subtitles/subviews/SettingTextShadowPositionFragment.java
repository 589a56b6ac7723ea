/*
 * A custom view, despite its name, that edits a text line's shadow radius and X/Y offsets through
 * three seek bars. Each bar's progress is treated as a percentage. progressToValue maps it
 * linearly onto a fixed per-field range, and valueToProgress maps it back. setData attaches the
 * LineInfo and positions the bars. User drags then write into that same object, send it with event
 * code 157 and refresh the three labels. setData must run before any drag, since the listeners
 * dereference lineInfo.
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

public class SettingTextShadowPositionFragment extends BaseView {

    /**
     * Index constants select the range in minValue and maxValue. Any other index falls back to
     * 0..5.
     */
    private final int radiusIndex=0;
    private final int offsetXIndex=1;
    private final int offsetYIndex=2;

    private LineInfo lineInfo;

    private SeekBar radiusSeekBar;
    private SeekBar offsetXSeekBar;
    private SeekBar offsetYSeekBar;

    private TextView radiusTextView;
    private TextView offsetXTextView;
    private TextView offsetYTextView;

    public SettingTextShadowPositionFragment(@NonNull Context context) {
        super(context);
    }

    public String getMenuName() {
        return "text_line_shadow_position";
    }

    private int maxValue(int index){
        if(index==radiusIndex){
            return 5;
        } else if (index == offsetXIndex) {
            return 20;
        } else if (index == offsetYIndex) {
            return 20;
        }
        return 5;
    }

    private int minValue(int index){
        if(index==radiusIndex){
            return 0;
        } else if (index == offsetXIndex) {
            return -20;
        } else if (index == offsetYIndex) {
            return -20;
        }
        return 0;
    }

    /**
     * Example: offset X at progress 75 gives -20 + 40*75/100 = 10. The int cast truncates toward
     * zero, so progress 26 gives -9.6 and then -9.
     */
    private int progressToValue(int progress,int index){
        return (int) (minValue(index)+(maxValue(index)-minValue(index))*progress/100f);
    }

    /**
     * Inverse mapping: radius 1 gives (1-0)*100/5 = 20, and offset 0 gives 20*100/40 = 50. Values
     * outside the range give progress below 0 or above 100.
     */
    private int valueToProgress(float value,int index){
        return (int) ((value-minValue(index))*100f/((float) (maxValue(index)-minValue(index))));
    }

    private void updateValueTexts(){
        // Radius is shown truncated to a whole number.
        radiusTextView.setText(""+(int) (lineInfo.getShadowRadius()));
        offsetXTextView.setText(""+lineInfo.getShadowOffsetX());
        offsetYTextView.setText(""+lineInfo.getShadowOffsetY());
    }

    @Override
    protected void init(Context context) {
        new ResourceCacheLoader().initAll();

        View.inflate(context, R.layout.fragment_setting_text_shadow_position, this);

        radiusSeekBar=(SeekBar) findViewById(R.id.radius_seek_bar);
        offsetXSeekBar=(SeekBar) findViewById(R.id.offset_x_seek_bar);
        offsetYSeekBar=(SeekBar) findViewById(R.id.offset_y_seek_bar);

        radiusTextView=(TextView) findViewById(R.id.radius_text_view);
        offsetXTextView=(TextView) findViewById(R.id.offset_x_text_view);
        offsetYTextView=(TextView) findViewById(R.id.offset_y_text_view);

        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags act. setProgress calls from setData arrive with fromUser false,
                // so loading data sends no event.
                if (fromUser){
                    float value=progressToValue(progress,radiusIndex);
                    lineInfo.setShadowRadius(value);
                    sendSettingChangedEvent(157, lineInfo);
                    updateValueTexts();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //横向偏移
        offsetXSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    // A zero radius is raised to 1 before the offset is applied, and the radius
                    // bar is moved to progress 20 to match. That setProgress is programmatic, so
                    // the radius listener does not act on it.
                    if(lineInfo.getShadowRadius()==0){
                        lineInfo.setShadowRadius(1f);
                        radiusSeekBar.setProgress(valueToProgress(1f,radiusIndex));
                    }
                    float value=progressToValue(progress,offsetXIndex);
                    lineInfo.setShadowOffsetX((int) value);
                    sendSettingChangedEvent(157, lineInfo);
                    updateValueTexts();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //竖向偏移
        offsetYSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    // Same zero-radius rule as the horizontal offset.
                    if(lineInfo.getShadowRadius()==0){
                        lineInfo.setShadowRadius(1f);
                        radiusSeekBar.setProgress(valueToProgress(1f, radiusIndex));
                    }
                    float value=progressToValue(progress,offsetYIndex);
                    lineInfo.setShadowOffsetY((int) value);
                    sendSettingChangedEvent(157, lineInfo);
                    updateValueTexts();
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
     * 更新UI
     */
    public void setData(LineInfo lineInfo){
        this.lineInfo=lineInfo;
        // init must have run already, since the seek bars and labels are read here.
        radiusSeekBar.setProgress(valueToProgress(lineInfo.getShadowRadius(),radiusIndex));
        offsetXSeekBar.setProgress(valueToProgress(lineInfo.getShadowOffsetX(),offsetXIndex));
        offsetYSeekBar.setProgress(valueToProgress(lineInfo.getShadowOffsetY(),offsetYIndex));

        updateValueTexts();
    }

}
