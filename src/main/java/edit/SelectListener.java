package edit;

import android.view.MotionEvent;

/** Callback interface; the methods that its listeners implement. */
public interface SelectListener {
    void onItemSelected(int position, boolean selected);

    void onItemTouch(int position, MotionEvent event, int[] location);
}
