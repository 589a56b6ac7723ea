/*
 * Draws a horizontal progress bar: a light gray background across the whole view, with a filled
 * bar from the left edge whose length is the view width times a progress fraction. The fill uses a
 * four-color horizontal gradient laid out over the full view width, so a short bar shows only the
 * leftmost colors. setProgress stores the fraction and requests a redraw.
 */
package com.dalmeren.text.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class RecordProgressView extends View {
    /**
     * Cached from onSizeChanged; they stay 0 until the first layout, so nothing is drawn before
     * it.
     */
    private int height;
    private int width;

    private Paint progressPaint;
    private Paint backgroundPaint;
    private Context context;
    private LinearGradient gradient;

    //渐变色数值数组
    private int[] gradientColors = new int[4];

    //当前长度占总长度的百分比
    private double progress = 0;

    public RecordProgressView(Context context) {
        super(context);
        init(context);
    }

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        //初始化背景画笔
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.parseColor("#EEF1F6"));

        //初始化渐变因子
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);

        gradientColors[0] = Color.parseColor("#FFE068");
        gradientColors[1] = Color.parseColor("#FF5191");
        gradientColors[2] = Color.parseColor("#2F69FF");
        gradientColors[3] = Color.parseColor("#2F8AFF");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0,0,width, height,backgroundPaint);
        // The bar ends at width * progress, e.g. a 400 px view at 0.25 fills 100 px; 0 draws no
        // bar and 1 fills the view.
        canvas.drawRect(0f,0,(float)(width * progress), height,progressPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        height = h;
        width = w;
        // The gradient is rebuilt for every new size so that it spans the whole width; null
        // positions spread the four colors evenly, and CLAMP repeats the edge colors beyond the
        // ends.
        gradient = new LinearGradient(0, height/2f, width, height/2f, gradientColors, null, Shader.TileMode.CLAMP);
        progressPaint.setShader(gradient);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setProgress(double progress){
        this.progress = progress;
        // postInvalidate queues the redraw, so this can be called from a thread other than the UI
        // thread.
        postInvalidate();
    }
}
