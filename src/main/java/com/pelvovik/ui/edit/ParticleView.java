package com.pelvovik.ui.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A transparent layer over the preview where a finger emits particles: it reports where the finger
 * goes down, where it moves and when it lifts, as fractions of the layer (0 to 1).
 */
public class ParticleView extends View {

    /** Told the finger's place (fractions of the layer). */
    public interface ParticleTouchListener {
        void onTouchDown(float x, float y);

        void onTouchMove(float x, float y);

        void onTouchUp();
    }

    private ParticleTouchListener listener;

    public ParticleView(Context context) {
        this(context, null);
    }

    public ParticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ParticleTouchListener listener) {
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
                listener.onTouchDown(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                listener.onTouchMove(x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onTouchUp();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
