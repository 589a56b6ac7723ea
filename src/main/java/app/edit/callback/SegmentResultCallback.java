package app.edit.callback;

public interface SegmentResultCallback {
}
