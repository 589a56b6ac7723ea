package com.pelvovik.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vecore.base.lib.utils.CoreUtils;

/**
 * The box the motion tracker follows, over the preview: a square (a quarter of the shorter side of
 * the area set by setCorePoint) that the user drags and resizes by its corner. The media's frame
 * (setBaseRect) is drawn dashed; a touch outside the box but on the media hands the touch back
 * to the media's drag frame (Callback.switch2DragView).
 */
public class TrackView extends View {

    public interface Callback {
        /** The media's frame, in this view's coordinates. */
        RectF getEditDragViewRectF();

        /** The box was touched. */
        void onTouched();

        /** A touch outside the box and on the media: the media's frame takes the touches. */
        void switch2DragView();
    }

    private final RectF mCore = new RectF();
    private final RectF mBase = new RectF();
    private int mAreaWidth, mAreaHeight;
    private boolean mTouchDisabled;
    private Callback mCallback;

    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mHandle;
    private final int mMinSize;

    private static final int NONE = 0, MOVE = 1, RESIZE = 2;
    private int mMode = NONE;
    private float mLastX, mLastY;

    public TrackView(Context context) {
        this(context, null);
    }

    public TrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandle = CoreUtils.dpToPixel(12);
        mMinSize = CoreUtils.dpToPixel(24);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(CoreUtils.dpToPixel(2));
        mBoxPaint.setColor(Color.rgb(0, 200, 255));
        mBasePaint.setStyle(Paint.Style.STROKE);
        mBasePaint.setStrokeWidth(CoreUtils.dpToPixel(1));
        mBasePaint.setColor(Color.WHITE);
        mBasePaint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
        mHandlePaint.setColor(Color.rgb(0, 200, 255));
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /** The size of the area the box lives in (px). */
    public void setCorePoint(int width, int height) {
        mAreaWidth = width;
        mAreaHeight = height;
    }

    /** Puts a box of the default size centred at (x, y). */
    public void updateCorePoint(int x, int y) {
        float half = Math.min(mAreaWidth, mAreaHeight) / 8f;
        mCore.set(x - half, y - half, x + half, y + half);
        invalidate();
    }

    public void updateCoreRect(Rect rect) {
        mCore.set(rect);
        invalidate();
    }

    public RectF getCoreRect() {
        return mCore;
    }

    public void setBaseRect(RectF rect) {
        if (rect == null) {
            mBase.setEmpty();
        } else {
            mBase.set(rect);
        }
        invalidate();
    }

    /** Back to the default box in the middle of the area, taking touches again. */
    public void reset() {
        mTouchDisabled = false;
        updateCorePoint(mAreaWidth / 2, mAreaHeight / 2);
    }

    /** true: the media's frame has the touches until the box is touched again. */
    public void unableTrackTouch(boolean disable) {
        mTouchDisabled = disable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mBase.isEmpty()) {
            canvas.drawRect(mBase, mBasePaint);
        }
        canvas.drawRect(mCore, mBoxPaint);
        canvas.drawCircle(mCore.right, mCore.bottom, mHandle / 2f, mHandlePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (Math.hypot(x - mCore.right, y - mCore.bottom) <= mHandle * 1.5f) {
                    mMode = RESIZE;
                } else if (mCore.contains(x, y)) {
                    mMode = MOVE;
                } else {
                    mMode = NONE;
                    RectF base = mCallback != null ? mCallback.getEditDragViewRectF() : null;
                    if (!mTouchDisabled && mCallback != null && base != null && base.contains(x, y)) {
                        mCallback.switch2DragView();
                    }
                    return false;
                }
                // a touch on the box takes the touches back from the media's frame
                mTouchDisabled = false;
                mLastX = x;
                mLastY = y;
                if (mCallback != null) {
                    mCallback.onTouched();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mLastX;
                float dy = y - mLastY;
                mLastX = x;
                mLastY = y;
                if (mMode == MOVE) {
                    dx = Math.max(-mCore.left, Math.min(dx, mAreaWidth - mCore.right));
                    dy = Math.max(-mCore.top, Math.min(dy, mAreaHeight - mCore.bottom));
                    mCore.offset(dx, dy);
                } else if (mMode == RESIZE) {
                    mCore.right = Math.max(mCore.left + mMinSize, Math.min(mCore.right + dx, mAreaWidth));
                    mCore.bottom = Math.max(mCore.top + mMinSize, Math.min(mCore.bottom + dy, mAreaHeight));
                }
                invalidate();
                return mMode != NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMode = NONE;
                return true;
            default:
                return false;
        }
    }
}
