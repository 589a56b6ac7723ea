package app.edit.callback;

/** Told once the thumbnails a loader was asked for are ready to draw. */
public interface ThumbReadyListener {
    void onThumbReady();
}
