/*
 * Callbacks for a job's start, its result, and failure with an Error and a message.
 */
package app.tts2;

import com.vecore.tts.constant.Error;

public interface TtsListener {
    void onStart();
    void result();

    void onFailed(Error error,String msg);
}
