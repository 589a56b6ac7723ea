package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of colour swatches, one of them chosen (ringed). A tap chooses the swatch under it and
 * tells the listener its colour and place; setIndex chooses one without telling.
 */
public class ColorPicker extends View {

    /** Told the chosen colour and its place in the row. */
    public interface IColorListener {
        void getColor(int color, int position);
    }

    private final Paint swatchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors;
    private int index;
    private IColorListener listener;

    public ColorPicker(Context context, AttributeSet attrs, int[] colors) {
        super(context, attrs);
        this.colors = colors == null ? new int[0] : colors.clone();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setColorChangedListener(IColorListener listener) {
        this.listener = listener;
    }

    /** Chooses the swatch at position (out of range: none). */
    public void setIndex(int position) {
        index = position;
        invalidate();
    }

    public int getIndex() {
        return index;
    }

    /** The chosen colour; 0 with none chosen. */
    public int getColor() {
        return index >= 0 && index < colors.length ? colors[index] : 0;
    }

    private float cell() {
        return colors.length == 0 ? 0 : getWidth() / (float) colors.length;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || colors.length == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int position = Math.max(0, Math.min(colors.length - 1, (int) (event.getX() / cell())));
            index = position;
            invalidate();
            if (listener != null) {
                listener.getColor(colors[position], position);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cell();
        float radius = Math.min(cell, getHeight()) / 2 * 0.7f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < colors.length; i++) {
            float cx = cell * i + cell / 2;
            swatchPaint.setColor(colors[i]);
            canvas.drawCircle(cx, cy, radius, swatchPaint);
            if (i == index) {
                canvas.drawCircle(cx, cy, radius + ringPaint.getStrokeWidth() * 1.5f, ringPaint);
            }
        }
    }
}
