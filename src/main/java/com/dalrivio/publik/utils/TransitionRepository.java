package com.dalrivio.publik.utils;

import android.content.Context;

import com.dalrivio.publik.model.TransitionInfo2;
import com.pelvovik.model.TransitionInfo;

import java.util.ArrayList;
import java.util.List;

import store.TransitionStore;

/** The transitions saved on this device whose file is there, as {@link PlaybackControl} registers them. */
public class TransitionRepository {

    private static final TransitionRepository INSTANCE = new TransitionRepository();

    private final List<TransitionInfo2> transitions = new ArrayList<>();

    private TransitionRepository() {
    }

    public static TransitionRepository getInstance() {
        return INSTANCE;
    }

    /** Reads the saved transitions again, keeping those whose file is on the device. */
    public synchronized void init(Context context) {
        transitions.clear();
        for (TransitionInfo info : TransitionStore.getInstance().getAll()) {
            if (info.isExistFile(context)) {
                transitions.add(new TransitionInfo2(info));
            }
        }
    }

    public synchronized List<TransitionInfo2> getTransitionList() {
        return new ArrayList<>(transitions);
    }
}
