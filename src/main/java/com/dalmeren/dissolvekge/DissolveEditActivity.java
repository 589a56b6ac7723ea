/*
 * Lets the user preview several video clips composed onto one drawing pad, adjust dissolve,
 * background and order settings in a slide-up panel, and export the result. Clips arrive as an
 * AvPlaylist extra and each gets a MediaPlayer. Once all are prepared, the pad is sized, recording
 * into outputVideoPath is switched on, and each player renders into a video layer laid out on a
 * two-column grid. Playback follows playInOrder: clips either play one after another, each driving
 * the timeline, or all at once with only the first audible. Setting changes rebuild the layers or
 * recreate the players. Export either mixes every clip's extracted audio onto the recording or
 * merges the first clip's audio, then opens VideoTrimActivity.
 */
package com.dalmeren.dissolvekge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.AudioMerger;
import helper.AudioMixer;
import utils.PermissionUtils;
import util.DensityUtil;
import app.resource.ResourceUtils;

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
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.Layer;
import com.lansosdk.box.VideoLayer;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.archApi.AudioEditor;
import com.lansosdk.videoeditor.archApi.LanSongFileUtil;
import com.lansosdk.videoeditor.oldVersion.DrawPadView;

import filter.ShapeMaskFilter;

import app.ui.grid.SquareGridAdapter;

import app.editor.model.MenuAction;

import app.playlist.AvPlaylist;
import app.playlist.ToggleState;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.Subscriber;

import callback.SettingChangedListener;

import tasks.BackgroundTasks;
import tasks.TaskRunner;

import thumbnails.VideoFrameExtractor;

import rx.android.schedulers.AndroidSchedulers;

import rx.schedulers.Schedulers;

/**
 * Handles clicks on the three tab views itself; their tags (0, 1, 2) select which settings panel
 * showSettingPanel builds.
 */
public class DissolveEditActivity extends BaseActivity implements View.OnClickListener {

    TextView dissolveTabView;
    TextView backgroundTabView;
    TextView letterTabView;
    LinearLayout menuLayout;
    DrawPadView drawPadView;
    LinearLayout bottomLayout;
    RelativeLayout videoLayout;
    GridView gridView;
    /**
     * Shared by every settings panel and routes their callbacks to onSettingChanged, where a null
     * item means close the panel.
     */
    private SettingChangedListener settingChangeListener;

    /**
     * Rebuilt on each show or hide. The show set slides the panel up and shrinks the preview, and
     * the hide set plays the reverse.
     */
    private AnimatorSet hideAnimatorSet;
    private AnimatorSet showAnimatorSet;
    private ObjectAnimator showBottomAnimator;
    private ObjectAnimator showProgressAnimator;
    private ObjectAnimator showMenuScaleAnimator;
    private ObjectAnimator showPreviewTranslateAnimator;
    private ObjectAnimator showPreviewScaleXAnimator;
    private ObjectAnimator showPreviewScaleYAnimator;
    private ObjectAnimator hideBottomAnimator;
    private ObjectAnimator hideProgressAnimator;
    private ObjectAnimator hideMenuScaleAnimator;
    private ObjectAnimator hidePreviewTranslateAnimator;
    private ObjectAnimator hidePreviewScaleXAnimator;
    private ObjectAnimator hidePreviewScaleYAnimator;

    LinearLayout frameProgressLayout;
    LinearLayout menuContentLayout;
    ImageButton playButton;
    TextView playTimeText;
    TextView totalTimeText;
    AutoPullRecyclerView frameRecyclerView;

    /**
     * menuContentShown stops a second panel from opening. clickEnabled is cleared while a panel is
     * open, so tab clicks are ignored until hideMenuContentLayout restores it.
     */
    private boolean menuContentShown = false;
    private boolean clickEnabled = true;

    /**
     * Working clip order. Entries that fail to open are removed in prepareMediaPlayers, and the
     * order setting rewrites the list in place.
     */
    private List<AV> videoList;

    /**
     * outputVideoPath receives the pad's real-time encoding. mergedVideoPath is the export result
     * in simultaneous mode and is replaced by the path mergeAudioNoCheck returns.
     */
    private String outputVideoPath = null;
    private String mergedVideoPath = null;

    /**
     * Parallel to videoList once prepared, so player i plays clip i. videoLayers holds the pad
     * layer each player renders into and skips any layer the pad failed to create.
     */
    private List<MediaPlayer> mediaPlayers = new ArrayList<>();
    private List<VideoLayer> videoLayers = new ArrayList<>();

    private VideoPreviewAdapter previewAdapter;

    /**
     * Position of the playing clip in sequential mode. advanceToNextClip moves it forward, and
     * reaching mediaPlayers.size() ends playback.
     */
    private int currentIndex = 0;

    /**
     * Single repeating timer that updates the elapsed-time label; startPlayTimer cancels any
     * previous one first.
     */
    private Timer playTimer;

    /**
     * True plays clips one after another, each audible; false starts them together and mutes every
     * player except index 0.
     */
    private boolean playInOrder = true;

    /**
     * Mirrors the edit button icon and decides what the next tap on it does: true makes
     * onEditToggleClicked pause, false makes it resume.
     */
    private boolean editEnabled;

    /**
     * When true, the next updateTimelineForPlayer rebuilds the scroll range and thumbnails for the
     * current clip; when false it only resumes auto-scroll. It is set whenever the playing clip
     * changes.
     */
    private boolean durationPending = true;

    private VideoEditor videoEditor;
    /**
     * The last setting of each kind is kept so updateOverlayLayer and updateBitmapLayer can add
     * their layers again after every rebuild of the pad.
     */
    private MenuAction overlayItem;
    private MenuAction maskItem;
    private Layer overlayLayer;
    private Layer maskLayer;
    private MediaInfo mediaInfo;
    /**
     * Pad width, which is the view width minus 120 dp. setupDrawPad sets it, and it sizes the
     * overlay bitmap and the grid cell width.
     */
    private int drawWidth;

    /**
     * The clip whose frames are wanted; frames extracted for any other path are dropped.
     */
    private String thumbnailVideoPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while previews play and exports run.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_dissolve_edit);
    }

    @Override
    protected void initViews() {
        // The right-hand text action in the title bar starts the export.
        setTitleBar(getString(R.string.common_title), v -> onBackPressed()).setRightText("保存", this::onSaveClicked);

        dissolveTabView = findViewById(R.id.dissolve_tv);
        backgroundTabView = findViewById(R.id.background_tv);
        letterTabView = findViewById(R.id.letter_tv);
        menuLayout = findViewById(R.id.menuLayout);
        drawPadView = findViewById(R.id.drawpadview_player);
        bottomLayout = findViewById(R.id.bottomLayout);
        frameProgressLayout = findViewById(R.id.videoFrameProgressbar);
        menuContentLayout = findViewById(R.id.menuContentLayout);
        playButton = findViewById(R.id.playImage);
        playTimeText = findViewById(R.id.playTimeText);
        totalTimeText = findViewById(R.id.totalTimeText);
        frameRecyclerView = findViewById(R.id.frameRecyclerView);
        videoLayout = findViewById(R.id.videoLayout);
        gridView = findViewById(R.id.gridView);

        // The playlist arrives serialized under this class's simple name. An empty list returns
        // before the editors, output paths and listeners are set up.
        videoList = ((AvPlaylist) getIntent().getSerializableExtra(DissolveEditActivity.class.getSimpleName())).avs;
        if (CommUtil.isEmpty(videoList)) {
            return;
        }
        videoEditor = new VideoEditor();
        audioEditor = new AudioEditor();

        // Two fresh output paths: the first is the pad's recording target, the second the default
        // export result in simultaneous mode.
        outputVideoPath = LanSongFileUtil.newMp4PathInBox();
        mergedVideoPath = LanSongFileUtil.newMp4PathInBox();

        dissolveTabView.setOnClickListener(this);
        backgroundTabView.setOnClickListener(this);
        letterTabView.setOnClickListener(this);
        playButton.setOnClickListener(this::onEditToggleClicked);
        // onClick reads these tags, and they match the cases in showSettingPanel.
        dissolveTabView.setTag(0);
        backgroundTabView.setTag(1);
        letterTabView.setTag(2);

        settingChangeListener = this::onSettingChanged;

        // Shows the edit-on icon before any player exists, so the first tap on the button calls
        // setPlayingState(true).
        setEditEnabled(true);
        initPreviewList();
        new Handler().postDelayed(this::prepareAfterDelay, 200);
        // Six selection states back the six cells of the 2×3 thumbnail grid, and onGridTouch
        // indexes them by cell.
        for (int i = 0; i < 6; ++i) {
            selectionItems.add(new ToggleState());
        }
    }

    /**
     * Reverses showMenuAnimations using the panel's measured height. The preview scale is
     * (videoHeight - panelHeight + menuHeight) / videoHeight; for a 1000 px preview, 600 px panel
     * and 100 px menu that is 0.5. The preview starts 250 px up and animates back to scale 1 and
     * offset 0 over 300 ms.
     */
    @Override
    protected void hideMenuContentLayout() {
        // Does nothing when no panel is open, so repeated calls have no effect.
        if (!menuContentShown) {
            return;
        }
        menuContentShown = false;

        int menuMenuSettingLayoutHeight = menuContentLayout.getHeight();
        float videoHeight = drawPadView.getHeight();
        float bottomMenuLayoutHeight = menuLayout.getHeight();
        float scaleYFactor = (videoHeight - menuMenuSettingLayoutHeight + bottomMenuLayoutHeight) / videoHeight;


        hideBottomAnimator = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0, menuMenuSettingLayoutHeight);
        hideProgressAnimator = ObjectAnimator.ofFloat(frameProgressLayout, "translationY", bottomMenuLayoutHeight, 0);
        hideMenuScaleAnimator = ObjectAnimator.ofFloat(menuLayout, "scaleY", 0, 1);

        hidePreviewTranslateAnimator = ObjectAnimator.ofFloat(drawPadView, "translationY", -(menuMenuSettingLayoutHeight - bottomMenuLayoutHeight) / 2f, 0);
        hidePreviewScaleXAnimator = ObjectAnimator.ofFloat(drawPadView, "scaleX", scaleYFactor, 1);
        hidePreviewScaleYAnimator = ObjectAnimator.ofFloat(drawPadView, "scaleY", scaleYFactor, 1);

        hideAnimatorSet = new AnimatorSet();
        hideAnimatorSet.setDuration(300L);
        hideAnimatorSet.playTogether(hideBottomAnimator, hideProgressAnimator,
                hideMenuScaleAnimator, hidePreviewTranslateAnimator, hidePreviewScaleXAnimator, hidePreviewScaleYAnimator);
        hideAnimatorSet.start();
        // When the slide-down ends, the panel's view is discarded and the bottom container's
        // offset is reset, so the next panel starts from a fresh layout.
        hideAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuContentLayout.removeAllViews();
                bottomLayout.setTranslationY(0);
            }
        });
        // Tab clicks are re-enabled at once, without waiting for the animation to finish.
        clickEnabled = true;
    }

    @Override
    public void onClick(View v) {
        // Ignored while a panel is open; otherwise the view's tag picks the panel.
        if (!clickEnabled) return;
        showSettingPanel((int) v.getTag());
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel, and only a second press leaves the screen.
        if (menuContentShown) {
            hideMenuContentLayout();
            return;
        }
        super.onBackPressed();
    }

    /**
     * 显示设置的界面
     *
     * @param tag 0：溶解设置 1：背景设置 2：顺序设置
     */
    private void showSettingPanel(int tag) {
        // Only one panel can be open at a time.
        if (menuContentShown) {
            return;
        }

        menuContentShown = true;
        // Each case replaces the container's content with a new view wired to the shared listener;
        // the order panel also receives the current videoList.
        switch (tag) {
            case 0:
                menuContentLayout.removeAllViews();
                DissolveSettingView dissolveSettingView = new DissolveSettingView(this);
                dissolveSettingView.setUp(settingChangeListener);
                menuContentLayout.addView(dissolveSettingView);
                break;
            case 1:
                menuContentLayout.removeAllViews();
                DissolveBackgroundSettingView backgroundSettingView = new DissolveBackgroundSettingView(this);
                backgroundSettingView.setUp(settingChangeListener);
                menuContentLayout.addView(backgroundSettingView);
                break;
            case 2:
                menuContentLayout.removeAllViews();
                DissolveOrderSettingView orderSettingView = new DissolveOrderSettingView(this);
                orderSettingView.setUp(videoList,settingChangeListener);
                menuContentLayout.addView(orderSettingView);
                break;
        }
       // The animation and click lock run for any tag, including values outside 0–2 that add no
       // view.
       showMenuAnimations();
        clickEnabled = false;
    }

    private void onSaveClicked(View view) {
        exportVideo();
    }

    /**
     * If editing is off, grid highlights are cleared and setPlayingState(false) resumes playback;
     * if editing is on, setPlayingState(true) pauses it.
     */
    private void onEditToggleClicked(View view) {
        if (!editEnabled) {
            clearSelection();
        }
        setPlayingState(editEnabled);
    }

    /**
     * Dispatches on the item's type. A MenuAction changes the overlay or mask and restarts the
     * existing players. An AV or AvPlaylist changes which clips exist or their order, so the
     * players are released and created again.
     */
    private void onSettingChanged(int actionId, Object item) {
        if (item == null) {
            hideMenuContentLayout();
            return;
        }


        if (item instanceof MenuAction) {

            MenuAction action = (MenuAction) item;
            // The action's id becomes its type, which updateOverlayLayer and updateBitmapLayer
            // switch on.
            action.type = actionId;

            // Ids 7, 8 and 10 are the overlay kinds handled in updateOverlayLayer, and 11 is the
            // shape mask. Any other id is not stored but still restarts playback.
            if (actionId == 7 || actionId == 8 || actionId == 10) {
                overlayItem = action;
            } else if (actionId == 11) {
                maskItem = action;
            }
            restartPlayback();

        } else if (item instanceof AV) {
            // 选中的视频移到首位，其余保持原顺序
            AV selected = (AV) item;
            // Matching is by video path, so every entry sharing the selected path collapses into
            // the single copy at the front. For [A, B, C], selecting C gives [C, A, B].
            List<AV> reordered = new ArrayList<>();
            reordered.add(selected);
            for (AV other : videoList) {
                if (!other.getVideoPath().equals(selected.getVideoPath())) {
                    reordered.add(other);
                }
            }
            // Rewritten in place because this same list object was handed to the order panel.
            videoList.clear();
            videoList.addAll(reordered);
            resetPlayback();

        } else if (item instanceof AvPlaylist) {
            AvPlaylist avPlaylistItem = (AvPlaylist) item;
            // Replaces both the clip list and the play mode, after closing the panel.
            playInOrder = avPlaylistItem.playInOrder;

            hideMenuContentLayout();
            videoList.clear();
            videoList.addAll(avPlaylistItem.avs);
            resetPlayback();

        }

    }

    /**
     * 创建播放器
     */
    private void prepareAfterDelay() {
        prepareMediaPlayers();
    }

    /**
     * Maps a touch-down to a cell of the two-column grid: column is x / cellWidth, row is y /
     * cellHeight, and index = column + 2 × row. With 300 × 400 cells, a touch at (450, 500) gives
     * 1 + 2 × 1 = 3. Returns false in every case, so the grid still receives the event.
     */
    private boolean onGridTouch(SquareGridAdapter adapter, View view, MotionEvent event) {

        if (view instanceof GridView) {

            GridView gridView = (GridView) view;
            int count = gridView.getChildCount();
            if (count == 0) {
                return false;
            }
            int width = cellWidth;
            int height = cellHeight;

            float oldX = event.getX();
            float oldY = event.getY();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                // An index at or beyond the grid's child count becomes -1 and is ignored.
                int index = (int) event.getX() / width + ((int) event.getY() / height * 2) < count ? (int) event.getX() / width + ((int) event.getY() / height * 2) : -1;
                if (index != -1) {
                    // Cells beyond the clip count have no player to play.
                    if (index >= videoList.size()) {
                        return false;
                    }
                    touchDownX = oldX;
                    touchDownY = oldY;

                    // Highlights only the touched cell, then plays its clip on its own.
                    for (ToggleState item : selectionItems) {
                        item.enabled = false;
                    }
                    selectionItems.get(index).enabled = true;
                    adapter.notifyDataSetChanged();
                    playClipAt(index);
                }


            }
        }
        return false;
    }

    private SquareGridAdapter thumbAdapter;

    private float touchDownX;
    private float touchDownY;

    /**
     * The adapter receives the shared selection states and the cell size computed in
     * rebuildDrawPadLayers, so it must be created after that method has run.
     */
    private void setupGridView() {
        SquareGridAdapter mAdapter = new SquareGridAdapter(this, selectionItems, cellWidth, cellHeight);
        thumbAdapter = mAdapter;
        gridView.setAdapter(mAdapter);
        gridView.setOnTouchListener((v, event) -> onGridTouch(mAdapter, v, event));
    }

    private int cellWidth;
    private int cellHeight;

    /**
     * Restarts the pad and adds every layer again. The overlay is added before the video layers.
     * Player 0 becomes the main video layer and the others ordinary video layers, and each
     * player's output surface is pointed at its layer's texture. Cells are half the pad width by a
     * third of its height minus 7 dp, which gives the 2×3 grid.
     */
    private void rebuildDrawPadLayers() {
        drawPadView.pauseDrawPad();
        videoLayers.clear();
        // Nothing below runs if the pad fails to start, which leaves videoLayers empty.
        if (drawPadView.startDrawPad()) {
            updateOverlayLayer();
            for (int i = 0; i < mediaPlayers.size(); i++) {
                MediaPlayer player = mediaPlayers.get(i);
                VideoLayer videoLayer;

                if (i == 0) {
                    videoLayer = drawPadView.addMainVideoLayer(player.getVideoWidth(), player.getVideoHeight(), null);
                }
                else {
                    videoLayer = drawPadView.addVideoLayer(player.getVideoWidth(), player.getVideoHeight(), null);
                }
                if (videoLayer != null) {
                    // Sends the player's frames into the layer. A player whose layer is null is
                    // not started here.
                    player.setSurface(new Surface(videoLayer.getVideoTexture()));
                    player.start();
                    videoLayers.add(videoLayer);
                }
            }
            drawPadView.resumeDrawPad();

            int width = drawWidth;
            int widthHalf = width / 2;
            int heightThird = drawPadView.getHeight() / 3 - DensityUtil.dpToPx(this, 7);

            cellWidth = widthHalf;
            cellHeight = heightThird;


            // Cell centre for layer i: with a 300 px half-width and a 280 px third-height, layer 3
            // sits in column 1, row 1, at (150 + 300, 140 + 280) = (450, 420). The centre is
            // passed to updateBitmapLayer so the mask sits on that cell.
            for (int i = 0; i < videoLayers.size(); i++) {
                VideoLayer layer = videoLayers.get(i);
                int x = widthHalf / 2 + i % 2 * widthHalf;
                int y = heightThird / 2 + i / 2 * heightThird;
                layer.setScaledValue(layer.getLayerWidth(),layer.getLayerHeight());
                // The visible-rect values are cell size over layer size; for example, a 300 px
                // cell on a 1080 px layer gives about 0.28.
                layer.setVisibleRect(0,widthHalf*1.0f/layer.getLayerWidth(),0,heightThird*1.0f/layer.getLayerHeight());
                updateBitmapLayer(x, y);
            }
            setupGridView();
        }
    }

    /**
     * 創建drawpad
     */
    private void setupDrawPad() {


        // Runs only when every clip has a prepared player. The pad updates automatically at the
        // first clip's frame rate and records at that rate into outputVideoPath, and the size
        // callback then builds the layers.
        if (mediaPlayers.size() == videoList.size()) {
            mediaInfo = new MediaInfo(videoList.get(0).getVideoPath());
            if (mediaInfo.prepare()) {
                drawPadView.setUpdateMode(DrawPadUpdateMode.AUTO_FLUSH, (int) mediaInfo.vFrameRate);
                // Leaves 120 dp of the view's width outside the pad.
                int drawWidth = drawPadView.getWidth() - DensityUtil.dpToPx(this, 120);
                this.drawWidth = drawWidth;
                drawPadView.setRealEncodeEnable(drawWidth, drawPadView.getHeight(),
                        (int) mediaInfo.vFrameRate, outputVideoPath);
                drawPadView.setDrawPadSize(drawWidth, drawPadView.getHeight(), this::onDrawPadSizeChanged);

            }
        }
    }

    /**
     * The pad size is final here, so the layers are built and playback starts in the current mode.
     */
    private void onDrawPadSizeChanged(int w, int h) {
        rebuildDrawPadLayers();
        refreshPlayback();
    }

    /**
     * 准备播放器
     */
    private void prepareMediaPlayers() {
        // Each clip gets a player prepared asynchronously. Slots in prepared are filled by index
        // as callbacks arrive. When the first videoList.size() slots are all filled, the players
        // are added in clip order and the pad is set up.
        MediaPlayer[] prepared = new MediaPlayer[videoList.size()];
        for (int i = 0; i < videoList.size(); i++) {
            final int index = i;
            MediaPlayer mediaPlayer = new MediaPlayer();
            AV audioVideo = videoList.get(i);
            try {
                mediaPlayer.setDataSource(audioVideo.getVideoPath());

                // In simultaneous mode only clip 0 is audible.
                if (!playInOrder && i != 0) {
                    mediaPlayer.setVolume(0, 0);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A clip that cannot be opened is dropped from the list.
                mediaPlayer.release();
                // Decrementing i reuses the same index for the next clip, so slots stay
                // contiguous. prepared keeps its original length, and trailing slots are left out
                // by the subList.
                videoList.remove(i--);
                continue;
            }
            mediaPlayer.setOnPreparedListener(mediaPlayer2 -> {
                // Each player takes its clip's slot, so mediaPlayers follows videoList order once
                // all have prepared.
                prepared[index] = mediaPlayer2;
                // Stores the prepared duration on the clip.
                audioVideo.setDuration(mediaPlayer.getDuration());
                // For example, three clips with the second unopenable leave videoList at two
                // entries, so only slots 0 and 1 are checked.
                List<MediaPlayer> ready = Arrays.asList(prepared).subList(0, Math.min(prepared.length, videoList.size()));
                if (!ready.contains(null)) {
                    mediaPlayers.addAll(ready);
                    setupDrawPad();
                }
            });
            mediaPlayer.prepareAsync();
        }
    }

    /**
     * Horizontal thumbnail strip whose scroll position serves as the seek control.
     */
    private void initPreviewList() {
        previewAdapter = new VideoPreviewAdapter(this);
        frameRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        frameRecyclerView.setAdapter(previewAdapter);
        frameRecyclerView.addOnScrollListener(scrollListener);
    }


    /**
     * The scroll position becomes a fraction: offset / (range - extent). With extent 700, range
     * 1300 and offset 300 that is 0.5. Dragging pauses playback, and settling seeks to the
     * fraction.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            int mX = recyclerView.computeHorizontalScrollExtent();

            int mXRange = recyclerView.computeHorizontalScrollRange();

            int mXOffset = recyclerView.computeHorizontalScrollOffset();

            float progress = (mXOffset * 1.0f) / (mXRange - mX);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                seekToProgress(progress);

            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                togglePlayback();
            }

        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }
    };

    /**
     * Pauses only the active clip in sequential mode and every player otherwise; either way the
     * edit icon turns off.
     */
    private void togglePlayback() {
        if (playInOrder) {
            pauseCurrentPlayer();
        } else {
            pauseAllPlayers();
        }
    }

    /**
     * Seeks only the active clip in sequential mode and every player otherwise; either way the
     * edit icon turns on.
     */
    private void seekToProgress(float progress) {
        if (playInOrder) {
            seekCurrentPlayer(progress);
        } else {
            seekAllPlayers(progress);
        }
    }

    /**
     * 暂停全部播放器
     */
    private void pauseAllPlayers() {
        setEditEnabled(false);
        for (MediaPlayer player : mediaPlayers) {
            player.pause();
        }
    }

    /**
     * 暂停当前播放器
     */
    private void pauseCurrentPlayer() {
        // currentIndex can equal the player count after the last clip ends, and players may not
        // exist yet.
        if (currentIndex >= mediaPlayers.size()) {
            return;
        }
        setEditEnabled(false);
        mediaPlayers.get(currentIndex).pause();
    }

    /**
     * seek全部播放器
     */
    private void seekAllPlayers(float progress) {
        // Sets the strip's progress, turns edit on and seeks every player, and seeking also starts
        // each of them.
        frameRecyclerView.setProgress(progress);
        setEditEnabled(true);
        for (MediaPlayer player : mediaPlayers) {
            seekPlayerByProgress(player, progress);
        }
    }

    /**
     * seek当前播放器
     */
    private void seekCurrentPlayer(float progress) {
        if (currentIndex >= mediaPlayers.size()) {
            return;
        }
        frameRecyclerView.setProgress(progress);
        setEditEnabled(true);
        seekPlayerByProgress(mediaPlayers.get(currentIndex), progress);
    }

    /**
     * Stops the pad and clears the field, which makes later setPlayingState calls return early.
     * Tasks posted or run under the empty key, including thumbnail posts, are cancelled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (drawPadView != null) {
            drawPadView.stopDrawPad();
            drawPadView = null;
        }
        cancelPlayTimer();
        releasePlayers();

        BackgroundTasks.cancel("", true);
        TaskRunner.cancel("");
    }

    /**
     * Leaving the screen pauses the pad and players.
     */
    @Override
    protected void onStop() {
        super.onStop();
        setPlayingState(true);
    }

    // -------------------------------------
    // 状态管理
    // -------------------------------------

    /**
     * 播放状态切换.
     */
    private void setPlayingState(boolean playing) {
        // Passing true pauses: the pad and players stop, edit turns off and auto-scroll stops.
        // Passing false resumes the pad, starts all players, restarts playback for the current
        // mode and turns edit on.
        if (drawPadView == null) {
            return;
        }
        if (playing) {
            pauseDrawPadIfRunning();
            setEditEnabled(false);
            frameRecyclerView.stopAutoScroll();
        } else {
            resumeDrawing();
            setEditEnabled(true);
        }
    }

    private void pauseDrawPadIfRunning() {
        // Players are paused only when the pad was running; if the pad is stopped, the players are
        // left as they are.
        if (drawPadView.isRunning()) {
            drawPadView.pauseDrawPad();
            pausePlayers();
        }
    }

    private void pausePlayers() {

        for (MediaPlayer player : mediaPlayers) {
            player.pause();
        }
    }

    /**
     * After resuming, refreshPlayback in sequential mode pauses all but clip 0 and restarts the
     * timeline from clip 0.
     */
    private void resumeDrawing() {
        if (drawPadView != null) {
            drawPadView.resumeDrawPad();
            startAllPlayers();
            refreshPlayback();
        }
    }

    /**
     * Volume is reset to full first, so a clip muted earlier becomes audible when the mode is
     * sequential.
     */
    private void startAllPlayers() {
        for (int i = 0; i < mediaPlayers.size(); i++) {
            MediaPlayer mp = mediaPlayers.get(i);
            mp.start();
            mp.setVolume(1.0f, 1.0f);
            if ((!playInOrder) && (i != 0)) {
                mp.setVolume(0, 0);
            }
        }
    }

    /**
     * 从头播放全部播放器
     */
    private void restartAllPlayers() {
        // Same as startAllPlayers, but every clip starts from position 0.
        for (int i = 0; i < mediaPlayers.size(); i++) {
            MediaPlayer mp = mediaPlayers.get(i);
            mp.seekTo(0);
            mp.start();
            mp.setVolume(1.0f, 1.0f);
            if ((!playInOrder) && (i != 0)) {
                mp.setVolume(0, 0);
            }
        }
    }

    /**
     * 设置变化后重建图层并从头播放
     */
    private void restartPlayback() {
        // Used after overlay or mask changes. The players are kept, the pad's layers are rebuilt
        // so updateOverlayLayer and updateBitmapLayer pick up the new items, and every clip
        // replays from 0.
        currentIndex = 0;
        durationPending = true;
        frameRecyclerView.stopAutoScroll();
        pauseDrawPadIfRunning();
        rebuildDrawPadLayers();
        restartAllPlayers();
        refreshPlayback();
        setEditEnabled(true);
    }

    /**
     * 切换视频
     */
    private void playClipAt(int index) {
        // Plays one clip from its start after pausing everything: setPlayingState(true) pauses the
        // pad and players, then only the pad is resumed and only this player starts at full
        // volume. Its completion clears the grid highlight.
        if (index < 0 || index >= mediaPlayers.size()) {
            return;
        }
        setPlayingState(true);
        if (drawPadView != null) {
            drawPadView.resumeDrawPad();
        }

        MediaPlayer player = mediaPlayers.get(index);
        player.seekTo(0);
        player.start();
        setEditEnabled(true);
        player.setVolume(1.0f, 1.0f);
        player.setOnCompletionListener(this::onClipCompleted);
        startPlayTimer(player);

        // Duration is converted to whole seconds for the timeline.
        updateTimeline(player.getDuration() / 1000, videoList.get(index).getVideoPath());

    }

    /**
     * Ends single-clip playback started from the grid: the timer stops, the next timeline build is
     * forced, everything pauses and the highlights clear.
     */
    private void onClipCompleted(MediaPlayer player) {
        cancelPlayTimer();
        durationPending = true;
        setPlayingState(true);
        for (ToggleState item : selectionItems) {
            item.enabled = false;
        }
        thumbAdapter.notifyDataSetChanged();


    }

    /**
     * 按播放顺序开始播放
     */
    private void refreshPlayback() {
        // Sequential mode restarts from clip 0 with the others paused. Simultaneous mode leaves
        // all players running and drives the timer and timeline from clip 0.
        if (playInOrder) {
            currentIndex = 0;
            pauseOtherPlayers();
            playCurrentClip();
        } else {
            bindFirstCompletion();
            showFirstClip();
        }
    }

    private void pauseOtherPlayers() {
        if (playInOrder) {
            for (int i = 0; i < mediaPlayers.size(); i++) {
                MediaPlayer player = mediaPlayers.get(i);
                if (i != 0) {
                    player.pause();
                }
            }
        }
    }

    private void playCurrentClip() {
        if (CommUtil.isEmpty(mediaPlayers)) {
            return;
        }
        // The completion handler chains to the next clip.
        MediaPlayer player = mediaPlayers.get(currentIndex);
        player.start();
        player.setOnCompletionListener(this::advanceToNextClip);
        startPlayTimer(player);
        updateTimelineForPlayer(player);
    }

    /**
     * Ignored in simultaneous mode. With three clips, completing index 2 makes currentIndex 3,
     * which is not less than 3, so everything pauses. Otherwise the strip is emptied and the next
     * clip plays with a fresh timeline.
     */
    private void advanceToNextClip(MediaPlayer player) {
        if (!playInOrder) {
            return;
        }
        currentIndex++;
        cancelPlayTimer();
        durationPending = true;
        if (currentIndex >= mediaPlayers.size()) {
            setPlayingState(true);
        } else {
            previewAdapter.clear();
            playCurrentClip();
        }
    }

    private void updateTimelineForPlayer(MediaPlayer player) {
        // Only the first call after durationPending is set rebuilds the strip; later calls for the
        // same clip just resume scrolling.
        if (!durationPending) {
            frameRecyclerView.startAutoScroll();
            return;
        }
        durationPending = false;
        updateTimeline(player.getDuration() / 1000, videoList.get(currentIndex).getVideoPath());
    }

    /**
     * Builds the strip for a clip lasting duration seconds, with one thumbnail per 2 s and a
     * scroll width of half their total width at 40 dp each. A 30 s clip gives 15 thumbnails, a
     * width of dpToPx(40) × 15 / 2, and a range end of 30000 ms. Under 2 s there are no thumbnails
     * and the width is zero. The second argument carries a video path.
     */
    private void updateTimeline(long duration, String totalTimeText) {

        int imgWidth = PermissionUtils.dpToPx(40.0f);
        int itemCount = (int) (duration / 2);
        int tempScrollerWidth = imgWidth * itemCount / 2;

        frameRecyclerView.setScrollRange(tempScrollerWidth, duration * 1000);
        previewAdapter.clear();
        this.totalTimeText.setText(VideoPreviewProgressBar.formatTime(duration));
        generateThumbnails(this, totalTimeText, itemCount, 0, duration);
        frameRecyclerView.startAutoScroll();
    }

    /**
     * 生成时间轴上的视频帧缩略图
     */
    private void generateThumbnails(Context context, String videoPath, int frameCount, long startTime, long endTime) {
        // Thumbnails are requested only for an existing file, and only while the strip holds at
        // most two frames. The path is recorded first, so frames still arriving for an earlier
        // clip are dropped.
        if (!TextUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
            thumbnailVideoPath = videoPath;
            if (previewAdapter.getItemCount() > 2) {
                return;
            }
            VideoFrameExtractor.extractFrames(videoPath, frameCount, startTime, endTime, (bitmap, path) -> onFrameExtracted(bitmap, path));
            return;
        }
        Toast.makeText(context, "视频加载失败，请重试", Toast.LENGTH_SHORT).show();
    }

    private void onFrameExtracted(Bitmap bitmap, String path) {
        if (bitmap != null && path.equals(thumbnailVideoPath)) {
            // Frames are handed to TaskRunner under the empty key, which onDestroy cancels.
            TaskRunner.post("", () -> addPreviewFrame(bitmap), 0L);
        }
    }

    private void addPreviewFrame(Bitmap bitmap) {
        previewAdapter.addFrame(bitmap);
    }

    /**
     * 手势seek播放器
     */
    private void seekPlayerByProgress(MediaPlayer player, float percent) {
        // The target is duration × fraction, so a 20000 ms clip at 0.25 seeks to 5000 ms. The
        // player is started before seeking, so a seek also resumes playback.
        long targetPosition = (long) (player.getDuration() * percent);
        player.start();
        player.seekTo((int) targetPosition);
    }

    /**
     * 释放播放器并按新的视频列表重新创建
     */
    private void resetPlayback() {
        // Used when the clip set or order changes. Players and layers are discarded and created
        // again from videoList. Once all are prepared, setupDrawPad sizes the pad again and the
        // size callback rebuilds the layers.
        currentIndex = 0;
        durationPending = true;
        frameRecyclerView.stopAutoScroll();
        setEditEnabled(true);
        cancelPlayTimer();
        releasePlayers();
        // Released players are dropped from the list so none is used again.
        mediaPlayers.clear();
        videoLayers.clear();
        prepareMediaPlayers();

    }

    /**
     * 释放多个播放器
     */
    private void releasePlayers() {
        if (!CommUtil.isEmpty(mediaPlayers)) {
            for (MediaPlayer mediaPlayer : mediaPlayers) {
                releasePlayer(mediaPlayer);
            }
        }
    }

    /**
     * 释放播放器
     */
    private void releasePlayer(MediaPlayer mediaPlayer) {
        if (mediaPlayer == null) {
            return;
        }
        try {
            // isPlaying and stop throw IllegalStateException on a player in an invalid state, and
            // the catch is per player, so one failure does not stop the rest from being released.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelPlayTimer() {
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
    }

    /**
     * 展示菜单的动画
     */
    private void showMenuAnimations() {
        float height = drawPadView.getHeight();
        float height2 = menuLayout.getHeight();
        //底部容器上移，所以y轴的缩放比例的公式为：底部容器上移后高度 除以 初始高度  600表示底部设置容器的高度
        float scaleYFactor = (height - 600 + height2) / height;

        // The panel slides in from 600 px below, while the frame progress bar drops by the menu
        // height and the menu bar collapses vertically.
        showBottomAnimator = ObjectAnimator.ofFloat(bottomLayout, "translationY", 600, 0.0f);
        showProgressAnimator = ObjectAnimator.ofFloat(frameProgressLayout, "translationY", 0.0f, height2);
        showMenuScaleAnimator = ObjectAnimator.ofFloat(menuLayout, "scaleY", 1.0f, 0.0f);

        // The preview rises by half of 600 minus the menu height and shrinks by the same factor on
        // both axes. With a 1000 px preview and a 100 px menu the factor is 0.5 and the rise is
        // 250 px.
        showPreviewTranslateAnimator = ObjectAnimator.ofFloat(drawPadView, "translationY", 0.0f, -(600 - height2) / 2f);
        showPreviewScaleXAnimator = ObjectAnimator.ofFloat(drawPadView, "scaleX", 1.0f, scaleYFactor);
        showPreviewScaleYAnimator = ObjectAnimator.ofFloat(drawPadView, "scaleY", 1.0f, scaleYFactor);

        showAnimatorSet = new AnimatorSet();
        showAnimatorSet.setDuration(300L);
        showAnimatorSet.playTogether(showBottomAnimator, showProgressAnimator,
                showMenuScaleAnimator, showPreviewTranslateAnimator, showPreviewScaleXAnimator, showPreviewScaleYAnimator);
        showAnimatorSet.start();
    }

    // -------------------------------------
    // edit按钮
    // -------------------------------------

    private void setEditEnabled(boolean enabled) {
        // The only place that writes editEnabled, which keeps the flag and the icon in step.
        editEnabled = enabled;
        playButton.setImageResource(enabled ? R.drawable.edit_on_ico : R.drawable.edit_off_ico);
    }

    private List<ToggleState> selectionItems = new ArrayList<>();

    private void clearSelection() {
        for (ToggleState item : selectionItems) {
            item.enabled = false;
        }
        // The adapter does not exist until the pad's first layer build.
        if (thumbAdapter != null) thumbAdapter.notifyDataSetChanged();
    }

    // -------------------------------------
    // 展示
    // -------------------------------------

    private void showFirstClip() {
        // In simultaneous mode the timer and timeline follow player 0.
        if (CommUtil.isEmpty(mediaPlayers)) {
            return;
        }
        startPlayTimer(mediaPlayers.get(0));
        showFirstDuration();

    }

    /**
     * Fires immediately and then every 500 ms on a timer thread; the label update is posted to the
     * UI thread.
     */
    private void startPlayTimer(MediaPlayer mediaPlayer) {
        cancelPlayTimer();
        playTimer = new Timer();
        playTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> updatePlayTime(mediaPlayer));
            }
        }, 0, 500);
    }

    private void updatePlayTime(MediaPlayer mediaPlayer) {
        try {
            // getCurrentPosition throws on a released player, and the catch turns such a tick into
            // a no-op.
            int seconds = mediaPlayer.getCurrentPosition() / 1000;
            playTimeText.setText(VideoPreviewProgressBar.formatTime(seconds));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFirstDuration() {
        if (CommUtil.isEmpty(mediaPlayers)) {
            return;
        }
        updateTimeline(mediaPlayers.get(0).getDuration() / 1000, videoList.get(0).getVideoPath());
    }

    /**
     * Only player 0's completion ends simultaneous playback; this sets no handler on the other
     * players.
     */
    private void bindFirstCompletion() {
        if (CommUtil.isEmpty(mediaPlayers)) {
            return;
        }
        mediaPlayers.get(0).setOnCompletionListener(this::onFirstClipCompleted);
    }

    /**
     * Does nothing in sequential mode; otherwise it stops the timer and pauses everything.
     */
    private void onFirstClipCompleted(MediaPlayer player) {
        if (playInOrder) {
            return;
        }
        cancelPlayTimer();
        setPlayingState(true);
    }

    // -------------------------------------
    // 导出
    // -------------------------------------

    private void exportVideo() {
        // Stopping a running pad ends the recording into outputVideoPath that the export builds
        // on. Sequential mode extracts and mixes audio from every clip, while simultaneous mode
        // takes audio from clip 0 only.
        showProgressDialog("视频合成中...");

        if (drawPadView != null) {
            if ((drawPadView != null) && drawPadView.isRunning()) {
                drawPadView.stopDrawPad();
            }
        }
        if (playInOrder) {
            extractAudioTracks();
        } else {
            mergeAudioTrack(videoList.get(0).getVideoPath());

        }

    }

    /**
     * The merge runs on the I/O scheduler, and its result is handled on the main thread.
     */
    private void mergeAudioTrack(String inputVideoPath) {
        Observable.create(subscriber -> mergeAudioForExport(inputVideoPath, subscriber))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onExportFinished);
    }

    /**
     * Success is judged only by whether mergedVideoPath exists. When no recording existed, the
     * merge was skipped and mergedVideoPath still holds the path set in initViews.
     */
    private void onExportFinished(Object o) {
        dismissProgressDialog();
        if (LanSongFileUtil.fileExist(mergedVideoPath)) {
            VideoTrimActivity.start(activity, mergedVideoPath, "直接编辑", true, null, 0);
        } else {
            Toast.makeText(this, "目标文件不存在", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Emits once in either case, so onExportFinished runs even when no merge happened.
     */
    private void mergeAudioForExport(String inputVideoPath, Subscriber subscriber) {
        if (LanSongFileUtil.fileExist(outputVideoPath)) {
            mergedVideoPath = AudioEditor.mergeAudioNoCheck(inputVideoPath, outputVideoPath, true);
        }
        subscriber.onNext(Boolean.TRUE);
    }

    /**
     * Export state for sequential mode. convertedCount is both the number of clips already
     * extracted and the index of the next one, and wavPaths collects their WAV files in clip
     * order.
     */
    private int convertedCount = 0;
    private AudioEditor audioEditor;
    private List<String> wavPaths = new ArrayList<>();

    /**
     * 抽出视频的音频
     */
    private void extractAudioTracks() {
        // Resets the state so a repeated export starts again from clip 0.
        wavPaths.clear();
        convertedCount = 0;
        extractAudioFromVideo(videoList.get(0).getVideoPath());
    }

    /**
     * Each extraction is its own Observable on the I/O scheduler, and a success starts the next
     * one, so clips are converted one at a time in order. With three clips, counts 1 and 2 start
     * the next extraction and count 3 starts mixing.
     */
    private void extractAudioFromVideo(String videoPath) {
        Observable
                .create(subscriber -> extractWavFromVideo(videoPath, subscriber))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DissolveEditActivity::ignoreObject);
    }

    private void extractWavFromVideo(String videoPath, Subscriber subscriber) {
        // The output file is named by the current time in milliseconds, under the app's temp
        // directory.
        String tempDir = LocalFileManager.createTempPath(this) + File.separator + System.currentTimeMillis() + ".wav";
        // Produces 16-bit PCM, 16 kHz, mono audio with no video, overwriting any file at the
        // target. Each path is passed as a single argument.
        String[] cmd = {"-i", videoPath, "-acodec", "pcm_s16le", "-ar", "16000", "-ac", "1", "-vn",
                "-y", tempDir};
        int result = videoEditor.executeVideoEditor(cmd);

        // A nonzero result ends the chain, and the progress dialog is replaced by an error toast.
        if (result == 0) {
            convertedCount++;
            wavPaths.add(tempDir);
            if (convertedCount >= videoList.size()) {
                mergeWavFiles(wavPaths);
            } else {
                extractAudioFromVideo(videoList.get(convertedCount).getVideoPath());
            }
        } else {
            runOnUiThread(() -> {
                dismissProgressDialog();
                Toast.makeText(this, "音频提取失败", Toast.LENGTH_SHORT).show();
            });
        }
    }

    /**
     * Results are ignored because the chain continues from inside extractWavFromVideo.
     */
    private static void ignoreObject(Object o) {

    }

    /**
     * The emitted value is the path of the final MP3, which composeVideoWithAudio lays onto the
     * recording. Errors close the dialog and show a toast.
     */
    private void mergeWavFiles(List<String> wavPaths) {
        ObservableDecorator.decorate(Observable.create(subscriber -> mixAudioFiles(wavPaths, subscriber)))
                .subscribe(new Subscriber(){
                    @Override
                    public void onNext(Object o) {
                        composeVideoWithAudio(o.toString());
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        runOnUiThread(() -> {
                            dismissProgressDialog();
                            Toast.makeText(DissolveEditActivity.this, "音频合成失败", Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void onCompleted() {

                    }

                });
    }

    /**
     * Converts each WAV to MP3 and joins them in clip order with AudioMerger. The joined file is
     * converted to mono WAV and then back to MP3 with the activity's editor, and the merger is
     * released before the path is emitted.
     */
    private void mixAudioFiles(List<String> wavPaths, Subscriber subscriber) {
        AudioEditor audioEditor = new AudioEditor();
        List<String> mp3Paths = new ArrayList<>();
        for (int i = 0; i < wavPaths.size(); i++) {
            mp3Paths.add(audioEditor.executeConvertWavToMp3(wavPaths.get(i), 0));
        }

        AudioMerger audioMerger = new AudioMerger(this);
        for (int i = 0; i < mp3Paths.size(); i++) {
            audioMerger.add(mp3Paths.get(i));
        }
        String mergedWavPath = audioEditor.executeConvertToMonoWav2(audioMerger.merge(), -1);
        audioMerger.release();
        subscriber.onNext(this.audioEditor.executeConvertWavToMp3(mergedWavPath, 0));
    }

    private void composeVideoWithAudio(String audioPath) {

        // Returns without composing when no recording exists.
        if (!LanSongFileUtil.fileExist(outputVideoPath)) {
            return;
        }

        // A single audio item carries the mixed track. On completion the result path goes to
        // openVideoTrim, and the progress callbacks are ignored.
        List<AudioMixer.AudioItem> audioItems = new ArrayList<>();
        AudioMixer.AudioItem audioItem = new AudioMixer.AudioItem(audioPath, 0, 0, -1, 1.0f);
        audioItems.add(audioItem);

        AudioMixer.mix(this, outputVideoPath, 0.0f, audioItems, DissolveEditActivity::ignoreMergeProgress, this::openVideoTrim, DissolveEditActivity::ignoreIntProgress, true);

    }

    private static void ignoreMergeProgress(long currentTime, int totalMs) {

    }

    private static void ignoreIntProgress(int integer) {

    }

    private void openVideoTrim(String path) {
        dismissProgressDialog();
        VideoTrimActivity.start(activity, path, "直接编辑", true, null, 0);

    }


    /**
     * 根据浮层设置添加或移除浮层
     */
    private void updateOverlayLayer() {
        // Removes the overlay when no value is set. Otherwise type 7 fills a pad-sized bitmap from
        // a colour value, 8 decodes an image file and 10 adds a GIF layer, each stretched to the
        // pad size. It is called on every rebuild, after startDrawPad.
        if (overlayItem == null || TextUtils.isEmpty(overlayItem.getValue())) {
            if (overlayLayer != null) {
                drawPadView.removeLayer(overlayLayer);
            }
        } else {

            switch (overlayItem.type) {
                case 7: {
                    overlayLayer = drawPadView.addBitmapLayer(CommUtil.createBitmapFromColor(drawWidth, drawPadView.getHeight(), overlayItem.getValue()));
                    break;
                }
                case 8: {
                    overlayLayer = drawPadView.addBitmapLayer(BitmapFactory.decodeFile(overlayItem.getValue()));
                    break;
                }
                case 10: {
                    overlayLayer = drawPadView.addGifLayer(overlayItem.getValue());
                    break;
                }
            }

            if (overlayLayer != null) {
                overlayLayer.setScaledValue(overlayLayer.getPadWidth(), overlayLayer.getPadHeight());
            }
        }


    }


    /**
     * 根据遮罩值在(x, y)处更新形状层
     */
    private void updateBitmapLayer(float x, float y) {

        // Called once per video layer, so with type 11 each cell gets its own shape bitmap layer,
        // filtered by ShapeMaskFilter, sized to the cell and centred at (x, y). An empty value
        // removes the last mask layer added.
        if (maskItem == null || TextUtils.isEmpty(maskItem.getValue())) {
            if (maskLayer != null) {
                drawPadView.removeLayer(maskLayer);
            }
        } else {

            if (maskItem.type == 11) { //形状
                Bitmap bitmap = ResourceUtils.toBitmap(ResourceUtils.load(maskItem.getValue()));
                maskLayer = drawPadView.addBitmapLayer(bitmap, new ShapeMaskFilter());
                maskLayer.setScaledValue(cellWidth, cellHeight);
                maskLayer.setPosition(x, y);
            }


        }
    }


}
