package events;

import android.app.Activity;

import core.ActivityRegistry;

/**
 * The cover editing screen's name for the registry of the open edit screen (core.ActivityRegistry):
 * CoverNewActivity registers itself when it is created and unregisters when it is destroyed.
 */
public class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity) {
        ActivityRegistry.getInstance().register(activity);
    }

    public void unregister() {
        ActivityRegistry.getInstance().unregister();
    }
}
