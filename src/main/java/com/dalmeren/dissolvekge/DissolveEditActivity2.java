/*
 * Previews a list of video clips on a LanSong DrawPadView through a SceneController, lets the user
 * choose dissolve, background and clip-order settings from an animated bottom menu, and exports
 * the result. Clips arrive as an AvPlaylist intent extra. The controller's callbacks (clip
 * started, clip done, scene completed, scene selected) drive playback, a horizontal strip of frame
 * thumbnails and a 500 ms progress tick on the main looper. playInOrder picks the mode: sequential
 * plays one scene at a time and the strip follows the current clip, while together plays all
 * scenes at once and the strip follows the first clip. Export stops the DrawPad recording written
 * to outputPath, then either mixes every clip's merged audio onto it or merges the first clip with
 * it, and opens VideoTrimActivity on the result.
 */
package com.dalmeren.dissolvekge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.AudioMerger;
import utils.PermissionUtils;
import app.resource.ResourceUtils;
import helper.AudioMixer;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.frames.AutoPullRecyclerView;
import com.dalmeren.component.frames.VideoPreviewAdapter;
import com.dalmeren.component.frames.VideoPreviewProgressBar;
import com.dalmeren.dissolvekge.view.DissolveBackgroundSettingView;
import com.dalmeren.dissolvekge.view.DissolveOrderSettingView;
import com.dalmeren.dissolvekge.view.DissolveSettingView;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.subtitles.VideoTrimActivity;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.text.file.LocalFileManager;
import com.dalmeren.ui.R;
import com.dalmeren.util.CommUtil;
import com.lansosdk.box.BitmapLayer;
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.GifLayer;
import com.lansosdk.box.Layer;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.archApi.AudioEditor;
import com.lansosdk.videoeditor.archApi.LanSongFileUtil;
import com.lansosdk.videoeditor.oldVersion.DrawPadView;

import app.editor.model.MenuAction;
import app.playlist.AvPlaylist;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import thumbnails.VideoFrameExtractor;

import rx.android.schedulers.AndroidSchedulers;

import scene.SceneController;

import callback.SettingChangedListener;

import rx.Observable;
import rx.Subscriber;

import tasks.BackgroundTasks;
import tasks.TaskRunner;

import rx.schedulers.Schedulers;

public class DissolveEditActivity2 extends BaseActivity implements View.OnClickListener, SceneController.Listener {
    private static final String TAG = DissolveEditActivity2.class.getSimpleName();
    /**
     * Output of the single-clip export. initViews presets it to a fresh box path, and
     * mergeAudioIntoVideo replaces it only when the recording exists; onAudioMerged decides
     * success by whether this file exists.
     */
    private String resultPath= null;

    private LinearLayout menuLayout;
    private LinearLayout menuContentLayout;


    /**
     * Rebuilt each time the menu closes or opens, because their start and end values depend on
     * view heights at that moment.
     */
    private AnimatorSet hideAnimatorSet;
    private AnimatorSet showAnimatorSet;
    private ObjectAnimator hideBottomAnimator = null;//使Tab下移出屏幕的动画.
    private ObjectAnimator hideProgressBarAnimator = null;
    private ObjectAnimator hideMenuScaleAnimator = null;
    private ObjectAnimator hideDrawPadTranslateAnimator = null;
    private ObjectAnimator hideDrawPadScaleXAnimator = null;//使DrawPadView恢复大小的动画.
    private ObjectAnimator hideDrawPadScaleYAnimator = null;//使DrawPadView恢复大小的动画.
    private ObjectAnimator showBottomAnimator = null;
    private ObjectAnimator showProgressBarAnimator = null;
    private ObjectAnimator showMenuScaleAnimator = null;
    private ObjectAnimator showDrawPadTranslateAnimator = null;//使DrawPadView上移的动画.
    private ObjectAnimator showDrawPadScaleXAnimator = null;
    private ObjectAnimator showDrawPadScaleYAnimator = null;

    private TextView dissolveTabText;
    private TextView backgroundTabText;
    private TextView letterTabText;

    private LinearLayout bottomLayout;
    private LinearLayout progressBarLayout;

    private ImageButton playButton;

    private TextView playTimeText;
    private TextView totalTimeText;

    private DrawPadView drawPadView;

    private VideoPreviewAdapter previewAdapter;
    private AutoPullRecyclerView frameRecyclerView; // 视频预览帧


    private List<AV> videoList;

    private BitmapLayer bitmapLayer;
    private GifLayer gifLayer;
    private SceneController previewPlayer;
    private boolean editMode; //是否在编辑模式.
    /**
     * True while a settings panel is shown. It stops a second open or close from running, and it
     * makes Back close the panel instead of the screen.
     */
    private boolean menuShown = false;
    /**
     * Cleared when a panel opens and set again in hideMenuContentLayout; onClick ignores tab
     * clicks while it is false.
     */
    private boolean menuOpenable = true;
    /**
     * True for sequential playback. The order panel can change it through an AvPlaylist sent to
     * menuListener.
     */
    private boolean playInOrder = true;
    /**
     * When true, the next resumePlayback rebuilds the thumbnail strip for the current clip and
     * clears the flag. When false, resumePlayback only restarts auto-scroll.
     */
    private boolean frameLoaded = true;//是否加载完闭.

    private SettingChangedListener menuListener;
    /**
     * WAV files extracted during a merged export, in videoList order. exportMergedVideo clears the
     * list before each export.
     */
    private List<String> audioWavPaths = new ArrayList<>();
    /**
     * Counts onSceneCompleted callbacks. It is reset whenever the clips are loaded again, and the
     * loop restarts when it reaches the clip count.
     */
    private int finishedCount = 0;
    private VideoEditor videoEditor;

    /**
     * Target of the DrawPad's real-time encoding. Both export paths read it, and the merged export
     * fails if it does not exist.
     */
    private String outputPath;
    private AudioEditor audioEditor;

    /**
     * Last MenuAction of type 11; an empty value means no overlay.
     */
    private MenuAction overlayItem;
    /**
     * Last MenuAction of type 7, 8 or 10, applied as the layer behind the clips.
     */
    private MenuAction backgroundItem;

    /**
     * Number of clips whose audio has been extracted so far. It is also the index of the next clip
     * to process.
     */
    private int convertedCount;
    /**
     * Keeps the play button icon and editMode in step; callers pass true when playback runs and
     * false when it pauses.
     */
    private void setEditIconState(boolean flag) {
        this.playButton.setImageResource(flag ? R.drawable.edit_on_ico : R.drawable.edit_off_ico);
        this.editMode = flag;
    }

    /**
     * index is the Integer tag set on the three tabs in initViews (0, 1 or 2). Each panel gets
     * menuListener, so its choices come back through that lambda, and the order panel also gets
     * videoList itself. If a panel is already shown, the call does nothing.
     */
    private void showMenuContent2(int index) {
        if (this.menuShown)
            return;

        this.menuShown = true;
        switch (index) {
            case 0:
                this.menuContentLayout.removeAllViews();
                DissolveSettingView dissolveSettingView = new DissolveSettingView(this);
                dissolveSettingView.setUp(menuListener);
                this.menuContentLayout.addView(dissolveSettingView);
                break;
            case 1:
                this.menuContentLayout.removeAllViews();
                DissolveBackgroundSettingView backgroundSettingView = new DissolveBackgroundSettingView(this);
                backgroundSettingView.setUp(menuListener);
                this.menuContentLayout.addView(backgroundSettingView);
                break;
            case 2:
                this.menuContentLayout.removeAllViews();
                DissolveOrderSettingView orderSettingView = new DissolveOrderSettingView(this);
                orderSettingView.setUp(videoList, menuListener);
                this.menuContentLayout.addView(orderSettingView);
                break;
        }

         // The slide-in runs after the new panel is added, and the flag change makes onClick
         // ignore tabs until hideMenuContentLayout runs.
         animateMenuIn();
         this.menuOpenable = false;
     }



    /**
     * Runs once the DrawPad size is set. If startDrawPad fails, nothing is added. Otherwise it
     * clears all layers and builds the background from backgroundItem, falling back to a black
     * fill. It stretches that layer to the pad size, then has previewPlayer arrange its layers and
     * set or clear the overlay.
     */
    private void applyBackgroundLayers() {
        if(!this.drawPadView.startDrawPad()) {
            return;
        }
        drawPadView.removeAllLayer();
        BitmapLayer bitmapLayer = this.bitmapLayer;
        if (bitmapLayer != null) {
            drawPadView.removeLayer(bitmapLayer);
        }
        if (backgroundItem != null) {
            if (this.bitmapLayer != null) {
                this.drawPadView.removeLayer(this.bitmapLayer);
                this.bitmapLayer = null;
            }
            if (this.gifLayer != null) {
                this.drawPadView.removeLayer(this.gifLayer);
                this.gifLayer = null;
            }
            // 7: solid colour, 8: image file, 10: GIF file
            switch (backgroundItem.type) {
                case 7:
                    // An 8x8 bitmap is enough because the layer is scaled to the full pad size
                    // further down. Color.parseColor accepts forms such as #RRGGBB and throws
                    // IllegalArgumentException for other strings.
                    Bitmap createBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
                    createBitmap.eraseColor(Color.parseColor(backgroundItem.getValue()));
                    this.bitmapLayer = this.drawPadView.addBitmapLayer(createBitmap);
                    break;
                case 8:
                    // BitmapFactory.decodeFile returns null when the file is missing or cannot be
                    // decoded.
                    this.bitmapLayer = this.drawPadView.addBitmapLayer(BitmapFactory.decodeFile(backgroundItem.getValue()));
                    break;
                case 10:
                    this.gifLayer = this.drawPadView.addGifLayer(backgroundItem.getValue());
                    break;
            }
        }
        // Covers both no background item and a type that matched no case. -16777216 is 0xFF000000,
        // opaque black in ARGB, so the clips always have a layer under them.
        if (this.bitmapLayer == null && this.gifLayer == null) {
            Bitmap createBitmap2 = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            createBitmap2.eraseColor(-16777216);
            this.bitmapLayer = this.drawPadView.addBitmapLayer(createBitmap2);
        }
        // A bitmap layer is preferred over a GIF layer; at most one of them is set at this point.
        Layer layer = this.bitmapLayer;
        if (null == layer) {
            layer = this.gifLayer;
        }
        if (null != layer) {
            layer.setScaledValue(layer.getPadWidth(), layer.getPadHeight());
        }
        this.previewPlayer.arrangeLayers(3, 2);
        MenuAction menuAction = this.overlayItem;
        // An overlay item with an empty value is treated the same as no overlay item.
        if (menuAction == null || TextUtils.isEmpty(menuAction.getValue())) {
            this.previewPlayer.clearOverlay();
        } else {
            this.previewPlayer.setOverlay(ResourceUtils.toBitmap(ResourceUtils.load(this.overlayItem.getValue())));
        }
    }

    /**
     * Sequential mode starts the strip and progress ticks only if startSequence reports success.
     * Together mode just starts all scenes. frameLoaded is set first, so startPlayback rebuilds
     * the strip instead of only scrolling it.
     */
    private void resumeOrPlay() {
       this.frameLoaded = true;
        if (this.playInOrder) {
            if (this.previewPlayer.startSequence()) {
                startPlayback();
            }
        } else {
            this.previewPlayer.startTogether();
        }
    }

    /**
     * Path of the clip the strip is showing. onFrameExtracted drops frames for any other path, so
     * late results from an earlier clip never reach the adapter.
     */
    private String lastVideoPath;
    /**
     * Shows a toast and stops when the path is empty or the file is missing. lastVideoPath is
     * updated before the count check, so frames for a different earlier path stop being accepted
     * even when no new extraction starts. Extraction is skipped while the adapter holds more than
     * two frames. Each extracted frame goes to onFrameExtracted.
     */
    private void loadFrameThumbnails(Context context, String videoPath, int frameCount, long startTime, long endTime) {
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            Toast.makeText(context, "视频加载失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        this.lastVideoPath = videoPath;
        if (this.previewAdapter.getItemCount() > 2) {
            return;
        }
        VideoFrameExtractor.extractFrames(videoPath, frameCount, startTime, endTime, (bitmap, framePath) -> {
            onFrameExtracted(bitmap, framePath);
        });
    }


    private void stopProgressUpdates() {
        progressHandler.removeMessages(11);
    }

    /**
     * Removing pending code-11 messages first keeps a single 500 ms loop running, even when this
     * is called again while the loop is active.
     */
    private void startProgressUpdates() {
        progressHandler.removeMessages(11);
        progressHandler.sendEmptyMessage(11);
    }

    /**
     * Resets the completion counter and the controller, then hands it the clip paths in list
     * order.
     */
    private void initPlayerWithClips(List<AV> list) {
        this.finishedCount = 0;
        this.previewPlayer.reset();
        this.previewPlayer.setClips(collectVideoPaths(list));
    }

    /**
     * onNext receives the path of the merged MP3 and continues with mergeWithBackground. Any error
     * raised while converting ends the export through onMergeFailed with ERROR_ENGINE.
     */
    private void mergeAudioTracks(List<String> paths) {
        ObservableDecorator.decorate(Observable.create(subscriber -> {
            convertAndMergeAudio(paths, subscriber);
        })).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                onMergeFailed(AudioMixer.ERROR_ENGINE);
            }

            @Override
            public void onNext(Object o) {
                mergeWithBackground(o.toString());
            }
        });
    }

    /**
     * Converts each extracted WAV to MP3 and adds the MP3s to an AudioMerger in list order. It
     * merges them into one WAV, converts that to a mono WAV, converts the mono WAV to MP3 and
     * emits that path once.
     */
    private void convertAndMergeAudio(List<String> wavPaths, Subscriber subscriber) {
        AudioEditor editor = new AudioEditor();
        List<String> mp3Paths = new ArrayList<>();
        for (int i = 0; i < wavPaths.size(); i++) {
            mp3Paths.add(editor.executeConvertWavToMp3(wavPaths.get(i), 0));
        }
        AudioMerger audioMerger = new AudioMerger(this);
        for (int i = 0; i < mp3Paths.size(); i++) {
            audioMerger.add(mp3Paths.get(i));
        }
        String monoWavPath = editor.executeConvertToMonoWav2(audioMerger.mergeToWav(), -1);
        // The merger is released only after mergeToWav has produced its file and the mono
        // conversion has used it.
        audioMerger.release();
        subscriber.onNext(audioEditor.executeConvertWavToMp3(monoWavPath, 0));
    }

    /**
     * Main-looper handler for message code 11. Each tick shows the current position and schedules
     * the next tick 500 ms later, so the loop runs until stopProgressUpdates, onPause or onDestroy
     * removes the message.
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 11) {
                return;
            }
            if (DissolveEditActivity2.this.previewPlayer == null) {
                return;
            }
            try {
                // getCurrentPosition() is divided by 1000, the same unit setupFrameList passes to
                // formatTime for the total time; for example, 12345 becomes 12.
                int seekMillis = DissolveEditActivity2.this.previewPlayer.getCurrentPosition() / 1000;
                DissolveEditActivity2.this.playTimeText.setText(VideoPreviewProgressBar.formatTime(seekMillis));
            } catch (Exception e) {
                // An exception from the controller is only printed, and the next tick is still
                // scheduled.
                e.printStackTrace();
            }
            progressHandler.sendEmptyMessageDelayed(11, 500L);
        }
    };

     /**
      * Extracts one clip's audio on the io scheduler and ignores the emitted value.
      * extractAudioTrack calls this again for the next clip, so clips are processed one after
      * another, each in its own subscription.
      */
     private void extractAudio(String videoPath) {
        Observable.create(subscriber -> {
            extractAudioTrack(this, videoPath, subscriber);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            ignoreResult(result);
        });
     }

    // Extracts the clip's audio as 16 kHz mono PCM; once every clip is done the tracks are merged.
    private void extractAudioTrack(Context context, String videoPath, Subscriber subscriber) {
        // The file name is the current time in milliseconds, inside the app's temp directory.
        String wavPath = LocalFileManager.createTempPath(context) + File.separator + System.currentTimeMillis() + ".wav";
        // Arguments in ffmpeg form; -vn drops the video stream and -y overwrites any existing
        // file.
        String[] command = {"-i", String.valueOf(videoPath), "-acodec", "pcm_s16le", "-ar", "16000", "-ac", "1", "-vn", "-y", wavPath};
        // A return code of 0 means success. With three clips, the third success makes
        // convertedCount 3, which is not below 3, so the tracks are merged. After the first
        // success it is 1, so clip 1 is extracted next.
        if (this.videoEditor.executeVideoEditor(command) == 0) {
            this.convertedCount++;
            this.audioWavPaths.add(wavPath);
            if (this.convertedCount >= this.videoList.size()) {
                mergeAudioTracks(this.audioWavPaths);
                return;
            }
            extractAudio(this.videoList.get(this.convertedCount).getVideoPath());
        } else {
            // This runs on the io scheduler, so the failure is posted through TaskRunner under the
            // empty tag that onDestroy cancels.
            TaskRunner.post("", () -> onMergeFailed(AudioMixer.ERROR_ENGINE), 0);
        }
    }

    /**
     * Callback from setDrawPadSize; width and height are not used. Layers are applied before
     * playback starts, so the background exists when the scenes begin.
     */
    private void onDrawPadSizeSet(int width, int height) {
        applyBackgroundLayers();
        resumeOrPlay();
    }

    private static void ignoreResult(Object result) {
    }

    /**
     * Keeps list order and duplicates; an empty list gives an empty result.
     */
    private List<String> collectVideoPaths(List<AV> list) {
        ArrayList arrayList = new ArrayList(list.size());
        for (AV av : list) {
            arrayList.add(av.getVideoPath());
        }
        return arrayList;
    }

    private SceneController.Scene findPlayerClip(String videoPath) {
        return this.previewPlayer.findScene(videoPath);
    }

    /**
     * previewFirstClip uses this player's duration for the first clip.
     */
    private MediaPlayer getAudioPlayer(int index) {
        return this.previewPlayer.getScene(index).getMediaPlayer();
    }

    /**
     * Together-mode path: the strip always shows the first clip, and the progress ticks restart.
     * It does nothing when there are no clips.
     */
    private void restartPlayback() {
        if (CommUtil.isEmpty(this.videoList)) {
            return;
        }

        startProgressUpdates();
        previewFirstClip();
    }

    /**
     * Does nothing without clips. Otherwise it marks playback as running, rebuilds or resumes the
     * strip through resumePlayback, and restarts the progress ticks.
     */
    private void startPlayback() {
        if (CommUtil.isEmpty(this.videoList)) {
            return;
        }
        setEditIconState(true);
        resumePlayback();
        startProgressUpdates();
    }

    private void checkClipsNotEmpty() {
        boolean notEmpty = !CommUtil.isEmpty(this.videoList);
    }

    private void previewFirstClip() {
        if (CommUtil.isEmpty(this.videoList)) {
            return;
        }
        // MediaPlayer.getDuration returns milliseconds, so 9500 becomes 9 seconds for the strip.
        setupFrameList(getAudioPlayer(0).getDuration() / 1000, this.videoList.get(0).getVideoPath());
    }

    /**
     * Uses frameLoaded to choose between only resuming the strip's auto-scroll and rebuilding the
     * strip. The rebuild uses the controller's current index as an index into videoList, so it
     * relies on the controller's clip order matching videoList.
     */
    private void resumePlayback() {
        if (!frameLoaded) {
            this.frameRecyclerView.startAutoScroll();
            return;
        }
        frameLoaded = false;
        setupFrameList(previewPlayer.getCurrentDuration() / 1000, this.videoList.get(previewPlayer.getCurrentIndex()).getVideoPath());
    }

    /**
     * One thumbnail per two seconds, and the scroll width is half the thumbnails' combined width.
     * For 20 s, with dp2px(40) returning 120, this gives 10 frames and a 600 px range over 20000
     * ms. Durations under 2 s give zero frames and zero width. The tag stores the clip path, which
     * pause, seek and resume use to find the scene.
     */
    private void setupFrameList(long durationSeconds, String videoPath) {
        int frameWidth = PermissionUtils.dp2px(40.0f);
        int frameCount = (int) (durationSeconds / 2);
        int totalWidth = frameWidth * frameCount / 2;
        this.frameRecyclerView.setScrollRange(totalWidth, 1000L * durationSeconds);
        this.previewAdapter.clear();
        this.totalTimeText.setText(VideoPreviewProgressBar.formatTime(durationSeconds));
        loadFrameThumbnails(this, videoPath, frameCount, 0L, durationSeconds);


        this.frameRecyclerView.startAutoScroll();
        this.frameRecyclerView.setTag(videoPath);
    }

    private void onPlayClicked(View view) {
        // Acts as a toggle: pauses while the controller is playing, resumes otherwise.
        setPlaybackPaused(this.previewPlayer.isPlaying());
    }

    /**
     * Does nothing after onDestroy has set drawPadView to null. Pausing stops the strip and every
     * scene. Resuming restarts the ticks and then resumes according to the playback mode.
     */
    private void setPlaybackPaused(boolean paused) {
        if (this.drawPadView == null) {
            return;
        }
        if (paused) {
            setEditIconState(false);
            this.frameRecyclerView.stopAutoScroll();
            this.previewPlayer.pauseAll();
            return;
        }
        startProgressUpdates();
        togglePlayback();
        setEditIconState(true);
    }

    private void pausePreview() {
        setEditIconState(false);
        // Sequential mode pauses only the scene whose path the strip holds in its tag.
        this.previewPlayer.pauseScene(findPlayerClip((String) this.frameRecyclerView.getTag()));
    }


    /**
     * progress is the 0 to 1 fraction from frameScrollListener. It moves the strip and seeks only
     * the strip's scene.
     */
    private void seekPreview(float progress) {
        this.frameRecyclerView.setProgress(progress);
        setEditIconState(true);
        previewPlayer.seekScene(findPlayerClip((String) this.frameRecyclerView.getTag()), progress);
    }

    /**
     * Together-mode counterpart of pausePreview; it acts on every scene.
     */
    private void stopPreview() {
        setEditIconState(false);
        this.previewPlayer.pauseAll();
    }

    /**
     * Together-mode counterpart of seekPreview; every scene seeks to the same fraction.
     */
    private void seekPlayer(float progress) {
        this.frameRecyclerView.setProgress(progress);
        setEditIconState(true);
        this.previewPlayer.seekAll(progress);
    }

    /**
     * Turns the strip's scroll position into a fraction: offset divided by (range minus extent), 0
     * at the left end and 1 at the right end. For example, range 1600, extent 1000 and offset 300
     * give 0.5. Idle (0) seeks to that fraction, dragging (1) pauses, and settling is ignored.
     */
    RecyclerView.OnScrollListener frameScrollListener = new RecyclerView.OnScrollListener() {
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            int computeHorizontalScrollExtent = recyclerView.computeHorizontalScrollExtent();
            float computeHorizontalScrollOffset = ((float) recyclerView.computeHorizontalScrollOffset()) * 1.0f / ((float)  (recyclerView.computeHorizontalScrollRange() - computeHorizontalScrollExtent));
            if (newState == 0) {
                seekAfterScroll(computeHorizontalScrollOffset);
            } else if (newState == 1) {
                pauseAfterScroll();
            }
        }

        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };


    /**
     * Must run before setupFrameList, which uses previewAdapter. initViews calls it before loading
     * clips.
     */
    private void setupFrameRecycler() {
        previewAdapter = new VideoPreviewAdapter(this);
        this.frameRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        this.frameRecyclerView.setAdapter(this.previewAdapter);
        this.frameRecyclerView.addOnScrollListener(this.frameScrollListener);
    }

    /**
     * Builds the screen, with Save running exportVideo. It creates the controller on the DrawPad
     * with this activity as its listener, along with fresh paths for the recording and the
     * single-clip result. The playlist extra is keyed by this class's simple name. With no
     * playlist or no clips, the screen finishes and no listeners are wired.
     */
    @Override
    protected void initViews() {
        setTitleBar(getString(R.string.common_title), view -> onBackPressed()).setRightText("保存", this::onSaveClicked);
        drawPadView = findViewById(R.id.drawpadview_player);
        dissolveTabText = (TextView) findViewById(R.id.dissolve_tv);
        backgroundTabText = (TextView) findViewById(R.id.background_tv);
        letterTabText = (TextView) findViewById(R.id.letter_tv);

        menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
        menuContentLayout = (LinearLayout) findViewById(R.id.menuContentLayout);

        playButton = (ImageButton) findViewById(R.id.playImage);

        playTimeText = (TextView) findViewById(R.id.playTimeText);
        totalTimeText = (TextView) findViewById(R.id.totalTimeText);
        frameRecyclerView = (AutoPullRecyclerView) findViewById(R.id.frameRecyclerView);

        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        progressBarLayout = (LinearLayout) findViewById(R.id.videoFrameProgressbar);

        this.previewPlayer = new SceneController(this, this.drawPadView);
        previewPlayer.setOnCompletionListener(this);
        this.videoEditor = new VideoEditor();
        audioEditor = new AudioEditor();
        this.outputPath = LanSongFileUtil.newMp4PathInBox();
        this.resultPath = LanSongFileUtil.newMp4PathInBox();
        AvPlaylist avPlaylist = (AvPlaylist) getIntent().getSerializableExtra(DissolveEditActivity2.class.getSimpleName());
        if (avPlaylist != null) {
            videoList = avPlaylist.avs;
        }

        if (avPlaylist != null && avPlaylist.avs != null && !avPlaylist.avs.isEmpty()) {
            this.dissolveTabText.setOnClickListener(this);
            this.backgroundTabText.setOnClickListener(this);
            this.letterTabText.setOnClickListener(this);
            this.playButton.setOnClickListener(this::onPlayClicked);
            this.dissolveTabText.setTag(0);
            this.backgroundTabText.setTag(1);
            this.letterTabText.setTag(2);

            // A null value closes the menu. A MenuAction gets its type stamped and is stored as
            // background (7, 8, 10) or overlay (11); other types are not stored, but layers are
            // still refreshed. An AV moves to the front of the list. An AvPlaylist replaces the
            // mode and the clip list.
            this.menuListener = (type, obj) -> {
                if (obj == null) {
                    hideMenuContentLayout();
                    return;
                }
                if (obj instanceof MenuAction) {
                    MenuAction menuAction = (MenuAction) obj;
                    menuAction.type = type;
                    if (type == 7 || type == 8 || type == 10) {
                        backgroundItem = menuAction;
                    } else if (type == 11) {
                        overlayItem = menuAction;
                    }
                    applyMaterialLayers();
                } else if (obj instanceof AV) {
                    AV av = (AV) obj;
                    // For [A, B, C] with B chosen, the result is [B, A, C]; other entries with B's
                    // path are dropped. The controller is not reloaded here.
                    List arrayList = new ArrayList();
                    arrayList.add(av);
                    for (AV av2 : this.videoList) {
                        if (!av2.getVideoPath().equals(av.getVideoPath())) {
                            arrayList.add(av2);
                        }
                    }
                    // The list is changed in place, so anything holding the same list object sees
                    // the new order.
                    this.videoList.clear();
                    this.videoList.addAll(arrayList);
                } else if (obj instanceof AvPlaylist) {
                    AvPlaylist avPlaylist2 = (AvPlaylist) obj;
                    this.playInOrder = avPlaylist2.playInOrder;
                    hideMenuContentLayout();
                    this.videoList.clear();
                    this.videoList.addAll(avPlaylist2.avs);
                    List<String> collectVideoPaths = collectVideoPaths(this.videoList);
                    // Reloads when the mode is together, or when the controller does not already
                    // hold exactly these paths. finishedCount restarts so completion counting
                    // matches the new clips.
                    if (!playInOrder || !this.previewPlayer.hasClips(collectVideoPaths)) {
                        this.previewPlayer.stopAll();
                        this.finishedCount = 0;
                        this.previewPlayer.reloadClips(collectVideoPaths, !playInOrder);
                    }
                }
            };
            setEditIconState(true);
            setupFrameRecycler();
            initPlayerWithClips(avPlaylist.avs);
            return;
        }
        finish();
    }
    private void reprepareDrawPad() {
        prepareDrawPad(this.videoList);
    }
    /**
     * Reads the first clip's metadata. If prepare fails, the pad is left as it is. The frame rate
     * is truncated to an int, and sizing is posted so the view's height is measured by then.
     */
    private void prepareDrawPad(List<AV> list) {
        MediaInfo mediaInfo = new MediaInfo(list.get(0).getVideoPath());
        if (mediaInfo.prepare()) {
            drawPadView.setUpdateMode(DrawPadUpdateMode.AUTO_FLUSH, (int) mediaInfo.vFrameRate);
            this.drawPadView.post(() -> {
                setupDrawPadSize(mediaInfo);
            });
        }
    }

    /**
     * Width is 9/16 of the view height, with integer division: a height of 1600 gives 900, and
     * 1000 gives 562. The pad encodes at that size and frame rate into outputPath, and
     * onDrawPadSizeSet continues once the size is applied.
     */
    private void setupDrawPadSize(MediaInfo mediaInfo) {
        //设置合成视频的大小,帧率,以及录制功能.
        int newHeight = drawPadView.getHeight();
        int newWidth = 9 * newHeight / 16;
        this.drawPadView.setRealEncodeEnable(newWidth, newHeight, (int) mediaInfo.vFrameRate, outputPath);
        this.drawPadView.setDrawPadSize(newWidth, newHeight, this::onDrawPadSizeSet);
    }


    private void onSaveClicked(View view) {

        exportVideo();
    }


    /**
     * Called when a drag starts on the strip; pauses according to the playback mode.
     */
    private void pauseAfterScroll() {
        if (playInOrder) {
            pausePreview();
        } else {
            stopPreview();
        }
    }

    /**
     * Called when the strip comes to rest; seeks according to the playback mode.
     */
    private void seekAfterScroll(float progress) {
        if (playInOrder) {
            seekPreview(progress);
        } else {
            seekPlayer(progress);
        }
    }


    /**
     * Sequential mode resumes the strip's scene and restarts the strip and ticks. Together mode
     * restarts all scenes and rebuilds the strip for the first clip.
     */
    private void togglePlayback() {
        if (playInOrder) {
            this.previewPlayer.resumeScene(findPlayerClip((String) this.frameRecyclerView.getTag()));
            startPlayback();
                return;
        }

            this.previewPlayer.startAll(-1.0f);
            checkClipsNotEmpty();
            restartPlayback();

    }


    /**
     * Updates the background and overlay while the pad is running. An existing bitmap layer is
     * reused by switching its bitmap, and any GIF layer is removed first. The chosen layer is sent
     * behind the clips and stretched to the pad size.
     */
    private void applyMaterialLayers() {
        Layer layer = null;
        if (backgroundItem != null) {
            // Local variable shadowing the field; only the cases below assign the field.
            BitmapLayer bitmapLayer = null;
            if (this.gifLayer != null) {
                this.drawPadView.removeLayer(this.gifLayer);
                this.gifLayer = null;
            }

                switch (backgroundItem.type) {
                    case 7:
                        Bitmap bitmap = null;
                        try {
                            bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
                            bitmap.eraseColor(Color.parseColor(backgroundItem.getValue()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (this.bitmapLayer != null) {
                            if (bitmap != null) {
                                this.bitmapLayer.switchBitmap(bitmap);
                                this.bitmapLayer.setScaledValue(this.drawPadView.getDrawPadWidth(),
                                        this.drawPadView.getDrawPadHeight());
                                bitmapLayer = this.bitmapLayer;
                            }
                            layer  =bitmapLayer;
                        } else if (bitmap != null) {
                            bitmapLayer = this.drawPadView.addBitmapLayer(bitmap);
                            this.bitmapLayer = bitmapLayer;
                            layer  =bitmapLayer;
                        }
                        break;
                    case 8:
                        if (this.bitmapLayer != null) {
                            this.bitmapLayer.switchBitmap(BitmapFactory.decodeFile(backgroundItem.getValue()));
                            this.bitmapLayer.setScaledValue(this.drawPadView.getDrawPadWidth(), this.drawPadView.getDrawPadHeight());
                            layer =this.bitmapLayer;
                        } else {
                            bitmapLayer = this.drawPadView.addBitmapLayer(BitmapFactory.decodeFile(backgroundItem.getValue()));
                            this.bitmapLayer = bitmapLayer;
                            layer =bitmapLayer;
                        }
                        break;
                    case 10:
                        // A GIF background replaces the bitmap layer instead of reusing it.
                        if (this.bitmapLayer != null) {
                            this.drawPadView.removeLayer((Layer) this.bitmapLayer);
                            this.bitmapLayer = null;
                        }
                        this.gifLayer = this.drawPadView.addGifLayer(backgroundItem.getValue());
                        layer =this.gifLayer;
                        break;
                }

                if (layer != null) {
                    this.drawPadView.bringLayerToBack(layer);
                    layer.setScaledValue(this.drawPadView.getDrawPadWidth(),
                            this.drawPadView.getDrawPadHeight());
                }
        }

        if (overlayItem != null) {
            if (TextUtils.isEmpty(overlayItem.getValue())) {
                previewPlayer.clearOverlay();
            } else {
                Bitmap bitmap = ResourceUtils.toBitmap(ResourceUtils.load(overlayItem.getValue()));
                previewPlayer.setOverlay(bitmap);
            }
        } else {
            previewPlayer.clearOverlay();
        }
    }

    /**
     * The progress dialog stays up until one of the export paths finishes. Stopping the pad first
     * ends the recording before outputPath is read. Sequential mode merges audio from every clip;
     * together mode uses only the first clip.
     */
    private void exportVideo() {
        showProgressDialog(false, "视频合成中...");
        setPlaybackPaused(true);
        if (this.drawPadView!= null && this.drawPadView.isRunning()) {
            this.drawPadView.stopDrawPad();
        }
        // 播放模式-列表顺序，对视频列表的音频轨与视频轨 合成一条mp4 视频
        if (playInOrder) {
                exportMergedVideo();
            // 播放模式- 单独， 对视频的视频轨+ 音频轨 合成mp4 视频
        } else  {
            exportSingleClip(this.videoList.get(0).getVideoPath());
        }
    }

    /**
     * Resets the extraction state, so a repeated export starts from clip 0 with no WAV files left
     * from an earlier run.
     */
    private void exportMergedVideo() {
        audioWavPaths.clear();
        convertedCount = 0;
        extractAudio(videoList.get(0).getVideoPath());
    }

    /**
     * A missing recording ends the export through onMergeFailed. On success, openTrimActivity
     * closes the dialog and this screen.
     */
    private void mergeWithBackground(String audioPath) {
        if (!LanSongFileUtil.fileExist(this.outputPath)) {
            onMergeFailed(AudioMixer.ERROR_NO_VIDEO);
            return;
        }
        ArrayList arrayList = new ArrayList();

        arrayList.add(new AudioMixer.AudioItem(audioPath, 0, 0, -1, 1.0f));
        // The merged track is the only item given to the mixer. Progress is ignored, success goes
        // to openTrimActivity, and every error code goes to onMergeFailed.
        AudioMixer.mix(this, this.outputPath, 0.0f, arrayList, DissolveEditActivity2::onMergeProgress, path -> openTrimActivity(path), errorCode -> onMergeFailed(errorCode),
                true);
    }

    /**
     * Every error code ends the same way: the dialog closes and the same toast is shown. The code
     * itself is not shown to the user.
     */
    private void onMergeFailed(int errorCode) {
        dismissProgressDialog();
        Toast.makeText(this, "目标文件不存在", Toast.LENGTH_SHORT).show();
    }

    private static void onMergeProgress(long step, int currentTime) {
    }

    /**
     * Closes the dialog, opens the trim screen on the mixed file, and finishes this screen.
     */
    private void openTrimActivity(String path) {
        dismissProgressDialog();
        VideoTrimActivity.start(activity, path, "直接编辑",true,null,0);
        finish();
    }

    /**
     * The merge runs on the io scheduler, and onAudioMerged runs on the main thread.
     */
    private void exportSingleClip(String videoPath) {
        Observable.create(subscriber -> {
            mergeAudioIntoVideo(videoPath, subscriber);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> onAudioMerged(result));
    }



    /**
     * Merges the clip at videoPath with the recording only when the recording exists. It always
     * emits true, so onAudioMerged runs either way and checks resultPath.
     */
    private void mergeAudioIntoVideo(String videoPath, Subscriber subscriber) {
        if (LanSongFileUtil.fileExist(this.outputPath)) {
            this.resultPath = AudioEditor.mergeAudioNoCheck(videoPath, this.outputPath, true);
        }
        subscriber.onNext(true);
    }
    /**
     * Opens the trim screen only if the result file exists; otherwise it shows a toast and stays
     * on this screen.
     */
    private void onAudioMerged(Object result) {
        dismissProgressDialog();
        if (LanSongFileUtil.fileExist(this.resultPath)) {
            VideoTrimActivity.start(activity, resultPath, "直接编辑",true,null,0);
            finish();
        } else {
            Toast.makeText(this, "目标文件不存在", Toast.LENGTH_SHORT).show();
        }
    }

    private void showFrameThumbnail(Bitmap bitmap) {
        this.previewAdapter.addFrame(bitmap);
    }

    /**
     * Drops null frames and frames for a path other than lastVideoPath. Accepted frames are posted
     * under the empty TaskRunner tag, so onDestroy cancels any still pending.
     */
    private void onFrameExtracted(Bitmap bitmap, String videoPath) {
        if (bitmap == null || !videoPath.equals(this.lastVideoPath)) {
            return;
        }
        TaskRunner.post("", () -> {
            showFrameThumbnail(bitmap);
        }, 0);
    }
    /**
     * Uses a fixed 600 px panel height. With a 1200 px pad and a 150 px tab bar, the scale is
     * (1200 - 600 + 150) / 1200 = 0.625 and the pad moves up (600 - 150) / 2 = 225 px. At the same
     * time the bottom layout slides in, the progress bar moves down by the tab height, and the tab
     * bar collapses, all over 300 ms.
     */
    private void animateMenuIn() {

        int drawPadViewHeight   = drawPadView.getHeight();
        int menuContentLayout1 = 600;
        int menuLayoutheight = menuLayout.getHeight();
        float scale = (float) (drawPadViewHeight - menuContentLayout1 + menuLayoutheight) / drawPadViewHeight;
        this.showBottomAnimator = ObjectAnimator.ofFloat(this.bottomLayout, "translationY",  menuContentLayout1, 0.0f);
        this.showProgressBarAnimator = ObjectAnimator.ofFloat(this.progressBarLayout, "translationY", 0.0f, menuLayoutheight );
        this.showMenuScaleAnimator = ObjectAnimator.ofFloat(this.menuLayout, "scaleY", 1.0f, 0.0f);
        this.showDrawPadTranslateAnimator = ObjectAnimator.ofFloat(this.drawPadView, "translationY", 0.0f, -((menuContentLayout1 - menuLayoutheight ) / 2.0f));
        this.showDrawPadScaleXAnimator = ObjectAnimator.ofFloat(this.drawPadView, "scaleX", 1.0f, scale );
        this.showDrawPadScaleYAnimator = ObjectAnimator.ofFloat(this.drawPadView, "scaleY", 1.0f, scale );
        this.showAnimatorSet = new AnimatorSet();
        this.showAnimatorSet.setDuration(300L);
        this.showAnimatorSet.playTogether(this.showBottomAnimator, this.showProgressBarAnimator, this.showMenuScaleAnimator, this.showDrawPadTranslateAnimator, this.showDrawPadScaleXAnimator, this.showDrawPadScaleYAnimator);
        this.showAnimatorSet.start();
    }

    @Override
    public void onClick(View view) {
        if (!this.menuOpenable) {
            return;
        }
        // Only the three tabs use this listener, and each carries an Integer tag.
        showMenuContent2(((Integer) view.getTag()).intValue());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is visible during preview and export.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_dissolve_edit2);
    }

    /**
     * Setting drawPadView to null makes later setPlaybackPaused calls do nothing. Removing every
     * handler message also drops a pending reprepareDrawPad, and cancelling the empty-tag tasks
     * drops queued thumbnails and failure reports.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.drawPadView!= null) {
            this.drawPadView.stopDrawPad();
            this.drawPadView = null;
        }
        if(this.previewPlayer!=null){
            this.previewPlayer.release();
        }
        progressHandler.removeCallbacksAndMessages(null);
        BackgroundTasks.cancel("",true);
        TaskRunner.cancel("");
    }

    /**
     * Pauses every scene and stops the strip and ticks; the play icon switches to its paused
     * state.
     */
    @Override
    protected void onPause() {
        super.onPause();
        progressHandler.removeMessages(11);
        if (this.previewPlayer != null) {
            this.frameRecyclerView.stopAutoScroll();
            stopProgressUpdates();
            setEditIconState(false);
            this.previewPlayer.pauseAll();

        }
    }

    /**
     * Sequential mode rewinds after the last clip, so for [A, B, C] the end of C leads back to A.
     * It clears the strip and sets frameLoaded, so startPlayback rebuilds the strip for the next
     * clip. Together mode reacts only when the first clip ends, and then pauses everything.
     */
    @Override
    public void onSceneClipDone(SceneController.Scene scene, String videoPath) {
        if (playInOrder) {
            if (videoPath != null) {
                List<AV> list = this.videoList;
                if (videoPath.equals(list.get(list.size() - 1).getVideoPath())) {
                    this.previewPlayer.rewind();
                }
            }
            this.previewAdapter.clear();
            this.frameLoaded = true;
            this.previewPlayer.playNext();
            startPlayback();
            return;
        }
        if (videoPath != null && videoPath.equals(videoList.get(0).getVideoPath())) {
            this.frameLoaded = true;
            stopProgressUpdates();
            setPlaybackPaused(true);
        }
    }

    /**
     * Only sequential mode reacts: it pauses the selected scene and stops the strip.
     */
    @Override
    public void onSceneSelected(SceneController.Scene scene) {
        if (playInOrder) {
            setEditIconState(false);
            this.previewPlayer.pauseScene(scene);
            this.frameRecyclerView.stopAutoScroll();
        }
    }

    /**
     * Uses == rather than >=, so with three clips it fires on the third completion and not again
     * until the counter is reset. Sequential mode re-prepares the pad 200 ms later through
     * progressHandler, which onDestroy clears. Together mode restarts all scenes and the strip.
     */
    @Override
    public void onSceneCompleted(SceneController.Scene scene) {
        int count = this.finishedCount + 1;
        this.finishedCount = count;
        if (count == videoList.size()) {
            if (playInOrder) {
                progressHandler.postDelayed(() -> reprepareDrawPad(), 200);
            } else {
                this.previewPlayer.startAll(0.0f);
                restartPlayback();
            }
        }

    }

    /**
     * Sequential mode starts the strip and ticks only when playScene succeeds. Together mode
     * ignores a scene that is already playing; otherwise it restarts every scene and the strip.
     */
    @Override
    public void onSceneClipStarted(SceneController.Scene scene) {
        if (playInOrder) {
            this.frameLoaded = true;
            if (this.previewPlayer.playScene(scene, 0)) {
                startPlayback();
                return;
            }
            return;
        }
        if (this.previewPlayer.isScenePlaying(scene)) {
            return;
        }

            this.previewPlayer.startAll(0.0f);
            this.frameLoaded = true;
            setEditIconState(true);
            restartPlayback();

    }

    /**
     * Reverses animateMenuIn using the panel's measured height. With a panel of 600, a pad of 1200
     * and a tab bar of 150, the pad scales from 0.625 back to 1 and moves down from -225 to 0.
     * Panel views are removed and the bottom layout is reset only when the animation ends, but
     * menuOpenable is restored at once.
     */
    @Override
    protected void hideMenuContentLayout() {
        if (!this.menuShown)
            return;
        this.menuShown = false;

        int menuContentLayout1 = menuContentLayout.getHeight() ;
        int drawPadViewHeight   = drawPadView.getHeight();
        int menuLayoutheight = menuLayout.getHeight();
        float scale = (float) (drawPadViewHeight - menuContentLayout1 + menuLayoutheight) / drawPadViewHeight;
        this.hideBottomAnimator = ObjectAnimator.ofFloat(this.bottomLayout, "translationY",  0.0f, menuContentLayout1 );
        this.hideProgressBarAnimator = ObjectAnimator.ofFloat(this.progressBarLayout, "translationY", menuLayoutheight, 0.0f);
        this.hideMenuScaleAnimator = ObjectAnimator.ofFloat(this.menuLayout, "scaleY", 0.0f, 1.0f);
        this.hideDrawPadTranslateAnimator = ObjectAnimator.ofFloat(this.drawPadView, "translationY", -((menuContentLayout1 - menuLayoutheight ) / 2.0f),0.0f);
        this.hideDrawPadScaleXAnimator = ObjectAnimator.ofFloat(this.drawPadView, "scaleX", scale, 1.0f );
        this.hideDrawPadScaleYAnimator = ObjectAnimator.ofFloat(this.drawPadView, "scaleY", scale, 1.0f );
        this.hideAnimatorSet = new AnimatorSet();
        this.hideAnimatorSet.setDuration(300L);
        this.hideAnimatorSet.playTogether(this.hideBottomAnimator, this.hideProgressBarAnimator, this.hideMenuScaleAnimator, this.hideDrawPadTranslateAnimator, this.hideDrawPadScaleXAnimator, this.hideDrawPadScaleYAnimator);
        this.hideAnimatorSet.start();
        this.hideAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                DissolveEditActivity2.this.menuContentLayout.removeAllViews();
                DissolveEditActivity2.this.bottomLayout.setTranslationY(0.0f);
            }
        });
         this.menuOpenable = true;

    }
    /**
     * Back closes an open settings panel first; a second Back leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (this.menuShown) {
            hideMenuContentLayout();
            return;
        }
        super.onBackPressed();
    }
}
