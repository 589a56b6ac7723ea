// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
// The player view: once a video is built on it and the view is laid out (a real player's surface exists then), it
// is prepared, and while it plays it reports its position and then its completion to the playback listener. It
// shows no frames.
package com.vecore;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;

import com.vecore.base.lib.utils.BitmapUtils;
import com.vecore.models.AspectRatioFitMode;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

public class VirtualVideoView extends BaseVirtualView implements PlayerControl {
    /** Hears messages of the player: returns true when it handled one. */
    public interface OnInfoListener {
        boolean onInfo(int what, int extra, Object obj);
    }

    /** Hears that a seek reached its time (seconds). */
    public interface OnSeekCompleteListener {
        void onSeekComplete(float timestamp);
    }

    private final Playback playback = new Playback();
    private final FrameLayout wordLayout;
    private PlayerListener playerListener;
    private OnInfoListener infoListener;
    private OnSeekCompleteListener seekCompleteListener;
    private VirtualVideo video;
    private float previewAspectRatio;
    private int previewMaxWH;
    private int previewFrameRate = 30;
    private AspectRatioFitMode fitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;
    private boolean viewBGHolder;
    private boolean preparePending;

    public VirtualVideoView(Context context) {
        this(context, null);
    }

    public VirtualVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wordLayout = new FrameLayout(context);
        addView(wordLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        playback.setListener(new Playback.Listener() {
            @Override
            public void onPrepared() {
                if (playerListener != null) {
                    playerListener.onPlayerPrepared();
                }
            }

            @Override
            public void onPosition(float seconds) {
                if (playerListener != null) {
                    playerListener.onGetCurrentPosition(seconds);
                }
            }

            @Override
            public void onCompletion() {
                if (playerListener != null) {
                    playerListener.onPlayerCompletion();
                }
            }
        });
    }

    void load(VirtualVideo video) {
        this.video = video;
        playback.setDuration(video.getDuration());
        prepareOnceLaidOut();
    }

    /** Prepares the player now when the view is laid out, else at its first layout. */
    private void prepareOnceLaidOut() {
        preparePending = !isLaidOut();
        if (!preparePending) {
            playback.prepare(video.getDuration());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (preparePending && video != null) {
            preparePending = false;
            playback.prepare(video.getDuration());
        }
    }

    void setDuration(float duration) {
        playback.setDuration(duration);
    }

    /** Prepares the player again with the video built on it. */
    public void build() {
        if (video != null) {
            prepareOnceLaidOut();
        }
    }

    /** Takes the video's duration anew, keeping the position and the playing state. */
    public void refresh() {
        if (video != null) {
            playback.setDuration(video.getDuration());
        }
    }

    @Override
    public void start() { playback.start(); }

    @Override
    public void pause() { playback.pause(); }

    @Override
    public void stop() { playback.stop(); }

    /** Stops and forgets the video. */
    public void reset() {
        playback.reset();
        video = null;
    }

    public void cleanUp() {
        reset();
        playerListener = null;
    }

    @Override
    public void seekTo(float seconds) {
        playback.seekTo(seconds);
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete(playback.getPosition());
        }
    }

    @Override
    public float getDuration() { return playback.getDuration(); }

    @Override
    public float getCurrentPosition() { return playback.getPosition(); }

    @Override
    public boolean isPlaying() { return playback.isPlaying(); }

    @Override
    public void setOnPlaybackListener(PlayerListener listener) { playerListener = listener; }

    public void setOnInfoListener(OnInfoListener listener) { infoListener = listener; }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) { seekCompleteListener = listener; }

    public void setAutoRepeat(boolean repeat) { playback.setRepeat(repeat); }

    public void setPreviewFrameRate(int frameRate) { previewFrameRate = Math.max(1, frameRate); }

    /** The time (ms) moved to the nearest frame of the preview frame rate. */
    public int getCorrectTimeStamp(int ms) {
        return Math.round(Math.round(ms * previewFrameRate / 1000f) * 1000f / previewFrameRate);
    }

    public void setPreviewAspectRatio(float ratio) { previewAspectRatio = ratio; }

    public void setPreviewAspectRatio(int maxWH, float ratio) {
        previewMaxWH = maxWH;
        previewAspectRatio = ratio;
    }

    public float getPreviewAspectRatio() { return previewAspectRatio; }

    /** The larger side of the preview: the one set, else the view's. */
    public int getPreviewMaxWH() {
        return previewMaxWH > 0 ? previewMaxWH : Math.max(getWidth(), getHeight());
    }

    public void setAspectRatioFitMode(AspectRatioFitMode mode) { fitMode = mode; }

    public void enableViewBGHolder(boolean enable) { viewBGHolder = enable; }

    /** The colour shown round the video. */
    public void setViewBackgroundColor(int color) { setBackgroundColor(color); }

    /** The layer above the video where the code puts its word views. */
    public ViewGroup getWordLayout() { return wordLayout; }

    /**
     * Exports the frame shown now as a JPEG in the app's pictures folder, at the video's size; returns its path, or
     * null when no frame can be read.
     */
    public String shotFrame() {
        int w = getVideoWidth(), h = getVideoHeight();
        if (video == null || w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (!video.getSnapshot(getContext(), getCurrentPosition(), bitmap, true)) {
            return null;
        }
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getContext().getFilesDir();
        }
        String path = new File(dir, "frame_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        return BitmapUtils.saveBitmapToFile(bitmap, 100, path) ? path : null;
    }

    private MediaObject firstMedia() {
        if (video != null) {
            for (Scene s : video.getSceneList()) {
                if (!s.getAllMedia().isEmpty()) {
                    return s.getAllMedia().get(0);
                }
            }
        }
        return null;
    }

    /**
     * The width of the video built on the view: its first media's (turned where it shows turned), or, with a preview
     * aspect ratio set, that ratio's frame over the media's longer side.
     */
    public int getVideoWidth() {
        return videoSize()[0];
    }

    public int getVideoHeight() {
        return videoSize()[1];
    }

    private int[] videoSize() {
        MediaObject m = firstMedia();
        if (m == null) {
            return new int[]{0, 0};
        }
        int w = m.checkIsLandRotate() ? m.getHeight() : m.getWidth();
        int h = m.checkIsLandRotate() ? m.getWidth() : m.getHeight();
        if (previewAspectRatio <= 0 || w <= 0 || h <= 0) {
            return new int[]{w, h};
        }
        int side = Math.max(w, h);
        return previewAspectRatio >= 1 ? new int[]{side, Math.round(side / previewAspectRatio)}
                : new int[]{Math.round(side * previewAspectRatio), side};
    }
}
