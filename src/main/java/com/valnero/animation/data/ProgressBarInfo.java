package com.valnero.animation.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The play progress bar on the video: the part played so far filled over a track, across the
 * bottom of the frame at first. The style (1 to 11, as in the progress bar menu) picks the
 * colour, and even styles draw a thicker rounded bar with a knob at the play head.
 */
public class ProgressBarInfo extends EditInfo {

    private static final int[] COLORS = {
            Color.WHITE, Color.RED, 0xFFFF9800, Color.YELLOW, Color.GREEN, Color.CYAN,
            0xFF2196F3, 0xFF9C27B0, Color.MAGENTA, 0xFF795548, Color.BLACK};

    private int mStyle;
    private long mDurationUs;
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressBarInfo(int style, long durationUs) {
        setStyle(style);
        mDurationUs = durationUs;
        setLimitSize(false);
        mTrackPaint.setColor(0x66FFFFFF);
    }

    public void setStyle(int style) {
        mStyle = style;
        mBarPaint.setColor(COLORS[Math.floorMod(style - 1, COLORS.length)]);
    }

    public int getStyle() {
        return mStyle;
    }

    public void setDurationUs(long durationUs) {
        mDurationUs = durationUs;
    }

    /** The part played at timeUs, 0 to 1. */
    public float getProgress(long timeUs) {
        if (mDurationUs <= 0) {
            return 0;
        }
        return Math.max(0f, Math.min(1f, timeUs * 1f / mDurationUs));
    }

    @Override
    public void draw(Canvas canvas, long timeUs) {
        boolean thick = mStyle % 2 == 0;
        float height = thick ? 16 : 6;
        if (!mInited || getDrawArea() == null) {
            float margin = 20;
            float top = canvas.getHeight() - margin - height;
            setDrawArea(new RectF(margin, top, canvas.getWidth() - margin, top + height));
        }
        RectF area = getDrawArea();
        float played = area.left + area.width() * getProgress(timeUs);
        float radius = thick ? area.height() / 2 : 0;
        canvas.save();
        canvas.rotate(getRotateDegree(), area.centerX(), area.centerY());
        canvas.drawRoundRect(area, radius, radius, mTrackPaint);
        canvas.drawRoundRect(new RectF(area.left, area.top, played, area.bottom), radius, radius, mBarPaint);
        if (thick) {
            canvas.drawCircle(played, area.centerY(), area.height(), mBarPaint);
        }
        canvas.restore();
    }
}
