package app.cache;

import android.content.Context;

import com.pelvovik.model.StyleInfo;

import java.util.ArrayList;

import store.StyleStore;

/** The caption styles of the subtitle screen's session: the stored ones, loaded on demand. */
public class SessionRegistry {

    private static final SessionRegistry INSTANCE = new SessionRegistry();

    private final ArrayList<StyleInfo> styles = new ArrayList<>();

    private SessionRegistry() {
    }

    public static SessionRegistry getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        loadStyles();
    }

    /** Reads the stored styles (of the server's lists and the local ones) again. */
    public synchronized void loadStyles() {
        styles.clear();
        styles.addAll(StyleStore.getInstance().getAll(true));
        styles.addAll(StyleStore.getInstance().getAll(false));
    }

    /** The style with this pid, or null. */
    public synchronized StyleInfo getStyle(int styleId) {
        for (StyleInfo info : styles) {
            if (info.pid == styleId) {
                return info;
            }
        }
        return null;
    }

    public void reset() {
        loadStyles();
    }

    public synchronized void clear() {
        styles.clear();
    }
}
