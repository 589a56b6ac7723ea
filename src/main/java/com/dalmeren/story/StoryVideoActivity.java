/*
 * Runs an editor that lays a main video over a template background and draws template units,
 * scrolling text lines and an opening animation on top of it, then previews and exports the
 * result. startPreview builds the preview on a DrawPadView: one MediaPlayer per video layer, an
 * optional audio player, and canvas layers that take their time from the main video player.
 * releasePlayers tears all of this down, and restartPlayback rebuilds it from time zero after each
 * structural edit. composeAndExport feeds the same drawBackground, drawForeground and
 * drawOpenAnimation methods to DrawPadAllExecute2, and the composing flag silences the preview
 * while an export runs. Edits go into storyBgTemplate, the layer position infos and textLineInfos,
 * and are mirrored into the AV's StoryCacheInfo. On exit that cache is kept as a draft or
 * discarded, and template coordinates use a width of 600 that is scaled to the canvas at draw
 * time.
 */
package com.dalmeren.story;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import animation.OpenAnimation;

import utils.Easing;
import com.dalrivio.publik.utils.FileUtils2;
import com.dalmeren.util.CommUtil;
import app.util.ScreenUtils;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.common.SubtitleEditor;
import com.dalmeren.component.OptionDialog;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.ResolutionListener;
import com.dalmeren.component.ShapeSelectDialog;
import com.dalmeren.component.VideoQualityDialog;
import com.dalmeren.data.LocalData;
import com.dalmeren.material.MaterialTemplateData;
import com.dalmeren.material.MaterialTemplateResult;
import com.dalmeren.moments.LayerPositionInfo;
import com.dalmeren.music.MusicSelectActivity;
import com.dalmeren.music.entity.Music;
import com.dalmeren.music.interfaces.SelectedCallback;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.story.bgTemplate.BaseBgTemplate;
import com.dalmeren.subtitles.AudioConvertTextActivity;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.DraftAV;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.subtitles.subviews.SettingBackgroundView;
import com.dalmeren.subtitles.subviews.SettingHandDrawAnnouncerView;
import com.dalmeren.subtitles.subviews.SettingMusicVolumeView;
import com.dalmeren.subtitles.subviews.SettingOpenAnimationView;
import com.dalmeren.subtitles.subviews.SettingScaleView;
import com.dalmeren.subtitles.subviews.SettingStickerView;
import com.dalmeren.text.view.CropLansoPicLayerDialog;
import com.dalmeren.ui.R;
import com.dalmeren.view.CommonProgressBar;
import com.dalmeren.view.DrawUnitListView;
import com.dalmeren.view.LineInfoListView;
import com.lansosdk.box.CanvasLayer;
import com.lansosdk.box.CanvasRunnable;
import com.lansosdk.box.DrawPad;
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.Layer;
import com.lansosdk.box.OnBridaTixSDKCompletedListener;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.box.OnBridaTixSDKProgressListener;
import com.lansosdk.box.VideoLayer;
import com.lansosdk.box.onDrawPadProgressListener;
import com.lansosdk.box.onDrawPadRunTimeListener;
import com.lansosdk.box.onDrawPadSizeChangedListener;
import com.lansosdk.box.onDrawPadThreadProgressListener;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.archApi.DrawPadAllExecute2;
import com.lansosdk.videoeditor.oldVersion.DrawPadView;
import com.valnero.animation.LineInfoListDrawer;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.interfaces.IDragListener;
import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.MaterialDrawer;
import com.valnero.animation.widget.material.MaterialTemplateTouchView;
import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.MaterialTextLineListTouchView;
import com.valnero.animation.widget.material.OpenAnimationDrawer;
import com.valnero.animation.widget.material.TouchView;
import com.valnero.animation.widget.material.img.ImgDrawUnit;
import com.valnero.animation.widget.material.shape.BaseShape;
import com.valnero.animation.widget.material.shape.Circle;
import com.valnero.animation.widget.material.shape.CornerRectangle;
import com.valnero.animation.widget.material.shape.Line;
import com.valnero.animation.widget.material.shape.Ring;
import com.valnero.animation.widget.material.shape.RoundRectangle;
import com.valnero.animation.widget.material.template.MaterialTemplate;

import app.editor.model.MenuAction;
import app.util2.ToastUtils2;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import cache.StoryCacheInfo;

import callback.AudioExtractCallback;
import callback.SettingChangedListener;

import videoedit.VideoUtils;

import io.reactivex.Observer;
import io.reactivex.Observable;

public class StoryVideoActivity extends BaseActivity {
    /**
     * One drawer serves both template touch overlays, the preview canvas layers and the export
     * canvas layers. setupTemplateListeners creates it, and applyTemplate gives it the current
     * template.
     */
    private MaterialDrawer                materialDrawer;
    /**
     * Uses a coordinate space 600 units wide, with a height that follows the pad or the chosen
     * ratio. It holds the image, shape and text units, the background colour or image, and the
     * video area. It stays null until it is restored from a draft, passed in, downloaded or
     * created empty.
     */
    private BaseBgTemplate                storyBgTemplate;
    /**
     * Draws the scrolling text lines in textLineInfos. It stays null until setupTextLineList runs
     * with a non-null list.
     */
    private LineInfoListDrawer            lineInfoListDrawer;
    private AV av;  // 当前编辑的视频信息
    private CommonProgressBar progressBar;
    /**
     * The duration probed from this file sets videoDuration, and through it the time range of
     * every unit and text line.
     */
    private String videoPath;

    // 主视频图层相关成员变量
    private LayerPositionInfo layerPositionInfo;
    /**
     * Hosts the preview layers. Its laid-out width and height set the template's aspect and the
     * default video area.
     */
    private DrawPadView drawPadView;
    /**
     * Removed from the pad and set to null in releasePlayers, and recreated by prepareVideoLayer.
     */
    private Layer videoLayer;
    /**
     * Acts as the preview clock: every preview canvas layer reads its getCurrentPosition. When it
     * completes, the background video and audio players are rewound.
     */
    private MediaPlayer videoPlayer;
    /**
     * Set only when startDrawPad succeeds in startPreview's size callback and reset by
     * releasePlayers. seekAllPlayers does nothing while it is false.
     */
    private boolean previewStarted = false;

    // 背景视频图层相关成员变量
    private String bgVideoPath;
    /**
     * Placement of the background video, computed lazily to fill the whole template. It is reset
     * to null when a new background video is chosen.
     */
    private LayerPositionInfo bgVideoLayerPositionInfo;
    private Layer bgVideoLayer;
    private MediaPlayer bgVideoPlayer;

    // 音频图层相关成员变量
    private String audioPath;
    /**
     * Applied to audioPlayer when it is prepared or resumed, and to the audio layer at export. The
     * volume menu writes it to the cache.
     */
    private float audioVolume = 1.0f;
    private MediaPlayer audioPlayer;

    // 视频总时长（微秒）
    private long videoDuration;

    // 模板相关成员变量
    private FrameLayout touchViewContainer;
    /**
     * These five overlays are stacked in touchViewContainer. getTouchViews lists them, and
     * clearOtherSelection leaves a selection in at most the one being used.
     */
    private MaterialTemplateTouchView templateBgTouchView;
    private LayerTouchView bgLayerTouchView;
    private LayerTouchView layerTouchView;
    private MaterialTemplateTouchView templateFgTouchView;
    private MaterialTextLineListTouchView textLineListTouchView;
    /**
     * Holds the text lines drawn by lineInfoListDrawer. A draft replaces it with the cached list,
     * and setLyricLines refills it in place.
     */
    private ArrayList<MaterialTextLineInfo> textLineInfos = new ArrayList<>();

    private View                          bottomLayout;
    private LinearLayout menuContentLayout;
    /**
     * showMenuContent sets it and hideMenuContentLayout clears it. onBackPressed checks it to
     * close the menu instead of leaving the editor.
     */
    private boolean menuShown = false;
    /**
     * Stays null until it is restored from a draft or first created by showOpenAnimationMenu.
     * drawOpenAnimation draws nothing while it is null.
     */
    private OpenAnimation openAnimation;

    /**
     * Turns on anti-aliasing and bitmap filtering for each canvas that drawBackground and
     * drawForeground draw into.
     */
    DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    // 合成导出进行中，预览的绘制暂停
    private boolean composing = false;

    /**
     * 跳转到剪辑器
     */
    @Keep
    public static void start(Activity activity, AV av, String path, boolean isDraft, BaseBgTemplate viewTemplate) {
        // The AV, path, draft flag and optional template travel as extras, and initViews reads
        // them back under the same keys.
        Intent intent = new Intent(activity, StoryVideoActivity.class);
        // With no AV, a new one of TYPE_STORY is created. Only then is the chosen template passed
        // along, so an existing AV keeps its own template.
        if (av == null) {
            av = new AV();
            av.setType(AV.TYPE_STORY);
            if (viewTemplate != null) {
                intent.putExtra("material_template", viewTemplate);
            }
        }
        intent.putExtra("av", av);
        intent.putExtra("path", path);
        intent.putExtra("isDraft", isDraft);
        activity.startActivity(intent);
    }

    /**
     * Resolves the draft to an AV. An AV is used as it is, and any other DraftAV is looked up by
     * its id. A null draft reaches the other overload as a null AV, which makes a fresh story AV
     * with no template extra.
     */
    @Keep
    public static void start(Activity activity, DraftAV draftAv, String draftPath, boolean isDraft) {
        AV av = null;
        if (draftAv != null) {
            if (draftAv instanceof AV) {
                av = (AV) draftAv;
            } else {
                av = AV.getFromId(draftAv.getId());
            }
        }
        start(activity, av, draftPath, isDraft, null);
    }

    /**
     * Only sets the layout here. Wiring the views and restoring the editing state happen in
     * initViews.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_story_video_new);
    }

    /**
     * Wires the title bar, menus and progress bar, then restores or initialises state from the
     * intent. After that it installs the template listeners, applies the saved aspect ratio and
     * schedules the first preview. storyBgTemplate and videoDuration must be set before
     * setupTemplateListeners, because that call decides whether to prompt for a template and how
     * long units last.
     */
    @Override
    protected void initViews() {
        setTitleBar("故事视频", v -> onBackPressed()).setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses playback before the quality dialog opens.
                pause();
                VideoQualityDialog vd = new VideoQualityDialog(StoryVideoActivity.this, true, new ResolutionListener() {

                    @Override
                    public void onResolutionSelected(int resolution, int fps) {
                        // The chosen resolution becomes composeAndExport's videoWidth. There
                        // getComposeDestSize combines it with the pad's width and height to get
                        // the output size.
                        showProgressDialog(false, "视频合成中，进度0%");
                        composeAndExport(resolution, fps);
                    }
                });
                vd.show();
            }
        }).setLeftText1("比例", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScaleMenu();
            }
        }).setLeftText1Color(getResources().getColor(R.color.colorAccent)).setRightText2("开屏动画", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOpenAnimationMenu();
            }
        }).setRightText2Color(getResources().getColor(R.color.colorAccent));

        // Each bottom menu item is sized to two elevenths of the screen width. A 1080 px screen
        // gives 196 px per item, so five and a half items fit across.
        LinearLayout menuLayout = (LinearLayout) findViewById(R.id.menu_list_view);
        int childCount = menuLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = menuLayout.getChildAt(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();

            int screenWidth = ScreenUtils.getScreenWidth(this);
            int w = screenWidth * 2 / 11;
            lp.width = w;
            child.setLayoutParams(lp);
        }

        progressBar = (CommonProgressBar) findViewById(R.id.progress_bar);
        progressBar.setDragListener(new IDragListener() {
            @Override
            public void onStart() {
                // The first start from the bar builds the whole preview from time 0. Later starts
                // resume the existing players, and resumePlayback falls back to a rebuild if any
                // player is missing.
                if (!previewStarted) {
                    startPreview(0);
                } else {
                    resumePlayback();
                }

                progressBar.start();
            }

            @Override
            public void onPause() {
                pauseAllPlayers();
            }

            @Override
            public void onDragBegin() {
                pauseAllPlayers();
            }
            @Override
            public void onDragging(float pos) {
                // The drag position is a fraction of the duration in microseconds. For example,
                // 0.25 of a 20,000,000 us video seeks to 5,000,000 us, which is 5,000 ms on the
                // players.
                seekAllPlayers((long) (pos * getVideoDuration()));
            }
            @Override
            public void onDragEnd(float pos) {
                seekAllPlayers((long) (pos * getVideoDuration()));
            }
        });

        bottomLayout = findViewById(R.id.bottomLayout);

        drawPadView = (DrawPadView) findViewById(R.id.draw_pad_view);
        touchViewContainer = (FrameLayout) findViewById(R.id.touch_view_container);
        templateBgTouchView = (MaterialTemplateTouchView) findViewById(R.id.template_bg_touch_view);
        bgLayerTouchView = (LayerTouchView) findViewById(R.id.bg_layer_touch_view);
        layerTouchView = (LayerTouchView) findViewById(R.id.layer_touch_view);
        templateFgTouchView = (MaterialTemplateTouchView) findViewById(R.id.template_fg_touch_view);
        textLineListTouchView = (MaterialTextLineListTouchView) findViewById(R.id.text_line_list_touch_view);

        // Each lock button toggles its own selected state and copies it into one overlay's lock
        // flag. The toast appears only when the layer becomes locked.
        findViewById(R.id.btn_lock_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                layerTouchView.setLocked(v.isSelected());

                if (layerTouchView.isLocked()) {
                    ToastUtils2.showShort(activity, "视频层已锁定");
                }
            }
        });
        findViewById(R.id.btn_lock_sucai).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                templateFgTouchView.setLocked(v.isSelected());

                if (templateFgTouchView.isLocked()) {
                    ToastUtils2.showShort(activity, "素材层已锁定");
                }
            }
        });
        findViewById(R.id.btn_lock_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                templateBgTouchView.setLocked(v.isSelected());

                if (templateBgTouchView.isLocked()) {
                    ToastUtils2.showShort(activity, "背景层已锁定");
                }
            }
        });
        // Starts with no overlay selected, because a null exception clears all five.
        clearOtherSelection(null);

        menuContentLayout = (LinearLayout) findViewById(R.id.menuContentLayout);

        Intent intent = getIntent();
        av = (AV) intent.getSerializableExtra("av");
        boolean isDraft = intent.getBooleanExtra("isDraft", false);

        // Some AVs carry no cache info. One is created here so that every later
        // av.getStoryCacheInfo() call in this class has an object to write into.
        StoryCacheInfo storyCacheInfo = av.getStoryCacheInfo();
        if (storyCacheInfo == null) {
            storyCacheInfo = new StoryCacheInfo();
            av.setStoryCacheInfo(storyCacheInfo);
        }

        // A draft restores every editing field from the cache. A new edit takes the video path and
        // the optional template from the intent instead.
        if (isDraft) {
            videoPath = storyCacheInfo.getVideoPath();

            MediaInfo mediaInfo = new MediaInfo(videoPath);
            if (mediaInfo.prepare()) {
                // vDuration is in seconds and is stored in microseconds, so 12.5 s becomes
                // 12,500,000 us. If prepare fails, videoDuration stays 0.
                videoDuration = (long) (mediaInfo.vDuration * 1000 * 1000);
            }

            storyBgTemplate = storyCacheInfo.getStoryBgTemplate();

            layerPositionInfo = storyCacheInfo.getLayerPositionInfo();
            bgVideoPath = storyCacheInfo.getBgVideoPath();
            bgVideoLayerPositionInfo = storyCacheInfo.getBgVideoLayerPositionInfo();

            textLineInfos = storyCacheInfo.getContinueLineInfos();
            // Builds the line drawer for the restored lines. It returns early when the cache has
            // no line list.
            setupTextLineList();
            audioPath = storyCacheInfo.getAudioPath();
            audioVolume = storyCacheInfo.getAudioVolume();

            openAnimation = storyCacheInfo.getOpenAnimation();
        } else {
            videoPath = intent.getStringExtra("path");
            MediaInfo mediaInfo = new MediaInfo(videoPath);
            if (mediaInfo.prepare()) {
                videoDuration = (long) (mediaInfo.vDuration * 1000 * 1000);
            }
            storyBgTemplate = (BaseBgTemplate) intent.getSerializableExtra("material_template");
            if (storyBgTemplate != null) {
                // Stretches every unit of the incoming template over the whole video. The end time
                // passed here is in milliseconds.
                storyBgTemplate.setAllDrawUnitTimeRange(0, getVideoDuration() / 1000);
                storyCacheInfo.setStoryBgTemplate(storyBgTemplate);
            }
            // Saving the path in the cache lets a draft reopen the same video later.
            storyCacheInfo.setVideoPath(videoPath);
        }
        // The AV's duration is kept in milliseconds, unlike videoDuration.
        av.setDuration(getVideoDuration() / 1000);

        setupDrawPadListeners();
        setupTemplateListeners();

        findViewById(R.id.menuBackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackgroundMenu();
            }
        });

        findViewById(R.id.menuImportAudio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMusic();
            }
        });

        findViewById(R.id.mTextMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextMenu();
            }
        });
        findViewById(R.id.addText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTextItem();
            }
        });
        findViewById(R.id.change_volume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVolumeMenu();
            }
        });

        findViewById(R.id.add_img_draw_unit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addImageUnit();
            }
        });

        findViewById(R.id.menuAddAnnouncer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHandDrawAnnouncerMenu();
            }
        });
        findViewById(R.id.menuSticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStickerMenu();
            }
        });
        findViewById(R.id.huai_jiu_person).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHuaiJiuPersonMenu();
            }
        });

        findViewById(R.id.menuAddShape).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShapeMenu();
            }
        });
        findViewById(R.id.menuTemplate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MediaSelector(StoryVideoActivity.this)
                        .selectPosterMaterialTemplate(new MediaSelector.MaterialTemplateCallback() {
                            @Override
                            public void onTemplateCaptured(MaterialTemplate template) {
                                // Templates that are not BaseBgTemplate are converted. The width
                                // is fixed at 600 and the height follows the pad's aspect, so a
                                // 1080x1920 pad gives 600 by 1066.7.
                                if (template instanceof BaseBgTemplate) {
                                    storyBgTemplate = (BaseBgTemplate) template;
                                } else {
                                    storyBgTemplate = BaseBgTemplate.createFromMaterialTemplate(template);
                                }
                                storyBgTemplate.setWidth(600);
                                storyBgTemplate.setHeight(drawPadView.getHeight() * 600f / drawPadView.getWidth());
                                storyBgTemplate.setAllDrawUnitTimeRange(0, getVideoDuration() / 1000);
                                av.getStoryCacheInfo().setStoryBgTemplate(storyBgTemplate);

                                // applyTemplate recomputes the main video's placement from the new
                                // template's video area. The restart then rebuilds every layer.
                                applyTemplate();

                                restartPlayback();
                            }
                        });
            }
        });

        // Sizes the pad and the touch container to the saved ratio without a restart, since no
        // preview exists yet.
        applyScaleRatio(false);

        if (!previewStarted) {
            // The 500 ms delay matters because startPreview sizes the pad from drawPadView's width
            // and height, and these are 0 until the view has been laid out.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPreview(0);
                    progressBar.setDuration(getVideoDuration());
                    progressBar.start();
                }
            }, 500);
        }
    }

    /**
     * Sets the AUTO_FLUSH update mode with 25. The three time listeners do nothing, since the
     * preview canvas layers take their time from videoPlayer instead.
     */
    private void setupDrawPadListeners() {
        drawPadView.setUpdateMode(DrawPadUpdateMode.AUTO_FLUSH, 25);
        drawPadView.setOnDrawPadRunTimeListener(new onDrawPadRunTimeListener() {
            @Override
            public void onRunTime(DrawPad drawPad, long timeUs) {
            }
        });
        drawPadView.setOnDrawPadProgressListener(new onDrawPadProgressListener() {
            @Override
            public void onProgress(DrawPad drawPad, long timeUs) {
            }
        });
        drawPadView.setOnDrawPadThreadProgressListener(new onDrawPadThreadProgressListener() {
            @Override
            public void onThreadProgress(DrawPad drawPad, long timeUs) {
            }
        });
    }

    private void showHuaiJiuPersonMenu() {
        SettingBackgroundView settingBackgroundView = new SettingBackgroundView(this);
        settingBackgroundView.setUpForHuaiJiuPerson(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int settingCode, Object value) {
                // Code -1 closes the menu and code 136 adds the chosen picture. Any other code, or
                // a value that is not a MenuAction, is ignored.
                switch (settingCode) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 136: {
                        if (!(value instanceof MenuAction)) {
                            break;
                        }
                        MenuAction action = (MenuAction) value;
                        decorateRx2(new DecorateTask() {
                            @Override
                            public void execute() {
                                // The unit is 300 template units wide and keeps the pad's aspect,
                                // so a 1080x1920 pad gives 300 by 533.3. setDrawUnitTimeRange
                                // makes it span the whole video.
                                float imgHeight = drawPadView.getHeight() * 300f / drawPadView.getWidth();
                                ImgDrawUnit imgDrawUnit = ImgDrawUnit.createImgDrawUnit(StoryVideoActivity.this, action.getValue(), 300, imgHeight);
                                setDrawUnitTimeRange(imgDrawUnit);
                                storyBgTemplate.addDrawUnit(imgDrawUnit);
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                        break;
                    }
                }
            }
        });
        showMenuContent(settingBackgroundView);
    }

    private void showStickerMenu() {
        SettingStickerView settingStickerView = new SettingStickerView(this);
        settingStickerView.setUp(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int settingCode, Object value) {
                // Same flow as the other picture menus, with 53 as the add code.
                switch (settingCode) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 53: {
                        if (!(value instanceof MenuAction)) {
                            break;
                        }
                        MenuAction action = (MenuAction) value;
                        decorateRx2(new DecorateTask() {
                            @Override
                            public void execute() {
                                float imgHeight = drawPadView.getHeight() * 300f / drawPadView.getWidth();
                                ImgDrawUnit imgDrawUnit = ImgDrawUnit.createImgDrawUnit(StoryVideoActivity.this, action.getValue(), 300, imgHeight);
                                setDrawUnitTimeRange(imgDrawUnit);
                                storyBgTemplate.addDrawUnit(imgDrawUnit);
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                        break;
                    }
                }
            }
        });

        showMenuContent(settingStickerView);
    }

    /**
     * Each shape choice maps to one add method. Each of them builds a shape 300 wide with a height
     * matching the pad's aspect, and adds it to the template for the whole video.
     */
    private void showShapeMenu() {
        ShapeSelectDialog shapeSelectDialog = new ShapeSelectDialog(this);
        shapeSelectDialog.setShapeListener(new ShapeSelectDialog.ShapeSelectListener() {
            @Override
            public void onRingSelected() {
                addRing();
            }

            @Override
            public void onLineSelected() {
                addLine();
            }

            @Override
            public void onRoundRectangleSelected() {
                addRoundRectangle();
            }

            @Override
            public void onCircleSelected() {
                addCircle();
            }

            @Override
            public void onCornerRectangleSelected() {
                addCornerRectangle();
            }
        });
        shapeSelectDialog.show();
    }

    private void addRing() {
        float w = 300;
        // Height follows the pad's aspect: a 1080x1920 pad gives 300 by 533.3.
        float h = w * drawPadView.getHeight() / drawPadView.getWidth();
        BaseShape baseShape = Ring.createShape(w, h);
        setDrawUnitTimeRange(baseShape);
        storyBgTemplate.addDrawUnit(baseShape);
    }

    private void addImageUnit() {
        MediaSelector mediaSelector = new MediaSelector(this);
        mediaSelector.selectElement(new MediaSelector.MediaCallback() {
            @Override
            public void onMediaCaptured(String filePath) {
                // An empty path or a missing file is rejected with a toast before any unit is
                // built.
                if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
                    ToastUtils2.showShort(activity, "文件不存在，请选择其他素材！");
                    return;
                }

                decorateRx2(new DecorateTask() {
                    @Override
                    public void execute() {
                        float imgHeight = drawPadView.getHeight() * 300f / drawPadView.getWidth();
                        ImgDrawUnit imgDrawUnit = ImgDrawUnit.createImgDrawUnit(StoryVideoActivity.this, filePath, 300, imgHeight);
                        setDrawUnitTimeRange(imgDrawUnit);
                        storyBgTemplate.addDrawUnit(imgDrawUnit);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        });
    }

    private void addRoundRectangle() {
        float w = 300;
        float h = w * drawPadView.getHeight() / drawPadView.getWidth();
        BaseShape baseShape = RoundRectangle.createShape(w, h);
        setDrawUnitTimeRange(baseShape);
        storyBgTemplate.addDrawUnit(baseShape);
    }

    private void addCornerRectangle() {
        float w = 300;
        float h = w * drawPadView.getHeight() / drawPadView.getWidth();
        BaseShape baseShape = CornerRectangle.createShape(w, h);
        setDrawUnitTimeRange(baseShape);
        storyBgTemplate.addDrawUnit(baseShape);
    }

    private void addCircle() {
        float w = 300;
        float h = w * drawPadView.getHeight() / drawPadView.getWidth();
        BaseShape baseShape = Circle.createShape(w, h);
        setDrawUnitTimeRange(baseShape);
        storyBgTemplate.addDrawUnit(baseShape);
    }

    private void addLine() {
        float w = 300;
        float h = w * drawPadView.getHeight() / drawPadView.getWidth();
        BaseShape baseShape = Line.createShape(w, h);
        setDrawUnitTimeRange(baseShape);
        storyBgTemplate.addDrawUnit(baseShape);
    }

    private void showHandDrawAnnouncerMenu() {
        SettingHandDrawAnnouncerView settingHandDrawAnnouncerView = new SettingHandDrawAnnouncerView(this);
        settingHandDrawAnnouncerView.setUp(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int settingCode, Object value) {
                // Same flow as the sticker menu, with 13 as the add code.
                switch (settingCode) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 13: {
                        if (!(value instanceof MenuAction)) {
                            break;
                        }
                        MenuAction action = (MenuAction) value;
                        decorateRx2(new DecorateTask() {
                            @Override
                            public void execute() {
                                float imgHeight = drawPadView.getHeight() * 300f / drawPadView.getWidth();
                                ImgDrawUnit imgDrawUnit = ImgDrawUnit.createImgDrawUnit(StoryVideoActivity.this, action.getValue(), 300, imgHeight);
                                setDrawUnitTimeRange(imgDrawUnit);
                                storyBgTemplate.addDrawUnit(imgDrawUnit);
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                        break;
                    }
                }
            }
        });
        showMenuContent(settingHandDrawAnnouncerView);
    }

    private void applyScaleRatio(boolean restartPlayer) {  // 根据视频比例显示预览图
        // Maps the AV's scale index to a width:height pair. Index 7 uses the video's own pixel
        // size, or 9:16 if the video cannot be probed. Any index not handled here, 0 included,
        // keeps 9:16.
        int scaleIndex = av.getScaleIndex();
        int h = 16;
        int w = 9;
        if (scaleIndex == 1) {
            h = 16;
            w = 9;
        } else if (scaleIndex == 2) {
            h = 16;
            w = 16;
        } else if (scaleIndex == 3) {
            h = 40;
            w = 30;
        } else if (scaleIndex == 4) {
            h = 30;
            w = 40;
        } else if (scaleIndex == 5) {
            h = 9;
            w = 16;
        } else if (scaleIndex == 6) {
            h = 126;
            w = 108;
        } else if (scaleIndex == 7) {
            MediaInfo info = new MediaInfo(videoPath);
            if (info.prepare()) {
                h = info.getHeight();
                w = info.getWidth();
            } else {
                h = 16;
                w = 9;
            }
        }

        // The template height follows the ratio at a width of 600. Index 3 (30:40), for example,
        // gives 600 by 800.
        if (storyBgTemplate != null) {
            storyBgTemplate.setWidth(600);
            storyBgTemplate.setHeight(h * 600f / w);
        }

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) drawPadView.getLayoutParams();
        // The pad and the touch container get the same ratio string, such as "30:40", so the
        // overlays keep the pad's shape.
        lp.dimensionRatio = w + ":" + h;
        drawPadView.setLayoutParams(lp);

        lp = (ConstraintLayout.LayoutParams) touchViewContainer.getLayoutParams();
        lp.dimensionRatio = w + ":" + h;
        touchViewContainer.setLayoutParams(lp);

        // Only a ratio change from the menu restarts playback. The first call, from initViews,
        // passes false.
        if (restartPlayer) {
            restartPlayback();
        }
    }

    private void showScaleMenu() {
        menuContentLayout.removeAllViews();

        SettingScaleView settingScaleView = new SettingScaleView(this);
        settingScaleView.setUp(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int settingKey, Object value) {
                switch (settingKey) {
                    case -1:
                        hideMenuContentLayout();
                        break;

                    // Code 42 carries the new index as a string. It is stored on the AV and
                    // applied with a restart.
                    case 42: {
                        MenuAction scaleAction = (MenuAction) value;
                        int scaleIndex = Integer.parseInt(scaleAction.getValue());
                        av.setScaleIndex(scaleIndex);

                        applyScaleRatio(true);
                        break;
                    }
                }
            }
        }, true);
        // Preselects the current ratio in the menu.
        settingScaleView.setScaleIndex(av.getScaleIndex());

        showMenuContent(settingScaleView);
    }

    private void showOpenAnimationMenu() {
        menuContentLayout.removeAllViews();

        SettingOpenAnimationView settingOpenAnimationView = new SettingOpenAnimationView(this);
        settingOpenAnimationView.setUp(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int settingCode, Object value) {
                switch (settingCode) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    // A style change restarts playback so the animation replays from time 0. A
                    // duration change takes effect on the next frames without a restart.
                    case 43: {
                        int animationStyle = Integer.parseInt(((MenuAction) value).getValue());
                        openAnimation.setOpenAnimationStyle(animationStyle);
                        restartPlayback();
                        break;
                    }
                    case 44: {
                        // The duration is in seconds; drawOpenAnimation multiplies it by
                        // 1,000,000.
                        float animationDuration = Float.parseFloat(((MenuAction) value).getValue());
                        openAnimation.setOpenAnimationDuration(animationDuration);
                        break;
                    }
                }
            }
        });
        // Created before the view is shown, so openAnimation is non-null whenever the listener
        // above dereferences it. The cache holds this same instance.
        if (openAnimation == null) {
            openAnimation = new OpenAnimation();
            av.getStoryCacheInfo().setOpenAnimation(openAnimation);
        }
        settingOpenAnimationView.setAnimation(openAnimation);

        showMenuContent(settingOpenAnimationView);
    }

    private void setupTemplateListeners() {
        // Creates the drawer and a single listener for both template overlays. It then applies the
        // existing template, or asks whether to download the default one or start from an empty
        // one.
        materialDrawer = new MaterialDrawer();
        // 背景层和素材层共用同一个监听
        MaterialTemplateTouchView.OperateListener operateListener = new MaterialTemplateTouchView.OperateListener() {
            // Removes the unit only when the user confirms and a template exists. It then tells
            // the overlay and clears the line list shown in the progress bar.
            private void confirmDelete(DrawUnit drawUnit, MaterialTemplateTouchView materialTemplateTouchView, Dialog dialog, boolean ok) {
                dialog.dismiss();

                if (ok && storyBgTemplate != null) {
                    storyBgTemplate.removeDrawUnit(drawUnit);
                    materialTemplateTouchView.onDrawUnitRemoved(drawUnit);

                    progressBar.showLineInfos(null, null, true, true);
                }
            }

            @Override
            public void onAddKeyFrame(MaterialTemplateTouchView materialTemplateTouchView, DrawUnit drawUnit) {
                progressBar.refreshViews();
            }

            @Override
            public void onDrawUnitSelected(MaterialTemplateTouchView materialTemplateTouchView, DrawUnit drawUnit) {
                // A non-null unit clears the other overlays' selections. A null or deselected unit
                // opens no timeline menu.
                if (drawUnit != null) {
                    clearOtherSelection(materialTemplateTouchView);
                }
                if (drawUnit == null || !drawUnit.isSelected()) {
                    return;
                }

                // Text units open the line-animation menu for their single line. Every other unit
                // opens the draw-unit menu.
                if (drawUnit instanceof MaterialTextLineInfo) {
                    ArrayList<LineInfo> lineInfos = new ArrayList<>();
                    lineInfos.add(((MaterialTextLineInfo) drawUnit).getLineInfo());
                    showLineAnimationMenu(lineInfos);
                } else {
                    ArrayList<DrawUnit> drawUnits = new ArrayList<>();
                    drawUnits.add(drawUnit);
                    showDrawUnitAnimationMenu(drawUnits);
                }
            }

            @Override
            public void onDrawUnitModify(MaterialTemplateTouchView materialTemplateTouchView, DrawUnit drawUnit) {
                // Chooses an editor by runtime type. Units of any other type, image units
                // included, get no editor here.
                if (drawUnit instanceof MaterialTextLineInfo) {
                    modifyTextLine((MaterialTextLineInfo) drawUnit, drawPadView);
                } else if (drawUnit instanceof RoundRectangle) {
                    modifyRoundRectangle((RoundRectangle) drawUnit);
                } else if (drawUnit instanceof Circle) {
                    modifyCircle((Circle) drawUnit);
                } else if (drawUnit instanceof Line) {
                    modifyLine((Line) drawUnit);
                } else if (drawUnit instanceof CornerRectangle) {
                    modifyCornerRectangle((CornerRectangle) drawUnit);
                } else if (drawUnit instanceof Ring) {
                    modifyRing((Ring) drawUnit);
                }
            }

            @Override
            public void onTextWordEdit(MaterialTemplateTouchView materialTemplateTouchView, MaterialTextLineInfo drawUnit) {
                // The line is edited as a Subtitle limited to 0 through the video length in ms. On
                // confirm, the values are copied back and all text is laid out again.
                Subtitle subtitle = Subtitle.lineInfo2Subtitle(activity, drawUnit.getLineInfo());
                SubtitleEditor subtitleEditor = new SubtitleEditor(StoryVideoActivity.this);
                subtitleEditor.edit(subtitle, true, 0, getVideoDuration() / 1000, false, new SubtitleEditor.EditCallback() {
                    @Override
                    public void onEditComplete(Subtitle subtitle, boolean canceled) {
                        if (!canceled) {
                            Subtitle.subtitle2LineInfo(StoryVideoActivity.this, drawUnit.getLineInfo(), subtitle);
                            onTextChange();
                        }
                    }
                });
            }

            @Override
            public void onDrawUnitPosChange(MaterialTemplateTouchView materialTemplateTouchView, DrawUnit drawUnit) {

            }

            @Override
            public void onSetTop(MaterialTemplateTouchView materialTemplateTouchView, DrawUnit drawUnit) {
                // Moves the unit to the top of the drawer's drawing order, then redraws this
                // overlay.
                materialDrawer.setTop(drawUnit);
                materialTemplateTouchView.postInvalidate();
            }

            @Override
            public void onDrawUnitDelete(MaterialTemplateTouchView materialTemplateTouchView, DrawUnit drawUnit) {
                new PromptDialog(StoryVideoActivity.this, "确定删除吗？", (dialog, ok) -> confirmDelete(drawUnit, materialTemplateTouchView, dialog, ok)).show();
            }

            @Override
            public void onDrawUnitCrop(MaterialTemplateTouchView materialTemplateTouchView, ImgDrawUnit drawUnit) {
                CropLansoPicLayerDialog cropLansoPicLayerDialog = new CropLansoPicLayerDialog(StoryVideoActivity.this);
                cropLansoPicLayerDialog.setSelectListener(new CropLansoPicLayerDialog.CropResultListener() {
                    @Override
                    public void onCropped(RectF cropPercent) {
                        // Stores the rectangle returned by the dialog as the image's crop, then
                        // redraws.
                        drawUnit.setCropPercent(cropPercent);
                        materialTemplateTouchView.postInvalidate();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                cropLansoPicLayerDialog.setImgDrawUnit(drawUnit);
                cropLansoPicLayerDialog.show();
            }

            @Override
            public void onReplacePic(MaterialTemplateTouchView materialTemplateTouchView, ImgDrawUnit drawUnit) {
                // Background images are replaced through the background menu. Other images get a
                // newly picked file, which is swapped in through ObservableDecorator.decorateRx2
                // behind a progress dialog.
                if (drawUnit.isBg()) {
                    showBackgroundMenu();
                } else {
                    new MediaSelector(StoryVideoActivity.this)
                            .selectElement(new MediaSelector.MediaCallback() {
                                @Override
                                public void onMediaCaptured(String filePath) {
                                    if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
                                        ToastUtils2.showShort(activity, "文件不存在，请选择其他素材！");
                                        return;
                                    }

                                    Observable<Boolean> observableSource = Observable.create(emitter -> {
                                        drawUnit.replacePath(StoryVideoActivity.this, filePath);
                                        emitter.onNext(true);
                                    });

                                    showProgressDialog(false, "素材导入中");
                                    ObservableDecorator.decorateRx2(observableSource)
                                            .subscribe(new Observer<Boolean>() {
                                                @Override
                                                public void onNext(Boolean success) {
                                                    dismissProgressDialog();
                                                    materialTemplateTouchView.postInvalidate();
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    dismissProgressDialog();
                                                }

                                                @Override
                                                public void onComplete() {

                                                }

                                                @Override
                                                public void onSubscribe(Disposable d) {

                                                }
                                            });
                                }
                            });
                }
            }
        };
        // Both template overlays share the drawer and the listener. The listener gets the calling
        // overlay as an argument.
        templateBgTouchView.setData(materialDrawer, operateListener);
        templateFgTouchView.setData(materialDrawer, operateListener);

        // Without a template, the user chooses between downloading the default one and building an
        // empty one. Both paths end in applyTemplate.
        if (storyBgTemplate == null) {
            PromptDialog promptDialog = new PromptDialog(this, "是否要导入默认模板？", new PromptDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean ok) {
                    dialog.dismiss();
                    if (ok) {
                        loadDefaultTemplate();
                    } else {
                        createEmptyTemplate();
                    }
                }
            });
            promptDialog.setPositiveButton("是");
            promptDialog.setNegativeButton("否");
            promptDialog.show();
        } else {
            applyTemplate();
        }
    }

    private void resetVideoLayerPosition() {
        // Does nothing before the main layer exists. In that case startPreview computes the
        // placement itself later.
        if (videoLayer == null) {
            return;
        }

        // Drops the stored placement so that ensureVideoLayerPosition recomputes it from the
        // current template's video area, even if the user had moved the video.
        layerPositionInfo = null;
        av.getStoryCacheInfo().setLayerPositionInfo(layerPositionInfo);

        ensureVideoLayerPosition();

        // Applies the new placement to the live layer, then rebinds the overlay so that dragging
        // works on the new values.
        resetVideoLayer(layerPositionInfo, videoLayer, drawPadView.getWidth());
        layerTouchView.bindLayer(videoLayer, layerPositionInfo, layerTouchListener);

        templateBgTouchView.postInvalidate();
        layerTouchView.postInvalidate();
        templateFgTouchView.postInvalidate();
    }

    private LayerPositionInfo prepareBgVideoLayer(long startTimeMs) {
        // Returns null and adds nothing when a background player already exists or no background
        // video is set. startPreview then stores the null result and hides the background overlay.
        if (bgVideoPlayer != null) {
            return null;
        }

        if (TextUtils.isEmpty(bgVideoPath)) {
            return null;
        }

        ensureBgVideoPosition();
        // Added before the preview canvas layers, so those layers and the main video draw over it.
        bgVideoLayer = addLayerForPreview(bgVideoLayerPositionInfo, drawPadView);
        resetVideoLayer(bgVideoLayerPositionInfo, bgVideoLayer, drawPadView.getWidth());

        bgVideoPlayer = new MediaPlayer();
        prepareVideoPlayer(bgVideoPlayer, bgVideoPath, bgVideoLayer, startTimeMs, bgVideoLayerPositionInfo.getVideoVoice());

        return bgVideoLayerPositionInfo;
    }

    private void prepareAudioPlayer(long startTimeMs) {
        // Builds one audio player per preview and skips when there is no imported audio. The
        // player loops when it completes.
        if (audioPlayer != null) {
            return;
        }
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }

        audioPlayer = new MediaPlayer();
        try {
            audioPlayer.setDataSource(audioPath);
            audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.setVolume(audioVolume, audioVolume);
                    int duration = player.getDuration();
                    // The start time wraps to the track length. Starting at 70,000 ms on a 30,000
                    // ms track, for example, seeks to 10,000 ms.
                    player.seekTo((int) (startTimeMs % duration));
                    player.start();
                }
            });
            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.start();
                }
            });
            audioPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动预览：创建画板图层和各个播放器
     *
     * @param startTimeUs 起始时间（微秒）
     */
    private void startPreview(final long startTimeUs) {
        // Runs once the pad has taken the view's size and started. It builds, in order, the audio
        // player, the background video layer, the background canvas, the main video layer, the
        // foreground canvas and the opening-animation canvas. Later layers draw over earlier ones.
        drawPadView.setDrawPadSize(drawPadView.getWidth(), drawPadView.getHeight(), new onDrawPadSizeChangedListener() {
            @Override
            public void onSizeChanged(int width, int height) {
                if (drawPadView.startDrawPad()) {
                    prepareAudioPlayer(startTimeUs / 1000);

                    bgVideoLayerPositionInfo = prepareBgVideoLayer(startTimeUs / 1000);
                    // The result is written to the cache even when it is null. The background
                    // video overlay is shown only when a background layer exists.
                    av.getStoryCacheInfo().setBgVideoLayerPositionInfo(bgVideoLayerPositionInfo);
                    if (bgVideoLayerPositionInfo != null) {
                        bgLayerTouchView.setVisibility(View.VISIBLE);
                        bgLayerTouchView.bindLayer(bgVideoLayer, bgVideoLayerPositionInfo, layerTouchListener);
                    } else {
                        bgLayerTouchView.setVisibility(View.GONE);
                    }

                    // The background template overlay is visible only when the template has a
                    // background image to edit.
                    if (storyBgTemplate != null && storyBgTemplate.hasBgImg()) {
                        templateBgTouchView.setVisibility(View.VISIBLE);
                    } else {
                        templateBgTouchView.setVisibility(View.GONE);
                    }
                    drawPadView.addCanvasLayer().addCanvasRunnable(new CanvasRunnable() {  // 背景绘制
                        @Override
                        public void onDrawCanvas(CanvasLayer canvasLayer, Canvas canvas, long presentationTimeUs) {
                            // During an export, the preview layers draw nothing. drawBackground,
                            // drawForeground and the drawer are shared with the export.
                            if (composing) {
                                return;
                            }
                            if (videoPlayer == null) {
                                return;
                            }

                            try {
                                // Time comes from the main player's position in ms, converted to
                                // microseconds, not from the pad's presentationTimeUs.
                                long timeMs = videoPlayer.getCurrentPosition();
                                long timeUs = timeMs * 1000L;
                                drawBackground(canvas, timeUs);
                            } catch (Exception e) {
                            }
                        }
                    });

                    // The main video layer is added after the background canvas so that it covers
                    // the background units.
                    layerPositionInfo = prepareVideoLayer(startTimeUs / 1000);
                    av.getStoryCacheInfo().setLayerPositionInfo(layerPositionInfo);
                    layerTouchView.bindLayer(videoLayer, layerPositionInfo, layerTouchListener);

                    drawPadView.addCanvasLayer().addCanvasRunnable(new CanvasRunnable() { // 在主视频层之后添加，绘制其上层的素材和流水文字，否则会被主视频挡住
                        @Override
                        public void onDrawCanvas(CanvasLayer canvasLayer, Canvas canvas, long presentationTimeUs) {
                            if (composing) {
                                return;
                            }
                            if (videoPlayer == null) {
                                return;
                            }
                            long videoDurationUs = getVideoDuration();
                            long timeMs = videoPlayer.getCurrentPosition();
                            long timeUs = timeMs * 1000L;
                            // Once the player runs past the probed duration, every player is
                            // seeked to the wrapped time and this frame is skipped. For example,
                            // 10,300,000 us on a 10,000,000 us video seeks to 300,000 us.
                            if (timeUs > videoDurationUs) {
                                seekAllPlayers(timeUs % videoDurationUs);
                                return;
                            }

                            if (drawPadView.isRunning()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Progress is a fraction of the duration: 2,500,000 of
                                        // 10,000,000 us gives 0.25.
                                        progressBar.setProgress(timeUs * 1.0f / getVideoDuration());
                                    }
                                });
                            }

                            try {
                                progressBar.refreshViews();
                                // The line drawn at this time is passed on to
                                // textLineListTouchView.refresh below.
                                MaterialTextLineInfo materialTextLineInfo = drawForeground(canvas, timeUs); // 绘制流水文字

                                if (mSettingWordKadianView != null) {
                                    // Converts microseconds to seconds for this panel, so
                                    // 2,500,000 us becomes 2.5.
                                    mSettingWordKadianView.setTimeSeconds(timeUs / 1000000.0f);
                                }

                                templateBgTouchView.postInvalidate();
                                templateFgTouchView.postInvalidate();
                                textLineListTouchView.refresh(materialTextLineInfo);
                            } catch (Exception e) {
                            }
                        }
                    });
                    drawPadView.addCanvasLayer().addCanvasRunnable(new CanvasRunnable() {  // 绘制开屏动画
                        @Override
                        public void onDrawCanvas(CanvasLayer canvasLayer, Canvas canvas, long presentationTimeUs) {
                            if (composing) {
                                return;
                            }
                            if (videoPlayer == null) {
                                return;
                            }
                            long timeMs = videoPlayer.getCurrentPosition();
                            long timeUs = timeMs * 1000L;

                            drawOpenAnimation(canvas, timeUs);
                        }
                    });

                    // Resumes drawing and sets the pad clock to the start time. previewStarted is
                    // set only on this path, after startDrawPad succeeds.
                    drawPadView.resumeDrawPad();
                    drawPadView.resetDrawPadRunTime(startTimeUs);
                    previewStarted = true;
                }
            }
        });

        // Each preview start saves the AV to the cache on a separate thread. exitEditor clears
        // that cache again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalData.get().saveCacheAV(av);
            }
        }).start();
    }

    private long getVideoDuration() {
        // In microseconds; 0 when the video could not be probed.
        return videoDuration;
    }

    private void drawOpenAnimation(Canvas canvas, long timeUs) {
        // Draws only during the first getOpenAnimationDuration seconds, using progress p equal to
        // time over duration, eased before drawing. With 1.5 s, 750,000 us gives p = 0.5 before
        // easing, and after 1,500,000 us nothing is drawn. A duration of zero or less turns it
        // off.
        if (openAnimation == null) {
            return;
        }

        long duration = (long) (openAnimation.getOpenAnimationDuration() * 1000.0f * 1000.0f); // 开屏动画时间
        if (duration <= 0) {
            return;
        }

        float p = timeUs * 1.0f / duration;
        if (p > 1) {
            return;
        }
        p = (float) Easing.ease(p);

        OpenAnimationDrawer drawer = new OpenAnimationDrawer();
        drawer.draw(canvas, openAnimation.getOpenAnimationStyle(), p);
    }

    // 设置播放速度
    @Override
    protected void setPlaySpeed(float speed) {
        // Applies only on API 23 and above. Whether playback should go on is judged from the main
        // player alone. If that player was not playing or is null, each player is paused again
        // after its speed change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean playing = false;
            if (videoPlayer != null) {
                playing = videoPlayer.isPlaying();
                PlaybackParams playbackParams = videoPlayer.getPlaybackParams();
                playbackParams.setSpeed(speed);
                videoPlayer.setPlaybackParams(playbackParams);
                if (!playing) {
                    videoPlayer.pause();
                }
            }
            if (bgVideoPlayer != null) {
                PlaybackParams playbackParams = bgVideoPlayer.getPlaybackParams();
                playbackParams.setSpeed(speed);
                bgVideoPlayer.setPlaybackParams(playbackParams);
                if (!playing) {
                    bgVideoPlayer.pause();
                }
            }
            if (audioPlayer != null) {
                PlaybackParams playbackParams = audioPlayer.getPlaybackParams();
                playbackParams.setSpeed(speed);
                audioPlayer.setPlaybackParams(playbackParams);
                if (!playing) {
                    audioPlayer.pause();
                }
            }
        }
    }

    /**
     * Scales the canvas so that 600 template units span its width; a 1080 px canvas gives 1.8.
     * save and restore keep the scale from carrying over to later draws on the same canvas.
     */
    private void drawBackground(Canvas canvas, long timeUs) { // 绘制背景层素材
        canvas.setDrawFilter(drawFilter);

        float rate = canvas.getWidth() / 600f;
        canvas.save();
        canvas.scale(rate, rate);

        if (materialDrawer != null) {
            materialDrawer.drawOnlyBg(StoryVideoActivity.this, canvas, timeUs);
        }
        canvas.restore();
    }

    private MaterialTextLineInfo drawForeground(Canvas canvas, long timeUs) {
        // Uses the same scaling as drawBackground. It draws the non-background units, then the
        // scrolling lines over them, and returns the line drawn at timeUs, or null when there is
        // no line drawer.
        canvas.setDrawFilter(drawFilter);

        float rate = canvas.getWidth() / 600f;
        canvas.save();
        canvas.scale(rate, rate);

        if (materialDrawer != null) {
            materialDrawer.drawNotBg(StoryVideoActivity.this, canvas, timeUs);
        }
        MaterialTextLineInfo materialTextLineInfo = null;
        if (lineInfoListDrawer != null) {
            materialTextLineInfo = lineInfoListDrawer.draw(canvas, timeUs); // 绘制单行流水文字
        }
        canvas.restore();

        return materialTextLineInfo;
    }

    private void ensureVideoLayerPosition() {
        // Computes a placement only when none exists, so a restored or edited one survives. The
        // area is the template's video area. When that is missing, or has zero width or height, it
        // is a full-width band from 150 to 450 scaled by the pad's aspect; a 1080x1920 pad gives y
        // from 266.7 to 800.
        if (layerPositionInfo == null) {
            RectF area;
            if (storyBgTemplate != null && storyBgTemplate.getVideoArea() != null) { // 设置区域的做法
                area = new RectF(storyBgTemplate.getVideoArea());
            } else {
                area = new RectF(0, 150 * drawPadView.getHeight() / (float) drawPadView.getWidth(),  // 设置区域的做法
                        600, 450 * drawPadView.getHeight() / (float) drawPadView.getWidth());
            }
            if (area.width() == 0 || area.height() == 0) {
                area = new RectF(0, 150 * drawPadView.getHeight() / (float) drawPadView.getWidth(),  // 设置区域的做法
                        600, 450 * drawPadView.getHeight() / (float) drawPadView.getWidth());
            }
            layerPositionInfo = createLayerPosition(videoPath, layerPositionInfo, area); // 计算视频相对PAD的位置
            av.getStoryCacheInfo().setLayerPositionInfo(layerPositionInfo);
        }
    }

    private LayerPositionInfo createLayerPosition(String path, LayerPositionInfo positionInfo, RectF area) {
        // Returns null for an empty path. Otherwise it fills in the path, the non-picture flag and
        // the container area. A crop is computed only when none is stored, so an existing crop is
        // kept even when the area changes.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (positionInfo == null) {
            positionInfo = new LayerPositionInfo();
        }
        positionInfo.setPath(path);
        positionInfo.setPic(false);

        MediaInfo mediaInfo = new MediaInfo(path);
        mediaInfo.prepare();
        int width = mediaInfo.getWidth();
        int height = mediaInfo.getHeight();
        if (positionInfo.getCropPercent() == null) {
            positionInfo.setCropPercent(computeCropPercent(width * 1.0f / height, area.width() * 1.0f / area.height()));
        }
        positionInfo.setContainerArea(area);
        return positionInfo;
    }

    // 按宽高比居中裁剪，返回裁剪区域占视频的百分比
    private RectF computeCropPercent(float videoRatio, float areaRatio) {
        // Centre-crops the video to the area's ratio, trimming left and right when the video is
        // wider and top and bottom otherwise. A 16:9 video (1.778) in a 600x533.3 area (1.125)
        // gets an inset of 0.184 and keeps 0.184 to 0.816 of the width. A 9:16 video (0.5625) in
        // the same area gets 0.25 and keeps 0.25 to 0.75 of the height.
        RectF cropPercent;
        if (videoRatio > areaRatio) {
            float inset = (videoRatio - areaRatio) * 0.5f / videoRatio;
            cropPercent = new RectF(inset, 0, 1 - inset, 1);
        } else {
            float inset = (1.0f - videoRatio / areaRatio) * 0.5f;
            cropPercent = new RectF(0, inset, 1, 1 - inset);
        }
        return cropPercent;
    }

    private void showBackgroundMenu() {
        menuContentLayout.removeAllViews();

        SettingBackgroundView settingBackgroundView = new SettingBackgroundView(this);
        settingBackgroundView.setUpForStoryBg(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int settingCode, Object value) {
                switch (settingCode) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    // Colour: clears the background image and sets the colour. A background video
                    // is dropped with a restart; without one, the colour shows without restarting.
                    case 7: {
                        MenuAction colorAction = (MenuAction) value;
                        storyBgTemplate.setImgBackground(StoryVideoActivity.this, null);
                        storyBgTemplate.setBgColor(colorAction.getValue());
                        if (!TextUtils.isEmpty(bgVideoPath)) {
                            bgVideoPath = null;
                            av.getStoryCacheInfo().setBgVideoPath(bgVideoPath);
                            restartPlayback();
                        }
                        break;
                    }
                    // Video: clears the image and the colour, then stores the path. It also
                    // forgets the old placement so that ensureBgVideoPosition recomputes it for
                    // the new video on the restart.
                    case 22: {
                        MenuAction videoAction = (MenuAction) value;
                        storyBgTemplate.setImgBackground(StoryVideoActivity.this, null);
                        storyBgTemplate.setBgColor(null);
                        bgVideoPath = videoAction.getValue();
                        bgVideoLayerPositionInfo = null;
                        av.getStoryCacheInfo().setBgVideoPath(bgVideoPath);
                        restartPlayback();
                        break;
                    }
                    case 8: {
                        MenuAction imgAction = (MenuAction) value;
                        // Image: the background unit is built inside the Observable behind a
                        // progress dialog and spans the whole video. On success the colour and any
                        // background video are cleared, and playback restarts.
                        Observable<Boolean> observableSource = Observable.create(emitter -> {
                            ImgDrawUnit bgImg = storyBgTemplate.setImgBackground(StoryVideoActivity.this, imgAction.getValue());
                            setDrawUnitTimeRange(bgImg);

                            emitter.onNext(true);
                        });

                        showProgressDialog(false, "素材导入中");
                        ObservableDecorator.decorateRx2(observableSource)
                                .subscribe(new Observer<Boolean>() {
                                    @Override
                                    public void onNext(Boolean success) {
                                        dismissProgressDialog();
                                        storyBgTemplate.setBgColor(null);
                                        if (!TextUtils.isEmpty(bgVideoPath)) {
                                            bgVideoPath = null;
                                            av.getStoryCacheInfo().setBgVideoPath(bgVideoPath);
                                        }
                                        restartPlayback();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        dismissProgressDialog();
                                    }

                                    @Override
                                    public void onComplete() {

                                    }

                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }
                                });
                        break;
                    }
                }
            }
        });

        showMenuContent(settingBackgroundView);
    }

    private void ensureBgVideoPosition() {
        // Fills the whole template rectangle, such as 600 by 1066.7, so the background video is
        // cropped to that aspect.
        if (bgVideoLayerPositionInfo == null) {
            RectF area = new RectF(0, 0,  // 设置区域的做法
                    storyBgTemplate.getWidth(), storyBgTemplate.getHeight());
            bgVideoLayerPositionInfo = createLayerPosition(bgVideoPath, bgVideoLayerPositionInfo, area); // 计算视频相对PAD的位置
            av.getStoryCacheInfo().setBgVideoLayerPositionInfo(bgVideoLayerPositionInfo);
        }
    }

    private void composeAndExport(int videoWidth, int frameRate) {
        // Sets composing so the preview layers stop drawing. Each failure path and completion
        // clears it again.
        composing = true;
        int[] wh = getComposeDestSize(videoWidth, drawPadView.getWidth(), drawPadView.getHeight());
        int dstSizeW = wh[0];
        int dstSizeH = wh[1];

        DrawPadAllExecute2 execute = null;
        try {
            // The probed duration is passed as the export length, and a constructor failure aborts
            // with a toast.
            execute = new DrawPadAllExecute2(this, dstSizeW, dstSizeH, getVideoDuration());
            execute.setFrameRate(frameRate);
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
            composing = false;
            showToast("视频合成失败，请重试~");
            return;
        }

        execute.setOnBridaTixSDKProgressListener(new OnBridaTixSDKProgressListener() {
            @Override
            public void onBridaTixSDKProgress(long ptsUs, int percent) {
                // Each progress callback rewrites the dialog text with the percent.
                showProgressDialog("视频合成中，进度" + percent + "%");
            }
        });
        execute.setOnBridaTixSDKCompletedListener(new OnBridaTixSDKCompletedListener() {
            @Override
            public void onBridaTixSDKCompleted(String dstPath) {
                composing = false;
                dismissProgressDialog();

                // A completion with an empty output path is treated as a failure.
                if (!TextUtils.isEmpty(dstPath)) {
                    VideoPreviewActivity.start(activity, dstPath, "", 2, true);
                } else {
                    showToast("视频合成失败，请重试~");
                }
            }
        });
        execute.setOnBridaTixSDKErrorListener(new OnBridaTixSDKErrorListener() {
            @Override
            public void onBridaTixSDKError(final int what) {
                dismissProgressDialog();
                composing = false;
                showToast("视频合成失败，请重试~");
            }
        });

        // The layer order mirrors the preview: background video, background units, main video,
        // foreground units and text, then the opening animation. bgVideoLayerPositionInfo is null
        // when no background video was prepared.
        drawVideoLayerForCompose(bgVideoLayerPositionInfo, execute);

        execute.addCanvasLayer().addCanvasRunnable(new CanvasRunnable() {
            @Override
            public void onDrawCanvas(CanvasLayer canvasLayer, Canvas canvas, long presentationTimeUs) {
                // The export draws at the exporter's presentationTimeUs, not at a player position.
                drawBackground(canvas, presentationTimeUs);
            }
        });

        drawVideoLayerForCompose(layerPositionInfo, execute);

        execute.addCanvasLayer().addCanvasRunnable(new CanvasRunnable() { // 在主视频层之后添加，绘制其上层的素材和流水文字，否则会被主视频挡住
            @Override
            public void onDrawCanvas(CanvasLayer canvasLayer, Canvas canvas, long presentationTimeUs) {
                drawForeground(canvas, presentationTimeUs); // 绘制流水文字
            }
        });

        execute.addCanvasLayer().addCanvasRunnable(new CanvasRunnable() {
            @Override
            public void onDrawCanvas(CanvasLayer canvasLayer, Canvas canvas, long presentationTimeUs) {
                drawOpenAnimation(canvas, presentationTimeUs);
            }
        });

        if (!TextUtils.isEmpty(audioPath)) {
            // Imported audio is added only when set, at audioVolume.
            execute.addAudioLayer(audioPath, false, audioVolume);
        }
        execute.start();
    }

    private void showTextMenu() {
        // Without imported audio, the video's own track is extracted and recognised. With imported
        // audio but no track in the video, the imported audio is recognised directly. Otherwise
        // the user chooses: position 0 extracts from the video, 1 uses the imported audio, and -1
        // only shows a toast.
        if (TextUtils.isEmpty(audioPath)) {
            extractAudioAndConvert();
        } else {
            MediaInfo mediaInfo = new MediaInfo(videoPath);
            mediaInfo.prepare();
            if (!mediaInfo.isHaveAudio()) {
                AudioConvertTextActivity.start(activity, audioPath, false);
            } else {
                OptionDialog optionDialog = new OptionDialog(this, new OptionDialog.OptionSelectListener() {
                    @Override
                    public void onSelect(int position) {
                        if (position == -1) {
                            Toast.makeText(StoryVideoActivity.this, "请选择一个选项", Toast.LENGTH_SHORT).show();
                        } else if (position == 0) { // 视频
                            extractAudioAndConvert();
                        } else if (position == 1) {
                            AudioConvertTextActivity.start(activity, audioPath, false);
                        }
                    }
                });
                optionDialog.setOptions("识别视频原声音", "识别导入的音频");
                optionDialog.show();
            }
        }
    }

    private void showVolumeMenu() {
        float videoVolume = layerPositionInfo.getVideoVoice();

        // The background video and audio tab labels stay null when their players do not exist.
        String tab3LabelName = null;
        if (audioPlayer != null) {
            tab3LabelName = "音频音量";
        }
        float tab3Volume = audioVolume;

        String tab2LabelName = null;

        float tab2Volume = 0;
        if (bgVideoPlayer != null) {
            tab2LabelName = "背景视频音量";
        }
        if (bgVideoLayerPositionInfo != null) {
            tab2Volume = bgVideoLayerPositionInfo.getVideoVoice();
        }
        SettingMusicVolumeView settingMusicVolumeView = new SettingMusicVolumeView(this);
        settingMusicVolumeView.addDoubleVolumeTab("视频音量", videoVolume, tab3LabelName, tab3Volume, tab2LabelName, tab2Volume, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int settingCode, Object value) {
                // Code 161 sets the main video's volume, 163 the background video's and 162 the
                // imported audio's. Each stores the value and applies it to the running player,
                // and the audio volume is also written to the cache.
                switch (settingCode) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 161: {
                        float volume = (float) value;
                        layerPositionInfo.setVideoVoice(volume);
                        videoPlayer.setVolume(volume, volume);
                        break;
                    }
                    case 163: {
                        float volume = (float) value;
                        bgVideoLayerPositionInfo.setVideoVoice(volume);
                        bgVideoPlayer.setVolume(volume, volume);
                        break;
                    }
                    case 162: {
                        float volume = (float) value;
                        audioVolume = volume;
                        av.getStoryCacheInfo().setAudioVolume(audioVolume);
                        audioPlayer.setVolume(volume, volume);
                        break;
                    }
                }
            }
        });

        showMenuContent(settingMusicVolumeView);
    }

    private void extractAudioAndConvert() {
        // Needs a video path and an audio track in that video. The MP3 is named from
        // videoPath.hashCode() inside the AV's folder, so the same video always maps to the same
        // file name. On success, the file goes to the recognition screen.
        if (TextUtils.isEmpty(videoPath)) {
            showToast("视频不存在");
            return;
        }
        MediaInfo info = new MediaInfo(videoPath);
        info.prepare();
        if (!info.isHaveAudio()) {
            showToast("视频没有音频通道");
            return;
        }
        String dstPath = FileManager.get().getAVFilePath(av.getId(), videoPath.hashCode() + ".mp3");
        showProgressDialog(false, "音频处理中...");
        VideoUtils.extractAudio(videoPath, dstPath, new AudioExtractCallback() {
            @Override
            public void onSuccess(String filePath) {
                dismissProgressDialog();
                AudioConvertTextActivity.start(activity, filePath, false);
            }

            @Override
            public void onError(String msg) {
                dismissProgressDialog();
                showToast("音频提取失败");
            }
        });
    }

    private void selectMusic() {
        MusicSelectActivity.start(activity, true, new SelectedCallback() {
            @Override
            public void callback(Music music) {
                String filePath = music.getPath();
                // A music file that does not exist is ignored.
                if (FileUtils2.isFileExists(filePath)) {
                    MediaInfo mediaInfo = new MediaInfo(filePath);
                    mediaInfo.prepare();

                    audioPath = filePath;
                    av.getStoryCacheInfo().setAudioPath(audioPath);

                    // Lyrics cover at most the shorter of video and track, in ms: a 60 s video
                    // with a 45 s track uses 45,000 ms.
                    long videoDurationMs = getVideoDuration() / 1000;
                    long audioDurationMs = videoDurationMs;
                    if (mediaInfo.aDuration * 1000 < videoDurationMs) {
                        audioDurationMs = (long) (mediaInfo.aDuration * 1000);
                    }
                    final ArrayList<LineInfo> lineInfos = Subtitle.lyric2LineInfos(music.getLyric(), music.getClipStartPosition(), audioDurationMs);
                    // Without lyric lines, playback restarts at once. Otherwise the user is asked
                    // first, and the restart follows either answer.
                    if (lineInfos.isEmpty()) {
                        restartPlayback();
                    } else {
                        PromptDialog promptDialog = new PromptDialog(StoryVideoActivity.this, "是否需要导入歌词？", new PromptDialog.OnCloseListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean ok) {
                                dialog.dismiss();
                                if (ok) {
                                    setLyricLines(lineInfos);
                                }
                                restartPlayback();
                            }
                        });
                        promptDialog.setPositiveButton("是");
                        promptDialog.setNegativeButton("否");
                        promptDialog.show();
                    }
                }
            }
        });
    }

    private void restartPlayback() {
        // Releases everything and pauses the bar. After 200 ms it rebuilds the preview from time 0
        // and restarts the bar, so the current position is not kept.
        releasePlayers();

        progressBar.pause();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startPreview(0);
                progressBar.start();
            }
        }, 200);
    }

    private void releasePlayers() {
        // Stops the pad, then releases and nulls each player and removes both video layers. The
        // prepare methods skip when a player already exists, so this lets the next startPreview
        // build fresh ones.
        drawPadView.stopDrawPad();
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        if (bgVideoPlayer != null) {
            bgVideoPlayer.release();
            bgVideoPlayer = null;
        }
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }

        if (videoLayer != null) {
            drawPadView.removeLayer(videoLayer);
            videoLayer = null;
        }
        if (bgVideoLayer != null) {
            drawPadView.removeLayer(bgVideoLayer);
            bgVideoLayer = null;
        }

        previewStarted = false;
    }

    private void resumePlayback() {
        // Resumes the pad and any paused player, setting the audio volume again before its start.
        // If a source has a path but no player, or a start throws, it falls back to a full restart
        // from time 0.
        drawPadView.resumeDrawPad();

        boolean allStarted = true;
        if (!TextUtils.isEmpty(videoPath)) {
            if (videoPlayer == null) {
                allStarted = false;
            }
        }
        if (!TextUtils.isEmpty(bgVideoPath)) {
            if (bgVideoPlayer == null) {
                allStarted = false;
            }
        }
        if (!TextUtils.isEmpty(audioPath)) {
            if (audioPlayer == null) {
                allStarted = false;
            }
        }
        if (videoPlayer != null && !videoPlayer.isPlaying()) {
            try {
                videoPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
                allStarted = false;
            }
        }
        if (bgVideoPlayer != null && !bgVideoPlayer.isPlaying()) {
            try {
                bgVideoPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
                allStarted = false;
            }
        }
        if (audioPlayer != null && !audioPlayer.isPlaying()) {
            try {
                audioPlayer.setVolume(audioVolume, audioVolume);
                audioPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
                allStarted = false;
            }
        }

        if (!allStarted) {
            restartPlayback();
        }
    }

    private void setupTextLineList() {
        // Builds a new drawer over textLineInfos and binds it to the line overlay with its own
        // listener. It runs again each time the list is replaced.
        if (textLineInfos == null) {
            return;
        }

        lineInfoListDrawer = new LineInfoListDrawer(StoryVideoActivity.this, textLineInfos);
        textLineListTouchView.setData(lineInfoListDrawer, new MaterialTextLineListTouchView.OperateListener() {

            // On confirm, removes the line from the drawer and the overlay, then shows the
            // remaining lines in the progress bar.
            private void confirmDelete(MaterialTextLineInfo drawUnit, Dialog dialog, boolean ok) {
                dialog.dismiss();

                if (ok && lineInfoListDrawer != null) {
                    lineInfoListDrawer.onRemove(StoryVideoActivity.this, drawUnit);
                    textLineListTouchView.onDrawUnitRemoved(drawUnit);

                    progressBar.showLineInfos(lineInfoListDrawer.getAllLineInfos(), null, true, true);
                }
            }

            @Override
            public void onBeginOperateDrawUnit(MaterialTextLineListTouchView materialTextLineListTouchView, MaterialTextLineInfo drawUnit) {
                // Any operation on a line pauses playback first.
                if (drawUnit != null) {
                    pause();
                }
            }

            @Override
            public void onDrawUnitModify(MaterialTextLineListTouchView materialTextLineListTouchView, MaterialTextLineInfo drawUnit) {
                modifyTextLine(lineInfoListDrawer, drawUnit, drawPadView);
            }

            @Override
            public void onDrawUnitPosChange(MaterialTextLineListTouchView materialTextLineListTouchView, MaterialTextLineInfo drawUnit) {

            }

            @Override
            public void onDrawUnitSelected(MaterialTextLineListTouchView materialTextLineListTouchView, MaterialTextLineInfo drawUnit) {
                if (drawUnit != null) {
                    pause();
                    clearOtherSelection(materialTextLineListTouchView);
                    selectLineAnimation(drawUnit);
                }
            }

            @Override
            public void onDrawUnitDelete(MaterialTextLineListTouchView materialTextLineListTouchView, MaterialTextLineInfo drawUnit) {
                if (drawUnit != null) {
                    pause();
                }
                new PromptDialog(StoryVideoActivity.this, "确定删除吗？", (dialog, ok) -> confirmDelete(drawUnit, dialog, ok)).show();
            }

            @Override
            public void onTextWordEdit(MaterialTextLineListTouchView materialTextLineListTouchView, MaterialTextLineInfo drawUnit) {
                // The edit is confined between the end of the previous line and the start of the
                // next. A previous line ending at 4,000 ms and a next one starting at 7,500 ms
                // give 4,000 to 7,500. A missing neighbour leaves 0 or the video length in ms, and
                // a null result aborts with a toast.
                MaterialTextLineInfo[] materialTextLineInfos = lineInfoListDrawer.getRecentTextLines(drawUnit);
                if (materialTextLineInfos == null) {
                    ToastUtils2.showShort(activity, "数据错误，请重新选择");
                    return;
                }
                long minTime = 0;
                long maxTime = getVideoDuration() / 1000;
                if (materialTextLineInfos[0] != null) {
                    minTime = materialTextLineInfos[0].getLineInfo().getBeginTime() + materialTextLineInfos[0].getLineInfo().getDuration();
                }
                if (materialTextLineInfos[1] != null) {
                    maxTime = materialTextLineInfos[1].getLineInfo().getBeginTime();
                }

                Subtitle subtitle = Subtitle.lineInfo2Subtitle(activity, drawUnit.getLineInfo());
                SubtitleEditor subtitleEditor = new SubtitleEditor(StoryVideoActivity.this);
                subtitleEditor.edit(subtitle, true, minTime, maxTime, true, new SubtitleEditor.EditCallback() {
                    @Override
                    public void onEditComplete(Subtitle subtitle, boolean canceled) {
                        // Confirm writes the edit into this line; cancel still passes the subtitle
                        // to Subtitle.setAllLineInfos for the whole list. Both paths lay out the
                        // text again.
                        if (!canceled) {
                            Subtitle.subtitle2LineInfo(StoryVideoActivity.this, drawUnit.getLineInfo(), subtitle);
                            lineInfoListDrawer.initText(StoryVideoActivity.this);
                        } else {
                            Subtitle.setAllLineInfos(lineInfoListDrawer.getAllLineInfos(), subtitle);
                            lineInfoListDrawer.initText(StoryVideoActivity.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * Pauses only the players that exist and leaves the pad running.
     */
    private void pauseAllPlayers() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
        if (bgVideoPlayer != null) {
            bgVideoPlayer.pause();
        }
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    /**
     * Also stops the progress bar, so it does not advance while the players are paused.
     */
    private void pause() {
        pauseAllPlayers();
        progressBar.pause();
    }

    private void setLyricLines(ArrayList<LineInfo> lineInfos) {
        // Refills textLineInfos in place, so the list given to the cache below is the same object.
        // When the main video has a placement, each line's Y offset is half the area height minus
        // 60, so an area 533.3 tall gives 206.7.
        RectF area = null;
        if (layerPositionInfo != null) {
            area = layerPositionInfo.getContainerArea();
        }

        textLineInfos.clear();
        for (int i = 0; i < lineInfos.size(); i++) {
            LineInfo lineInfo = lineInfos.get(i);
            if (area != null) {
                lineInfo.setOffsetY(area.height() / 2 - 120 * 0.5f);
            }
            MaterialTextLineInfo materialTextLineInfo = new MaterialTextLineInfo(lineInfo, null, i);
            textLineInfos.add(materialTextLineInfo);
        }
        av.getStoryCacheInfo().setContinueLineInfos(textLineInfos);
        setupTextLineList();

        // Rebuilds the drawer, then selects the line overlay alone and shows every line in the
        // progress bar with none highlighted.
        textLineListTouchView.setSelected();
        clearOtherSelection(textLineListTouchView);
        selectLineAnimation(null);
    }

    private void seekAllPlayers(long timeUs) {
        // Does nothing until the preview has started. The pad clock gets microseconds and each
        // player the same time in ms, so 5,250,000 us seeks to 5,250 ms. Seek errors are printed
        // and ignored.
        if (!previewStarted) {
            return;
        }

        drawPadView.resetDrawPadRunTime(timeUs);
        if (videoPlayer != null) {
            try {
                videoPlayer.seekTo((int) (timeUs / 1000));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bgVideoPlayer != null) {
            try {
                bgVideoPlayer.seekTo((int) (timeUs / 1000));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (audioPlayer != null) {
            try {
                audioPlayer.seekTo((int) (timeUs / 1000));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void clearOtherSelection(TouchView exceptTouchView) {
        // A null argument clears all five overlays.
        ArrayList<TouchView> touchViews = getTouchViews();
        for (int i = 0; i < touchViews.size(); i++) {
            TouchView touchView = touchViews.get(i);
            if (touchView != null && touchView != exceptTouchView) {
                touchView.clearSelect();
            }
        }
    }

    private ArrayList<TouchView> getTouchViews() {
        ArrayList<TouchView> touchViews = new ArrayList<>();
        touchViews.add(templateBgTouchView);
        touchViews.add(bgLayerTouchView);
        touchViews.add(layerTouchView);
        touchViews.add(templateFgTouchView);
        touchViews.add(textLineListTouchView);
        return touchViews;
    }

    private void addTextItem() {
        // Adds a default text unit at vertical offset 0 to the template, not to the scrolling
        // lines, then lays the text out again.
        addTextLine("添加文字", 0);
        onTextChange();
    }

    /**
     * Shared by the main and background video overlays. onLayerChanged opens the filter menu. Code
     * 41 stores the index on the layerPositionInfo argument, which shadows the field, and restarts
     * so that the layers are rebuilt from it.
     */
    private LayerTouchView.LayerEditListener layerTouchListener = new LayerTouchView.LayerEditListener() {
        @Override
        public void onLayerChanged(LayerPositionInfo layerPositionInfo, Layer layer) {
            SettingBackgroundView settingBackgroundView = new SettingBackgroundView(StoryVideoActivity.this);
            settingBackgroundView.setUpForFilter(new SettingChangedListener() {
                @Override
                public void onSettingChanged(int settingKey, Object value) {
                    switch (settingKey) {
                        case -1:
                            hideMenuContentLayout();
                            break;
                        case 41: {
                            MenuAction filterAction = (MenuAction) value;
                            layerPositionInfo.setFilterIndex(Integer.parseInt(filterAction.getValue()));
                            restartPlayback();
                            break;
                        }
                    }
                }
            });
            showMenuContent(settingBackgroundView);
        }

        @Override
        public void onSelectionChanged(LayerTouchView layerTouchView, boolean selected) {
            // A newly selected video overlay deselects all the others.
            if (selected) {
                clearOtherSelection(layerTouchView);
            }
        }
    };

    @Override
    protected void onTextChange() {
        // Lays the text out again in both drawers, then redraws the three overlays 50 ms later.
        materialDrawer.initText(this);
        if (lineInfoListDrawer != null) {
            lineInfoListDrawer.initText(this);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                templateBgTouchView.postInvalidate();
                templateFgTouchView.postInvalidate();
                if (textLineListTouchView != null) {
                    textLineListTouchView.postInvalidate();
                }
            }
        }, 50);
    }

    private LayerPositionInfo prepareVideoLayer(long startTimeMs) {
        // Returns null without doing anything if a main player exists. Otherwise it places, adds
        // and positions the layer, then prepares a player from startTimeMs using the stored path
        // and volume.
        if (videoPlayer != null) {
            return null;
        }

        ensureVideoLayerPosition();
        videoLayer = addLayerForPreview(layerPositionInfo, drawPadView);
        resetVideoLayer(layerPositionInfo, videoLayer, drawPadView.getWidth());

        videoPlayer = new MediaPlayer();
        prepareVideoPlayer(videoPlayer, layerPositionInfo.getPath(), videoLayer, startTimeMs, layerPositionInfo.getVideoVoice());

        return layerPositionInfo;
    }

    private void prepareVideoPlayer(final MediaPlayer mp, String videoPath, final Layer prepareLayer, final long startTimeMs, final float volume) {
        // Prepares asynchronously. When ready, it sets the volume and renders into the layer's
        // video texture through a Surface. It then seeks to startTimeMs wrapped to the clip length
        // and starts.
        try {
            mp.setDataSource(videoPath);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.setVolume(volume, volume);
                    Surface surface = new Surface(((VideoLayer) prepareLayer).getVideoTexture());
                    mp.setSurface(surface);
                    surface.release();
                    int duration = mp.getDuration();
                    player.seekTo((int) (startTimeMs % duration));
                    player.start();
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Loops the clip. When the main clip ends, the background video and audio are
                    // rewound to 0 as well, so they restart together with it.
                    mediaPlayer.start();

                    if (mediaPlayer == videoPlayer) {
                        if (bgVideoPlayer != null) {
                            bgVideoPlayer.seekTo(0);
                        }
                        if (audioPlayer != null) {
                            audioPlayer.seekTo(0);
                        }
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // On a data-source error, prepareAsync is skipped and this player never starts.
            return;
        }
        mp.prepareAsync();
    }

    @Override
    protected void onLineKadianFinish() {
        // Redraws the progress bar's line list once the kadian step ends.
        progressBar.invalidateLineInfoList();
    }

    @Override
    protected void hideMenuContentLayout() {
        // Clears menuShown even when no menu content is present.
        menuShown = false;
        if (menuContentLayout.getChildCount() == 0) {
            return;
        }
        int menuHeight = menuContentLayout.getHeight();

        // Slides the content down by its own height while the bottom bar returns to 0, over 300
        // ms. The content is removed and its height set to 0 only when the slide ends.
        Animator animator1 = ObjectAnimator.ofFloat(menuContentLayout, "translationY", 0, menuHeight);
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                menuContentLayout.removeAllViews();
                RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) menuContentLayout.getLayoutParams();
                rp.height = 0;
                menuContentLayout.setLayoutParams(rp);
            }
        });

        Animator animator2 = ObjectAnimator.ofFloat(bottomLayout, "translationY", bottomLayout.getTranslationY(), 0);
        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.setDuration(300);
        animatorSet.playTogether(animator1, animator2);

        animatorSet.start();
    }

    @Override
    protected void showMenuContent(View menuContentView) {
        menuContentLayout.removeAllViews();
        menuShown = true;

        // Menus are 200 dp tall. mSettingWordKadianView gets 250 dp and lifts the bottom bar by
        // 200 dp.
        int menuHeight = ScreenUtils.dp2px(this, 200);
        int upHeight = 0;
        if (mSettingWordKadianView != null) {
            if (mSettingWordKadianView == menuContentView) {
                menuHeight = ScreenUtils.dp2px(this, 250);
                upHeight = ScreenUtils.dp2px(this, 200);
            }
        }

        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) menuContentLayout.getLayoutParams();
        rp.height = menuHeight;
        menuContentLayout.setLayoutParams(rp);

        // The content starts one menu height below its place and slides up to 0 alongside the
        // bottom bar.
        menuContentLayout.setTranslationY(menuHeight);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, menuHeight);

        menuContentLayout.removeAllViews();
        menuContentLayout.addView(menuContentView, lp);

        Animator animator1 = ObjectAnimator.ofFloat(menuContentLayout, "translationY", menuHeight, 0);
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuContentLayout.setTranslationY(0);
            }
        });

        Animator animator2 = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0, -upHeight);
        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.setDuration(300);
        animatorSet.playTogether(animator1, animator2);

        animatorSet.start();
    }

    @Override
    public void onBackPressed() {
        // An open menu is closed first. Otherwise the duration is stored in ms and playback is
        // paused and released, and exitEditor acts on the draft prompt's answer.
        if (menuShown) {
            hideMenuContentLayout();
            return;
        }
        av.setDuration(getVideoDuration() / 1000);
        pause();
        releasePlayers();

        new PromptDialog(this, "是否保存到草稿箱", (dialog, ok) -> exitEditor(dialog, ok)).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the players and the bar without releasing them, so resumePlayback can continue
        // from the same point.
        pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the players and layers, then stops the progress bar.
        releasePlayers();
        progressBar.pause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 513 returns recognised words. They are turned into lines limited to the video
        // length in ms, replace the current lines, and playback restarts.
        if (requestCode == 513 && data != null) {
            ArrayList<LineInfo> lineInfos = Subtitle.audioConvertText2LineInfos((ArrayList) data.getSerializableExtra("words"), getVideoDuration() / 1000);
            setLyricLines(lineInfos);

            restartPlayback();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void exitEditor(Dialog dialog, boolean save) {
        dialog.dismiss();
        // The cached AV is cleared in both cases. Saving keeps the AV as a draft. Discarding
        // deletes its folder unless the editor was opened from a draft, so an existing draft's
        // files stay.
        LocalData.get().saveCacheAV(null);
        if (save) {
            LocalData.get().saveAVToDraft(av);
        } else {
            if (!getIntent().getBooleanExtra("isDraft", false)) {
                CommUtil.delete(av.getRoot());
            }
        }
        finish();
    }


    private void addTextLine(String text, int offsetY) {
        // Builds a default line: text size 70, maximum width 600 template units, shown from 0 for
        // the whole video in ms, shifted vertically by offsetY. It goes into the template as a
        // unit, not into the scrolling list.
        LineInfo lineInfo = new LineInfo();
        lineInfo.setStr(text);
        lineInfo.updateId();

        lineInfo.setFontPath(FileManager.get().getDefaultFontPath());
        lineInfo.setTextSize(70);
        lineInfo.setSubLineMaxWidth(600);
        lineInfo.setTextColor("#FEE231");
        lineInfo.setBeginTime(0);
        lineInfo.setDuration(getVideoDuration() / 1000);

        lineInfo.setOffsetY(offsetY);

        MaterialTextLineInfo materialTextLineInfo = new MaterialTextLineInfo(lineInfo, null, 0);
        setDrawUnitTimeRange(materialTextLineInfo);
        storyBgTemplate.addDrawUnit(materialTextLineInfo);
    }

    // 素材显示时间覆盖整个视频
    private void setDrawUnitTimeRange(DrawUnit drawUnit) {
        // Uses microseconds, unlike the setAllDrawUnitTimeRange calls above, which are given
        // milliseconds. A null unit is skipped.
        if (drawUnit != null) {
            drawUnit.setBeginTimeUs(0);
            drawUnit.setEndTimeUs(getVideoDuration());
        }
    }

    private void loadDefaultTemplate() {
        // Downloads the default template behind a progress dialog. onComplete and onError close
        // the dialog, and a result is handed to loadTemplateData.
        showProgressDialog("模板下载中");
        ObservableDecorator.decorateRx2(ResourceRequest.get().getDefaultStoryTemplate())
                .subscribe(new ApiObserver<MaterialTemplateResult>() {
                    @Override
                    public void onResult(MaterialTemplateResult result) {
                        MaterialTemplateData materialTemplateData = result.getData();
                        loadTemplateData(materialTemplateData);
                    }

                    @Override
                    public void onComplete() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                    }
                });
    }

    private void loadTemplateData(MaterialTemplateData materialTemplateData) {
        LocalData.get().addRecentMaterialTemplateData(2, materialTemplateData);
        // On success, the template is converted if needed, spread over the whole video, sized 600
        // wide by the pad's aspect, cached and applied. A null template changes nothing, and
        // errors or cancel only show a toast.
        materialTemplateData.load(StoryVideoActivity.this, new MaterialTemplateData.LoadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress2(int progress) {
                // Each progress callback only shows the loading text again.
                showProgressDialog("加载中，请稍候...");
            }

            @Override
            public void onSuccess(MaterialTemplate materialTemplate) {
                dismissProgressDialog();
                if (materialTemplate != null) {
                    if (materialTemplate instanceof BaseBgTemplate) {
                        storyBgTemplate = (BaseBgTemplate) materialTemplate;
                    } else {
                        storyBgTemplate = BaseBgTemplate.createFromMaterialTemplate(materialTemplate);
                    }
                    storyBgTemplate.setAllDrawUnitTimeRange(0, getVideoDuration() / 1000);
                    storyBgTemplate.setWidth(600);
                    storyBgTemplate.setHeight(drawPadView.getHeight() * 600f / drawPadView.getWidth());
                    av.getStoryCacheInfo().setStoryBgTemplate(storyBgTemplate);

                    applyTemplate();
                }
            }

            @Override
            public void onError2() {
                dismissProgressDialog();
                Toast.makeText(StoryVideoActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel2() {
                dismissProgressDialog();
                Toast.makeText(StoryVideoActivity.this, "已取消", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void createEmptyTemplate() {
        // The template must exist before addTextLine, which adds to storyBgTemplate. The two text
        // units sit 360 template units above and below the centre.
        storyBgTemplate = BaseBgTemplate.createEmptyTemplate();
        storyBgTemplate.setWidth(600);
        storyBgTemplate.setHeight(drawPadView.getHeight() * 600f / drawPadView.getWidth());

        addTextLine("添加标题", -360);
        addTextLine("添加描述", 360);
        av.getStoryCacheInfo().setStoryBgTemplate(storyBgTemplate);

        applyTemplate();
    }

    private void applyTemplate() {
        // Does nothing without a template. Otherwise it gives the template to the drawer and
        // recomputes the main video's placement from its video area.
        if (storyBgTemplate == null) {
            return;
        }
        materialDrawer.setMaterialTemplate(StoryVideoActivity.this, storyBgTemplate);

        resetVideoLayerPosition();
    }

    private void selectLineAnimation(MaterialTextLineInfo materialTextLineInfo) {
        // Shows every scrolling line, with the given one highlighted by its id, or "" for none. A
        // key-point click applies kadian to every line. The animation button asks whether to apply
        // one animation to all lines or to this line alone.
        String id = materialTextLineInfo != null ? materialTextLineInfo.getLineInfo().getId() : "";
        progressBar.showLineInfosWithListener(lineInfoListDrawer.getAllLineInfos(), id, true, true, new LineInfoListView.OnLineInfoListener() {
            @Override
            public void onLineInfoSelected(LineInfo lineInfo) {

            }

            @Override
            public void onKeyPointClick(LineInfo lineInfo) {
                setKadian(lineInfoListDrawer.getAllLineInfos());
            }

            @Override
            public void onLineInfoChanged(LineInfo lineInfo) {

            }

            @Override
            public void onSetAnimationClick(LineInfo lineInfo) {
                pause();
                PromptDialog promptDialog = new PromptDialog(StoryVideoActivity.this, "是否给所有字幕设置统一动画？", new PromptDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean ok) {
                        dialog.dismiss();
                        if (ok) {
                            setLineAnimation(lineInfoListDrawer.getAllLineInfos(), lineInfo);
                        } else {
                            setLineAnimation(null, lineInfo);
                        }
                    }
                });
                promptDialog.setNegativeButton("否");
                promptDialog.setPositiveButton("是");
                promptDialog.show();
            }
        });
    }

    private void showDrawUnitAnimationMenu(ArrayList<DrawUnit> drawUnits) {
        // Long-pressing an image unit pauses playback and opens its animation setting. Other unit
        // types do nothing.
        progressBar.showDrawUnits(drawUnits, null, new DrawUnitListView.DrawUnitChangeListener() {
            @Override
            public void onDrawUnitTimeChanged(DrawUnit drawUnit) {

            }

            @Override
            public void onDrawUnitLongPressed(DrawUnit drawUnit) {
                pause();
                if (drawUnit instanceof ImgDrawUnit) {
                    setImgDrawUnitAnimation((ImgDrawUnit) drawUnit);
                }
            }
        });
    }

    private void showLineAnimationMenu(ArrayList<LineInfo> lineInfos) {
        // For a single template text line, kadian and animation apply to that line only, with no
        // prompt.
        progressBar.showLineInfosWithListener(lineInfos, null, true, true, new LineInfoListView.OnLineInfoListener() {
            @Override
            public void onLineInfoSelected(LineInfo lineInfo) {

            }

            @Override
            public void onKeyPointClick(LineInfo lineInfo) {
                ArrayList<LineInfo> lineInfos = new ArrayList<>();
                lineInfos.add(lineInfo);
                setKadian(lineInfos);
            }

            @Override
            public void onLineInfoChanged(LineInfo lineInfo) {

            }

            @Override
            public void onSetAnimationClick(LineInfo lineInfo) {
                pause();
                setLineAnimation(null, lineInfo);
            }
        });
    }
}
