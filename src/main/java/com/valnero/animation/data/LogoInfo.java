/*
 * Places a bitmap as a logo near one of four canvas corners and draws it rotated about its center.
 * While the inherited mInited flag is false or no draw area is set, draw calls initDrawArea, which
 * bounds the bitmap's size and sets the area 60 pixels in from the chosen corner. drawForCompose
 * reuses that area, scaled from the origin, and never sets it up itself.
 */
package com.valnero.animation.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

public class LogoInfo extends EditInfo {
    public static final int INIT_POS_LEFT_TOP = 0;
    public static final int INIT_POS_LEFT_BOTTOM = 1;
    public static final int INIT_POS_RIGHT_TOP = 2;
    public static final int INIT_POS_RIGHT_BOTTOM = 3;
    /**
     * Holds one of the INIT_POS constants, which initDrawArea reads through getInitPos.
     */
    private int mInitPos; // 4个角落的位置
    private Bitmap mBitmap; // 位图
    public LogoInfo(Bitmap bitmap, int initPos) {
        mBitmap = bitmap;
        mInitPos = initPos;
        setLimitSize(false);
        // Size bounds that initDrawArea applies, set on fields inherited from EditInfo.
        mMinIconSize = 120; // 最小边
        mMaxIconSize = 500; // 最大边
        setOutSideEnable(true);
    }

    /**
     * Draws the whole bitmap stretched into the draw area, rotated by getRotateDegree about the
     * area's center; save and restore keep the rotation off later drawing on the canvas.
     */
    private void drawAtArea(Canvas canvas, long time) {
        RectF area = getDrawArea();
        float centerX = area.centerX();
        float centerY = area.centerY();
        canvas.save();
        canvas.rotate(getRotateDegree(), centerX, centerY);
        canvas.drawBitmap(
                getBitmap(),
                new Rect(0, 0, getBitmap().getWidth(), getBitmap().getHeight()),
                getDrawArea(),
                null);
        canvas.restore();
    }

    /**
     * Calls super.draw first, then returns without drawing when no bitmap is set.
     */
    @Override
    public void draw(Canvas canvas, long time) {
        super.draw(canvas, time);
        if (mBitmap == null) {
            return;
        }
        if (!mInited || getDrawArea() == null) {
            initDrawArea(canvas);
        }
        drawAtArea(canvas, time);
    }

    /**
     * Does not place the logo, so nothing is drawn until an area exists; scaling from the origin
     * multiplies the area's coordinates by scale.
     */
    @Override
    public void drawForCompose(Canvas canvas, long time, float scale) {
        if (mBitmap == null || getDrawArea() == null) {
            return;
        }
        canvas.save();
        canvas.scale(scale, scale, 0, 0);
        drawAtArea(canvas, time);
        canvas.restore();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getInitPos() {
        return mInitPos;
    }

    public void initDrawArea(Canvas canvas) {
        Bitmap bitmap = getBitmap();
        float width = (float) bitmap.getWidth();
        float height = (float) bitmap.getHeight();
        // 只按其中一条规则缩放
        if (width <= height && width < this.mMinIconSize) {
            height = (height * this.mMinIconSize) / width;
            width = this.mMinIconSize;
        } else if (height <= width && height < this.mMinIconSize) {
            width = (width * this.mMinIconSize) / height;
            height = this.mMinIconSize;
        } else if (width >= height && width > this.mMaxIconSize) {
            height = (height * this.mMaxIconSize) / width;
            width = this.mMaxIconSize;
        } else if (height >= width && height > this.mMaxIconSize) {
            width = (width * this.mMaxIconSize) / height;
            height = this.mMaxIconSize;
        }
        // Corners sit 60 pixels in from the canvas edges: on a 1080×1920 canvas a 120×300 logo at
        // INIT_POS_RIGHT_BOTTOM gets right 1020, bottom 1860, left 900 and top 1560.
        float left = 60.0f;
        float top;
        float right = 0.0f;
        float bottom;
        // A value other than the four INIT_POS constants yields the empty rect (0, 0, 0, 0).
        if (getInitPos() == INIT_POS_LEFT_TOP) {
            right = width + 60.0f;
            bottom = height + 60.0f;
            top = 60.0f;
        } else if (getInitPos() == INIT_POS_LEFT_BOTTOM) {
            right = width + 60.0f;
            bottom = canvas.getHeight() - 60;
            top = bottom - height;
        } else if (getInitPos() == INIT_POS_RIGHT_TOP) {
            right = canvas.getWidth() - 60;
            left = right - width;
            bottom = height + 60.0f;
            top = 60.0f;
        } else if (getInitPos() == INIT_POS_RIGHT_BOTTOM) {
            right = canvas.getWidth() - 60;
            bottom = canvas.getHeight() - 60;
            left = right - width;
            top = bottom - height;
        } else {
            bottom = 0.0f;
            top = 0.0f;
            left = 0.0f;
        }
        setDrawArea(new RectF(left, top, right, bottom));
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void setInitPos(int initPos) {
        mInitPos = initPos;
    }
}
