package com.valnero.animation.data;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.valnero.animation.utils.UID;

/**
 * Something the user places on the video over the captions (a logo, an indicator, a clock): its
 * area in view pixels, its rotation and size limits. A removed one is kept until the view drops
 * it. drawForCompose draws it into an export frame, scale times the view's size.
 */
public class EditInfo {

    protected boolean mInited = false;
    protected float mMinIconSize = 60;
    protected float mMaxIconSize = 600;
    private RectF mDrawArea;
    private int mRotateDegree;
    private boolean mLimitSize = true;
    private boolean mOutSideEnable = false;
    private boolean mRemoved = false;
    private final String mId = "eid_" + UID.next();

    public String getId() {
        return mId;
    }

    public void draw(Canvas canvas, long time) {
    }

    public void drawForCompose(Canvas canvas, long time, float scale) {
        canvas.save();
        canvas.scale(scale, scale, 0, 0);
        draw(canvas, time);
        canvas.restore();
    }

    public RectF getDrawArea() {
        return mDrawArea;
    }

    /** Sets where it is drawn; from then on it counts as placed. */
    public void setDrawArea(RectF drawArea) {
        mDrawArea = drawArea;
        mInited = drawArea != null;
    }

    public int getRotateDegree() {
        return mRotateDegree;
    }

    public void setRotateDegree(int rotateDegree) {
        mRotateDegree = rotateDegree;
    }

    /** Whether scaling keeps each side between the min and max icon size. */
    public boolean isLimitSize() {
        return mLimitSize;
    }

    public void setLimitSize(boolean limitSize) {
        mLimitSize = limitSize;
    }

    /** Whether it may be dragged partly out of the view. */
    public boolean isOutSideEnable() {
        return mOutSideEnable;
    }

    public void setOutSideEnable(boolean outSideEnable) {
        mOutSideEnable = outSideEnable;
    }

    public boolean isRemoved() {
        return mRemoved;
    }

    public void setRemoved(boolean removed) {
        mRemoved = removed;
    }
}
