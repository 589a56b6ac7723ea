/*
 * Draws a round timer: a gradient-filled centre circle with a time string, a background ring, and
 * a gradient arc whose sweep follows a progress fraction. Callers update both values through
 * setTimeAndProgress, which redraws. onSizeChanged fixes the drawing square to the shorter side
 * and builds the gradient shaders for the circle and the arc.
 */
package com.dalmeren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dalmeren.ui.R;

import util.DensityUtil;

public class CountTimeView extends View {

    /**
     * Added to the radius in raw pixels, with no density conversion.
     */
    private float radiusOffset = 10;

    private Paint circlePaint, textPaint;
    private Paint bgRingPaint, progressPaint;

    private float radius;

    private int[] gradientColors = new int[4];
    private float[] gradientPositions = new float[4];

    private String timeText = "00:00";//默认时间
    private int textSize = 11;
    private int textColor;
    private Rect textBounds = new Rect();
    private Context context;

    private int bgRingColor;
    private float progress = 0.0f;

    /**
     * Given in dp here and converted to pixels once in initPaints.
     */
    private float strokeWidth = 6;

    private RectF arcBounds = new RectF();

    private int viewWidth, viewHeight;

    public CountTimeView(Context context) {
        super(context);
        initPaints(context);
    }

    public CountTimeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    private void drawProgressArc(Canvas canvas) {
        // The oval is inset by half the stroke because strokes straddle their path, which keeps
        // the ring inside the square. With an 18 px stroke in a 200 px square, the oval spans 9 to
        // 191.
        arcBounds.left = strokeWidth / 2;
        arcBounds.right = viewWidth - strokeWidth / 2;
        arcBounds.top = strokeWidth / 2;
        arcBounds.bottom = viewHeight - strokeWidth / 2;

        // 绘制背景环
        canvas.drawArc(arcBounds, -90, 360, false, bgRingPaint);

        // 绘制进度
        if (progress != 0.0f) {
            // Starts at -90 degrees, which is 12 o'clock, and sweeps clockwise by progress × 360.
            // For example, 0.25 draws a quarter ring ending at 3 o'clock. A progress of exactly
            // zero skips the arc.
            canvas.drawArc(arcBounds, -90, progress * 360, false, progressPaint);
        }
    }


    private void drawCenterCircleAndText(Canvas canvas) {
        //画圆
        canvas.drawCircle(viewWidth / 2f, viewHeight / 2f, radius, circlePaint);
        //画文字
        textPaint.getTextBounds(timeText, 0, timeText.length(), textBounds);
        // The measured text bounds centre the string: x moves left by half its width and the
        // baseline drops by half its height below the centre.
        canvas.drawText(timeText, viewWidth / 2f - textBounds.width() / 2f, viewHeight / 2f + textBounds.height() / 2f, textPaint);
    }

    private void initPaints(Context context) {
        this.context = context;
        gradientColors[0] = Color.parseColor("#df7897");
        gradientColors[1] = Color.parseColor("#df679c");
        gradientColors[2] = Color.parseColor("#b45cb8");
        gradientColors[3] = Color.parseColor("#aa5dbd");
        gradientPositions[0] = 0.0f;
        gradientPositions[1] = 0.33f;
        gradientPositions[2] = 0.66f;
        gradientPositions[3] = 1f;

        //初始化中心圆
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        //初始化文字
        textSize = DensityUtil.dp2px(context, textSize);
        textColor = ContextCompat.getColor(context, R.color.color_white_ffffff);
        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        strokeWidth = DensityUtil.dp2px(context, strokeWidth);

        //初始化背景环
        bgRingColor = ContextCompat.getColor(context, R.color.color_gray_c2d2ea);
        bgRingPaint = new Paint();
        bgRingPaint.setColor(bgRingColor);
        bgRingPaint.setStyle(Paint.Style.STROKE);
        bgRingPaint.setStrokeWidth(strokeWidth);
        bgRingPaint.setAntiAlias(true);

        //初始化进度
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * progress is a fraction of the full ring, where 1 draws a full circle.
     */
    public void setTimeAndProgress(String timeText, float progress) {
        this.timeText = timeText;
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawCenterCircleAndText(canvas);
        drawProgressArc(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        //以最小边为准
        viewHeight = w > h ? h : w;
        viewWidth = w > h ? h : w;
        radius = (viewWidth * 1.0f) / 4 + radiusOffset;

        // The shaders depend on the size, so they are rebuilt on every size change and are absent
        // before the first layout.
        circlePaint.setShader(new LinearGradient(0, 0, viewWidth, viewHeight, gradientColors, gradientPositions, Shader.TileMode.CLAMP));
        progressPaint.setShader(new LinearGradient(0, 0, viewWidth, viewHeight, gradientColors, gradientPositions, Shader.TileMode.CLAMP));

        super.onSizeChanged(w, h, oldw, oldh);
    }
}
