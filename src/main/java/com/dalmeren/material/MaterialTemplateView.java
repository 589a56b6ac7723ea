package com.dalmeren.material;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.valnero.animation.widget.material.MaterialDrawer;

/**
 * Shows a material template (poster, picture collage) as its drawer paints it. The drawer works in
 * a space 600 units wide, so the canvas is scaled to the view's width first, as the touch view
 * laid over it does.
 */
public class MaterialTemplateView extends View {
    private MaterialDrawer drawer;

    public MaterialTemplateView(Context context) {
        super(context);
    }

    public MaterialTemplateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawer(MaterialDrawer drawer) {
        this.drawer = drawer;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawer == null || getWidth() == 0) {
            return;
        }
        float scaleFactor = getWidth() / 600f;
        canvas.save();
        canvas.scale(scaleFactor, scaleFactor);
        drawer.draw(getContext(), canvas, 0);
        canvas.restore();
    }
}
