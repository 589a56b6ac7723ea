package com.dalmeren.stitch.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.oldVersion.onVideoEditorProgressListener;

import java.util.ArrayList;
import java.util.List;

import model.PhotoRectInfo;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;

/**
 * The preview of a 2 to 4 video stitch: one zoomable view per video, arranged by layoutMode. The
 * subclass places the views and measures each video's rect on a stitchWidth x stitchHeight output,
 * which the stitcher renders over the background into one video.
 */
public abstract class BaseStitchLayout extends ConstraintLayout {

    protected ArrayList<String> imagePaths = new ArrayList<>();
    protected int layoutMode = 0;
    protected int stitchWidth = 720;
    protected int stitchHeight = 1280;
    /** Per video: its volume, handed to the output rect. */
    protected String[] photoParams = new String[0];
    protected final StitchComposer stitcher = new StitchComposer();
    private String background;

    public BaseStitchLayout(Context context) {
        super(context);
    }

    public BaseStitchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseStitchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** How many videos this layout holds. */
    protected abstract int getLayoutCount();

    /** Creates one view per video, with ids set and the video's frame loaded. */
    protected abstract void createPhotoViews(Context context);

    /** Places the views for the current layoutMode. */
    protected abstract void layoutPhotoViews();

    /** Renders the stitch off the main thread and hands its path ("" on failure) to action. */
    public abstract void composeAsync(Action1<String> action);

    public void setPaths(List<String> paths) {
        imagePaths = new ArrayList<>(paths);
        photoParams = new String[paths.size()];
        float[] volumes = new float[paths.size()];
        for (int i = 0; i < volumes.length; i++) {
            volumes[i] = 1f;
        }
        setVolume(volumes);
        if (paths.size() < getLayoutCount()) {
            return;
        }
        createPhotoViews(getContext());
        layoutPhotoViews();
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
        if (imagePaths.size() >= getLayoutCount()) {
            layoutPhotoViews();
        }
    }

    public void setPreviewWidth(int width) {
        stitchWidth = width;
    }

    public void setPreviewHeight(int height) {
        stitchHeight = height;
    }

    /** Sets each video's volume, by the order of the paths. */
    public void setVolume(float[] volumes) {
        for (int i = 0; i < photoParams.length && i < volumes.length; i++) {
            photoParams[i] = String.valueOf(volumes[i]);
        }
        stitcher.setVolumes(volumes);
    }

    /** The background behind the videos: a colour such as "#000000" or an image path; empty is black. */
    public void updateBackground(PhotoView view, String value) {
        background = value;
    }

    protected String getBackgroundParam() {
        return background;
    }

    /** The progress of the render, delivered on the main thread. */
    public void setOnVideoEditorProgressListener(onVideoEditorProgressListener listener) {
        stitcher.setProgressListener(listener == null ? null : (v, percent) -> post(() -> listener.onProgress(v, percent)));
    }

    /** Renders the stitched video; callback gets its path, or "" when it failed. */
    public void startStitch(Action1<String> callback) {
        composeAsync(callback);
    }

    /**
     * Runs build on the main thread and waits for its result. The output rects read view geometry,
     * so they are built on the main thread while the calling thread waits.
     */
    protected static <T> T onMainThread(Func0<T> build) {
        return Observable.just(0)
                .observeOn(AndroidSchedulers.mainThread())
                .map(ignored -> build.call())
                .toBlocking().single();
    }

    /** A rect for one prepared video; the subclass sets its place and size. */
    protected PhotoRectInfo createRectInfo(MediaInfo mediaInfo, PhotoView view) {
        PhotoRectInfo info = new PhotoRectInfo();
        info.path = mediaInfo.filePath;
        return info;
    }
}
