/*
 * extract loads the input into a VirtualAudio and exports it to the path outputPath gives. It
 * reports exactly once through the listener: failed with the exception's message when the input
 * cannot be added, onSuccess with the exported path, or failed with the numeric result code. The
 * VirtualAudio stays in a field until onExportEnd cleans it up.
 */
package com.pelvovik.demo.text.helper;

import android.content.Context;

import com.vecore.BaseVirtual;
import com.vecore.VirtualAudio;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.listener.ExportListener;
import com.vecore.models.AudioConfig;

import java.io.File;

import app.media.PathUtils2;

/**
 * Writes the sound track of a video to an audio file (m4a, stereo 44.1 kHz) in the app's audio
 * folder and reports its path, or why it failed.
 */
public class ExtractAudioHelper {

    public interface ExtractListener {
        void failed(String msg);

        void onSuccess(String outputPath);
    }

    private final Context context;
    private final ExtractListener listener;
    private VirtualAudio audio;

    public ExtractAudioHelper(Context context, ExtractListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void extract(String inputFile) {
        audio = new VirtualAudio(context);
        try {
            audio.addMusic(inputFile);
        } catch (InvalidArgumentException e) {
            listener.failed(e.getMessage());
            return;
        }
        String output = outputPath(PathUtils2.getAudioDir(), inputFile);
        AudioConfig config = new AudioConfig().setAudioEncodingParameters(2, 44100, 128000);
        audio.export(context, output, config, new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                // Returning true lets the export go on; progress is not reported.
                return true;
            }

            @Override
            public void onExportEnd(int result, int extra, String path) {
                audio.cleanUp();
                // A code at or above RESULT_SUCCESS counts as success; any other code is sent as
                // its number, e.g. "-1".
                if (result >= BaseVirtual.RESULT_SUCCESS) {
                    listener.onSuccess(path);
                } else {
                    listener.failed(String.valueOf(result));
                }
            }
        });
    }

    /**
     * The output file: the input's name with an m4a extension, in dir.
     */
    public static String outputPath(String dir, String inputFile) {
        String name = new File(inputFile).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that only starts with a dot whole: "clip.mp4" gives "clip.m4a",
        // "a.b.mp4" gives "a.b.m4a", and ".hidden" gives ".hidden.m4a".
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return new File(dir, name + ".m4a").getAbsolutePath();
    }
}
