/*
 * Describes one equalizer resource: its name, download URL, resource id, and the local directory
 * it is unpacked into. An id of "0" marks a built-in custom preset, which counts as downloaded
 * with no file on disk.
 */
package com.pelvovik.model.equalizer;

import com.vecore.base.lib.utils.FileUtils;

import app.media.PathUtils2;

/**
 * 均衡器资源信息
 */
public class EqualizerResponse {
    /**
     * 音效的名称
     */
    private final String mName;
    /**
     * 音效对应的下载地址
     */
    private final String mUrl;
    /**
     * 音效的ID
     */
    private final String mId;
    /**
     * 资源ID
     */
    private final String mResourceId;
    /**
     * 音效对应的本地路径
     */
    private final String mLocalPath;

    /**
     * Custom preset: the url is empty, every id is "0", and the local path is "0", so isCustomize
     * and isDownload both return true.
     */
    public EqualizerResponse(String name) {
        this.mUrl = "";
        this.mName = name;
        this.mResourceId = "0";
        this.mId = "0";
        this.mLocalPath = "0";
    }

    public EqualizerResponse(String url, String name, String resourceId) {
        this.mUrl = url;
        this.mName = name;
        this.mResourceId = resourceId;
        // The id is the URL's hash code as text; url must be non-null here.
        this.mId = String.valueOf(url.hashCode());
        this.mLocalPath = PathUtils2.getLocalPath(url);
    }

    public String getId() {
        return mId;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public String getName() {
        return mName;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isCustomize() {
        return "0".equals(mId);
    }

    public boolean  isDownload() {
        // Custom presets count as downloaded; others need their local path to exist.
        return "0".equals(mId) || FileUtils.isExist(mLocalPath);
    }
}
