package com.pelvovik.model;

/** A mask shape of the server list once unpacked: the picture that cuts the media, and whether it repeats as a tile. */
public class MaskConfig {

    private final String mediaPath;
    private final boolean repeat;

    public MaskConfig(String mediaPath, boolean repeat) {
        this.mediaPath = mediaPath;
        this.repeat = repeat;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public boolean isRepeat() {
        return repeat;
    }
}
