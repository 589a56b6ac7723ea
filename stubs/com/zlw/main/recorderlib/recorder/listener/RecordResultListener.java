// Stand-in for com.zlw.main.recorderlib.recorder.listener.RecordResultListener (RecorderLib, not served by a
// registry): hears the finished recording's file.
package com.zlw.main.recorderlib.recorder.listener;

import java.io.File;

public interface RecordResultListener {
    void onResult(File result);
}
