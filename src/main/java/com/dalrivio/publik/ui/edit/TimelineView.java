/*
 * Draws a time ruler whose zero sits half the display width in from the left, with one second
 * spanning unitWidth / zoom pixels, both taken from UiDimens. A second label is skipped when it
 * would crowd the last one drawn. At smaller zoom values each second is split further with dots
 * and frame-count labels. zoom is reread on every draw, so the ruler follows scale changes once
 * invalidated.
 */
package com.dalrivio.publik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.vecore.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.dalrivio.publik.utils.UiDimens;
import com.dalrivio.publik.utils.TimeUtils;

/**
 * 时间刻度视图
 */

public class TimelineView extends View {
    private String tag = TimelineView.class.getSimpleName();


    private Paint textPaint;
    private int unitWidth;
    /**
     * Radius in pixels of each separator dot.
     */
    private int dotRadius = 3;
    /**
     * Half the display width: the ruler starts at this x and stops once the next second would pass
     * the view width minus this amount.
     */
    private int halfWidth;
    private float zoom = 1;
    private Rect textBounds = new Rect();


    public TimelineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }


    public TimelineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }
    private String formatTime(long time) {
        return TimeFormatUtils.format(time);
    }

    /**
     * Takes item width and scale from UiDimens once; the display width comes from CoreUtils
     * metrics.
     */
    private void initPaint(Context context) {
        unitWidth = UiDimens.itemWidth;
        zoom = UiDimens.scale;

        halfWidth = CoreUtils.getMetrics().widthPixels / 2;
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(CoreUtils.dip2px(context, 8));
        textPaint.setColor(ContextCompat.getColor(context, R.color.vepub_time_white_50));

    }




    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        this.zoom = UiDimens.scale;

        // Example: unitWidth 100, zoom 0.5 and halfWidth 540 put the seconds at 540, 740, 940 and
        // so on.
        float x = halfWidth;
        // 记录上一个符号的位置
        float pre = 0;
        // The width of the zero label is the spacing reference: a label is drawn only when it lies
        // more than twice that width past the last one drawn.
        String timeText = formatTime(TimeUtils.secondsToMs(0));
        textPaint.getTextBounds(timeText, 0, timeText.length(), textBounds);
        for (int i = 0; ; i++) {
            timeText = formatTime(TimeUtils.secondsToMs((float) i));
            Rect result = new Rect();
            textPaint.getTextBounds(timeText, 0, timeText.length(), result);
            int d = (result.width());
            int dotHeight = result.height();
            Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
            // Baseline that centres the text vertically in the view; dots sit half a text height
            // above it so they line up with the text's middle.
            int y = getHeight() / 2 + (fm.bottom - fm.top) / 2 - fm.bottom;
            if (x > textBounds.width() * 2 + pre) {
                canvas.drawText(timeText, x, y, textPaint);
                // A dot marks the midpoint between two drawn labels, but only while zoom is above
                // 0.3.
                if (pre > 0 && zoom > 0.3d) {
                    canvas.drawCircle((pre + x) / 2f, y - dotHeight / 2, dotRadius, textPaint);
                }
                pre = x;
            }
            // Above 0.3 and up to 0.6 the second is split into sixths: dots at the odd sixths and
            // the labels 10f and 20f at two and four sixths.
            if (zoom <= 0.6 && zoom > 0.3) {
                // 画 10帧 20帧
                canvas.drawCircle((i + 1f / 6f) / zoom * unitWidth + halfWidth, y - dotHeight / 2, dotRadius, textPaint);

                timeText = "10f";
                textPaint.getTextBounds(timeText, 0, timeText.length(), result);
                int width = (result.width());
                dotHeight = result.height();

                canvas.drawText(timeText, (i + 2f / 6f) / zoom * unitWidth + halfWidth, y, textPaint);
                canvas.drawCircle((i + 3f / 6f) / zoom * unitWidth + halfWidth, y - dotHeight / 2, dotRadius, textPaint);

                timeText = "20f";
                textPaint.getTextBounds(timeText, 0, timeText.length(), result);
                width = (result.width());
                dotHeight = result.height();

                canvas.drawText(timeText, (i + 4f / 6f) / zoom * unitWidth + halfWidth, y, textPaint);
                canvas.drawCircle((i + 5f / 6f) / zoom * unitWidth + halfWidth, y - dotHeight / 2, dotRadius, textPaint);
            }
            // At 0.3 and below the second is split into twelfths: dots at the odd twelfths and the
            // labels 5f to 25f at the even ones.
            if (zoom <= 0.3) {
                // 画 5帧 10帧 15帧 20帧 25帧
                canvas.drawCircle((i + 1f / 12f) / zoom * unitWidth + halfWidth, y - dotHeight / 2, dotRadius, textPaint);

                timeText = "5f";
                textPaint.getTextBounds(timeText, 0, timeText.length(), result);
                int width = (result.width());
                dotHeight = result.height();

                canvas.drawText(timeText, (i + 2f / 12f) / zoom * unitWidth + halfWidth, y, textPaint);
                canvas.drawCircle((i + 3f / 12f) / zoom * unitWidth + halfWidth, y - dotHeight / 2, dotRadius, textPaint);

                timeText = "10f";
                textPaint.getTextBounds(timeText, 0, timeText.length(), result);
                width = (result.width());
                dotHeight = result.height();

                canvas.drawText(timeText, (i + 4f / 12f) / zoom * unitWidth + halfWidth, y, textPaint);
                canvas.drawCircle((i + 5f / 12f) / zoom * unitWidth + halfWidth, y - dotHeight / 2, dotRadius, textPaint);

                timeText = "15f";
                textPaint.getTextBounds(timeText, 0, timeText.length(), result);
                width = (result.width());
                dotHeight = result.height();

                canvas.drawText(timeText, (i + 6f / 12f) / zoom * unitWidth + halfWidth, y, textPaint);
                canvas.drawCircle((i + 7f / 12f) / zoom * unitWidth + halfWidth, y - dotHeight / 2, dotRadius, textPaint);

                timeText = "20f";
                textPaint.getTextBounds(timeText, 0, timeText.length(), result);
                width = (result.width());
                dotHeight = result.height();

                canvas.drawText(timeText, (i + 8f / 12f) / zoom * unitWidth + halfWidth, y, textPaint);
                canvas.drawCircle((i + 9f / 12f) / zoom * unitWidth + halfWidth, y - dotHeight / 2, dotRadius, textPaint);

                timeText = "25f";
                textPaint.getTextBounds(timeText, 0, timeText.length(), result);
                width = (result.width());
                dotHeight = result.height();

                canvas.drawText(timeText, (i + 10f / 12f) / zoom * unitWidth + halfWidth, y, textPaint);
                canvas.drawCircle((i + 11f / 12f) / zoom * unitWidth + halfWidth, y - dotHeight / 2, dotRadius, textPaint);
            }
            // Subdivisions for second i are drawn before this check, so the last ones may reach
            // past the stop point.
            x = (i + 1) / zoom * unitWidth + halfWidth;
            if (x > getWidth() - halfWidth) break;
        }
    }
}
