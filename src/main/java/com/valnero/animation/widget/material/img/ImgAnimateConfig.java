/*
 * Holds a picture's animation choices and builds the animation objects from them, with times in
 * microseconds from the picture's start. Any group set to its NONE type yields null. The loop's
 * span depends on whether an entry and an exit exist. The defaults are no animations, a 0.5 s
 * entry and exit, and a 1 s loop period.
 */
package com.valnero.animation.widget.material.img;

import java.io.Serializable;

/**
 * The animations of a picture: an entry over its first appearAnimateDurationUs, an exit over its
 * last disappearAnimateDurationUs and, between them, a loop of period circleAnimationInterval.
 * Types are ImgAnimate's ANIMATE_TYPE_* of each group; -1 is none. Times are microseconds from
 * the picture's start.
 */
public class ImgAnimateConfig implements Serializable {

    private int appearAnimateType = ImgAnimate.ANIMATE_TYPE_APPEAR_NONE;
    private int disappearAnimateType = ImgAnimate.ANIMATE_TYPE_DISAPPEAR_NONE;
    private int circleAnimateType = ImgAnimate.ANIMATE_TYPE_CIRCLE_NONE;
    private long appearAnimateDurationUs = 500000;
    private long disappearAnimateDurationUs = 500000;
    private long circleAnimationInterval = 1000000;

    public ImgAppearAnimate getAppearAnimate() {
        if (appearAnimateType == ImgAnimate.ANIMATE_TYPE_APPEAR_NONE) {
            return null;
        }
        // The entry always runs from 0 to appearAnimateDurationUs, whatever the picture's length.
        return new ImgAppearAnimate(0, appearAnimateDurationUs, appearAnimateType);
    }

    /** The exit, ending at durationUs (the picture's length). */
    public ImgDisappearAnimate getDisappearAnimate(long durationUs) {
        if (disappearAnimateType == ImgAnimate.ANIMATE_TYPE_DISAPPEAR_NONE) {
            return null;
        }
        // The exit ends at durationUs and starts no earlier than 0; a 300000 µs picture with a
        // 500000 µs exit gives 0 to 300000.
        return new ImgDisappearAnimate(Math.max(0, durationUs - disappearAnimateDurationUs), durationUs,
                disappearAnimateType);
    }

    /** The loop, between the entry and the exit of a picture durationUs long. */
    public ImgCircleAnimate getImgCircleAnimate(long durationUs) {
        if (circleAnimateType == ImgAnimate.ANIMATE_TYPE_CIRCLE_NONE) {
            return null;
        }
        // The loop starts after the entry only if there is one, and ends before the exit only if
        // there is one.
        long begin = appearAnimateType == ImgAnimate.ANIMATE_TYPE_APPEAR_NONE ? 0 : appearAnimateDurationUs;
        long end = disappearAnimateType == ImgAnimate.ANIMATE_TYPE_DISAPPEAR_NONE ? durationUs
                : durationUs - disappearAnimateDurationUs;
        // The end is never before the start; an 800000 µs picture with 500000 µs entry and exit
        // gives end 300000, so the loop span collapses to 500000–500000.
        return new ImgCircleAnimate(begin, Math.max(begin, end), circleAnimateType, circleAnimationInterval);
    }

    public int getAppearAnimateType() {
        return appearAnimateType;
    }

    public void setAppearAnimateType(int appearAnimateType) {
        this.appearAnimateType = appearAnimateType;
    }

    public int getDisappearAnimateType() {
        return disappearAnimateType;
    }

    public void setDisappearAnimateType(int disappearAnimateType) {
        this.disappearAnimateType = disappearAnimateType;
    }

    public int getCircleAnimateType() {
        return circleAnimateType;
    }

    public void setCircleAnimateType(int circleAnimateType) {
        this.circleAnimateType = circleAnimateType;
    }

    public long getAppearAnimateDurationUs() {
        return appearAnimateDurationUs;
    }

    public void setAppearAnimateDurationUs(long appearAnimateDurationUs) {
        this.appearAnimateDurationUs = appearAnimateDurationUs;
    }

    public long getDisappearAnimateDurationUs() {
        return disappearAnimateDurationUs;
    }

    public void setDisappearAnimateDurationUs(long disappearAnimateDurationUs) {
        this.disappearAnimateDurationUs = disappearAnimateDurationUs;
    }

    public long getCircleAnimationInterval() {
        return circleAnimationInterval;
    }

    public void setCircleAnimationInterval(long circleAnimationInterval) {
        this.circleAnimationInterval = circleAnimationInterval;
    }
}
