/*
 * Declares playback and editing controls for a music clip: seeking, duration, start time, volume
 * and filter selection.
 */
package misc;

import com.vecore.models.MusicFilterType;

public interface MusicEditor {
    void seekTo(int time);
    int getDuration2();
    void setStartTime(int startTime);
    int getVolume();

    void setVolume(int volume);

    int getFilterIndex();

    void setFilter(MusicFilterType type, int index);
}
