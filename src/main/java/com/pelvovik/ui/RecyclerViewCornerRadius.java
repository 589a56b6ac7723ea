package com.pelvovik.ui;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Rounds the corners of a RecyclerView by clipping its drawing to a rounded rectangle the size of
 * the view. Radii in pixels: top-left, top-right, bottom-right, bottom-left.
 */
public class RecyclerViewCornerRadius extends RecyclerView.ItemDecoration {

    private final RectF rect = new RectF();
    private final Path path = new Path();
    private final float[] radii = new float[8];

    public RecyclerViewCornerRadius(RecyclerView recyclerView) {
        recyclerView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            rect.set(0, 0, v.getWidth(), v.getHeight());
            path.reset();
            path.addRoundRect(rect, radii, Path.Direction.CW);
        });
    }

    public void setCornerRadius(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        int[] r = {topLeft, topRight, bottomRight, bottomLeft};
        for (int i = 0; i < 4; i++) {
            radii[2 * i] = r[i];
            radii[2 * i + 1] = r[i];
        }
        path.reset();
        path.addRoundRect(rect, radii, Path.Direction.CW);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!rect.isEmpty()) c.clipPath(path);
    }
}
