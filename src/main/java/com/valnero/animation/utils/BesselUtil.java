package com.valnero.animation.utils;

/** Easing curves (cubic Bezier-like) for scrolling and moves. */
public class BesselUtil {

    /** Ease in and out over 0..1: slow at both ends; values outside 0..1 are clamped. */
    public static double easeInOut(float t) {
        double p = Math.max(0, Math.min(1, t));
        return p < 0.5 ? 4 * p * p * p : 1 - Math.pow(-2 * p + 2, 3) / 2;
    }
}
