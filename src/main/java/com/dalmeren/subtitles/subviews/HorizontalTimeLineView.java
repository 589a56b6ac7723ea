package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.valnero.animation.widget.handdraw.KeyFrameData;

import java.util.ArrayList;

/**
 * The ruler of the key frame panel: a tick a second from linePadding on, and each key frame as a
 * dot at progress * getAdjustWidth(). linePadding matches the slider's own padding, so a slider
 * offset of p over a scroll of s points at time (p + s) / pixelsPerSecond. Each frame's box is
 * stored in those offsets (without the padding); a tap on a frame selects it alone, a tap on a
 * selected frame clears it.
 */
public class HorizontalTimeLineView extends View {
    private static final int LINE_PADDING = 40;
    private static final float FRAME_RADIUS = 14f;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private float pixelsPerSecond = 800f;
    private SettingKeyFrameFragment.KeyFrameDataProvider dataCallback;

    public HorizontalTimeLineView(Context context) {
        this(context, null);
    }

    public HorizontalTimeLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalTimeLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setColor(Color.parseColor("#999999"));
        linePaint.setStrokeWidth(2);
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setTextSize(24);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDataCallback(SettingKeyFrameFragment.KeyFrameDataProvider dataCallback) {
        this.dataCallback = dataCallback;
    }

    /**
     * count ticks, one a second, pixelsPerSecond apart.
     */
    public void setTimeScale(int count, float pixelsPerSecond) {
        this.count = count;
        this.pixelsPerSecond = pixelsPerSecond;
    }

    public int getLinePadding() {
        return LINE_PADDING;
    }

    /** The width of the time span, between the two paddings. */
    public int getAdjustWidth() {
        return Math.max(1, getWidth() - LINE_PADDING * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float baseY = getHeight() * 0.6f;
        canvas.drawLine(LINE_PADDING, baseY, getWidth() - LINE_PADDING, baseY, linePaint);
        for (int i = 0; i < count; i++) {
            float x = LINE_PADDING + i * pixelsPerSecond;
            canvas.drawLine(x, baseY - 16, x, baseY, linePaint);
            canvas.drawText(i + "s", x, baseY - 24, textPaint);
        }
        ArrayList<KeyFrameData> frames = dataCallback == null ? null : dataCallback.getKeyFrames();
        if (frames == null) {
            return;
        }
        for (KeyFrameData frame : frames) {
            float x = frame.getProgress() * getAdjustWidth();
            frame.setRange(new RectF(x - FRAME_RADIUS, 0, x + FRAME_RADIUS, getHeight()));
            if (frame.isSelected()) {
                framePaint.setColor(Color.parseColor("#FD4274"));
            } else if (frame.isHovered()) {
                framePaint.setColor(Color.parseColor("#FFB300"));
            } else {
                framePaint.setColor(Color.parseColor("#3F51B5"));
            }
            canvas.drawCircle(LINE_PADDING + x, baseY, FRAME_RADIUS, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ArrayList<KeyFrameData> frames = dataCallback == null ? null : dataCallback.getKeyFrames();
            if (frames != null) {
                float x = event.getX() - LINE_PADDING;
                KeyFrameData hit = null;
                for (KeyFrameData frame : frames) {
                    RectF range = frame.getRange();
                    if (x >= range.left && x <= range.right) {
                        hit = frame;
                        break;
                    }
                }
                if (hit != null) {
                    boolean select = !hit.isSelected();
                    for (KeyFrameData frame : frames) {
                        frame.setSelected(false);
                    }
                    hit.setSelected(select);
                    invalidate();
                }
            }
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
