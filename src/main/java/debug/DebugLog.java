package debug;

import android.util.Log;

/** Whether debug logging is on: when the "Wordsaying" tag is loggable at DEBUG. */
public class DebugLog {
    public static boolean isEnabled() {
        return Log.isLoggable("Wordsaying", Log.DEBUG);
    }

    private DebugLog() {
    }
}
