/*
 * Draws the play time as whole minutes and seconds with a single Paint, which the colour and font
 * setters change in place. The first draw places it at (30, 30), sized to the text it shows then.
 */
package com.valnero.animation.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.valnero.animation.utils.TypefaceUtil;

import java.util.Locale;

/** The play time (minutes:seconds) shown on the video, in its colour and font. */
public class TimeInfo extends EditInfo {

    /**
     * Starts white with a text size of 48 px until the setters change it.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TimeInfo() {
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(48);
    }

    /** A colour such as "#FFFFFF"; an empty or bad one keeps the current colour. */
    public void setTextColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        try {
            mPaint.setColor(Color.parseColor(color));
        } catch (IllegalArgumentException ignored) {
            // keeps the colour it had
        }
    }

    public void setFontPath(String fontPath) {
        // An empty path clears the typeface, so the paint falls back to the default font.
        mPaint.setTypeface(TextUtils.isEmpty(fontPath) ? null : TypefaceUtil.createTypeface(fontPath));
    }

    @Override
    public void draw(Canvas canvas, long timeUs) {
        // Negative times show as 00:00, and fractions of a second are dropped. For example,
        // 125,400,000 µs gives 125 s, shown as "02:05"; minutes do not wrap, so 3600 s shows
        // "60:00".
        long seconds = Math.max(0, timeUs) / 1000000L;
        String text = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        // The area is measured only on the first draw, so later text, such as more minute digits,
        // is not measured again.
        if (!mInited || getDrawArea() == null) {
            float width = mPaint.measureText(text);
            float height = mPaint.getFontMetrics().bottom - mPaint.getFontMetrics().top;
            setDrawArea(new RectF(30, 30, 30 + width, 30 + height));
        }
        RectF area = getDrawArea();
        canvas.save();
        canvas.rotate(getRotateDegree(), area.centerX(), area.centerY());
        // fm.top is negative, so subtracting it puts the baseline low enough for the tallest
        // glyphs to start at the area's top.
        canvas.drawText(text, area.left, area.top - mPaint.getFontMetrics().top, mPaint);
        canvas.restore();
    }
}
