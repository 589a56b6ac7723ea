// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/** Records the microphone into the file (AAC in MPEG-4) through android.media.MediaRecorder. */
public class AudioRecorder {
    private final String path;
    private MediaRecorder recorder;

    public AudioRecorder(File file) {
        this(file.getAbsolutePath());
    }

    public AudioRecorder(String path) {
        this.path = path;
    }

    /** Starts recording; false when the microphone cannot be opened. */
    public boolean start() {
        stop();
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setOutputFile(path);
            r.prepare();
            r.start();
            recorder = r;
            return true;
        } catch (IOException | RuntimeException e) {
            r.release();
            return false;
        }
    }

    public void stop() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException ignored) {
            // stopped before any sound was taken: the file is empty
        } finally {
            recorder.release();
            recorder = null;
        }
    }
}
