// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

/** Export settings of a video: size, aspect ratio, bit rates, frame rate, background, audio. */
public class VideoConfig {
    private int videoWidth;
    private int videoHeight;
    private float aspectRatio;
    private int aspectMode;
    private int videoEncodingBitRate = 4000 * 1000;
    private int videoFrameRate = 30;
    private int backgroundColor;
    private int audioChannels = 2;
    private int audioSampleRate = 44100;
    private int audioBitRate = 128 * 1000;
    private boolean hasAudio = true;

    public VideoConfig() {
    }

    public VideoConfig setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        if (height > 0) {
            aspectRatio = width / (float) height;
        }
        return this;
    }
    public int getVideoWidth() { return videoWidth; }
    public int getVideoHeight() { return videoHeight; }
    public VideoConfig setAspectRatio(int mode, float ratio) {
        aspectMode = mode;
        aspectRatio = ratio;
        return this;
    }
    public float getAspectRatio() { return aspectRatio; }
    public VideoConfig setVideoEncodingBitRate(int bitRate) { videoEncodingBitRate = bitRate; return this; }
    public int getVideoEncodingBitRate() { return videoEncodingBitRate; }
    public VideoConfig setVideoFrameRate(int frameRate) { videoFrameRate = frameRate; return this; }
    public int getVideoFrameRate() { return videoFrameRate; }
    public VideoConfig setBackgroundColor(int color) { backgroundColor = color; return this; }
    public int getBackgroundColor() { return backgroundColor; }
    public VideoConfig setAudioEncodingParameters(int channels, int sampleRate, int bitRate) {
        audioChannels = channels;
        audioSampleRate = sampleRate;
        audioBitRate = bitRate;
        return this;
    }
    public VideoConfig enableAudio(boolean hasAudio) { this.hasAudio = hasAudio; return this; }
    public boolean hasAudio() { return hasAudio; }
}
