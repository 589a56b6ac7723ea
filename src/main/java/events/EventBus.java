package events;

import java.lang.ref.WeakReference;

/**
 * The one subscriber of the cover editing screen's events: it registers when created and
 * unregisters when destroyed. Held weakly, so a closed screen is never kept.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    private WeakReference<Object> subscriber;

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(Object object) {
        subscriber = new WeakReference<>(object);
    }

    public void unregister() {
        subscriber = null;
    }
}
