package com.pelvovik.model;

import android.text.TextUtils;

import java.io.File;

/**
 * A paint (handwriting) effect of the text animation panel: its resource id, icon and package url,
 * and the folder it is unpacked to. The entry with no url is the "default" effect.
 */
public class AnimPaint {

    private final String resourceId;
    private final String icon;
    private final String url;
    private String localPath;

    public AnimPaint(String resourceId, String icon, String url) {
        this.resourceId = resourceId;
        this.icon = icon;
        this.url = url;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /** Whether the package is unpacked on this device. */
    public boolean isDownload() {
        return !TextUtils.isEmpty(localPath) && new File(localPath).exists();
    }
}
