// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

/** A point of a speed curve: where in the media (0..1) and the speed there. */
public class SpeedCurvePoint {
    public float timeFactor;
    public float speed;

    public SpeedCurvePoint(float timeFactor, float speed) {
        this.timeFactor = timeFactor;
        this.speed = speed;
    }
}
