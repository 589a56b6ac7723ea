/*
 * Watches the touches bound for its children and takes over the gesture once a second finger
 * lands. From then on the finger distance goes to the listener as a scale, relative to the
 * distance when the second finger came down, until a finger lifts or the gesture ends. The zooming
 * flag is shared by interception and touch handling, and each new first finger resets it.
 */
package com.pelvovik.ui.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The timeline's frame: a pinch with two fingers anywhere over it zooms the timeline (the
 * listener hears onDown, then onZoom with the finger distance relative to the pinch's start, then
 * onUp); one finger goes on to the children, the listener hearing onSingleDown.
 */
public class EditZoomRelativeLayout extends RelativeLayout {

    public interface OnZoomListener {
        void onDown();

        void onUp();

        void onZoom(double scale);

        /**
         * Empty by default, so a listener need only handle the pinch calls.
         */
        default void onSingleDown() {
        }
    }

    /** The same events under the name some screens use. */
    public interface EditZoomListener extends OnZoomListener {
    }

    private OnZoomListener mListener;
    /**
     * The finger distance (px) when the pinch began. It is at least 1, so the scale division never
     * divides by zero.
     */
    private double mStartDistance;
    private boolean mZooming;

    public EditZoomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnZoomListener listener) {
        mListener = listener;
    }

    private static double distance(MotionEvent event) {
        return Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts unzoomed, so the flag from an earlier pinch cannot carry
                // over.
                mZooming = false;
                if (mListener != null) {
                    mListener.onSingleDown();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    startZoom(event);
                }
                break;
            default:
                break;
        }
        // Returning true once a second finger is down takes the rest of the gesture from the
        // children, and the framework sends them a cancel.
        return mZooming;
    }

    private void startZoom(MotionEvent event) {
        mStartDistance = Math.max(1, distance(event));
        mZooming = true;
        if (mListener != null) {
            mListener.onDown();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Once the layout holds the gesture, interception is no longer asked. A second
                // finger landing now starts the pinch here, and the flag check keeps a pinch begun
                // during interception from starting twice.
                if (!mZooming && event.getPointerCount() == 2) {
                    startZoom(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mZooming && event.getPointerCount() >= 2 && mListener != null) {
                    // For example, fingers start 200 px apart; at 300 px the scale is 1.5, and at
                    // 100 px it is 0.5.
                    mListener.onZoom(distance(event) / mStartDistance);
                }
                return true;
            // Lifting either finger ends the pinch. The remaining finger drives no zoom until a
            // second finger lands again.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mZooming) {
                    mZooming = false;
                    if (mListener != null) {
                        mListener.onUp();
                    }
                }
                return true;
            default:
                return mZooming;
        }
    }
}
