package com.dalmeren.picture.pngj.chunks;

import com.dalmeren.picture.pngj.ContentModel;

/**
 * A chunk that may appear more than once; two such chunks are the same only when they are the
 * same object.
 */
public abstract class PngMultipleChunk extends PngChunk {

    protected PngMultipleChunk() {
        this(null, null);
    }

    protected PngMultipleChunk(String id, ContentModel imgInfo) {
        super(id, imgInfo);
    }

    @Override
    public final boolean allowsMultiple() {
        return true;
    }
}
