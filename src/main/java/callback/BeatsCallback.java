package callback;

import com.pelvovik.model.SoundInfo;

/**
 * The host of the beats panel: it holds the music the beats are set on, adds or removes it, and
 * closes the panel.
 */
public interface BeatsCallback {
    SoundInfo getSoundInfo();

    void onAddMusic();

    void onDeleteMusic();

    void onClose();
}
