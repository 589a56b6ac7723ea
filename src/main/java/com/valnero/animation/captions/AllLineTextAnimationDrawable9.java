/*
 * Keeps the placement and timing of AllLineTextAnimationDrawable1 and changes only the entry: each
 * line is passed to rotateZLeftPoint, which turns it in the plane.
 */
package com.valnero.animation.captions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Each line swings down into place about its top left corner.
 */
public class AllLineTextAnimationDrawable9 extends AllLineTextAnimationDrawable1 {

    public AllLineTextAnimationDrawable9(Context context, ArrayList<LineInfo> lineInfos) {
        super(context, lineInfos);
    }

    @Override
    protected void animate(Canvas canvas, float progress, Bitmap bitmap, Matrix matrix) {
        // The raw progress goes in with no easing, and the angle runs from -90 to 0.
        rotateZLeftPoint(canvas, progress, bitmap, -90, 0, matrix);
    }
}
