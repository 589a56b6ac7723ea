// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.recorder.api;

import com.vecore.listener.ExtraDrawFrameListener;

/** An extra drawing over the camera's frames. */
public abstract class RecorderExtraDrawFrameListener implements ExtraDrawFrameListener {
}
