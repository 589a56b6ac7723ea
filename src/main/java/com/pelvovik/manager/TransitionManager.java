package com.pelvovik.manager;

import android.content.Context;
import android.text.TextUtils;

import com.pelvovik.model.TransitionInfo;
import com.vecore.VECoreHelper;
import com.vecore.models.Transition;
import com.vecore.models.TransitionType;
import com.vecore.models.customfilter.ITransition;

import java.util.HashMap;
import java.util.Random;

/**
 * Registers downloaded transition packages with the engine once (remembering the engine id of
 * each url) and makes the engine transition of a TransitionInfo.
 */
public class TransitionManager {

    private static volatile TransitionManager instance;

    private final HashMap<String, Integer> filterIds = new HashMap<>();
    private final Random random = new Random();

    public static TransitionManager getInstance() {
        if (instance == null) {
            synchronized (TransitionManager.class) {
                if (instance == null) {
                    instance = new TransitionManager();
                }
            }
        }
        return instance;
    }

    private TransitionManager() {
    }

    /** Engine id of the package downloaded from url, or 0 when it is not registered. */
    public int getFilterId(String url) {
        Integer id = url == null ? null : filterIds.get(url);
        return id == null ? 0 : id;
    }

    /**
     * The transition of info. A package not yet registered (id 0) is registered from its local
     * path, and info keeps the engine id.
     */
    public Transition fixTransition(Context context, TransitionInfo info, int id) {
        if (id == 0 && !info.isBuiltIn()) {
            id = getFilterId(info.getUrl());
            if (id == 0 && !TextUtils.isEmpty(info.getLocalPath())) {
                ITransition registered = VECoreHelper.registerTransition(info.getLocalPath());
                if (registered != null) {
                    id = registered.getId();
                }
            }
            if (id != 0) {
                info.setCoreFilterId(id);
                if (info.getUrl() != null) {
                    filterIds.put(info.getUrl(), id);
                }
            }
        }
        // A registered package is the engine's custom transition; one that could not be
        // registered is marked as an error.
        Transition transition = id != 0 ? new Transition(id) : new Transition(TransitionType.TRANSITION_NULL);
        transition.setTitle(info.getName());
        transition.setIsError(id == 0 && !info.isBuiltIn());
        return transition;
    }

    /** One of the engine's own transitions, picked at random. */
    public Transition getRandom(Context context) {
        TransitionType[] types = TransitionType.values();
        return new Transition(types[random.nextInt(types.length)]);
    }
}
