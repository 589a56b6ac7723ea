package app.edit.callback;

/**
 * The answer of a person segmentation of one camera frame: the mask (as a buffer with its size, or
 * as a bitmap), or why it failed.
 */
public interface SegmentResultCallback extends BitmapCallback {
}
