// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.base.gallery;

/** A video of the phone's media store, with its duration (ms). */
public interface IVideo extends IImage {
    long getDuration();
}
