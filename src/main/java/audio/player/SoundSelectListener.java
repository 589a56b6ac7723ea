/*
 * Reports a selected SoundInfo item, or that the selection was closed.
 */
package audio.player;

import com.pelvovik.model.SoundInfo;

public interface SoundSelectListener {
    void onSoundSelected(SoundInfo item);

    void onClose();
}
