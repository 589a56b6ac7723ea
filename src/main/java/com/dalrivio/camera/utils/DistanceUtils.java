/*
 * Computes the straight-line distance between two points given as float coordinates.
 */
package com.dalrivio.camera.utils;

/**
 * 距离计算
 */

public class DistanceUtils {
    public static double distance(float a1, float b1, float a2, float b2) {
        return Math.sqrt((a1 - a2) * (a1 - a2) + (b1 - b2) * (b1 - b2));
    }
}
