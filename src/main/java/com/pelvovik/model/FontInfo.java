package com.pelvovik.model;

import java.io.File;

import app.media.PathUtils2;

/**
 * A font picked for a text: the font list entry it came from, and the file in the font folder
 * (named as the picked file) that the text uses.
 */
public class FontInfo {

    private final ICategoryApi categoryApi;

    public FontInfo(ICategoryApi categoryApi) {
        this.categoryApi = categoryApi;
    }

    public ICategoryApi getCategoryApi() {
        return categoryApi;
    }

    /** The font file in the font folder. */
    public String getLocalPath() {
        return PathUtils2.getFilePath(PathUtils2.getFontDir(), new File(categoryApi.getLocalPath()).getName());
    }
}
