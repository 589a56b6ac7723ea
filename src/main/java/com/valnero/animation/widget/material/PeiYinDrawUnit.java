package com.valnero.animation.widget.material;

import android.media.MediaMetadataRetriever;

/**
 * A voice-over (pei yin) or other sound of an animation video: a sound file played from
 * beginTimeUs to endTimeUs at volume (0 to 1, more to amplify), under a name shown on its track
 * (its words, or "背景音乐" for the background music). It draws nothing.
 */
public class PeiYinDrawUnit extends DrawUnit {

    private String name;
    private String path;
    private float volume = 1f;
    private long audioDurationUs = -1;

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
        audioDurationUs = -1;
    }

    /**
     * The length of the sound file (µs), read once; when the file can't be read, the unit's own span.
     */
    public long getAudioDurationUs() {
        if (audioDurationUs < 0) {
            long durationUs = getEndTimeUs() - getBeginTimeUs();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (ms != null) {
                    durationUs = Long.parseLong(ms) * 1000;
                }
            } catch (RuntimeException ignored) {
                // unreadable: the unit's span stands
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                    // nothing held
                }
            }
            audioDurationUs = durationUs;
        }
        return audioDurationUs;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }
}
