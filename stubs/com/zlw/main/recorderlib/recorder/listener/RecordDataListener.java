// Stand-in for com.zlw.main.recorderlib.recorder.listener.RecordDataListener (RecorderLib, not served by a
// registry): hears each block of recorded PCM bytes.
package com.zlw.main.recorderlib.recorder.listener;

public interface RecordDataListener {
    void onData(byte[] data);
}
