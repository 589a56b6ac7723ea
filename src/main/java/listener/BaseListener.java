package listener;

/** Base of the camera's panel listeners; the music panel reports a click and the chosen music path (null when cleared). */
public interface BaseListener {
    default void onMusicClick() {
    }

    default void onMusicChanged(String path) {
    }
}
