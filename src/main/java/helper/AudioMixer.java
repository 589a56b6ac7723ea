package helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lansosdk.box.OnBridaTixSDKProgressListener;
import com.lansosdk.videoeditor.archApi.AudioEditor;
import com.lansosdk.videoeditor.archApi.LanSongFileUtil;

import java.io.File;
import java.util.List;

/**
 * Lays sounds over a video's own sound into a new video file, through the engine's audio jobs, on
 * a worker thread; progress and the result come back on the main thread.
 */
public final class AudioMixer {
    /** The engine could not read or write a file. */
    public static final int ERROR_ENGINE = -1;
    /** The video is missing. */
    public static final int ERROR_NO_VIDEO = -2;

    private AudioMixer() {
    }

    public interface OnMixCompleted {
        void onCompleted(String outputPath);
    }

    public interface OnMixFailed {
        void onFailed(int errorCode);
    }

    /** One sound to lay over: its file, where it starts (us), its cut (us; end -1 for the whole file) and volume. */
    public static class AudioItem {
        public final String path;
        public final long startTimeUs;
        public final long cutStartUs;
        public final long cutEndUs;
        public final float volume;

        public AudioItem(String path, long startTimeUs, long cutStartUs, long cutEndUs, float volume) {
            this.path = path;
            this.startTimeUs = startTimeUs;
            this.cutStartUs = cutStartUs;
            this.cutEndUs = cutEndUs;
            this.volume = volume;
        }

        boolean isCut() {
            return cutStartUs > 0 || cutEndUs >= 0;
        }
    }

    /**
     * Mixes the items over videoPath, whose own sound plays at mainVolume (0 mutes it). With
     * deleteSource the input video is removed once the new file exists.
     */
    public static void mix(Context context, String videoPath, float mainVolume, List<AudioItem> items,
                           OnBridaTixSDKProgressListener progressListener, OnMixCompleted completed,
                           OnMixFailed failed, boolean deleteSource) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            if (videoPath == null || !new File(videoPath).exists()) {
                main.post(() -> failed.onFailed(ERROR_NO_VIDEO));
                return;
            }
            AudioEditor editor = new AudioEditor();
            String current = videoPath;
            int steps = Math.max(1, items == null ? 0 : items.size());
            if (items == null || items.isEmpty()) {
                current = editor.changeAudioVolume(videoPath, LanSongFileUtil.newMp4PathInBox(), mainVolume);
            } else {
                for (int i = 0; i < items.size() && current != null; i++) {
                    AudioItem item = items.get(i);
                    String audio = item.path;
                    if (item.isCut()) {
                        float startS = item.cutStartUs / 1000000f;
                        float durationS = item.cutEndUs < 0 ? -1 : (item.cutEndUs - item.cutStartUs) / 1000000f;
                        audio = editor.executeCutAudio(audio, LanSongFileUtil.createFile("m4a"), startS, durationS);
                    }
                    if (audio == null) {
                        current = null;
                        break;
                    }
                    // The video's own sound keeps mainVolume only in the first pass; later passes
                    // carry the sound mixed so far at full volume.
                    String next = editor.executeVideoMergeAudio(current, audio, i == 0 ? mainVolume : 1f, item.volume);
                    if (!current.equals(videoPath)) {
                        new File(current).delete();
                    }
                    current = next;
                    int percent = (i + 1) * 100 / steps;
                    if (progressListener != null) {
                        main.post(() -> progressListener.onBridaTixSDKProgress(0, percent));
                    }
                }
            }
            String result = current;
            if (result == null) {
                main.post(() -> failed.onFailed(ERROR_ENGINE));
                return;
            }
            if (deleteSource) {
                new File(videoPath).delete();
            }
            main.post(() -> completed.onCompleted(result));
        }, "AudioMixer").start();
    }
}
