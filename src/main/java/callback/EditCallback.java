package callback;

/** A panel's confirm and cancel, heard by the screen that opened it. */
public interface EditCallback {

    void onSure();

    void onCancel();
}
