package app.transform;

/** Told each time an animated transform value moves to another progress. */
public interface LayerPositionInfo {
    void onValueChanged();
}
