/*
 * Keeps the path of a background video, of type BACKGROUND_TYPE_MV; setPath replaces it, and
 * nothing here checks the path.
 */
package com.valnero.animation.data;

/** A video played behind the captions. */
public class MvBackground extends VideoBackground {

    private String path;

    public MvBackground(String path) {
        super(BACKGROUND_TYPE_MV);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
