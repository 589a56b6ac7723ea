package com.dalrivio.publik.tts;

/** Told when a spoken preview ends. */
public interface TtsStateListener {
    void onSpeakComplete();
}
