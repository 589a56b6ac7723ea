/*
 * Keeps the placement and timing of AllLineTextAnimationDrawable1 and changes only the entry: each
 * line is passed to rotateZ, which turns it in the plane of the screen.
 */
package com.valnero.animation.captions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Each line spins in a whole turn in the plane.
 */
public class AllLineTextAnimationDrawable4 extends AllLineTextAnimationDrawable1 {

    public AllLineTextAnimationDrawable4(Context context, ArrayList<LineInfo> lineInfos) {
        super(context, lineInfos);
    }

    @Override
    protected void animate(Canvas canvas, float progress, Bitmap bitmap, Matrix matrix) {
        // Progress is eased by uniformDeceleration first, and -360 to 0 is one whole turn that
        // ends upright.
        rotateZ(canvas, uniformDeceleration(progress), bitmap, -360, 0, matrix);
    }
}
