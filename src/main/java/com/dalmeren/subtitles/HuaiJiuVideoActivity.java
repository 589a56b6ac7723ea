/*
 * Runs a video editor screen that builds a clip from one background picture, any number of
 * animated figure overlays and a watermark, with optional looping music. The background and
 * figures live in two lists, bgPicInfos and apngObjects; the views draw from them, menus and draft
 * loading fill them, and the export canvas layer reads the same views. Preview runs through
 * drawPadView, whose run-time callback moves the figures, the time labels, the timeline scroll
 * position and the music player forward. Scrolling the timeline seeks the preview. durationUs sets
 * the timeline width, when the preview loops and the export length. Drafts are saved on back press
 * or on a save event, and are read back when the isDraft flag is set.
 */
package com.dalmeren.subtitles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalrivio.publik.utils.FileUtils2;
import app.util.ScreenUtils;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.ResolutionListener;
import com.dalmeren.component.VideoQualityDialog;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.huaijiu.AniPicData;
import com.dalmeren.music.entity.Music;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.DraftAV;
import com.dalmeren.subtitles.subviews.SettingBackgroundView;
import com.dalmeren.subtitles.subviews.SettingScaleView;
import com.dalmeren.subtitles.subviews.SettingTextView;
import com.dalmeren.text.view.MusicClipDialog;
import com.dalmeren.ui.R;
import com.dalmeren.videoedit.LSOLayerTimeLineView;
import com.dalmeren.videoedit.OverlayThmbnailContainer;
import com.dalmeren.view.CustomHorizontalScrollView;
import com.lansosdk.box.AudioLayer;
import com.lansosdk.box.CanvasLayer;
import com.lansosdk.box.CanvasRunnable;
import com.lansosdk.box.DrawPad;
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.OnBridaTixSDKCompletedListener;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.box.OnBridaTixSDKProgressListener;
import com.lansosdk.box.onDrawPadProgressListener;
import com.lansosdk.box.onDrawPadRunTimeListener;
import com.lansosdk.box.onDrawPadSizeChangedListener;
import com.lansosdk.box.onDrawPadThreadProgressListener;
import com.lansosdk.videoeditor.archApi.DrawPadAllExecute2;
import com.lansosdk.videoeditor.oldVersion.DrawPadView;
import com.valnero.animation.data.AniPicInfo;
import com.valnero.animation.data.ApngObject;
import com.valnero.animation.data.KeyFrame;
import com.valnero.animation.widget.AniImageView;
import com.valnero.animation.widget.ApngView;
import com.valnero.animation.widget.LogoView;
import com.valnero.animation.widget.handdraw.StickerRangeInfo;

import layers.ApngLayerItem;
import layers.KeyFrameStore;
import layers.LsoLayer;
import layer.LayerItem2;
import layer.LayerSelectListener;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.util2.ToastUtils2;

import org.greenrobot.eventbus.ThreadMode;

import app.editor.model.MenuAction;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

import org.greenrobot.eventbus.Subscribe;

import callback.SettingChangedListener;
import app.media.TimeFormatter;

public class HuaiJiuVideoActivity extends BaseActivity {

    /**
     * Last state reported by the scroll listener. It is used to spot the move from idle to touch
     * scrolling, and the run-time listener skips auto-scrolling unless it is IDLE.
     */
    private CustomHorizontalScrollView.ScrollState scrollState = CustomHorizontalScrollView.ScrollState.IDLE;
    private CustomHorizontalScrollView horizontalScrollView;
    protected LinearLayout menuContentLayout;
    private LSOLayerTimeLineView timeLineView;
    /**
     * Total project length in microseconds, 5,000,000 (5 s) by default. It is changed by the
     * duration menu and by draft restore, and read by the timeline, the preview loop check, new
     * figure ranges and export.
     */
    private long durationUs = 5000000;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Set to true only inside the size-changed callback once startDrawPad succeeds, and set back
     * to false by stopPreview. It decides whether playing or seeking must call startPreview or can
     * just resume the existing pad.
     */
    private boolean drawPadStarted=false;
    /**
     * Created lazily by playMusic and set back to null by releaseMusicPlayer. playMusic returns
     * early while this is non-null, so it must be released before different music or a different
     * start position can take effect.
     */
    private MediaPlayer musicPlayer;
    private AniImageView bgImageView;
    /**
     * Created in setupApngView and handed to apngView.setInfo, the thumbnail container and the
     * export. Additions and removals happen on this same list object.
     */
    private ArrayList<ApngObject> apngObjects;
    private DrawPadView drawPadView;
    private ImageView previewButton;
    private LogoView logoView;

    private ApngView apngView;
    private AV currentAV;
    /**
     * Presentation time of the last run-time callback while the pad was running. addKeyFrame uses
     * it as the key frame position.
     */
    private long currentTimeUs = 0;
    /**
     * Background picture list handed to bgImageView in initViews. Afterwards it is only cleared
     * and refilled, never reassigned, and each change is followed by an invalidate of bgImageView.
     */
    private ArrayList<AniPicInfo> bgPicInfos;
    private OverlayThmbnailContainer thumbnailContainer;

    @Keep
    public static void start(Activity activity, boolean isDraf) {
        AV av=new AV();
        av.setType(AV.TYPE_HUAI_JIU_VIDEO);
        Intent intent = new Intent(activity, HuaiJiuVideoActivity.class);
        intent.putExtra("av", av);
        intent.putExtra("isDraft", isDraf);
        activity.startActivity(intent);
    }

    @Keep
    public static void start(Activity activity, DraftAV draftAV, boolean isDraf) {
        AV av = null;
        if (draftAV != null) {
            if (draftAV instanceof AV) {
                av = (AV) draftAV;
            } else {
                av = AV.getFromId(draftAV.getId());
            }
        }
        Intent intent = new Intent(activity, HuaiJiuVideoActivity.class);
        intent.putExtra("av", av);
        intent.putExtra("isDraft", isDraf);
        activity.startActivity(intent);
    }

    /**
     * 缩放比例
     */
    private void showScaleMenu() {
        // Stopping here clears drawPadStarted, so the next play goes through startPreview, which
        // sizes the pad from the view's current width and height after the ratio change.
        stopPreview();
        menuContentLayout.removeAllViews();
        SettingScaleView settingScaleView = new SettingScaleView(this);
        settingScaleView.setUp(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int action, Object newValue) {
                switch (action) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 42:
                        MenuAction menuAction = (MenuAction) newValue;
                        // The menu value is parsed as the scale index that applyScaleRatio matches
                        // (1 to 6, with anything else treated as 1). A non-numeric value throws
                        // NumberFormatException.
                        int scaleIndex = Integer.parseInt(menuAction.getValue());
                        currentAV.setScaleIndex(scaleIndex);
                        applyScaleRatio();
                        break;
                }
            }
        });
        settingScaleView.setScaleIndex(currentAV.getScaleIndex());
        showMenuContent(settingScaleView);
    }

    /**
     * 设置总时长
     */
    private void showDurationMenu() {
        stopPreview();
        menuContentLayout.removeAllViews();
        SettingTextView settingTextView = new SettingTextView(this);
        settingTextView.setUpForVideoDuration(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int action, Object newValue) {
                switch (action) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 125:
                        hideMenuContentLayout();
                        float seconds = (Float) newValue;
                        // Converts seconds from the panel to microseconds, so 7.5 becomes
                        // 7,500,000; the cast drops any fraction below one microsecond. The
                        // timeline and labels are then rebuilt from the new length, with the
                        // current time shown as 0.
                        setDurationUs((long) (seconds * 1000 * 1000));
                        refreshTimeline();
                        updateTimeLabels(0);
                        break;
                }
            }
        }, getDurationUs() * 1.0f / 1000000f);
        showMenuContent(settingTextView);
    }

    /**
     * 音乐编辑|替换
     */
    private void showMusicEditor(Music music) {
        // Releasing the player first means that the next run tick's playMusic builds a new player
        // with whatever music is set by then.
        releaseMusicPlayer();
        MusicClipDialog musicClipDialog = new MusicClipDialog(this, music);
        musicClipDialog.setOnClickListener(view -> {
            onMusicSelected(music, view);
        });
        musicClipDialog.show();
    }

    private void onMusicSelected(Music music, View view) {
        // The clip dialog puts the trimmed Music in the clicked view's tag. It becomes the
        // project's music, which preview and export read through currentAV.getMusic(), and it is
        // also linked from the original Music as clipMusic.
        Music clipMusic = (Music) view.getTag();
        currentAV.setMusic(clipMusic);
        music.clipMusic = clipMusic;
    }

    /**
     * 询问是否保存到草稿箱
     */
    @Override
    public void onBackPressed() {
        // Every back press, from the key or from the title bar, goes through this prompt; the
        // answer is handled in onConfirm.
        new PromptDialog(this, "是否保存到草稿箱", (dialog, confirm) -> {
            onConfirm(dialog, confirm);
        }).show();
    }

    private void onConfirm(Dialog dialog, boolean confirm) {
        dialog.dismiss();
        // The cached AV is cleared before either branch. A confirm then snapshots figures,
        // background and duration into currentAV and stores it as a draft. A decline on a session
        // not opened as a draft deletes the project's root directory; a draft session keeps its
        // files. The screen closes in both cases.
        LocalData.get().saveCacheAV(null);
        if (confirm) {
            saveHuaiJiuCache();
            LocalData.get().saveAVToDraft(currentAV);
        } else {
            if (!getIntent().getBooleanExtra("isDraft", false)) {
                FileUtils2.deleteFile(new File(currentAV.getRoot()));
            }
        }
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huai_jiu);
    }

    @Override
    protected void showMenuContent(View view) {
        // The panel is 200 dp tall (600 px at density 3). It is given that height, moved down by
        // the same amount so it starts out of view, and slid up to 0 over 300 ms. Old children are
        // removed so only the new view shows.
        int heightInPx = ScreenUtils.dp2px(this, 200);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuContentLayout.getLayoutParams();
        layoutParams.height = heightInPx;
        menuContentLayout.setLayoutParams(layoutParams);
        menuContentLayout.setTranslationY(heightInPx);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightInPx);
        menuContentLayout.removeAllViews();
        menuContentLayout.addView(view, params);
        Animator infoAnimator = ObjectAnimator.ofFloat(menuContentLayout, "translationY", heightInPx, 0);
        infoAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Pins the final position to exactly 0 once the slide ends.
                menuContentLayout.setTranslationY(0);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(infoAnimator);
        set.start();
    }

    @Override
    protected void hideMenuContentLayout() {
        // With no children the panel is already closed, so nothing is animated.
        if (menuContentLayout.getChildCount() == 0) {
            return;
        }
        // Slides the panel down by its current height. When the slide ends it drops the children
        // and sets the height to 0, so the layout no longer reserves space until showMenuContent
        // sets the height again.
        int heightInPx = menuContentLayout.getHeight();
        Animator infoAnimator = ObjectAnimator.ofFloat(menuContentLayout, "translationY", 0, heightInPx);
        infoAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuContentLayout.removeAllViews();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuContentLayout.getLayoutParams();
                layoutParams.height = 0;
                menuContentLayout.setLayoutParams(layoutParams);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(infoAnimator);
        set.start();
    }

    @Override
    protected void initViews() {
        // The title bar's back action reuses the save-to-draft prompt. The right-hand action opens
        // a quality dialog whose chosen size and frame rate start exportVideo after a progress
        // dialog at 0% is shown. The left-hand action opens the scale menu.
        setTitleBar("怀旧视频", view -> onBackPressed()).setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoQualityDialog dialog = new VideoQualityDialog(HuaiJiuVideoActivity.this, true, new ResolutionListener() {
                    @Override
                    public void onResolutionSelected(int size, int frameRate) {
                        showProgressDialog(false, "视频合成中，进度0%");
                        exportVideo(size, frameRate);
                    }
                });
                dialog.show();
            }
        }).setRightText2Color(getResources().getColor(R.color.colorAccent)).setLeftText1("比例", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showScaleMenu();
            }
        }).setLeftText1Color(getResources().getColor(R.color.colorAccent));
        drawPadView = (DrawPadView) findViewById(R.id.draw_pad_view);
        apngView = (ApngView) findViewById(R.id.apng_view);
        bgImageView = (AniImageView) findViewById(R.id.bg_image_view);
        //----水印
        logoView = (LogoView) findViewById(R.id.logo_view);
        setLogo(logoView);
        //----菜单栏边方形内容条
        menuContentLayout = (LinearLayout) findViewById(R.id.menuContentLayout);
        //----timeline时间滚动条
        timeLineView = (LSOLayerTimeLineView) findViewById(R.id.line_view);

        horizontalScrollView = (CustomHorizontalScrollView) findViewById(R.id.horizontal_scrollview);
        // Three cases. Idle to touch scrolling pauses and drops the music. Returning to idle turns
        // scrollX into a time; a started pad is resumed at that time and paused again so it shows
        // that moment, and the thumbnails follow. Any other change resumes at the scrolled time,
        // starting the preview if needed and leaving it running, and drops the music so playMusic
        // seeks again. For example, scrollX 250 gives 2,500,000 µs.
        horizontalScrollView.setOnScrollStateChangedListener(new CustomHorizontalScrollView.ScrollStateListener() {
            @Override
            public void onScrollStateChanged(CustomHorizontalScrollView.ScrollState state) {
                if (scrollState == CustomHorizontalScrollView.ScrollState.IDLE
                        && state == CustomHorizontalScrollView.ScrollState.TOUCH_SCROLL) {
                    pausePreview();
                    releaseMusicPlayer();
                } else {
                    if (state == CustomHorizontalScrollView.ScrollState.IDLE) {
                        long offset = scrollPxToTimeUs(horizontalScrollView.getScrollX());
                        if (drawPadStarted) {
                            resumePreviewAt(offset);
                            pausePreview();
                        }
                        thumbnailContainer.updateTime(offset);
                    } else {
                        long offset = scrollPxToTimeUs(horizontalScrollView.getScrollX());
                        resumePreviewAt(offset);
                        thumbnailContainer.updateTime(offset);
                        releaseMusicPlayer();
                    }
                }
                // Saved after the checks so that the next callback compares against the previous
                // state, and so that auto-scroll in the run-time listener stays off during user
                // scrolling.
                scrollState = state;
            }
        });

        //-----工具栏menu_list_view布局初始化
        LinearLayout menuListSubView = (LinearLayout) findViewById(R.id.menu_list_view);
        // Each tool button gets one fifth of the screen width, so five fill the row; a 1080 px
        // screen gives 216 px per button.
        int childCount = menuListSubView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = menuListSubView.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
            int screenWidth = ScreenUtils.getScreenWidth(this);
            layoutParams.width = 1 * screenWidth / 5;
            child.setLayoutParams(layoutParams);
        }

        findViewById(R.id.huai_jiu_person).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPersonMenu();
            }
        });
        findViewById(R.id.huai_jiu_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackgroundMenu();
            }
        });
        findViewById(R.id.huai_jiu_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMusicMenu();
            }
        });
        findViewById(R.id.set_duration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurationMenu();
            }
        });
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteSelected();
            }
        });
        // Must be read before applyScaleRatio, which takes its scale index from currentAV.
        currentAV = (AV) getIntent().getSerializableExtra("av");
        //----比例
        applyScaleRatio();
        thumbnailContainer = (OverlayThmbnailContainer) findViewById(R.id.overlay_thumbnails_view);
        // Picking a layer in the thumbnail strip makes the matching figure the active one in
        // apngView.
        thumbnailContainer.setLayerSelectChangeListener(new LayerSelectListener() {
            @Override
            public void onLayerSelectChanged(int oldLayerIndex, int newLayerIndex) {
                activateSelectedApng();
            }
        });
        //----更新时间滚动条
        refreshTimeline();

        currentTimeView = (TextView) findViewById(R.id.tv_time_current);
        totalTimeView = (TextView) findViewById(R.id.tv_time_total);
        previewButton = (ImageView) findViewById(R.id.preview_btn);
        findViewById(R.id.add_key_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addKeyFrame();
            }
        });
        findViewById(R.id.delete_key_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteKeyFrame();
            }
        });
        // bgPicInfos and, inside setupApngView, apngObjects are created before draft loading,
        // because restoreFromCache clears and refills both lists.
        bgPicInfos = new ArrayList<>();
        bgImageView.setPicInfos(bgPicInfos);
        //---怀旧添加图片用的是apngView，所以要在这里设置一些监听事件
        setupApngView();
        // Starts with 0 shown against the total length and the button in its play state.
        updateTimeLabels(0);
        setPlayButtonState(true);
        //----草稿箱用于恢复场景
        if (getIntent().getBooleanExtra("isDraft", false)) {
            // Restores the draft asynchronously, and a progress dialog is shown while figures are
            // prepared.
            loadDraftMaterials();
        }
        // Preview callbacks are attached last, after every view and list they touch has been set
        // up.
        setupDrawPadListeners();
    }

    /**
     * 当前选中的人物
     */
    private ApngObject getSelectedApng() {
        // Returns the first figure whose isSelected is true, or null when the list is null or
        // empty or when no figure is selected.
        ArrayList<ApngObject> apngObjectArrayList = this.apngObjects;
        if (apngObjectArrayList != null && !apngObjectArrayList.isEmpty()) {
            for (int i = 0; i < apngObjects.size(); i++) {
                ApngObject apngObject = apngObjects.get(i);
                if (apngObject.isSelected()) {
                    return apngObject;
                }
            }
        }
        return null;
    }

    /**
     * Timeline scale is 1 px per 10 ms, so 250 px maps to 2,500,000 µs.
     */
    private long scrollPxToTimeUs(int px) {
        return px * 10 * 1000;
    }

    /**
     * Inverse of scrollPxToTimeUs. Integer division truncates, so 2,505,000 µs maps to 250 px.
     */
    private int timeToScrollPx(long timeUs) {
        return (int) (timeUs / 10 / 1000);
    }

    /**
     * 使画布运动起来
     */
    private void startPreview(final long timeUs) {
        // The button switches to pause right away; the pad itself starts only in the size-changed
        // callback.
        setPlayButtonState(false);
        drawPadView.setDrawPadSize(drawPadView.getWidth(), drawPadView.getHeight(),
                new onDrawPadSizeChangedListener() {

                    @Override
                    public void onSizeChanged(int viewWidth, int viewHeight) {
                        // On a successful start, a canvas layer filling each frame with a fixed
                        // colour is added. The pad is then resumed and its run time is moved to
                        // timeUs, and drawPadStarted is set only here.
                        if (drawPadView.startDrawPad()) {
                            drawPadView.addCanvasLayer().addCanvasRunnable(new CanvasRunnable() {
                                @Override
                                public void onDrawCanvas(CanvasLayer canvasLayer, Canvas canvas, long currentTimeUs) {
                                    canvas.drawColor(Color.parseColor("#A2ACC1"));
                                }
                            });
                            drawPadView.resumeDrawPad();
                            drawPadView.resetDrawPadRunTime(timeUs);
                            drawPadStarted=true;
                        }
                    }
                });
        // Each preview start snapshots figures, background and duration into currentAV on a worker
        // thread and stores it as the cached AV.
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveHuaiJiuCache();
                LocalData.get().saveCacheAV(currentAV);
            }
        }).start();
    }

    /**
     * Continues from where the pad was paused, with no seek. The existing player is restarted if
     * it is paused, and exceptions from start are printed and ignored.
     */
    private void resumePreview() {
        setPlayButtonState(false);
        drawPadView.resumeDrawPad();
        if (musicPlayer != null && !musicPlayer.isPlaying()) {
            try {
                musicPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Seeks to timeUs: a pad that is not yet started gets a full startPreview at that time, and a
     * started one is resumed with its run time reset.
     */
    private void resumePreviewAt(long timeUs) {
        if (!drawPadStarted) {
            startPreview(timeUs);
        } else {
            drawPadView.resumeDrawPad();
            drawPadView.resetDrawPadRunTime(timeUs);
        }
    }

    /**
     * Pauses both pad and music but keeps the player, so resumePreview can continue it without a
     * new seek.
     */
    private void pausePreview() {
        setPlayButtonState(true);
        drawPadView.pauseDrawPad();
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
    }

    /**
     * Called on every run tick with the preview position in milliseconds, but it only builds a
     * player when none exists and music is set. Setup is asynchronous: volume, seek and start
     * happen once the player is prepared.
     */
    private void playMusic(final int ms) {
        if (musicPlayer != null) {
            return;
        }
        if (this.currentAV.getMusic() != null) {
            musicPlayer = new MediaPlayer();
            try {
                musicPlayer.setDataSource(this.currentAV.getMusic().getPath());
                musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setVolume(currentAV.getMusic().getVolume(), currentAV.getMusic().getVolume());
                        int duration = musicPlayer.getDuration();
                        // getStartPosition() is scaled by 1000 here and by 1,000,000 for the
                        // export audio layer, so it is in seconds. ms is wrapped by the clip
                        // length (end capped at the track length), so a preview time past the clip
                        // end lands inside the clip. For example, with start 3 s, end 63 s and
                        // ms 65,000, the seek goes to 3000 + 5000 = 8000 ms.
                        int clipStartMs = currentAV.getMusic().getStartPosition() * 1000;
                        int clipLenMs = Math.min(currentAV.getMusic().getEndPosition() * 1000, duration) - clipStartMs;
                        // If the clip length is zero or negative, the position wraps over the
                        // whole track instead, so a 60,000 ms track at ms 65,000 seeks to 5,000.
                        mp.seekTo(clipLenMs > 0 ? clipStartMs + ms % clipLenMs : ms % duration);
                        mp.start();
                    }
                });
                musicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Starts again when the track completes, so the music keeps looping while
                        // the preview runs.
                        mp.start();
                    }
                });
            } catch (IOException e) {
                // A failed data source releases the half-built player, so a later tick can try
                // again.
                e.printStackTrace();
                releaseMusicPlayer();
                return;
            }
            musicPlayer.prepareAsync();
        }
    }

    private void saveHuaiJiuCache() {
        // Builds the draft snapshot: one StickerRangeInfo per figure from getApngPos and the
        // current background list. Duration is stored in milliseconds (5,000,000 µs becomes
        // 5,000), which restoreFromCache multiplies back by 1000.
        AniPicData huaiJiuCache = new AniPicData();
        ArrayList<StickerRangeInfo> stickerRangeInfos = new ArrayList<>();
        if (apngObjects != null) {
            for (int i = 0; i < apngObjects.size(); i++) {
                stickerRangeInfos.add(apngObjects.get(i).getApngPos());
            }
        }
        huaiJiuCache.setStickerRangeInfos(stickerRangeInfos);
        huaiJiuCache.setBgPicInfo(bgPicInfos);
        currentAV.setHuaiJiuCache(huaiJiuCache);
        currentAV.setDuration(getDurationUs() / 1000);
    }

    private void stopPreview() {
        // Unlike pausePreview, this ends the pad and the player and clears drawPadStarted, so the
        // next play or seek has to go through startPreview.
        drawPadView.stopDrawPad();
        releaseMusicPlayer();
        setPlayButtonState(true);
        drawPadStarted = false;
    }

    private void releaseMusicPlayer() {
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPreview();
        releaseMusicPlayer();
    }

    private void setDurationUs(long newDuration) {
        this.durationUs = newDuration;
    }

    private long getDurationUs() {
        return this.durationUs;
    }

    private void addPersonMaterial(String path, String path2) {
        // loadApngObject runs when decorateRx2's observable is subscribed, and the figure it
        // prepares arrives in onNext.
        Observable observable = Observable.create(e -> {
            loadApngObject(path, e);
        });
        showProgressDialog(false, "素材导入中");
        ObservableDecorator.decorateRx2(observable).subscribe(new Observer<ApngObject>() {
            @Override
            public void onNext(ApngObject o) {
                dismissProgressDialog();
                // The new figure goes into the list shared with apngView, and the view is drawn at
                // APNG_DURATION_US. After 200 ms it is redrawn and the timeline is rebuilt so the
                // thumbnail strip includes the new figure.
                apngObjects.add(o);
                apngView.setTimeUs(APNG_DURATION_US);
                apngView.postInvalidate();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        apngView.postInvalidate();
                        refreshTimeline();
                    }
                }, 200);
            }

            @Override
            public void onError(Throwable e) {
                // Errors from loadApngObject, including a failed prepare, end here with the dialog
                // closed and a short toast.
                dismissProgressDialog();
                ToastUtils2.showShort(activity, "素材导入失败！");
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }



    //----刷新timeline
    private void refreshTimeline() {
        // Gives the timeline view the current length, then resizes the thumbnail container and
        // reloads its items.
        timeLineView.setDurationUs(getDurationUs());
        updateTimelineWidth();
    }

    /**
     * 根据总时长修改缩略图容器宽度
     */
    private void updateTimelineWidth() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) thumbnailContainer.getLayoutParams();
        // Width is the duration in pixels plus one screen width; 5 s with a 1080 px screen gives
        // 500 + 1080 = 1580 px. Only the figures list is passed to setItems, with the first two
        // arguments null.
        layoutParams.width = timeToScrollPx(getDurationUs()) + ScreenUtils.getScreenWidth(this);//屏幕宽度
        thumbnailContainer.setLayoutParams(layoutParams);
        thumbnailContainer.setItems(null, null, apngObjects);
    }

    private void setPlayButtonState(final boolean canPlay) {
        // Swaps both icon and click action. In the play state a click starts from 0 when the pad
        // is not started and otherwise resumes; in the pause state a click pauses.
        if (canPlay) {
            previewButton.setImageDrawable(getResources().getDrawable(R.drawable.edit_off_ico));
            previewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!drawPadStarted) {
                        startPreview(0);
                    } else {
                        resumePreview();
                    }
                }
            });
        } else {
            previewButton.setImageDrawable(getResources().getDrawable(R.drawable.edit_on_ico));
            previewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pausePreview();
                }
            });
        }
    }

    private void updateTimeLabels(long timeUs) {
        // Total is always drawn from durationUs, so calling this after a duration change also
        // updates the total label.
        totalTimeView.setText(" / " + TimeFormatter.format(getDurationUs()));
        currentTimeView.setText(TimeFormatter.format(timeUs));
    }

    /**
     * 导出视频
     */
    private void exportVideo(int resolution, int frameRate) {
        // Preview and music are stopped so neither runs during composition. The output size comes
        // from getComposeDestSize, with the chosen resolution and the preview size, as width at
        // index 0 and height at index 1.
        stopPreview();
        releaseMusicPlayer();
        int[] outputVideoSize = getComposeDestSize(resolution, drawPadView.getWidth(), drawPadView.getHeight());
        int outputWidth = outputVideoSize[0];
        int outputHeight = outputVideoSize[1];
        DrawPadAllExecute2 drawPadAllExecute2 = null;
        try {
            drawPadAllExecute2 = new DrawPadAllExecute2(this, outputWidth, outputHeight, getDurationUs());
            drawPadAllExecute2.setFrameRate(frameRate);
        } catch (Exception e) {
            // A constructor failure closes the progress dialog, shows the failure toast and
            // abandons the export.
            e.printStackTrace();
            dismissProgressDialog();
            showToast("视频合成失败，请重试~");
            return;
        }
        //--监听
        drawPadAllExecute2.setOnBridaTixSDKProgressListener(new OnBridaTixSDKProgressListener() {
            @Override
            public void onBridaTixSDKProgress(long presentationTimeUs, int percent) {
                // Progress callbacks rewrite the dialog text with the percentage reported.
                showProgressDialog("视频合成中，进度" + percent + "%");
            }
        });
        drawPadAllExecute2.setOnBridaTixSDKCompletedListener(new OnBridaTixSDKCompletedListener() {
            @Override
            public void onBridaTixSDKCompleted(String dstVideo) {
                dismissProgressDialog();
                // An empty output path counts as failure. A non-empty one opens the preview screen
                // on the produced file.
                if (!TextUtils.isEmpty(dstVideo)) {
                    VideoPreviewActivity.start(activity, dstVideo, "", 2, true);
                } else {
                    showToast("视频合成失败，请重试~");
                }
            }
        });
        drawPadAllExecute2.setOnBridaTixSDKErrorListener(new OnBridaTixSDKErrorListener() {
            @Override
            public void onBridaTixSDKError(int what) {
                dismissProgressDialog();
                showToast("视频合成失败，请重试~");
            }
        });
        drawPadAllExecute2.addCanvasLayer().addCanvasRunnable(new CanvasRunnable() {
            @Override
            public void onDrawCanvas(CanvasLayer canvasLayer, Canvas canvas, long currentTimeUs) {
            }
        });
        // Draws every output frame in layer order: the background picture first, then the figures
        // at the composition time, then the watermark. Before each figure is drawn, its key frame
        // is looked up the same way the preview does.
        drawPadAllExecute2.addCanvasLayer().addCanvasRunnable(new CanvasRunnable() {
            @Override
            public void onDrawCanvas(CanvasLayer canvasLayer, Canvas canvas, long compositionTimeUs) {
                //--背景
                bgImageView.compose(canvas);
                //--人物
                if (apngView != null) {
                    apngView.compose(canvas, compositionTimeUs, new ApngView.BeforeRenderFrameListener() {
                        @Override
                        public void onBeforeRenderFrame(ApngObject anApng, long frameTimeUs) {
                            if (anApng == null) {
                                return;
                            }
                            // Key frame time is relative to the figure's start: getBeginTime is in
                            // milliseconds, so a begin of 2,000 ms and a frame at 3,500,000 µs ask
                            // for 1,500,000 µs.
                            KeyFrame keyFrame = anApng.getFrameAtTime(frameTimeUs - anApng.getApngPos().getBeginTime() * 1000);
                            if (keyFrame == null) {
                                return;
                            }
                            KeyFrame.setApngWidthKeyFrame(anApng, keyFrame);
                        }
                    });
                }
                //--水印
                if (logoView != null) {
                    logoView.drawForCompose(canvas, compositionTimeUs);
                }
            }
        });
        //----音乐
        if (currentAV.getMusic() != null) {
            // Clip start and end are stored in seconds and converted to microseconds here (3 s
            // becomes 3,000,000). The track is set to loop at the music's volume.
            AudioLayer audioLayer = drawPadAllExecute2.addAudioLayer(currentAV.getMusic().getPath(), 0, currentAV.getMusic().getStartPosition() * 1000 * 1000,
                    currentAV.getMusic().getEndPosition() * 1000 * 1000);
            audioLayer.setVolume(currentAV.getMusic().getVolume());
            audioLayer.setLooping(true);
        }
        // Starts composition only after every layer and listener is in place; results come back
        // through the listeners above.
        drawPadAllExecute2.start();
    }

    /**
     * 重新调整比例后，对所有东西都重新定义大小
     */
    private void applyScaleRatio() {
        int scaleIndex = currentAV.getScaleIndex();
        final int widthRatio;
        final int heightRatio;
        // Maps the stored index to a width:height pair. Index 1 and any unknown index give 9:16.
        // For example, index 4 gives the string "40:30".
        switch (scaleIndex) {
            case 1://9:16
            default:
                widthRatio = 9;
                heightRatio = 16;
                break;
            case 2://1:1
                widthRatio = 16;
                heightRatio = 16;
                break;
            case 3://3:4
                widthRatio = 30;
                heightRatio = 40;
                break;
            case 4://4:3
                widthRatio = 40;
                heightRatio = 30;
                break;
            case 5://16:9
                widthRatio = 16;
                heightRatio = 9;
                break;
            case 6:
                widthRatio = 108;
                heightRatio = 126;
                break;
        }
        // The same ratio string goes on the pad, figure, background and watermark views, so the
        // four layers stay the same shape.
        ConstraintLayout.LayoutParams drawPadParams = (ConstraintLayout.LayoutParams) drawPadView.getLayoutParams();
        drawPadParams.dimensionRatio = widthRatio + ":" + heightRatio;
        drawPadView.setLayoutParams(drawPadParams);
        ConstraintLayout.LayoutParams apngParams = (ConstraintLayout.LayoutParams) apngView.getLayoutParams();
        apngParams.dimensionRatio = widthRatio + ":" + heightRatio;
        apngView.setLayoutParams(apngParams);
        ConstraintLayout.LayoutParams bgParams = (ConstraintLayout.LayoutParams) bgImageView.getLayoutParams();
        bgParams.dimensionRatio = widthRatio + ":" + heightRatio;
        bgImageView.setLayoutParams(bgParams);
        ConstraintLayout.LayoutParams logoParams = (ConstraintLayout.LayoutParams) logoView.getLayoutParams();
        logoParams.dimensionRatio = widthRatio + ":" + heightRatio;
        logoView.setLayoutParams(logoParams);
        //更新背景
        if (bgPicInfos != null && !bgPicInfos.isEmpty()) {
            ArrayList<AniPicInfo> newBgPicInfos = new ArrayList<>();
            for (int i = 0; i < bgPicInfos.size(); i++) {
                float ratio = widthRatio * 1.0f / heightRatio;
                AniPicInfo aniPicInfo = new AniPicInfo(bgPicInfos.get(i).getPath(), ratio, 600, true);
                newBgPicInfos.add(aniPicInfo);
            }
            bgPicInfos.clear();
            bgPicInfos.addAll(newBgPicInfos);
            bgImageView.postInvalidate();
        }
    }

    /**
     * 激活当前选中图层对应的人物
     */
    private void activateSelectedApng() {
        LayerItem2 selectedLayer = getSelectedLayer();
        // Only an ApngLayerItem selection has a figure to activate. No selection, or any other
        // layer type, passes null to apngView.activeApng.
        if (selectedLayer != null && selectedLayer instanceof ApngLayerItem) {
            ApngObject selectedApngObject = ((ApngLayerItem) selectedLayer).getTarget();
            apngView.activeApng(selectedApngObject);
        } else {
            apngView.activeApng(null);
        }
    }


    private LayerItem2 getSelectedLayer() {
        return thumbnailContainer.getSelectedLayer();
    }


    private void setupApngView() {
        // The list is created here and handed to apngView together with its change callbacks.
        apngObjects = new ArrayList<>();
        apngView.setInfo(apngObjects, new ApngView.ChangeListener() {
            @Override
            public void onChange(ApngObject apng) {
            }

            @Override
            public void onDelete(final ApngObject apng) {
                // Deleting from the view asks first. On confirm the figure leaves the shared list
                // and the view redraws, then after 200 ms the layer strip and the timeline are
                // rebuilt.
                new PromptDialog(HuaiJiuVideoActivity.this, "确定删除吗？", (dialog, confirm) -> {
                    dialog.dismiss();
                    if (confirm) {
                        apngObjects.remove(apng);
                        apngView.postInvalidate();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshOverlayThumbnails();
                                refreshTimeline();
                            }
                        }, 200);

                    }
                }).show();
            }

            @Override
            public void onActiveChange(ApngObject newActiveAniPic) {
                // A change of active figure rebuilds the timeline so the strip matches the view.
                refreshTimeline();
            }
        });
    }

    private void refreshOverlayThumbnails() {
        //刷新图层列表
        thumbnailContainer.refreshLayers();
    }

    /**
     * 从草稿箱加载以前的数据
     */
    private void loadDraftMaterials() {
        // restoreFromCache runs when the observable is subscribed. onNext then redraws both views
        // and rebuilds the timeline and labels from the restored duration.
        Observable observable = Observable.create(e -> {
            restoreFromCache(e);
        });
        showProgressDialog(false, "素材导入中");
        ObservableDecorator.decorateRx2(observable).subscribe(new Observer<Boolean>() {
            @Override
            public void onNext(Boolean o) {
                dismissProgressDialog();
                bgImageView.postInvalidate();
                apngView.postInvalidate();
                refreshTimeline();
                updateTimeLabels(0);
            }

            @Override
            public void onError(Throwable e) {
                // Any exception during restore, such as a figure failing to prepare, ends here
                // with a toast, and the lists may be partly filled.
                dismissProgressDialog();
                ToastUtils2.showShort(activity, "素材导入失败！");
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    /**
     * 背景
     */
    private void showBackgroundMenu() {
        // Unlike the scale menu, this does not stop the preview first.
        SettingBackgroundView settingBackgroundView = new SettingBackgroundView(this);
        settingBackgroundView.setUpForHuaiJiuBg(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int action, Object newValue) {
                switch (action) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 8:
                        if (newValue instanceof MenuAction) {
                            MenuAction menuAction = (MenuAction) newValue;
                            // Action 8 replaces the whole background with a single picture at the
                            // view's current shape; a 540 by 960 px view gives a ratio of 0.5625.
                            bgPicInfos.clear();
                            AniPicInfo aniPicInfo = new AniPicInfo(menuAction.getValue(), bgImageView.getWidth() * 1.0f / bgImageView.getHeight(), 600, true);
                            bgPicInfos.add(aniPicInfo);
                            bgImageView.postInvalidate();
                        }
                        break;
                }
            }
        });
        showMenuContent(settingBackgroundView);
    }

    /**
     * 音乐
     */
    private void showMusicMenu() {
        // Pauses the preview without releasing the player; showMusicEditor releases it later, once
        // a track is picked.
        pausePreview();
        SettingBackgroundView settingBackgroundView = new SettingBackgroundView(this);
        settingBackgroundView.setUpForHuaiJiuMusic(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int action, Object newValue) {
                switch (action) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 148:
                        if (newValue instanceof MenuAction) {
                            MenuAction menuAction = (MenuAction) newValue;
                            // A picked track becomes a Music with id "0" and the chosen path, and
                            // is passed to the clip editor.
                            Music music = new Music();
                            music.setId("0");
                            music.setPath(menuAction.getValue());
                            showMusicEditor(music);
                        }
                        break;
                }
            }
        });
        showMenuContent(settingBackgroundView);
    }

    /**
     * 人物
     */
    private void showPersonMenu() {
        SettingBackgroundView settingBackgroundView = new SettingBackgroundView(this);
        settingBackgroundView.setUpForHuaiJiuPerson(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int action, Object newValue) {
                switch (action) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 136:
                        if (newValue instanceof MenuAction) {
                            MenuAction menuAction = (MenuAction) newValue;
                            // Action 136 loads the picked figure asynchronously through
                            // addPersonMaterial.
                            addPersonMaterial(menuAction.getValue(), "怀旧人物");
                        }
                        break;
                }
            }
        });
        showMenuContent(settingBackgroundView);
    }

    private void addKeyFrame() {
        // No selection and unsupported layer types both end in the same toast.
        LayerItem2 selectedLayer = getSelectedLayer();
        if (selectedLayer == null) {
            Toast.makeText(this, "请选择一个图片或视频素材", Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedLayer instanceof LsoLayer) {
            LSOLayer videoLayer = ((LsoLayer) selectedLayer).getTarget();
            // Key frame time is measured from the layer's start in the composition. The key frame
            // is filled from the layer by KeyFrame.setKeyFrameWidthLSOLayer and stored in
            // KeyFrameStore under that layer.
            KeyFrame keyFrameItem = new KeyFrame(currentTimeUs - videoLayer.getStartTimeOfComp());
            KeyFrame.setKeyFrameWidthLSOLayer(videoLayer, keyFrameItem);
            KeyFrameStore.addKeyFrame(videoLayer, keyFrameItem);
            thumbnailContainer.refreshKeyFrames();
        } else if (selectedLayer instanceof ApngLayerItem) {
            ApngObject currentApng = ((ApngLayerItem) selectedLayer).getTarget();
            // For a figure, the time is measured from its begin time in milliseconds: preview time
            // 4,000,000 µs with a begin of 1,000 ms gives 3,000,000 µs. The key frame is kept on
            // the figure itself.
            KeyFrame keyFrameItem = new KeyFrame(currentTimeUs - currentApng.getApngPos().getBeginTime() * 1000);
            KeyFrame.setKeyFrameWidthApngObject(currentApng, keyFrameItem);
            currentApng.addKeyFrame(keyFrameItem);
            thumbnailContainer.refreshKeyFrames();
        } else {
            Toast.makeText(this, "请选择一个图片或视频素材", Toast.LENGTH_SHORT).show();
        }
    }

    private void confirmDeleteSelected() {
        // Works from the figure marked selected in apngView, not from the thumbnail selection that
        // the key frame actions use.
        ApngObject currentApng = getSelectedApng();
        if (currentApng == null) {
            Toast.makeText(this, "请选择一个人物", Toast.LENGTH_SHORT).show();
            return;
        }
        new PromptDialog(this, "确定要删除吗", (dialog, confirm) -> {
            onDeleteConfirmed(dialog, confirm);
        }).show();
    }

    private void onDeleteConfirmed(Dialog dialog, boolean confirm) {
        dialog.dismiss();
        if (confirm) {
            // The selected figure is looked up again when the dialog is confirmed. After removal
            // the layer strip and timeline are rebuilt right away.
            apngObjects.remove(getSelectedApng());
            apngView.postInvalidate();
            refreshOverlayThumbnails();
            refreshTimeline();
        }
    }

    private void deleteKeyFrame() {
        LayerItem2 selectedLayer = getSelectedLayer();
        if (selectedLayer == null) {
            Toast.makeText(this, "请选择一个图片或视频素材", Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedLayer instanceof LsoLayer) {
            LSOLayer videoLayer = ((LsoLayer) selectedLayer).getTarget();
            // Takes the first of the layer's stored key frames that reports isActive. If none is
            // active, a toast is shown and nothing is removed.
            ArrayList<KeyFrame> keyFrameItems = KeyFrameStore.getKeyFrames(videoLayer);
            KeyFrame targetFrame = null;
            if (keyFrameItems != null) {
                for (KeyFrame keyFrameItem : keyFrameItems) {
                    if (keyFrameItem.isActive()) {
                        targetFrame = keyFrameItem;
                        break;
                    }
                }
            }
            if (targetFrame == null) {
                Toast.makeText(this, "请移动进度条，将要删除的关键帧移动到竖线位置！", Toast.LENGTH_SHORT).show();
                return;
            }
            KeyFrame finalTargetFrame = targetFrame;
            new PromptDialog(activity, "确定删除吗？", (dialog, confirm) -> {
                if (confirm) {
                    dialog.dismiss();
                    KeyFrameStore.onRemoveKeyFrame(videoLayer, finalTargetFrame);
                    thumbnailContainer.refreshKeyFrames();
                }
            }).show();
        } else if (selectedLayer instanceof ApngLayerItem) {
            ApngObject currentApng = ((ApngLayerItem) selectedLayer).getTarget();
            // Same search as for other layers, over the figure's own key frame list.
            ArrayList<KeyFrame> keyFrameItems = currentApng.getKeyFrames();
            KeyFrame targetFrame = null;
            if (keyFrameItems != null) {
                for (KeyFrame keyFrameItem : keyFrameItems) {
                    if (keyFrameItem.isActive()) {
                        targetFrame = keyFrameItem;
                        break;
                    }
                }
            }
            if (targetFrame == null) {
                Toast.makeText(this, "请移动进度条，将要删除的关键帧移动到竖线位置！", Toast.LENGTH_SHORT).show();
                return;
            }
            KeyFrame finalTargetFrame = targetFrame;
            new PromptDialog(activity, "确定删除吗？", (dialog, confirm) -> {
                if (confirm) {
                    dialog.dismiss();
                    // Removal goes through the figure's own onRemoveKeyFrame, then the strip
                    // redraws its key frame marks.
                    currentApng.onRemoveKeyFrame(finalTargetFrame);
                    thumbnailContainer.refreshKeyFrames();
                }
            }).show();
        } else {
            Toast.makeText(this, "请选择一个图片或视频素材", Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event) {
        if (event.getCode() == MessageEvent.SAVE_SUCCESS) {
            if (currentAV != null) {
                LocalData.get().saveAVToDraft(currentAV);
                LocalData.get().saveCacheAV(null);
            }
            finish();
        }
    }

    /*------------------------onDraw---------------------------*/
    private void setupDrawPadListeners() {
        // Both the update mode and its numeric setting are passed to the pad unchanged.
        drawPadView.setUpdateMode(DrawPadUpdateMode.AUTO_FLUSH, 25);
        drawPadView.setOnDrawPadRunTimeListener(new onDrawPadRunTimeListener() {

            @Override
            public void onRunTime(DrawPad v, final long presentTimeUs) {
                // Passing the duration loops the preview: it stops, then after 200 ms starts again
                // from 0. With 5,000,000 µs, a tick at 5,040,000 triggers the loop.
                if (presentTimeUs > getDurationUs()) {
                    stopPreview();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startPreview(0);
                        }
                    }, 200);
                } else {
                    // While running, each tick records the time and sets each figure's key frame
                    // for it, skipping figures with none. It then redraws figures, updates labels,
                    // auto-scrolls the timeline only when the user is not scrolling, and hands the
                    // time in ms to playMusic.
                    if (drawPadView.isRunning()) {
                        currentTimeUs = presentTimeUs;
                        for (ApngObject apng : apngObjects) {
                            KeyFrame keyFrame = apng.getFrameAtTime(presentTimeUs - apng.getApngPos().getBeginTime() * 1000);
                            if (keyFrame == null) {
                                continue;
                            }
                            KeyFrame.setApngWidthKeyFrame(apng, keyFrame);
                        }
                        apngView.setTimeUs(presentTimeUs);
                        apngView.postInvalidate();
                        updateTimeLabels(presentTimeUs);
                        if (scrollState == CustomHorizontalScrollView.ScrollState.IDLE) {
                            horizontalScrollView.scrollTo(timeToScrollPx(presentTimeUs), 0);
                        }
                        playMusic((int) (presentTimeUs / 1000));
                    }
                }
            }
        });
        drawPadView.setOnDrawPadProgressListener(new onDrawPadProgressListener() {

            @Override
            public void onProgress(DrawPad v, long currentPositionUs) {

            }
        });
        drawPadView.setOnDrawPadThreadProgressListener(new onDrawPadThreadProgressListener() {

            @Override
            public void onThreadProgress(DrawPad v, long currentThreadPositionUs) {
            }
        });
    }

    /*------------------------apng---------------------------*/
    private final static int APNG_DURATION_US = 1000 * 1000;

    /**
     * Every new figure spans the whole project, 0 to the duration in ms (0 to 5,000 for 5 s), in a
     * single scene. It is prepared before it is emitted, and any exception reaches the observer's
     * onError through Observable.create.
     */
    private void loadApngObject(String path, ObservableEmitter e) throws Exception {
        StickerRangeInfo stickerRangeInfo = new StickerRangeInfo();
        stickerRangeInfo.setSceneId("scene_id_1");
        stickerRangeInfo.setPath(path);
        stickerRangeInfo.setTimeRange(0, getDurationUs() / 1000);
        stickerRangeInfo.setSceneBeginTimeMs(0);
        stickerRangeInfo.setSceneEndTimeMs(getDurationUs() / 1000);
        ApngObject apngObject = new ApngObject(this, stickerRangeInfo);
        apngObject.prepare();
        e.onNext(apngObject);
    }

    /**
     * 从草稿缓存恢复人物、背景和时长
     */
    private void restoreFromCache(ObservableEmitter e) throws Exception {
        // Rebuilds and prepares a figure for each saved range, refills the background list, and
        // turns the saved millisecond duration back into microseconds (5,000 becomes 5,000,000).
        AniPicData huaiJiuCache = currentAV.getHuaiJiuCache();
        ArrayList<StickerRangeInfo> stickerRangeInfos = huaiJiuCache.getStickerRangeInfos();
        apngObjects.clear();
        for (int i = 0; i < stickerRangeInfos.size(); i++) {
            ApngObject apngObject = new ApngObject(this, stickerRangeInfos.get(i));
            apngObject.prepare();
            apngObjects.add(apngObject);
        }
        bgPicInfos.clear();
        bgPicInfos.addAll(huaiJiuCache.getBgPicInfo());
        setDurationUs(currentAV.getDuration() * 1000);
        e.onNext(true);
    }

}
