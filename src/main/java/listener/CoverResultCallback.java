package listener;

import com.pelvovik.model.MediaCoverInfo;

/** Callback interface; the methods that its listeners implement. */
public interface CoverResultCallback {
    default void onCancel() {
    }

    default void onError(String message) {
    }

    default void onResult(MediaCoverInfo coverInfo) {
    }

    default void onImportMedia() {
    }

    default void onEditCover(String media) {
    }

    default void onCoverResult(MediaCoverInfo info) {
    }
}
