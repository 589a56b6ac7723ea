package com.valnero.animation.widget.material;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * The edit area of the material-template screen: the blank (white) page, at the ratio its screen
 * sets, on which a template is laid out.
 */
public class MaterialEditView extends View {

    public MaterialEditView(Context context) {
        super(context);
    }

    public MaterialEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
    }
}
