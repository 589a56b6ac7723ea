package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

import app.media.TimelineConstants;

/**
 * The time ruler over a timeline: time 0 lies at the start offset (setWidth, px, half the
 * screen) and a second is SECOND_WIDTH px times the zoom. A tick marks each step, a longer one
 * with its time (m:ss) each labelled step; the step grows as the zoom shrinks so labels keep room.
 */
public class TimelineView extends View {

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float startOffset;
    private float zoom = TimelineConstants.ZOOM;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        tickPaint.setColor(0xFF888888);
        tickPaint.setStrokeWidth(density);
        textPaint.setColor(0xFFAAAAAA);
        textPaint.setTextSize(9 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Where time 0 lies, px from the left. */
    public void setWidth(float startOffset) {
        this.startOffset = startOffset;
        invalidate();
    }

    public void setZoom(float zoom) {
        this.zoom = zoom > 0 ? zoom : TimelineConstants.ZOOM;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float perSecond = TimelineConstants.SECOND_WIDTH * zoom;
        if (perSecond <= 0) {
            return;
        }
        // Labelled every labelSeconds, ticked every half of that.
        float minLabelGap = textPaint.measureText("00:00") * 2;
        int labelSeconds = 1;
        while (labelSeconds * perSecond < minLabelGap && labelSeconds < 3600) {
            labelSeconds = labelSeconds < 5 ? labelSeconds + 1 : labelSeconds * 2;
        }
        float step = labelSeconds * perSecond / 2f;
        float h = getHeight();
        int i = 0;
        for (float x = startOffset; x <= getWidth(); x += step, i++) {
            boolean labelled = i % 2 == 0;
            canvas.drawLine(x, h, x, labelled ? h * 0.5f : h * 0.75f, tickPaint);
            if (labelled) {
                int seconds = i / 2 * labelSeconds;
                canvas.drawText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60), x,
                        h * 0.45f, textPaint);
            }
        }
    }
}
