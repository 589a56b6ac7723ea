package com.dalrivio.lite.model;

import com.vecore.models.MediaObject;

/**
 * One slot of an AE template that the user fills: a picture, a video or a text, where it starts in the
 * template and how long it lasts (seconds), the media put in it and its thumbnail.
 */
public class AEMediaInfo {

    public enum MediaType {
        IMAGE, VIDEO, TEXT
    }

    private final MediaType type;
    private final float startTime;
    private final float duration;
    private MediaObject mediaObject;
    private String thumbPath;

    public AEMediaInfo(MediaType type, float startTime, float duration) {
        this.type = type;
        this.startTime = startTime;
        this.duration = duration;
    }

    public MediaType getType() {
        return type;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getDuration() {
        return duration;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    public void setMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}
