package app.callback;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/** Hears a segmentation: its mask as a raw buffer with its size, or as a bitmap, or why it failed. */
public interface ProcessCallback {

    void onSuccess(ByteBuffer buffer, int width, int height);

    void onSuccess(Bitmap mask);

    void onFail(String message);
}
