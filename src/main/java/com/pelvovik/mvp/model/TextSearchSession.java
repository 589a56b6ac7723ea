package com.pelvovik.mvp.model;

import com.pelvovik.model.bean.FindText;

/**
 * Stand-in: one text search (speech recognition) of a media file through the recognition engine,
 * a device or cloud service that is not part of this build. Without an engine a search reports
 * an error message through its callback, at once.
 */
public class TextSearchSession {

    /**
     * Receives a search's outcome: what was found, or null and an error message.
     */
    public interface Callback {
        void onResult(FindText findText, String errorMessage);
    }

    private final Object engine;
    private final Object resources;
    private String apiKey;
    private boolean cancelled;

    public TextSearchSession(Object engine, Object resources) {
        this.engine = engine;
        this.resources = resources;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void search(String path, Callback callback) {
        if (cancelled || callback == null) {
            return;
        }
        String error;
        if (engine == null || resources == null) {
            error = "Text recognition is not available on this device";
        } else if (apiKey == null || apiKey.isEmpty()) {
            error = "No key for text recognition";
        } else {
            error = "Text recognition is not available in this build";
        }
        callback.onResult(null, error);
    }

    public void cancel() {
        cancelled = true;
    }
}
