// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.base.gallery;

import java.util.HashMap;

/** A list of media read from the media store. */
public interface IImageList {
    int getCount();

    IImage getImageAt(int index);

    /** The folders (bucket id to name) that hold the media. */
    HashMap<String, String> getBucketIds();

    void close();
}
