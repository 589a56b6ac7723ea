// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

import com.lansosdk.videoeditor.MediaInfo;

/**
 * A media file for the edit player: a video or a picture, or a colour video with its mask video.
 * Its size and duration come from the file.
 */
public class LSOAsset {
    private final String path;
    private final String maskPath;
    private final MediaInfo info;

    public LSOAsset(String path) throws Exception {
        this(path, null);
    }

    public LSOAsset(String colorPath, String maskPath) throws Exception {
        this.path = colorPath;
        this.maskPath = maskPath;
        this.info = new MediaInfo(colorPath);
        if (!info.prepare()) {
            throw new Exception("LSOAsset: can't read " + colorPath);
        }
    }

    public String getPath() {
        return path;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public int getWidth() {
        return info.getWidth();
    }

    public int getHeight() {
        return info.getHeight();
    }

    /** 0 for a picture. */
    public long getDurationUs() {
        return (long) (info.vDuration * 1000000L);
    }

    public boolean isVideo() {
        return info.vDuration > 0;
    }

    public boolean hasAudio() {
        return info.isHaveAudio();
    }
}
