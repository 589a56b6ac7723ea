/*
 * Keeps the placement and timing of AllLineTextAnimationDrawable1 and changes only the entry: each
 * line is scaled by an eased factor about its own middle and then drawn.
 */
package com.valnero.animation.captions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Each line grows from nothing about its centre.
 */
public class AllLineTextAnimationDrawable8 extends AllLineTextAnimationDrawable1 {

    public AllLineTextAnimationDrawable8(Context context, ArrayList<LineInfo> lineInfos) {
        super(context, lineInfos);
    }

    @Override
    protected void animate(Canvas canvas, float progress, Bitmap bitmap, Matrix matrix) {
        float s = accelerationDeceleration(progress);
        // A copy, so that the stored line matrix and the draw area mapped from it keep the line's
        // full size.
        Matrix grow = new Matrix(matrix);
        // The pivot is in bitmap pixels, so it stays the line's own middle wherever the line is
        // placed; with s 0.5, a 200x40 line is drawn 100x20 about (100, 20).
        grow.preScale(s, s, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        drawBitmap(canvas, grow, bitmap);
    }
}
