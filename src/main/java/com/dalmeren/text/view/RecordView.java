/*
 * Draws a voice waveform as vertical bars on a rounded background with a middle marker line, in
 * three modes. RECORD draws the newest bars leftward from the middle line and colors those whose
 * volume matches the latest sample. PLAY starts the bars at the middle and shifts them left by a
 * scroll offset derived from play progress. SHOW draws the same way from the left edge. Samples
 * arrive through addItem or setShowData into two lists: bars holds every sample, and recordBars
 * holds the capped set that gates drawing. A centered play/pause icon, when shown, turns taps into
 * play state changes reported to the listener.
 */
package com.dalmeren.text.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dalmeren.ui.R;

import app.voice.VoiceConfig;
import util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class RecordView extends View {

    private Context context;

    /**
     * How many bars fit. onMeasure sets it to the full-width count plus one, and addItem in RECORD
     * mode replaces it with the count that fits left of the middle.
     */
    private int maxBars;
    private ViewMode viewMode = ViewMode.RECORD;
    /**
     * barWidth, barSpacing and lineWidth start in dp and are converted to pixels once, in init.
     */
    private int barWidth = 2;
    private int barSpacing = 2;
    private int lineWidth = 2;
    private float barX;
    private float totalLength;
    private RectF rect = new RectF();
    /**
     * Holds every sample in order. recordBars mirrors it but drops its oldest entry once it holds
     * maxBars.
     */
    private List<VoiceConfig> bars = new ArrayList<>();
    private List<VoiceConfig> recordBars = new ArrayList<>();
    private Paint backgroundPaint;
    private Paint middleLinePaint;
    private Paint barPaint;
    private Paint normalPaint;
    private Paint playPaint;
    private Path normalPath;
    private Path playPath;
    private float scrollOffset = 0;
    private int backgroundColor;
    private int highlightColor;
    private int normalColor;
    private int highlightVolume;
    private double threshold = 60;
    private VoiceConfig currentBar;
    private int middleLineColor;
    private double delta;
    private float middleLineX;
    private boolean showMiddleLine;
    private boolean showLight;
    private int width;
    private int height;
    private boolean showIcon = false;
    private Bitmap pauseIcon;
    private Bitmap playIcon;
    private Bitmap currentIcon;
    /**
     * 0 before any play state is set, 1 while playing with the pause icon, 2 when paused or
     * stopped with the play icon, 3 when finished. Taps do nothing in state 0.
     */
    private int playState = 0;
    private PlayStatusListener playStatusListener;

    public RecordView(Context context) {
        super(context);
        init(context);
    }


    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Adds a vertical segment centered on the view's horizontal midline, reaching barHeight above
     * and below it. The path is stroked later, so nothing is drawn here.
     */
    private void drawBar(Path path, float barX, VoiceConfig voiceConfig) {
        path.moveTo(barX, height / 2F - barHeight(voiceConfig.getSpeed()));
        path.lineTo(barX, height / 2F - barHeight(voiceConfig.getSpeed()));
        path.lineTo(barX, height / 2F + barHeight(voiceConfig.getSpeed()));
    }

    private void drawPlayBars(Canvas canvas) {
        drawBars(canvas, width / 2f);
    }

    /**
     * Bar i sits at startX + (i + 1) * item - scrollOffset. With showLight on, bars at or left of
     * the center go into the normal path and bars right of it into the highlight path. normalPath
     * is then stroked, and playPath too when showLight is on. bars must not be empty; onDraw
     * ensures this through recordBars.
     */
    private void drawBars(Canvas canvas, float startX) {
        float barItemWidth = barWidth + barSpacing;

        float firstBarX = startX + barItemWidth - scrollOffset;
        VoiceConfig voiceConfig = bars.get(0);
        drawBar(normalPath, firstBarX, voiceConfig);
        for (int i = 0; i < bars.size(); i++) {
            float barX = i * barItemWidth + firstBarX;
            this.barX = barX;
            if (showLight) {
                if (barX <= width/2) {
                    drawBar(normalPath, barX, bars.get(i));
                } else {
                    drawBar(playPath, barX, bars.get(i));
                }
            } else {
                drawBar(normalPath, barX, bars.get(i));
            }
        }
        canvas.drawPath(normalPath, normalPaint);
        if (showLight) {
            canvas.drawPath(playPath, playPaint);
        }
    }

    /**
     * Walks from the newest bar backward, placing bar i at width/2 - (total - i) * item, so the
     * newest sits one item left of the middle line. Example: with 20 bars and maxBars 18, it draws
     * indices 19 down to 2, then returns at index 1. With a single bar, it draws that bar left of
     * the middle using whatever color the paint currently has.
     */
    private void drawRecordBars(Canvas canvas) {
        if (bars.size() >= 2) {
            int totalBar = bars.size();
            int i = totalBar - 1;
            for (; i > -1; i--) {
                //最多绘制maxBars个数bar
                if (totalBar > maxBars && totalBar - i > maxBars) {
                    return;
                }
                currentBar = bars.get(i);

                //判断是否点亮
                if (currentBar.getVolume() == highlightVolume) {
                    barPaint.setColor(highlightColor);
                } else {
                    barPaint.setColor(normalColor);
                }

                //绘制bar
                float startX = width / 2F - (totalBar - i) * (barWidth + barSpacing);
                float startY = height / 2F - barHeight(currentBar.getSpeed());
                float stopX = width / 2F - (totalBar - i) * (barWidth + barSpacing);
                float stopY = height / 2F + barHeight(currentBar.getSpeed());
                canvas.drawLine(startX, startY, stopX, stopY, barPaint);
            }
        } else {
            currentBar = bars.get(0);
            float startX = width / 2F - (barWidth + barSpacing);
            float startY = height / 2F - barHeight(currentBar.getSpeed());
            float stopX = width / 2F - (barWidth + barSpacing);
            float stopY = height / 2F + barHeight(currentBar.getSpeed());
            canvas.drawLine(startX, startY, stopX, stopY, barPaint);
        }

    }

    private void drawShowBars(Canvas canvas) {
        drawBars(canvas, 0f);
    }

    private void init(Context context) {
        this.context = context;
        //初始化图标
        pauseIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_player_pause);
        playIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_player_play);
        currentIcon = playIcon;

        //初始化颜色
        backgroundColor = ContextCompat.getColor(this.context, R.color.color_gray_eef1f6);
        middleLineColor = ContextCompat.getColor(this.context, R.color.color_red_FD4274);
        highlightColor = ContextCompat.getColor(this.context, R.color.color_violet_D991FF);
        normalColor = ContextCompat.getColor(this.context, R.color.color_gray_A3B0B9);

        //初始化尺寸 dp --> px
        barSpacing = DensityUtil.dp2px(this.context, barSpacing);
        lineWidth = DensityUtil.dp2px(this.context, lineWidth);
        barWidth = DensityUtil.dp2px(this.context, barWidth);

        //初始化背景画笔
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);

        //初始化中线画笔
        middleLinePaint = new Paint();
        middleLinePaint.setAntiAlias(true);
        middleLinePaint.setStrokeWidth(lineWidth);
        middleLinePaint.setColor(middleLineColor);

        //初始化柱子画笔
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStrokeWidth(barWidth);

        //初始化 普通路径、高亮路径
        playPath = new Path();
        normalPath = new Path();

        //初始化高亮画笔
        playPaint = new Paint();
        playPaint.setAntiAlias(true);
        playPaint.setStrokeWidth(barWidth);
        playPaint.setColor(highlightColor);
        playPaint.setStyle(Paint.Style.STROKE);

        normalPaint = new Paint();
        normalPaint.setAntiAlias(true);
        normalPaint.setStrokeWidth(barWidth);
        normalPaint.setColor(normalColor);
        normalPaint.setStyle(Paint.Style.STROKE);
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        showMiddleLine = true;
        showLight = true;
    }

    /**
     * Samples below threshold get a fixed half-height of 2 px. Above it, the half-height grows
     * linearly from 0 at threshold to half the height minus a 3 dp margin at speed 100. Example:
     * height 100 px, density 2 (margin 6 px), speed 80 gives (100 - 12) / 2 * (20 / 40) = 22 px.
     */
    private float barHeight(double speed) {
        delta = speed - threshold;
        if (delta < 0) {
            return 2;
        } else {
            return (float) ((height - DensityUtil.dp2px(context, 3F)*2) / 2F * (delta / (100 - threshold)));
        }
    }

    /**
     * Example: a width of 300 px and an 8 px item give maxBars 18 in RECORD mode. Every added
     * sample also becomes the highlight volume.
     */
    public void addItem(VoiceConfig voiceConfig) {
        if (viewMode == ViewMode.RECORD) {
            float totalLength = width / 2f;
            maxBars = (int) (totalLength / (barWidth + barSpacing));
        }

        // Drops the oldest entry before adding, so recordBars stays at maxBars; bars itself keeps
        // growing.
        if (recordBars.size() == maxBars) {
            recordBars.remove(0);
        }

        highlightVolume = voiceConfig.getVolume();
        recordBars.add(voiceConfig);
        bars.add(voiceConfig);
        postInvalidate();
    }

    /**
     * scroll is a fraction of the whole waveform. Example: 100 bars of 8 px make 800 px in total;
     * scroll 0.25 shifts them 200 px left, and at scroll 1 the last bar lands exactly on the
     * middle.
     */
    public void showPlayProgress(float scroll) {
        float barItemWidth = barWidth + barSpacing;
        totalLength = barItemWidth * bars.size();
        scrollOffset = totalLength * scroll;
        currentIcon = pauseIcon;
        postInvalidate();
    }

    public void reset() {
        showIcon = false;
        bars.clear();
        recordBars.clear();
        scrollOffset = 0;
        viewMode = ViewMode.RECORD;
        invalidate();
    }

    public boolean isEmpty() {
        return recordBars.size() == 0;
    }

    /**
     * Has the same effect as showStoppedIcon.
     */
    public void showPlayIcon() {
        playState = 2;
        currentIcon = playIcon;
        showIcon = true;
        postInvalidate();
    }

    /**
     * State 3 makes the next icon tap report 3 to the listener before the state moves to 1.
     */
    public void onPlayComplete() {
        Log.e("录音效果View", "playComplete: 播放完成!");
        showIcon = true;
        playState = 3;
        currentIcon = playIcon;
        postInvalidate();

    }

    public void showStoppedIcon() {
        showIcon = true;
        playState = 2;
        currentIcon = playIcon;
        postInvalidate();
    }

    public void showPlayingIcon() {
        playState = 1;
        showIcon = true;
        currentIcon = pauseIcon;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The paths are rebuilt every frame; without the reset, bars from earlier frames would
        // accumulate.
        playPath.reset();
        normalPath.reset();
        //绘制背景
        rect.left = 0;
        rect.right = width;
        rect.top = 0;
        rect.bottom = height;
        canvas.drawRoundRect(rect, 15, 15, backgroundPaint);

        //绘制中线
        if (showMiddleLine) {
            middleLineX = width / 2F;
            canvas.drawLine(middleLineX - lineWidth/2f, 0, middleLineX - lineWidth/2f, height, middleLinePaint);
        }
        //绘制录音柱
        if (recordBars.size() > 0) {
            switch (viewMode) {
                case RECORD:
                    drawRecordBars(canvas);
                    break;

                case PLAY:
                    drawPlayBars(canvas);
                    break;

                case SHOW:
                    drawShowBars(canvas);
                    break;


            }
        }

        if (showIcon) {
            // The icon is centered in the view, matching the hit box used in onTouchEvent.
            canvas.drawBitmap(currentIcon, width / 2F - currentIcon.getWidth() / 2f, height / 2F - currentIcon.getHeight() / 2f, backgroundPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY keeps the parent's size, AT_MOST caps it at 100 px, and unspecified uses 100 px.
        // All drawing depends on the width and height stored here.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {

        } else {
            if (widthMode == MeasureSpec.AT_MOST) {
                widthSize = Math.min(100, widthSize);
            } else {
                widthSize = 100;
            }
        }

        if (heightMode == MeasureSpec.EXACTLY) {

        } else {
            if (heightMode == MeasureSpec.AT_MOST) {
                heightSize = Math.min(100, heightSize);
            } else {
                heightSize = 100;
            }
        }

        width = widthSize;
        height = heightSize;
        maxBars = widthSize / (barWidth + barSpacing) + 1;
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event, including ACTION_DOWN, is what lets ACTION_UP reach this
        // method.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_UP:
                //处理点击事件
                float x = event.getX();
                float y = event.getY();
                // A tap counts only when it is released inside the icon's bounds, and only while
                // the icon is visible.
                if (showIcon && x > width / 2F - currentIcon.getWidth() / 2f && x < width / 2F + currentIcon.getWidth() / 2f) {
                    if (y > height / 2F - currentIcon.getHeight() / 2f && y < height / 2F + currentIcon.getHeight() / 2f) {
                        if (playState == 1) {
                            viewMode = ViewMode.PLAY;
                            Log.d("录音效果View", "onTouchEvent: 播放暂停 --- >显示播放按钮...");
                            currentIcon = playIcon;
                            playState = 2;
                            if (playStatusListener != null) {
                                playStatusListener.onPlayStatusChanged(playState);
                            }
                            invalidate();
                        } else if (playState == 2) {
                            viewMode = ViewMode.PLAY;
                            playState = 1;
                            Log.d("录音效果View", "onTouchEvent: ----播放状态--- 显示暂停按钮");
                            currentIcon = pauseIcon;
                            if (playStatusListener != null) {
                                playStatusListener.onPlayStatusChanged(playState);
                            }
                            invalidate();
                        } else if (playState == 3) {
                            viewMode = ViewMode.PLAY;
                            currentIcon = pauseIcon;
                            if (playStatusListener != null) {
                                playStatusListener.onPlayStatusChanged(playState);
                            }
                            playState = 1;
                            invalidate();
                        }
                    }
                }
                break;

            default:
                break;
        }

        return true;
    }


    /**
     * Switching mode also hides the icon.
     */
    public void setModel(ViewMode viewMode) {
        this.viewMode = viewMode;
        showIcon = false;
        postInvalidate();
    }

    public void setPlayStatusChangeListener(PlayStatusListener playStatusChangeListener) {
        this.playStatusListener = playStatusChangeListener;
    }

    /**
     * Copies the list into both bars and recordBars without the cap and rewinds the scroll, ready
     * for PLAY or SHOW mode.
     */
    public void setShowData(List<VoiceConfig> bars) {
        scrollOffset = 0;
        this.bars.clear();
        this.bars.addAll(bars);
        this.recordBars.clear();
        this.recordBars.addAll(this.bars);
        postInvalidate();
    }

    public void setShowLight(boolean showLight) {
        this.showLight = showLight;
        postInvalidate();
    }

    public void setShowMiddleLine(boolean showMiddleLine) {
        this.showMiddleLine = showMiddleLine;
        postInvalidate();
    }

    public interface PlayStatusListener {
        void onPlayStatusChanged(int status);
    }
}
