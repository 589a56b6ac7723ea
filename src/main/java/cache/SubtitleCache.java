package cache;

import com.pelvovik.model.StyleInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The subtitle styles listed this session, one an id (pid), in the order they came: the later
 * entry of an id replaces the earlier.
 */
public class SubtitleCache {

    private static final SubtitleCache INSTANCE = new SubtitleCache();

    private final LinkedHashMap<Integer, StyleInfo> styles = new LinkedHashMap<>();

    private SubtitleCache() {
    }

    public static SubtitleCache getInstance() {
        return INSTANCE;
    }

    public synchronized void put(StyleInfo info) {
        styles.put(info.pid, info);
    }

    public synchronized ArrayList<StyleInfo> getAll() {
        return new ArrayList<>(styles.values());
    }
}
