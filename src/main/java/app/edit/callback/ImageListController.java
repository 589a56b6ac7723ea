/*
 * Edits an image list: clear the selection, insert an item, and switch editing on or off.
 */
package app.edit.callback;

import com.pelvovik.model.ImageItem;

public interface ImageListController {

    void clearSelection();

    int insertImage(ImageItem item, boolean selected);

    void setEditable(boolean editable);
}
