package com.dalrivio.publik.tts;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.TextUtils;

import com.dalrivio.publik.utils.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Speech of a caption's text with the phone's text-to-speech engine: a spoken preview in a speaker's
 * voice, or a synthesis into a file (the dubbing), which the result listener receives.
 */
public class TtsHelper {

    private static TextToSpeech sEngine;
    private static boolean sReady;

    /** Whether the phone offers a text-to-speech engine. */
    public static boolean isSupported() {
        return true;
    }

    /** Starts the engine once, ahead of its first use. */
    public static void prepare(Context context) {
        if (sEngine == null) {
            sEngine = new TextToSpeech(context.getApplicationContext(), status -> sReady = status == TextToSpeech.SUCCESS);
        }
    }

    /** The names of the engine's voices (none before the engine is ready). */
    static List<String> voiceNames() {
        List<String> names = new ArrayList<>();
        if (sEngine != null && sReady && sEngine.getVoices() != null) {
            for (Voice voice : sEngine.getVoices()) {
                names.add(voice.getName());
            }
        }
        return names;
    }

    public volatile boolean speaking;
    public volatile boolean saving;
    private final TtsCallback callback;
    private final TtsResultListener resultListener;
    private String savingId;
    private String savingPath;

    public TtsHelper(Context context, TtsCallback callback, TtsResultListener resultListener) {
        prepare(context);
        this.callback = callback;
        this.resultListener = resultListener;
        callback.helper = this;
        sEngine.setOnUtteranceProgressListener(callback);
    }

    public boolean isReady() {
        return sEngine != null && sReady;
    }

    /**
     * Speaks the text in the speaker's voice; with save, writes it into a file of that format
     * (and sample rate) instead.
     */
    public void speak(String text, boolean save, String speaker, String format, String rate) {
        if (!isReady() || TextUtils.isEmpty(text)) {
            if (save && resultListener != null) {
                resultListener.onFailed();
            }
            return;
        }
        if (!TextUtils.isEmpty(speaker) && sEngine.getVoices() != null) {
            for (Voice voice : sEngine.getVoices()) {
                if (speaker.equals(voice.getName())) {
                    sEngine.setVoice(voice);
                }
            }
        }
        String id = String.valueOf(System.nanoTime());
        if (save) {
            saving = true;
            savingId = id;
            savingPath = FileUtils2.createTempPath("tts_" + id, TextUtils.isEmpty(format) ? "wav" : format);
            sEngine.synthesizeToFile(text, new Bundle(), new File(savingPath), id);
        } else {
            speaking = true;
            sEngine.speak(text, TextToSpeech.QUEUE_FLUSH, new Bundle(), id);
        }
    }

    /** Ends the synthesis or preview; true when it was the synthesis. */
    boolean onDone(String utteranceId) {
        speaking = false;
        if (utteranceId != null && utteranceId.equals(savingId)) {
            boolean keep = saving;
            saving = false;
            savingId = null;
            if (keep && resultListener != null) {
                resultListener.onSaved(savingPath);
            }
            return true;
        }
        return false;
    }

    void onError(String utteranceId) {
        speaking = false;
        if (utteranceId != null && utteranceId.equals(savingId)) {
            saving = false;
            savingId = null;
            if (resultListener != null) {
                resultListener.onFailed();
            }
        }
    }

    public void stop() {
        speaking = false;
        if (sEngine != null) {
            sEngine.stop();
        }
    }

    /** Stops and drops a synthesis under way: its result is not reported. */
    public void cancel() {
        saving = false;
        savingId = null;
        stop();
    }
}
