package core;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The edit screen that is open now: AbstractEditActivity registers itself when it is created and
 * unregisters when it is destroyed. Held weakly, so a screen that is gone is never kept.
 */
public class ActivityRegistry {
    private static final ActivityRegistry INSTANCE = new ActivityRegistry();

    private WeakReference<Activity> current;

    private ActivityRegistry() {
    }

    public static ActivityRegistry getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity) {
        current = new WeakReference<>(activity);
    }

    public void unregister() {
        current = null;
    }
}
