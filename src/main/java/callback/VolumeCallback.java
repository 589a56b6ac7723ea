package callback;

/** The volume panel reads and sets a sound's volume (0 to 100) and closes with confirm. */
public interface VolumeCallback {

    void setVolume(int volume);

    int getVolume();

    void onSure();
}
