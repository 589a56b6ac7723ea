/*
 * Draws a single time string, "00:00:00" by default, in a custom font and color at a fixed size.
 * When the parent does not impose an exact size, measurement uses the text's own extent: width
 * from measureText and height from the glyph bounds. setTimeStr swaps the text and only requests a
 * redraw, so the view keeps the size measured earlier.
 */
package com.dalmeren.text.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dalmeren.ui.R;

import util.DensityUtil;

public class TimeView extends View {
    private String timeStr = "00:00:00";
    private Context context;
    private int width;
    private int height;
    /**
     * Starts in dp until init converts it to pixels; for example, 40 dp becomes 120 px at density
     * 3.
     */
    private int textSize = 40;
    private int textColor;
    private Paint textPaint;
    private Rect textBounds = new Rect();
    private int index = 0;

    public TimeView(Context context) {
        super(context);
        init(context);
    }

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    private void init(Context context) {
        this.context = context;
        textSize = DensityUtil.dp2px(context, textSize);
        textColor = ContextCompat.getColor(this.context, R.color.color22);

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        // The font file is read from assets each time a view is constructed;
        // Typeface.createFromAsset throws if the asset is absent.
        Typeface typeface = Typeface.createFromAsset(this.context.getAssets(), "DINMittelschrift-Alternate.otf");
        textPaint.setTypeface(typeface);
    }

    /**
     * EXACTLY keeps the given size, AT_MOST takes the smaller of the text height and the limit,
     * and unspecified uses the text height.
     */
    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {

        } else {
            textPaint.getTextBounds(timeStr, 0, timeStr.length(), textBounds);
            int textHeight = textBounds.height();
            if (mode == MeasureSpec.AT_MOST) {
                size = Math.min(textHeight, size);
            } else {
                size = textHeight;
            }
        }

        return size;
    }

    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {

        } else {
            int textWidth = (int) textPaint.measureText(timeStr);
            if (mode == MeasureSpec.AT_MOST) {
                size = Math.min(textWidth, size);
            } else {
                size = textWidth;
            }
        }

        return size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null or empty string draws nothing. The baseline is placed at the bounds height, so
        // digits, which have no descenders, start at the top edge.
        if (!TextUtils.isEmpty(timeStr)) {
            textPaint.getTextBounds(timeStr, 0, timeStr.length(), textBounds);
            canvas.drawText(timeStr, 0, textBounds.height(), textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.height = h;
        this.width = w;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
        postInvalidate();
    }
}
