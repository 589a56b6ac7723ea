package picker;

import android.view.MotionEvent;

/** The selected-media strip: an item's selection changed, or it is being dragged (its window location). */
public interface SelectCallback {
    void onSelectChanged(int position, boolean selected);

    void onDrag(int position, MotionEvent event, int[] location);
}
