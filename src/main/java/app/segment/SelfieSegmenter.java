/*
 * Runs a selfie segmentation model on a Bitmap or an NV21 camera frame and reports the foreground
 * mask through a BitmapCallback. init must create the client before segment or processBytes;
 * otherwise those calls fail at once with "no_init". release closes the client, and the same
 * no_init path applies until init is called again. Results arrive asynchronously through Task
 * listeners. A typeMask of 1 passes the raw float buffer with its size, and any other value builds
 * an ARGB bitmap via maskToBitmap.
 */
package app.segment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import app.effect.Segmenter2;

import java.nio.ByteBuffer;

import app.edit.callback.BitmapCallback;

public class SelfieSegmenter extends Segmenter2 {
    private Segmenter segmenter;

    @Override
    public void init() {
        // Stream mode suits successive frames. enableRawSizeMask returns the mask at the model's
        // own resolution, so callers must use the mask's width and height, not the image's.
        SelfieSegmenterOptions options =
                new SelfieSegmenterOptions.Builder()
                        .setDetectorMode(SelfieSegmenterOptions.STREAM_MODE).enableRawSizeMask()
                        .build();

        this.segmenter = Segmentation.getClient(options);
    }

    /**
     * 图像分割处理
     *
     * @param bitmap   输入RGB 8888 Bitmap
     *                 注意内部不回收Bitmap 使用者自己回收 !
     */
    @Override
    public void segment(Bitmap bitmap, BitmapCallback callback, int typeMask) {
        if (this.segmenter != null) {
            // Rotation 0 means the bitmap is taken as already upright.
            InputImage image = InputImage.fromBitmap(bitmap, 0);
            Task<SegmentationMask> task = segmenter.process(image);
            task.addOnSuccessListener(mask -> dispatchBitmapMask(typeMask, callback, mask));
            task.addOnFailureListener(e -> failBitmapMask(callback, e));
        } else {
            callback.onFail("no_init");
        }
    }

    /**
     * 声明 静态 防止隐性的外部类引用
     */
    private static void failBitmapMask(BitmapCallback callback, Exception e) {
        // The exception is dropped, so callers only see an empty message.
        callback.onFail("");
    }

    // typeMask 为 1 时回调原始 ByteBuffer，否则回调 Bitmap
    private void dispatchBitmapMask(int typeMask, BitmapCallback callback, SegmentationMask mask) {
        if (typeMask == 1) {
            callback.onSuccess(mask.getBuffer(), mask.getWidth(), mask.getHeight());
        } else {
            callback.onSuccess(maskToBitmap(mask));
        }
    }

    /**
     * 将Mask转换为BitmapARGB
     */
    private Bitmap maskToBitmap(SegmentationMask mask) {
        ByteBuffer byteBuffer = mask.getBuffer();
        int maskWidth = mask.getWidth();
        int maskHeight = mask.getHeight();
        // The buffer holds one float confidence per mask pixel, read in order from its current
        // position, so width times height floats are consumed.
        int[] colors = new int[maskWidth * maskHeight];
        for (int i = 0; i < colors.length; i++) {
            float foregroundConfidence = byteBuffer.getFloat();
            // Confidence becomes alpha over white: 0.5 gives alpha 127 and 1.0 gives 255.
            // Foreground is therefore opaque and background transparent.
            colors[i] = Color.argb((int) (255 * foregroundConfidence), 255, 255, 255);
        }
        return Bitmap.createBitmap(colors, maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * 释放
     */
    @Override
    public void release() {
        if (this.segmenter != null) {
            segmenter.close();
            segmenter = null;
        }
    }

    /**
     * 图像分割处理
     *
     * @param bytes    YUV420 输入帧数据
     * @param width    输入帧宽度
     * @param height   输入帧高度
     * @param degree   顺时针旋转角度 0 90 180 270
     */
    public void processBytes(byte[] bytes, int width, int height
            , int degree, BitmapCallback callback, int typeMask) {
        if (this.segmenter != null) {
            // The bytes are read as NV21 with the given size, and degree is passed through as the
            // frame's rotation.
            InputImage image = InputImage.fromByteArray(bytes, width, height,
                    degree, ImageFormat.NV21);
            Task<SegmentationMask> task = segmenter.process(image);
            task.addOnSuccessListener(segmentationMask -> dispatchByteMask(typeMask
                    , callback, segmentationMask));
            task.addOnFailureListener(e-> failByteMask(callback, e));
        } else {
            callback.onFail("no_init");
        }
    }

    private static void failByteMask(BitmapCallback callback, Exception e) {
        callback.onFail("");
    }

    private void dispatchByteMask(int typeMask, BitmapCallback callback, SegmentationMask segmentationMask) {
        if (typeMask == 1) {
            callback.onSuccess(segmentationMask.getBuffer(), segmentationMask.getWidth(), segmentationMask.getHeight());
        } else {
            callback.onSuccess(maskToBitmap(segmentationMask));
        }

    }
}
