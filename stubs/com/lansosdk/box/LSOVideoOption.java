// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

import com.lansosdk.videoeditor.MediaInfo;

/** A video file to add to a pad, with its options; its size comes from the file. */
public class LSOVideoOption {
    private final String path;
    private final MediaInfo info;
    private boolean looping;
    private float audioVolume = 1.0f;
    private boolean audioMute;

    public LSOVideoOption(String path) throws Exception {
        this.path = path;
        this.info = new MediaInfo(path);
        if (!info.prepare()) {
            throw new Exception("LSOVideoOption: can't read video " + path);
        }
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return info.getWidth();
    }

    public int getHeight() {
        return info.getHeight();
    }

    public long getDurationUs() {
        return (long) (info.vDuration * 1000000L);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setAudioVolume(float volume) {
        this.audioVolume = volume;
    }

    public float getAudioVolume() {
        return audioVolume;
    }

    public void setAudioMute() {
        this.audioMute = true;
    }

    public boolean isAudioMute() {
        return audioMute;
    }
}
