package callback;

/**
 * The editor behind the volume panel: it gives and takes the music's volume (mix factor, 0 to 100)
 * and closes the panel on onSure. An implementer writes either setVolume/getVolume or
 * setMixFactor/getMixFactor; each pair hands on to the other.
 */
public interface VolumeCallback {
    default void setVolume(int volume) {
        setMixFactor(volume);
    }

    default int getVolume() {
        return getMixFactor();
    }

    default void setMixFactor(int volume) {
        setVolume(volume);
    }

    default int getMixFactor() {
        return getVolume();
    }

    void onSure();
}
