// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

/** A sound added to a pad: its file, start time, the part of the file used, looping and volume. */
public class AudioLayer {
    private final String path;
    private final long startTimeUs;
    private final long cutStartUs;
    private final long cutEndUs;
    private boolean looping;
    private float volume = 1.0f;

    public AudioLayer(String path, long startTimeUs) {
        this(path, startTimeUs, 0, -1);
    }

    /** cutEndUs below 0 means to the end of the file. */
    public AudioLayer(String path, long startTimeUs, long cutStartUs, long cutEndUs) {
        this.path = path;
        this.startTimeUs = startTimeUs;
        this.cutStartUs = cutStartUs;
        this.cutEndUs = cutEndUs;
    }

    public String getPath() {
        return path;
    }

    public long getStartTimeUs() {
        return startTimeUs;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }
}
