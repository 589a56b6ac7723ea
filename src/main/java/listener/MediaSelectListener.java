package listener;

import android.view.MotionEvent;

/** Callback interface; the methods that its listeners implement. */
public interface MediaSelectListener {
    void onItemTouch(int position, MotionEvent event, int[] point);

    void onItemCheckChanged(int position, boolean selected);
}
