package host;

import com.pelvovik.model.MOInfo;

/**
 * A (pad) editor screen that takes over the mosaic item being edited: the menu reads back the
 * item that the screen now holds, and tells it once the item changed.
 */
public interface ActivityResultHandler {

    /** The item the screen holds after it seeked to it. */
    EditResult getEditResult();

    /** The item with this id was changed in the menu. */
    void onMenuEdited(int id);

    /** The screen's current edit result. */
    class EditResult {
        public MOInfo info;

        public EditResult(MOInfo info) {
            this.info = info;
        }
    }
}
