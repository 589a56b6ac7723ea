package com.dalrivio.publik.utils;

import android.content.Context;
import android.text.TextUtils;

import com.vecore.VECoreHelper;
import com.vecore.models.customfilter.IEffect;
import com.dalrivio.publik.model.EffectItem;

import java.util.HashMap;
import java.util.Map;

/**
 * The effects registered with the video engine in this run: the engine's id of each effect file, and
 * the effect item of each id (its colour and length on the time line).
 */
public class EffectResourceManager {

    private static EffectResourceManager instance;

    private final Map<String, Integer> filterIds = new HashMap<>();
    private final Map<Integer, EffectItem> items = new HashMap<>();

    private EffectResourceManager() {
    }

    public static synchronized EffectResourceManager getInstance() {
        if (instance == null) {
            instance = new EffectResourceManager();
        }
        return instance;
    }

    /** The engine's id of the effect file, 0 when it is not registered. */
    public synchronized int getFilterId(String file) {
        if (TextUtils.isEmpty(file)) {
            return 0;
        }
        Integer id = filterIds.get(file);
        return id == null ? 0 : id;
    }

    public synchronized void putFilterId(String file, int filterId) {
        if (!TextUtils.isEmpty(file) && filterId != 0) {
            filterIds.put(file, filterId);
        }
    }

    /** The registered effect item with the engine's id, or null. */
    public synchronized EffectItem getEffectItem(int filterId) {
        return items.get(filterId);
    }

    /**
     * Registers the effect's downloaded folder with the engine; the item gets the engine's id.
     * False when the folder is missing or the engine refuses it.
     */
    public synchronized boolean registerEffect(Context context, EffectItem item) {
        if (item == null || TextUtils.isEmpty(item.getLocalPath())) {
            return false;
        }
        IEffect effect = VECoreHelper.registerEffect(item.getLocalPath());
        if (effect == null) {
            return false;
        }
        item.setCoreFilterId(effect.getId());
        items.put(effect.getId(), item);
        return true;
    }
}
