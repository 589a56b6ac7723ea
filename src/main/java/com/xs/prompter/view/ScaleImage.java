/*
 * Turns a drag on the image into steps. A down records the finger's screen position; each move
 * reports the change since the last position to the listener, then stores the new one.
 */
package com.xs.prompter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The float window's resize handle: while it is dragged, each move reports how far the finger went
 * (x and y, in screen pixels) since the last one.
 */
public class ScaleImage extends AppCompatImageView {

    public interface OnScaledListener {
        void onScaled(float scaleX, float scaleY, MotionEvent event);
    }

    private OnScaledListener onScaledListener;
    private float lastX;
    private float lastY;

    public ScaleImage(Context context) {
        super(context);
    }

    public ScaleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScaledListener(OnScaledListener listener) {
        onScaledListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates keep the steps right when the view itself moves or
                // resizes under the finger.
                lastX = event.getRawX();
                lastY = event.getRawY();
                // Taking the down is what brings the moves here; other actions go to the image
                // view.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - lastX;
                float dy = event.getRawY() - lastY;
                lastX = event.getRawX();
                lastY = event.getRawY();
                if (onScaledListener != null) {
                    // scaleX and scaleY receive pixel steps, not ratios: a finger going from x 300
                    // to 310 reports 10.
                    onScaledListener.onScaled(dx, dy, event);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
