package events;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The cover editing screen that is open now: CoverNewActivity registers itself when it is created
 * and unregisters when it is destroyed. Held weakly, so a closed screen is never kept.
 */
public class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    private WeakReference<Activity> current;

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity) {
        current = new WeakReference<>(activity);
    }

    public void unregister() {
        current = null;
    }
}
