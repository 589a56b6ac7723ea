/*
 * Draws a vertical hue strip as a top-to-bottom gradient through seven fixed colors, starting and
 * ending at red, with a small outline rectangle marking the chosen position. A touch stores its
 * offset from the top of the padded area, clamped to the strip's height. getColor turns that
 * offset into a color by finding which of the six equal segments it falls in and blending that
 * segment's two end colors. bounds comes from the last draw, which the touch path relies on.
 */
package com.dalmeren.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Description:渐变实现色条拾色器
 *
 */
public class ColorSlideBar extends View {
    private RectF bounds;
    private String[] gradientColors = {"#FF0000", "#FF00FF", "#0000FF", "#00FFFF", "#00FF00", "#FFFF00", "#FF0000"};
    private static int padding=15;
    private Paint paint;
    private ColorSelectListener colorSelectListener;
    private float position = 0;


    public ColorSlideBar(Context context) {
        super(context);
        initPaint();
    }

    public ColorSlideBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ColorSlideBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private float[] hexToRgb(String hex) {
        int color = Color.parseColor(hex);
        float r = (color >> 16 & 0xFF) / 255f;
        float g = (color >> 8 & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;
        return new float[]{r, g, b};
    }

    private float[] interpolate(float[] u, float[] v, float t) {
        float[] result = new float[3];
        for (int i = 0; i < 3; i++) {
            result[i] = u[i] + (v[i] - u[i]) * t;
        }
        return result;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.parseColor("#000000"));
    }

    private int getColor() {
        float height = bounds.height();
        // Fraction of the way down the strip, 0 at the top and 1 at the bottom after the clamp in
        // onTouchEvent.
        float t = 1f * position / height;
        for (int i = 1; i < gradientColors.length; i++) {
            // Segment i ends at i / 6, so the loop stops at the first segment whose end reaches t.
            if (t <= (i * 1.0f / (gradientColors.length - 1))) {
                // Rescales t to 0..1 within that segment: t = 0.25 falls in segment 2
                // (0.167..0.333) and becomes (0.25 - 0.167) * 6 = 0.5.
                t = (t - ((i - 1) * 1f / (gradientColors.length - 1))) * 1f / (i * 1f / (gradientColors.length - 1) - ((i - 1) * 1f / (gradientColors.length - 1)));
                float[] color1 = hexToRgb(gradientColors[i - 1]);
                float[] color2 = hexToRgb(gradientColors[i]);
                // For that example, halfway between #FF00FF and #0000FF gives (0.5, 0, 1), packed
                // as 0xFF8000FF after rounding.
                float[] rgb = interpolate(color1, color2, t);
                return 0xFF000000 | (int) ((rgb[0] * 255f) + 0.5f) << 16
                        | (int) ((rgb[1] * 255f) + 0.5f) << 8 | (int) ((rgb[2] * 255f) + 0.5f);
            }
        }
        // Reached only when no segment matches, for example when a zero-height strip makes t NaN
        // (0 / 0).
        return Color.parseColor(gradientColors[0]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Uses the view size, with the same 15-pixel inset on each side, so the marker can
        // overhang the strip.
        bounds = new RectF(padding, padding, getWidth() - padding, getHeight() - padding);
        int[] colors = new int[gradientColors.length];
        for (int i = 0; i < gradientColors.length; i++) {
            colors[i] = Color.parseColor(gradientColors[i]);
        }
        // Marker box sticks out 5 pixels past the strip on the left and right and is 10 pixels
        // tall, centered on position.
        RectF rect = new RectF(bounds.left - 5, bounds.top + position - 5, bounds.right + 5, bounds.top + position + 5);
        // Null positions spread the seven colors evenly, which is what lets getColor's equal
        // segments match the drawn strip.
        LinearGradient gradient = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom,
                colors, null, Shader.TileMode.CLAMP);
        Paint paintGradient = new Paint();
        paintGradient.setShader(gradient);
        canvas.drawRect(bounds, paintGradient);
        canvas.drawRect(rect, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Only the vertical coordinate matters; position is kept relative to the strip top.
        position = y - bounds.top;
        if (position < 0) {
            position = 0f;
        } else if (position > bounds.height()) {
            position = bounds.height();
        }
        // The listener gets the color before the redraw is posted, computed from the bounds of the
        // previous draw.
        if (colorSelectListener != null) {
            colorSelectListener.onColorSelected(getColor());
        }
        postInvalidate();
        return true;
    }

    public void setSelectColorListener(ColorSelectListener colorSelectListener) {
        this.colorSelectListener = colorSelectListener;
    }

    public interface ColorSelectListener {
        void onColorSelected(int selectedColor);
    }


}
