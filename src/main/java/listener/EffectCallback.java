package listener;

import android.view.MotionEvent;

import com.pelvovik.model.ImageItem;

/**
 * What the media picker's lists ask of the picker screen. The two picker fragments name some calls
 * differently (onMediaTouch, onMediaCheckChanged, isExtPhotoEnabled, isAddVisible); those hand on
 * to the one method of each job.
 */
public interface EffectCallback {
    void onItemTouch(ImageItem item, MotionEvent event, int[] shapePaths);

    void onEdit(int position);

    /** A media item was picked (click) or its check box changed. */
    void onItemSelected(ImageItem item, boolean selected);

    /** Whether the list starts with the entry to an outside album. */
    boolean showExtEntry();

    /** Whether one more item may be added to the selection. */
    boolean canAddItem();

    default void onMediaTouch(ImageItem item, MotionEvent event, int[] point) {
        onItemTouch(item, event, point);
    }

    default void onMediaCheckChanged(ImageItem item, boolean selected) {
        onItemSelected(item, selected);
    }

    default boolean isExtPhotoEnabled() {
        return showExtEntry();
    }

    default boolean isAddVisible() {
        return canAddItem();
    }
}
