/*
 * Shows one picture over the preview, placed by a centre and a width kept as fractions of the
 * container, plus a turn in degrees and a flip. pixelRect turns those fractions into pixels each
 * time, using the view's own size once laid out and the given container size before that. Touches
 * are turned back by the angle (unturn) so hit tests work on the unturned rectangle. A touch down
 * picks an action: delete, mirror, turn and size, or move. The matching listener is told, and
 * getShowRectF reports the result as fractions. recycle and setImageStyle free the decoded bitmap.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.vecore.models.FlipType;

/**
 * A watermark picture over the preview, placed by its centre (fractions of the container), its
 * width (a fraction of the container's, the "disf") and its turn (degrees). It is moved with a
 * finger; with the controls shown, its corners delete it (top left), mirror it (top right) and
 * turn and size it (bottom right).
 */
public class DragView extends View {

    /** Told that the delete control was tapped. */
    public interface OnDeleteListener {
        void onDelete(DragView view);
    }

    /** Told the new flip after the mirror control was tapped. */
    public interface OnMirrorListener {
        void onMirror(DragView view, FlipType type);
    }

    /** Told when a finger lifts, and while the place or the size changes. */
    public interface OnTouchListener {
        void onTouchUp();

        void onRectChange();

        void onZoomChange();
    }

    /**
     * Touch modes: none, dragging the centre, or turning and sizing from the bottom-right control.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_MOVE = 1;
    private static final int TOUCH_TRANSFORM = 2;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glyphPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius of each drawn control in px (12dp); hit tests accept 1.5 times this.
     */
    private final float controlRadius;
    private final int[] containerSize;
    private final PointF center;
    private Bitmap bitmap;
    private float disf;
    private float angle;
    private FlipType flipType;
    private boolean control;
    private OnDeleteListener deleteListener;
    private OnMirrorListener mirrorListener;
    private OnTouchListener touchListener;
    private int touchMode = TOUCH_NONE;
    private float lastX;
    private float lastY;
    /**
     * Values saved at touch down on the size control; each move is measured against them, not
     * against the previous event.
     */
    private float startAngle;
    private float startDistance;
    private float startDisf;
    private float startTouchAngle;

    /**
     * @param angle         the turn, degrees
     * @param disf          the width as a fraction of the container's (0 or less: a third)
     * @param containerSize the container's width and height until the view is laid out
     * @param center        the centre, fractions of the container
     */
    public DragView(Context context, float angle, float disf, int[] containerSize, PointF center, String imagePath, FlipType flipType) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        controlRadius = 12 * density;
        this.angle = angle;
        // A width of zero or less falls back to a third of the container's width.
        this.disf = disf > 0 ? disf : 1 / 3f;
        // The array is kept, not copied, so later writes to it by the caller change the size used
        // before layout.
        this.containerSize = containerSize == null ? new int[]{0, 0} : containerSize;
        // The point is copied, so moving the picture does not change the caller's PointF.
        this.center = new PointF(center.x, center.y);
        this.flipType = flipType == null ? FlipType.FLIP_TYPE_NONE : flipType;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setColor(Color.WHITE);
        controlPaint.setColor(Color.parseColor("#FFFE6A3C"));
        glyphPaint.setColor(Color.WHITE);
        glyphPaint.setTextAlign(Paint.Align.CENTER);
        glyphPaint.setTextSize(12 * density);
        bitmap = decode(imagePath);
    }

    private static Bitmap decode(String path) {
        // A null path gives no picture; the frame and controls still draw.
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /** Another picture; keepSize keeps the width, else the default third. */
    public void setImageStyle(String path, boolean keepSize) {
        Bitmap old = bitmap;
        bitmap = decode(path);
        // The old bitmap is freed only if it is a different object and not freed already.
        if (old != null && old != bitmap && !old.isRecycled()) {
            old.recycle();
        }
        if (!keepSize) {
            // Without keepSize, a new picture goes back to a third of the container's width.
            disf = 1 / 3f;
        }
        invalidate();
    }

    public void setControl(boolean control) {
        this.control = control;
        invalidate();
    }

    public void setDelListener(OnDeleteListener listener) {
        deleteListener = listener;
    }

    public void setMirrorListener(OnMirrorListener listener) {
        mirrorListener = listener;
    }

    public void setTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    public FlipType getFlipType() {
        return flipType;
    }

    public void setFlipType(FlipType type) {
        flipType = type == null ? FlipType.FLIP_TYPE_NONE : type;
        invalidate();
    }

    public int getRotateAngle() {
        // The angle is a running sum from turning gestures, not wrapped to any range; only the
        // rounding happens here.
        return Math.round(angle);
    }

    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    /** The width, as a fraction of the container's. */
    public float getDisf() {
        return disf;
    }

    /** The smallest width: the picture keeps room for its controls (at least a tenth). */
    public float getMinScale() {
        float width = containerWidth();
        // The picture stays at least four control radii wide, and never below a tenth. Example:
        // radius 24px in a 720px container gives 96/720 ≈ 0.133.
        return width <= 0 ? 0.1f : Math.max(0.1f, controlRadius * 4 / width);
    }

    /** Sets the width (a fraction of the container's), not below the smallest one. */
    public void setSize(float size) {
        // Values above 1 are not limited here.
        disf = Math.max(getMinScale(), size);
        invalidate();
    }

    /** Moves the centre (fractions of the container). */
    public void update(PointF point) {
        center.set(point.x, point.y);
        invalidate();
    }

    private float containerWidth() {
        // The view's own size wins once laid out; containerSize covers the time before that.
        return getWidth() > 0 ? getWidth() : containerSize[0];
    }

    private float containerHeight() {
        return getHeight() > 0 ? getHeight() : containerSize[1];
    }

    private float aspect() {
        // Width over height of the picture, with 1 when there is none or its height is 0.
        return bitmap == null || bitmap.getHeight() == 0 ? 1 : bitmap.getWidth() / (float) bitmap.getHeight();
    }

    /** The picture's place, unturned (px). */
    private RectF pixelRect() {
        // Width comes from the fraction, and height from the picture's aspect. Example: disf 1/3
        // in a 900px container gives w 300, and a 200x100 picture gives h 150.
        float w = disf * containerWidth();
        float h = w / aspect();
        float cx = center.x * containerWidth();
        float cy = center.y * containerHeight();
        return new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
    }

    /** The picture's place, unturned, as fractions of the container (empty before a size). */
    public RectF getShowRectF() {
        float cw = containerWidth();
        float ch = containerHeight();
        // Before any size is known the rectangle is empty, which avoids dividing by zero.
        if (cw <= 0 || ch <= 0) {
            return new RectF();
        }
        RectF px = pixelRect();
        return new RectF(px.left / cw, px.top / ch, px.right / cw, px.bottom / ch);
    }

    /** The show rect the medium takes (fractions of the container). */
    public RectF getSrcRectF() {
        // Same rectangle as getShowRectF: the unturned place as fractions.
        return getShowRectF();
    }

    public void recycle() {
        // After this, onDraw skips the picture and only the controls can show.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    /** A point of the view, turned back into the picture's unturned frame. */
    private float[] unturn(float x, float y) {
        RectF rect = pixelRect();
        Matrix matrix = new Matrix();
        // Turning by the negative angle about the picture's centre maps a touch into the frame the
        // unturned rectangle lives in.
        matrix.setRotate(-angle, rect.centerX(), rect.centerY());
        float[] point = {x, y};
        matrix.mapPoints(point);
        return point;
    }

    private static boolean near(float[] p, float x, float y, float radius) {
        return Math.hypot(p[0] - x, p[1] - y) <= radius * 1.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        RectF rect = pixelRect();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] p = unturn(x, y);
                touchMode = TOUCH_NONE;
                // Controls are tested in a fixed order (delete, mirror, size), so where they
                // overlap on a small picture the earlier one wins.
                if (control && near(p, rect.left, rect.top, controlRadius)) {
                    if (deleteListener != null) {
                        deleteListener.onDelete(this);
                    }
                    return true;
                }
                if (control && near(p, rect.right, rect.top, controlRadius)) {
                    // Only the horizontal part is toggled and the vertical part is kept. Example:
                    // FLIP_TYPE_VERTICAL becomes FLIP_TYPE_VERTICAL_HORIZONTAL.
                    boolean h = flipType == FlipType.FLIP_TYPE_HORIZONTAL || flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
                    boolean v = flipType == FlipType.FLIP_TYPE_VERTICAL || flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
                    h = !h;
                    flipType = h && v ? FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
                            : h ? FlipType.FLIP_TYPE_HORIZONTAL : v ? FlipType.FLIP_TYPE_VERTICAL : FlipType.FLIP_TYPE_NONE;
                    invalidate();
                    if (mirrorListener != null) {
                        mirrorListener.onMirror(this, flipType);
                    }
                    return true;
                }
                if (control && near(p, rect.right, rect.bottom, controlRadius)) {
                    touchMode = TOUCH_TRANSFORM;
                    startAngle = angle;
                    startDisf = disf;
                    // The start distance and the start direction from the centre are the reference
                    // that later moves scale and turn against.
                    startDistance = (float) Math.hypot(x - rect.centerX(), y - rect.centerY());
                    startTouchAngle = (float) Math.toDegrees(Math.atan2(y - rect.centerY(), x - rect.centerX()));
                } else if (rect.contains(p[0], p[1])) {
                    touchMode = TOUCH_MOVE;
                } else {
                    // A touch outside the picture is not consumed, so it reaches views underneath.
                    return false;
                }
                lastX = x;
                lastY = y;
                // Stops the parent from taking over the gesture once dragging or sizing has begun.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_MOVE && containerWidth() > 0 && containerHeight() > 0) {
                    // Finger steps in px become fractions of the container; the centre is then
                    // kept within 0..1, so the picture's middle never leaves the container.
                    center.offset((x - lastX) / containerWidth(), (y - lastY) / containerHeight());
                    center.set(Math.max(0, Math.min(1, center.x)), Math.max(0, Math.min(1, center.y)));
                    lastX = x;
                    lastY = y;
                    invalidate();
                    if (touchListener != null) {
                        touchListener.onRectChange();
                    }
                } else if (touchMode == TOUCH_TRANSFORM && startDistance > 0) {
                    float distance = (float) Math.hypot(x - rect.centerX(), y - rect.centerY());
                    float touchAngle = (float) Math.toDegrees(Math.atan2(y - rect.centerY(), x - rect.centerX()));
                    // The width scales by how far the finger is from the centre compared with the
                    // start, and is kept between getMinScale and 1.5. Example: start disf 0.3 with
                    // the distance going 100 to 150 gives 0.45; a finger moved 30 degrees around
                    // the centre adds 30 to the angle.
                    disf = Math.max(getMinScale(), Math.min(1.5f, startDisf * distance / startDistance));
                    angle = startAngle + touchAngle - startTouchAngle;
                    invalidate();
                    if (touchListener != null) {
                        touchListener.onZoomChange();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only gestures that started a move or a size report a lift; delete and mirror
                // taps return at touch down without setting a mode.
                if (touchMode != TOUCH_NONE && touchListener != null) {
                    touchListener.onTouchUp();
                }
                touchMode = TOUCH_NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rect = pixelRect();
        canvas.save();
        // The turn applies to both the picture and the controls, so the controls stay at the
        // turned corners.
        canvas.rotate(angle, rect.centerX(), rect.centerY());
        if (bitmap != null && !bitmap.isRecycled()) {
            // The flip has its own save and restore, so the frame and control glyphs are not
            // mirrored.
            canvas.save();
            boolean h = flipType == FlipType.FLIP_TYPE_HORIZONTAL || flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
            boolean v = flipType == FlipType.FLIP_TYPE_VERTICAL || flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
            canvas.scale(h ? -1 : 1, v ? -1 : 1, rect.centerX(), rect.centerY());
            canvas.drawBitmap(bitmap, null, rect, bitmapPaint);
            canvas.restore();
        }
        if (control) {
            canvas.drawRect(rect, framePaint);
            // Controls sit on the corners the touch code tests: top left, top right and bottom
            // right.
            drawControl(canvas, rect.left, rect.top, "×");
            drawControl(canvas, rect.right, rect.top, "⇋");
            drawControl(canvas, rect.right, rect.bottom, "⤡");
        }
        canvas.restore();
    }

    private void drawControl(Canvas canvas, float x, float y, String glyph) {
        canvas.drawCircle(x, y, controlRadius, controlPaint);
        // Dropping the baseline by a third of the text size puts the glyph roughly in the middle
        // of the circle.
        canvas.drawText(glyph, x, y + glyphPaint.getTextSize() / 3, glyphPaint);
    }
}
