package com.dalmeren.donghua;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalrivio.publik.utils.FileUtils2;
import com.dalmeren.util.CommUtil;
import app.util.ScreenUtils;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.common.SubtitleEditor;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.ResolutionListener;
import com.dalmeren.component.ShapeSelectDialog;
import com.dalmeren.component.TextToVoiceDialog;
import com.dalmeren.component.VideoQualityDialog;
import com.dalmeren.component.player.MusicPlayer;
import com.dalmeren.data.LocalData;
import com.dalmeren.material.DrawUnitScene;
import com.dalmeren.material.DrawUnitSceneInfo;
import com.dalmeren.music.MusicSelectActivity;
import com.dalmeren.music.entity.Music;
import com.dalmeren.music.interfaces.SelectedCallback;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.story.bgTemplate.BaseBgTemplate;
import com.dalmeren.subtitles.AudioConvertTextActivity;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.DraftAV;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.subtitles.subviews.SettingBackgroundView;
import com.dalmeren.subtitles.subviews.SettingDongHuaRoleView;
import com.dalmeren.subtitles.subviews.SettingHandDrawAnnouncerView;
import com.dalmeren.subtitles.subviews.SettingMusicVolumeView;
import com.dalmeren.subtitles.subviews.VoiceEffectSettingView;
import com.dalmeren.text.view.CropLansoPicLayerDialog;
import com.dalmeren.ui.R;
import com.dalmeren.view.CommonProgressBar;
import com.dalmeren.view.DrawUnitSceneExtendView;
import com.dalmeren.view.DrawUnitSceneListView;
import com.dalmeren.view.LineInfoListView;
import com.lansosdk.box.AudioLayer;
import com.lansosdk.box.CanvasLayer;
import com.lansosdk.box.CanvasRunnable;
import com.lansosdk.box.DrawPad;
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.OnBridaTixSDKCompletedListener;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.box.OnBridaTixSDKProgressListener;
import com.lansosdk.box.onDrawPadProgressListener;
import com.lansosdk.box.onDrawPadRunTimeListener;
import com.lansosdk.box.onDrawPadSizeChangedListener;
import com.lansosdk.box.onDrawPadThreadProgressListener;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.archApi.DrawPadAllExecute2;
import com.lansosdk.videoeditor.oldVersion.DrawPadView;
import com.valnero.animation.LineInfoListDrawer;
import com.valnero.animation.common.TransAnimate;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.interfaces.IDragListener;
import com.valnero.animation.widget.material.DongHuaRoleTouchView;
import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.MaterialTemplateTouchView;
import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.MaterialTextLineListTouchView;
import com.valnero.animation.widget.material.PeiYinDrawUnit;
import com.valnero.animation.widget.material.PeiYinListDrawUnit;
import com.valnero.animation.widget.material.TouchView;
import com.valnero.animation.widget.material.img.DongHuaRoleAction;
import com.valnero.animation.widget.material.img.DongHuaRoleDrawUnit;
import com.valnero.animation.widget.material.img.ImgDrawUnit;
import com.valnero.animation.widget.material.shape.BaseShape;
import com.valnero.animation.widget.material.shape.Circle;
import com.valnero.animation.widget.material.shape.CornerRectangle;
import com.valnero.animation.widget.material.shape.Line;
import com.valnero.animation.widget.material.shape.Ring;
import com.valnero.animation.widget.material.shape.RoundRectangle;
import com.valnero.animation.widget.material.template.MaterialTemplate;

import io.reactivex.disposables.Disposable;

import app.editor.model.MenuAction;
import app.util2.ToastUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import callback.SettingChangedListener;

import cache.DongHuaCacheInfo;
import cache.SceneTransitionDrawer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

/**
 * 动画视频编辑页：动画由多个场景组成，可叠加背景音乐、配音、文字、图形和动画角色。
 */
public class DongHuaVideoActivity extends BaseActivity {
    /**
     * Timeline control shared by most of the editor: it holds the scene list, reports drags and
     * play or pause, exposes the selected scene that nearly every menu action edits, and opens
     * per-scene unit editors.
     */
    CommonProgressBar progressBar;
    /**
     * Preview surface; startDrawPad attaches two canvas layers to it, and seekTo and startPlayback
     * reset or resume its run time.
     */
    DrawPadView drawPadView;
    /**
     * End of the last scene in microseconds, recomputed by updateDuration after scene edits and
     * set by the scene list listener when the list reports a change. Drag fractions are multiplied
     * by it, and the main draw layer wraps playback back to the start when the clock passes it.
     */
    private long totalDurationUs;
    /**
     * Draws continueLineInfos over every scene at a 600-unit-wide scale; it stays null until
     * initLineInfoList runs with a non-null list, and every draw path checks for that.
     */
    LineInfoListDrawer lineInfoDrawer;
    private View bottomLayout;
    private LinearLayout menuContentLayout;
    /**
     * Player for bgMusic, created lazily by startBgMusic and released by stopPlayback. While it is
     * non-null startBgMusic does nothing, so a newly picked track only plays after playback has
     * been stopped and restarted.
     */
    private MediaPlayer bgPlayer;
    /**
     * Scenes in timeline order with adjacent half-open [begin, end) ranges. Every add and remove
     * also applies the same change, at the same index, to av's cached scene info list, so both
     * lists stay aligned.
     */
    private ArrayList<DrawUnitScene> scenes;
    private MaterialTemplateTouchView.OperateListener templateOperateListener;
    private DongHuaRoleTouchView.OperateListener roleOperateListener;
    private boolean isVertical = false;//是否是竖屏。
    private MaterialTemplateTouchView bgTouchView;
    private MaterialTemplateTouchView fgTouchView;
    private MaterialTextLineListTouchView textLineListTouchView;
    private DongHuaRoleTouchView roleTouchView;
    private AV av;
    /**
     * True while a settings view is shown in menuContentLayout; onBackPressed uses it to close
     * that view before doing anything else.
     */
    private boolean menuShowing = false;
    /**
     * Text lines that belong to the whole timeline rather than to one scene; setLineInfos refills
     * it and stores it in the cache info, and initLineInfoList builds lineInfoDrawer from it.
     */
    private ArrayList<MaterialTextLineInfo> continueLineInfos = new ArrayList<>();
    /**
     * Background track unit, placed at time zero; its volume is applied to bgPlayer whenever the
     * player starts and to the export audio layer.
     */
    private PeiYinDrawUnit bgMusic;
    /**
     * Set once a draw pad has started and cleared by stopPlayback. seekTo ignores requests while
     * it is false, and the progress bar's start action uses it to choose between a fresh start at
     * zero and a resume.
     */
    private boolean playing = false;
    /**
     * Shared playback position; the main draw layer advances it each frame, and menus read it to
     * decide where key frames, fix frames and role actions apply.
     */
    private PlaybackClock clock;
    /**
     * True for the life of an export; both preview canvas layers return at once while it is set,
     * so only the export layer draws the shared scene objects.
     */
    private boolean exporting = false;

    /**
     * Reports whether the cached info holds at least one scene. This gates saving, the exit
     * prompt, and whether dismissing the orientation prompt closes the editor; a new session has
     * no scene until that prompt is answered.
     */
    private boolean hasDongHuaCache() {
        DongHuaCacheInfo cacheInfo = av.getDongHuaCacheInfo();
        if (cacheInfo == null) {
            return false;
        }
        if (cacheInfo.getScenes() == null || cacheInfo.getScenes().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Opens the editor for an existing draft or a new AV, passing it through the intent as a
     * Serializable extra together with isDraft, which initViews uses to choose between the
     * orientation prompt and rebuilding from the cache info.
     */
    @Keep
    public static void start(Activity context, DraftAV draft, boolean isDraft) {
        Intent intent = new Intent(context, DongHuaVideoActivity.class);
        AV av;
        // An AV draft is used as it is; any other draft is looked up by its id. With no draft, or
        // no AV for that id, a new AV of TYPE_DONGHUA is created.
        if (draft != null) {
            if (draft instanceof AV) {
                av = (AV) draft;
            } else {
                av = AV.getFromId(draft.getId());
            }
        } else {
            av = null;
        }
        if (av == null) {
            av = new AV();
            av.setType(AV.TYPE_DONGHUA);//还没有草稿存在，就新建一个。
        }
        intent.putExtra("av", av);
        intent.putExtra("isDraft", isDraft);
        context.startActivity(intent);
    }

    /**
     * Opens the editor with the given cache info attached to av, creating a new AV of TYPE_DONGHUA
     * when none is given; whatever cache info av already carried is replaced, with null as well.
     */
    @Keep
    public static void start(Activity context, AV av, boolean isDraft, DongHuaCacheInfo cacheInfo) {
        Intent intent = new Intent(context, DongHuaVideoActivity.class);
        if (av == null) {
            av = new AV();
            av.setType(AV.TYPE_DONGHUA);//还没有草稿存在，就新建一个。
        }
        av.setDongHuaCacheInfo(cacheInfo);
        intent.putExtra("av", av);
        intent.putExtra("isDraft", isDraft);
        context.startActivity(intent);
    }

    /**
     * Wires every control, reads the AV from the intent and builds the first scene list. The first
     * startDrawPad is posted with a delay instead of being called here, after updateScreenRatio
     * has changed the preview's ratio.
     */
    @Override
    protected void initViews() {
        // Save pauses playback first and then asks for a resolution and frame rate; export starts
        // only from that dialog's callback, with the progress dialog shown at zero percent.
        setTitleBar("动画视频", v -> onBackPressed()).setRightText("保存", v -> {
            pause();
            new VideoQualityDialog(this, true, new ResolutionListener() {
                @Override
                public void onResolutionSelected(int resolutionHeight, int fps) {
                    showProgressDialog(false, "视频合成中，进度0%");
                    exportVideo(resolutionHeight, fps);
                }
            }).show();
        });

        LinearLayout listView = (LinearLayout) findViewById(R.id.menu_list_view);
        int childCount = listView.getChildCount();
        // Each menu item gets 2/11 of the screen width, so five and a half items fit across; on a
        // 1100 px wide screen each item is 200 px.
        for (int i = 0; i < childCount; i++) {
            View child = listView.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
            params.width = ScreenUtils.getScreenWidth(this) * 2 / 11;// 横向至少可以显示5.5个
            child.setLayoutParams(params);
        }
        showMainMenu();

        progressBar = (CommonProgressBar) findViewById(R.id.progress_bar);
        // Dragging pauses playback and seeks to progress times the total duration, so 0.5 of a
        // 10,000,000 µs timeline seeks to 5,000,000 µs; seekTo only acts once a pad has started.
        progressBar.setDragListener(new IDragListener() {

            @Override
            public void onDragBegin() {
                pausePlayback();
            }

            @Override
            public void onDragEnd(float progress) {
                seekTo((long) (progress * getTotalDurationUs()));
            }

            @Override
            public void onDragging(float progress) {
                seekTo((long) (progress * getTotalDurationUs()));
            }

            @Override
            public void onPause() {
                pausePlayback();
            }

            // Starts a new pad at zero when none has run yet, otherwise resumes the existing pad,
            // clock and audio.
            @Override
            public void onStart() {
                if (!playing) {
                    startDrawPad(0L);
                } else {
                    startPlayback();
                }
                progressBar.start();
            }
        });
        // Picking a unit on the scene's timeline editor opens the menu for that unit's type, with
        // the scene passed along for role actions and PeiYin units.
        progressBar.setSceneDrawUnitChangeListener(new DrawUnitSceneExtendView.DrawUnitChangeListener() {
            @Override
            public void onUnitSelected(DrawUnitScene scene, DrawUnit unit) {
                onDrawUnitSelected2(scene, unit);
            }

            @Override
            public void onUnitChanged(DrawUnit unit) {

            }

        });
        bottomLayout = findViewById(R.id.bottomLayout);
        drawPadView = (DrawPadView) findViewById(R.id.draw_pad_view);
        touchViewContainer = (FrameLayout) findViewById(R.id.touch_view_container);
        bgTouchView = (MaterialTemplateTouchView) findViewById(R.id.template_bg_touch_view);
        fgTouchView = (MaterialTemplateTouchView) findViewById(R.id.template_fg_touch_view);
        textLineListTouchView = (MaterialTextLineListTouchView) findViewById(R.id.text_line_list_touch_view);
        roleTouchView = (DongHuaRoleTouchView) findViewById(R.id.dong_hua_role_touch_view);

        findViewById(R.id.btn_lock_juese).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                roleTouchView.setLocked(v.isSelected());
                roleTouchView.clearSelect();
                if (roleTouchView.isLocked()) {
                    ToastUtils2.showShort(DongHuaVideoActivity.this, "角色层已锁定");
                }
            }
        });
        findViewById(R.id.btn_lock_sucai).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                fgTouchView.setLocked(v.isSelected());
                fgTouchView.clearSelect();
                if (fgTouchView.isLocked()) {
                    ToastUtils2.showShort(DongHuaVideoActivity.this, "素材层已锁定");
                }
            }
        });
        findViewById(R.id.btn_lock_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                bgTouchView.setLocked(v.isSelected());
                bgTouchView.clearSelect();
                if (bgTouchView.isLocked()) {
                    ToastUtils2.showShort(DongHuaVideoActivity.this, "背景层已锁定");
                }
            }
        });
        menuContentLayout = (LinearLayout) findViewById(R.id.menuContentLayout);

        Intent intent = getIntent();
        // av must carry a DongHuaCacheInfo: both branches below read its orientation and scene
        // list or append to it.
        av = (AV) intent.getSerializableExtra("av");

        scenes = new ArrayList<>();
        boolean isDraft = intent.getBooleanExtra("isDraft", false);
        // Listener for the scene strip in the progress bar; it keeps totalDurationUs, the menus
        // and the touch views in step with what the strip reports.
        DrawUnitSceneListView.DrawUnitSceneListener listener = new DrawUnitSceneListView.DrawUnitSceneListener() {
            @Override
            public void onScenesUpdated(DrawUnitScene... scenes) {

            }

            @Override
            public void onTotalDurationChanged(long totalDurationUs) {
                DongHuaVideoActivity.this.totalDurationUs = totalDurationUs;
                progressBar.setDuration(totalDurationUs);
            }

            // Changing scene clears any touch selection and returns to the main menu, since unit
            // menus refer to units of the previous scene.
            @Override
            public void onSceneSelected(DrawUnitScene scene) {
                if (scene == null) {
                    progressBar.setDrawUnitScene(null);
                } else {
                    progressBar.setDrawUnitScene(scene);
                }
                selectTouchView(null);
                DongHuaVideoActivity.this.onSceneSelected(scene);
            }

            // The strip reports a new begin offset for a scene; only the scene's units are moved
            // here, and the total is then recomputed from the last scene's end.
            @Override
            public void onSceneBeginOffsetChanged(long offset, DrawUnitScene scene) {
                shiftSceneUnits(scene, offset);
                updateDuration();
            }

            @Override
            public void onAddClicked() {
                appendScene();
            }
        };
        progressBar.showSceneList(scenes, listener);
        initDrawPadListeners();
        initTemplateOperateListener();
        initRoleOperateListener();

        findViewById(R.id.menu_back).setOnClickListener(v -> {
            showMainMenu();
        });
        findViewById(R.id.transition_ani).setOnClickListener(v -> {
            showTransitionMenu();
        });
        findViewById(R.id.voice_effect).setOnClickListener(v -> {
            showVoiceEffectMenu();
        });
        findViewById(R.id.add_scene).setOnClickListener(v -> {
            addScene2();
        });
        findViewById(R.id.remove_scene).setOnClickListener(v -> {
            removeSelectedScene();
        });
        findViewById(R.id.add_role).setOnClickListener(v -> {
            addRole();
        });
        // Applying a template needs a selected scene and a template whose shape matches the
        // orientation: vertical needs width below height and horizontal needs width above height,
        // so a square template is refused in both modes.
        findViewById(R.id.menuTemplate).setOnClickListener(v -> {
            DrawUnitScene scene = progressBar.getSelectedDrawUnitScene();
            if (scene == null) {
                Toast.makeText(DongHuaVideoActivity.this, "请选择一个场景", Toast.LENGTH_LONG).show();
                return;
            }
            // 0 asks the selector for vertical templates and 1 for horizontal ones.
            int orientation = isVertical ? 0 : 1;
            MediaSelector selector = new MediaSelector(DongHuaVideoActivity.this);
            selector.selectMaterialTemplate(orientation, new MediaSelector.MaterialTemplateCallback() {
                @Override
                public void onTemplateCaptured(MaterialTemplate template) {
                    if (isVertical && template.getWidth() >= template.getHeight()) {
                        ToastUtils2.showShort(DongHuaVideoActivity.this, "此素材模板不是竖屏模板，不兼容，请选择竖屏模板");
                        return;
                    } else if (!isVertical && template.getWidth() <= template.getHeight()) {
                        ToastUtils2.showShort(DongHuaVideoActivity.this, "此素材模板不是横屏模板，不兼容，请选择横屏模板");
                        return;
                    }
                    BaseBgTemplate bgTemplate;
                    if (template instanceof BaseBgTemplate) {
                        bgTemplate = (BaseBgTemplate) template;
                    } else {
                        bgTemplate = BaseBgTemplate.createFromMaterialTemplate(template);
                    }

                    // Templates are laid out in a 600-unit-wide space with the preview's aspect
                    // ratio, so a 1920 by 1080 preview gives a height of 337.5; all template units
                    // are then timed to the scene's range before the scene takes the template.
                    bgTemplate.setWidth(600.0F);
                    bgTemplate.setHeight(drawPadView.getHeight() * 600.0F / drawPadView.getWidth());
                    bgTemplate.setAllDrawUnitTimeRange(scene.getBeginTime(), scene.getDuration());
                    scene.setStoryBgTemplate(DongHuaVideoActivity.this, bgTemplate, isVertical);

                    progressBar.setDrawUnitScene(scene);
                    // The scene's drawing has changed, so the pad is rebuilt from zero after the
                    // progress bar shows the scene again.
                    restartPlayback();
                }
            });
        });
        findViewById(R.id.menuBackground).setOnClickListener(v -> {
            setBackground();
        });
        findViewById(R.id.add_img_draw_unit).setOnClickListener(v -> {
            addImgDrawUnit();
        });
        findViewById(R.id.menuAddAnnouncer).setOnClickListener(v -> {
            addAnnouncer();
        });
        findViewById(R.id.huai_jiu_person).setOnClickListener(v -> {
            addHuaiJiuPerson();
        });
        findViewById(R.id.addText).setOnClickListener(v -> {
            DrawUnitScene scene = progressBar.getSelectedDrawUnitScene();
            if (scene == null) {
                Toast.makeText(DongHuaVideoActivity.this, "请选择一个场景", Toast.LENGTH_LONG).show();
                return;
            }
            addText(scene);
        });
        findViewById(R.id.menuAddShape).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DrawUnitScene scene = progressBar.getSelectedDrawUnitScene();
                if (scene == null) {
                    Toast.makeText(DongHuaVideoActivity.this, "请选择一个场景", Toast.LENGTH_LONG).show();
                    return;
                }
                showAddShapeMenu(scene);
            }
        });

        findViewById(R.id.menuImportAudio).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pickBgMusic();
            }
        });
        findViewById(R.id.change_bg_volume).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both a track and a live player are needed, because each new volume is pushed to
                // the player at once and also stored on bgMusic for later starts and for export.
                if (bgPlayer == null || bgMusic == null) {
                    Toast.makeText(DongHuaVideoActivity.this, "没有背景音频，请添加后再试", Toast.LENGTH_LONG).show();
                    return;
                }
                showBgVolumeMenu("背景音量", bgMusic.getVolume(), new VolumeListener() {
                    @Override
                    public void onVolumeChanged(float volume) {
                        bgPlayer.setVolume(volume, volume);
                        bgMusic.setVolume(volume);
                    }
                });
            }
        });
        findViewById(R.id.mTextMenu).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                convertBgAudioToText();
            }
        });
        clock = new PlaybackClock();
        // A new session asks for orientation and builds the first scene from the answer; a draft
        // reloads orientation and scenes from its cache info.
        if (!isDraft) {
            PromptDialog.OnCloseListener l = new PromptDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    // Confirming chooses horizontal and declining chooses vertical; the choice is
                    // stored in the cache info so a draft reopens with the same orientation.
                    if (confirm) {
                        isVertical = false;
                    } else {
                        isVertical = true;
                    }
                    av.getDongHuaCacheInfo().setShuPing(isVertical);

                    updateScreenRatio();

                    // The first scene spans 0 to 5,000,000 µs, five seconds, so the timeline total
                    // starts at 5,000,000 µs.
                    DrawUnitScene scene = new DrawUnitScene("场景1", 0L, 5000000L);
                    scene.initBgTemplate(DongHuaVideoActivity.this, isVertical);
                    scenes.add(scene);
                    av.getDongHuaCacheInfo().getScenes().add(scene.getInfo());
                    DongHuaVideoActivity.this.totalDurationUs = scene.getEndTimeUs() - scene.getBeginTimeUs();
                    if (!playing) {
                        // The pad is started 500 ms later, after the ratio change; startDrawPad
                        // sizes the pad from the preview's width and height at that moment.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startDrawPad(0L);
                                progressBar.setDuration(getTotalDurationUs());
                                progressBar.start();
                            }
                        }, 500L);
                    }
                    dialog.dismiss();
                }
            };
            PromptDialog dialog = new PromptDialog(this, "是否设置横屏？", l);
            // Dismissing the prompt without an answer leaves no cached scene, so the editor
            // closes; after an answer the scene list is non-empty and dismissing keeps the editor
            // open.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!hasDongHuaCache()) {
                        finish();
                    }
                }
            });
            dialog.setPositiveButton("是");//设置显示的文字。
            dialog.setNegativeButton("否");
            dialog.show();
        } else {
            DongHuaCacheInfo cacheInfo = av.getDongHuaCacheInfo();
            isVertical = cacheInfo.isShuPing();
            updateScreenRatio();

            // Each cached scene info becomes a live scene with its background template rebuilt for
            // the saved orientation, in the saved order.
            for (DrawUnitSceneInfo info : cacheInfo.getScenes()) {
                DrawUnitScene scene = new DrawUnitScene(this, info, isVertical);
                scene.initBgTemplate(this, isVertical);
                scenes.add(scene);
            }
            // Only the track unit is restored here; its player is created later by startBgMusic
            // when the pad starts.
            bgMusic = cacheInfo.getPeiYinDrawUnit();

            continueLineInfos = cacheInfo.getContinueLineInfos();
            initLineInfoList();
            // A draft with no scenes gets the same default five-second scene, and av's duration is
            // stored in milliseconds, here 5000.
            if (scenes.size() == 0) {
                DrawUnitScene scene = new DrawUnitScene("场景1", 0L, 5000000L);
                scene.initBgTemplate(this, isVertical);
                scenes.add(scene);
                av.getDongHuaCacheInfo().getScenes().add(scene.getInfo());
                totalDurationUs = scenes.get(scenes.size() - 1).getEndTimeUs();
                av.setDuration(getTotalDurationUs() / 1000L);
            } else {
                totalDurationUs = scenes.get(scenes.size() - 1).getEndTimeUs();
            }
            if (!playing) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startDrawPad(0L);
                        progressBar.setDuration(getTotalDurationUs());
                        progressBar.start();
                    }
                }, 500L);
            }
        }
    }

    /**
     * Shows a single volume slider in the bottom panel. Type -1 closes the panel and type 161
     * carries the new volume as a Float, which is forwarded to listener; the second tab is passed
     * empty.
     */
    final void showBgVolumeMenu(String name, float volume, VolumeListener listener) {
        SettingMusicVolumeView v = new SettingMusicVolumeView(this);
        v.addDoubleVolumeTab(name, volume, null, 0F, null, 0F, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object obj) {
                if (type == -1) {
                    hideMenuContentLayout();
                } else if (type == 161) {
                    float volume = (Float) obj;
                    listener.onVolumeChanged(volume);
                }
            }
        });
        showMenuContent(v);
    }

    /**
     * Holds the touch views over the preview; updateScreenRatio gives it the same ratio as
     * drawPadView so touch positions line up with what is drawn.
     */
    private FrameLayout touchViewContainer;

    /**
     * Clears the selection on every touch view except v and brings v to the front, which switches
     * the active layer to v; passing null clears the selection on all four.
     */
    private void selectTouchView(TouchView v) {
        ArrayList<TouchView> touchViews = getTouchViews();
        for (int i = 0; i < touchViews.size(); i++) {
            TouchView touchView = touchViews.get(i);
            if (touchView != null && touchView != v) {
                touchView.clearSelect();
            }
        }//将非选择的view的选择状态清空，这样再加上本v，就达到切换v的效果。
        if (v != null) {
            v.bringToFront();
        }
    }

    /**
     * Resumes the pad, clock and background player, then starts PeiYin audio at the clock position
     * in milliseconds. If a track is set but has no player, or starting the player throws,
     * playback is restarted from zero so startBgMusic can build a new player.
     */
    private void startPlayback() {
        drawPadView.resumeDrawPad();
        clock.start();
        boolean playMusic = true;
        if (bgMusic != null && bgPlayer == null) {
            playMusic = false;
        }
        if (bgPlayer != null && !bgPlayer.isPlaying()) {
            try {
                bgPlayer.setVolume(bgMusic.getVolume(), bgMusic.getVolume());
                bgPlayer.start();
                playMusic = true;
            } catch (Exception e) {
                e.printStackTrace();
                playMusic = false;
            }
        }
        playPeiYinAt(clock.getPositionUs() / 1000L);
        if (!playMusic) {
            restartPlayback();
        }
    }

    /**
     * Finds the scene whose half-open range holds positionUs, draws it and returns it, or returns
     * null when no scene covers that time. During the first getAnimationUs of a scene that has a
     * predecessor, TransAnimate draws the transition with the predecessor's animation type and
     * progress (position minus begin) divided by animationUs; a scene beginning at 5,000,000 µs
     * with a 1,000,000 µs animation gives 0.25 at 5,250,000 µs. The first scene has no predecessor
     * and is always drawn plainly.
     */
    private DrawUnitScene drawScene(Canvas canvas, long positionUs) {
        if (scenes != null) {
            DrawUnitScene last = null;
            DrawUnitScene s = null;
            for (int i = 0; i < scenes.size(); i++) {
                DrawUnitScene scene = scenes.get(i);
                if (positionUs >= scene.getBeginTimeUs() && positionUs < scene.getEndTimeUs()) {
                    s = scene;
                    last = i - 1 >= 0 ? scenes.get(i - 1) : null;
                    break;
                }
            }
            if (s != null) {
                if (positionUs < s.getBeginTimeUs() + s.getAnimationUs()) {//在场景过渡期间。
                    if (last != null) {
                        TransAnimate.draw(this, canvas, last.getTranslateAnimationType(), (positionUs - s.getBeginTimeUs()) * 1.0F / s.getAnimationUs(), positionUs, new SceneTransitionDrawer(last, s, positionUs));
                    } else {
                        s.draw(this, canvas, positionUs);
                    }
                } else {
                    s.draw(this, canvas, positionUs);
                }
            }
            return s;
        }
        return null;
    }

    /**
     * Order matters only to selectTouchView, which walks this list; the views are the background,
     * foreground, text line list and role layers.
     */
    private ArrayList<TouchView> getTouchViews() {
        ArrayList<TouchView> l = new ArrayList<>();
        l.add(bgTouchView);
        l.add(fgTouchView);
        l.add(textLineListTouchView);
        l.add(roleTouchView);
        return l;
    }

    private long getTotalDurationUs() {
        return totalDurationUs;
    }

    /**
     * PeiYin unit that MusicPlayer was last told to play, or null; the first draw layer compares
     * it with the unit at the clock time to notice when playback crosses into another unit.
     */
    PeiYinDrawUnit currentPeiYin;

    private void initDrawPadListeners() {
        // The pad refreshes itself 25 times a second, the same rate PlaybackClock.tick assumes
        // when it advances 1,000,000 / 25 = 40,000 µs per frame at speed 1.
        drawPadView.setUpdateMode(DrawPadUpdateMode.AUTO_FLUSH, 25);
        drawPadView.setOnDrawPadRunTimeListener(new onDrawPadRunTimeListener() {
            @Override
            public void onRunTime(DrawPad v, long currentTimeUs) {
            }
        });
        drawPadView.setOnDrawPadProgressListener(new onDrawPadProgressListener() {
            @Override
            public void onProgress(DrawPad v, long presentationTimeUs) {
            }
        });
        drawPadView.setOnDrawPadThreadProgressListener(new onDrawPadThreadProgressListener() {
            @Override
            public void onThreadProgress(DrawPad v, long currentTimeUs) {
            }
        });
    }

    /**
     * Returns the first PeiYin unit, in scene order, whose range holds timeMs strictly inside it,
     * comparing in milliseconds. A time equal to a unit's begin or end matches nothing, so exactly
     * at the join of two adjacent units no unit is found.
     */
    private PeiYinDrawUnit findPeiYinAt(long timeMs) {
        if (scenes == null) {
            return null;
        }
        for (DrawUnitScene scene : scenes) {
            PeiYinListDrawUnit peiYinDrawUnits = scene.getPeiYinDrawUnits();
            if (peiYinDrawUnits == null) {
                continue;
            }
            if (peiYinDrawUnits.hasPeiYin()) {
                for (PeiYinDrawUnit un : peiYinDrawUnits.getPeiYins()) {
                    if (timeMs > un.getBeginTimeUs() / 1000L && timeMs < un.getEndTimeUs() / 1000L) {
                        return un;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Collects every scene's PeiYin units for export; the list is empty when no scene has any, and
     * null only when scenes itself is null.
     */
    private ArrayList<PeiYinDrawUnit> getAllPeiYinUnits() {
        if (scenes == null) {
            return null;
        }
        ArrayList<PeiYinDrawUnit> us = new ArrayList<>();
        for (DrawUnitScene scene : scenes) {
            PeiYinListDrawUnit peiYinDrawUnits = scene.getPeiYinDrawUnits();
            if (peiYinDrawUnits != null && peiYinDrawUnits.hasPeiYin()) {
                us.addAll(peiYinDrawUnits.getPeiYins());
            }
        }
        return us;
    }

    /**
     * Hides every menu item so that each menu can then show only its own; showMainMenu and all the
     * unit menus start with this call.
     */
    private void hideMenuItems() {
        LinearLayout listView = (LinearLayout) findViewById(R.id.menu_list_view);
        int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = listView.getChildAt(i);
            child.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the background track with a picked file, placed at time zero for the file's full
     * length, and offers to turn the song's lyrics into continuous text lines. A path that does
     * not exist is ignored.
     */
    private void pickBgMusic() {
        MusicSelectActivity.start(activity, true, new SelectedCallback() {

            @Override
            public void callback(Music music) {
                String path = music.getPath();
                if (FileUtils2.isFileExists(path)) {
                    MediaInfo mediaInfo = new MediaInfo(path);
                    mediaInfo.prepare();
                    // aDuration is read as seconds and scaled to microseconds, so 3.5 gives
                    // 3,500,000 µs.
                    long durationUs = (long)(mediaInfo.aDuration * 1000.0F * 1000.0F);
                    bgMusic = new PeiYinDrawUnit("背景音乐", path, 0L, durationUs);
                    av.getDongHuaCacheInfo().setPeiYinDrawUnit(bgMusic);
                    // Lyrics are cut from the clip's start position for the track's duration; an
                    // empty result skips the lyrics prompt.
                    final ArrayList<LineInfo> lineInfos = Subtitle.lyric2LineInfos(music.getLyric(), music.getClipStartPosition(), bgMusic.getDuration());
                    if (!lineInfos.isEmpty()) {
                        PromptDialog dialog = new PromptDialog(DongHuaVideoActivity.this, "是否需要导入歌词？", new PromptDialog.OnCloseListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean confirm) {
                                dialog.dismiss();
                                if (confirm) {
                                    setLineInfos(lineInfos);
                                }
                                // Playback restarts whichever way the prompt is answered, which
                                // releases the old player so startBgMusic opens the new path.
                                restartPlayback();
                            }
                        });
                        dialog.setPositiveButton("是");
                        dialog.setNegativeButton("否");
                        dialog.show();
                    } else {
                        restartPlayback();
                    }
                }
            }
        });
    }

    /**
     * Callbacks shared by the background and foreground template touch views; each receives the
     * view it came from so the change can be reflected on that view.
     */
    private void initTemplateOperateListener() {
        templateOperateListener = new MaterialTemplateTouchView.OperateListener() {
            @Override
            public void onAddKeyFrame(final MaterialTemplateTouchView view, DrawUnit drawUnit) {
                progressBar.refreshViews();
            }

            @Override
            public void onDrawUnitCrop(MaterialTemplateTouchView view, ImgDrawUnit img) {
                CropLansoPicLayerDialog dialog = new CropLansoPicLayerDialog(DongHuaVideoActivity.this);
                dialog.setSelectListener(new CropLansoPicLayerDialog.CropResultListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onCropped(RectF cropRectF) {
                        img.setCropPercent(cropRectF);
                        view.postInvalidate();
                    }
                });
                dialog.setImgDrawUnit(img);
                dialog.show();
            }

            @Override
            public void onDrawUnitDelete(final MaterialTemplateTouchView view, final DrawUnit drawUnit) {
                new PromptDialog(DongHuaVideoActivity.this, "确定删除吗？", (dialog1, confirm) -> {
                    removeUnit(drawUnit, view, dialog1, confirm);
                }).show();
            }

            // Removes the unit from the first scene whose material list holds it, then from the
            // touch view, and refreshes the scene strip; declining only closes the dialog.
            private void removeUnit(DrawUnit drawUnit, final MaterialTemplateTouchView view, Dialog dialog1, boolean confirm) {
                dialog1.dismiss();
                if (confirm) {
                    for (DrawUnitScene scene : DongHuaVideoActivity.this.scenes) {
                        if (scene.getMaterialDrawer().getAllDrawUnits().indexOf(drawUnit) >= 0) {
                            scene.getMaterialDrawer().removeDrawUnit(drawUnit);
                            break;
                        }
                    }
                    view.onDrawUnitRemoved(drawUnit);
                    progressBar.invalidateSceneExtend();
                    showMainMenu();
                }
            }

            @Override
            public void onDrawUnitModify(MaterialTemplateTouchView view, DrawUnit drawUnit) {
                // Dispatches on the unit's concrete type to the matching editor; any other type is
                // ignored.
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
            public void onDrawUnitPosChange(MaterialTemplateTouchView view, DrawUnit unit) {

            }

            // A non-null unit brings this view forward. When the unit is also selected, the scene
            // owning it is looked up and the progress bar opens that scene's editor on the unit's
            // id; the scene stays null when no scene lists the unit. The menu then switches by
            // unit type.
            @Override
            public void onDrawUnitSelected(MaterialTemplateTouchView view, DrawUnit drawUnit) {
                if (drawUnit != null) {
                    selectTouchView(view);
                }
                if (drawUnit != null && drawUnit.isSelected()) {
                    DrawUnitScene scene = null;
                    for (DrawUnitScene s : scenes) {
                        if (s.getMaterialDrawer().getAllDrawUnits().indexOf(drawUnit) >= 0) {
                            scene = s;
                            break;
                        }
                    }
                    progressBar.showSceneEditor(scene, drawUnit.getId());
                }
                onDrawUnitSelected2(null, drawUnit);
            }

            // A background image goes through the normal background picker. Any other image is
            // replaced by a picked file that must exist; the replacement runs in an Observable,
            // and the view is redrawn on success, while on error only the progress dialog is
            // closed.
            @Override
            public void onReplacePic(MaterialTemplateTouchView view, ImgDrawUnit img) {
                if (img.isBg()) {
                    setBackground();
                } else {
                    MediaSelector selector = new MediaSelector(DongHuaVideoActivity.this);
                    selector.selectElement(new MediaSelector.MediaCallback() {
                        @Override
                        public void onMediaCaptured(final String path) {
                            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                                ToastUtils2.showShort(DongHuaVideoActivity.this, "文件不存在，请选择其他素材！");
                                return;
                            }
                            Observable observable = Observable.create((e) -> replaceImage(img, path, e));
                            showProgressDialog(false, "素材导入中");
                            ObservableDecorator.decorateRx2(observable)
                                    .subscribe(new Observer<Boolean>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(Boolean aBoolean) {
                                            dismissProgressDialog();
                                            view.postInvalidate();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            dismissProgressDialog();
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                        }

                        private void replaceImage(ImgDrawUnit img, final String path, ObservableEmitter e) throws Exception {
                            img.replacePath(DongHuaVideoActivity.this, path);
                            e.onNext(true);
                        }
                    });
                }
            }

            // Acts on the progress bar's selected scene, not on the scene found from the unit, so
            // the unit's scene is expected to be the selected one.
            @Override
            public void onSetTop(MaterialTemplateTouchView view, DrawUnit drawUnit) {
                progressBar.getSelectedDrawUnitScene().setTop(drawUnit);
                view.postInvalidate();
            }

            // Edits the unit's line as a subtitle allowed anywhere over the full timeline in
            // milliseconds; when the editor reports delete nothing changes, otherwise the new
            // subtitle is written back into the line and texts are rebuilt.
            @Override
            public void onTextWordEdit(MaterialTemplateTouchView view, final MaterialTextLineInfo drawUnit) {
                Subtitle subtitle = Subtitle.lineInfo2Subtitle(activity, drawUnit.getLineInfo());
                new SubtitleEditor(DongHuaVideoActivity.this).edit(subtitle, true, 0L, getTotalDurationUs() / 1000L, false, new SubtitleEditor.EditCallback() {
                    @Override
                    public void onEditComplete(Subtitle newSubtitle, boolean delete) {
                        if (!delete) {
                            Subtitle.subtitle2LineInfo(DongHuaVideoActivity.this, drawUnit.getLineInfo(), newSubtitle);
                            onTextChange();
                        }
                    }
                });
            }
        };
    }

    /**
     * Callbacks from the role touch view; roles are DongHuaRoleDrawUnits whose timed actions live
     * on the scene's role list.
     */
    private void initRoleOperateListener() {
        roleOperateListener = new DongHuaRoleTouchView.OperateListener() {
            @Override
            public void onAddKeyFrame(DongHuaRoleTouchView view, DrawUnit drawUnit) {
                progressBar.refreshViews();
            }

            @Override
            public void onDrawUnitDelete(DongHuaRoleTouchView view, DrawUnit drawUnit) {
                new PromptDialog(DongHuaVideoActivity.this, "确定删除吗？", (dialog1, confirm) -> {
                    removeRole(drawUnit, view, dialog1, confirm);
                }).show();
            }

            // Removes the whole role from the first scene whose role list holds it, then from the
            // touch view, and returns to the main menu.
            private void removeRole(DrawUnit drawUnit, DongHuaRoleTouchView view, Dialog dialog1, boolean confirm) {
                dialog1.dismiss();
                if (confirm) {
                    for (DrawUnitScene scene : DongHuaVideoActivity.this.scenes) {
                        if (scene.getDongHuaRoles().indexOf(drawUnit) >= 0) {
                            scene.getDongHuaRoles().remove(drawUnit);
                            break;
                        }
                    }
                    view.onDrawUnitRemoved(drawUnit);
                    progressBar.invalidateSceneExtend();
                    showMainMenu();
                }
            }

            @Override
            public void onDrawUnitPosChange(DongHuaRoleTouchView view, DrawUnit unit) {

            }

            // Picks the role action whose inclusive range holds the clock position; when ranges
            // share an end point the later action in the list wins, so with actions 0 to 2,000,000
            // and 2,000,000 to 4,000,000 µs, the time 2,000,000 selects the second.
            @Override
            public void onDrawUnitSelected(DongHuaRoleTouchView view, DongHuaRoleDrawUnit drawUnit) {
                if (drawUnit == null) {
                    return;
                }
                selectTouchView(view);
                ArrayList<DongHuaRoleAction> actions = drawUnit.getActions();
                long timeUs = clock.getPositionUs();
                DongHuaRoleAction action = null;
                DrawUnitScene scene = null;
                for (DongHuaRoleAction da : actions) {
                    if (timeUs >= da.getBeginTimeUs() && timeUs <= da.getEndTimeUs()) {
                        action = da;
                    }
                }
                if (action != null) {
                    for (DrawUnitScene s : scenes) {
                        if (s.getDongHuaRoles().indexOf(drawUnit) >= 0) {
                            scene = s;
                            break;
                        }
                    }

                    // The action menu and timeline editor open only when some action covers the
                    // current time; selecting a role outside all its actions only brings the layer
                    // forward.
                    showRoleActionMenu(scene, action);
                    progressBar.showSceneEditor(scene, action.getId());
                }
            }

            // Like the template view, this raises the role within the progress bar's selected
            // scene.
            @Override
            public void onRoleSetTop(DongHuaRoleTouchView view, DongHuaRoleDrawUnit drawUnit) {
                progressBar.getSelectedDrawUnitScene().setTop(drawUnit);
                view.postInvalidate();
            }
        };
    }

    /**
     * Declining to save deletes av's root directory, and the draft entry that the preview's
     * periodic save may have made, only when this session did not open an existing draft, so a
     * draft's files are kept. The activity finishes in both cases.
     */
    private void onExitDialogResult(Dialog dialog1, boolean confirm) {
        dialog1.dismiss();
        if (confirm) {
            saveDraft();
        } else {
            if (!getIntent().getBooleanExtra("isDraft", false)) {
                CommUtil.delete(av.getRoot());
                LocalData.get().deleteDraftItem(av.getId());
            }
        }
        finish();
    }

    /**
     * Removes a scene after confirmation and pulls every later scene and its units back by the
     * removed length. With scenes 0–5 s, 5–10 s and 10–15 s, removing the middle one moves the
     * last to 5–10 s, and the total becomes 10 s.
     */
    private void removeScene2(DrawUnitScene selectedDrawUnitScene, Dialog dialog1, boolean confirm) {
        dialog1.dismiss();
        if (confirm) {
            int sceneId = scenes.indexOf(selectedDrawUnitScene);
            int i = sceneId + 1;
            long removedDurationUs = selectedDrawUnitScene.getEndTimeUs() - selectedDrawUnitScene.getBeginTimeUs();
            long offset = -removedDurationUs;//直接取反，偏移，前面的不变，后面的往前移动。
            if (i < scenes.size()) {
                for (int index = i; index < scenes.size(); index++) {
                    DrawUnitScene scene = scenes.get(index);
                    if (scene != null) {
                        scene.setBeginTimeUs(scene.getBeginTimeUs() + offset);
                        scene.setEndTimeUs(scene.getEndTimeUs() + offset);
                        shiftSceneUnits(scene, offset);
                    }
                }
            }
            // The same scene's info is removed from av's cache list so saved drafts match the live
            // list.
            scenes.remove(selectedDrawUnitScene);
            av.getDongHuaCacheInfo().getScenes().remove(selectedDrawUnitScene.getInfo());
            // Names are rebuilt from position, so the remaining scenes are numbered from 1 in
            // order again.
            for (int index = 0; index < scenes.size(); index++) {
                DrawUnitScene scene = scenes.get(index);
                scene.setName("场景" + (index + 1));
            }
            progressBar.resetScenes();
            updateDuration();
        }
    }

    /**
     * Rebuilds lineInfoDrawer from continueLineInfos and binds it to the text line touch view; a
     * null list returns early and leaves any previous drawer in place.
     */
    private void initLineInfoList() {
        if (continueLineInfos == null) {
            return;
        }
        lineInfoDrawer = new LineInfoListDrawer(this, continueLineInfos);
        textLineListTouchView.setData(lineInfoDrawer, new MaterialTextLineListTouchView.OperateListener() {
            @Override
            public void onBeginOperateDrawUnit(MaterialTextLineListTouchView view, MaterialTextLineInfo drawUnit) {
                if (drawUnit != null) {
                    DongHuaVideoActivity.this.pause();
                }
            }

            @Override
            public void onDrawUnitDelete(MaterialTextLineListTouchView view, final MaterialTextLineInfo drawUnit) {
                if (drawUnit != null) {
                    DongHuaVideoActivity.this.pause();
                }
                new PromptDialog(DongHuaVideoActivity.this, "确定删除吗？", (dialog1, confirm) -> {
                    removeTextLine(drawUnit, dialog1, confirm);
                }).show();
            }

            // Removing a line updates the drawer, the touch view and the progress bar's line list
            // together, so all three keep the same lines.
            private void removeTextLine(MaterialTextLineInfo drawUnit, Dialog dialog1, boolean confirm) {
                dialog1.dismiss();
                if (confirm && lineInfoDrawer != null) {
                    lineInfoDrawer.onRemove(DongHuaVideoActivity.this, drawUnit);
                    textLineListTouchView.onDrawUnitRemoved(drawUnit);
                    progressBar.showLineInfos(lineInfoDrawer.getAllLineInfos(), null, true, true);
                }
            }

            @Override
            public void onDrawUnitModify(MaterialTextLineListTouchView view, MaterialTextLineInfo drawUnit) {
                modifyTextLine(lineInfoDrawer, drawUnit, drawPadView);
            }

            @Override
            public void onDrawUnitPosChange(MaterialTextLineListTouchView view, MaterialTextLineInfo unit) {
            }

            @Override
            public void onDrawUnitSelected(MaterialTextLineListTouchView view, MaterialTextLineInfo drawUnit) {
                if (drawUnit != null) {
                    pause();
                    selectTouchView(view);
                    selectLineInfo(drawUnit);
                }
            }

            @Override
            public void onTextWordEdit(MaterialTextLineListTouchView view, MaterialTextLineInfo drawUnit) {
                // The editor's allowed range runs from the previous line's end to the next line's
                // begin, in milliseconds, or from zero or to the total when a neighbour is
                // missing. A previous line at 1000 ms lasting 1500 ms and a next line at 4000 ms
                // allow 2500 to 4000 ms.
                MaterialTextLineInfo[] lines = lineInfoDrawer.getRecentTextLines(drawUnit);
                if (lines == null) {
                    ToastUtils2.showShort(DongHuaVideoActivity.this, "数据错误，请重新选择");
                } else {
                    long totalDurationMs = DongHuaVideoActivity.this.getTotalDurationUs() / 1000L;
                    long startTime = 0;
                    MaterialTextLineInfo prev = lines[0];
                    if (prev != null) {
                        startTime = prev.getLineInfo().getBeginTime() + lines[0].getLineInfo().getDuration();
                    }
                    long endTime = totalDurationMs;
                    MaterialTextLineInfo next = lines[1];
                    if (next != null) {
                        endTime = next.getLineInfo().getBeginTime();
                    }

                    final MaterialTextLineInfo drawUnit2 = drawUnit;
                    Subtitle subtitle = Subtitle.lineInfo2Subtitle(activity, drawUnit.getLineInfo());
                    new SubtitleEditor(DongHuaVideoActivity.this).edit(subtitle, true, startTime, endTime, true, new SubtitleEditor.EditCallback() {
                        @Override
                        public void onEditComplete(Subtitle newSubtitle, boolean
                                confirm) {
                            // When the editor's flag is false only this line takes the new
                            // subtitle; when it is true the subtitle is applied to every
                            // continuous line; either way the drawer re-lays out its text.
                            if (!confirm) {
                                Subtitle.subtitle2LineInfo(DongHuaVideoActivity.this, drawUnit2.getLineInfo(), newSubtitle);
                                lineInfoDrawer.initText(DongHuaVideoActivity.this);
                            } else {
                                Subtitle.setAllLineInfos(lineInfoDrawer.getAllLineInfos(), newSubtitle);//设置了所有的。
                                lineInfoDrawer.initText(DongHuaVideoActivity.this);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Moves every material unit, role action and PeiYin unit of the scene by offset microseconds,
     * which may be negative. The scene's own range is left to the caller, and bgMusic and the
     * continuous lines are never moved.
     */
    private void shiftSceneUnits(DrawUnitScene scene, long offset) {
        for (DrawUnit unit : scene.getMaterialDrawer().getAllDrawUnits()) {
            long start = unit.getBeginTimeUs();
            long end = unit.getEndTimeUs();
            start = start + offset;
            end = end + offset;
            unit.setBeginTimeUs(start);
            unit.setEndTimeUs(end);
        }
        for (DongHuaRoleDrawUnit un : scene.getDongHuaRoles()) {
            for (DrawUnit u : un.getActions()) {
                long start = u.getBeginTimeUs();
                long end = u.getEndTimeUs();
                start = start + offset;
                end = end + offset;
                u.setBeginTimeUs(start);
                u.setEndTimeUs(end);
            }
        }
        PeiYinListDrawUnit peiYinDrawUnits = scene.getPeiYinDrawUnits();
        if (peiYinDrawUnits != null) {
            for (PeiYinDrawUnit u : peiYinDrawUnits.getPeiYins()) {
                long start = u.getBeginTimeUs();
                long end = u.getEndTimeUs();
                start = start + offset;
                end = end + offset;
                u.setBeginTimeUs(start);
                u.setEndTimeUs(end);
            }
        }
    }

    /**
     * Shows all continuous lines in the progress bar with the given one marked (an empty id marks
     * none), and opens the line menu for it or the main menu when it is null.
     */
    private void selectLineInfo(MaterialTextLineInfo drawUnit) {
        String lineid = "";
        if (drawUnit != null) {
            lineid = drawUnit.getLineInfo().getId();
        }
        progressBar.showLineInfosWithListener(lineInfoDrawer.getAllLineInfos(), lineid, false, false, new LineInfoListView.OnLineInfoListener() {
            @Override
            public void onKeyPointClick(LineInfo drawUnit) {

            }

            @Override
            public void onLineInfoChanged(LineInfo drawUnit) {
            }

            @Override
            public void onLineInfoSelected(final LineInfo drawUnit) {
                showLineInfoMenu(drawUnit);
            }

            @Override
            public void onSetAnimationClick(LineInfo drawUnit) {

            }
        });
        if (drawUnit == null) {
            showLineInfoMenu(null);
        } else {
            showLineInfoMenu(drawUnit.getLineInfo());
        }
    }

    /**
     * The total is the last scene's end, so scenes must be in order and non-empty;
     * removeSelectedScene refuses to delete the last scene, which keeps it non-empty.
     */
    private void updateDuration() {
        totalDurationUs = scenes.get(scenes.size() - 1).getEndTimeUs();
        progressBar.setDuration(totalDurationUs);
    }

    /**
     * Menu for an image unit: background images go to the background touch view, everything else
     * to the foreground view, and key frame and animation actions act on the unit.
     */
    private void showImgMenu(final ImgDrawUnit unit) {
        hideMenuItems();
        findViewById(R.id.menu_back).setVisibility(View.VISIBLE);
        LinearLayout listView = (LinearLayout) findViewById(R.id.menu_list_view);
        View addKeyFrame = listView.findViewById(R.id.add_key_frame);
        View removeKeyFrame = listView.findViewById(R.id.remove_key_frame);
        View setAnimation = listView.findViewById(R.id.text_set_animation);
        if (unit != null && unit.isBg()) {
            bgTouchView.setTouchedDrawUnit(unit);
            selectTouchView(bgTouchView);
        } else {
            fgTouchView.setTouchedDrawUnit(unit);
            selectTouchView(fgTouchView);
        }
        addKeyFrame.setVisibility(View.VISIBLE);
        removeKeyFrame.setVisibility(View.VISIBLE);
        setAnimation.setVisibility(View.VISIBLE);
        setAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImgDrawUnitAnimation(unit);
            }
        });
        addKeyFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unit == null) {
                    Toast.makeText(DongHuaVideoActivity.this, "请在进度条上选中一个素材", Toast.LENGTH_LONG).show();
                    return;
                }
                long startTime = unit.getBeginTimeUs();
                long endTime = unit.getEndTimeUs();
                long addKeyPoint = clock.getPositionUs();
                // A key frame is added only when the clock lies within the unit's inclusive range;
                // for a unit from 5,000,000 to 10,000,000 µs, the times 5,000,000 and 10,000,000
                // both qualify.
                if (addKeyPoint >= startTime && addKeyPoint <= endTime) {
                    unit.addKeyFrame(addKeyPoint);
                    progressBar.invalidateSceneExtend();
                } else {
                    Toast.makeText(DongHuaVideoActivity.this, "请将进度条动到正确的位置", Toast.LENGTH_LONG).show();
                }
            }
        });
        removeKeyFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unit == null) {
                    Toast.makeText(DongHuaVideoActivity.this, "请在进度条上选中一个素材", Toast.LENGTH_LONG).show();
                    return;
                }
                new PromptDialog(DongHuaVideoActivity.this, "确定删除关键帧吗？", (dialog1, confirm) -> {
                    removeKeyFrame(unit, dialog1, confirm);
                }).show();
            }

            private void removeKeyFrame(ImgDrawUnit unit, Dialog dialog1, boolean confirm) {
                dialog1.dismiss();
                if (confirm) {
                    // removeSelectedKeyFrame returns false when no key frame is under the current
                    // position, and the user is asked to align the pointer first.
                    if (!unit.removeSelectedKeyFrame()) {
                        Toast.makeText(DongHuaVideoActivity.this, "请移动进度条，让指针与要删除的关键帧对齐", Toast.LENGTH_LONG).show();
                    } else {
                        progressBar.invalidateSceneExtend();
                    }
                }
            }
        });
    }

    /**
     * Menu for a continuous line; null falls back to the main menu with no touch selection. Its
     * key point action works on all continuous lines at once.
     */
    private void showLineInfoMenu(LineInfo info) {
        if (info == null) {
            showMainMenu();
            selectTouchView(null);
            return;
        }
        hideMenuItems();
        LinearLayout listView = (LinearLayout) findViewById(R.id.menu_list_view);
        findViewById(R.id.menu_back).setVisibility(View.VISIBLE);
        View setAnimation = listView.findViewById(R.id.text_set_animation);
        setAnimation.setVisibility(View.VISIBLE);
        setAnimation.setOnClickListener(new ApplyAnimClickListener(this, info));
        View kadian = listView.findViewById(R.id.text_kadian);
        kadian.setVisibility(View.VISIBLE);
        kadian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKadian(lineInfoDrawer.getAllLineInfos());
            }
        });
    }

    /**
     * Menu for a text unit inside a scene; key points apply to this one line only, and the PeiYin
     * action starts text-to-voice with the line's text.
     */
    private void showTextMenu(final MaterialTextLineInfo info) {
        hideMenuItems();
        findViewById(R.id.menu_back).setVisibility(View.VISIBLE);
        LinearLayout listView = (LinearLayout) findViewById(R.id.menu_list_view);
        View kadian = listView.findViewById(R.id.text_kadian);
        View setAnimation = listView.findViewById(R.id.text_set_animation);
        View peiYin = listView.findViewById(R.id.peiyin);
        fgTouchView.setTouchedDrawUnit(info);
        selectTouchView(fgTouchView);
        kadian.setVisibility(View.VISIBLE);
        setAnimation.setVisibility(View.VISIBLE);
        peiYin.setVisibility(View.VISIBLE);
        kadian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<LineInfo> lineInfos = new ArrayList<>();
                lineInfos.add(info.getLineInfo());
                setKadian(lineInfos);
            }
        });
        setAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLineAnimation(null, info.getLineInfo());
            }
        });
        peiYin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPeiYin(info.getLineInfo().getStr());
            }
        });
    }

    /**
     * Menu for a PeiYin unit of the given scene: delete it, regenerate its audio from its text, or
     * change its volume.
     */
    private void showPeiYinMenu(final DrawUnitScene scene, final PeiYinDrawUnit unit) {
        hideMenuItems();
        findViewById(R.id.menu_back).setVisibility(View.VISIBLE);
        LinearLayout listView = (LinearLayout) findViewById(R.id.menu_list_view);
        View removePeiYin = listView.findViewById(R.id.remove_peiyin);
        View reAddPeiYin = listView.findViewById(R.id.re_add_peiyin);
        View changeVolume = listView.findViewById(R.id.change_pei_yin_volume);
        removePeiYin.setVisibility(View.VISIBLE);
        reAddPeiYin.setVisibility(View.VISIBLE);
        changeVolume.setVisibility(View.VISIBLE);
        removePeiYin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PromptDialog(DongHuaVideoActivity.this, "确定要删除吗？", (dialog1, confirm) -> {
                    removePeiYin(scene, unit, dialog1, confirm);
                }).show();
            }

            private void removePeiYin(DrawUnitScene scene, PeiYinDrawUnit unit, Dialog dialog1, boolean confirm) {
                dialog1.dismiss();
                if (confirm) {
                    scene.removePeiYin(unit);
                    DongHuaVideoActivity.this.showMainMenu();
                    progressBar.refreshSceneExtend();
                }
            }
        });
        reAddPeiYin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPeiYinText(unit);
            }
        });
        changeVolume.setOnClickListener(new VolumeClickListener(this, unit));
    }

    /**
     * Menu for one role action. Each button looks up again which role owns the action at click
     * time, because the role's action list can change between the menu opening and the click.
     */
    private void showRoleActionMenu(final DrawUnitScene scene, final DongHuaRoleAction action) {
        hideMenuItems();
        LinearLayout listView = (LinearLayout) findViewById(R.id.menu_list_view);
        findViewById(R.id.menu_back).setVisibility(View.VISIBLE);
        View addKeyFrame = listView.findViewById(R.id.add_key_frame);
        View removeKeyFrame = listView.findViewById(R.id.remove_key_frame);
        View addFixFrame = listView.findViewById(R.id.add_fix_frame);
        View modifyFixFrame = listView.findViewById(R.id.modify_fix_frame);
        View removeFixFrame = listView.findViewById(R.id.remove_fix_frame);
        View mirrorAction = listView.findViewById(R.id.mirror_action);

        addKeyFrame.setVisibility(View.VISIBLE);
        removeKeyFrame.setVisibility(View.VISIBLE);
        addFixFrame.setVisibility(View.VISIBLE);
        modifyFixFrame.setVisibility(View.VISIBLE);
        removeFixFrame.setVisibility(View.VISIBLE);
        mirrorAction.setVisibility(View.VISIBLE);

        // The role that owns the action becomes the touched unit in the role touch view.
        DongHuaRoleDrawUnit unit = null;
        for (DongHuaRoleDrawUnit u : scene.getDongHuaRoles()) {
            if (u.getActions().indexOf(action) > -1) {
                unit = u;
                break;
            }
        }
        roleTouchView.setTouchedDrawUnit(unit);
        selectTouchView(roleTouchView);
        View setAnimation = listView.findViewById(R.id.text_set_animation);
        View addRoleAction = findViewById(R.id.add_role_action);
        View removeRoleAction = findViewById(R.id.remove_role_action);
        addRoleAction.setVisibility(View.VISIBLE);
        removeRoleAction.setVisibility(View.VISIBLE);
        addRoleAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DongHuaRoleDrawUnit unit = null;
                for (DongHuaRoleDrawUnit u : scene.getDongHuaRoles()) {
                    if (u.getActions().indexOf(action) > -1) {
                        unit = u;
                        break;
                    }
                }
                if (unit != null) {
                    editRoleName(unit);
                }
            }
        });
        removeRoleAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PromptDialog(DongHuaVideoActivity.this, "确定要删除吗？", (dialog1, confirm) -> {
                    removeRoleAction(scene, action, dialog1, confirm);
                }).show();
            }

            private void removeRoleAction(DrawUnitScene scene, DongHuaRoleAction action, Dialog dialog1, boolean confirm) {
                dialog1.dismiss();
                if (confirm) {
                    DongHuaRoleDrawUnit unit = null;
                    for (DongHuaRoleDrawUnit u : scene.getDongHuaRoles()) {
                        if (u.getActions().indexOf(action) > -1) {
                            unit = u;
                            break;
                        }
                    }
                    if (unit != null) {
                        ArrayList<DongHuaRoleAction> list = unit.getActions();
                        int index = list.indexOf(action);
                        DrawUnit next = null;
                        // The action after the removed one takes over its begin time, so the
                        // role's timeline keeps no gap; removing the first of 0–2 s and 2–5 s
                        // leaves one action 0–5 s. Removing the last action leaves the previous
                        // ones unchanged.
                        if (++index >= 0 && index < list.size()) {
                            next = list.get(index);
                        }
                        unit.getActions().remove(action);
                        if (next != null) {
                            next.setBeginTimeUs(action.getBeginTimeUs());
                        }
                        // A role with no actions left is removed from the scene.
                        if (unit.getActions().size() == 0) {
                            scene.getDongHuaRoles().remove(unit);
                        }
                        DongHuaVideoActivity.this.showMainMenu();
                        progressBar.refreshSceneExtend();
                    }
                }
            }
        });
        addKeyFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DongHuaRoleDrawUnit unit = null;
                for (DongHuaRoleDrawUnit u : scene.getDongHuaRoles()) {
                    if (u.getActions().indexOf(action) > -1) {
                        unit = u;
                        break;
                    }
                }
                if (unit == null) {
                    Toast.makeText(DongHuaVideoActivity.this, "请在进度条上选中一个动作", Toast.LENGTH_LONG).show();
                } else {
                    long startTime = unit.getBeginTimeUs();
                    long endTime = unit.getEndTimeUs();
                    long addKeyPoint = clock.getPositionUs();
                    if (addKeyPoint >= startTime && addKeyPoint <= endTime) {
                        unit.addKeyFrame(addKeyPoint);
                        progressBar.invalidateSceneExtend();
                    } else {
                        Toast.makeText(DongHuaVideoActivity.this, "请将进度条动到正确的位置", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        removeKeyFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DongHuaRoleDrawUnit unit = null;
                for (DongHuaRoleDrawUnit u : scene.getDongHuaRoles()) {
                    if (u.getActions().indexOf(action) > -1) {
                        unit = u;
                        break;
                    }
                }
                if (unit == null) {
                    return;
                }
                final DongHuaRoleDrawUnit unit2 = unit;
                new PromptDialog(DongHuaVideoActivity.this, "确定删除关键帧吗？", (dialog1, confirm) -> {
                    removeKeyFrame(unit2, dialog1, confirm);
                }).show();
            }

            private void removeKeyFrame(DongHuaRoleDrawUnit unit2, Dialog dialog1, boolean confirm) {
                dialog1.dismiss();
                if (confirm) {
                    if (!unit2.removeSelectedKeyFrame()) {
                        Toast.makeText(DongHuaVideoActivity.this, "请移动进度条，让指针与要删除的关键帧对齐", Toast.LENGTH_LONG).show();
                    } else {
                        progressBar.invalidateSceneExtend();
                    }
                }
            }
        });
        addFixFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DongHuaRoleDrawUnit unit = null;
                for (DongHuaRoleDrawUnit u : scene.getDongHuaRoles()) {
                    if (u.getActions().indexOf(action) > -1) {
                        unit = u;
                        break;
                    }
                }
                if (unit == null) {
                    Toast.makeText(DongHuaVideoActivity.this, "请在进度条上选中一个动作", Toast.LENGTH_LONG).show();
                    return;
                }
                long startTime = unit.getBeginTimeUs();
                long endTime = unit.getEndTimeUs();
                long addKeyPoint = clock.getPositionUs();
                if (addKeyPoint >= startTime && addKeyPoint <= endTime) {
                    // Only one fix frame may cover a given time, so adding at a time already
                    // covered is refused.
                    long[] fixFrame = unit.getFixFrame(addKeyPoint);
                    if (fixFrame != null) {
                        Toast.makeText(DongHuaVideoActivity.this, "当前时间已设置了定格，不能重复设置！", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // A fix frame is added at once from the clock position for 1,000,000 µs,
                    // before the length setting opens, so closing the panel without changes still
                    // keeps it.
                    unit.addFixFrame(addKeyPoint, addKeyPoint + 1000000L);
                    final DongHuaRoleDrawUnit unit2 = unit;
                    SettingDongHuaRoleView view = new SettingDongHuaRoleView(DongHuaVideoActivity.this);
                    // Type 164 carries the slider value as a Float; the fix frame at the same
                    // start is added again with its end at start plus the value times 1000.
                    view.addFixedTimeFragment(0L, new SettingChangedListener() {
                        @Override
                        public void onSettingChanged(int type, Object obj) {
                            if (type == -1) {
                                hideMenuContentLayout();
                                progressBar.invalidateSceneExtend();
                            } else if (type == 164) {
                                float seconds = (Float) obj;
                                unit2.addFixFrame(addKeyPoint, addKeyPoint + (long)(seconds * 1000.0F));
                            }
                        }
                    });
                    showMenuContent(view);
                    pause();
                } else {
                    Toast.makeText(DongHuaVideoActivity.this, "请将进度条动到正确的位置", Toast.LENGTH_LONG).show();
                }
            }
        });
        modifyFixFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DongHuaRoleDrawUnit unit = null;
                for (DongHuaRoleDrawUnit u : scene.getDongHuaRoles()) {
                    if (u.getActions().indexOf(action) > -1) {
                        unit = u;
                        break;
                    }
                }
                if (unit == null) {
                    Toast.makeText(DongHuaVideoActivity.this, "请在进度条上选中一个动作", Toast.LENGTH_LONG).show();
                    return;
                }
                long startTime = unit.getBeginTimeUs();
                long endTime = unit.getEndTimeUs();
                long addKeyPoint = clock.getPositionUs();
                if (addKeyPoint >= startTime && addKeyPoint <= endTime) {
                    final long[] fixFrame = unit.getFixFrame(addKeyPoint);
                    if (fixFrame == null) {
                        Toast.makeText(DongHuaVideoActivity.this, "当前时间没有设置定格，不能修改！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    final DongHuaRoleDrawUnit unit2 = unit;
                    SettingDongHuaRoleView view = new SettingDongHuaRoleView(DongHuaVideoActivity.this);
                    // The panel opens with the existing fix frame's length divided by 1000, and a
                    // change re-adds the frame at its original start.
                    view.addFixedTimeFragment((fixFrame[1] - fixFrame[0]) / 1000L, new SettingChangedListener() {
                        @Override
                        public void onSettingChanged(int type, Object obj) {
                            if (type == -1) {
                                hideMenuContentLayout();
                                progressBar.invalidateSceneExtend();
                            } else if (type == 164) {
                                float seconds = (Float) obj;
                                unit2.addFixFrame(fixFrame[0], fixFrame[0] + (long)(seconds * 1000.0F));
                            }
                        }
                    });
                    showMenuContent(view);
                    pause();
                } else {
                    Toast.makeText(DongHuaVideoActivity.this, "请将进度条动到正确的位置", Toast.LENGTH_LONG).show();
                }
            }
        });
        mirrorAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action == null) {
                    Toast.makeText(DongHuaVideoActivity.this, "请在进度条上选中一个动作", Toast.LENGTH_LONG).show();
                } else {
                    // Mirroring flips the action's horizontal mirror flag each click.
                    action.setMirrorX(!action.isMirrorX());
                }
            }
        });
        removeFixFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DongHuaRoleDrawUnit unit = null;
                for (DongHuaRoleDrawUnit u : scene.getDongHuaRoles()) {
                    if (u.getActions().indexOf(action) > -1) {
                        unit = u;
                        break;
                    }
                }
                if (unit == null) {
                    Toast.makeText(DongHuaVideoActivity.this, "请在进度条上选中一个动作", Toast.LENGTH_LONG).show();
                    return;
                }
                long startTime = unit.getBeginTimeUs();
                long endTime = unit.getEndTimeUs();
                long addKeyPoint = clock.getPositionUs();
                if (addKeyPoint >= startTime && addKeyPoint <= endTime) {
                    final long[] fixFrames = unit.getFixFrame(addKeyPoint);
                    if (fixFrames == null) {
                        Toast.makeText(DongHuaVideoActivity.this, "当前时间没有设置定格，不能删除！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    final DongHuaRoleDrawUnit unit2 = unit;
                    new PromptDialog(DongHuaVideoActivity.this, "确定删除吗？", (dialog1, confirm) -> {
                        removeFixFrame(unit2, fixFrames, dialog1, confirm);
                    }).show();
                } else {
                    Toast.makeText(DongHuaVideoActivity.this, "请将进度条动到正确的位置", Toast.LENGTH_LONG).show();
                }
            }

            // The fix frame is removed by its start time, taken from the range found at the clock
            // position.
            private void removeFixFrame(DongHuaRoleDrawUnit unit2, long[] fixFrames, Dialog dialog1, boolean confirm) {
                dialog1.dismiss();
                if (confirm) {
                    unit2.removeFixFrame(fixFrames[0]);
                    progressBar.invalidateSceneExtend();
                }
            }
        });
        setAnimation.setVisibility(View.VISIBLE);
        setAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DongHuaRoleDrawUnit unit = null;
                for (DongHuaRoleDrawUnit u : scene.getDongHuaRoles()) {
                    if (u.getActions().indexOf(action) > -1) {
                        unit = u;
                        break;
                    }
                }
                if (unit != null) {
                    setImgDrawUnitAnimation(unit);
                }
            }
        });
    }

    /**
     * Chooses the menu for a unit selected on a timeline: null returns to the main menu with no
     * touch selection, and types not listed leave the menu as it is.
     */
    private void onDrawUnitSelected2(DrawUnitScene scene, DrawUnit drawUnit) {
        if (drawUnit == null) {
            showMainMenu();
            selectTouchView(null);
        } else if (drawUnit instanceof DongHuaRoleAction) {
            showRoleActionMenu(scene, (DongHuaRoleAction) drawUnit);
        } else if (drawUnit instanceof MaterialTextLineInfo) {
            showTextMenu((MaterialTextLineInfo) drawUnit);
        } else if (drawUnit instanceof ImgDrawUnit) {
            showImgMenu((ImgDrawUnit) drawUnit);
        } else if (drawUnit instanceof PeiYinDrawUnit) {
            showPeiYinMenu(scene, (PeiYinDrawUnit) drawUnit);
        }
    }

    private void onSceneSelected(DrawUnitScene scene) {
        showMainMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 513 carries recognised words, which become continuous lines spread over the total
        // duration in milliseconds; playback then restarts.
        if (requestCode == 513 && data != null) {
            ArrayList words = (ArrayList) data.getSerializableExtra("words");
            setLineInfos(Subtitle.audioConvertText2LineInfos(words, getTotalDurationUs() / 1000L));
            restartPlayback();
        }

    }

    /**
     * Replaces the contents of continueLineInfos in place with one text unit per line, indexed by
     * position, stores it in the cache info and rebuilds the drawer, then selects the text line
     * layer with no line chosen.
     */
    private void setLineInfos(ArrayList<LineInfo> lineInfos) {
        continueLineInfos.clear();
        for (int i = 0; i < lineInfos.size(); i++) {
            LineInfo info = lineInfos.get(i);
            MaterialTextLineInfo textLineInfo = new MaterialTextLineInfo(info, null, i);
            continueLineInfos.add(textLineInfo);
        }
        av.getDongHuaCacheInfo().setContinueLineInfos(continueLineInfos);

        initLineInfoList();
        textLineListTouchView.setSelected();
        selectTouchView(textLineListTouchView);
        selectLineInfo(null);
    }

    /**
     * An open settings panel is closed first. Otherwise playback is stopped; with no cached scene
     * the AV's root folder is deleted and the editor closes, and otherwise the user is asked
     * whether to keep a draft.
     */
    @Override
    public void onBackPressed() {
        if (menuShowing) {
            hideMenuContentLayout();
        } else {
            pause();
            stopPlayback();
            if (!hasDongHuaCache()) {
                CommUtil.delete(av.getRoot());
                finish();
            } else {
                new PromptDialog(this, "是否保存到草稿箱", (dialog1, confirm) -> {
                    onExitDialogResult(dialog1, confirm);
                }).show();
            }
        }
    }

    /**
     * Freezes the clock and pauses both the background player and MusicPlayer, keeping the player
     * so startPlayback can resume it.
     */
    private void pausePlayback() {
        clock.freeze();
        if (bgPlayer != null) {
            bgPlayer.pause();
        }
        stopBgMusic();
    }

    /**
     * Creates and prepares a looping player for bgMusic, unless one exists or no track is set.
     * Once prepared it seeks to timeMs modulo the track length, so with a 60,000 ms track a start
     * at 70,000 ms begins at 10,000 ms. On completion it starts over; a failing data source
     * releases the player and leaves the field null.
     */
    private void startBgMusic(final long timeMs) {
        if (bgPlayer != null) {
            return;
        }
        if (bgMusic == null) {
            return;
        }
        bgPlayer = new MediaPlayer();
        try {
            bgPlayer.setDataSource(bgMusic.getPath());
            bgPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setVolume(bgMusic.getVolume(), bgMusic.getVolume());
                    int duration = mp.getDuration();
                    long seek = timeMs % duration;
                    mp.seekTo((int) seek);
                    mp.start();
                }
            });
            bgPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            bgPlayer.release();
            bgPlayer = null;
            return;
        }
        bgPlayer.prepareAsync();
    }

    /**
     * Plays the PeiYin unit under timeMs from the matching offset, its begin converted to
     * milliseconds subtracted from timeMs: a unit starting at 3,000,000 µs played at 4200 ms
     * starts 1200 ms in. With no unit, or with the clock frozen, MusicPlayer is stopped.
     */
    private void playPeiYinAt(long timeMs) {
        currentPeiYin = findPeiYinAt(timeMs);
        if (currentPeiYin != null && clock.isPlaying()) {
            long timeCost = timeMs - currentPeiYin.getBeginTimeUs() / 1000L;
            MusicPlayer.get().play(currentPeiYin.getPath(), currentPeiYin.getVolume(), (int) timeCost, false);
        } else {
            MusicPlayer.get().stop();
        }
    }

    /**
     * Regenerates a PeiYin unit's audio from its text; the new path is kept only when MediaInfo
     * can prepare it, and the unit's time range stays as it was.
     */
    private void editPeiYinText(final PeiYinDrawUnit unit) {
        if (unit == null) {
            Toast.makeText(this, "请选择一段配音", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(unit.getText())) {
            Toast.makeText(this, "请输入文字", Toast.LENGTH_LONG).show();
        } else {
            TextToVoiceDialog dialog = new TextToVoiceDialog(this, unit.getText(), false, new TextToVoiceDialog.OnVoiceSelectedListener() {

                @Override
                public void onVoiceSelected(String text, String path) {
                    MediaInfo mediaInfo = new MediaInfo(path);
                    if (mediaInfo.prepare()) {
                        unit.setPath(path);
                        progressBar.refreshSceneExtend();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Needs a background track, whose path is handed to the converter activity.
     */
    private void convertBgAudioToText() {
        if (bgMusic == null) {
            ToastUtils2.showShort(this, "背景音频不存在，请导入背景音频！");
            return;
        }
        AudioConvertTextActivity.start(activity, bgMusic.getPath(), false);
    }

    /**
     * At least one scene must remain, since updateDuration and appendScene read the last scene.
     */
    private void removeSelectedScene() {
        if (scenes.size() == 1) {
            Toast.makeText(this, "最后一个场景不能删除", Toast.LENGTH_LONG).show();
        } else {
            final DrawUnitScene selectedDrawUnitScene = progressBar.getSelectedDrawUnitScene();
            if (selectedDrawUnitScene == null) {
                Toast.makeText(this, "请选择一个场景", Toast.LENGTH_LONG).show();
                return;
            }
            new PromptDialog(this, "确定删除场景吗？", (dialog1, confirm) -> {
                removeScene2(selectedDrawUnitScene, dialog1, confirm);
            }).show();
        }
    }

    /**
     * Opens the role panel on the role's name, with ActionSelectCallback handling what is picked
     * there.
     */
    private void editRoleName(DongHuaRoleDrawUnit unit) {
        SettingDongHuaRoleView view = new SettingDongHuaRoleView(DongHuaVideoActivity.this);
        view.addFragment(unit.getName(), new ActionSelectCallback(this, unit));
        showMenuContent(view);
    }

    /**
     * Stops everything, then starts a fresh pad from zero 200 ms later; the stop releases bgPlayer
     * so startBgMusic can build a new player for the current track.
     */
    final void restartPlayback() {
        stopPlayback();
        progressBar.pause();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                startDrawPad(0L);
                progressBar.start();
            }
        }, 200L);
    }

    /**
     * Opens the role picker for the selected scene: the series from the server, each a page of
     * roles, and the local page; a picked role is added to the scene by MaterialSelectCallback.
     */
    private void addRole() {
        DrawUnitScene scene = progressBar.getSelectedDrawUnitScene();
        if (scene == null) {
            Toast.makeText(DongHuaVideoActivity.this, "请选择一个场景", Toast.LENGTH_LONG).show();
            return;
        }
        SettingDongHuaRoleView view = new SettingDongHuaRoleView(DongHuaVideoActivity.this);
        view.setUpRoleXiLie(new MaterialSelectCallback(this, scene));
        showMenuContent(view);
    }

    /**
     * Opens the announcer panel for the selected scene; ImageSelectCallback adds what is picked to
     * that scene.
     */
    private void addAnnouncer() {
        DrawUnitScene scene = progressBar.getSelectedDrawUnitScene();
        if (scene == null) {
            Toast.makeText(DongHuaVideoActivity.this, "请选择一个场景", Toast.LENGTH_LONG).show();
            return;
        }
        SettingHandDrawAnnouncerView v = new SettingHandDrawAnnouncerView(this);
        v.setUp(new ImageSelectCallback(this, scene));
        showMenuContent(v);
    }

    /**
     * Shows the scene-level items and rebinds the PeiYin button with no text, because showTextMenu
     * binds the same button to a line's text.
     */
    private void showMainMenu() {
        hideMenuItems();
        LinearLayout listView = (LinearLayout) findViewById(R.id.menu_list_view);
        listView.findViewById(R.id.mTextMenu).setVisibility(View.VISIBLE);
        listView.findViewById(R.id.change_bg_volume).setVisibility(View.VISIBLE);
        listView.findViewById(R.id.menuAddShape).setVisibility(View.VISIBLE);
        listView.findViewById(R.id.menuTemplate).setVisibility(View.VISIBLE);
        listView.findViewById(R.id.menuBackground).setVisibility(View.VISIBLE);
        listView.findViewById(R.id.menuImportAudio).setVisibility(View.VISIBLE);
        listView.findViewById(R.id.addText).setVisibility(View.VISIBLE);
        listView.findViewById(R.id.add_img_draw_unit).setVisibility(View.VISIBLE);
        listView.findViewById(R.id.menuAddAnnouncer).setVisibility(View.VISIBLE);
        listView.findViewById(R.id.huai_jiu_person).setVisibility(View.VISIBLE);
        listView.findViewById(R.id.add_role).setVisibility(View.VISIBLE);
        listView.findViewById(R.id.transition_ani).setVisibility(View.VISIBLE);
        listView.findViewById(R.id.add_scene).setVisibility(View.VISIBLE);
        listView.findViewById(R.id.remove_scene).setVisibility(View.VISIBLE);
        listView.findViewById(R.id.peiyin).setVisibility(View.VISIBLE);
        listView.findViewById(R.id.voice_effect).setVisibility(View.VISIBLE);
        findViewById(R.id.peiyin).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addPeiYin(null);
            }
        });
        findViewById(R.id.menu_back).setVisibility(View.GONE);
    }

    private void addCircle(DrawUnitScene scene) {
        // Shapes start 300 units wide in the 600-unit-wide layout space with the preview's aspect,
        // so on a 16:9 preview the height is 168.75; they are timed to the whole scene.
        BaseShape shape = Circle.createShape(300.0F, drawPadView.getHeight() * 300.0F / drawPadView.getWidth());
        initUnitTime(scene, shape);
        scene.addDrawUnit(shape);
        progressBar.refreshSceneExtend();
    }

    /**
     * Saves only when at least one scene exists, storing the total duration in milliseconds on av
     * before writing the draft; it is called from export and from the clock's periodic save.
     */
    private void saveDraft() {
        if (hasDongHuaCache()) {
            av.setDuration(getTotalDurationUs() / 1000L);
            LocalData.get().saveCacheAV(null);
            LocalData.get().saveAVToDraft(av);
        }
    }

    private void addCornerRectangle(DrawUnitScene scene) {
        BaseShape shape = CornerRectangle.createShape(300.0F, drawPadView.getHeight() * 300.0F / drawPadView.getWidth());
        initUnitTime(scene, shape);
        scene.addDrawUnit(shape);
        progressBar.refreshSceneExtend();
    }

    /**
     * Moves the pad run time, the clock and the background player to timeUs and restarts PeiYin
     * audio there; before any pad has started it does nothing. Errors from the player's seek are
     * only logged.
     */
    private void seekTo(long timeUs) {
        if (!playing) {
            return;
        }
        drawPadView.resetDrawPadRunTime(timeUs);
        clock.setPositionUs(timeUs);
        if (bgPlayer != null) {
            try {
                bgPlayer.seekTo((int)(timeUs / 1000L));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        playPeiYinAt(timeUs / 1000L);
    }

    /**
     * Opens the picker for the selected scene; TextSelectCallback adds the pick to that scene.
     */
    private void addHuaiJiuPerson() {
        final DrawUnitScene scene = progressBar.getSelectedDrawUnitScene();
        if (scene == null) {
            Toast.makeText(DongHuaVideoActivity.this, "请选择一个场景", Toast.LENGTH_LONG).show();
            return;
        }
        SettingBackgroundView v = new SettingBackgroundView(this);
        v.setUpForHuaiJiuPerson(new TextSelectCallback(this, scene));
        showMenuContent(v);
    }

    /**
     * Background picker for the selected scene. Type -1 closes the panel; type 7 removes every
     * background image and sets a colour; type 8 loads an image as the background, timed to the
     * whole scene, clears the colour and restarts playback.
     */
    private void setBackground() {
        final DrawUnitScene scene = progressBar.getSelectedDrawUnitScene();
        if (scene == null) {
            Toast.makeText(DongHuaVideoActivity.this, "请选择一个场景", Toast.LENGTH_LONG).show();
            return;
        }
        // The panel is cleared first; showMenuContent then adds the new view.
        menuContentLayout.removeAllViews();
        SettingBackgroundView v = new SettingBackgroundView(DongHuaVideoActivity.this);
        v.setUpForDongHuaBg(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object obj) {
                if (type == -1) {
                    hideMenuContentLayout();
                } else if (type == 7) {
                    MenuAction action = (MenuAction) obj;
                    scene.setImgBackground(DongHuaVideoActivity.this, null);//删除所有的背景
                    scene.setBgColor(action.getValue());
                } else if (type == 8) {
                    MenuAction action = (MenuAction) obj;
                    String path = action.getValue();
                    Observable observable = Observable.create((e) -> loadImageBackground(scene, path, e));
                    showProgressDialog(false, "素材导入中");
                    ObservableDecorator.decorateRx2(observable).subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            dismissProgressDialog();
                            restartPlayback();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissProgressDialog();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
            }

            // Runs inside the Observable; setImgBackground may return null, and then only the
            // colour is cleared.
            private void loadImageBackground(DrawUnitScene scene, String path, ObservableEmitter e) throws Exception {
                ImgDrawUnit bgImg = scene.setImgBackground(DongHuaVideoActivity.this, path);
                if (bgImg != null) {
                    initUnitTime(scene, bgImg);
                }
                scene.setBgColor(null);
                e.onNext(true);
            }
        });
        showMenuContent(v);
    }

    private void addImgDrawUnit() {
        DrawUnitScene scene = progressBar.getSelectedDrawUnitScene();
        if (scene == null) {
            Toast.makeText(DongHuaVideoActivity.this, "请选择一个场景", Toast.LENGTH_LONG).show();
            return;
        }
        MediaSelector selector = new MediaSelector(this);
        selector.selectElement(new CapturedMediaCallback(this, scene));
    }

    /**
     * Gives a new unit the scene's full range; null is ignored.
     */
    final void initUnitTime(DrawUnitScene scene, DrawUnit unit) {
        if (unit != null) {
            unit.setBeginTimeUs(scene.getBeginTimeUs());
            unit.setEndTimeUs(scene.getEndTimeUs());
        }
    }

    private void addLine(DrawUnitScene scene) {
        BaseShape shape = Line.createShape(300.0F, drawPadView.getHeight() * 300.0F / drawPadView.getWidth());
        initUnitTime(scene, shape);
        scene.addDrawUnit(shape);
        progressBar.refreshSceneExtend();
    }

    /**
     * Transition picker: type 143 applies the chosen type to every scene and type 142 to the
     * selected one only. drawScene reads the type from the scene before the transition, so a
     * scene's type governs how the next scene enters.
     */
    private void showTransitionMenu() {
        final DrawUnitScene scene = progressBar.getSelectedDrawUnitScene();
        if (scene == null) {
            Toast.makeText(DongHuaVideoActivity.this, "请选择一个场景", Toast.LENGTH_LONG).show();
            return;
        }
        SettingBackgroundView setView = new SettingBackgroundView(this);
        setView.setUpForBookPageTransition(scene.getTranslateAnimationType(), new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object obj) {
                if (type == -1) {
                    hideMenuContentLayout();
                } else if (type == 143) {
                    int animationType = (Integer) obj;
                    if (scenes != null) {
                        for (DrawUnitScene sc : scenes) {
                            sc.setTranslateAnimationType(animationType);
                        }
                    }
                } else if (type == 142) {
                    int animationType = (Integer) obj;
                    scene.setTranslateAnimationType(animationType);
                }
            }
        });
        showMenuContent(setView);
    }

    /**
     * Pauses playback and the progress bar together; lifecycle, selection and editing callbacks
     * use this.
     */
    final void pause() {
        pausePlayback();
        progressBar.pause();
    }

    /**
     * Adds text-to-voice audio to the selected scene, starting where the scene's last PeiYin ends
     * and clipped to the scene's end. With a scene ending at 10,000,000 µs, a last unit ending at
     * 8,000,000 and a 3-second clip, the new unit runs from 8,000,000 to 10,000,000 µs.
     */
    private void addPeiYin(String content) {
        DrawUnitScene scene = progressBar.getSelectedDrawUnitScene();
        if (scene == null) {
            Toast.makeText(DongHuaVideoActivity.this, "请选择一个场景", Toast.LENGTH_LONG).show();
            return;
        }
        if (content == null) {
            content = "";
        }
        TextToVoiceDialog dialog = new TextToVoiceDialog(DongHuaVideoActivity.this, content, false, new TextToVoiceDialog.OnVoiceSelectedListener() {
            @Override
            public void onVoiceSelected(String text, String path) {
                MediaInfo mediaInfo = new MediaInfo(path);
                if (mediaInfo.prepare()) {
                    long durationUs = (long)(mediaInfo.aDuration * 1000.0F * 1000.0F);
                    long beginTimeUs = scene.getLastPeiYinEndTimeUs();
                    long endTimeUs = beginTimeUs + durationUs;
                    if (endTimeUs > scene.getEndTimeUs()) {
                        endTimeUs = scene.getEndTimeUs();
                    }
                    PeiYinDrawUnit unit = new PeiYinDrawUnit(text, path, beginTimeUs, endTimeUs);
                    scene.addPeiYin(unit);
                    progressBar.refreshSceneExtend();
                }
            }
        });
        dialog.show();
    }

    /**
     * Sound effect picker for the selected scene. The last effect chosen or previewed is
     * remembered, and closing the panel adds it as a PeiYin unit after the scene's last one,
     * clipped like addPeiYin.
     */
    private void showVoiceEffectMenu() {
        final DrawUnitScene scene = progressBar.getSelectedDrawUnitScene();
        if (scene == null) {
            Toast.makeText(DongHuaVideoActivity.this, "请选择一个场景", Toast.LENGTH_LONG).show();
            return;
        }
        VoiceEffectSettingView setView = new VoiceEffectSettingView(this);
        setView.setUpForDongHuaVideo(new SettingChangedListener() {

            // Path of the effect to add when the panel closes; types 115 and 109 clear it, types
            // 114 and 108 preview and keep it, and type 107 keeps a music path without preview.
            private String effectPath;

            @Override
            public void onSettingChanged(int type, Object obj) {
                if (type == -1) {
                    // 返回时把试听过的音效加为配音
                    if (!TextUtils.isEmpty(effectPath)) {
                        MediaInfo mediaInfo = new MediaInfo(effectPath);
                        if (mediaInfo.prepare()) {
                            long durationUs = (long)(mediaInfo.aDuration * 1000.0F * 1000.0F);
                            long beginTimeUs = scene.getLastPeiYinEndTimeUs();
                            long endTimeUs = beginTimeUs + durationUs;
                            if (endTimeUs > scene.getEndTimeUs()) {
                                endTimeUs = scene.getEndTimeUs();
                            }
                            PeiYinDrawUnit unit = new PeiYinDrawUnit("音效", effectPath, beginTimeUs, endTimeUs);
                            scene.addPeiYin(unit);
                            progressBar.refreshSceneExtend();
                        }
                    }
                    hideMenuContentLayout();
                } else if (type == 115 || type == 109) {
                    MusicPlayer.get().stop();
                    effectPath = "";
                } else if (type == 114 || type == 108) {
                    MenuAction action = (MenuAction) obj;
                    MusicPlayer.get().stop();
                    MusicPlayer.get().play(action.getValue());
                    effectPath = action.getValue();
                } else if (type == 107) {
                    Music music = (Music) obj;
                    effectPath = music.getPath();
                }
            }
        });
        showMenuContent(setView);
    }

    private void addRing(DrawUnitScene scene) {
        BaseShape shape = Ring.createShape(300.0F, drawPadView.getHeight() * 300.0F / drawPadView.getWidth());
        initUnitTime(scene, shape);
        scene.addDrawUnit(shape);
        progressBar.refreshSceneExtend();
    }

    /**
     * Renders the timeline to a video: saves the draft, sizes the output from the chosen height
     * and the preview's shape, adds every PeiYin unit and the track as audio layers at their begin
     * times, and draws scenes and continuous lines on a canvas layer for each frame.
     */
    private void exportVideo(int resolutionHeight, int fps) {

        exporting=true;

        saveDraft();
        // getComposeDestSize returns width then height for the output.
        int[] size = getComposeDestSize(resolutionHeight, drawPadView.getWidth(), drawPadView.getHeight());
        int width = size[0];
        int height = size[1];
        DrawPadAllExecute2 execute = null;
        try {
            execute = new DrawPadAllExecute2(this, width, height, getTotalDurationUs());
            execute.setFrameRate(fps);
        } catch (Exception e) {
            e.printStackTrace();
            exporting = false;
            dismissProgressDialog();
            showToast("视频合成失败，请重试~");
            return;
        }

        ArrayList<PeiYinDrawUnit> yins = getAllPeiYinUnits();
        if (yins != null && yins.size() > 0) {
            for (PeiYinDrawUnit un : yins) {
                // Each audio layer starts at the unit's begin on the timeline and lasts the unit's
                // length, read from the start of its file.
                AudioLayer layer = execute.addAudioLayer(un.getPath(), un.getBeginTimeUs(), 0L, un.getEndTimeUs() - un.getBeginTimeUs());
                if (layer != null) {
                    layer.setVolume(un.getVolume());
                }
            }
        }
        if (bgMusic != null) {
            AudioLayer layer = execute.addAudioLayer(bgMusic.getPath(), bgMusic.getBeginTimeUs(), 0L, bgMusic.getEndTimeUs() - bgMusic.getBeginTimeUs());//背景音乐
            if (layer != null) {
                layer.setVolume(bgMusic.getVolume());
            }
        }

        execute.setOnBridaTixSDKProgressListener(new OnBridaTixSDKProgressListener() {
            @Override
            public void onBridaTixSDKProgress(long presentationTimeUs, int percent) {
                showProgressDialog("视频合成中，进度" + percent + "%");
            }
        });
        execute.setOnBridaTixSDKCompletedListener(new OnBridaTixSDKCompletedListener() {
            @Override
            public void onBridaTixSDKCompleted(final String dstVideo) {
                // Every end path, completed or failed, clears exporting and closes the progress
                // dialog; an empty output path counts as a failure.
                exporting=false;
                dismissProgressDialog();
                if (!TextUtils.isEmpty(dstVideo)) {
                    VideoPreviewActivity.start(activity, dstVideo, "", 17, true);
                } else {
                    showToast("视频合成失败，请重试~");
                }
            }
        });
        execute.setOnBridaTixSDKErrorListener(new OnBridaTixSDKErrorListener() {
            @Override
            public void onBridaTixSDKError(int erroType) {
                dismissProgressDialog();
                exporting=false;
                showToast("视频合成失败，请重试~");
            }
        });
        CanvasLayer canvasLayer = execute.addCanvasLayer();
        canvasLayer.addCanvasRunnable(new CanvasRunnable() {
            @Override
            public void onDrawCanvas(CanvasLayer canvasLayer, Canvas canvas, long currentTimeUs) {
                // The same drawScene the preview uses draws each export frame, so transitions
                // match the preview.
                drawScene(canvas, currentTimeUs);
                if (lineInfoDrawer != null) {
                    canvas.save();
                    // Lines are laid out in 600 units of width, so a 1080-pixel-wide output frame
                    // scales them by 1.8.
                    float scale = canvas.getWidth() / 600.0F;
                    canvas.scale(scale, scale);
                    lineInfoDrawer.draw(canvas, currentTimeUs);
                    canvas.restore();

                }
            }
        });
        execute.start();
    }

    /**
     * Sizes the pad to the preview and, once the size is applied, starts it with two canvas
     * layers: the first keeps PeiYin audio and the background touch view matched to the clock, the
     * second advances the clock and draws. The cached AV is written on a separate thread each time
     * this runs.
     */
    private void startDrawPad(final long timeUs) {

        drawPadView.setDrawPadSize(drawPadView.getWidth(), drawPadView.getHeight(), new onDrawPadSizeChangedListener() {
            @Override
            public void onSizeChanged(int viewWth, int viewHeight) {

                // When the pad fails to start, none of the layers or the clock are set up and
                // playing stays false.
                if (drawPadView.startDrawPad()) {
                    startBgMusic(timeUs / 1000L);
                    if (clock != null) {
                        clock.start();
                        // The clock restarts at zero, while the track starts at timeUs in
                        // milliseconds; every caller passes zero.
                        clock.setPositionUs(0);
                    }
                    playPeiYinAt(clock.getPositionUs() / 1000L);
                    CanvasLayer canvasLayer = drawPadView.addCanvasLayer();
                    canvasLayer.addCanvasRunnable(new CanvasRunnable() {
                        @Override
                        public void onDrawCanvas(CanvasLayer canvasLayer, Canvas canvas, long currentTimeUs) {
                            if (exporting){
                                return;
                            }
                            if (clock == null) {
                                return;
                            }
                            long timeUs = clock.getPositionUs();
                            // When the unit under the clock differs from the one playing, PeiYin
                            // audio is switched on the UI thread.
                            PeiYinDrawUnit un = findPeiYinAt(timeUs / 1000L);//当前配音变化时重新播放。
                            if (un != currentPeiYin) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        playPeiYinAt(clock.getPositionUs() / 1000L);
                                    }
                                });
                            }
                            if (scenes != null) {
                                for (int i = 0; i < scenes.size(); i++) {
                                    DrawUnitScene scene = scenes.get(i);
                                    // The background touch view follows the scene under the clock,
                                    // so touches edit that scene's materials.
                                    if (timeUs >= scene.getBeginTimeUs() && timeUs < scene.getEndTimeUs()) {
                                        bgTouchView.setData(scene.getMaterialDrawer(), templateOperateListener);
                                        break;
                                    }
                                }
                            }
                        }
                    });

                    canvasLayer = drawPadView.addCanvasLayer();
                    canvasLayer.addCanvasRunnable(new CanvasRunnable() {//绘制主层
                        @Override
                        public void onDrawCanvas(CanvasLayer canvasLayer, Canvas canvas, long currentTimeUs) {
                            if (exporting){
                                return;
                            }
                            if (clock == null) {
                                return;
                            }
                            // Each frame advances the clock by one tick before it is read.
                            clock.tick();
                            long timeUs = clock.getPositionUs();
                            long totalUs = getTotalDurationUs();
                            // Past the end, playback wraps by seeking to the position modulo the
                            // total; with a 10,000,000 µs total, 10,020,000 µs seeks to 20,000 µs
                            // and the frame is skipped.
                            if (timeUs > totalUs) {
                                seekTo(timeUs % totalUs);
                                return;
                            } else {
                                if (drawPadView.isRunning()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.setProgress(timeUs * 1.0F / getTotalDurationUs());
                                        }
                                    });
                                }
                            }

                            // The key point panel shows the clock position in seconds, e.g.
                            // 2,500,000 µs shows 2.5.
                            if (mSettingWordKadianView != null) {
                                mSettingWordKadianView.setTimeSeconds(timeUs / 1000000.0F);
                            }

                            MaterialTextLineInfo unit = null;
                            try {
                                DrawUnitScene scene = drawScene(canvas, timeUs);
                                if (scene != null) {
                                    // The foreground and role touch views are rebound each frame
                                    // to the scene being drawn, so touches always act on the
                                    // visible scene.
                                    fgTouchView.setData(scene.getMaterialDrawer(), templateOperateListener);
                                    roleTouchView.setData(scene.getDongHuaRoleDrawer(), roleOperateListener);
                                }
                                if (lineInfoDrawer != null) {
                                    canvas.save();
                                    float scale = canvas.getWidth() / 600.0F;
                                    canvas.scale(scale, scale);
                                    unit = lineInfoDrawer.draw(canvas, timeUs);
                                    canvas.restore();
                                }
                                bgTouchView.postInvalidate();
                                fgTouchView.postInvalidate();
                                textLineListTouchView.refresh(unit);
                                roleTouchView.postInvalidate();
                                progressBar.refreshViews();
                            } catch (Exception e) {

                            }
                        }
                    });
                    drawPadView.resumeDrawPad();
                    drawPadView.resetDrawPadRunTime(timeUs);
                    playing = true;
                }
            }
        });
        // Runs on a new thread each time the pad starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalData.get().saveCacheAV(av);
            }
        }).start();
    }

    /**
     * Stops the pad, resets the clock to zero, releases the background player and stops PeiYin
     * audio; playing becomes false, so seekTo is ignored until the next startDrawPad.
     */
    private void stopPlayback() {
        drawPadView.stopDrawPad();
        clock.freeze();
        clock.setPositionUs(0);
        if (bgPlayer != null) {
            bgPlayer.release();
            bgPlayer = null;
        }
        stopBgMusic();
        playing = false;
    }

    /**
     * Inserts a five-second scene before the selected one, taking its index and begin time, and
     * pushes the selected and later scenes back by five seconds with their units. Selecting scene
     * 2 at 5–10 s gives a new scene 2 at 5–10 s and moves the old one to scene 3 at 10–15 s.
     */
    private void addScene2() {
        DrawUnitScene selectedDrawUnitScene = progressBar.getSelectedDrawUnitScene();
        if (selectedDrawUnitScene == null) {
            Toast.makeText(DongHuaVideoActivity.this, "请选择一个场景", Toast.LENGTH_LONG).show();
            return;
        }
        int index = scenes.indexOf(selectedDrawUnitScene);//在加完后的index。
        long beginTimeUs = 0L;
        if (index == 0) {
            beginTimeUs = 0L;
        } else {
            beginTimeUs = selectedDrawUnitScene.getBeginTimeUs();
        }
        String name = "场景" + (index + 1);
        long mScenePeriodUs = 5000000L;
        long durationUs = mScenePeriodUs;
        long endTimeUs = beginTimeUs + durationUs;
        final DrawUnitScene scene = new DrawUnitScene(name, beginTimeUs, endTimeUs);
        scene.initBgTemplate(this, isVertical);
        for (int i = index; i < scenes.size(); i++) {
            DrawUnitScene s = scenes.get(i);
            if (s != null) {
                s.setName("场景" + (i + 2));
                // Scene ranges and unit times are both shifted so the units stay inside their
                // scenes.
                s.setBeginTimeUs(s.getBeginTimeUs() + mScenePeriodUs);
                s.setEndTimeUs(s.getEndTimeUs() + mScenePeriodUs);
                shiftSceneUnits(s, mScenePeriodUs);
            }
        }
        scenes.add(index, scene);
        // The new scene's info goes in at the same index in av's cache list.
        av.getDongHuaCacheInfo().getScenes().add(index, scene.getInfo());
        updateDuration();
    }

    /**
     * Stops MusicPlayer, which plays PeiYin audio and effect previews; the background track uses
     * bgPlayer and is handled separately.
     */
    private void stopBgMusic() {
        MusicPlayer.get().stop();
    }

    /**
     * Shape picker for the given scene; each shape is added through its matching add method.
     */
    private void showAddShapeMenu(final DrawUnitScene scene) {
        ShapeSelectDialog dialog = new ShapeSelectDialog(DongHuaVideoActivity.this);
        dialog.setShapeListener(new ShapeSelectDialog.ShapeSelectListener() {

            @Override
            public void onCornerRectangleSelected() {
                addCornerRectangle(scene);
            }

            @Override
            public void onLineSelected() {
                addLine(scene);
            }

            @Override
            public void onRingSelected() {
                addRing(scene);
            }

            @Override
            public void onRoundRectangleSelected() {
                addRoundRectangle(scene);
            }

            @Override
            public void onCircleSelected() {
                addCircle(scene);
            }

        });
        dialog.show();
    }


    /**
     * Adds a default text unit at vertical offset zero to the scene and rebuilds the texts so it
     * shows at once.
     */
    private void addText(DrawUnitScene scene) {
        String content = "添加文字";
        int offset = 0;
        addTextUnit(scene, content, offset);

        refreshTexts(scene);
    }

    /**
     * Builds a text line in the default font, size 70, wrapped at 600 layout units and offset
     * vertically by offset, and adds it to the scene for the scene's whole range.
     */
    private void addTextUnit(DrawUnitScene scene, String content, int offset) {
        LineInfo drawUnit = new LineInfo();
        drawUnit.setStr(content);
        drawUnit.updateId();
        drawUnit.setFontPath(FileManager.get().getDefaultFontPath());
        drawUnit.setTextSize(70);
        drawUnit.setSubLineMaxWidth(600);
        drawUnit.setTextColor("#FEE231");
        drawUnit.setOffsetY(offset);
        MaterialTextLineInfo unit = new MaterialTextLineInfo(drawUnit, null, 0);
        initUnitTime(scene, unit);
        scene.addDrawUnit(unit);
    }

    /**
     * Gives the preview and the touch container the same ratio, 9:16 for vertical and 16:9
     * otherwise, so touches and drawing use the same area.
     */
    private void updateScreenRatio() {
        if (isVertical) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) drawPadView.getLayoutParams();
            params.dimensionRatio = "9:16";
            drawPadView.setLayoutParams(params);
            params = (ConstraintLayout.LayoutParams) touchViewContainer.getLayoutParams();
            params.dimensionRatio = "9:16";
            touchViewContainer.setLayoutParams(params);
        } else {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) drawPadView.getLayoutParams();
            params.dimensionRatio = "16:9";
            drawPadView.setLayoutParams(params);
            params = (ConstraintLayout.LayoutParams) touchViewContainer.getLayoutParams();
            params.dimensionRatio = "16:9";
            touchViewContainer.setLayoutParams(params);
        }
    }

    /**
     * Adds a five-second scene after the last one, numbered after the current count; after a last
     * scene ending at 10,000,000 µs it spans 10,000,000 to 15,000,000 µs.
     */
    private void appendScene() {
        DrawUnitScene lastScene = scenes.get(scenes.size() - 1);
        long beginTimeUs = lastScene.getEndTimeUs();
        String name = "场景" + (scenes.size() + 1);
        long mScenePeriodUs = 5000000L;
        long durationUs = mScenePeriodUs;
        long endTimeUs = beginTimeUs + durationUs;
        final DrawUnitScene scene = new DrawUnitScene(name, beginTimeUs, endTimeUs);
        scene.initBgTemplate(this, isVertical);
        scenes.add(scene);
        av.getDongHuaCacheInfo().getScenes().add(scene.getInfo());
        updateDuration();
    }

    /**
     * Re-lays out the scene's texts and the continuous lines, then redraws the touch views and
     * scene strip 50 ms later; a null scene skips only the scene's texts.
     */
    protected void refreshTexts(DrawUnitScene scene) {
        if (scene != null) {
            scene.initText(this);
        }
        if (lineInfoDrawer != null) {
            lineInfoDrawer.initText(this);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bgTouchView.postInvalidate();
                fgTouchView.postInvalidate();
                if (textLineListTouchView != null) {
                    textLineListTouchView.postInvalidate();
                }
                progressBar.refreshSceneExtend();
            }
        }, 50L);
    }

    /**
     * Slides the panel down and the bottom bar back, then empties the panel and sets its height to
     * zero when the 300 ms animation ends. menuShowing is cleared first, even when the panel is
     * already empty.
     */
    @Override
    protected void hideMenuContentLayout() {
        menuShowing = false;
        if (menuContentLayout.getChildCount() == 0) {
            return;
        }
        int height = menuContentLayout.getHeight();
        Animator bottomAni = ObjectAnimator.ofFloat(menuContentLayout, "translationY", 0, height);
        bottomAni.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuContentLayout.removeAllViews();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuContentLayout.getLayoutParams();
                params.height = 0;
                menuContentLayout.setLayoutParams(params);
            }
        });
        Animator topAni = ObjectAnimator.ofFloat(bottomLayout, "translationY", bottomLayout.getTranslationY(), 0);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300L);
        set.playTogether(bottomAni, topAni);
        set.start();
    }

    private void addRoundRectangle(DrawUnitScene scene) {
        BaseShape shape = RoundRectangle.createShape(300.0F, drawPadView.getHeight() * 300.0F / drawPadView.getWidth());
        initUnitTime(scene, shape);
        scene.addDrawUnit(shape);
        progressBar.refreshSceneExtend();
    }

    /**
     * Sets the editor layout; views are looked up in initViews.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dong_hua_video);
    }

    /**
     * Stops the pad, clock and audio when the editor is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlayback();
        progressBar.pause();
    }

    /**
     * After key points change the progress bar redraws its line list.
     */
    @Override
    protected void onLineKadianFinish() {
        progressBar.invalidateLineInfoList();
    }

    /**
     * Leaving the screen pauses playback but keeps the pad, so it can resume from the same
     * position.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pause();
    }

    /**
     * Text changes rebuild the texts of the selected scene and the continuous lines.
     */
    @Override
    protected void onTextChange() {
        refreshTexts(progressBar.getSelectedDrawUnitScene());
    }

    /**
     * The clock's speed scales how far each tick moves. The player's speed can only be set from
     * API level 23; setting a non-zero speed there can start the player, so it is paused again
     * while the clock is frozen.
     */
    @Override
    protected void setPlaySpeed(float speed) {
        clock.setSpeed(speed);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (bgPlayer != null) {
                PlaybackParams params = bgPlayer.getPlaybackParams();
                params.setSpeed(speed);
                bgPlayer.setPlaybackParams(params);
                if (!clock.isPlaying()) {
                    bgPlayer.pause();
                }
            }
        }
    }

    /**
     * Replaces the panel content and slides it up over 300 ms. The panel is 200 dp tall; for the
     * key point view it is 250 dp, and the bottom bar is lifted by 200 dp.
     */
    @Override
    protected void showMenuContent(View v) {
        menuContentLayout.removeAllViews();
        menuShowing = true;
        int height = ScreenUtils.dp2px(this, 200.0F);
        int surplusHeight = 0;
        if (mSettingWordKadianView != null && mSettingWordKadianView == v) {
            height = ScreenUtils.dp2px(this, 250.0F);
            surplusHeight = ScreenUtils.dp2px(this, 200.0F);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuContentLayout.getLayoutParams();
        params.height = height;
        menuContentLayout.setLayoutParams(params);
        menuContentLayout.setTranslationY(height);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        menuContentLayout.removeAllViews();
        menuContentLayout.addView(v, params);
        Animator bottomAni = ObjectAnimator.ofFloat(menuContentLayout, "translationY", height, 0);
        bottomAni.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuContentLayout.setTranslationY(0);
            }
        });
        Animator topAni = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0, -surplusHeight);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300L);
        set.playTogether(bottomAni, topAni);
        set.start();
    }

    /**
     * 播放时钟：每绘制一帧推进一次播放位置（按25帧/秒和播放速度计算），
     * 另有计数器，每60帧自动保存一次草稿。
     */
    public class PlaybackClock extends Thread {

        /**
         * Tick counter for the periodic save, advanced by 1,000,000 per tick and reset after
         * passing 60,000,000.
         */
        private long positionUs = 0L;
        /**
         * Playback position in microseconds, the value getPositionUs returns; it moves only in
         * tick or setPositionUs.
         */
        private long positionUs2;
        private boolean paused = false;
        private float speed = 1.0F;

        public long getPositionUs() {
            return positionUs2;
        }

        public boolean isPlaying() {
            return !paused;
        }

        /**
         * Advances the save counter on every call, paused or not, and the position only when
         * playing. From zero the counter reaches 61,000,000 on the 61st call, which exceeds
         * 60,000,000, so it resets and saves the draft.
         */
        public void tick() {
            positionUs += 1000000L;
            if (positionUs > 60000000L) {
                positionUs = 0L;
                saveDraft();
            }
            if (paused) {
                return;
            }
            // One tick moves speed × 1,000,000 / 25 µs: 40,000 µs at speed 1 and 80,000 µs at
            // speed 2.
            positionUs2 = (long) (positionUs2 + speed * 1000.0F * 1000.0F / 25.0F);
        }

        public void freeze() {
            paused = true;
        }

        public void setPositionUs(long positionUs) {
            this.positionUs2 = positionUs;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        /**
         * Overrides Thread.start without calling super, so calling it only clears the paused flag;
         * the clock moves only through tick calls from the main draw layer.
         */
        @Override
        public void start() {
            paused = false;

        }
    }

    /** Declared here so that the prompt's listener in this package may call it. */
    @Override
    protected void setLineAnimation(ArrayList<LineInfo> lineInfoList, LineInfo info) {
        super.setLineAnimation(lineInfoList, info);
    }

    /**
     * Receives a new volume from showBgVolumeMenu's slider.
     */
    public interface VolumeListener {
        void onVolumeChanged(float volume);
    }
}
