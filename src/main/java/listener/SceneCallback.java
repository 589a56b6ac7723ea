package listener;

/** Tells the host that an editing panel has finished, with its result code. */
public interface SceneCallback {
    void onResult(int result);
}
