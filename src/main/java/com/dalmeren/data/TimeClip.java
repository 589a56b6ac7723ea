/*
 * Clip range held both in milliseconds and in frames. Each setter stores one form and recomputes
 * the other from the shared frameRate, so the two stay paired only while frameRate is unchanged.
 */
package com.dalmeren.data;

/**
 * 时长剪辑
 */
public class TimeClip {

    /**
     * Shared by every instance and read on each conversion, so it must be set before any setter
     * runs. At 0, msToFrames gives 0 and framesToMs gives Long.MAX_VALUE for a positive frame.
     */
    public static float frameRate;// 帧率（每秒帧数）
    private boolean enabled;
    private String label = "";
    private long startMs = 0;
    private long endMs = -1;
    private int startFrame;
    private int endFrame;
    private String path;

    /**
     * 毫秒转帧
     *
     * @param ms 毫秒
     */
    private int msToFrames(long ms) {
        // Truncates toward zero: at 30 fps, 50 ms is 1.5 frames and gives 1.
        return (int) (ms * frameRate / 1000f);
    }

    /**
     * 帧转毫秒
     *
     * @param frame 帧
     */
    private long framesToMs(int frame) {
        // At 25 fps, frame 1 gives 40 ms. The product frame * 1000 is computed in int before the
        // float division.
        return (long) (frame * 1000 / frameRate);
    }

    /**
     * Copies the millisecond values through the setters, so the copy's frames are recomputed from
     * the current frameRate rather than taken from this clip.
     */
    public TimeClip copy() {
        TimeClip timeClip = new TimeClip();
        timeClip.setLabel(label);
        timeClip.setStartMs(startMs);
        timeClip.setEndMs(endMs);
        timeClip.setEnabled(enabled);
        timeClip.setPath(path);
        return timeClip;
    }

    public long getEndMs() {
        return endMs;
    }

    public String getPath() {
        return path;
    }

    public int getStartFrame() {
        return startFrame;
    }

    public int getEndFrame() {
        return endFrame;
    }

    public long getStartMs() {
        return startMs;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEndMs(long endMs) {
        this.endMs = endMs;
        endFrame = msToFrames(endMs);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStartFrame(int startFrame) {
        this.startFrame = startFrame;
        startMs = framesToMs(startFrame);
    }

    public void setEndFrame(int endFrame) {
        endMs = framesToMs(endFrame);
        this.endFrame = endFrame;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStartMs(long startMs) {
        this.startMs = startMs;
        startFrame = msToFrames(startMs);
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
