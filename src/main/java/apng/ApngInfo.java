/*
 * Holds a source path, a type code from the TYPE_ constants, and playback timing: the per-frame
 * interval, the frame count and the total time in milliseconds. The timing fields stay 0 until
 * set, which ApngConverter does only for animated files.
 */
package apng;

import java.io.Serializable;

/**
 * 表情包信息
 *
 */

public class ApngInfo implements Serializable {
    public static final int TYPE_GIF = 0;
    public static final int TYPE_WEBP = 1;
    public static final int TYPE_APNG = 2;
    public static final int TYPE_PNG = 3;

    private String apngPath;
    /**
     * Milliseconds between frames, taken from the first frame's delay.
     */
    private long intervalMs;
    private int totalFrameCount;
    private long totalTimeMs;
    private int type;

    public ApngInfo(String path, int type) {
        this.apngPath = path;
        this.type = type;
    }

    public String getApngPath() {
        return apngPath;
    }

    public long getIntervalMs() {
        return intervalMs;
    }

    public int getTotalFrameCount() {
        return totalFrameCount;
    }

    public long getTotalTimeMs() {
        return totalTimeMs;
    }

    public int getType() {
        return type;
    }

    public void setApngPath(String apngPath) {
        this.apngPath = apngPath;
    }

    public void setIntervalMs(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    public void setTotalFrameCount(int totalFrameCount) {
        this.totalFrameCount = totalFrameCount;
    }

    public void setTotalTimeMs(long totalTimeMs) {
        this.totalTimeMs = totalTimeMs;
    }

    public void setType(int type) {
        this.type = type;
    }
}
