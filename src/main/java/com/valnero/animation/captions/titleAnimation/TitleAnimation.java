/*
 * Plain value holder for a caption's word-mode animation settings: each setter stores its argument
 * unchanged, with no range checks, and each getter returns it. Being Serializable, all six fields
 * travel with the object when it is serialized.
 */
package com.valnero.animation.captions.titleAnimation;

import java.io.Serializable;

/**
 * The word-mode animations of a caption: an appear, a disappear and a looping animation (ids, 0 for
 * none) with their durations in seconds.
 */
public class TitleAnimation implements Serializable, Cloneable {

    /**
     * An id of 0 means no appear animation; the same holds for the two ids below.
     */
    private int appearAnimationId;
    private int disappearAnimationId;
    private int circleAnimationId;
    /**
     * Each of the appear and disappear durations starts at half a second until a setter changes
     * it.
     */
    private float appearAnimationDurationS = 0.5f;
    private float disappearAnimationDurationS = 0.5f;
    /**
     * Seconds between repeats of the looping animation; it starts at one second.
     */
    private float circleAnimationIntervalS = 1f;

    public int getAppearAnimationId() {
        return appearAnimationId;
    }

    public void setAppearAnimationId(int appearAnimationId) {
        this.appearAnimationId = appearAnimationId;
    }

    public int getDisappearAnimationId() {
        return disappearAnimationId;
    }

    public void setDisappearAnimationId(int disappearAnimationId) {
        this.disappearAnimationId = disappearAnimationId;
    }

    public int getCircleAnimationId() {
        return circleAnimationId;
    }

    /**
     * Stores any int as given; nothing here checks that the id names a real animation.
     */
    public void setCircleAnimationId(int circleAnimationId) {
        this.circleAnimationId = circleAnimationId;
    }

    public float getAppearAnimationDurationS() {
        return appearAnimationDurationS;
    }

    public void setAppearAnimationDurationS(float appearAnimationDurationS) {
        this.appearAnimationDurationS = appearAnimationDurationS;
    }

    public float getDisappearAnimationDurationS() {
        return disappearAnimationDurationS;
    }

    public void setDisappearAnimationDurationS(float disappearAnimationDurationS) {
        this.disappearAnimationDurationS = disappearAnimationDurationS;
    }

    public float getCircleAnimationIntervalS() {
        return circleAnimationIntervalS;
    }

    /**
     * A zero or negative interval is stored as given.
     */
    public void setCircleAnimationIntervalS(float circleAnimationIntervalS) {
        this.circleAnimationIntervalS = circleAnimationIntervalS;
    }
}
