package com.dalrivio.publik.model;

import com.pelvovik.model.TransitionInfo;
import com.vecore.models.TransitionType;

/**
 * A saved transition as the transition registry loads it: the stored {@link TransitionInfo} with
 * the engine's built-in type when registering it named one.
 */
public class TransitionInfo2 extends TransitionInfo {

    private TransitionType transitionType;

    public TransitionInfo2(TransitionInfo info) {
        super(info.getUrl(), info.getCover(), info.getName(), info.getLocalPath(), info.getUpdatetime());
        setCoreFilterId(info.getId());
    }

    /** The id the engine registered the transition under (0 before). */
    public int getCoreFilterId() {
        return getId();
    }

    public void setType(TransitionType type) {
        transitionType = type;
    }
}
