/*
 * Base class for an image effect tied to a time window. draw checks whether the current time falls
 * in [beginTimeUs, endTimeUs], turns the position inside that window into a progress value from 0
 * to 1, and passes it to the subclass's animateDraw. The boolean result tells the caller whether
 * this effect drew, so the caller can try another effect or draw the image plainly. The constants
 * form three sets: loop, appear and disappear. Each set uses -1 for none, and the sets reuse the
 * same numbers, so a value only has meaning together with its set.
 */
package com.valnero.animation.widget.material.img;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.Serializable;

public abstract class ImgAnimate implements Serializable {
    //开始播放的时间and结束播放的时间
    protected long beginTimeUs, endTimeUs;
    /**
     * This is read against one of the three constant sets below. This class stores it but never
     * reads it.
     */
    protected int animateType;

    public static final int ANIMATE_TYPE_CIRCLE_NONE = -1;
    //循环动画特效
    public static final int ANIMATE_TYPE_CIRCLE_BOUNCE = 0;
    public static final int ANIMATE_TYPE_CIRCLE_HEART_BEAT = 1;
    public static final int ANIMATE_TYPE_CIRCLE_TWINKLE = 2;
    public static final int ANIMATE_TYPE_CIRCLE_SWING = 3;
    public static final int ANIMATE_TYPE_CIRCLE_ROTATE = 4;

    public static final int ANIMATE_TYPE_APPEAR_NONE = -1;
    //入场动画
    public static final int ANIMATE_TYPE_APPEAR_RIGHT_IN = 0;
    public static final int ANIMATE_TYPE_APPEAR_LEFT_IN = 1;
    public static final int ANIMATE_TYPE_APPEAR_UP_IN = 2;
    public static final int ANIMATE_TYPE_APPEAR_BOTTOM_IN = 3;
    public static final int ANIMATE_TYPE_APPEAR_FANG_DA = 4;
    public static final int ANIMATE_TYPE_APPEAR_SUO_XIAO = 5;
    public static final int ANIMATE_TYPE_APPEAR_TAN_TIAO = 6;
    public static final int ANIMATE_TYPE_APPEAR_EASY_IN = 7;
    public static final int ANIMATE_TYPE_APPEAR_WAVE = 8;

    public static final int ANIMATE_TYPE_DISAPPEAR_NONE = -1;
    //退场动画
    public static final int ANIMATE_TYPE_DISAPPEAR_RIGHT_OUT = 0;
    public static final int ANIMATE_TYPE_DISAPPEAR_LEFT_OUT = 1;
    public static final int ANIMATE_TYPE_DISAPPEAR_UP_OUT = 2;
    public static final int ANIMATE_TYPE_DISAPPEAR_BOTTOM_OUT = 3;
    public static final int ANIMATE_TYPE_DISAPPEAR_FANG_DA = 4;
    public static final int ANIMATE_TYPE_DISAPPEAR_SUO_XIAO = 5;
    public static final int ANIMATE_TYPE_DISAPPEAR_EASY_OUT = 6;
    public static final int ANIMATE_TYPE_DISAPPEAR_WAVE = 7;

    /**
     *
     * @param beginTimeUs 绘制时间范围,从什么时候开始
     * @param endTimeUs 绘制时间范围,到什么时候为止
     * @param animateType 动画类型
     */
    public ImgAnimate(long beginTimeUs, long endTimeUs, int animateType) {
        this.beginTimeUs = beginTimeUs;
        this.endTimeUs = endTimeUs;
        this.animateType = animateType;
    }

    /**
     *
     * @param canvas canvas
     * @param bitmap bitmap
     * @param src src
     * @param dest dest
     * @param paint paint
     * @param currentTimeUs 绘制时带动画的图层,当前时间轴时间
     * @return true 已执行绘制操作; false 未执行绘制操作
     */
    public boolean draw (Canvas canvas, Bitmap bitmap, Rect src, RectF dest, Paint paint, long currentTimeUs) {
        // Both ends are inclusive, so progress is exactly 1 when currentTimeUs equals endTimeUs.
        if (currentTimeUs >= beginTimeUs && currentTimeUs <= endTimeUs) {
            //对图片进行绘制操作
            //已经过去的时间
            long elapsedUs = currentTimeUs - beginTimeUs;
            //绘制层的总时间长度
            long totalDurationUs = endTimeUs - beginTimeUs;
            //currentProportion 已播放的时间占总播放时间长度的比值
            float currentProportion = (elapsedUs * 1.0f) / totalDurationUs;
            // For example, a window from 1,000,000 to 3,000,000 us, drawn at 1,500,000 us, gives
            // 500,000 / 2,000,000 = 0.25.
            animateDraw(canvas, bitmap, src, dest, paint, currentTimeUs, currentProportion);
            return true;
        }
        return false;
    }

    /**
     *
     * @param canvas canvas
     * @param bitmap bitmap
     * @param src src
     * @param dst dest
     * @param paint paint
     * @param currentTimeUs 绘制时带动画的图层,当前时间轴时间
     * @param currentProportion 已播放的时间占总播放时间长度的比值
     */
    public abstract void animateDraw(Canvas canvas, Bitmap bitmap, Rect src,
                             RectF dst, Paint paint, long currentTimeUs, float currentProportion);

    /**
     * Times are microseconds on the caller's time base. ImgDrawUnit subtracts its layer's begin
     * time before calling draw, so there these bounds are relative to the layer.
     */
    public long getBeginTimeUs() {
        return beginTimeUs;
    }

    public long getEndTimeUs() {
        return endTimeUs;
    }

    public void setBeginTimeUs(long beginTimeUs) {
        this.beginTimeUs = beginTimeUs;
    }

    public void setEndTimeUs(long endTimeUs) {
        this.endTimeUs = endTimeUs;
    }
}
