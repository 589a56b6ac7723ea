// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.recorder.api;

/** Hears the camera recorder: prepared, camera state, permission, record begin, status, end and failure. */
public interface IRecorderCallBack {
    void onPrepared(int result, String resultInfo);

    void onCamera(int result, String resultInfo);

    void onPermissionFailed(int result, String resultInfo);

    void onRecordBegin(int result, String resultInfo);

    void onRecordEnd(int result, String resultInfo);

    void onRecordFailed(int result, String resultInfo);

    /** The recorded time (ms), the frame rate and the delay. */
    void onGetRecordStatus(int position, int recordFPS, int delayed);
}
