package com.valnero.animation.widget.material;

/**
 * A voice-over (pei yin) or other sound of an animation video: a sound file played from
 * beginTimeUs to endTimeUs at volume (0 to 1, more to amplify), under a name shown on its track
 * (its words, or "背景音乐" for the background music). It draws nothing.
 */
public class PeiYinDrawUnit extends DrawUnit {

    private String name;
    private String path;
    private float volume = 1f;

    public PeiYinDrawUnit(String name, String path, long beginTimeUs, long endTimeUs) {
        super(0);
        this.name = name;
        this.path = path;
        setBeginTimeUs(beginTimeUs);
        setEndTimeUs(endTimeUs);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The words of the voice-over, as shown on its track: its name. */
    public String getText() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }
}
