package timeline;

import android.view.View;

/** Callback interface; the methods that its listeners implement. */
public interface TimelineScrollListener {
    default void onScrollStart(View v, int l, int t, boolean fromUser) {
    }

    default void onScrollProgress(View v, int l, int t, boolean fromUser) {
    }

    void onScrollEnd(View v, int l, int t, boolean fromUser);

    default void onScrolling(View v, int deltaX, int activePointerId, boolean touching) {
    }

    default void onScrollBegin(View view, int pos, int increment, boolean onLeft) {
    }
}
