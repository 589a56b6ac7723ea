// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.tts;

import com.vecore.tts.constant.Error;

import java.util.List;

/** Hears a speech synthesis: the audio file, or the failure; the word timings when they were asked for. */
public interface Callback {
    void onSuccess(String path, String id);

    void onFailed(Error error, String message);

    void onText(List<TextNode> nodes, String id);

    default void onBegin() {
    }

    default void onTimeout() {
    }
}
