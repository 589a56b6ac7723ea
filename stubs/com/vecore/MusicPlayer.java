// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
// Plays one sound file on the stand-in clock (its length read from the file) and tells prepared, progress
// and completion to its listeners; no sound is heard.
package com.vecore;

import android.content.Context;
import android.media.MediaMetadataRetriever;

public class MusicPlayer {
    public interface OnPreparedListener {
        void onPrepared(MusicPlayer player);
    }

    public interface OnCompletionListener {
        void onCompletion(MusicPlayer player);
    }

    public interface OnProgressListener {
        void onProgress(MusicPlayer player, float position);
    }

    private final Context context;
    private final Playback playback = new Playback();
    private String dataSource;
    private float trimStart;
    private float trimEnd;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnProgressListener progressListener;

    public MusicPlayer(Context context) {
        this.context = context;
        playback.setListener(new Playback.Listener() {
            @Override
            public void onPrepared() {
                if (preparedListener != null) {
                    preparedListener.onPrepared(MusicPlayer.this);
                }
            }

            @Override
            public void onPosition(float seconds) {
                if (progressListener != null) {
                    progressListener.onProgress(MusicPlayer.this, seconds);
                }
            }

            @Override
            public void onCompletion() {
                if (completionListener != null) {
                    completionListener.onCompletion(MusicPlayer.this);
                }
            }
        });
    }

    public void setDataSource(String path) { dataSource = path; }
    public void setOnPreparedListener(OnPreparedListener listener) { preparedListener = listener; }
    public void setOnCompletionListener(OnCompletionListener listener) { completionListener = listener; }
    public void setProgressListener(OnProgressListener listener) { progressListener = listener; }

    /** Plays only that part (seconds) of the sound; an end of 0 or less plays to the end. */
    public void setTimeRange(float start, float end) {
        trimStart = Math.max(0, start);
        trimEnd = end;
    }

    /** Reads the length of the sound (or of its set part) and becomes prepared. */
    public void build() {
        float duration = 0;
        if (dataSource != null) {
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            try {
                r.setDataSource(dataSource);
                duration = BaseVirtual.toInt(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f;
            } catch (RuntimeException e) {
                duration = 0;
            } finally {
                try {
                    r.release();
                } catch (Exception ignored) {
                }
            }
        }
        float end = trimEnd > 0 ? Math.min(trimEnd, duration) : duration;
        playback.prepare(Math.max(0, end - trimStart));
    }

    public void start() { playback.start(); }
    public void pause() { playback.pause(); }
    public void stop() { playback.stop(); }
    public void seekTo(float seconds) { playback.seekTo(seconds); }
    public float getDuration() { return playback.getDuration(); }
    public float getCurrentPosition() { return playback.getPosition(); }
    public boolean isPlaying() { return playback.isPlaying(); }

    public void reset() {
        playback.reset();
        dataSource = null;
    }

    public void release() {
        reset();
        preparedListener = null;
        completionListener = null;
        progressListener = null;
    }
}
