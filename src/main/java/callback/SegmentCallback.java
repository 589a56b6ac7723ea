package callback;

import app.edit.callback.BitmapCallback;

/** A person segmentation's result (the mask as a bitmap or as a buffer), or its error. */
public interface SegmentCallback extends BitmapCallback {
}
