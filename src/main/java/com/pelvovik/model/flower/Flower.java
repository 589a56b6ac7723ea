package com.pelvovik.model.flower;

import android.text.TextUtils;

import app.media.PathUtils2;

/**
 * A flower-text style (a decorated text effect) of the subtitle panel: its package url, preview
 * icon, category and id, unpacked beside the other downloads; or the "none" entry, shown by a
 * drawable.
 */
public class Flower {

    private final String url;
    private final String icon;
    private final String category;
    private final String id;
    private final int iconId;

    public Flower(String url, String icon, String category, String id) {
        this.url = url;
        this.icon = icon;
        this.category = category;
        this.id = id;
        this.iconId = 0;
    }

    /** The "none" entry, shown by the drawable iconId. */
    public Flower(int iconId) {
        this.url = null;
        this.icon = null;
        this.category = null;
        this.id = "";
        this.iconId = iconId;
    }

    private Flower(Flower flower) {
        url = flower.url;
        icon = flower.icon;
        category = flower.category;
        id = flower.id;
        iconId = flower.iconId;
    }

    public Flower copy() {
        return new Flower(this);
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public int getIconId() {
        return iconId;
    }

    public String getCategory() {
        return category;
    }

    public String getId() {
        return id;
    }

    /** Where the package is unpacked, or null for the "none" entry. */
    public String getLocalPath() {
        return TextUtils.isEmpty(url) ? null : PathUtils2.getUnzipDir(url);
    }
}
