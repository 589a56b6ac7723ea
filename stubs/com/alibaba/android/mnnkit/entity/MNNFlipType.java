// Stand-in for com.alibaba.android.mnnkit.entity.MNNFlipType (MNNKit, not served): how the input image is
// mirrored before detection.
package com.alibaba.android.mnnkit.entity;

public enum MNNFlipType {
    FLIP_NONE, FLIP_X, FLIP_Y, FLIP_XY
}
