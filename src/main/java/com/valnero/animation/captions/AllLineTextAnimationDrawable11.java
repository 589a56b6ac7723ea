package com.valnero.animation.captions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Each line flips in from the other side about its horizontal axis, speeding up.
 */
public class AllLineTextAnimationDrawable11 extends AllLineTextAnimationDrawable1 {

    public AllLineTextAnimationDrawable11(Context context, ArrayList<LineInfo> lineInfos) {
        super(context, lineInfos);
    }

    @Override
    protected void animate(Canvas canvas, float progress, Bitmap bitmap, Matrix matrix) {
        rotateX(canvas, progress, bitmap, -90, 0, matrix, true);
    }
}
