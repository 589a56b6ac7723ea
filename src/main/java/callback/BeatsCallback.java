package callback;

import com.pelvovik.model.SoundInfo;

/** The beats editor's screen: its music (null when none), adding or deleting it, and closing the editor. */
public interface BeatsCallback {

    SoundInfo getSoundInfo();

    void onAddMusic();

    void onDeleteMusic();

    void onClose();
}
