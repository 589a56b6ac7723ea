package com.pelvovik.demo.splice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The splice cells' container. A long press on a cell picks it up (the listener hears the drag
 * start), a faded copy follows the finger, and dropping it on another cell reports the move from
 * the one to the other. C and V are the cells' grid cell and picture types (VideoPreviewLayout).
 */
public class ExtDragLayout<C, V extends View> extends FrameLayout {

    public interface DragLayoutListener<C, V extends View> {
        void onDragStart();

        void onMoveSuccess(VideoPreviewLayout<C, V> from, VideoPreviewLayout<C, V> target);
    }

    private final GestureDetector detector;
    private final Paint dragPaint = new Paint();
    private DragLayoutListener<C, V> listener;
    private VideoPreviewLayout<C, V> dragging;
    private Bitmap dragImage;
    private float dragX, dragY;

    public ExtDragLayout(Context context) {
        this(context, null);
    }

    public ExtDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        dragPaint.setAlpha(160);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                VideoPreviewLayout<C, V> cell = cellAt(e.getX(), e.getY());
                if (cell != null) {
                    startDrag(cell, e.getX(), e.getY());
                }
            }
        });
    }

    public void setListener(DragLayoutListener<C, V> listener) {
        this.listener = listener;
    }

    /**
     * The cell under (x, y) in this layout, or null.
     */
    @SuppressWarnings("unchecked")
    public VideoPreviewLayout<C, V> cellAt(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof VideoPreviewLayout && child.getVisibility() == VISIBLE
                    && x >= child.getX() && x < child.getX() + child.getWidth()
                    && y >= child.getY() && y < child.getY() + child.getHeight()) {
                return (VideoPreviewLayout<C, V>) child;
            }
        }
        return null;
    }

    private void startDrag(VideoPreviewLayout<C, V> cell, float x, float y) {
        dragging = cell;
        if (cell.getWidth() > 0 && cell.getHeight() > 0) {
            dragImage = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
            cell.draw(new Canvas(dragImage));
        }
        dragX = x;
        dragY = y;
        // Asked of the parent: on this layout it would stop its own onInterceptTouchEvent, and the
        // moves and the lift would stay with the cell.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (listener != null) {
            listener.onDragStart();
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        detector.onTouchEvent(ev);
        if (dragging != null && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            drop(ev.getX(), ev.getY());
            return true;
        }
        return dragging != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        if (dragging == null) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragX = event.getX();
                dragY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                drop(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
        return true;
    }

    /** Ends the drag; a lift over another cell moves the dragged one there. */
    private void drop(float x, float y) {
        VideoPreviewLayout<C, V> target = cellAt(x, y);
        VideoPreviewLayout<C, V> from = dragging;
        endDrag();
        if (target != null && target != from && listener != null) {
            listener.onMoveSuccess(from, target);
        }
    }

    private void endDrag() {
        dragging = null;
        dragImage = null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragImage != null) {
            canvas.drawBitmap(dragImage, dragX - dragImage.getWidth() / 2f, dragY - dragImage.getHeight() / 2f, dragPaint);
        }
    }
}
