// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vecore.Music;
import com.vecore.VirtualAudio;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.models.AudioWavePointInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the beats of a sound: the times (seconds) where its loudness rises well above its average, at least 0.3 s
 * apart. It reads 16-bit PCM WAV files; other files need the engine's decoder and end in onError.
 */
public class BeatsHelper {
    public interface CadenceTimeCallback {
        void onMusicPath(String path);

        void onGetCadenceTime(String path, List<Float> timeList);

        void onError(String message);
    }

    private static final float STEP = 0.05f;
    private static final float MIN_GAP = 0.3f;
    private final CadenceTimeCallback callback;
    private final Handler main = new Handler(Looper.getMainLooper());

    public BeatsHelper(CadenceTimeCallback callback) {
        this.callback = callback;
    }

    /** Writes the sound to the path for analysis (a copy of its file) and tells onMusicPath. */
    public void convertAudio(Context context, Music music, String outPath) {
        new Thread(() -> {
            boolean ok = music != null && music.getMusicPath() != null
                    && FileUtils.syncCopyFile(new File(music.getMusicPath()), new File(outPath), null);
            main.post(() -> {
                if (ok) {
                    callback.onMusicPath(outPath);
                } else {
                    callback.onError(null);
                }
            });
        }, "vecore-beats").start();
    }

    /** Finds the beats; sensitivity scales how far above the average a beat must rise (1 = 1.5 times). */
    public void getCadenceTime(Context context, String path, float sensitivity) {
        new Thread(() -> {
            AudioWavePointInfo info = VirtualAudio.getWavePointInfo(path, 0, STEP, Integer.MAX_VALUE);
            if (info == null) {
                main.post(() -> callback.onError(null));
                return;
            }
            List<AudioWavePointInfo.AudioWavePoint> points = info.getWavePoints();
            double sum = 0;
            for (AudioWavePointInfo.AudioWavePoint p : points) {
                sum += Math.max(p.getLeftCHMaximum(), p.getRightCHMaximum());
            }
            double threshold = points.isEmpty() ? 0 : sum / points.size() * (1 + 0.5 / Math.max(0.1f, sensitivity));
            List<Float> beats = new ArrayList<>();
            float last = -MIN_GAP;
            for (int i = 1; i < points.size() - 1; i++) {
                int v = Math.max(points.get(i).getLeftCHMaximum(), points.get(i).getRightCHMaximum());
                int prev = Math.max(points.get(i - 1).getLeftCHMaximum(), points.get(i - 1).getRightCHMaximum());
                int next = Math.max(points.get(i + 1).getLeftCHMaximum(), points.get(i + 1).getRightCHMaximum());
                float t = points.get(i).getTime();
                if (v > threshold && v >= prev && v >= next && t - last >= MIN_GAP) {
                    beats.add(t);
                    last = t;
                }
            }
            main.post(() -> callback.onGetCadenceTime(path, beats));
        }, "vecore-beats").start();
    }
}
