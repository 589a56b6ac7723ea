package com.dalmeren.diyCanvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.valnero.animation.widget.material.MaterialDrawer;

/**
 * The DIY canvas as it is exported: the background colour, then the drawer's elements. The drawer
 * works in a space 600 units wide, so it is scaled to the width of the canvas it draws on; the view
 * shows it at its own size and the export draws the same at the chosen canvas size.
 */
public class DiyCanvasView extends View {
    private MaterialDrawer drawer;
    private int bgColor = Color.WHITE;

    public DiyCanvasView(Context context) {
        super(context);
    }

    public DiyCanvasView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(MaterialDrawer drawer) {
        this.drawer = drawer;
        postInvalidate();
    }

    /** A colour such as "#FFFFFF" (the colour menu's value); one that does not parse is ignored. */
    public void setBgColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        try {
            bgColor = Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return;
        }
        postInvalidate();
    }

    /** Draws the background and the elements scaled to the canvas's width. */
    public void drawContent(Canvas canvas) {
        drawScaled(canvas, canvas.getWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() > 0) {
            drawScaled(canvas, getWidth());
        }
    }

    private void drawScaled(Canvas canvas, int width) {
        canvas.drawColor(bgColor);
        if (drawer == null || width == 0) {
            return;
        }
        float scaleFactor = width / 600f;
        canvas.save();
        canvas.scale(scaleFactor, scaleFactor);
        drawer.draw(getContext(), canvas, 0);
        canvas.restore();
    }
}
