// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.recorder.api;

/** Also hears a picture taken from the camera. */
public interface IRecorderCallBackShot extends IRecorderCallBack {
    void onScreenShot(int result, String path);
}
