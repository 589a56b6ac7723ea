package com.dalmeren.picture.pngj.chunks;

import com.dalmeren.picture.pngj.ContentModel;

/**
 * One chunk of a PNG file: its four-letter id, the image it belongs to, whether the file may hold
 * several of it, and where it may stand in the file.
 */
public abstract class PngChunk {

    /** Where a chunk may stand relative to the palette and the image data. */
    public enum OrderingConstraint {
        NONE, BEFORE_PLTE_AND_IDAT, AFTER_PLTE_BEFORE_IDAT, BEFORE_IDAT, NA
    }

    public final String id;
    protected final ContentModel imgInfo;

    protected PngChunk(String id, ContentModel imgInfo) {
        this.id = id;
        this.imgInfo = imgInfo;
    }

    public abstract boolean allowsMultiple();

    public abstract OrderingConstraint getOrderingConstraint();
}
