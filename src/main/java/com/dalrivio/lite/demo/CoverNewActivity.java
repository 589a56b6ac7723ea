/*
 * Builds a video cover from a scene passed in the intent, using either a frame captured at the
 * current playback position or an imported image held in the cover data, plus optional caption
 * words. onCreate sets up views, reads the scene, sizes the preview to the first media's aspect
 * ratio and adds the cover fragment. setEditable rebuilds the preview from the chosen source and
 * the words; addText swaps in a subtitle fragment, and onSure copies the edited words back from
 * TimelineParams and rebuilds. Export wraps an imported image directly, or renders and saves a
 * snapshot on a worker thread, then hands the media to a dialog whose confirm callback adds scene,
 * cover and words to the dialog's video. Player events are fanned out to registered
 * StateListeners.
 */
package com.dalrivio.lite.demo;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.vecore.BaseVirtual;
import com.vecore.PlayerControl;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.base.lib.utils.BitmapUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.exception.InvalidStateException;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.vecore.models.VisualFilterConfig;
import com.vecore.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.ExportCoverDialog;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.publik.fragment.CoverFragment;
import com.dalrivio.publik.fragment.SubtitleFragment;
import com.pelvovik.model.WordInfoExt;
import com.dalrivio.publik.model.CoverData;
import com.dalrivio.publik.ui.PlayerHelper;
import com.dalrivio.publik.utils.PreviewSizeUtils;
import com.dalrivio.publik.utils.SceneBuilder;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.TimeUtils;
import app.media.BitmapCapture;

import listeners.PositionProvider;
import listener.CoverListener;

import recognizer.AutoRecognizer;

import java.util.ArrayList;
import java.util.List;

import app.nordanix.VideoEditorView;
import app.nordanix.TimelineParams;

import app.cache.EditorCleaner;

import events.EventBus;
import events.EventTracker;

/**
 * 封面制作，新的方法
 */
public class CoverNewActivity extends LiteBaseActivity implements VideoEditorView, CoverListener, PositionProvider, CoverFragment.CoverHost {
    /**
     * Preview player; onDestroy sets it to null, which is why several getters check it first.
     */
    private VirtualVideoView videoView;
    /**
     * Video handed out by getVideo; the previous one is released and replaced on each call, and it
     * is released again from a pool thread after destroy.
     */
    private VirtualVideo sceneVideo;
    /**
     * Cover path and duration, read by export, rebuild and getVideo, and exposed through getCover.
     */
    private CoverData coverInfo = new CoverData();

    /**
     * Returned by getContainer as the host for caption views.
     */
    private FrameLayout wordsLayout;
    /**
     * Width over height of the first media, e.g. 1920x1080 gives about 1.78; applied to both
     * preview frames and the player.
     */
    private float aspectRatio = 0.0F;
    private PreviewFrameLayout previewLayout;
    private PreviewFrameLayout playerContainer;
    /**
     * Scene duration in milliseconds, set once in initFromIntent to trim the timeline.
     */
    private int duration = 0;
    /**
     * Caption words for the cover; replaced from TimelineParams in onSure and re-timed whenever
     * they are added to a video.
     */
    private ArrayList<WordInfoExt> words = new ArrayList<>();
    private UIConfiguration uiConfig = null;
    /**
     * Scratch size filled by getMediaObjectOutSize when the first media is missing.
     */
    private BaseVirtual.Size previewSize;
    private Scene scene = null;
    /**
     * Holds only the intent scene; returned by both getSceneList and getScenes.
     */
    private ArrayList<Scene> sceneList = new ArrayList<>();
    /**
     * Non-null only while caption editing is open; back, right-button and onSure handling branch
     * on it.
     */
    private SubtitleFragment subtitleFragment;

    /**
     * commitAllowingStateLoss lets the commit go through even after state has been saved, at the
     * cost of the change not being kept in saved state.
     */
    private void addFragment(Fragment fragment) {
        FragmentTransaction tx = getSupportFragmentManager()
                .beginTransaction();
        tx.add(R.id.fragmentParent, fragment);
        tx.show(fragment);
        tx.commitAllowingStateLoss();
    }

    /**
     * A copy of the scene is added, not the preview's own Scene instance; scene goes first, then
     * cover media and words.
     */
    private void addSceneAndMedia(VirtualVideo sceneVideo, MediaObject p) {
        sceneVideo.addScene(scene.copy());
        addCoverMedia(p, sceneVideo);
    }

    /**
     * Wraps a path in a one-media scene lasting duration seconds; returns null when the
     * MediaObject constructor throws, and getVideo then falls back to the intent scene.
     */
    private Scene createImageScene(String snapshot, float duration) {
        try {
            Scene sceneImage = VirtualVideo.createScene();

            MediaObject mediaObject = new MediaObject(snapshot);

            // Images get an intrinsic duration, while any other media is clipped to the range 0 to
            // duration.
            if ((mediaObject.getMediaType()) == (MediaType.MEDIA_IMAGE_TYPE)) {
                mediaObject.setIntrinsicDuration(duration);
            } else {
                mediaObject.setTimeRange(0, duration);
            }
            mediaObject.setClearImageDefaultAnimation(true);

            sceneImage.addMedia(mediaObject);
            return sceneImage;
        } catch (final InvalidArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posted by addText: publishes the current words to the shared TimelineParams first so the
     * subtitle fragment starts from them.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            TimelineParams.getInstance().setWords(words);
            videoView.setAutoRepeat(false);
            AutoRecognizer.reset("", "");
            final String string = coverInfo.getPath();

            // The cover path is passed as the last argument.
            subtitleFragment = SubtitleFragment.newInstance(uiConfig.subUrl, uiConfig.fontUrl, false, true, 0, string);
            subtitleFragment.setMenuLayout(findViewById(R.id.rlEditorMenuAndSubLayout));
            subtitleFragment.setPanelView(findViewById(R.id.fragmentParent));
            subtitleFragment.setShowApplyAll(false);
            subtitleFragment.setCoverMode();

            subtitleFragment.resetData();

            FragmentTransaction tx = getSupportFragmentManager()
                    .beginTransaction();
            // The cover fragment is hidden rather than removed, so it can be shown again with its
            // state when captions close.
            tx.hide(coverFragment);
            tx.add(R.id.fragmentParent, subtitleFragment);
            tx.commitAllowingStateLoss();

            // While captions are edited the right button reads next step; it returns to export
            // when the fragment closes.
            updateNextButton(false);
        }
    };
    /**
     * Confirming the dialog adds scene, cover media and words to the dialog's video; a null media
     * adds only scene and words. A thumbnail of the scene is rendered on a pool thread first.
     */
    private void showCoverFromMedia(final MediaObject basePiPMediaObject) {
        ExportCoverDialog coverExportDialog = new ExportCoverDialog(this, new ExportCoverDialog.ISure() {//点击确定
            @Override
            public void onSurePath(VirtualVideo virtualVideo) {
                addMediaToVideo(basePiPMediaObject, virtualVideo);
            }
        });

        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Filled by onBackground and read by onEnd.
            public Bitmap bitmap = null;

            @Override
            public void onBackground() {
                bitmap = BitmapCapture.capture(
                        CoverNewActivity.this,
                        videoView.getVideoWidth(),
                        videoView.getVideoHeight(),
                        new SceneBuilder() {
                            @Override
                            public void build(VirtualVideo video) {
                                video.addScene(scene.copy());
                            }
                        }
                );
            }

            @Override
            public void onEnd() {
                super.onEnd();
                coverExportDialog.setThumbnail(bitmap);
                // Aspect is video width over height, e.g. 720x1280 gives 0.5625.
                coverExportDialog.setAspect(
                        videoView.getVideoWidth() / (float) videoView.getVideoHeight(),
                        exportConfig
                );
            }
        });
    }

    /**
     * Cover media fills the whole frame through the normalised rect 0..1 and spans 0 to cover
     * duration. Each word is reset to a range of 0 to 300 ms.
     */
    private void addCoverMedia(MediaObject p, VirtualVideo virtualVideo) {
        if (p != null) {
            p.setShowRectF(new RectF(0, 0, 1, 1));
            p.setTimelineRange(0.0f, coverInfo.getDuration());
            virtualVideo.addPIPMediaObject(p);
        }

        for (WordInfoExt wordInfo : words) {
            wordInfo.setTimelineRange(0, TimeUtils.toMs(0.3f));
            virtualVideo.addSubTemplate(wordInfo.getCaptionObject());
        }
    }

    /**
     * The +0f forces float division, e.g. 1080 / 1920 gives 0.5625. With a null first media the
     * SDK computes an output size, starting from the player's maximum preview width.
     */
    private void computeAspectRatio() {
        MediaObject mediaObject = scene.getAllMedia().get(0);
        if (mediaObject != null) {
            aspectRatio = mediaObject.getWidth()
                    / (mediaObject.getHeight() + 0f);
        } else {
            previewSize.set(videoView.getPreviewMaxWH(), 0);
            // This local list shadows the field of the same name.
            ArrayList<Scene> sceneList = new ArrayList<>();
            sceneList.add(scene);
            BaseVirtual.getMediaObjectOutSize(sceneList, 0f, previewSize);
            aspectRatio = previewSize.width / (previewSize.height + 0f);
        }
    }

    /**
     * Video behind the preview; rebuilt by setEditable and released in onDestroy.
     */
    private VirtualVideo editorVideo;

    /**
     * Must run before initFromIntent, which uses these views.
     */
    private void initViews() {
        editorVideo = new VirtualVideo();

        videoView = (VirtualVideoView) findViewById(R.id.epvPreview);
        wordsLayout = (FrameLayout) findViewById(R.id.linear_words);
        playerContainer = (PreviewFrameLayout) findViewById(R.id.rlPlayerContainer);
        previewLayout = (PreviewFrameLayout) findViewById(R.id.rlPreview);
        setTitleText(R.string.veliteuisdk_cover);

        videoView.setOnPlaybackListener(playerListener);
    }

    private PlayerControl.PlayerListener playerListener = new PlayerControl.PlayerListener() {
        @Override
        public void onGetCurrentPosition(float currentPosition) {
            // The player reports seconds; listeners receive milliseconds.
            int ms = TimeUtils.toMs(currentPosition);
            updateProgress(ms);

            PlayerHelper.updatePosition();
        }

        @Override
        public void onPlayerPrepared() {
            DialogUtils.dismissDialog();
            // Only the first prepare re-runs preview sizing after layout.
            if (firstPrepare) {
                adjustPreviewSize();
                firstPrepare = false;
            }
            int i;
            for (i = 0; i < playbackListeners.size(); i++) {
                playbackListeners.valueAt(i).onComplete();
            }
            // i is reused here to hold the position in milliseconds.
            i = TimeUtils.toMs(videoView.getCurrentPosition());
            updateProgress(i);

            onPreviewPrepared();
        }

        @Override
        public void onPlayerCompletion() {
            int size;
            // On completion each listener is reset and progress goes back to 0.
            for (size = 0; size < playbackListeners.size(); size++) {
                playbackListeners.valueAt(size).onReset();
            }
            updateProgress(0);
        }

        @Override
        public boolean onPlayerError(int what, int extra) {
            Log.e("CoverActivity", "Player error:" + what + "," + extra);
            DialogUtils.dismissDialog();
            showToast(R.string.veliteuisdk_preview_error);
            return false;
        }
    };

    /**
     * Runs on a pool thread after onDestroy; holds sceneVideo's lock while releasing it.
     */
    private void releaseEditorVideo() {
        BaseVirtual virtualVideo = sceneVideo;
        if (virtualVideo != null) {
            synchronized (virtualVideo) {
                releaseTempVideo();
            }
        }
    }

    /**
     * Limits adjustPreviewSize to the first onPlayerPrepared.
     */
    private boolean firstPrepare = true;
    /**
     * Keyed by listener hashCode, so a listener with the same hash code replaces an earlier one;
     * cleared and nulled in onDestroy.
     */
    private SparseArray<VideoEditorView.StateListener> playbackListeners = new SparseArray<>();

    private void addMediaToVideo(MediaObject p, VirtualVideo virtualVideo) {
        addSceneAndMedia(virtualVideo, p);
    }

    private void addSnapshotMedia(MediaObject mediaObject) {
        showCoverFromMedia(mediaObject);
    }

    /**
     * Runs on a worker thread. Renders the frame at the current position into a bitmap of the
     * player's video size, saves it at quality 100 to the fragment's temp path, wraps it as an
     * image lasting the cover duration and passes it to the dialog on the UI thread. If
     * getSnapshot returns false nothing is shown.
     */
    private void saveSnapshot() {
        final Bitmap thumbnail = Bitmap.createBitmap(getEditor().getVideoWidth(), getEditor().getVideoHeight(), Bitmap.Config.ARGB_8888);
        VirtualVideo virtualVideo = new VirtualVideo();
        virtualVideo.addScene(scene.copy());
        // Position in milliseconds is converted to seconds for getSnapshot.
        if (virtualVideo.getSnapshot(this, TimeUtils.toSeconds(getCurrentPosition()), thumbnail, true)) {
            String snapshot = coverFragment.tempCoverPath();
            try {
                BitmapUtils.saveBitmapToFile(thumbnail, 100, snapshot);
                final MediaObject mediaObject = new MediaObject(CoverNewActivity.this, snapshot);
                mediaObject.setIntrinsicDuration(coverInfo.getDuration());
                mediaObject.setClearImageDefaultAnimation(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addSnapshotMedia(mediaObject);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(R.string.veliteuisdk_preview_error);
                    }
                });
            }
        }
        // The saved file, not the bitmap, backs the cover media, so both can be freed here.
        virtualVideo.release();
        thumbnail.recycle();
    }


    /**
     * Publishes the laid-out preview size; onPreviewSizedAgain does the same for the post-prepare
     * pass.
     */
    private void onPreviewSized() {
        PreviewSizeUtils.setPreviewSize(previewLayout.getWidth(), previewLayout.getHeight());
    }
    private void onPreviewSizedAgain() {
        PreviewSizeUtils.setPreviewSize(previewLayout.getWidth(), previewLayout.getHeight());
    }

    /**
     * true shows the export label, false the next-step label.
     */
    private void updateNextButton(boolean export) {
        final TextView button = (TextView) findView(R.id.btnRight);
        button.setText(export
                ? R.string.export
                : R.string.velite_next_step);
    }

    /**
     * Each listener gets the progress and the total duration, both in milliseconds.
     */
    private void updateProgress(int progressMs) {
        for (int i = 0; i < playbackListeners.size(); i++) {
            playbackListeners.valueAt(i).onProgress(progressMs, TimeUtils.toMs(videoView.getDuration()));
        }
    }



    @Override
    public List<Scene> getSceneList() {
        return sceneList;
    }


    /**
     * Finishes when the intent carries no scene; otherwise that scene becomes the only entry of
     * sceneList.
     */
    private void initFromIntent() {

        getSceneList().clear();
        scene = getIntent().getParcelableExtra("intent_extra_scene");
        if (scene == null) {
            showToast(R.string.veliteuisdk_no_media);
            finish();
            return;
        } else {
            getSceneList().add(scene);
        }
        EventBus.getInstance().register(this);
        EventTracker.getInstance().register(this);

        uiConfig = BaseSdkEntry.getSdkService().getUIConfig();
        previewSize = new BaseVirtual.Size(0, 0);
        // Must follow the creation of previewSize, since the fallback writes into it.
        computeAspectRatio();
        playerContainer.setAspectRatio(aspectRatio);
        previewLayout.setAspectRatio(aspectRatio);
        videoView.setPreviewAspectRatio(aspectRatio);
        // Posted so the size is read after the layout pass that follows the new aspect ratio.
        previewLayout.post(new Runnable() {
            @Override
            public void run() {
                onPreviewSized();
            }
        });
        // Seconds to milliseconds, e.g. 5.2 s gives 5200; the timeline is trimmed to it and the
        // position placed at its end.
        duration = TimeUtils.toMs(scene.getDuration());
        TimelineParams.getInstance().trimTo(duration);
        TimelineParams.getInstance().setPosition(duration);
        initPreviewLayout(previewLayout);
        // coverFragment is still null here, so the first build uses the intent scene.
        setEditable(false);


        coverFragment = CoverFragment.newInstance();
        addFragment(coverFragment);
    }


    /**
     * Nulled after release so the next getVideo starts from a new video.
     */
    private void releaseTempVideo() {
        if (null != sceneVideo) {
            sceneVideo.release();
            sceneVideo = null;
        }
    }

    /**
     * Closes captions without copying words back from TimelineParams and without rebuilding,
     * unlike onSure.
     */
    private void closeSubtitleFragment() {
        if (subtitleFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(subtitleFragment)
                    .show(coverFragment)
                    .commitAllowingStateLoss();

            subtitleFragment = null;
            updateNextButton(true);
        }
    }

    private CoverFragment coverFragment;


    /**
     * Posted so sizing runs after the layout that follows prepare.
     */
    private void adjustPreviewSize() {
        previewLayout.post(new Runnable() {
            @Override
            public void run() {
                onPreviewSizedAgain();
            }
        });
    }


    @Override
    public FrameLayout getContainer() {
        return wordsLayout;
    }

    /**
     * With captions open, closes the edit layout if it is visible, else passes back to the
     * fragment; without captions it goes through onSure.
     */
    @Override
    protected void onRightClick() {
        if (subtitleFragment != null) {
            if (subtitleFragment.editLayout.getVisibility() == View.VISIBLE) {
                subtitleFragment.closeEditLayout();
            } else {
                subtitleFragment.onBack();
            }
        } else {
            onSure();
        }
    }

    /**
     * The previous sceneVideo is released before a new one is made; when import is selected the
     * cover path becomes an image scene, falling back to the intent scene.
     */
    @Override
    public VirtualVideo getVideo() {
        releaseTempVideo();
        sceneVideo = new VirtualVideo();
        if (coverFragment.isImportSelected()) {
            Scene scene = createImageScene(coverInfo.getPath(), coverInfo.getDuration());

            sceneVideo.addScene(scene != null ? scene : this.scene);

        } else {
            sceneVideo.addScene(this.scene);
        }

        return sceneVideo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops before any layout is set when the SDK is not initialized.
        if (!BaseSdkEntry.isInitialized()) {
            Log.e("CoverActivity", "onCreate: SdkEntry not initialized!");
            finish();
            return;
        }
        setContentView(R.layout.velite_activity_cover_layout);
        initViews();
        initFromIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog();
        EditorCleaner.clean();

        EventTracker.getInstance().unregister();
        EventBus.getInstance().unregister();
        if (null != videoView) {
            videoView.cleanUp();
            videoView = null;
        }
        if (editorVideo != null) {
            editorVideo.release();
            editorVideo = null;
        }
        if (playbackListeners != null) {
            playbackListeners.clear();
            playbackListeners = null;
        }
        subtitleFragment = null;
        coverFragment = null;
        TimelineParams.getInstance().reset();

        // sceneVideo is released on a pool thread after the other teardown steps.
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                releaseEditorVideo();
            }
        });
    }

    @Override
    public void addListener(VideoEditorView.StateListener playbackListener) {
        // A listener with an existing hashCode key replaces the stored one.
        playbackListeners.append(playbackListener.hashCode(), playbackListener);
    }

    /**
     * Pauses, then posts the runnable so the caption fragment opens on a later UI pass.
     */
    @Override
    public void addText() {
        pause();
        wordsLayout.post(updateRunnable);
    }

    @Override
    public CoverData getCover() {
        return coverInfo;
    }

    @Override
    public int getCurrentPosition() {
        return videoView != null ? TimeUtils.toMs(videoView.getCurrentPosition()) : 0;
    }

    @Override
    public int getDuration() {
        // Returns 1 rather than 0 once the player is gone.
        return videoView == null ? 1 : TimeUtils.toMs(videoView.getDuration());
    }

    @Override
    public VirtualVideoView getEditor() {
        return videoView != null
                ? videoView
                : null;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return editorVideo != null
                ? editorVideo
                : null;
    }

    @Override
    public int getPosition() {
        return getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public List<Scene> getScenes() {
        return sceneList;
    }

    @Override
    public void exitEditor() {
        DialogUtils.dismissDialog();
    }

    @Override
    public void onBackPressed() {
        if (subtitleFragment != null) {
            onRightClick();
        } else {
            onBackClick();
        }
    }

    private void addSnapshot() {
        pause();
        startCoverExport();
    }

    public void onFilterApplied(VisualFilterConfig filter, int intensity, String srcPath) {

    }

    @Override
    public void removeListener(VideoEditorView.StateListener playbackListener) {
        playbackListeners.remove(playbackListener.hashCode());
    }

    @Override
    public void refresh() {
        closeSubtitleFragment();
    }

    /**
     * With captions open, takes the edited words from TimelineParams, rebuilds the preview with
     * them and shows the cover fragment again; otherwise starts export.
     */
    @Override
    public void onSure() {
        if (subtitleFragment != null) {
            words.clear();
            words.addAll(TimelineParams.getInstance().getWords());
            setEditable(false);
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(subtitleFragment)
                    .show(coverFragment)
                    .commitAllowingStateLoss();

            subtitleFragment = null;
            updateNextButton(true);
        } else {
            addSnapshot();
        }
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public boolean hasChanges() {
        return false;
    }

    @Override
    public void seekTo(int position) {
        // Negative positions clamp to 0 before the milliseconds are converted to seconds.
        position = Math.max(0, position);
        videoView.seekTo(TimeUtils.toSeconds(position));
    }

    @Override
    public void start() {
        if (videoView == null) {
            return;
        }
        videoView.start();
    }

    @Override
    public void cancel() {

    }

    @Override
    public ExportConfiguration getExportConfig() {
        return BaseSdkEntry.getSdkService().getExportConfig();
    }

    /**
     * Imported cover: builds an image media lasting the cover duration, left null when there is no
     * path or construction throws, and opens the dialog directly. Frame cover: snapshot on a
     * worker thread.
     */
    public void startCoverExport() {
        pause();
        if (coverFragment.isImportSelected()) {
            String snapshot = coverInfo.getPath();
            MediaObject mediaObject = null;
            if (snapshot != null) {

                try {
                    mediaObject = new MediaObject(CoverNewActivity.this, snapshot);
                    mediaObject.setClearImageDefaultAnimation(true);
                    mediaObject.setIntrinsicDuration(coverInfo.getDuration());
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
            showCoverFromMedia(mediaObject);

        } else {
            ThreadPoolUtils.executeEx(new Runnable() {
                @Override
                public void run() {
                    saveSnapshot();
                }
            });
        }
    }

    /**
     * Rebuilds the preview from scratch by resetting player and editorVideo first. The import
     * branch builds a new scene; if its media constructor throws, the scene stays empty.
     */
    @Override
    public void setEditable(boolean editable) {
        videoView.reset();
        editorVideo.reset();
        final Scene scene;
        if (coverFragment != null &&
                coverFragment.isImportSelected() &&
                coverInfo.getPath() != null) {

            scene = new Scene();
            try {
                final MediaObject mediaObject = new MediaObject(CoverNewActivity.this, coverInfo.getPath());
                mediaObject.setIntrinsicDuration(coverInfo.getDuration());
                scene.addMedia(mediaObject);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }

        } else {
            scene = this.scene;
        }


        List<WordInfoExt> array = new ArrayList<>();
        for (WordInfoExt wordInfo : words) {
            // Words span the whole scene duration in milliseconds here, while the exported cover
            // gives them 300 ms.
            wordInfo.setTimelineRange(0, MiscUtils.s2ms(scene.getDuration()));
            array.add(wordInfo);
        }
        for (WordInfoExt wordInfo2 : array) {
            editorVideo.addSubTemplate(wordInfo2.getCaptionObject());
        }

        // The scene is added after the captions, then the video is built onto the player; build
        // errors are only printed.
        editorVideo.addScene(scene);
        try {
            editorVideo.build(videoView);
        } catch (final InvalidStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPlayerEnabled(boolean enable) {

    }

    @Override
    public void setRange(int startTime, int endTime, int position) {

    }

    @Override
    public void setVolume(float volume) {

    }

}
