/*
 * Builds and plays a music-video preview for a SoundInfo passed in the launching intent, and lets
 * the user switch between editing panels shown one at a time in a bottom menu. The music length
 * sets the project duration in milliseconds. That duration bounds a single background scene, a
 * mask MV effect and a custom-drawn progress overlay, all rebuilt into one VirtualVideo and shown
 * in a VirtualVideoView. Player position callbacks update the time text and seek bar, and seek-bar
 * drags seek the player back. onCreate must bind views, attach player listeners and create the
 * ParamHandler before initData loads the first media, because that load immediately rebuilds the
 * preview.
 */
package com.pelvovik.demo.musicvideo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.musicvideo.fragemnt.edit.BackgroundFragment;
import com.pelvovik.demo.musicvideo.fragemnt.edit.FrameFragment;
import com.pelvovik.demo.musicvideo.fragemnt.edit.LyricsAnimationFragment;
import com.pelvovik.demo.musicvideo.fragemnt.edit.LyricsEditFragment;
import com.pelvovik.demo.musicvideo.fragemnt.edit.ProgressFragment;
import com.pelvovik.demo.musicvideo.fragemnt.edit.ThemeFragment;
import com.pelvovik.demo.musicvideo.fragemnt.edit.TitleAnimationFragment;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.ReboundHScrollView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditDragView;
import com.vecore.PlayerControl;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.exception.InvalidStateException;
import com.vecore.models.BlendEffectObject;
import com.vecore.models.CanvasObject;
import com.vecore.models.CustomDrawObject;
import com.vecore.models.EffectInfo;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.Transition;

import overlay.ProgressTextOverlay;

import com.dalrivio.publik.tts.BasePopup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.edit.data.ParamHandler;

import app.edit.callback.PositionListener;
import app.edit.callback.EditorView;

import app.media.TimeUtils;
import app.media.CanvasSizeUtils;

import app.text.TextPair;

/**
 * Implements EditorView so code holding that interface can reach this screen's player,
 * VirtualVideo, scene list, duration and ParamHandler.
 */
public class EditMusicVideoActivity extends BaseActivity implements EditorView {

    /**
     * Read from the "music_result" extra in onCreate. The activity finishes right away when it is
     * null, so later methods can rely on it being set.
     */
    private SoundInfo musicInfo;
    private LinearLayout menuFragmentContainer;
    /**
     * The single menu fragment currently shown. It is null while the menu is hidden, and hideMenu
     * removes it rather than hiding it.
     */
    private BaseFragment currentFragment;
    private ThemeFragment themeFragment;
    private LyricsAnimationFragment lyricsAnimationFragment;
    private BackgroundFragment backgroundFragment;
    private LyricsEditFragment lyricsEditFragment;
    private TitleAnimationFragment titleAnimationFragment;
    private ProgressFragment progressFragment;
    private FrameFragment frameFragment;
    private RelativeLayout titleLayout;
    private ImageView backButton;
    private TextView exportButton;
    private TextView surroundButton;
    private TextView musicButton;
    private ReboundHScrollView menuScrollView;
    private RelativeLayout videoLayout;
    private VirtualVideoView editor;
    private PreviewFrameLayout previewLayout;
    private EditDragView stickerDragView;
    private FrameLayout container;
    private EditDragMediaView pipDragView;
    private EditDragMediaView mediaDragView;
    private DragBorderLineView borderLineView;
    private ImageView playButton;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private ExtSeekBar2 timeSeekBar;

    /**
     * Created in initListeners and built into the editor view by rebuildPreview, which also
     * recreates it if it is null. onDestroy releases it and sets it back to null.
     */
    private VirtualVideo editorVideo;
    /**
     * Fallback passed to the preview when ParamHandler reports an aspect ratio of 0.
     */
    private float previewAspectRatio = 0f;
    /**
     * loadMedia clears this list and then adds one scene, so after initData it holds exactly one
     * scene, which getCurrentScene reads at index 0.
     */
    private List<Scene> sceneList = new ArrayList<>();
    private String defaultMvEffectPath;
    private ProgressTextOverlay textOverlay;
    /**
     * Project length in milliseconds. The 10000 default stays in place when the music reports a
     * duration of 0 or less.
     */
    private int duration = 10000;
    private ParamHandler paramHandler;
    private UIConfiguration uiConfig = null;
    /**
     * Records which panel is open: 0 none, 1 theme, 2 lyrics animation, 3 background, 4 lyrics
     * edit, 5 title animation, 6 progress, 7 frame. setLocked tests for 6.
     */
    private int currentMenuType = 0;
    private FragmentManager fragmentManager = null;
    /**
     * Path of the mask effect video used by setupVideoEffects on every rebuild. showTheme resets
     * it to defaultMvEffectPath.
     */
    private String mvEffectPath;

    /**
     * Fills a VirtualVideo for preview or export. It adds every scene in sceneList, lets
     * DataManager apply the ParamHandler settings in mode 0, and passes the scenes to the
     * analyzer. It then layers a MASK blend effect and a custom draw pass, both spanning 0 to
     * duration converted to seconds. The caller builds the result, as rebuildPreview does.
     */
    private void setupVideoEffects(VirtualVideo virtualVideo, boolean isExport) {
        for (Scene scene : sceneList) {
            virtualVideo.addScene(scene);
            scene.getDuration();
        }
        DataManager.loadPreview(virtualVideo, paramHandler, 0, isExport);
        AnalyzerManager.getInstance().extraMedia(sceneList, isExport);
        BlendEffectObject effectObject = new BlendEffectObject(mvEffectPath,
                BlendEffectObject.EffectObjectType.MASK);
        effectObject.setTimelineRange(0, TimeUtils.msToSeconds(duration));
        virtualVideo.addMVEffect(effectObject);
        // Each rendered frame calls textOverlay with the frame timestamp. textOverlay is therefore
        // created in onCreate before initData triggers the first build.
        virtualVideo.addCustomDraw(new CustomDrawObject(TimeUtils.msToSeconds(duration)) {
            @Override
            public void draw(CanvasObject canvasObject, float timestamp) {
                textOverlay.drawProgress(canvasObject, timestamp);
            }

            @Override
            public CustomDrawObject copy() {
                return null;
            }
        });
    }

    /**
     * A null view returns without touching the shown fragment or the menu state. Otherwise it
     * hides the current fragment, attaches or shows the new one inside ll_menu_fragment, and makes
     * the container visible with an optional slide-in. Finally it records the type and fragment.
     * Each transaction uses commitAllowingStateLoss, so it still commits after the activity state
     * is saved, and such a change is not restored.
     */
    private void showFragment(BaseFragment view, boolean isAnim, int type) {
        if (view == null) {
            return;
        }

        if (currentFragment != null) {
            fragmentManager.beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }

        // Panels removed by hideMenu come back here as not added, so a cached instance is attached
        // to the container again instead of just being shown.
        if (!view.isAdded()) {
            fragmentManager.beginTransaction().remove(view).commitAllowingStateLoss();
            fragmentManager.beginTransaction().add(R.id.ll_menu_fragment, view).show(view).commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().show(view).commitAllowingStateLoss();
        }
        menuFragmentContainer.setVisibility(View.VISIBLE);
        if (isAnim) {
            Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
            menuFragmentContainer.startAnimation(slideIn);
        }
        currentMenuType = type;
        currentFragment = view;
    }

    /**
     * A nonzero ratio from ParamHandler takes priority; 0 means no ratio was chosen there.
     */
    private void updatePreviewAspectRatio() {
        float ratio = paramHandler.getAspectRatio();
        if (ratio != 0) {
            editor.setPreviewAspectRatio(ratio);
        } else {
            editor.setPreviewAspectRatio(previewAspectRatio);
        }
    }

    /**
     * Returns immediately when the menu is already GONE, so no slide-out plays on a hidden
     * container. hideMenu runs only when the slide-out animation ends, so the panel stays in place
     * while it slides away.
     */
    private void hideMenuAnimated() {
        if (menuFragmentContainer.getVisibility() == View.GONE) {
            return;
        }

        Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
        menuFragmentContainer.startAnimation(slideOut);

        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideMenu();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Creates the ParamHandler and gives it a listener that forwards position, container, editor
     * and VirtualVideo queries to this activity. A progress stop pauses playback. isMenuHidden
     * reports whether the menu container is GONE. This must run before initData, which calls
     * setMusic on the handler.
     */
    private void initParamHandler() {
        paramHandler = new ParamHandler(this, null, null);
        paramHandler.setListener(new ParamHandler.EditorListener() {
            @Override
            public void onProgressStop(float timestamp) {
                EditMusicVideoActivity.this.onVideoPause();
            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onReset() {

            }

            @Override
            public int getCurrentPosition() {
                return EditMusicVideoActivity.this.getCurrentPosition();
            }

            @Override
            public FrameLayout getContainer() {
                return EditMusicVideoActivity.this.getContainer();
            }

            @Override
            public VirtualVideoView getEditor() {
                return EditMusicVideoActivity.this.getEditor();
            }

            @Override
            public VirtualVideo getEditorVideo() {
                return EditMusicVideoActivity.this.getEditorVideo();
            }

            @Override
            public void onSeekTo(int position, boolean seekComplete) {

            }

            @Override
            public void onIndexChanged(int index) {

            }

            @Override
            public void onSceneListChanged(ArrayList<Scene> sceneList) {

            }

            @Override
            public void onTimeDataChanged(TimeDataInfo timeDataInfo, int index) {

            }

            @Override
            public void onLockChanged(boolean isLock) {

            }

            @Override
            public void onSceneSelected(int selectedId, boolean isFilterTypeOrFilterImportOrFilterEdt) {

            }

            @Override
            public List<Scene> getSceneList() {
                return null;
            }

            @Override
            public void onLoopChanged(boolean isLoop) {

            }

            @Override
            public boolean isMenuHidden() {
                return menuFragmentContainer.getVisibility() == View.GONE;
            }
        });
    }

    /**
     * Converts the music duration from seconds to milliseconds when it is positive, shows it as
     * the total time, and hands the music to ParamHandler. Both effect-path fields are set before
     * initBackground, because that call reaches setupVideoEffects, which reads mvEffectPath.
     */
    private void initData() {
        BasePopup.loadAssets(EditMusicVideoActivity.this, "musicVideo", "1422");
        if (musicInfo.getDuration() > 0) {
            duration = TimeUtils.secondsToMs(musicInfo.getDuration());
        }
        totalTimeText.setText(formatTime(duration));
        paramHandler.setMusic(musicInfo, false);

        String path = new File(Environment.getExternalStorageDirectory(), "1422/color_video1422.mp4").getAbsolutePath();
        mvEffectPath = path;
        defaultMvEffectPath = path;
        initBackground();
    }

    /**
     * Loads the default background image from external storage; loadMedia then rebuilds the
     * preview with it.
     */
    private void initBackground() {
        loadMedia(new File(Environment.getExternalStorageDirectory(), "1422/bg1422.jpg").getAbsolutePath());
    }

    /**
     * Binds all views and stores the FragmentManager, which showFragment and hideMenu use. Menu
     * margins are adjusted and click handlers wired only after every view they touch has been
     * found.
     */
    private void initViews() {
        titleLayout = findView(R.id.rlTitle);
        backButton = findView(R.id.ivBack);
        exportButton = findView(R.id.tvExport);
        surroundButton = findView(R.id.tvSurround);
        musicButton = findView(R.id.tvMusic);
        playButton = findView(R.id.btn_play);
        currentTimeText = findView(R.id.tv_current_time);
        totalTimeText = findView(R.id.tv_total_time);
        timeSeekBar = findView(R.id.sb_time);
        timeSeekBar.setHidePrompt();
        playButton = findView(R.id.btn_play);
        menuScrollView = findView(R.id.rsMenu);
        videoLayout = findView(R.id.rl_video);
        editor = findView(R.id.vvp_video);
        previewLayout = findView(R.id.pfl_video);
        stickerDragView = findView(R.id.drag_sticker);
        container = findView(R.id.linear_container);
        pipDragView = findView(R.id.drag_pip);
        mediaDragView = findView(R.id.drag_media);
        borderLineView = findView(R.id.dbl_view);
        menuFragmentContainer = findView(R.id.ll_menu_fragment);
        fragmentManager = getSupportFragmentManager();

        adjustMenuMargins();
        onClick();
    }


    /**
     * Attaches touch and player listeners, and creates the VirtualVideo that rebuildPreview builds
     * into the editor view.
     */
    private void initListeners() {
        // 设置视频预览区域的触摸监听
        previewLayout.setOnTouchListener((v, event) -> onPreviewTouch(v, event));
        editorVideo = new VirtualVideo();
        // 设置视频编辑播放器的监听器
        editor.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            // Hands the container's current pixel size to CanvasSizeUtils, so it only makes sense
            // once the container has been laid out.
            private void applyCanvasSize() {
                // 应用画布大小
                CanvasSizeUtils.setCanvasSize(EditMusicVideoActivity.this.container.getWidth(), EditMusicVideoActivity.this.container.getHeight());
            }

            // The player reports position in seconds; it is converted to milliseconds, the unit
            // onProgress and duration use.
            @Override
            public void onGetCurrentPosition(float position) {
                // 获取当前播放位置
                EditMusicVideoActivity.this.onProgress(TimeUtils.secondsToMs(position));
            }

            @Override
            public void onPlayerCompletion() {
                // 播放完成
                EditMusicVideoActivity.this.playButton.setImageResource(R.drawable.btn_edit_play);
            }

            // Posting to previewLayout moves the canvas-size update to a later turn of the UI
            // thread's queue, instead of running inside the prepare callback.
            @Override
            public void onPlayerPrepared() {
                // 播放器准备
                previewLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        applyCanvasSize();
                    }
                });
            }

            @Override
            public boolean onPlayerError(int arg0, int arg1) {
                // 播放出错
                return false;
            }
        });

        // 设置视频编辑播放器的信息监听器
        editor.setOnInfoListener((i, i2, obj) -> onEditorInfo(i, i2, obj));

        // 设置视频编辑播放器的拖动完成监听器
        editor.setOnSeekCompleteListener(timestamp -> onEditorSeekComplete(timestamp));
    }


    /**
     * Always returns false, so the touch is never consumed and the view's other handling still
     * receives it.
     */
    private static boolean onPreviewTouch(View v, MotionEvent event) {
        if (event.getPointerCount() == 1) {
            float x = event.getX(); // 获取触摸事件的 X 坐标
            float y = event.getY(); // 获取触摸事件的 Y 坐标
        }
        return false; // 继续处理其他触摸事件
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * 调整菜单项之间的边距，确保菜单项之间的间距均匀
     */
    private void adjustMenuMargins() {
        // measure(0, 0) passes UNSPECIFIED specs, so the item has a measured width even before
        // layout. The width of this first item is then used for all items.
        findView(R.id.em_theme_and_map).measure(0, 0);

        int totalWidth = CoreUtils.getMetrics().widthPixels;
        int itemWidth = findView(R.id.em_theme_and_map).getMeasuredWidth();
        // Splits leftover screen width into 7 gaps around 6 item widths. Example: a 1080 px screen
        // and 150 px items give (1080 - 900) / 7 = 25 px.
        int availableSpacing = (totalWidth - itemWidth * 6) / 7;
        int scrollViewThreshold = availableSpacing;
        // The Math.max keeps the spacing passed to calcItemMargin at no less than 4 dp, even when
        // the items nearly fill the screen.
        int margin = TimeUtils.calcItemMargin(6, itemWidth, 0, Math.max(CoreUtils.dip2px(this, 4f), scrollViewThreshold));
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) findView(R.id.em_theme_and_map).getLayoutParams();
        // The first item gets a fixed 16 dp left margin; the later items get the computed margin.
        layoutParams1.setMargins(CoreUtils.dip2px(this, 16f), 0, 0, 0);
        findView(R.id.em_theme_and_map).setLayoutParams(layoutParams1);
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) findView(R.id.em_lyrics_animation).getLayoutParams();
        layoutParams2.setMargins(margin, 0, 0, 0);
        findView(R.id.em_lyrics_animation).setLayoutParams(layoutParams2);
        LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) findView(R.id.rb_ediem_select_backgroundt).getLayoutParams();
        layoutParams3.setMargins(margin, 0, 0, 0);
        findView(R.id.rb_ediem_select_backgroundt).setLayoutParams(layoutParams3);
        LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) findView(R.id.em_add_lyrics).getLayoutParams();
        layoutParams4.setMargins(margin, 0, 0, 0);
        findView(R.id.em_add_lyrics).setLayoutParams(layoutParams4);
        LinearLayout.LayoutParams layoutParams5 = (LinearLayout.LayoutParams) findView(R.id.em_title_animation).getLayoutParams();
        layoutParams5.setMargins(margin, 0, 0, 0);
        findView(R.id.em_title_animation).setLayoutParams(layoutParams5);
        LinearLayout.LayoutParams layoutParams6 = (LinearLayout.LayoutParams) findView(R.id.em_progress_bar).getLayoutParams();
        layoutParams6.setMargins(margin, 0, 0, 0);
        findView(R.id.em_progress_bar).setLayoutParams(layoutParams6);
        LinearLayout.LayoutParams layoutParams7 = (LinearLayout.LayoutParams) findView(R.id.em_colorful_border).getLayoutParams();
        layoutParams7.setMargins(margin, 0, 0, 0);
        findView(R.id.em_colorful_border).setLayoutParams(layoutParams7);
    }

    private void showLyricsEdit() {
        if (lyricsEditFragment == null) {
            lyricsEditFragment = LyricsEditFragment.newInstance();
        }
        showFragment(lyricsEditFragment, true, 4);
    }

    /**
     * Created once and cached, with the background URL from the SDK UI configuration read in
     * onCreate.
     */
    private void showBackground() {//进入背景页面
        if (backgroundFragment == null) {
            backgroundFragment = BackgroundFragment.newInstance(uiConfig.backgroundUrl);
        }
        showFragment(backgroundFragment, true, 3);
    }

    private void showFrame() {//进入边框页面
        if (frameFragment == null) {
            frameFragment = FrameFragment.newInstance();
        }
        showFragment(frameFragment, true, 7);
    }
    /**
     * Created once and cached; later opens show the same instance.
     */
    private void showLyricsAnimation() {
        if (lyricsAnimationFragment == null) {
            lyricsAnimationFragment = LyricsAnimationFragment.newInstance();
        }
        showFragment(lyricsAnimationFragment, true, 2);
    }

    /**
     * The context must be an Activity and the object a SoundInfo, otherwise a cast throws
     * ClassCastException. The object travels as a parcelable extra under the key onCreate reads.
     */
    public static void launch(Context context, Object object) {
        Intent intent = new Intent(context, EditMusicVideoActivity.class);
        intent.putExtra("music_result", (SoundInfo) object);
        ((Activity) context).startActivity(intent);
    }

    /**
     * The option listener is set again on every open. Each change toggles which texts the progress
     * overlay draws, taking effect on the next drawn frame.
     */
    private void showProgress() {
        if (progressFragment == null) {
            progressFragment = ProgressFragment.newInstance();
        }
        progressFragment.setOnClickListener(new ProgressFragment.OnOptionChangeListener() {
            @Override
            public void onOptionChanged(boolean isJust, boolean isCountdown) {
                textOverlay.setTextsVisible(isJust, isCountdown);
                Log.e(logTag, "isJust:===> " + isJust + "=isCountdown===>" + isCountdown);
            }
        });
        showFragment(progressFragment, true, 6);
    }

    /**
     * Wires playback, seek-bar and title-bar actions. All use fields bound in initViews, so this
     * runs at its end.
     */
    private void onClick() {
        playButton.setOnClickListener(v -> togglePlay(v));

        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Maps bar progress to milliseconds. Example: progress 250 of max 1000 with a
                    // 10000 ms duration gives 2500 ms. Only user drags seek, so setProgress calls
                    // from onProgress do not loop back into seekTo.
                    int seekPosition = (int) ((progress * 1.0f / timeSeekBar.getMax()) * duration);
                    seekTo(seekPosition);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback pauses as soon as a drag starts, so position callbacks do not fight the
                // user's thumb.
                editor.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        backButton.setOnClickListener(v -> onBackClick(v));
        exportButton.setOnClickListener(v -> onExportClick(v));
        surroundButton.setOnClickListener(v -> onSurroundClick(v));
        musicButton.setOnClickListener(v -> onMusicClick(v));
    }

    private static void onExportClick(View v) {
    }

    private static void onSurroundClick(View v) {
    }

    private static void onMusicClick(View v) {
    }

    /**
     * The time label uses the position clamped to 0..duration. Example: with a 10000 ms duration
     * and max 1000, position 4000 shows 4000 ms and moves the bar to 400.
     */
    private void onProgress(int position) {
        int current = Math.max(0, Math.min(position, duration));

        currentTimeText.setText(formatTime(current));
        timeSeekBar.setProgress((int) ((position * 1.0f / duration) * timeSeekBar.getMax()));
    }

    private void showTheme() {
        if (themeFragment == null) {
            themeFragment = ThemeFragment.newInstance();
            themeFragment.setOnClickListener(new ThemeFragment.ItemClickListener() {
                @Override
                public void onItemClick(int index, Object value) {
                    TextPair textPair = (TextPair) value;
                    String effectPath = textPair.getValue();
                    effectPath = effectPath.replace("file:///android_asset/", "asset://");
                    Log.e(logTag, "====>mMVEffectPath: ===》" + mvEffectPath);


                    mvEffectPath = defaultMvEffectPath;
                    loadMedia(effectPath);
                }
            });
        }
        showFragment(themeFragment, true, 1);
    }


    private void showTitleAnimation() {
        if (titleAnimationFragment == null) {
            titleAnimationFragment = TitleAnimationFragment.newInstance();
        }
        showFragment(titleAnimationFragment, true, 5);
    }

    /**
     * Replaces the whole scene list with one scene holding one media that spans 0 to duration,
     * then fully rebuilds the preview. If MediaObject rejects the path, the error is printed and
     * the scene is still added without media.
     */
    private void loadMedia(String path) {
        sceneList.clear();
        Log.e(logTag, "path===>: " + path + "<><><>mMVEffectPath<><><" + mvEffectPath);

        Scene scene = VirtualVideo.createScene();
        try {
            MediaObject mediaObject = new MediaObject(this, path);
            mediaObject.setTimelineRange(0, TimeUtils.msToSeconds(duration));
            scene.addMedia(mediaObject);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        sceneList.add(scene);

        rebuildPreview(false);
    }

    /**
     * Clamps to 0..duration before converting to seconds. Example: -300 becomes 0 and 12000
     * becomes 10000 when the duration is 10000. The null check covers calls after onDestroy has
     * cleared the editor.
     */
    private void seekTo(int position) {
        int mPos = Math.max(0, Math.min(position, duration));
        if (editor != null) {
            editor.seekTo(TimeUtils.msToSeconds(mPos));
        }
    }

    /**
     * The icon shows the action the next tap will take: the pause icon while playing, the play
     * icon while paused.
     */
    private void togglePlay(View v) {
        if (editor.isPlaying()) {
            editor.pause();
            playButton.setImageResource(R.drawable.btn_edit_play);
        } else {
            playButton.setImageResource(R.drawable.btn_edit_pause);
            editor.start();
        }
    }


    /**
     * Throws IndexOutOfBoundsException on an empty list. loadMedia always adds one scene, so after
     * initData the list is never empty.
     */
    @Override
    public Scene getCurrentScene() {
        return sceneList.get(0);
    }

    @Override
    public void setTransitions(ArrayList<Transition> transitionList) {

    }

    /**
     * When the progress panel (type 6) is open, the VirtualVideo is reset first. The menu then
     * slides out in every case.
     */
    @Override
    public void setLocked(boolean changed) {
        if (currentMenuType == 6) {
            editorVideo.reset();
        }

        hideMenuAnimated();
    }

    @Override
    public void setMuted(boolean muted) {

    }

    @Override
    public void updateBounds(boolean visible, int[] bounds) {

    }

    @Override
    public boolean applyEffect(EffectInfo effectInfo, String filterName, boolean changed) {
        return false;
    }

    @Override
    public ImageView getPreviewImage() {
        return null;
    }

    @Override
    public void setScale(float scale) {

    }

    @Override
    public List<CollageInfo> getCollages() {
        return paramHandler.getCollageList();
    }

    /**
     * The flag is passed as onlyConfigureAudio, so true refreshes just the music and false
     * rebuilds the whole preview.
     */
    @Override
    public void setLoopEnabled(boolean changed) {
        rebuildPreview(changed);
    }

    @Override
    public void setTrimMode(boolean b) {

    }

    @Override
    public void showShelter() {

    }

    @Override
    public boolean isInside(float x, float y) {
        return true;
    }

    @Override
    public int[] getLocation() {
        return new int[0];
    }

    @Override
    public void onVideoStart() {

    }

    /**
     * Also reached through the ParamHandler listener when it reports a progress stop.
     */
    @Override
    public void onVideoPause() {
        editor.pause();
    }

    @Override
    public void setTitle(String text) {

    }

    @Override
    public boolean isSceneValid(int index) {
        return false;
    }

    @Override
    public int getSceneNum() {
        return 0;
    }

    @Override
    public void seekToIndex(int index) {

    }

    @Override
    public void selectScene(int index) {

    }

    @Override
    public boolean isPlayable() {
        return false;
    }

    @Override
    public void updateRange(int targetStart, int targetEnd, int clickedIndex) {

    }

    @Override
    public void refreshTimeline() {

    }

    @Override
    public void setSceneText(int index, String text) {

    }

    @Override
    public void registerPositionListener(PositionListener listener) {

    }

    @Override
    public void unregisterPositionListener(PositionListener listener) {

    }

    @Override
    public void refreshPreview() {

    }

    /**
     * Goes through seekTo, so the timestamp is clamped to the project duration.
     */
    @Override
    public void onSeekTo(int timestamp, boolean forceUpdate) {
        seekTo(timestamp);
    }

    /**
     * Removing, not hiding, the fragment means the next showFragment call re-adds the cached
     * instance. The type goes back to 0, meaning no panel is open.
     */
    public void hideMenu() {
        if (currentFragment != null) {
            fragmentManager.beginTransaction().remove(currentFragment).commitAllowingStateLoss();
        }
        currentMenuType = 0;
        currentFragment = null;
        menuFragmentContainer.setVisibility(View.GONE);
    }


    @Override
    public FrameLayout getContainer() {
        return container;
    }

    /**
     * The player reports seconds; this converts them to milliseconds for callers.
     */
    @Override
    public int getCurrentPosition() {
        return TimeUtils.secondsToMs(editor.getCurrentPosition());
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public int getSelectedIndex() {
        return 0;
    }

    @Override
    public boolean isModified() {
        return false;
    }


    @Override
    public VirtualVideoView getEditor() {
        return editor;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return editorVideo;
    }

    @Override
    public ParamHandler getParamHandler() {
        return paramHandler;
    }

    @Override
    public List<Scene> getSceneList() {
        return sceneList;
    }

    /**
     * With onlyConfigureAudio true, it pauses, reloads ParamHandler data in mode 2 and pushes the
     * music to the editor without resetting the scenes. Otherwise it resets both the view and the
     * VirtualVideo, reapplies the aspect ratio and effects, and builds again. A build failure is
     * printed and leaves the editor without a built video.
     */
    public void rebuildPreview(boolean onlyConfigureAudio) {
        if (editorVideo == null) {
            editorVideo = new VirtualVideo();
        }
        if (onlyConfigureAudio) {
            onVideoPause();
            DataManager.loadPreview(editorVideo, paramHandler, 2, false);
            editorVideo.updateMusic(editor);
            return;
        } else {
            editor.reset();
            editorVideo.reset();
        }
        editor.setBackgroundColor(Color.BLACK);
        updatePreviewAspectRatio();
        setupVideoEffects(editorVideo, false);
        try {
            editorVideo.build(editor);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean isPlaying() {
        return editor.isPlaying();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Public and taking a View, so it can be bound as a click handler. The seven menu ids each
     * open their panel, and any other id is ignored.
     */
    public void onClickMenu(View view) {
        int id = view.getId();
        if (id == R.id.em_theme_and_map) {
            showTheme();
        } else if (id == R.id.em_lyrics_animation) {
            showLyricsAnimation();
        } else if (id == R.id.rb_ediem_select_backgroundt) {
            showBackground();
        } else if (id == R.id.em_add_lyrics) {
            showLyricsEdit();
        } else if (id == R.id.em_title_animation) {
            showTitleAnimation();
        } else if (id == R.id.em_progress_bar) {
            showProgress();
        } else if (id == R.id.em_colorful_border) {
            showFrame();
        }
    }



    /**
     * The init order matters. Views and the FragmentManager come first, then the listeners that
     * create editorVideo, then the ParamHandler, then initData, which sets the duration and builds
     * the first preview.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logTag = "EditMusicVideoActivity";
        setContentView(R.layout.activity_edit_music_video);

        musicInfo = getIntent().getParcelableExtra("music_result");
        if (musicInfo == null) {
            finish();
            return;
        }

        uiConfig = SdkEntry.getSdkService().getUIConfig();
        textOverlay = new ProgressTextOverlay(this);
        initViews();
        initListeners();
        initParamHandler();
        initData();
        // Set after initData so the overlay receives the music-based duration rather than the
        // 10000 ms default.
        textOverlay.setDuration(duration);
    }

    /**
     * Nulls the editor and VirtualVideo after releasing them, so null checks such as the one in
     * seekTo stop any later use.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (editor != null) {
            editor.cleanUp();
            editor = null;
        }
        if (editorVideo != null) {
            editorVideo.release();
            editorVideo = null;
        }
        fragmentManager = null;
    }

    private static boolean onEditorInfo(int type, int arg1, Object object) {
        return false;
    }

    private static void onEditorSeekComplete(float timestamp) {
    }
}
