// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore;

/** Hears an audio recording: start, elapsed time (ms), end, failure, and the sound read from the app and the mic. */
public interface CallBack {
    void onRecordStart();

    void onGetRecordStatus(int duration);

    void onRecordEnd();

    void onFailed(int errorCode, String errorMsg);

    void onAppData(short[] buffer, int length);

    void onMICData(short[] buffer, int length);
}
