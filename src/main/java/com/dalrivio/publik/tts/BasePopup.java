package com.dalrivio.publik.tts;

import androidx.annotation.NonNull;

import loader.HostUtils;

/**
 * Base of the online list loaders (templates, music templates): keeps the callback that the
 * results go to and whether the load was cancelled; once cancelled nothing more is reported.
 */
public class BasePopup {
    public final HostUtils callback;
    public volatile boolean cancelled = false;

    public BasePopup(@NonNull HostUtils callback) {
        this.callback = callback;
    }

    /** Tells the callback that nothing could be loaded, unless the load was cancelled. */
    protected void onFailed() {
        if (!cancelled && callback != null) {
            callback.onFailed();
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
