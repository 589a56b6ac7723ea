/*
 * Runs ML Kit selfie segmentation on a bitmap and reports the person mask through a
 * ProcessCallback. init must create the segmenter before segment is called. release closes the
 * segmenter and clears the field, so later segment calls fail with no_init and a second release
 * does nothing. Results arrive asynchronously through listeners on the returned task.
 */
package app.segmentation;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.vision.BaseSegmenter;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import app.callback.ProcessCallback;

import java.nio.ByteBuffer;

public class SelfieSegmenter extends BaseSegmenter {

    private Segmenter segmenter;

    @Override
    public void segment(Bitmap bitmap, ProcessCallback processCallback, int type) {
        if(segmenter == null) {
            processCallback.onFail("no_init");
            return;
        }
        InputImage image = InputImage.fromBitmap(bitmap, 0);
        Task<SegmentationMask> result = segmenter.process(image);
        result.addOnSuccessListener(values -> deliverMask(type, processCallback, values));
        result.addOnFailureListener(e -> reportFailure(processCallback, e));
    }

    private void deliverMask(int type, ProcessCallback processCallback, SegmentationMask values) {
        // Type 1 hands over the raw float buffer with its size; any other type gets a rendered
        // bitmap.
        if(type == 1) {
            processCallback.onSuccess(values.getBuffer(), values.getWidth(), values.getHeight());
        } else {
            Bitmap maskBitmap = maskToBitmap(values);
            processCallback.onSuccess(maskBitmap);
        }
    }

    private static void reportFailure(ProcessCallback processCallback, Exception e) {
        // The exception is dropped and an empty message is reported.
        processCallback.onFail("");
    }

    /**
     * Each float in the mask is one pixel's confidence, and each read advances the buffer, so the
     * loop walks the pixels in row order. Confidence becomes the alpha of a white pixel; for
     * example, 0.5 gives alpha 127 after truncation.
     */
    private Bitmap maskToBitmap(SegmentationMask mask) {
        ByteBuffer byteBuffer = mask.getBuffer();
        int width = mask.getWidth();
        int height = mask.getHeight();
        int[] colors = new int[width * height];
        for (int i = 0; i < colors.length; i++) {
            float interpolatedValue = byteBuffer.getFloat();
            int alpha = (int) (interpolatedValue * 255);
            int red = 255;
            int green = 255;
            int blue = 255;
            colors[i] = Color.argb(alpha, red, green, blue);
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void init() {
        // Uses stream mode with a raw-size mask, so the mask's width and height are read from the
        // result rather than from the input bitmap.
        SelfieSegmenterOptions options = new SelfieSegmenterOptions.Builder().setDetectorMode(SelfieSegmenterOptions.STREAM_MODE)
                .enableRawSizeMask().build();
        segmenter = Segmentation.getClient(options);
    }

    @Override
    public void release() {
        if (segmenter != null) {
            segmenter.close();
            segmenter = null;
        }
    }
}
