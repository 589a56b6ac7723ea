// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.recorder.api;

/** Settings of a camera recording. */
public class RecorderConfig {
    private int videoWidth, videoHeight;
    private int videoFrameRate = 30;
    private int videoBitrate;
    private int keyFrameTime = 1;
    private boolean enableFront = true;
    private boolean enableBeautify;
    private int beautifyLevel;
    private String whiteBalance;
    private boolean zOrderMediaOverlay;
    private boolean zOrderOnTop;

    public RecorderConfig setVideoSize(int width, int height) { videoWidth = width; videoHeight = height; return this; }
    public int getVideoWidth() { return videoWidth; }
    public int getVideoHeight() { return videoHeight; }
    public RecorderConfig setVideoFrameRate(int rate) { videoFrameRate = rate; return this; }
    public int getVideoFrameRate() { return videoFrameRate; }
    public RecorderConfig setVideoBitrate(int bitrate) { videoBitrate = bitrate; return this; }
    public int getVideoBitrate() { return videoBitrate; }
    public RecorderConfig setKeyFrameTime(int seconds) { keyFrameTime = seconds; return this; }
    public int getKeyFrameTime() { return keyFrameTime; }
    public RecorderConfig setEnableFront(boolean front) { enableFront = front; return this; }
    public boolean isEnableFront() { return enableFront; }
    public RecorderConfig setEnableBeautify(boolean enable) { enableBeautify = enable; return this; }
    public boolean isEnableBeautify() { return enableBeautify; }
    public RecorderConfig setBeauitifyLevel(int level) { beautifyLevel = level; return this; }
    public int getBeautifyLevel() { return beautifyLevel; }
    public RecorderConfig setWhiteBalance(String whiteBalance) { this.whiteBalance = whiteBalance; return this; }
    public String getWhiteBalance() { return whiteBalance; }
    public RecorderConfig setZOrderMediaOverlay(boolean overlay) { zOrderMediaOverlay = overlay; return this; }
    public boolean isZOrderMediaOverlay() { return zOrderMediaOverlay; }
    public RecorderConfig setZOrderOnTop(boolean onTop) { zOrderOnTop = onTop; return this; }
    public boolean isZOrderOnTop() { return zOrderOnTop; }
}
