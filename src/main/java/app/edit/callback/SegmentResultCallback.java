package app.edit.callback;

import java.nio.ByteBuffer;

/** The answer of a person segmentation of one camera frame: the mask and its size, or why it failed. */
public interface SegmentResultCallback {
    void onSuccess(ByteBuffer buffer, int width, int height);

    void onFail(String error);
}
