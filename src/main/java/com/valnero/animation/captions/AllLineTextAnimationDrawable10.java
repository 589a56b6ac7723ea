/*
 * Replaces only the entry step of the line-by-line caption: each line is lifted up by part of its
 * own height and moved back into place as the eased progress runs from 0 to 1.
 */
package com.valnero.animation.captions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Each line drops from above, speeding up as it falls.
 */
public class AllLineTextAnimationDrawable10 extends AllLineTextAnimationDrawable1 {

    public AllLineTextAnimationDrawable10(Context context, ArrayList<LineInfo> lineInfos) {
        super(context, lineInfos);
    }

    @Override
    protected void animate(Canvas canvas, float progress, Bitmap bitmap, Matrix matrix) {
        float fall = constantAcceleration(progress);
        // A copy, because the caller keeps this matrix as the line's matrix and maps the line's
        // draw area from it after animate returns; preTranslate works in bitmap pixels, so with
        // fall 0.5 and height 40 the line is lifted by 20.
        Matrix drop = new Matrix(matrix);
        drop.preTranslate(0, -bitmap.getHeight() * (1 - fall));
        changeAlpha(canvas, fall, bitmap, drop);
    }
}
