/*
 * Holds an id, a path, a width and height and a float array for a text area, and clones itself
 * through JSON.
 */
package com.valnero.animation.data;

import com.google.gson.Gson;

import java.io.Serializable;

public class SubtitlePopInfo implements Serializable, Cloneable {
    private float height;
    /**
     * Stays −1 until setPopId assigns a value.
     */
    private int popId = -1;
    private String path;
    private float[] textArea;
    private float width;

    /**
     * The Gson round trip gives the clone its own textArea array, while getTextArea and
     * setTextArea share the caller's array reference.
     */
    @Override
    public SubtitlePopInfo clone() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), SubtitlePopInfo.class);
    }

    public float getHeight() {
        return this.height;
    }

    public String getPath() {
        return this.path;
    }

    public int getPopId() {
        return this.popId;
    }

    public float[] getTextArea() {
        return this.textArea;
    }

    public float getWidth() {
        return this.width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPopId(int popId) {
        this.popId = popId;
    }

    public void setTextArea(float[] textArea) {
        this.textArea = textArea;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
