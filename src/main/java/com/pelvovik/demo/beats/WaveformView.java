/*
 * Draws a scrolling waveform timeline in seconds with beat marks, starting at leftOffset and
 * showing only the trimmed part of the sound. setSoundInfo, setWaveList, setZoom and setPosition
 * feed the state. onDraw paints the background band, then the wave shifted so that trimStart sits
 * at leftOffset, then the manual and automatic marks. Marks near the playhead are highlighted, and
 * after every draw with a sound the chosen one is passed to OnTimeSelectListener as a time
 * relative to trimStart, so a listener has to be set before such a draw.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.model.SoundInfo;
import com.vecore.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.Collections;

import app.media.TimeUtils;
import app.media.TimelineConstants;

import effect.random.WavePoint;

public class WaveformView extends View {
    private int unitScale;                          // 单位缩放比例
    private int waveColor;                          // 时间标记颜色
    private int cursorColor;                        // 靠近播放位置的标记颜色
    private int pointColor;                         // 波形点颜色
    private int backgroundColor;                    // 背景颜色
    /**
     * Screen x where the trim start is drawn; timeToX adds it to every position.
     */
    private float leftOffset;                       // 左侧偏移量
    private float zoom = 1.0f;                      // 缩放比例
    /**
     * Absolute time in seconds, including the trim start, so it compares directly with the
     * absolute mark times.
     */
    private float playPosition = 0.0f;              // 播放位置
    private Paint paint;                            // 画笔

    private SoundInfo soundInfo;
    private OnTimeSelectListener listener;          // 时间选择监听器
    private Context context;

    /**
     * Times are absolute seconds; drawTimeMarks stops at the first mark past the right edge, so
     * both lists need ascending order, which updateTimeMark keeps for timeList only.
     */
    private final ArrayList<Float> timeList = new ArrayList<>();           // 时间标记列表
    private final ArrayList<Float> autoTimeList = new ArrayList<>();       // 自动时间标记列表
    private final ArrayList<Float> visibleTimes = new ArrayList<>();       // 可见时间标记
    private final ArrayList<WavePoint> waveList = new ArrayList<>();       // 波形点列表

    /**
     * Reset to -1 at each draw, and stays negative when no mark is near the playhead.
     */
    private float selectedTime = -1.0f;             // 选中时间位置

    public interface OnTimeSelectListener {
        /** 时间选择回调 */
        void onSelect(boolean isSelect, float pos);
    }

    public WaveformView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveformView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    // 核心绘图方法

    /** 主绘图方法 */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float h = getHeight();
        final Rect rect = new Rect();
        if (soundInfo == null) {
            // h equals getHeight(), so t is 0 and the band runs from the top to 50 px above the
            // bottom, leaving that strip for the mark triangles.
            int t = (int) ((getHeight() - h) / 2.0f);
            rect.set((int) leftOffset, t, CoreUtils.getMetrics().widthPixels, getHeight() - 50);
            paint.setColor(backgroundColor);
            canvas.drawRect(rect, paint);
            return;
        }
        int t = (int) ((getHeight() - h) / 2.0f);
        rect.set((int) leftOffset, t, (int) (getWidth() - leftOffset), getHeight() - 50);
        paint.setColor(backgroundColor);
        canvas.drawRect(rect, paint);

        paint.setColor(pointColor);
        drawWave(canvas);

        // Both lists may set selectedTime, and a near mark in autoTimeList overrides one found in
        // timeList. Subtracting trimStart makes the value relative, so with no match and a
        // trimStart of 2 s it is -3 and isSelect is false.
        selectedTime = -1;
        drawTimeMarks(canvas, timeList);
        drawTimeMarks(canvas, autoTimeList);
        selectedTime -= TimeUtils.ms2s(soundInfo.getTrimStart());
        listener.onSelect(selectedTime >= 0, selectedTime);
    }

    /** 绘制波形 */
    private void drawWave(Canvas canvas) {
        if (waveList.size() <= 0) {
            return;
        }
        float cy = getHeight() / 2f;
        // Horizontal spacing per wave point; it shrinks as zoom grows and scales with unitScale.
        float step = 50.0f / TimeUtils.s2ms(zoom) * unitScale;
        float sx = leftOffset;
        float unit = cy * 0.6f;
        Path top = new Path(), bottom = new Path(), center = new Path();
        top.moveTo(sx + 1, cy);
        bottom.moveTo(sx + 1, cy);
        center.moveTo(sx + 1, cy);

        // trimStartX is a pixel distance from leftOffset; moving sx back by it puts the point at
        // trimStart exactly at leftOffset, and the skip below drops the points before it.
        final float trimStartX = timeToX(TimeUtils.ms2s(soundInfo.getTrimStart())) - leftOffset;
        final float trimEndX = soundInfo.getTrimEnd() <= 0 ? timeToX(soundInfo.getDuration())
                : timeToX(TimeUtils.ms2s(soundInfo.getTrimEnd()));
        sx -= trimStartX;
        // 每 500 个点分段绘制一次路径
        int p = 0, count = 0;
        for (int i = 0; i < waveList.size(); i++, count++) {
            sx += step;
            if (sx - 1 <= leftOffset) {
                continue;
            }
            // Stops once the wave reaches the pixel length of the trimmed span.
            if (sx + 1 >= trimEndX - trimStartX) {
                break;
            }
            final WavePoint point = waveList.get(i);
            final float a = cy - point.getUpper() * unit;
            final float b = cy + point.getLower() * unit;
            top.lineTo(sx, a);
            bottom.lineTo(sx, b);
            center.lineTo(sx, cy);
            // Every 500 points the segment is closed to the center line, drawn, and restarted at
            // the same x so the segments join.
            if (count / 500 > p) {
                p++;
                top.lineTo(sx, cy);
                bottom.lineTo(sx, cy);
                center.lineTo(sx, cy);

                top.addPath(center);
                bottom.addPath(center);
                canvas.drawPath(top, paint);
                canvas.drawPath(bottom, paint);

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
        top.lineTo(sx, cy);
        bottom.lineTo(sx, cy);
        center.lineTo(sx, cy);
        top.addPath(center);
        bottom.addPath(center);
        canvas.drawPath(top, paint);
        canvas.drawPath(bottom, paint);
        // The baseline spans the full, untrimmed duration from leftOffset.
        canvas.drawLine(timeToX(0), cy, timeToX(soundInfo.getDuration()), cy, paint);
    }

    /** 绘制时间标记 */
    private void drawTimeMarks(Canvas canvas, ArrayList<Float> timeList) {
        if (timeList.size() <= 0) {
            return;
        }
        paint.setColor(waveColor);
        float selectedX = -1;
        visibleTimes.clear();
        float trimStart = TimeUtils.ms2s(soundInfo.getTrimStart());
        for (int i = 0; i < timeList.size(); i++) {
            float t = timeList.get(i);
            if (t < trimStart) {
                continue;
            }
            // Marks are placed relative to trimStart so they line up with the shifted wave.
            float x = timeToX(t - trimStart);
            if (x > getWidth() - leftOffset) {
                break;
            }
            // timeToX(d) - leftOffset is d / zoom * unitScale, the pixel distance from the
            // playhead; marks farther than 20 / zoom px get the small triangle, and nearer ones
            // are highlighted.
            if (timeToX(Math.abs(playPosition - t)) - leftOffset > 20 / zoom) {
                Path path = new Path();
                path.moveTo(x - 10, getHeight() - 50);
                path.lineTo(x + 10, getHeight() - 50);
                path.lineTo(x, getHeight() - 80);
                path.close();
                canvas.drawPath(path, paint);
            } else {
                // Keeps the near mark with the smallest x, which in an ascending list is the first
                // one found.
                if (selectedX < 0 || selectedX > x) {
                    selectedTime = timeList.get(i);
                    selectedX = x;
                }
                visibleTimes.add(x);
            }
        }
        // Near marks are drawn after the loop in cursorColor, 26 px wide and 40 px tall, over the
        // 20 by 30 px regular triangles.
        for (Float x : visibleTimes) {
            paint.setColor(cursorColor);
            Path path = new Path();
            path.moveTo(x - 13, getHeight() - 50);
            path.lineTo(x + 13, getHeight() - 50);
            path.lineTo(x, getHeight() - 90);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    /** 时间转像素坐标 */
    private float timeToX(float time) {
        return time / zoom * unitScale + leftOffset;
    }

    // 初始化方法

    private void initPaints(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(3);
        paint.setColor(Color.YELLOW);
        waveColor = ContextCompat.getColor(context, R.color.lu_yin);
        cursorColor = ContextCompat.getColor(context, R.color.red);
        pointColor = ContextCompat.getColor(context, R.color.wave_point);
        backgroundColor = ContextCompat.getColor(context, R.color.select_title_bg);

        unitScale = TimelineConstants.secondWidth;
        // Default origin is mid-screen; setSoundInfo replaces it.
        leftOffset = CoreUtils.getMetrics().widthPixels / 2f;
    }

    // 公共API方法

    public void updateTimeMark(boolean isRemove, float pos) {
        if (pos < 0 || soundInfo == null) {
            return;
        }
        // pos arrives relative to the trim start and is stored as an absolute time by adding the
        // trim start in seconds.
        pos = pos + TimeUtils.ms2s(soundInfo.getTrimStart());
        if (isRemove) {
            // The float is boxed, so remove(Object) deletes the first entry equal to this exact
            // Float value rather than an index; removal checks both lists, while adding goes only
            // to timeList, which is re-sorted.
            timeList.remove(pos);
            autoTimeList.remove(pos);
        } else {
            timeList.add(pos);
            Collections.sort(timeList);
        }
        invalidate();
    }

    public void clearTimes() {
        autoTimeList.clear();
        timeList.clear();
        invalidate();
    }

    public void setSoundInfo(SoundInfo soundInfo, float leftOffset) {
        this.soundInfo = soundInfo;
        this.leftOffset = leftOffset;
        invalidate();
    }

    /**
     * Returns the live list, so a caller's changes show up at the next draw.
     */
    public ArrayList<Float> getAutoTimeList() {
        return autoTimeList;
    }

    public ArrayList<Float> getTimeList() {
        return timeList;
    }

    public float getZoom() {
        return zoom;
    }

    public void setAutoTimeList(ArrayList<Float> autoTimeList) {
        this.autoTimeList.clear();
        if (autoTimeList != null && autoTimeList.size() > 0) {
            this.autoTimeList.addAll(autoTimeList);
        }
        invalidate();
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void setPosition(int position) {
        if (soundInfo == null) {
            return;
        }
        // Converts a millisecond position relative to the trim start into absolute seconds.
        playPosition = TimeUtils.ms2s(position + soundInfo.getTrimStart());
        invalidate();
    }

    public void setWaveList(ArrayList<WavePoint> waveList) {
        this.waveList.clear();
        if (waveList != null && waveList.size() > 0) {
            this.waveList.addAll(waveList);
        }
        invalidate();
    }

    public void setZoom(float zoom) {
        this.zoom = Math.max(zoom, 0.0f);
        invalidate();
    }
}
