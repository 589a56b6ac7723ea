/*
 * Shows a titled numeric value driven by a RotateWheel, which works in percent of a maximum. bind
 * sets the title, maximum, value and listener and converts between value and percent in both
 * directions. setValue updates the text and the wheel without calling the listener.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmeren.ui.R;

import java.util.Locale;

public class WheelAdjustToolView extends RelativeLayout {
    /**
     * The value that maps to 100 on the wheel; bind replaces this default of 200.
     */
    private float maxValue = 200;
    private TextView titleTextView;
    private TextView valueTextView;
    private RotateWheel rotateWheel;
    private float value;
    private OnValueChangedListener listener;

    /**
     * With maxValue 200, a value of 50 becomes 25 percent; fromPercent reverses this and turns 25
     * back into 50.
     */
    private float toPercent(float value) {
        return 100 * value / maxValue;
    }

    private float fromPercent(float value) {
        return maxValue * value / 100;
    }

    public WheelAdjustToolView(Context context) {
        super(context);
        init(context);
    }

    public WheelAdjustToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelAdjustToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.view_wheel_adjust_tool, this);
        titleTextView = findViewById(R.id.title_text_view);
        valueTextView = findViewById(R.id.value_text_view);
        rotateWheel = findViewById(R.id.rotate_wheel);
    }


    public void bind(String title, float value, float maxValue, OnValueChangedListener listener) {
        this.listener = listener;
        titleTextView.setText(title);
        this.maxValue = maxValue;
        this.value = value;
        // Rounds to two decimals; Locale.US keeps a dot as the decimal separator, so parseFloat
        // can read the string back under any device locale.
        this.value = Float.parseFloat(String.format(Locale.US, "%.2f", value));
        valueTextView.setText("" + this.value);
        rotateWheel.setValueAndListener(toPercent(this.value), new RotateWheel.ValueListener() {
            @Override
            public void onValueChanged(float newValue) {
                WheelAdjustToolView.this.value = Float.parseFloat(String.format(Locale.US, "%.2f", fromPercent(newValue)));
                if (WheelAdjustToolView.this.listener != null) {
                    WheelAdjustToolView.this.listener.onValueChanged(WheelAdjustToolView.this.value);
                }
                valueTextView.setText("" + WheelAdjustToolView.this.value);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Asked on every intercept pass, so an enclosing scroll container does not take over a
        // drag on the wheel.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }

    public void setValue(float value) {
        this.value = value;
        // Rounds to one decimal here instead of two, so 12.345 is shown as 12.3.
        this.value = Float.parseFloat(String.format(Locale.US, "%.1f", value));
        valueTextView.setText("" + this.value);
        rotateWheel.setValue(toPercent(this.value));
        rotateWheel.invalidate();
    }

    public interface OnValueChangedListener {
        void onValueChanged(float value);
    }
}
