package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A straw (eyedropper) laid over the screen: dragging it reads the colour of what is drawn under
 * its centre (a snapshot of the window's views, taken when the finger goes down) and reports it;
 * with zoom on, a loupe shows the spot enlarged. The listener hears hide(false) when a pick starts
 * and hide(true) when the finger lifts.
 */
public class ColorpickerView extends View {

    public interface ColorListener {
        /** show: the pick is over and the straw may go. */
        void hide(boolean show);

        void onColorSelected(int selectColor);
    }

    private static final int ZOOM = 4;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint loupePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final float radius;
    private Bitmap snapshot;
    private float x = -1;
    private float y = -1;
    private int color;
    private boolean showZoom;
    private ColorListener listener;

    public ColorpickerView(Context context) {
        this(context, null);
    }

    public ColorpickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 20 * context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        ringPaint.setColor(Color.WHITE);
    }

    public void setListener(ColorListener listener) {
        this.listener = listener;
    }

    public void setShowZoom(boolean showZoom) {
        this.showZoom = showZoom;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    /** What the window shows under this view, without it. */
    private Bitmap takeSnapshot() {
        View root = getRootView();
        if (root == null || root.getWidth() <= 0 || root.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        int visibility = getVisibility();
        setVisibility(INVISIBLE);
        root.draw(new Canvas(bitmap));
        setVisibility(visibility);
        return bitmap;
    }

    /** The snapshot's pixel under (px, py) of this view; the last colour outside it. */
    private int colorAt(float px, float py) {
        if (snapshot == null) {
            return color;
        }
        int[] at = new int[2];
        int[] rootAt = new int[2];
        getLocationInWindow(at);
        getRootView().getLocationInWindow(rootAt);
        int sx = (int) (px + at[0] - rootAt[0]);
        int sy = (int) (py + at[1] - rootAt[1]);
        if (sx < 0 || sy < 0 || sx >= snapshot.getWidth() || sy >= snapshot.getHeight()) {
            return color;
        }
        return snapshot.getPixel(sx, sy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                recycleSnapshot();
                snapshot = takeSnapshot();
                if (listener != null) {
                    listener.hide(false);
                }
                // fall through: the first pick is where the finger lands
            case MotionEvent.ACTION_MOVE:
                x = Math.max(0, Math.min(getWidth(), event.getX()));
                y = Math.max(0, Math.min(getHeight(), event.getY()));
                color = colorAt(x, y);
                invalidate();
                if (listener != null) {
                    listener.onColorSelected(color);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.hide(true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void recycleSnapshot() {
        if (snapshot != null && !snapshot.isRecycled()) {
            snapshot.recycle();
        }
        snapshot = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleSnapshot();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (x < 0 || y < 0) {
            return;
        }
        if (showZoom && snapshot != null) {
            // The loupe sits above the finger and shows the spot ZOOM times larger.
            int[] at = new int[2];
            int[] rootAt = new int[2];
            getLocationInWindow(at);
            getRootView().getLocationInWindow(rootAt);
            int sx = (int) (x + at[0] - rootAt[0]);
            int sy = (int) (y + at[1] - rootAt[1]);
            int half = (int) (radius / ZOOM);
            Rect src = new Rect(sx - half, sy - half, sx + half, sy + half);
            float loupeY = Math.max(radius * 2, y - radius * 3);
            RectF dst = new RectF(x - radius * 2, loupeY - radius * 2, x + radius * 2, loupeY + radius * 2);
            canvas.drawBitmap(snapshot, src, dst, loupePaint);
            canvas.drawRect(dst, ringPaint);
        }
        fillPaint.setColor(color);
        canvas.drawCircle(x, y, radius, fillPaint);
        canvas.drawCircle(x, y, radius, ringPaint);
    }
}
