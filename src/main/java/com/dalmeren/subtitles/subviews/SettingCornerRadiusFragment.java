/*
 * Lets the user set each of the four corner radii of a shared CornerRectangle, with one seek bar
 * and a whole-number readout per corner. The range runs from 0 to the shorter side of the
 * rectangle's area and is fixed when the view is built. Each drag writes the new radius straight
 * into the rectangle and then sends event 173 with no payload, so listeners read the change from
 * the rectangle itself. The four listeners differ only in which corner they read and write.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.ui.R;
import com.valnero.animation.widget.material.shape.CornerRectangle;

/**
 * 矩形圆角设置控件
 */
public class SettingCornerRadiusFragment extends BaseView {

    /**
     * Shared with the caller; the listeners change its radii in place.
     */
    private CornerRectangle cornerRectangle;

    private SeekBar seekBarLeftTop;
    private TextView valueLeftTop;
    private SeekBar seekBarRightTop;
    private TextView valueRightTop;
    private SeekBar seekBarLeftBottom;
    private TextView valueLeftBottom;
    private SeekBar seekBarRightBottom;
    private TextView valueRightBottom;
    private float minValue;
    /**
     * Upper bound of the radius range; a 200 by 120 area gives 120.
     */
    private float maxValue;

    public SettingCornerRadiusFragment(@NonNull Context context, CornerRectangle cornerRectangle) {
        super(context);
        this.cornerRectangle = cornerRectangle;
        minValue = 0;
        // Computed once from the area at construction, so later changes to the area do not move
        // the range.
        maxValue = Math.min(cornerRectangle.getArea().width(), cornerRectangle.getArea().height());

        // Runs after cornerRectangle and the bounds are set, because radiusToProgress reads them;
        // the seek bars themselves come from init during super(context).
        refreshViews();
    }

    private void refreshViews() {
        seekBarLeftTop.setProgress(radiusToProgress(cornerRectangle.getRadiusLeftTop()));
        // Readouts show the radius truncated to an int, matching what progressToRadius produces
        // from drags.
        valueLeftTop.setText((int) cornerRectangle.getRadiusLeftTop() + "");

        seekBarRightTop.setProgress(radiusToProgress(cornerRectangle.getRadiusRightTop()));
        valueRightTop.setText((int) cornerRectangle.getRadiusRightTop() + "");

        seekBarLeftBottom.setProgress(radiusToProgress(cornerRectangle.getRadiusLeftBottom()));
        valueLeftBottom.setText((int) cornerRectangle.getRadiusLeftBottom() + "");

        seekBarRightBottom.setProgress(radiusToProgress(cornerRectangle.getRadiusRightBottom()));
        valueRightBottom.setText((int) cornerRectangle.getRadiusRightBottom() + "");

    }

    /**
     * With the range 0..120, a radius of 30 gives progress 25, and a radius longer than the
     * shorter side gives progress above 100.
     */
    private int radiusToProgress(float v) {
        return (int) ((v - getMinValue()) * 100.0f / (getMaxValue() - getMinValue()));
    }

    private float getMaxValue() {
        return maxValue;
    }

    private float getMinValue() {
        return minValue;
    }

    /**
     * Truncates to a whole number: with max 120, progress 33 gives 39.6 and so radius 39. Radii
     * set by dragging are therefore always integers, even though the setters take floats.
     */
    private int progressToRadius(int progress) {
        return (int) (getMinValue() + (getMaxValue() - getMinValue()) * progress / 100.0f);
    }

    @Override
    protected void init(Context context) {
        new ResourceCacheLoader().initAll();
        View.inflate(context, R.layout.fragment_setting_corner_radius, this);

        seekBarLeftTop = findViewById(R.id.seek_bar_left_top);
        valueLeftTop = findViewById(R.id.value_left_top);
        // Each corner follows the same order: compute the radius, update the readout, store it in
        // the rectangle, then send the event, so the rectangle already holds the new value when
        // the event goes out.
        seekBarLeftTop.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float radius = progressToRadius(progress);
                    valueLeftTop.setText((int) radius + "");
                    cornerRectangle.setRadiusLeftTop(radius);
                    // No payload is sent; the changed corner shows only on cornerRectangle.
                    sendSettingChangedEvent(173, null);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same handling as the left-top corner, for the right-top radius.
        seekBarRightTop = findViewById(R.id.seek_bar_right_top);
        valueRightTop = findViewById(R.id.value_right_top);
        seekBarRightTop.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float radius = progressToRadius(progress);
                    valueRightTop.setText((int) radius + "");
                    cornerRectangle.setRadiusRightTop(radius);
                    sendSettingChangedEvent(173, null);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same handling as the left-top corner, for the left-bottom radius.
        seekBarLeftBottom = findViewById(R.id.seek_bar_left_bottom);
        valueLeftBottom = findViewById(R.id.value_left_bottom);
        seekBarLeftBottom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float radius = progressToRadius(progress);
                    valueLeftBottom.setText((int) radius + "");
                    cornerRectangle.setRadiusLeftBottom(radius);
                    sendSettingChangedEvent(173, null);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same handling as the left-top corner, for the right-bottom radius.
        seekBarRightBottom = findViewById(R.id.seek_bar_right_bottom);
        valueRightBottom = findViewById(R.id.value_right_bottom);
        seekBarRightBottom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float radius = progressToRadius(progress);
                    valueRightBottom.setText((int) radius + "");
                    cornerRectangle.setRadiusRightBottom(radius);
                    sendSettingChangedEvent(173, null);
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
     * Returns the same menu name as the generic seek view.
     */
    public String getMenuName() {
        return "common_seek";
    }
}
