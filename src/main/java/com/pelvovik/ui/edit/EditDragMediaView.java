/*
 * Draws and drives the edit frame of one media in the preview, holding it either as an unturned
 * rect plus an angle or as four free corners, with mByPoints choosing which one is read. Touches
 * are shifted by the container offset into container coordinates, and corners() turns the current
 * shape into eight numbers that both onDraw and the hit tests on ACTION_DOWN use. The down event
 * picks one mode (delete, corner drag, handle, move), a second finger switches to zoom, and each
 * move applies that mode and reports the new shape to the listener. Handle and zoom gestures
 * always scale and turn from the rect and angle saved when the gesture began, then limit() may
 * clamp the result. setData must come before any touch, because without it no mode is chosen and
 * nothing is drawn.
 */
package com.pelvovik.ui.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vecore.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame drawn over a selected media (picture-in-picture or scene) in the preview. The media's
 * place is given in the coordinates of the preview container (setData, as a rect turned by an
 * angle, or as four corners lt, rt, rb, lb); the container sits inside this view at the offset set
 * by setTranX. One finger moves the frame, two fingers or the corner handle scale and turn it (unless
 * size or angle is locked); with morphing on, a corner is dragged alone. The listener hears each
 * change in container coordinates, the delete button, a tap (container coordinates) and the end of
 * a touch.
 */
public class EditDragMediaView extends View {

    /** What the frame reports; sizes of the container come from getWidth and getHeight. */
    public interface OnDragListener {
        /**
         * The container size in pixels; in the shown code only limit() reads these two values.
         */
        float getWidth();

        float getHeight();

        /** The frame's rect (unturned) and angle changed; true when the change was not snapped. */
        boolean onRectChange(RectF rectF, float angle);

        void onTouchUp();

        default void onDelete() {
        }

        default void onDown() {
        }

        /** A corner was dragged alone: corners lt, rt, rb, lb. */
        default boolean onPointFChange(ArrayList<PointF> points, float angle) {
            return false;
        }

        /** A tap at (x, y) in the container; (-1, -1) for a tap without a place. */
        default void onClick(float x, float y) {
        }
    }

    /**
     * While this is null, touches are refused and limit() does nothing.
     */
    private OnDragListener mListener;
    /**
     * Read only when mByPoints is false; mAngle turns it about its own centre for drawing and hit
     * testing.
     */
    private final RectF mRect = new RectF();
    /**
     * Holds copies of the caller's corners, so corner and move drags change only these copies
     * until they are reported.
     */
    private final ArrayList<PointF> mPoints = new ArrayList<>();
    /**
     * Becomes true only when setData gets exactly four points; any other count falls back to
     * mRect, which keeps its earlier value.
     */
    private boolean mByPoints;
    private boolean mHasData;
    private float mAngle;
    /**
     * Subtracted from every touch and added back when drawing, so the rect and points stay in
     * container coordinates.
     */
    private float mTranX, mTranY;
    private boolean mLockSize, mLockAngle, mLimitArea;
    private boolean mDrawButton = true;
    /**
     * Either flag shows the corner dots and allows corner drags, but a corner drag also needs
     * point data.
     */
    private boolean mMorphEnabled, mImportMorph;

    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /**
     * Serves as the button size, the hit reach (twice this), and the smallest half width or height
     * that scaling accepts.
     */
    private final int mButtonRadius;
    /**
     * A finger must travel this far from its down point before anything moves, so a still finger
     * ends as a click.
     */
    private final int mTouchSlop;

    private static final int NONE = 0, MOVE = 1, ZOOM = 2, HANDLE = 3, CORNER = 4;
    private int mMode = NONE;
    /**
     * Index into mPoints in the order lt, rt, rb, lb; it is only valid while the mode is CORNER.
     */
    private int mCorner = -1;
    /**
     * Decides on ACTION_UP whether the gesture is reported as a click or as the end of a drag.
     */
    private boolean mMoved;
    private float mDownX, mDownY, mLastX, mLastY;
    /**
     * Start values of a handle or zoom gesture; each move scales from these, so rounding from
     * earlier moves never builds up.
     */
    private float mStartDistance, mStartAngle, mStartFingerAngle;
    private final RectF mStartRect = new RectF();

    public EditDragMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mButtonRadius = CoreUtils.dpToPixel(10);
        mTouchSlop = CoreUtils.dpToPixel(4);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(CoreUtils.dpToPixel(1.5f));
        mFramePaint.setColor(Color.rgb(255, 214, 0));
        mButtonPaint.setColor(Color.WHITE);
        mMarkPaint.setColor(Color.DKGRAY);
        mMarkPaint.setStrokeWidth(CoreUtils.dpToPixel(1.5f));
    }

    public void setListener(OnDragListener listener) {
        mListener = listener;
    }

    /** The media's rect (container coordinates) and its angle (degrees). */
    public void setData(RectF rectF, float angle) {
        // RectF.set copies the values, so later changes to the caller's rect do not move the
        // frame.
        mRect.set(rectF);
        mAngle = angle;
        mByPoints = false;
        mHasData = true;
        invalidate();
    }

    /** The media's corners lt, rt, rb, lb (container coordinates) and its angle. */
    public void setData(List<PointF> points, float angle) {
        mPoints.clear();
        for (PointF p : points) {
            mPoints.add(new PointF(p.x, p.y));
        }
        mAngle = angle;
        mByPoints = points.size() == 4;
        mHasData = true;
        invalidate();
    }

    /** Moves the frame to the rect without telling the listener (a snap). */
    public void setMoveShowRect(float left, float top, float right, float bottom) {
        // A snap always switches to rect mode, even if corners were being shown.
        mRect.set(left, top, right, bottom);
        mByPoints = false;
        invalidate();
    }

    public void setAngle(float angle) {
        mAngle = angle;
        invalidate();
    }

    /** Where the container's origin lies in this view. */
    public void setTranX(float tranX, float tranY) {
        mTranX = tranX;
        mTranY = tranY;
        invalidate();
    }

    /** The frame's centre in this view's coordinates. */
    public PointF getCenter() {
        if (mByPoints) {
            float x = 0, y = 0;
            for (PointF p : mPoints) {
                x += p.x;
                y += p.y;
            }
            // The mean of the four corners, shifted into view coordinates: corners (0,0), (100,0),
            // (100,50), (0,50) with mTranX 20 and mTranY 0 give (70, 25).
            return new PointF(x / 4 + mTranX, y / 4 + mTranY);
        }
        return new PointF(mRect.centerX() + mTranX, mRect.centerY() + mTranY);
    }

    public void setFrameColor(int color) {
        mFramePaint.setColor(color);
        invalidate();
    }

    public void setDrawButton(boolean drawButton) {
        mDrawButton = drawButton;
        invalidate();
    }

    public void setMorphEnabled(boolean enabled) {
        mMorphEnabled = enabled;
        invalidate();
    }

    public void setImportMorph(boolean importMorph) {
        mImportMorph = importMorph;
        invalidate();
    }

    public void setLockSize(boolean lock) {
        mLockSize = lock;
    }

    public boolean isLockSize() {
        return mLockSize;
    }

    public void setLockAngle(boolean lock) {
        mLockAngle = lock;
    }

    public boolean isLockAngle() {
        return mLockAngle;
    }

    /** Keeps the frame inside the container. */
    public void setLimitArea(boolean limit) {
        mLimitArea = limit;
    }

    /** Forgets the frame until the next setData. */
    public void reset() {
        mHasData = false;
        mPoints.clear();
        mRect.setEmpty();
        mAngle = 0;
        mMode = NONE;
        invalidate();
    }

    public void recycler() {
        reset();
        mListener = null;
    }

    /** The four corners lt, rt, rb, lb in container coordinates, turned by the angle. */
    private float[] corners() {
        // Packs the corners as x, y pairs in the order lt, rt, rb, lb; indexes 0-1 are lt and 4-5
        // are rb.
        if (mByPoints) {
            float[] c = new float[8];
            for (int i = 0; i < 4; i++) {
                c[i * 2] = mPoints.get(i).x;
                c[i * 2 + 1] = mPoints.get(i).y;
            }
            return c;
        }
        float[] c = {mRect.left, mRect.top, mRect.right, mRect.top, mRect.right, mRect.bottom, mRect.left, mRect.bottom};
        Matrix m = new Matrix();
        // Turns the corners about the rect centre: rect 0,0,100,50 at 90° has centre (50,25), so
        // lt (0,0) maps to (75,-25).
        m.setRotate(mAngle, mRect.centerX(), mRect.centerY());
        m.mapPoints(c);
        return c;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mHasData) {
            return;
        }
        float[] c = corners();
        canvas.save();
        // Moves the canvas to the container's origin so the container coordinates land in the
        // right place.
        canvas.translate(mTranX, mTranY);
        mPath.reset();
        mPath.moveTo(c[0], c[1]);
        for (int i = 1; i < 4; i++) {
            mPath.lineTo(c[i * 2], c[i * 2 + 1]);
        }
        mPath.close();
        canvas.drawPath(mPath, mFramePaint);
        if (mMorphEnabled || mImportMorph) {
            for (int i = 0; i < 4; i++) {
                canvas.drawCircle(c[i * 2], c[i * 2 + 1], mButtonRadius / 2f, mButtonPaint);
            }
        }
        if (mDrawButton) {
            // delete at lt: a cross; scale and turn at rb: a dot
            canvas.drawCircle(c[0], c[1], mButtonRadius, mButtonPaint);
            // Half the button radius sets the length of the cross arms on the delete button and
            // the size of the inner dot on the rb handle.
            float d = mButtonRadius / 2f;
            canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, mMarkPaint);
            canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, mMarkPaint);
            canvas.drawCircle(c[4], c[5], mButtonRadius, mButtonPaint);
            canvas.drawCircle(c[4], c[5], d, mMarkPaint);
        }
        canvas.restore();
    }

    private static boolean near(float x, float y, float px, float py, float r) {
        return Math.hypot(x - px, y - py) <= r;
    }

    /**
     * For rect data the touch is turned back by -mAngle about the centre and tested against the
     * plain rect; for point data the closed path becomes a Region.
     */
    private boolean inside(float[] c, float x, float y) {
        Path path = new Path();
        path.moveTo(c[0], c[1]);
        for (int i = 1; i < 4; i++) {
            path.lineTo(c[i * 2], c[i * 2 + 1]);
        }
        path.close();
        // the frame turned back by its angle is a plain rect for rect data
        if (!mByPoints) {
            float[] p = {x, y};
            Matrix m = new Matrix();
            m.setRotate(-mAngle, mRect.centerX(), mRect.centerY());
            m.mapPoints(p);
            return mRect.contains(p[0], p[1]);
        }
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Region region = new Region();
        // Region.setPath needs a clip region, so the path bounds are rounded outward to keep the
        // edge pixels.
        region.setPath(path, new Region((int) Math.floor(bounds.left), (int) Math.floor(bounds.top),
                (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom)));
        // The cast truncates the touch to whole pixels before the test.
        return region.contains((int) x, (int) y);
    }

    private static float fingerAngle(MotionEvent e) {
        // The angle in degrees (-180..180) of the line from the first pointer to the second; a
        // zoom turns by how much this changes since the gesture began.
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }

    private static float fingerDistance(MotionEvent e) {
        return (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) {
            return false;
        }
        // From here on every position is in container coordinates, the same space as mRect and
        // mPoints.
        float x = event.getX() - mTranX;
        float y = event.getY() - mTranY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mMoved = false;
                mMode = NONE;
                if (mHasData) {
                    float[] c = corners();
                    float r = mButtonRadius * 2f;
                    // Delete is tested first, so it beats a corner or handle at lt; mMoved is set
                    // so the matching ACTION_UP reports onTouchUp and not onClick.
                    if (mDrawButton && near(x, y, c[0], c[1], r)) {
                        mListener.onDelete();
                        mMoved = true;
                        return true;
                    }
                    if ((mMorphEnabled || mImportMorph) && mByPoints) {
                        // The loop does not break, so when the reaches of two corners overlap, the
                        // later corner in lt, rt, rb, lb order wins.
                        for (int i = 0; i < 4; i++) {
                            if (near(x, y, c[i * 2], c[i * 2 + 1], r)) {
                                mMode = CORNER;
                                mCorner = i;
                            }
                        }
                    }
                    // The handle works only for rect data with buttons drawn; its start distance
                    // and finger angle are measured from the rect centre.
                    if (mMode == NONE && mDrawButton && !mByPoints && near(x, y, c[4], c[5], r)) {
                        mMode = HANDLE;
                        mStartRect.set(mRect);
                        mStartAngle = mAngle;
                        mStartDistance = (float) Math.hypot(x - mRect.centerX(), y - mRect.centerY());
                        mStartFingerAngle = (float) Math.toDegrees(Math.atan2(y - mRect.centerY(), x - mRect.centerX()));
                    } else if (mMode == NONE && inside(c, x, y)) {
                        mMode = MOVE;
                    }
                }
                // Called and answered true for every down, even outside the frame, so this view
                // keeps getting the rest of the gesture.
                mListener.onDown();
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a zoom, and only for rect data; it replaces any
                // one-finger mode, and the max(1) keeps a zero finger gap from dividing by zero.
                if (event.getPointerCount() == 2 && mHasData && !mByPoints) {
                    mMode = ZOOM;
                    mMoved = true;
                    mStartRect.set(mRect);
                    mStartAngle = mAngle;
                    mStartDistance = Math.max(1, fingerDistance(event));
                    mStartFingerAngle = fingerAngle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (!mMoved && Math.hypot(x - mDownX, y - mDownY) < mTouchSlop) {
                    return true;
                }
                mMoved = true;
                // Moves use the change since the last event, while handle and zoom work from the
                // start values.
                float dx = x - mLastX;
                float dy = y - mLastY;
                mLastX = x;
                mLastY = y;
                if (mMode == MOVE) {
                    // Point data is shifted as a whole and reported without limit().
                    if (mByPoints) {
                        for (PointF p : mPoints) {
                            p.offset(dx, dy);
                        }
                        mListener.onPointFChange(new ArrayList<>(mPoints), mAngle);
                    } else {
                        mRect.offset(dx, dy);
                        limit();
                        mListener.onRectChange(new RectF(mRect), mAngle);
                    }
                } else if (mMode == CORNER) {
                    // Only the chosen corner moves, so the shape may stop being a rect.
                    mPoints.get(mCorner).offset(dx, dy);
                    mListener.onPointFChange(new ArrayList<>(mPoints), mAngle);
                } else if (mMode == HANDLE) {
                    float cx = mStartRect.centerX(), cy = mStartRect.centerY();
                    float distance = (float) Math.hypot(x - cx, y - cy);
                    // With the start finger at 45° and 100 px from the centre, a finger now at 90°
                    // and 200 px gives a turn of 45° and a scale of 2.
                    float turn = (float) Math.toDegrees(Math.atan2(y - cy, x - cx)) - mStartFingerAngle;
                    scaleAndTurn(mStartDistance <= 0 ? 1 : distance / mStartDistance, turn);
                } else if (mMode == ZOOM && event.getPointerCount() >= 2) {
                    scaleAndTurn(fingerDistance(event) / mStartDistance, fingerAngle(event) - mStartFingerAngle);
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_POINTER_UP:
                // mMoved stays true, so the final ACTION_UP reports onTouchUp.
                if (mMode == ZOOM) {
                    mMode = NONE;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The click position is in container coordinates.
                if (!mMoved) {
                    mListener.onClick(x, y);
                } else {
                    mListener.onTouchUp();
                }
                mMode = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mMode = NONE;
                mListener.onTouchUp();
                return true;
            default:
                return false;
        }
    }

    private void scaleAndTurn(float scale, float turn) {
        // Scales about the start centre; a size is skipped when either half drops below the button
        // radius, and the last accepted rect stays. With a 30 px radius, a 100x40 start rect keeps
        // its size until the scale reaches 1.5.
        if (!mLockSize) {
            float halfW = mStartRect.width() * scale / 2;
            float halfH = mStartRect.height() * scale / 2;
            float minHalf = mButtonRadius;
            if (halfW >= minHalf && halfH >= minHalf) {
                mRect.set(mStartRect.centerX() - halfW, mStartRect.centerY() - halfH,
                        mStartRect.centerX() + halfW, mStartRect.centerY() + halfH);
            }
        }
        // The angle is the start angle plus the whole turn, not an added step.
        if (!mLockAngle) {
            mAngle = mStartAngle + turn;
        }
        limit();
        // The rect goes out as a copy, and the returned snap flag is not read here.
        mListener.onRectChange(new RectF(mRect), mAngle);
    }

    /** With the area limited, the rect is kept inside the container (and no larger than it). */
    private void limit() {
        if (!mLimitArea || mListener == null) {
            return;
        }
        float w = mListener.getWidth();
        float h = mListener.getHeight();
        // Shrinks about the centre by the smaller ratio, keeping the aspect: in a 500x500
        // container an 800x400 rect gets s = 0.625 and becomes 500x250.
        if (mRect.width() > w || mRect.height() > h) {
            float s = Math.min(w / mRect.width(), h / mRect.height());
            float cx = mRect.centerX(), cy = mRect.centerY();
            mRect.set(cx - mRect.width() * s / 2, cy - mRect.height() * s / 2, cx + mRect.width() * s / 2, cy + mRect.height() * s / 2);
        }
        // Then shifts the rect back over whichever edge it crosses; after the shrink it can cross
        // at most one edge on each axis.
        float dx = mRect.left < 0 ? -mRect.left : (mRect.right > w ? w - mRect.right : 0);
        float dy = mRect.top < 0 ? -mRect.top : (mRect.bottom > h ? h - mRect.bottom : 0);
        mRect.offset(dx, dy);
    }
}
