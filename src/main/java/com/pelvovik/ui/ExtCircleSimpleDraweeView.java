/*
 * Clips the normal image drawing to the largest circle centred in the view, then, while checked,
 * strokes a 2 dp ring just inside that circle. The image is centre-cropped so that it fills the
 * circle.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A round cover picture that shows a ring while it is checked (the selected item of a list).
 */
public class ExtCircleSimpleDraweeView extends AppCompatImageView {

    private static final int CHECKED_COLOR = 0xFFFFC107;

    private final Path clipPath = new Path();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public ExtCircleSimpleDraweeView(Context context) {
        this(context, null);
    }

    public ExtCircleSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        ringPaint.setColor(CHECKED_COLOR);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Redraws only when the state actually changes.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side, so a view that is not square still gets a centred
        // circle.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        clipPath.reset();
        clipPath.addCircle(cx, cy, r, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restored before the ring, so the ring is drawn without the clip.
        canvas.restoreToCount(save);
        if (checked) {
            // Inset by half the stroke so the ring's outer edge lies on the circle: a 2 dp stroke
            // centred at r - 1 dp ends at r.
            canvas.drawCircle(cx, cy, r - ringPaint.getStrokeWidth() / 2, ringPaint);
        }
    }
}
