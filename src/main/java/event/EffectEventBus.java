package event;

import com.pelvovik.model.EffectFilterInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The effects the app knows of (from the server lists and those applied), one entry per effect id:
 * the lists save them here, an applied effect is posted to update its entry, and the collect list
 * reads them back.
 */
public class EffectEventBus {
    private static final EffectEventBus INSTANCE = new EffectEventBus();
    private final Map<Integer, EffectFilterInfo> effects = new LinkedHashMap<>();

    public static EffectEventBus getInstance() {
        return INSTANCE;
    }

    public synchronized void post(EffectFilterInfo info) {
        if (info != null) effects.put(info.getId(), info);
    }

    public synchronized void update(EffectFilterInfo info) {
        post(info);
    }

    public synchronized void saveAll(List<EffectFilterInfo> list) {
        if (list == null) return;
        for (EffectFilterInfo info : list) post(info);
    }

    public synchronized List<EffectFilterInfo> getAll() {
        return new ArrayList<>(effects.values());
    }

    public synchronized List<EffectFilterInfo> getEffectList() {
        return getAll();
    }
}
