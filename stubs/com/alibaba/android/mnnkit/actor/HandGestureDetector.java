// Stand-in for com.alibaba.android.mnnkit.actor.HandGestureDetector (MNNKit hand detection, a device-side model
// not served by a registry): it is made at once and reports no hand in any image.
package com.alibaba.android.mnnkit.actor;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.android.mnnkit.entity.HandGestureDetectionReport;
import com.alibaba.android.mnnkit.entity.MNNFlipType;
import com.alibaba.android.mnnkit.intf.InstanceCreatedListener;

public class HandGestureDetector {
    public enum HandDetectMode {
        HAND_DETECT_MODE_VIDEO, HAND_DETECT_MODE_IMAGE
    }

    public static class HandCreateConfig {
        public HandDetectMode mode = HandDetectMode.HAND_DETECT_MODE_VIDEO;
    }

    private HandGestureDetector() {
    }

    public static void createInstanceAsync(Context context, HandCreateConfig config,
                                           InstanceCreatedListener<HandGestureDetector> listener) {
        listener.onSucceeded(new HandGestureDetector());
    }

    public HandGestureDetectionReport[] inference(Bitmap bitmap, int inAngle, int outAngle, MNNFlipType flipType) {
        return new HandGestureDetectionReport[0];
    }
}
