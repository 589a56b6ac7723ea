package com.pelvovik.ui.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A transparent layer over the preview that turns a finger's stroke into doodle points: where it
 * goes down, each place it moves to and when it lifts. Points are fractions of the layer (0 to 1)
 * with the touch pressure.
 */
public class DoodleView extends View {

    /** Told the stroke's points (x, y as fractions of the layer, z the pressure). */
    public interface OnDoodleListener {
        void onDown(float x, float y, float z);

        void onMove(float x, float y, float z);

        void onUp();
    }

    private OnDoodleListener listener;

    public DoodleView(Context context) {
        this(context, null);
    }

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnDoodleListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null || getWidth() == 0 || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        float x = Math.max(0, Math.min(1, event.getX() / getWidth()));
        float y = Math.max(0, Math.min(1, event.getY() / getHeight()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onDown(x, y, event.getPressure());
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    listener.onMove(Math.max(0, Math.min(1, event.getHistoricalX(i) / getWidth())),
                            Math.max(0, Math.min(1, event.getHistoricalY(i) / getHeight())), event.getHistoricalPressure(i));
                }
                listener.onMove(x, y, event.getPressure());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onUp();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
