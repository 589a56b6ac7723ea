package check;

import com.dalrivio.camera.model.FilterItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the filters downloaded in this run (by their url), so that an applied filter can be
 * told to be one of them.
 */
public class QuaFlagCheck {
    private static QuaFlagCheck instance;

    private final Map<String, FilterItem> filters = new LinkedHashMap<>();

    public static synchronized QuaFlagCheck getInstance() {
        if (instance == null) {
            instance = new QuaFlagCheck();
        }
        return instance;
    }

    /** Records a filter whose file has been downloaded. */
    public synchronized void addFilter(FilterItem item) {
        if (item != null && item.getUrl() != null) {
            filters.put(item.getUrl(), item);
        }
    }

    /** True when the filter of that url is one of the downloaded filters. */
    public synchronized boolean checkUrl(String url) {
        return url != null && filters.containsKey(url);
    }
}
