package com.pelvovik.model;

import com.vecore.models.MediaObject;

/**
 * A media's reverse state: the other-direction media, whether it plays reversed, the range
 * (seconds) it had in the source when it was reversed, and the flip type it had.
 */
public class VideoObjectPack {

    public MediaObject mediaObject;
    public boolean isReverse;
    public float originReverseStartTime;
    public float originReverseEndTime;
    public int type;

    public VideoObjectPack(MediaObject mediaObject, boolean isReverse, float originReverseStartTime,
                           float originReverseEndTime) {
        this.mediaObject = mediaObject;
        this.isReverse = isReverse;
        this.originReverseStartTime = originReverseStartTime;
        this.originReverseEndTime = originReverseEndTime;
    }

    public void setType(int type) {
        this.type = type;
    }
}
