package com.dalrivio.publik.tts;

import android.speech.tts.UtteranceProgressListener;

/** Hears the engine's progress and tells the state listener when a preview is spoken to its end. */
public class TtsCallback extends UtteranceProgressListener {

    private final TtsStateListener listener;
    /** The synthesis into a file: it reports through the helper, not as a spoken preview. */
    TtsHelper helper;

    public TtsCallback(TtsStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart(String utteranceId) {
    }

    @Override
    public void onDone(String utteranceId) {
        if (helper != null && helper.onDone(utteranceId)) {
            return;
        }
        if (listener != null) {
            listener.onSpeakComplete();
        }
    }

    @Override
    public void onError(String utteranceId) {
        if (helper != null) {
            helper.onError(utteranceId);
        }
    }
}
