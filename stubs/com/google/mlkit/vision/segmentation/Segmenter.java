// Stand-in for com.google.mlkit.vision.segmentation.Segmenter (ML Kit selfie segmentation, a device-side model
// not served): answers each image with a mask whose every pixel is background (confidence 0).
package com.google.mlkit.vision.segmentation;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Segmenter implements Closeable {
    /** ML Kit's mask size when the raw size mask is not asked for. */
    private static final int MODEL_SIZE = 256;
    private final SelfieSegmenterOptions options;
    private boolean closed;

    Segmenter(SelfieSegmenterOptions options) {
        this.options = options;
    }

    public Task<SegmentationMask> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("Segmenter is closed"));
        }
        int width = options.isRawSizeMaskEnabled() ? image.getWidth() : MODEL_SIZE;
        int height = options.isRawSizeMaskEnabled() ? image.getHeight() : MODEL_SIZE;
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        return Tasks.forResult(new SegmentationMask(buffer, width, height));
    }

    @Override
    public void close() {
        closed = true;
    }
}
