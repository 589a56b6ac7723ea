package com.valnero.animation.data;

/** An animated (GIF) background: a resource id or, once set, a file path. */
public class GifBackground extends VideoBackground {

    private int resId;
    private String path;

    public GifBackground(int resId) {
        super(BACKGROUND_TYPE_GIF);
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
