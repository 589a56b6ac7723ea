package com.dalrivio.camera.model;

import android.text.TextUtils;

import java.io.File;

/**
 * A lookup filter of the filter lists: its server item (url, cover, name, update time), the category
 * (sort) it is listed under, and the local file it is downloaded to. A filter without a cover url
 * shows its default cover resource.
 */
public class FilterItem {

    private int coverResId;
    private String url;
    private String cover;
    private String name;
    private String localPath;
    private long updatetime;
    /** Id of the category on the server. */
    private String id;
    /** Id of the filter itself on the server. */
    private String resourceId;
    private String category;
    private String sortId;
    private boolean firstInSort;
    private String bgColor;
    /** Icon path, as the favourites keep it. */
    public String icon;

    public FilterItem(int coverResId, String url, String cover, String name, String localPath, long updatetime) {
        this.coverResId = coverResId;
        this.url = url;
        this.cover = cover;
        this.name = name;
        this.localPath = localPath;
        this.updatetime = updatetime;
        this.icon = cover;
    }

    public void setNetworkId(String id, String resourceId) {
        this.id = id;
        this.resourceId = resourceId;
        this.category = id;
    }

    public String getId() {
        return id;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getCategory() {
        return category;
    }

    public String getSortId() {
        return sortId != null ? sortId : id;
    }

    public void setSortId(String sortId, boolean firstInSort) {
        this.sortId = sortId;
        this.firstInSort = firstInSort;
    }

    public boolean isFirstInSort() {
        return firstInSort;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
        this.icon = cover;
    }

    public int getCoverResId() {
        return coverResId;
    }

    public int getDefaultCover() {
        return coverResId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /** The filter's file: the local one once downloaded. */
    public String getFile() {
        return localPath;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public boolean isExistFile() {
        return !TextUtils.isEmpty(localPath) && new File(localPath).exists();
    }

    /** Ready to apply: downloaded, or needing no download. */
    public boolean isReady() {
        return TextUtils.isEmpty(url) || isExistFile();
    }
}
