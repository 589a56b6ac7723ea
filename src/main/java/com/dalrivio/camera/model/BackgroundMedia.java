package com.dalrivio.camera.model;

import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;

/**
 * A background video of a template: its file, played behind the camera picture.
 */
public class BackgroundMedia {

    private final String path;

    public BackgroundMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public MediaObject toMediaObject() {
        try {
            return new MediaObject(path);
        } catch (InvalidArgumentException e) {
            throw new IllegalStateException(e);
        }
    }
}
