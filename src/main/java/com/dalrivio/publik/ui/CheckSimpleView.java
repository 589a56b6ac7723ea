/*
 * Paints an overlay on top of the image after super.onDraw. It draws a 2dp stroked rectangle while
 * checked, and a white dot near the bottom centre only when both dot drawing and belong are on.
 * Each setter stores its flag and invalidates, so the overlay follows on the next draw.
 */
package com.dalrivio.publik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An item's image in a list: a frame while it is checked, and, with dots drawn, a dot while the item
 * belongs to the current time.
 */
public class CheckSimpleView extends AppCompatImageView {
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private boolean belong;
    private boolean drawDots;

    public CheckSimpleView(Context context) {
        this(context, null);
    }

    public CheckSimpleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(0xFFFF3B5C);
        dotPaint.setColor(Color.WHITE);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setBelong(boolean belong) {
        this.belong = belong;
        invalidate();
    }

    public void setIsDrawDots(boolean drawDots) {
        this.drawDots = drawDots;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (checked) {
            // Inset by half the stroke so the whole line lies inside the view. Drawn on the edges,
            // half its width would be clipped.
            float half = framePaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, framePaint);
        }
        if (drawDots && belong) {
            // The radius is 3dp and the centre sits 2r above the bottom, leaving one radius of
            // gap. At density 1.5, r is 4.5px and the centre is 9px up.
            float r = 3 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(getWidth() / 2f, getHeight() - 2 * r, r, dotPaint);
        }
    }
}
