package app.player.callback;

import android.view.View;

/**
 * Notifies when a view is added, or removed when isAdd is false.
 */
public interface ViewCallback {

    void onViewChanged(View view, boolean isAdd);
}
