package com.dalrivio.publik.model;

import android.text.TextUtils;

/**
 * A matting (keying) effect of the list: a built-in entry with an icon resource, or a server entry
 * with an icon url and the url of its file, kept at its local path once downloaded. The id is the
 * engine's id of the loaded effect (0 until it is loaded).
 */
public class MattingEffectItem {

    private int id;
    private int iconResId;
    private String iconUrl;
    private String url;
    private String localPath;

    public void setIcon(int resId) {
        this.iconResId = resId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /** The effect's file: the local one, empty for the built-in entries. */
    public String getPath() {
        return TextUtils.isEmpty(localPath) ? "" : localPath;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
