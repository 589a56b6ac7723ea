package callback;

/** The host of an edit panel (filter, toning, beauty, music, media, segment, sticker): told when the user confirms the panel. */
public interface EditCallback {
    void onSure();
}
