/*
 * Serializable sticker record holding plain string fields and a user-group array. A helper builds
 * the local path of the sticker's PNG under PathUtils.getRdSpecialPath(), and toString returns
 * JsonUtils.toJson of the object.
 */
package com.dalmeren.request;

import androidx.annotation.Keep;

import app.util.JsonUtils;

import com.veuisdk.utils.PathUtils;

import java.io.Serializable;

@Keep
public class StickerData implements Serializable {
    private String id;
    private String name;
    private String file;
    private String cover;
    private String updatetime;
    private String[] usergroup;
    /**
     * Dimensions are kept as strings, so callers parse them before doing arithmetic.
     */
    private String width;
    private String height;
    private String video;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFile() {
        return file;
    }

    public String getCover() {
        return cover;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String[] getUsergroup() {
        return usergroup;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setUsergroup(String[] usergroup) {
        this.usergroup = usergroup;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * Uses the name as both folder and file name: name "star" gives <special path>/star/star.png,
     * and a null name puts the text null in both places.
     */
    public String getApngFilePath() {
        return PathUtils.getRdSpecialPath() + "/" + getName() + "/" + getName() + ".png";
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
