package gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns touches into drags and pinch scales for an image view: two fingers always drag and scale;
 * one finger drags only while dragging is enabled (the view's drag mode).
 */
public class MultiTouchDetector {

    public interface MultiTouchListener {
        void onDrag(float dx, float dy);

        void onScale(float scale, float focusX, float focusY);
    }

    private final MultiTouchListener listener;
    private final ScaleGestureDetector scaleDetector;
    private boolean dragEnabled;
    private boolean dragging;
    private float lastX;
    private float lastY;

    public MultiTouchDetector(Context context, MultiTouchListener listener) {
        this.listener = listener;
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                MultiTouchDetector.this.listener.onScale(detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    /** True while a drag (one finger in drag mode, or two fingers) is under way. */
    public boolean isDragging() {
        return dragging;
    }

    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        float x = 0;
        float y = 0;
        int count = event.getPointerCount();
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int used = 0;
        for (int i = 0; i < count; i++) {
            if (i != skip) {
                x += event.getX(i);
                y += event.getY(i);
                used++;
            }
        }
        if (used > 0) {
            x /= used;
            y /= used;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The centre of the fingers moves when one is added or lifted: start again from it.
                lastX = x;
                lastY = y;
                dragging = dragEnabled || used >= 2;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    listener.onDrag(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }
}
