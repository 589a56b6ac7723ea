/*
 * Holds a caller-owned list of ApngObject items and draws each at the time set by setTimeUs, with
 * the active item outlined and a red circle at its top-right corner. Touches go through
 * onTouchEvent: a down on the active item's circle keeps it for a possible delete, otherwise the
 * topmost visible item under the finger becomes active. A move past 8 pixels drags the item by
 * offsetting its draw area, and the up reports a drag through onChange or a tap still on the
 * circle through onDelete. compose draws the same list into another canvas, scaling each area by
 * that canvas width over this view's width.
 */
package com.valnero.animation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valnero.animation.data.ApngObject;

import java.util.ArrayList;

/**
 * Draws animated pictures (APNG, GIF, WebP: {@link ApngObject}) at the time set, and lets the
 * user pick one (the active one gets a frame with a delete corner at its top right), drag it,
 * or delete it. compose draws them into an export frame, scaled from this view's width.
 */
public class ApngView extends View {

    /** A picture moved, became active (or none did), or its delete corner was tapped. */
    public interface ChangeListener {
        void onChange(ApngObject apngObject);

        void onActiveChange(ApngObject apngObject);

        void onDelete(ApngObject apngObject);
    }

    /** Heard before each picture is drawn into an export frame, to place it at that time. */
    public interface BeforeRenderFrameListener {
        void onBeforeRenderFrame(ApngObject apngObject, long frameTimeUs);
    }

    /**
     * Diameter in pixels of the delete circle; the touch hit box is a square of this side centred
     * on the corner, so 24 px each way.
     */
    private static final float DELETE_SIZE = 48;

    private ArrayList<ApngObject> mApngObjects = new ArrayList<>();
    private ChangeListener mChangeListener;
    private ApngObject mActive;
    /**
     * Used both for drawing and for hit tests, so an item whose draw progress at this time is not
     * above zero cannot be picked.
     */
    private long mTimeUs;
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDeletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The item grabbed on down, cleared on up or cancel; the two fields below hold the last point
     * applied to it.
     */
    private ApngObject mTouched;
    private float mLastX;
    private float mLastY;
    /**
     * Set once a drag passes the threshold, after which every later move is applied, however
     * small.
     */
    private boolean mMoved;

    public ApngView(Context context) {
        this(context, null);
    }

    public ApngView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ApngView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(3);
        mFramePaint.setColor(Color.WHITE);
        mDeletePaint.setColor(Color.RED);
    }

    /** The pictures to show (the list itself, so the caller's changes show after a redraw). */
    public void setInfo(ArrayList<ApngObject> apngObjects, ChangeListener listener) {
        mApngObjects = apngObjects != null ? apngObjects : new ArrayList<>();
        mChangeListener = listener;
        postInvalidate();
    }

    public void setTimeUs(long timeUs) {
        mTimeUs = timeUs;
        postInvalidate();
    }

    /** Makes this picture the active one (null: none). */
    public void activeApng(ApngObject apngObject) {
        // The old item's selected flag is cleared first, so only one item is marked selected at a
        // time.
        if (mActive != null) {
            mActive.setSelected(false);
        }
        mActive = apngObject;
        if (apngObject != null) {
            apngObject.setSelected(true);
        }
        postInvalidate();
    }

    /** Draws the pictures into an export frame at the time given. */
    public void compose(Canvas canvas, long timeUs, BeforeRenderFrameListener listener) {
        // Example: a view 540 wide and a frame 1080 wide give 2, so an area left of 100 becomes
        // 200; a view not yet laid out (width 0) uses 1.
        float scale = getWidth() == 0 ? 1f : canvas.getWidth() * 1f / getWidth();
        for (ApngObject apngObject : new ArrayList<>(mApngObjects)) {
            if (listener != null) {
                // The listener runs before the draw area is read, so it can reposition the item
                // for this frame.
                listener.onBeforeRenderFrame(apngObject, timeUs);
            }
            RectF area = apngObject.getDrawArea();
            // An item with no area draws itself at timeUs without scaling.
            if (area == null) {
                apngObject.draw(canvas, timeUs);
                continue;
            }
            RectF scaled = new RectF(area.left * scale, area.top * scale, area.right * scale, area.bottom * scale);
            // Scaled items are drawn only while their draw progress at timeUs is above zero.
            if (apngObject.getDrawProgress(timeUs) > 0) {
                apngObject.draw(canvas, timeUs, scaled);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ApngObject apngObject : mApngObjects) {
            apngObject.draw(canvas, mTimeUs);
        }
        // The contains check gives no frame to an active item the caller has removed from the
        // list.
        if (mActive != null && mApngObjects.contains(mActive) && mActive.getDrawArea() != null) {
            RectF area = mActive.getDrawArea();
            canvas.drawRect(area, mFramePaint);
            canvas.drawCircle(area.right, area.top, DELETE_SIZE / 2, mDeletePaint);
        }
    }

    private boolean isDeleteTouched(ApngObject apngObject, float x, float y) {
        RectF area = apngObject.getDrawArea();
        return area != null && Math.abs(x - area.right) <= DELETE_SIZE / 2 && Math.abs(y - area.top) <= DELETE_SIZE / 2;
    }

    private ApngObject findTouched(float x, float y) {
        // Walks from the end because later items are drawn on top and should win the hit test.
        for (int i = mApngObjects.size() - 1; i >= 0; i--) {
            ApngObject apngObject = mApngObjects.get(i);
            RectF area = apngObject.getDrawArea();
            if (area != null && area.contains(x, y) && apngObject.getDrawProgress(mTimeUs) > 0) {
                return apngObject;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMoved = false;
                mLastX = x;
                mLastY = y;
                // The delete corner is checked before the hit test because half of the circle lies
                // outside the item's area.
                if (mActive != null && isDeleteTouched(mActive, x, y)) {
                    mTouched = mActive;
                    return true;
                }
                mTouched = findTouched(x, y);
                // A down on empty space deactivates the current item and returns false, so this
                // view gets no further events of that gesture.
                if (mTouched != mActive) {
                    activeApng(mTouched);
                    if (mChangeListener != null) {
                        mChangeListener.onActiveChange(mTouched);
                    }
                }
                return mTouched != null;
            case MotionEvent.ACTION_MOVE:
                if (mTouched != null && mTouched.getDrawArea() != null
                        && (mMoved || Math.hypot(x - mLastX, y - mLastY) > 8)) {
                    RectF area = mTouched.getDrawArea();
                    // The area is shifted by the delta since the last applied point, not since the
                    // down, then set back on the item.
                    area.offset(x - mLastX, y - mLastY);
                    mTouched.setDrawArea(area);
                    mLastX = x;
                    mLastY = y;
                    mMoved = true;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mTouched != null && mChangeListener != null) {
                    // A drag reports onChange; otherwise a delete is reported only if the finger
                    // lifts still within the corner box.
                    if (mMoved) {
                        mChangeListener.onChange(mTouched);
                    } else if (isDeleteTouched(mTouched, x, y)) {
                        mChangeListener.onDelete(mTouched);
                    }
                }
                mTouched = null;
                return true;
            // Cancel and any other action drop the grabbed item without reporting anything.
            default:
                mTouched = null;
                return true;
        }
    }
}
