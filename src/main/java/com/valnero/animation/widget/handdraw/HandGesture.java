package com.valnero.animation.widget.handdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextUtils;

/**
 * The hand (or pen, or eraser) picture that follows the stroke being drawn: the picture of a
 * {@link GestureInfo} (a drawable by name, or a downloaded file), drawn so that its pen point
 * (pointX, pointY) sits on the stroke's head, at size times its own size.
 */
public class HandGesture {

    private final GestureInfo mInfo;
    private final float mSize;
    private Bitmap mBitmap;

    public HandGesture(Context context, GestureInfo info, float size) {
        mInfo = info;
        mSize = size > 0 ? size : 0.5f;
        if (info == null) {
            return;
        }
        if (info.isRes() && !TextUtils.isEmpty(info.getIconResName())) {
            int resId = context.getResources().getIdentifier(info.getIconResName(), "drawable", context.getPackageName());
            if (resId != 0) {
                mBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            }
        } else if (!TextUtils.isEmpty(info.getPath())) {
            mBitmap = BitmapFactory.decodeFile(info.getPath());
        }
    }

    public GestureInfo getGestureInfo() {
        return mInfo;
    }

    /** Draws the hand with its pen point at (x, y). */
    public void draw(Canvas canvas, float x, float y) {
        if (mBitmap == null) {
            return;
        }
        float w = mInfo.getWidth() > 0 ? mInfo.getWidth() : mBitmap.getWidth();
        float h = mInfo.getHeight() > 0 ? mInfo.getHeight() : mBitmap.getHeight();
        float px = mInfo.getWidth() > 0 ? mInfo.getPointX() : 0;
        float py = mInfo.getHeight() > 0 ? mInfo.getPointY() : 0;
        float left = x - px * mSize;
        float top = y - py * mSize;
        canvas.drawBitmap(mBitmap, null, new RectF(left, top, left + w * mSize, top + h * mSize), null);
    }
}
