package com.dalrivio.publik.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * An effect laid over a picture, or offered in an effect list: its name, its image and where the
 * image lies on the picture (a matrix in the picture's own size).
 */
public class EffectInfo2 {

    private final String name;
    private final Bitmap bitmap;
    private final Matrix matrix;

    public EffectInfo2(String name, Bitmap bitmap, Matrix matrix) {
        this.name = name;
        this.bitmap = bitmap;
        this.matrix = matrix == null ? new Matrix() : new Matrix(matrix);
    }

    public String getName() {
        return name;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The image's matrix for a picture drawn at scale times its own size. */
    public Matrix getMatrix(float scale) {
        Matrix scaled = new Matrix(matrix);
        scaled.postScale(scale, scale);
        return scaled;
    }

    public EffectInfo2 copy() {
        return new EffectInfo2(name, bitmap, matrix);
    }
}
