// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

/** A sound added to a pad: its file, start time, looping and volume. */
public class AudioLayer {
    private final String path;
    private final long startTimeUs;
    private boolean looping;
    private float volume = 1.0f;

    public AudioLayer(String path, long startTimeUs) {
        this.path = path;
        this.startTimeUs = startTimeUs;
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
