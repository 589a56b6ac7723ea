// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.base.gallery;

/** A picture of the phone's media store. */
public interface IImage {
    long getId();

    String getDataPath();

    /** The file's path (the same as getDataPath). */
    default String getPath() {
        return getDataPath();
    }

    String getMimeType();

    /** Whether its file is there. */
    boolean isValid();
}
