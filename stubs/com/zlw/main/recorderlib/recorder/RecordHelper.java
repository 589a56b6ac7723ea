// Stand-in for com.zlw.main.recorderlib.recorder.RecordHelper (RecorderLib, not served by a registry): the
// states of the recorder.
package com.zlw.main.recorderlib.recorder;

public class RecordHelper {
    public enum RecordState {
        IDLE, RECORDING, PAUSE, STOP, FINISH
    }
}
