// Stand-in for com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener (RecorderLib, not served
// by a registry): hears the loudness of each recorded block, in decibels.
package com.zlw.main.recorderlib.recorder.listener;

public interface RecordSoundSizeListener {
    void onSoundSize(int soundSize);
}
