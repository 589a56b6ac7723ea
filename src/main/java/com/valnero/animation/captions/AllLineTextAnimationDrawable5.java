/*
 * Keeps the placement and timing of AllLineTextAnimationDrawable1 and changes only the entry: each
 * line is passed with its matrix to showGraduallyFromLeft.
 */
package com.valnero.animation.captions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Each line is uncovered from left to right.
 */
public class AllLineTextAnimationDrawable5 extends AllLineTextAnimationDrawable1 {

    public AllLineTextAnimationDrawable5(Context context, ArrayList<LineInfo> lineInfos) {
        super(context, lineInfos);
    }

    @Override
    protected void animate(Canvas canvas, float progress, Bitmap bitmap, Matrix matrix) {
        // The raw progress goes in with no easing, and the line's placement matrix is passed on
        // untouched.
        showGraduallyFromLeft(canvas, progress, bitmap, matrix);
    }
}
