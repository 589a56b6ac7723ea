/*
 * Keeps the placement and timing of AllLineTextAnimationDrawable1 and changes only the entry: each
 * line is passed to offsetY, which shifts it vertically.
 */
package com.valnero.animation.captions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Each line slides up into place from one line height below.
 */
public class AllLineTextAnimationDrawable7 extends AllLineTextAnimationDrawable1 {

    public AllLineTextAnimationDrawable7(Context context, ArrayList<LineInfo> lineInfos) {
        super(context, lineInfos);
    }

    @Override
    protected void animate(Canvas canvas, float progress, Bitmap bitmap, Matrix matrix) {
        // The shift runs from one bitmap height to 0 with the raw progress, so for a 40-pixel
        // bitmap it starts 40 below its place.
        offsetY(canvas, progress, bitmap, bitmap.getHeight(), 0, matrix);
    }
}
