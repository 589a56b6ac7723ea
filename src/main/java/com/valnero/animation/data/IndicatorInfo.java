/*
 * Draws a row of countdown lights from one bitmap. getLitCount turns the time into a number of
 * lights, and draw lays that many copies of the bitmap left to right in the draw area, scaled to
 * its width and turned by the rotation. The first draw places an unplaced indicator itself, and
 * onChange resizes an already placed area to fit the new count.
 */
package com.valnero.animation.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The indicator lights before a sung line: count lights in a row between the begin and end
 * times (µs), going out one by one from the right as the time runs, so that the last goes out
 * at the end. Nothing shows outside that time.
 */
public class IndicatorInfo extends EditInfo {

    /**
     * Size and gap of one light, in pixels, at scale 1; the natural row width is count × 48 +
     * (count − 1) × 16, e.g. 4 lights give 240.
     */
    private static final float LIGHT_SIZE = 48;
    private static final float LIGHT_GAP = 16;

    private Bitmap mBitmap;
    private int mIndicatorCount;
    private int mShapeType;
    private long mBeginTimeUs;
    private long mEndTimeUs;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public IndicatorInfo(Bitmap bitmap, int count, int shapeType, long beginTimeUs, long endTimeUs) {
        onChange(bitmap, count, shapeType, beginTimeUs, endTimeUs);
    }

    public void onChange(Bitmap bitmap, int count, int shapeType, long beginTimeUs, long endTimeUs) {
        mBitmap = bitmap;
        // A count below 1 is raised to 1, so the natural width is always positive.
        mIndicatorCount = Math.max(1, count);
        mShapeType = shapeType;
        mBeginTimeUs = beginTimeUs;
        mEndTimeUs = endTimeUs;
        // In the constructor no area has been set yet, so nothing is resized here; once placed,
        // the top left is kept and the size is reset to the natural row, dropping any user
        // scaling.
        RectF area = getDrawArea();
        float width = mIndicatorCount * LIGHT_SIZE + (mIndicatorCount - 1) * LIGHT_GAP;
        if (area != null) {
            setDrawArea(new RectF(area.left, area.top, area.left + width, area.top + LIGHT_SIZE));
        }
    }

    /** How many lights are on at timeUs (0 outside the time). */
    public int getLitCount(long timeUs) {
        if (timeUs < mBeginTimeUs || timeUs >= mEndTimeUs || mEndTimeUs <= mBeginTimeUs) {
            return 0;
        }
        // Share of the span still to run. With begin 0, end 4 s and 4 lights, at 1 s left is 0.75
        // and ceil gives 3 lights; at the begin all 4 are lit, and just before the end it is 1.
        double left = (double) (mEndTimeUs - timeUs) / (mEndTimeUs - mBeginTimeUs);
        return (int) Math.ceil(left * mIndicatorCount);
    }

    @Override
    public void draw(Canvas canvas, long timeUs) {
        float width = mIndicatorCount * LIGHT_SIZE + (mIndicatorCount - 1) * LIGHT_GAP;
        // The first draw centres the row horizontally, with its top at 70% of the canvas height.
        if (!mInited || getDrawArea() == null) {
            float left = (canvas.getWidth() - width) / 2f;
            float top = canvas.getHeight() * 0.7f;
            setDrawArea(new RectF(left, top, left + width, top + LIGHT_SIZE));
        }
        int lit = getLitCount(timeUs);
        if (lit == 0 || mBitmap == null) {
            return;
        }
        RectF area = getDrawArea();
        // The user may resize the area, so every light is scaled by the area's width over the
        // natural width; the light height follows that same factor, not the area's height.
        float scale = area.width() / width;
        canvas.save();
        canvas.rotate(getRotateDegree(), area.centerX(), area.centerY());
        // Lights are drawn from the left, so as lit falls, the rightmost ones disappear first.
        for (int i = 0; i < lit; i++) {
            float left = area.left + i * (LIGHT_SIZE + LIGHT_GAP) * scale;
            canvas.drawBitmap(mBitmap, null, new RectF(left, area.top, left + LIGHT_SIZE * scale, area.top + LIGHT_SIZE * scale), mPaint);
        }
        canvas.restore();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getIndicatorCount() {
        return mIndicatorCount;
    }

    public int getShapeType() {
        return mShapeType;
    }

    public long getBeginTimeUs() {
        return mBeginTimeUs;
    }

    public long getEndTimeUs() {
        return mEndTimeUs;
    }
}
