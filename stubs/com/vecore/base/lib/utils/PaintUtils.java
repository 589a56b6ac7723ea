// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.base.lib.utils;

import android.graphics.Paint;

public class PaintUtils {
    private PaintUtils() {
    }

    /** The paint's text height, and the offset from a line's middle to the baseline that centres the text on it. */
    public static int[] getHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return new int[]{(int) Math.ceil(fm.descent - fm.ascent), Math.round(-(fm.ascent + fm.descent) / 2f)};
    }
}
