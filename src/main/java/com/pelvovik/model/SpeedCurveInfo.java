package com.pelvovik.model;

import java.io.Serializable;

/**
 * One point of a speed curve: where it lies in the clip (0..1) and the speed there.
 */
public class SpeedCurveInfo implements Serializable {

    private final float mTime;
    private final float mSpeed;

    public SpeedCurveInfo(float time, float speed) {
        mTime = time;
        mSpeed = speed;
    }

    public float getTime() {
        return mTime;
    }

    public float getSpeed() {
        return mSpeed;
    }
}
