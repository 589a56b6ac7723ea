/*
 * Draws an image view's content clipped to a rounded rectangle and, while the checked flag is set,
 * strokes a rounded frame over it. The radius and the checked flag are the state the drawing
 * reads; each setter invalidates, so onDraw rebuilds the clip from the current size and radius.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A cover picture with round corners that shows a frame while it is checked (the selected item
 * of a material list).
 */
public class ExtRoundRectSimpleDraweeView extends AppCompatImageView {

    private static final int CHECKED_COLOR = 0xFFFFC107;

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private boolean checked;

    public ExtRoundRectSimpleDraweeView(Context context) {
        this(context, null);
    }

    public ExtRoundRectSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // The default radius is 5 dp in pixels; setCornersRadius replaces it with a raw pixel
        // value.
        radius = 5 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(CHECKED_COLOR);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** Corner radius, px. */
    public void setCornersRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Redraws only when the flag actually changes.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // The clip is saved and restored around the image alone, so the frame drawn afterwards is
        // not cut by it.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (checked) {
            // A stroke is centred on its path, so the rectangle shrinks by half the stroke width:
            // at density 2 the 4 px stroke is inset 2 px and lies fully inside the view.
            float inset = borderPaint.getStrokeWidth() / 2;
            bounds.inset(inset, inset);
            canvas.drawRoundRect(bounds, radius, radius, borderPaint);
        }
    }
}
