/*
 * Holds one gesture choice for a hand-drawn element: an id, where its image comes from, a size and
 * a point, and whether it is selected. The image comes from a built-in resource name when isRes is
 * true, or from a url otherwise. The two argument constructors cover those two sources, and copy
 * produces an independent duplicate.
 */
package com.valnero.animation.widget.handdraw;

import com.google.gson.Gson;

import java.io.Serializable;

public class GestureInfo implements Serializable {
    private int id;
    //资源文件名称
    private String iconResName = "";
    private String path;
    private int width;
    private int height;
    private int pointX;
    private int pointY;
    private boolean isSelected = false;

    public boolean isRes() {
        return isRes;
    }

    public void setRes(boolean res) {
        isRes = res;
    }

    //是否是内置资源
    private boolean isRes = false;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private String url;

    /**
     * Round-trips the object through Gson JSON, so every non-transient field, the selection flag
     * included, ends up in a fresh object with no shared references.
     */
    public GestureInfo copy() {

        Gson gson = new Gson();
        String json = gson.toJson(this);
        return gson.fromJson(json, GestureInfo.class);
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * The last argument sets isRes; path and url stay null.
     */
    public GestureInfo(int id, String iconResName, int width, int height, int pointX, int pointY, boolean resOlp) {
        this.id = id;
        this.iconResName = iconResName;
        this.width = width;
        this.height = height;
        this.pointX = pointX;
        this.pointY = pointY;
        this.isRes = resOlp;
    }

    /**
     * Always marks the gesture as not built-in, and iconResName keeps its empty default.
     */
    public GestureInfo(int id, String url, int width, int height, int pointX, int pointY) {
        this.id = id;
        this.url = url;
        this.width = width;
        this.height = height;
        this.pointX = pointX;
        this.pointY = pointY;
        this.isRes = false;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPointX() {
        return pointX;
    }

    public void setPointX(int pointX) {
        this.pointX = pointX;
    }

    public int getPointY() {
        return pointY;
    }

    public void setPointY(int pointY) {
        this.pointY = pointY;
    }

    public GestureInfo() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIconResName() {
        return iconResName;
    }

    public void setIconResName(String iconResName) {
        this.iconResName = iconResName;
    }
}
