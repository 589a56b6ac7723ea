package com.dalmeren.material;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.valnero.animation.widget.material.shape.BaseShape;

/**
 * Thumbnail of one shape in the element list. A shape draws itself alone in a 600 x 600 box, so
 * the box is scaled into the view's smaller side and centred.
 */
public class ShapeDrawUnitView extends View {
    private BaseShape baseShape;

    public ShapeDrawUnitView(Context context) {
        super(context);
    }

    public ShapeDrawUnitView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBaseShape(BaseShape baseShape) {
        this.baseShape = baseShape;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = Math.min(getWidth(), getHeight());
        if (baseShape == null || size == 0) {
            return;
        }
        float scale = size / 600f;
        canvas.save();
        canvas.translate((getWidth() - size) / 2f, (getHeight() - size) / 2f);
        canvas.scale(scale, scale);
        baseShape.singleDraw(canvas);
        canvas.restore();
    }
}
