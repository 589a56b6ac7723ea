/*
 * Receives the chosen music item, or notice that the pick was cancelled.
 */
package app.edit.callback;

import com.pelvovik.model.AudioMusicInfo;

public interface MusicPickListener {
    void onMusicSelected(AudioMusicInfo item);

    void onCancel();
}
