/*
 * Keeps an ordered list of edit items, drawn first to last so later ones sit on top, plus one
 * selected item that onDraw frames. onTouchEvent runs each gesture. A down picks the topmost item
 * under the finger, or the selected item's delete corner. Moving past a small slop drags that
 * item's area. An up with no drag selects, edits or deletes the item through the listener.
 * mTouched, mMoved and the last point carry the gesture from down to up, and drawForCompose reads
 * the same list for an export.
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

import com.valnero.animation.data.EditInfo;
import com.valnero.animation.data.LogoInfo;

import java.util.ArrayList;

/**
 * Draws the logos over a preview and lets the user drag them. A tap on a logo selects it (a
 * dashed frame with a delete corner at its top right); a tap on the corner asks the edit
 * listener to delete it, a second tap inside asks it to edit it. drawForCompose draws the logos
 * into an export frame, scaled from this view's width to the frame's.
 */
public class LogoView extends View {

    /**
     * Diameter of the red delete circle; the corner's hit test is a square of this side, 24 either
     * way from the corner.
     */
    private static final float DELETE_SIZE = 48;

    private final ArrayList<EditInfo> mEditInfos = new ArrayList<>();
    private DrawPadViewPlayer.EditListener mEditListener;
    private EditInfo mSelected;
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDeletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Last finger point of the gesture; each drag step moves the area by the distance from it.
     */
    private float mLastX;
    private float mLastY;
    private boolean mMoved;
    /**
     * Item the current gesture started on; null after up or cancel, or when the down hit nothing.
     */
    private EditInfo mTouched;
    private long mTimeUs;

    public LogoView(Context context) {
        this(context, null);
    }

    public LogoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LogoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(3);
        mFramePaint.setColor(Color.WHITE);
        mDeletePaint.setColor(Color.RED);
    }

    public void setLogoInfos(ArrayList<LogoInfo> logoInfos) {
        mEditInfos.clear();
        // The selection is dropped since it may point at an item no longer in the list.
        mSelected = null;
        if (logoInfos != null) {
            mEditInfos.addAll(logoInfos);
        }
        postInvalidate();
    }

    /** Adds one more (a timer, an indicator) over the others. */
    public void add(EditInfo editInfo) {
        // An item already in the list is not added twice, and a removed flag left by an earlier
        // remove is cleared so it draws again.
        if (editInfo != null && !mEditInfos.contains(editInfo)) {
            editInfo.setRemoved(false);
            mEditInfos.add(editInfo);
            postInvalidate();
        }
    }

    /** The time the logos are drawn at (µs). */
    public void setTimeUs(long timeUs) {
        mTimeUs = timeUs;
        postInvalidate();
    }

    public ArrayList<EditInfo> getEditInfos() {
        return mEditInfos;
    }

    public void setEditListener(DrawPadViewPlayer.EditListener listener) {
        mEditListener = listener;
    }

    public void remove(EditInfo editInfo) {
        if (editInfo == null) {
            return;
        }
        // The flag also makes loops over a copy of the list, as in drawForCompose, skip the item.
        editInfo.setRemoved(true);
        mEditInfos.remove(editInfo);
        if (mSelected == editInfo) {
            mSelected = null;
        }
    }

    /** Draws the logos into a frame of another size at the time given. */
    public void drawForCompose(Canvas canvas, long timeUs) {
        // With no width yet no scale can be worked out, so nothing is drawn.
        if (getWidth() == 0) {
            return;
        }
        // Areas are in this view's pixels; a 360-wide view and a 720-wide frame give scale 2.
        float scale = canvas.getWidth() * 1f / getWidth();
        // Iterates a copy so an add or remove on the list while the frame is drawn does not
        // disturb the loop.
        for (EditInfo info : new ArrayList<>(mEditInfos)) {
            if (!info.isRemoved() && info.getDrawArea() != null) {
                info.drawForCompose(canvas, timeUs, scale);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (EditInfo info : mEditInfos) {
            if (!info.isRemoved()) {
                info.draw(canvas, mTimeUs);
            }
        }
        // The frame is turned by the item's rotation about its centre, and the delete circle sits
        // on its top-right corner.
        if (mSelected != null && mSelected.getDrawArea() != null) {
            RectF area = mSelected.getDrawArea();
            canvas.save();
            canvas.rotate(mSelected.getRotateDegree(), area.centerX(), area.centerY());
            canvas.drawRect(area, mFramePaint);
            canvas.drawCircle(area.right, area.top, DELETE_SIZE / 2, mDeletePaint);
            canvas.restore();
        }
    }

    private boolean isDeleteTouched(EditInfo info, float x, float y) {
        RectF area = info.getDrawArea();
        // A hit lies within 24 of the top-right corner on both axes, so most of the hit square
        // lies outside the area.
        return area != null && Math.abs(x - area.right) <= DELETE_SIZE / 2 && Math.abs(y - area.top) <= DELETE_SIZE / 2;
    }

    private EditInfo findTouched(float x, float y) {
        // Walks from the end because later items are drawn on top, so the topmost one under the
        // point wins.
        for (int i = mEditInfos.size() - 1; i >= 0; i--) {
            EditInfo info = mEditInfos.get(i);
            if (!info.isRemoved() && info.getDrawArea() != null && info.getDrawArea().contains(x, y)) {
                return info;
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
                // The delete corner is checked first because it sticks out of the area, where
                // findTouched would miss it.
                if (mSelected != null && isDeleteTouched(mSelected, x, y)) {
                    mTouched = mSelected;
                    return true;
                }
                mTouched = findTouched(x, y);
                if (mTouched == null) {
                    if (mSelected != null) {
                        mSelected = null;
                        invalidate();
                    }
                    // Returning false leaves the gesture to views below, and this view then gets
                    // no more events for it.
                    return false;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mTouched != null && mTouched.getDrawArea() != null
                        && (mMoved || Math.hypot(x - mLastX, y - mLastY) > 8)) {
                    RectF area = mTouched.getDrawArea();
                    float dx = x - mLastX;
                    float dy = y - mLastY;
                    if (!mTouched.isOutSideEnable()) {
                        // Unless the item may leave the view, the step is clamped to keep the area
                        // inside: with left at 10 and a step of -30, dx becomes -10 and the left
                        // edge lands at 0.
                        dx = Math.max(-area.left, Math.min(getWidth() - area.right, dx));
                        dy = Math.max(-area.top, Math.min(getHeight() - area.bottom, dy));
                    }
                    area.offset(dx, dy);
                    mLastX = x;
                    mLastY = y;
                    mMoved = true;
                    mSelected = mTouched;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // An up without a drag is a tap: on the selected item's delete corner it asks for
                // a delete, elsewhere on the selected item for an edit, and on another item it
                // only selects it.
                if (mTouched != null && !mMoved) {
                    if (mTouched == mSelected && isDeleteTouched(mTouched, x, y)) {
                        if (mEditListener != null) {
                            mEditListener.onDeleteEditInfo(mTouched);
                        }
                    } else if (mTouched == mSelected) {
                        if (mEditListener != null) {
                            mEditListener.onEdit(mTouched);
                        }
                    } else {
                        mSelected = mTouched;
                    }
                    invalidate();
                }
                mTouched = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture keeps any drag already applied and fires no tap; mMoved is
                // reset by the next down.
                mTouched = null;
                return true;
            default:
                return true;
        }
    }
}
