// Stand-in for com.alibaba.android.mnnkit.entity.FaceDetectionReport (MNNKit, not served): one detected face,
// its box in image pixels and its tracking id.
package com.alibaba.android.mnnkit.entity;

import android.graphics.Rect;

public class FaceDetectionReport {
    public Rect rect = new Rect();
    public int faceID;
    /** The face's key points in image pixels, x and y in turn. */
    public float[] keyPoints = new float[0];
}
