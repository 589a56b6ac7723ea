// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
// The engine's client of an online speech service. That service cannot be had here: each request fails with
// Error.net on the main thread, and no audio file is written.
package com.vecore.tts;

import android.os.Handler;
import android.os.Looper;

import com.vecore.tts.constant.Error;
import com.vecore.tts.model.SSML;

public class TTSService {
    private final String outPath;

    private TTSService(String outPath) {
        this.outPath = outPath;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getOutPath() {
        return outPath;
    }

    public void sendText(SSML ssml, Callback callback, String id) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(Error.net, "speech service not available"));
    }

    public static class Builder {
        private String outPath;

        public Builder outPath(String path) { outPath = path; return this; }
        public TTSService build() { return new TTSService(outPath); }
    }
}
