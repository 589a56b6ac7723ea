// Stand-in for com.alibaba.android.mnnkit.entity.FaceDetectionReport (MNNKit, not served): one detected face,
// its box in image pixels and its tracking id.
package com.alibaba.android.mnnkit.entity;

import android.graphics.Rect;

public class FaceDetectionReport {
    public Rect rect = new Rect();
    public int faceID;
}
