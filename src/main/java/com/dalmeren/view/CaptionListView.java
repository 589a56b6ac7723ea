package com.dalmeren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalmeren.data.TimeClip;

import java.util.ArrayList;
import java.util.List;

/**
 * The caption track of the timeline. Each caption is a block from its start to its end frame
 * (a frame is a pixel here), after a left padding. Touching a caption selects it and shows its
 * two sliders; the owner drags a slider or, in whole-track mode, every caption.
 */
public class CaptionListView extends View {
    /** findTouchTarget's answers besides a caption's index. */
    public static final int TARGET_NONE = -1;
    public static final int TARGET_LEFT_SLIDER = -2;
    public static final int TARGET_RIGHT_SLIDER = -3;

    private final Paint blockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sliderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int sliderWidth;
    private List<TimeClip> captions = new ArrayList<>();
    private int paddingLeft;
    private int selected = -1;
    private boolean totalDragEnable;

    public CaptionListView(Context context) {
        this(context, null);
    }

    public CaptionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        sliderWidth = (int) (12 * density);
        sliderPaint.setColor(0xFFFD4274);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(11 * density);
    }

    /** The captions are drawn as given and redrawn on postInvalidate after the owner moves them. */
    public void setCaptions(List<TimeClip> captions) {
        this.captions = captions;
        if (selected >= captions.size()) {
            selected = -1;
        }
        invalidate();
    }

    /** Where time 0 lies, in pixels from the view's left edge. */
    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
        invalidate();
    }

    public boolean isTotalDragEnable() {
        return totalDragEnable;
    }

    public void setTotalDragEnable(boolean enable) {
        this.totalDragEnable = enable;
    }

    /**
     * What lies under (x, y), relative to this view: a slider of the selected caption, a caption
     * (which becomes the selected one), or nothing.
     */
    public int findTouchTarget(float x, float y) {
        if (selected >= 0) {
            if (getLeftSliderPos().contains(x, y)) {
                return TARGET_LEFT_SLIDER;
            }
            if (getRightSliderPos().contains(x, y)) {
                return TARGET_RIGHT_SLIDER;
            }
        }
        for (int i = 0; i < captions.size(); i++) {
            TimeClip clip = captions.get(i);
            if (x >= paddingLeft + clip.getStartFrame() && x <= paddingLeft + clip.getEndFrame()) {
                selected = i;
                invalidate();
                return i;
            }
        }
        return TARGET_NONE;
    }

    public RectF getLeftSliderPos() {
        TimeClip clip = captions.get(selected);
        float right = paddingLeft + clip.getStartFrame();
        return new RectF(right - sliderWidth, 0, right, getHeight());
    }

    public RectF getRightSliderPos() {
        TimeClip clip = captions.get(selected);
        float left = paddingLeft + clip.getEndFrame();
        return new RectF(left, 0, left + sliderWidth, getHeight());
    }

    /** Puts the left slider's left edge at left: the selected caption starts right after it. */
    public void moveLeftSlider(int left) {
        if (selected < 0) {
            return;
        }
        TimeClip clip = captions.get(selected);
        int start = left + sliderWidth - paddingLeft;
        clip.setStartFrame(Math.max(0, Math.min(start, clip.getEndFrame() - 1)));
        postInvalidate();
    }

    /** Puts the right slider's right edge at right: the selected caption ends right before it. */
    public void moveRightSlider(int right) {
        if (selected < 0) {
            return;
        }
        TimeClip clip = captions.get(selected);
        int end = right - sliderWidth - paddingLeft;
        clip.setEndFrame(Math.max(end, clip.getStartFrame() + 1));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        for (int i = 0; i < captions.size(); i++) {
            TimeClip clip = captions.get(i);
            rect.set(paddingLeft + clip.getStartFrame(), 0, paddingLeft + clip.getEndFrame(), h);
            blockPaint.setColor(totalDragEnable ? 0xFFFF8A65 : (i == selected ? 0xFF5C6BC0 : 0xFF7986CB));
            canvas.drawRect(rect, blockPaint);
            canvas.save();
            canvas.clipRect(rect);
            canvas.drawText(clip.getLabel(), rect.left + 4, h / 2f + textPaint.getTextSize() / 3, textPaint);
            canvas.restore();
        }
        if (selected >= 0 && selected < captions.size() && !totalDragEnable) {
            canvas.drawRect(getLeftSliderPos(), sliderPaint);
            canvas.drawRect(getRightSliderPos(), sliderPaint);
        }
    }
}
