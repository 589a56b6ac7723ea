package com.dalrivio.publik.model;

import com.vecore.base.gallery.IImage;

/**
 * A picture or video picked from the gallery; item and image name the same gallery entry.
 */
public class GalleryMedia {

    public final IImage item;
    public final IImage image;

    public GalleryMedia(IImage item) {
        this.item = item;
        this.image = item;
    }

    public String getDataPath() {
        return item.getDataPath();
    }

    public long getId() {
        return item.getId();
    }
}
