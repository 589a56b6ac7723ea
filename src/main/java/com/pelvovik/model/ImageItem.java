package com.pelvovik.model;

import com.vecore.base.gallery.IImage;

/**
 * One picture or video of the gallery lists, and whether it is selected.
 */
public class ImageItem {

    public IImage image;
    public boolean selected;

    public ImageItem(IImage image) {
        this.image = image;
    }

    public String getMimeType() {
        return image == null ? null : image.getMimeType();
    }
}
