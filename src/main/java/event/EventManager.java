package event;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The screens that take the app's events, kept as weak references so that a closed screen is let go
 * without being unregistered.
 */
public class EventManager {
    private static final EventManager INSTANCE = new EventManager();
    private final List<WeakReference<Object>> receivers = new ArrayList<>();

    public static EventManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object receiver) {
        for (Iterator<WeakReference<Object>> it = receivers.iterator(); it.hasNext(); ) {
            Object o = it.next().get();
            if (o == null) {
                it.remove();
            } else if (o == receiver) {
                return;
            }
        }
        receivers.add(new WeakReference<>(receiver));
    }
}
