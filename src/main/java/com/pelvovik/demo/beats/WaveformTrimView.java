/*
 * Draws an audio waveform across the view, with a draggable trim window and a playhead, all in
 * milliseconds mapped linearly onto waveRect. setSoundInfo sets the total duration and the
 * starting trim range, and setWaveList supplies the amplitude points. onDraw rebuilds waveRect
 * from the padding, paints the wave, clamps and paints the trim window with masks and handle
 * bitmaps, then draws the playhead clamped into the window. onTouchEvent hit-tests the handle and
 * selection rectangles filled during the last draw, so touches only work after a draw; drags move
 * a trim edge or the playhead and report through OnTrimChangeListener.
 */
package com.pelvovik.demo.beats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.model.SoundInfo;
import com.vecore.base.lib.utils.CoreUtils;

import java.util.ArrayList;

import app.media.TimeUtils;

import effect.random.WavePoint;

public class WaveformTrimView extends View {

    /**
     * Static, so every instance shares these; each constructor overwrites both with density-scaled
     * values in initPaints.
     */
    public static int horizontalPadding = 100;             // 左右边距
    public static int verticalPadding = 40;               // 上下边距
    /**
     * Smallest allowed gap between trimStart and trimEnd, enforced on drag and again in
     * drawTrimRange.
     */
    public int minDuration = 2 * 1000;                    // 最小剪裁时长（毫秒）

    private int totalDuration;                            // 音频总时长
    private int trimStart = 0;                           // 剪裁起始时间
    private int trimEnd = 0;                             // 剪裁结束时间
    private int position = 0;                            // 当前播放位置
    /**
     * Set on ACTION_DOWN and kept for the rest of the gesture, so later move events keep editing
     * the same target.
     */
    private int touchMode = 0;                           // 触摸模式(0:无,1:左,2:右,3:中)
    private boolean smallHandles = false;               // 是否使用小尺寸手柄

    private Paint wavePaint, borderPaint, maskPaint;     // 画笔
    private Bitmap leftHandle, rightHandle;              // 左右剪裁手柄图片

    private SoundInfo soundInfo;
    private OnTrimChangeListener listener;               // 剪裁变化监听器

    private final ArrayList<WavePoint> waveList = new ArrayList<>(); // 波形点列表
    private final RectF waveRect = new RectF();          // 波形区域
    private final RectF leftHandleRect = new RectF();    // 左手柄区域
    private final RectF rightHandleRect = new RectF();   // 右手柄区域
    private final RectF selectRect = new RectF();        // 选择区域


    public interface OnTrimChangeListener {
        /** 剪裁范围改变回调 */
        void onTrimChanged(int start, int end);

        /** 播放位置改变回调 */
        void onPositionChanged(int pos);
    }

    public WaveformTrimView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveformTrimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    // 核心绘图方法
    /** 主绘图方法 */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Before setSoundInfo, totalDuration is still 0, and every positionToX call divides by it.
        if (soundInfo == null) {
            return;
        }
        waveRect.set(
                horizontalPadding,
                verticalPadding,
                getWidth() - horizontalPadding,
                getHeight() - verticalPadding
        );
        drawWaveform(canvas);
        drawTrimRange(canvas);

        // The playhead is stored back clamped, so after a handle drag resets it to 0 it is shown
        // at trimStart.
        position = Math.max(Math.min(position, trimEnd), trimStart);
        final float x = positionToX(position);
        canvas.drawLine(x, 0, x, getHeight(), borderPaint);
    }

    /** 绘制波形 */
    private void drawWaveform(Canvas canvas) {
        if (waveList.size() <= 0 || soundInfo == null) {
            return;
        }
        float cy = getHeight() / 2f;
        // Spreads all points evenly over waveRect: 1000 points across 800 px gives 0.8 px each,
        // with the first point at left + 0.8.
        float step = waveRect.width() / waveList.size();
        float sx = waveRect.left;
        // Amplitudes are scaled to 60% of half the height: with height 200, cy is 100 and unit is
        // 60, so an upper value of 1.0 lands at y 40.
        float unit = cy * 0.6f;
        Path top = new Path(), bottom = new Path(), center = new Path();
        top.moveTo(sx, cy);
        bottom.moveTo(sx, cy);
        center.moveTo(sx, cy);

        // 每 500 个点分段绘制一次路径
        int p = 0, count = 0;
        for (int i = 0; i < waveList.size(); i++, count++) {
            sx += step;
            if (sx - horizontalPadding <= 0) {
                continue;
            }
            // Stops at the x of totalDuration, which is waveRect.right.
            if (sx > positionToX(totalDuration)) {
                break;
            }

            final WavePoint point = waveList.get(i);
            final float a = cy - point.getUpper() * unit;
            final float b = cy + point.getLower() * unit;
            top.lineTo(sx, a);
            bottom.lineTo(sx, b);
            center.lineTo(sx, cy);
            // Fires when count reaches 500, 1000 and so on: the current segment is closed back to
            // the center line and drawn, and new paths start at the same x so the next segment
            // joins without a gap.
            if (count / 500 > p) {
                p++;
                top.lineTo(sx, cy);
                bottom.lineTo(sx, cy);
                center.lineTo(sx, cy);

                top.addPath(center);
                bottom.addPath(center);
                canvas.drawPath(top, wavePaint);
                canvas.drawPath(bottom, wavePaint);

                top = new Path();
                bottom = new Path();
                center = new Path();

                top.moveTo(sx, cy);
                bottom.moveTo(sx, cy);
                center.moveTo(sx, cy);

                top.lineTo(sx, a);
                bottom.lineTo(sx, b);
                center.lineTo(sx, cy);
            }
        }
        // Closes and draws whatever is left after the last full 500-point segment, then a baseline
        // across the whole duration.
        top.lineTo(sx, cy);
        bottom.lineTo(sx, cy);
        center.lineTo(sx, cy);
        top.addPath(center);
        bottom.addPath(center);
        canvas.drawPath(top, wavePaint);
        canvas.drawPath(bottom, wavePaint);
        canvas.drawLine(positionToX(0), cy, positionToX(totalDuration), cy, wavePaint);
    }

    /** 绘制剪裁范围 */
    private void drawTrimRange(Canvas canvas) {
        // Re-clamps the range every frame: with totalDuration 10000, minDuration 2000, trimStart
        // 9000 and trimEnd 9500, trimEnd becomes min(11000, 10000) = 10000.
        trimStart = Math.max(0, trimStart);
        trimEnd = Math.min(Math.max(trimStart + minDuration, trimEnd), totalDuration);

        float start = positionToX(trimStart);
        float end = positionToX(trimEnd);

        // 绘制选择区域边框
        final RectF rect = waveRect;
        // Inset by 2.5 px, half the 5 px border stroke, so the outline stays inside waveRect
        // vertically.
        selectRect.set(start, rect.top + 2.5f, end, rect.bottom - 2.5f);
        canvas.drawRect(selectRect, borderPaint);

        // 绘制左遮罩和手柄
        leftHandleRect.set(rect.left, rect.top, start, rect.bottom);
        canvas.drawRect(leftHandleRect, maskPaint);
        if (smallHandles) {
            // The handle sits just outside the window, 0.5 or 0.8 of the bitmap width wide and
            // stretched to the wave height.
            leftHandleRect.set(start - leftHandle.getWidth() * 0.5f, rect.top, start, rect.bottom);
        } else {
            leftHandleRect.set(start - leftHandle.getWidth() * 0.8f, rect.top, start, rect.bottom);
        }
        canvas.drawBitmap(leftHandle, null, leftHandleRect, null);

        // 绘制右遮罩和手柄
        rightHandleRect.set(end, rect.top, rect.right, rect.bottom);
        canvas.drawRect(rightHandleRect, maskPaint);
        if (smallHandles) {
            rightHandleRect.set(end, waveRect.top, end + rightHandle.getWidth() * 0.5f, waveRect.bottom);
        } else {
            rightHandleRect.set(end, waveRect.top, end + rightHandle.getWidth() * 0.8f, waveRect.bottom);
        }
        canvas.drawBitmap(rightHandle, null, rightHandleRect, null);
    }

    /** 时间转像素坐标 */
    private float positionToX(int duration) {
        // Linear mapping: with totalDuration 10000, waveRect.left 100 and width 800, 2500 ms lands
        // at x 300.
        return duration * 1.0f / totalDuration * waveRect.width() + waveRect.left;
    }

    /** 像素转时间 */
    private int xToPosition(float x) {
        // Inverse of positionToX, truncated to whole milliseconds: x 500 in the same layout gives
        // 5000.
        return (int) ((x - waveRect.left) / waveRect.width() * totalDuration);
    }

    // 初始化与设置

    private void initPaints(Context context) {
        horizontalPadding = CoreUtils.dip2px(context, 40);
        verticalPadding = CoreUtils.dip2px(context, 4);
        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setStrokeWidth(3);
        wavePaint.setColor(ContextCompat.getColor(context, R.color.wave_point));

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5);
        borderPaint.setColor(Color.WHITE);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(ContextCompat.getColor(context, R.color.music_kadian_mask));

        leftHandle  = BitmapFactory.decodeResource(getResources(), R.drawable.ic_music_trim_left);
        rightHandle = BitmapFactory.decodeResource(getResources(), R.drawable.ic_music_trim_right);
    }

    public void setSoundInfo(SoundInfo soundInfo) {
        this.soundInfo = soundInfo;
        // totalDuration is the music's intrinsic duration passed through TimeUtils.s2ms, and is
        // compared against the millisecond trim values.
        totalDuration = TimeUtils.s2ms(soundInfo.getMusic().getIntrinsicDuration());
        trimStart = soundInfo.getTrimStart();
        trimEnd = Math.max(trimStart, soundInfo.getTrimEnd());
        // A trim end of 0 or less selects everything up to the full duration.
        if (soundInfo.getTrimEnd() <= 0) {
            trimEnd = totalDuration;
        }
        invalidate();
    }

    public void useSmallHandles() {
        // Nothing is redrawn here; the new handle width shows, and becomes the touch area, on the
        // next draw.
        smallHandles = true;
    }

    public int getTrimMax() {
        return trimEnd;
    }

    public int getTrimMin() {
        return trimStart;
    }

    public int[] getTrimTime() {
        return new int[]{trimStart, trimEnd};
    }

    // 交互
    /** 触摸事件处理 */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            // Handles are tested before the selection, so a touch on their shared edge grabs the
            // handle.
            if (leftHandleRect.contains(x, y)) {
                touchMode = 1;
            } else if (rightHandleRect.contains(x, y)) {
                touchMode = 2;
            } else if (selectRect.contains(x, y)) {
                touchMode = 3;
            } else {
                touchMode = 0;
                // Returning false on ACTION_DOWN means this view receives no further events of
                // that gesture.
                return false;
            }
        }
        if (touchMode == 1) {
            position = 0;
            // The start cannot come within minDuration of the end: with trimEnd 5000 and
            // minDuration 2000, a finger at 4000 ms sets trimStart to 3000.
            trimStart = Math.min(trimEnd - minDuration, xToPosition(event.getX()));
            if (trimStart < 0) {
                trimStart = 0;
            }
        } else if (touchMode == 2) {
            position = 0;
            trimEnd = Math.max(trimStart + minDuration, xToPosition(event.getX()));
            if (trimEnd > totalDuration) {
                trimEnd = totalDuration;
            }
        } else if (touchMode == 3) {
            position = xToPosition(event.getX());
            position = Math.max(Math.min(position, trimEnd), trimStart);
        } else {
            return false;
        }
        if (listener != null) {
            // Dragging inside the window reports only the playhead; handle drags report the new
            // range on every move.
            if (touchMode == 3) {
                listener.onPositionChanged(position);
            } else {
                listener.onTrimChanged(trimStart, trimEnd);
            }
        }
        invalidate();
        return true;
    }

    public void setListener(OnTrimChangeListener listener) {
        this.listener = listener;
    }

    public void setMaskColor(int color) {
        maskPaint.setColor(color);
    }

    public void setMin(int min) {
        // Takes effect at the next clamp in drawTrimRange or the next handle drag; nothing is
        // redrawn here.
        minDuration = min;
    }

    public void setPosition(int pos) {
        position = pos;
        invalidate();
    }

    public void setWaveList(ArrayList<WavePoint> waveList) {
        this.waveList.clear();
        if (waveList != null && waveList.size() > 0) {
            this.waveList.addAll(waveList);
        }
        invalidate();
    }
}
