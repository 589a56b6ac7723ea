/*
 * Draws a rounded rectangle filled with a two-color linear gradient over the ImageView content,
 * plus optional centered text, configured from XML attributes. The constructor reads colors,
 * corner radius, text and direction, onSizeChanged builds the gradient for the current size and
 * direction, and onDraw paints it; setDirection rebuilds the gradient by calling onSizeChanged
 * with the current size.
 */
package com.dalmeren.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalmeren.ui.R;

public class LinearGradientView extends AppCompatImageView {
    /**
     * Fallbacks for attributes missing from the XML; when no attribute set is passed at all, the
     * colors stay 0, which is fully transparent.
     */
    private int defaultColorStart = Color.parseColor("#E5E5E5");
    private int defaultColorEnd = Color.parseColor("#484848");

    private int defaultPressColorStart = Color.parseColor("#CDD7FB");
    private int defaultPressColorEnd = Color.parseColor("#DFE0E7");

    private int colorStart, colorEnd, pressColorStart, pressColorEnd;
    private float cornerRadius;
    private LinearGradient gradient;
    private RectF bounds;
    private boolean clickEffect;
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String text;
    private Paint textPaint = new Paint();
    private int textColor;
    private float textSize;

    private int direction; // 0表示竖直，1表示对角方向，2表示水平方向
    /**
     * Colors fed to the gradient, copied from colorStart and colorEnd in the constructor.
     */
    private int gradientStart, gradientEnd;

    public LinearGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinearGradientView);
            colorStart = a.getColor(R.styleable.LinearGradientView_colorStart, defaultColorStart);
            colorEnd = a.getColor(R.styleable.LinearGradientView_colorEnd, defaultColorEnd);
            // The default radius is 10 dp converted to pixels.
            cornerRadius = a.getDimension(R.styleable.LinearGradientView_round, dpToPx(context, 10));
            clickEffect = a.getBoolean(R.styleable.LinearGradientView_clickEffect, false);
            pressColorStart = a.getColor(R.styleable.LinearGradientView_colorPressStart, defaultPressColorStart);
            pressColorEnd = a.getColor(R.styleable.LinearGradientView_colorPressEnd, defaultPressColorEnd);

            // 读取文字属性
            text = a.getString(R.styleable.LinearGradientView_btnText);
            textColor = a.getColor(R.styleable.LinearGradientView_btnTextColor, getResources().getColor(R.color.black));
            // The fallback 16 is returned as given, so it is raw pixels rather than scaled units.
            textSize = a.getDimension(R.styleable.LinearGradientView_btnTextSize, 16);

            direction = a.getInt(R.styleable.LinearGradientView_direction, 0);

            gradientStart = colorStart;
            gradientEnd = colorEnd;

            a.recycle();
        }
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 + 0.5, truncated to 28.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super draws the image first, so the gradient and text cover it.
        super.onDraw(canvas);

        // Before the first size change the gradient and bounds are null, so no fill is drawn.
        fillPaint.setShader(gradient);
        if (bounds != null) {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
        }

        // 绘制文字
        if (!TextUtils.isEmpty(text)) {
            textPaint.setTextSize(textSize);
            textPaint.setColor(textColor);
            textPaint.setTextAlign(Paint.Align.CENTER);

            // 计算文字居中位置
            Paint.
            FontMetricsInt fm = textPaint.getFontMetricsInt();
            // Centers the text box between the font's top and bottom in bounds: for a height of
            // 100, top -28 and bottom 7, baseline = 0 + (100 - 7 - 28) / 2 + 28 = 60.5.
            float baseline = bounds.top + (bounds.bottom - bounds.top - fm.bottom + fm.top) / 2 - fm.top;

            // Center alignment at half the canvas width centers the text horizontally.
            canvas.drawText(text, canvas.getWidth() / 2, baseline, textPaint);
        }
    }



    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds = new RectF(0, 0, w, h);
        // The gradient is only built here, on a size change or a new direction.
        if (direction == 0) { // 竖直渐变
            gradient = new LinearGradient(0, 0, 0, h, new int[]{gradientStart, gradientEnd}, null, Shader.TileMode.CLAMP);
        }else if (direction == 1) { // 对角方向渐变
            gradient = new LinearGradient(0, 0, w, h, gradientStart, gradientEnd, Shader.TileMode.CLAMP);
        }
        else if (direction == 2) { // 水平渐变
            gradient = new LinearGradient(0, 0, w, 0, new int[]{gradientStart, gradientEnd}, null, Shader.TileMode.CLAMP);
        }
    }
    /**
     * Once the view has a size, the gradient is rebuilt right away for the new direction.
     */
    public void setDirection(int direction) {
        this.direction = direction;
        if (bounds != null) {
            // Passes the current size as both new and old size to rebuild the gradient without a
            // real size change.
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
        invalidate();
    }
    public void setText(String text) {
        // Null or empty text is ignored, so this cannot clear text that is already set.
        if (!TextUtils.isEmpty(text)) {
            this.text = text;
            invalidate();
        }
    }
}
