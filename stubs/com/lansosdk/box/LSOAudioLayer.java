// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

import com.lansosdk.videoeditor.MediaInfo;

/** A sound of the edit player: its file, start in the composition, cut range and volume. */
public class LSOAudioLayer {
    private final String path;
    private final long originalDurationUs;
    private long startTimeOfComp;
    private long cutStartUs;
    private long cutEndUs;
    private float audioVolume = 1.0f;
    private boolean looping;

    public LSOAudioLayer(String path, long startTimeOfComp) {
        this.path = path;
        this.startTimeOfComp = startTimeOfComp;
        MediaInfo info = new MediaInfo(path);
        this.originalDurationUs = info.prepare() ? (long) (info.aDuration * 1000000L) : 0;
        this.cutEndUs = originalDurationUs;
    }

    public String getPath() {
        return path;
    }

    public long getStartTimeOfComp() {
        return startTimeOfComp;
    }

    public void setStartTimeOfComp(long timeUs) {
        this.startTimeOfComp = timeUs;
    }

    public long getOriginalDurationUs() {
        return originalDurationUs;
    }

    /** Plays only startUs to endUs of the file. */
    public void setCutDurationUs(long startUs, long endUs) {
        this.cutStartUs = Math.max(0, startUs);
        this.cutEndUs = endUs;
    }

    public long getCutStartTimeUs() {
        return cutStartUs;
    }

    public long getCutEndTimeUs() {
        return cutEndUs;
    }

    public long getDurationUs() {
        return Math.max(0, cutEndUs - cutStartUs);
    }

    public float getAudioVolume() {
        return audioVolume;
    }

    public void setAudioVolume(float volume) {
        this.audioVolume = volume;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }
}
