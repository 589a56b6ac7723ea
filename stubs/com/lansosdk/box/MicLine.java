// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

import android.media.AudioRecord;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The microphone line: MicRecordThread records into audioQueue, MicVolumeThread applies the
 * volume and writes to outputTarget.
 */
final class MicLine {
    interface OnMicDataListener {
        byte[] onMicData(byte[] data);
    }

    private static final Object STATE = new Object();

    AudioRecord audioRecord;
    volatile boolean running;
    volatile boolean paused;
    int readCount;
    long lastReadTimeNs;
    OnMicDataListener micDataListener;
    final ConcurrentLinkedQueue<AudioChunk> audioQueue = new ConcurrentLinkedQueue<>();
    OutputStream outputTarget;
    float volume = 1.0f;
    private Thread recordThread;
    private Thread volumeThread;

    MicLine(OutputStream outputTarget) {
        this.outputTarget = outputTarget;
    }

    void start() {
        running = true;
        recordThread = new MicRecordThread(this, (byte) 0);
        volumeThread = new MicVolumeThread(this, (byte) 0);
        recordThread.start();
        volumeThread.start();
    }

    void stop() {
        running = false;
        notifyStateWaiters();
    }

    /** Wakes every thread that waits for a change of the line's state. */
    static void notifyStateWaiters() {
        synchronized (STATE) {
            STATE.notifyAll();
        }
    }

    /** Widens mono 16-bit PCM in (len bytes) to stereo in out, each sample twice. */
    static void monoToStereo(byte[] out, byte[] in, int len) {
        for (int i = 0, j = 0; i + 1 < len && j + 3 < out.length; i += 2, j += 4) {
            out[j] = in[i];
            out[j + 1] = in[i + 1];
            out[j + 2] = in[i];
            out[j + 3] = in[i + 1];
        }
    }

    static void writeToOutput(MicLine line, byte[] data) {
        if (line.outputTarget == null || data == null) {
            return;
        }
        try {
            line.outputTarget.write(data);
        } catch (IOException e) {
            LSOLog.e("mic output write error: " + e.getMessage());
        }
    }
}
