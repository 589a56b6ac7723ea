package com.dalrivio.publik.tts;

/** Told how a synthesis into a file ended: the file of the speech, or the failure. */
public interface TtsResultListener {
    default void onSaved(String path) {
    }

    default void onFailed() {
    }
}
