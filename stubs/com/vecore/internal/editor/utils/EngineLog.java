// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.internal.editor.utils;

import android.util.Log;

/** The engine's log. */
public class EngineLog {
    private EngineLog() {
    }

    /** Logs an error. */
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
