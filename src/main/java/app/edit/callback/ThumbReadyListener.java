package app.edit.callback;

public interface ThumbReadyListener {
}
