/*
 * Click listener that forwards to onSafeClick only when at least 5 ms have passed since the last
 * forwarded click; dropped clicks do not reset the timer. lastClickTime starts at 0, so the first
 * click always passes.
 */
package app.edit.callback;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long current = System.currentTimeMillis();
        long time = current - lastClickTime;
        if (time >= 5) {
            lastClickTime = current;
            onSafeClick(v);
        }
    }

    protected abstract void onSafeClick(View v);
}
