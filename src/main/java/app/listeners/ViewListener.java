/*
 * Callback that receives a View through onViewReady.
 */
package app.listeners;

import android.view.View;

public interface ViewListener {
    void onViewReady(View view);
}
