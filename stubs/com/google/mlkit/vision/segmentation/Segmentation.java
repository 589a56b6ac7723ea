// Stand-in for com.google.mlkit.vision.segmentation.Segmentation (ML Kit selfie segmentation, a device-side
// model not served by a registry): hands out a Segmenter that finds no person in any image.
package com.google.mlkit.vision.segmentation;

import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

public final class Segmentation {
    private Segmentation() {
    }

    public static Segmenter getClient(SelfieSegmenterOptions options) {
        return new Segmenter(options);
    }
}
