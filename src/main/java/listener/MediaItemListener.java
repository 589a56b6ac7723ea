package listener;

import android.view.MotionEvent;

/** Callback interface; the methods that its listeners implement. */
public interface MediaItemListener {
    void onItemTouch(int position, MotionEvent event, int[] size);

    void onItemClick(int position, boolean click);
}
