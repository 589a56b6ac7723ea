package com.pelvovik.model;

import com.vecore.base.gallery.IImage;

/**
 * One album folder in the media picker: bucket id ("0" for all), name, item count (as text) and
 * the picture shown for it.
 */
public class DirectoryInfo {

    private final String mId;
    private final String mName;
    private final String mSize;
    private final IImage mImage;

    public DirectoryInfo(String id, String name, String size, IImage image) {
        mId = id;
        mName = name;
        mSize = size;
        mImage = image;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getSize() {
        return mSize;
    }

    public IImage getImage() {
        return mImage;
    }
}
