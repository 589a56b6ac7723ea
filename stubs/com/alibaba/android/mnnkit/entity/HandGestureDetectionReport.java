// Stand-in for com.alibaba.android.mnnkit.entity.HandGestureDetectionReport (MNNKit, not served): one detected
// hand, its box in image pixels.
package com.alibaba.android.mnnkit.entity;

import android.graphics.RectF;

public class HandGestureDetectionReport {
    public RectF rect = new RectF();
}
