package app.media;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects handed from one editor screen to the next that are too big for an Intent (the scene
 * being edited, under "intent_extra_scene").
 */
public final class EffectCache {

    private static final EffectCache INSTANCE = new EffectCache();

    private final Map<String, Object> values = new HashMap<>();

    private EffectCache() {
    }

    public static EffectCache getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(String key) {
        return (T) values.get(key);
    }

    public synchronized void clear() {
        values.clear();
    }

    public void release() {
        clear();
    }
}
