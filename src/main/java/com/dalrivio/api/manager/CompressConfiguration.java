/*
 * Holds a fixed set of compression settings, filled in by the Builder. Calling get() copies the
 * Builder's current values, so changing the Builder later leaves configs already made unchanged. A
 * setter that is never called leaves its value at false, 0 or null.
 */
package com.dalrivio.api.manager;

/**
 * How a video is compressed: hardware encoding or not, the bit rate (Mbps), the output size and
 * frame rate, and where the result is saved. Made by its Builder.
 */
public class CompressConfiguration {

    private final boolean enableHWCode;
    private final float bitRate;
    private final int videoWidth;
    private final int videoHeight;
    private final int frameRate;
    private final String savePath;

    /**
     * Private, so Builder.get() is the only way to make one; every field is copied here.
     */
    private CompressConfiguration(Builder builder) {
        enableHWCode = builder.enableHWCode;
        bitRate = builder.bitRate;
        videoWidth = builder.videoWidth;
        videoHeight = builder.videoHeight;
        frameRate = builder.frameRate;
        savePath = builder.savePath;
    }

    public boolean isEnableHWCode() {
        return enableHWCode;
    }

    public float getBitRate() {
        return bitRate;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public String getSavePath() {
        return savePath;
    }

    public static class Builder {
        private boolean enableHWCode;
        private float bitRate;
        private int videoWidth;
        private int videoHeight;
        private int frameRate;
        private String savePath;

        public Builder enableHWCode(boolean enable) {
            enableHWCode = enable;
            return this;
        }

        public Builder setBitRate(float bitRate) {
            this.bitRate = bitRate;
            return this;
        }

        /**
         * Width and height are always set together, in output pixels.
         */
        public Builder setVideoSize(int width, int height) {
            videoWidth = width;
            videoHeight = height;
            return this;
        }

        public Builder setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public Builder setSavePath(String savePath) {
            this.savePath = savePath;
            return this;
        }

        /**
         * May be called more than once; each call gives a new config from the values set so far.
         */
        public CompressConfiguration get() {
            return new CompressConfiguration(this);
        }
    }
}
