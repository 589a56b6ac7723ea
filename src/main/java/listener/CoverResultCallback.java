package listener;

import com.pelvovik.model.MediaCoverInfo;

/** Callback interface; the methods that its listeners implement. */
public interface CoverResultCallback {
    default void onCancel() {
    }

    default void onError(String message) {
    }

    /** The cover chosen (null: none); onCoverResult is its other name, so each listener overrides one of the two. */
    default void onResult(MediaCoverInfo coverInfo) {
        onCoverResult(coverInfo);
    }

    default void onImportMedia() {
    }

    default void onEditCover(String media) {
    }

    default void onCoverResult(MediaCoverInfo info) {
        onResult(info);
    }
}
