package asr;

import android.content.Context;

/** A speech recognizer: started on an audio file (or language), reporting through its callback. */
public interface AsrEngine {
    void start(Context context, AsrCallback callback, String arg);

    void cancel();
}
