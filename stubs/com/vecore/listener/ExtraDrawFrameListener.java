// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.listener;

import com.vecore.models.ExtraDrawFrame;

/** Draws over a frame; returns the texture to show, or the frame's own. */
public interface ExtraDrawFrameListener {
    long onDrawFrame(ExtraDrawFrame frame, long timestamp, Object userData);
}
