/*
 * Runs a video editing screen on an LSOEditPlayer. It builds a composition from one source file or
 * from a saved draft, then lets the user add concat clips, overlay layers, audio, APNG stickers
 * and subtitles, and export the result. Menus and slide-up panels report changes through
 * SettingChangedListener callbacks, which act on the item selected in the concat strip or, failing
 * that, the overlay strip. Per-layer metadata lives in the static KeyFrameStore and
 * AudioLayerConfig caches, and saveEditCache folds it with the subtitle and sticker lists into an
 * EditCache on draftAv. A render-frame listener applies key frames before every frame.
 */
package com.dalmeren.subtitles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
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

import utils.BitmapFileUtils;
import com.dalrivio.publik.utils.FileUtils2;
import utils.PermissionUtils;
import app.resource.ResourceUtils;
import app.util.ScreenUtils;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.ResolutionDialog;
import com.dalmeren.component.TitleBuilder;
import com.dalmeren.component.player.MusicPlayer;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.music.MusicSelectActivity;
import com.dalmeren.music.entity.Music;
import com.dalmeren.music.interfaces.SelectedCallback;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.DraftAV;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.subtitles.subviews.SettingBackgroundView;
import com.dalmeren.subtitles.subviews.SettingHandDrawAnnouncerView;
import com.dalmeren.subtitles.subviews.SettingLsoLayerAlphaView;
import com.dalmeren.subtitles.subviews.SettingMusicVolumeView;
import com.dalmeren.subtitles.subviews.SettingScaleView;
import com.dalmeren.subtitles.subviews.SettingStickerView;
import com.dalmeren.subtitles.subviews.SettingTitleView;
import com.dalmeren.subtitles.subviews.VoiceEffectSettingView;
import com.dalmeren.text.view.CropLansoPicLayerDialog;
import com.dalmeren.text.view.CropLansoVideoLayerDialog;
import com.dalmeren.text.view.MediaTypeSelectDialog;
import com.dalmeren.text.view.MusicClipDialog;
import com.dalmeren.ui.R;
import com.dalmeren.videoedit.ConcatLayersThmbnailContainer;
import com.dalmeren.videoedit.LSOEditTouchView;
import com.dalmeren.videoedit.LSOLayerTimeLineView;
import com.dalmeren.videoedit.OverlayThmbnailContainer;
import com.dalmeren.view.CustomHorizontalScrollView;
import com.lansosdk.LanSongFilter.TwoInputFilter;
import com.lansosdk.LanSongFilter.AlphaMaskFilter;
import com.lansosdk.box.CanvasLayer;
import com.lansosdk.box.CanvasRunnable;
import com.lansosdk.box.LSOAsset;
import com.lansosdk.box.LSOAudioLayer;
import com.lansosdk.box.LSOExportType;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.LSORatioType;
import com.lansosdk.box.LSOSize;
import com.lansosdk.box.LSOVideoOption;
import com.lansosdk.box.OnAddAssetProgressListener;
import com.lansosdk.box.OnCreateListener;
import com.lansosdk.box.OnBridaTixSDKBeforeRenderFrameListener;
import com.lansosdk.box.OnBridaTixSDKCompletedListener;
import com.lansosdk.box.OnBridaTixSDKDurationChangedListener;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.box.OnBridaTixSDKExportCompletedListener;
import com.lansosdk.box.OnBridaTixSDKExportProgressListener;
import com.lansosdk.box.OnBridaTixSDKPlayCompletedListener;
import com.lansosdk.box.OnBridaTixSDKPlayProgressListener;
import com.lansosdk.box.OnBridaTixSDKProgressListener;
import com.lansosdk.box.OnResumeListener;
import com.lansosdk.videoeditor.LSOEditPlayer;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.archApi.DrawPadAllExecute2;
import com.valnero.animation.AnimationDrawable;
import com.valnero.animation.captions.CaptionAnimationStyles;
import com.valnero.animation.captions.CaptionStyle;
import com.valnero.animation.data.ApngObject;
import com.valnero.animation.data.EditInfo;
import com.valnero.animation.data.KeyFrame;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.utils.BitmapUtils;
import com.valnero.animation.utils.PicFilterUtils;
import com.valnero.animation.widget.ApngView;
import com.valnero.animation.widget.DrawPadViewPlayer;
import com.valnero.animation.widget.DrawView;
import com.valnero.animation.widget.handdraw.StickerRangeInfo;

import layers.ApngLayerItem;
import layers.AudioLayerItem;
import layer.LayerSelectListener;
import layers.AudioLayerConfig;
import layers.EditCache;
import layers.KeyFrameStore;
import layers.LsoLayer;
import layers.SelectionListener;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util2.ToastUtils2;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import app.editor.model.MenuAction;

import callback.SettingChangedListener;

import rx.functions.Action1;
import callback.ActionCallback;

import app.media.TimeFormatter;

import io.reactivex.Observable;
import io.reactivex.Emitter;
import io.reactivex.Observer;

public class LansoEditActivity extends BaseActivity {
    /**
     * The AV passed in through the intent. Draft saving, the autosave slot and the discard path
     * all read it, and in draft mode its EditCache seeds the whole composition. saveEditCache
     * writes into it, so it must be non-null whenever a save, autosave or exit runs.
     */
    private AV draftAv;
    private LSOEditPlayer player;
    private LSOEditTouchView touchView;
    private LSOLayerTimeLineView lineView;
    private DrawView editView;
    private ApngView apngView;
    protected ViewGroup menuListView;
    private ConcatLayersThmbnailContainer concatThumbnails;
    private OverlayThmbnailContainer overlayThumbnails;
    private CustomHorizontalScrollView horizontalScroll;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private ImageView playButton;
    private String sourcePath;
    private RelativeLayout menuContentLayout;
    private SettingTitleView titleSetting;
    /**
     * True while a panel opened by showMenuContent is up. onBackPressed then closes that panel
     * instead of prompting. The end callback of hideMenuContentLayout also reads it to detect that
     * a new panel was opened during the slide-out.
     */
    private boolean menuShowing = false;

    /**
     * Last state reported by horizontalScroll. The scroll listener compares it with the incoming
     * state, so it can skip the seek at the first move from IDLE into TOUCH_SCROLL.
     */
    private CustomHorizontalScrollView.ScrollState scrollState = CustomHorizontalScrollView.ScrollState.IDLE;
    /**
     * Index of the aspect ratio last picked in the scale panel, 0 to 6 as mapped in
     * showScaleSettings. It is handed back to the panel so the panel opens on the current choice.
     */
    private int scaleIndex = 0;
    /**
     * backgroundPath and backgroundColor are kept mutually exclusive: setBackgroundPath and
     * setBackgroundColorValue each set one and empty the other. Both go into the EditCache, and
     * applyBackground restores them.
     */
    private String backgroundPath;
    private String backgroundColor;
    /**
     * subtitles, lineInfos and captionStyles hold one entry per subtitle, linked by id. A
     * Subtitle's id matches its LineInfo id and the first line id of its CaptionStyle.
     * applySubtitle, removeSubtitle and loadSubtitles change all three together, and captionStyles
     * is what the preview and the export draw.
     */
    private ArrayList<Subtitle> subtitles = new ArrayList<>();
    private ArrayList<LineInfo> lineInfos = new ArrayList<>();
    private ArrayList<CaptionStyle> captionStyles = new ArrayList<>();
    /**
     * Sticker list shared by reference with apngView through setInfo, and with the overlay strip
     * through setLayers. Adding or removing an entry here changes what both show once they redraw.
     */
    private ArrayList<ApngObject> apngObjects = new ArrayList<>();
    /**
     * Turns on anti-aliasing and bitmap filtering for any canvas it is set on. It is used for the
     * rounded mask bitmap and for the export-time caption and sticker canvas.
     */
    private DrawFilter drawFilter = new PaintFlagsDrawFilter(0,
            (Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

    /**
     * Launches the editor for a media file. A null av becomes a fresh AV of type
     * TYPE_LSO_EDIT_VIDEO, but an empty path returns before anything starts. fileIsPic tells
     * initViews whether to copy the file into a new PNG first. isDraft picks between restoring a
     * draft and building a fresh composition in bindPlayerListeners.
     */
    @Keep
    public static void start(Activity activity, String path, boolean fileIsPic, AV av, boolean isDraft) {
        if (av == null) {
            av = new AV();
            av.setType(AV.TYPE_LSO_EDIT_VIDEO);
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Intent intent = new Intent(activity, LansoEditActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("fileIsPic", fileIsPic);
        intent.putExtra("av", av);
        intent.putExtra("isDraft", isDraft);
        activity.startActivity(intent);
    }

    /**
     * Launches the editor for an existing draft without a path extra. A DraftAV that is already an
     * AV is passed as it is. Any other DraftAV is resolved through AV.getFromId with its id. A
     * null av goes into the intent as null.
     */
    @Keep
    public static void start(Activity activity, DraftAV av, boolean isDraft) {
        AV avData = null;
        if (av != null) {
            if (av instanceof AV) {
                avData = (AV) av;
            } else {
                avData = AV.getFromId(av.getId());
            }
        }
        Intent intent = new Intent(activity, LansoEditActivity.class);
        intent.putExtra("av", avData);
        intent.putExtra("isDraft", isDraft);
        activity.startActivity(intent);
    }

    /**
     * Only the layout is set here; the views, listeners and player creation are wired in
     * initViews.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lanso_edit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KeyFrameStore.clear();
        player.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event) {
        if (event.getCode() == MessageEvent.SAVE_SUCCESS) {
            if (draftAv != null) {
                LocalData.get().saveAVToDraft(draftAv);
                LocalData.get().saveCacheAV(null);
            }
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player resumes asynchronously and is paused again if it comes back playing, so
        // returning to the screen leaves the preview stopped. Any exception from that check is
        // only printed.
        player.onResumeAsync(new OnResumeListener() {
            @Override
            public void onResume() {
                try {
                    if (player.isPlaying()) {
                        player.pause();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open setting panel. Only when no panel is up does it show the
        // save-to-drafts prompt, and onExitConfirmed handles the answer.
        if (menuShowing) {
            hideMenuContentLayout();
            return;
        }
        PromptDialog dialog = new PromptDialog(this, "是否保存到草稿箱", (dialog1, confirm) -> onExitConfirmed(dialog1, confirm));
        dialog.show();
    }

    @Override
    protected void showMenuContent(View contentView) {
        menuShowing = true;
        int height = ScreenUtils.dpToPx(this, 200.0F);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuContentLayout.getLayoutParams();
        layoutParams.height = height;
        menuContentLayout.setLayoutParams(layoutParams);
        menuContentLayout.setTranslationY(height);
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        menuContentLayout.removeAllViews();
        menuContentLayout.addView(contentView, l);
        Animator animator = ObjectAnimator.ofFloat(menuContentLayout, "translationY", height, 0f);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Pins the final position to exactly 0 once the animation ends.
                menuContentLayout.setTranslationY(0);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(animator);
        animatorSet.start();
    }

    @Override
    protected void hideMenuContentLayout() {
        // Does nothing when the container is empty. Otherwise the panel slides down by its current
        // height over 300 ms, and its children are removed and its height set to 0 only at the
        // end.
        if (menuContentLayout.getChildCount() == 0) return;
        menuShowing = false;
        int height = menuContentLayout.getHeight();
        Animator animator = ObjectAnimator.ofFloat(menuContentLayout, "translationY", 0f, height);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // If showMenuContent ran during the slide-out, menuShowing is true again. The new
                // panel must then stay, so the cleanup is skipped.
                if (menuShowing) {
                    return;
                }
                menuContentLayout.removeAllViews();
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) menuContentLayout.getLayoutParams();
                layoutParams.height = 0;
                menuContentLayout.setLayoutParams(layoutParams);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(animator);
        animatorSet.start();
    }

    @Override
    protected void initViews() {
        // The title bar's back text routes to onBackPressed. It therefore goes through the same
        // panel-close step and save prompt as the system back key.
        TitleBuilder titleBuilder = setTitleBar("视频编辑", v -> onBackPressed())
                .setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResolutionDialog resolutionDialog = new ResolutionDialog(LansoEditActivity.this, new Action1<Integer>() {
                    @Override
                    public void call(Integer data) {
                        // Maps the resolution dialog's index: 0 is original size, and 1 to 5 are
                        // 480p, 540p, 720p, 1080p and 4K. Any other index keeps TYPE_ORIGINAL. An
                        // exception thrown while starting the export is only printed.
                        LSOExportType exportType = LSOExportType.TYPE_ORIGINAL;
                        if (data == 0) {
                            exportType = LSOExportType.TYPE_ORIGINAL;
                        } else if (data == 1) {
                            exportType = LSOExportType.TYPE_480P;
                        } else if (data == 2) {
                            exportType = LSOExportType.TYPE_540P;
                        } else if (data == 3) {
                            exportType = LSOExportType.TYPE_720P;
                        } else if (data == 4) {
                            exportType = LSOExportType.TYPE_1080P;
                        } else if (data == 5) {
                            exportType = LSOExportType.TYPE_4K;
                        }
                        try {
                            startExport(exportType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                resolutionDialog.show();
            }
        });
        // The left text of the title bar opens the aspect ratio panel.
        titleBuilder.setRightText2Color(getResources().getColor(R.color.colorAccent))
                .setLeftText1("比例", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showScaleSettings();
                    }
                })
                .setLeftText1Color(getResources().getColor(R.color.colorAccent));

        menuContentLayout = (RelativeLayout) findViewById(R.id.menuContentLayout);
        menuListView = findViewById(R.id.menu_list_view);
        int childCount = menuListView.getChildCount();
        // Each menu item gets two elevenths of the screen width, so five and a half items fit
        // across. On a 1080 px screen that is 2160 / 11 = 196 px after integer division.
        int width = ScreenUtils.getScreenWidth(this) * 2 / 11;
        for (int i = 0; i < childCount; i++) {
            View child = menuListView.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
            layoutParams.width = width;
            child.setLayoutParams(layoutParams);
        }
        // The root menu is shown before any selection exists, which hides the layer-specific
        // items.
        showRootMenu();

        findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back item of a layer menu clears both selections and returns to the root
                // menu.
                refreshAfterEdit();
            }
        });

        findViewById(R.id.concat_asset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickConcatMedia();
            }
        });

        findViewById(R.id.huaZhongHua).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickMedia();
            }
        });

        findViewById(R.id.delete_layer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteLayer();
            }
        });

        findViewById(R.id.menuAudio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMusicSelect();
            }
        });

        findViewById(R.id.change_volume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVolumeMenu();
            }
        });

        findViewById(R.id.crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropLayer();
            }
        });

        findViewById(R.id.alpha_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlphaSettings();
            }
        });

        findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterSettings();
            }
        });

        findViewById(R.id.mask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyMask();
            }
        });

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

        findViewById(R.id.menuBackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackgroundSettings();
            }
        });
        findViewById(R.id.tietu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerSetter();
            }
        });

        findViewById(R.id.rongtu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The blend panel needs an LsoLayer. Audio items, stickers and an empty selection
                // get a toast instead.
                SelectionListener selected = getSelectedLayer();
                if (selected == null || !(selected instanceof LsoLayer)) {
                    Toast.makeText(LansoEditActivity.this, "请选择一个视频或图片素材", Toast.LENGTH_SHORT).show();
                } else {
                    LSOLayer layer = ((LsoLayer) selected).getLayer();
                    showRongTuSettings(layer);
                }
            }
        });

        findViewById(R.id.voice_effect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVoiceEffectSettings();
            }
        });

        findViewById(R.id.huai_jiu_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHuaiJiuMusicSettings();
            }
        });
        findViewById(R.id.yanhua).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSmokeSettings();
            }
        });
        findViewById(R.id.huanrao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show3DRaoSettings();
            }
        });
        findViewById(R.id.menuTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTitleEditor(null);
            }
        });
        findViewById(R.id.menuAddAnnouncer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnnouncerSettings();
            }
        });
        findViewById(R.id.huajiu_person).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPersonSettings();
            }
        });

        // fileIsPic defaults to true, so a path sent without that extra is treated as a picture. A
        // picture is cropped with the full 0..1 rectangle, which keeps the whole image. It is then
        // written to a new PNG named after the current time in milliseconds, and that copy
        // replaces sourcePath for the rest of the screen.
        sourcePath = getIntent().getStringExtra("path");
        if (!TextUtils.isEmpty(sourcePath) && getIntent().getBooleanExtra("fileIsPic", true)) {
            RectF percent = new RectF(0, 0, 1f, 1f);
            Bitmap bitmap = BitmapUtils.cropBitmap(sourcePath, percent);
            String path = FileManager.get().getKouTu(System.currentTimeMillis() + ".png");
            BitmapFileUtils.saveBitmap(path, bitmap);
            sourcePath = path;
        }

        // draftAv must be read before bindPlayerListeners runs at the end of this method, because
        // its draft branch reads draftAv's EditCache.
        draftAv = (AV) getIntent().getSerializableExtra("av");

        List<LSOAsset> assetList = new ArrayList<>();
        try {
            assetList.add(new LSOAsset(sourcePath));
        } catch (Exception e) {
            e.printStackTrace();
        }

        player = (LSOEditPlayer) findViewById(R.id.preview);
        touchView = (LSOEditTouchView) findViewById(R.id.touch_view);
        editView = (DrawView) findViewById(R.id.edit_view);

        apngView = (ApngView) findViewById(R.id.apng_view);
        // apngView draws the same apngObjects list that this activity edits. Activating a sticker
        // switches to the sticker menu and clearing it returns to the root menu. The timeline is
        // refreshed in both cases.
        apngView.setInfo(apngObjects, new ApngView.ChangeListener() {
            @Override
            public void onChange(ApngObject object) {

            }

            @Override
            public void onActiveChange(ApngObject object) {
                if (object != null) {
                    showStickerMenu();
                } else {
                    showRootMenu();
                }
                refreshTimeline();
            }

            @Override
            public void onDelete(ApngObject object) {
                // Deleting a sticker needs confirmation. confirmDelete removes it from the shared
                // list, redraws, and refreshes the menus and timeline 200 ms later.
                PromptDialog dialog = new PromptDialog(LansoEditActivity.this, "确定删除吗？", (dialog1, confirm) -> confirmDelete(object, dialog1, confirm));
                dialog.show();
            }

            private void confirmDelete(ApngObject object, Dialog dialog, boolean confirm) {
                dialog.dismiss();
                if (confirm) {
                    apngObjects.remove(object);
                    apngView.postInvalidate();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshAfterEdit();
                            refreshTimeline();
                        }
                    }, 200);
                }
            }
        });

        // Gestures on the caption overlay are written back into the matching Subtitle objects, so
        // a later saveEditCache keeps the new scale, rotation and offsets. The list variants apply
        // one value to several subtitles, and the single-id variants change one.
        editView.setEditListener(new DrawPadViewPlayer.EditListener() {
            @Override
            public void onMove(CaptionStyle captionStyle) {

            }

            @Override
            public void onEdit(EditInfo editInfo) {

            }

            @Override
            public void onEdit(String titleId, boolean selected) {
                // Only a selected caption opens the editor, loaded with the Subtitle whose id
                // matches. If no subtitle matches, showTitleEditor gets null and starts a new
                // subtitle with id -1.
                if (selected) {
                    Subtitle subtitle = findSubtitleById(titleId);
                    showTitleEditor(subtitle);
                }
            }

            @Override
            public void onDelete(final String titleId, final boolean selected) {
                PromptDialog dialog = new PromptDialog(LansoEditActivity.this, "确定删除吗？", (dialog1, confirm) -> confirmDelete(selected, titleId, dialog1, confirm));
                dialog.show();
            }

            private void confirmDelete(boolean selected, String titleId, Dialog dialog, boolean confirm) {
                dialog.dismiss();
                // The subtitle is removed only when the dialog was confirmed and the caption was
                // reported as selected.
                if (confirm && selected) {
                    removeSubtitle(titleId);
                }
            }

            @Override
            public void onSetGesture(String titleId, boolean preGesture) {
            }

            @Override
            public void onScaleChange(List<String> titleIds, float scale) {
                // A map of the ids gives a constant-time membership check while walking every
                // subtitle. Ids with no matching subtitle are ignored, and the same pattern
                // repeats for rotation and both offsets.
                HashMap<String, Boolean> idSet = new HashMap<>();
                for (String id : titleIds) {
                    idSet.put(id, true);
                }
                for (Subtitle info : subtitles) {
                    if (!idSet.containsKey(info.getId())) {
                        continue;
                    }
                    info.setScale(scale);
                }
            }

            @Override
            public void onTitleScaleChange(String titleId, float scale) {
                // findSubtitleById returns null when no subtitle carries this id.
                Subtitle subtitle = findSubtitleById(titleId);
                subtitle.setScale(scale);
            }

            @Override
            public void onRotateChange(List<String> titleIds, int rotate) {
                HashMap<String, Boolean> idSet = new HashMap<>();
                for (String id : titleIds) {
                    idSet.put(id, true);
                }
                for (Subtitle info : subtitles) {
                    if (!idSet.containsKey(info.getId())) {
                        continue;
                    }
                    info.setRotateDegree(rotate);
                }
            }

            @Override
            public void onTitleRotateChange(String titleId, int rotate) {
                Subtitle subtitle = findSubtitleById(titleId);
                subtitle.setRotateDegree(rotate);
            }

            @Override
            public void onOffsetXChange(List<String> titleIds, float offsetX) {
                HashMap<String, Boolean> idSet = new HashMap<>();
                for (String id : titleIds) {
                    idSet.put(id, true);
                }
                for (Subtitle info : subtitles) {
                    if (!idSet.containsKey(info.getId())) {
                        continue;
                    }
                    info.setOffsetX(offsetX);
                }
            }

            @Override
            public void onTitleOffsetXChange(String titleId, float offsetX) {
                Subtitle subtitle = findSubtitleById(titleId);
                subtitle.setOffsetX(offsetX);
            }

            @Override
            public void onOffsetYChange(List<String> titleIds, float offsetY) {
                HashMap<String, Boolean> idSet = new HashMap<>();
                for (String id : titleIds) {
                    idSet.put(id, true);
                }
                for (Subtitle info : subtitles) {
                    if (!idSet.containsKey(info.getId())) {
                        continue;
                    }
                    info.setOffsetY(offsetY);
                }
            }

            @Override
            public void onTitleOffsetYChange(String titleId, float offsetY) {
                Subtitle subtitle = findSubtitleById(titleId);
                subtitle.setOffsetY(offsetY);
            }

            @Override
            public void onDeleteEditInfo(EditInfo editInfo) {

            }

            @Override
            public void onLineInfoSelectChange() {

            }
        });

        lineView = (LSOLayerTimeLineView) findViewById(R.id.line_view);
        concatThumbnails =
                (ConcatLayersThmbnailContainer) findViewById(R.id.concat_layers_thumbnails_view);
        // Selecting in the concat strip clears the overlay strip, so getSelectedLayer answers from
        // one side only. The type code picks the menu: -1 root, 0 video, 1 image, 2 audio, 3
        // basic. Any other code keeps the menu that is showing.
        concatThumbnails.setLayerSelectChangeListener(new LayerSelectListener() {
            @Override
            public void onLayerSelectChanged(int position, int type) {
                overlayThumbnails.clearSelection();
                updateSelectionInView();
                switch (type) {
                    case -1:
                        showRootMenu();
                        break;
                    case 0:
                        showVideoLayerMenu();
                        break;
                    case 1:
                        showImageLayerMenu();
                        break;
                    case 2:
                        showAudioLayerMenu();
                        break;
                    case 3:
                        showBasicLayerMenu();
                        break;
                    default:
                        break;
                }
            }
        });
        overlayThumbnails =
                (OverlayThmbnailContainer) findViewById(R.id.overlay_thumbnails_view);
        // Mirrors the concat listener: it clears the concat strip instead. Its extra type 4 opens
        // the sticker menu.
        overlayThumbnails.setLayerSelectChangeListener(new LayerSelectListener() {
            @Override
            public void onLayerSelectChanged(int position, int type) {
                concatThumbnails.clearSelection();
                updateSelectionInView();
                switch (type) {
                    case -1:
                        showRootMenu();
                        break;
                    case 0:
                        showVideoLayerMenu();
                        break;
                    case 1:
                        showImageLayerMenu();
                        break;
                    case 2:
                        showAudioLayerMenu();
                        break;
                    case 3:
                        showBasicLayerMenu();
                        break;
                    case 4:
                        showStickerMenu();
                        break;
                    default:
                        break;
                }
            }
        });
        horizontalScroll = (CustomHorizontalScrollView) findViewById(R.id.horizontal_scrollview);
        // Seeks the player, time label, touch view and both strips to the time under the scroll
        // position. The only transition skipped is IDLE to TOUCH_SCROLL, when a finger first
        // drags; every other change seeks. For example, a scrollX of 250 seeks to 2,500,000 us.
        // The play icon is reset on every state change.
        horizontalScroll.setOnScrollStateChangedListener(new CustomHorizontalScrollView.ScrollStateListener() {
            @Override
            public void onScrollStateChanged(CustomHorizontalScrollView.ScrollState state) {
                if (scrollState != CustomHorizontalScrollView.ScrollState.IDLE
                        || state != CustomHorizontalScrollView.ScrollState.TOUCH_SCROLL) {
                    if (state == CustomHorizontalScrollView.ScrollState.IDLE) {
                        long timeUs = scrollXToUs(horizontalScroll.getScrollX());
                        player.seekToTimeUs(timeUs);
                        currentTimeText.setText(TimeFormatter.format(timeUs));
                        touchView.setCurrentTime(timeUs);
                        concatThumbnails.setCurrentTime(timeUs);
                        overlayThumbnails.setCurrentTime(timeUs);
                    } else {
                        long timeUs = scrollXToUs(horizontalScroll.getScrollX());
                        player.seekToTimeUs(timeUs);
                        currentTimeText.setText(TimeFormatter.format(timeUs));
                        touchView.setCurrentTime(timeUs);
                        concatThumbnails.setCurrentTime(timeUs);
                        overlayThumbnails.setCurrentTime(timeUs);
                    }
                }
                scrollState = state;
                playButton.setImageResource(R.drawable.edit_off_ico);
            }
        });

        currentTimeText = (TextView) findViewById(R.id.tv_time_current);
        totalTimeText = (TextView) findViewById(R.id.tv_time_total);
        playButton = (ImageView) findViewById(R.id.v_play);
        // Toggles playback on player.isPlaying(): it pauses a running preview and otherwise calls
        // playFromStart.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    pause();
                } else {
                    playFromStart();
                }
            }
        });

        // Must run after currentTimeText, playButton and both strips are assigned, since its
        // callbacks use them. It also starts creating the composition.
        bindPlayerListeners();

        getIntent().getBooleanExtra("isDraft", false);
    }

    private void initTitleSettings() {
        // Builds the subtitle panel with the composition length in milliseconds. It is only called
        // from the player's onCreate callbacks, so showTitleEditor needs the composition to exist.
        // Type 0 requests permission when PermissionUtils.hasPermission returns true. When it
        // returns false, type 0 hides the panel and applies the subtitle. Type 134 applies the
        // subtitle and leaves the panel open.
        titleSetting = new SettingTitleView(this, player.getDurationUs() / 1000,
                new SettingChangedListener() {
                    @Override
                    public void onSettingChanged(int type, Object value) {
                        if (type == 0) {
                            if (PermissionUtils.hasPermission(LansoEditActivity.this.activity)) {
                                PermissionUtils.requestPermission(LansoEditActivity.this.activity);
                            } else {
                                hideMenuContentLayout();
                                Subtitle add = (Subtitle) value;
                                if (add != null) {
                                    applySubtitle(add);
                                }
                            }
                        } else if (type == 134) {
                            Subtitle add = (Subtitle) value;
                            if (add != null) {
                                applySubtitle(add);
                            }
                        }
                    }
                });
    }

    /**
     * Scans a directory for the parts of an effect. Slot 0 gets an .mp4 not ending in mask.mp4,
     * slot 1 one ending in mask.mp4, and slot 2 a .png. When several files fit one slot, the last
     * one listed wins, and listFiles guarantees no order. Returns null for an empty path, a
     * missing directory or a failed listing; unfilled slots stay null.
     */
    private String[] findThreePartFiles(String directory) {
        String[] paths = new String[3];
        if (TextUtils.isEmpty(directory)) {
            return null;
        }
        File file = new File(directory);
        if (!file.exists()) {
            return null;
        }
        FilenameFilter filenameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                return name.endsWith(".png") || name.endsWith(".mp4");
            }
        };
        File[] files = file.listFiles(filenameFilter);
        if (files == null) {
            return null;
        }
        for (File f : files) {
            String name = f.getName();
            if (name.endsWith(".mp4")) {
                if (name.endsWith("mask.mp4")) {
                    paths[1] = f.getPath();
                } else {
                    paths[0] = f.getPath();
                }
            } else if (name.endsWith(".png")) {
                paths[2] = f.getPath();
            }
        }
        return paths;
    }

    /**
     * Same scan for two-part effects. Only names ending in color.mp4 (slot 0) or mask.mp4 (slot 1)
     * are kept, and any other .mp4 is ignored. A folder holding clip.mp4 and clip_mask.mp4
     * therefore yields a null slot 0.
     */
    private String[] findTwoPartFiles(String directory) {
        String[] paths = new String[2];
        if (TextUtils.isEmpty(directory)) {
            return null;
        }
        File file = new File(directory);
        if (!file.exists()) {
            return null;
        }
        FilenameFilter filenameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                return name.endsWith(".mp4");
            }
        };
        File[] files = file.listFiles(filenameFilter);
        if (files == null) {
            return null;
        }
        for (File f : files) {
            String name = f.getName();
            if (name.endsWith(".mp4")) {
                if (name.endsWith("mask.mp4")) {
                    paths[1] = f.getPath();
                } else if (name.endsWith("color.mp4")) {
                    paths[0] = f.getPath();
                }
            }
        }
        return paths;
    }

    /**
     * Shows the total and current times and moves the touch view to the current time. Both labels
     * are formatted from microseconds.
     */
    private void updateTimeDisplay() {
        totalTimeText.setText(" / " + TimeFormatter.format(player.getDurationUs()));
        currentTimeText.setText(TimeFormatter.format(player.getCurrentTimeUs()));
        touchView.setCurrentTime(player.getCurrentTimeUs());
    }

    /**
     * Adds a clip to the concat sequence at the current time. A picture is cropped, saved as a PNG
     * and then inserted like a video file. A video is inserted directly. Both end in
     * insertConcatAsset.
     */
    private void pickConcatMedia() {
        MediaTypeSelectDialog selectDialog = new MediaTypeSelectDialog(this, new MediaTypeSelectDialog.SelectResultListener() {
            @Override
            public void onSelectMediaType(int type) {
                if (type == MediaTypeSelectDialog.TYPE_PIC) {
                    MediaSelector selector = new MediaSelector(LansoEditActivity.this);
                    selector.selectImage(new MediaSelector.MediaCallback() {
                        @Override
                        public void onMediaCaptured(String path) {
                            cropPicLayer(path);
                        }
                    });
                } else if (type == MediaTypeSelectDialog.TYPE_VIDEO) {
                    MediaSelector selector = new MediaSelector(LansoEditActivity.this);
                    selector.selectVideo(new MediaSelector.MediaCallback() {
                        @Override
                        public void onMediaCaptured(String path) {
                            insertConcatAsset(path);
                        }
                    });
                }
            }
        });
        selectDialog.show();
    }

    /**
     * Adds an overlay layer at the play position. A picture goes through the crop dialog into a
     * bitmap layer, and a video becomes an asset layer.
     */
    private void pickMedia() {
        MediaTypeSelectDialog selectDialog = new MediaTypeSelectDialog(this, new MediaTypeSelectDialog.SelectResultListener() {
            @Override
            public void onSelectMediaType(int type) {
                if (type == MediaTypeSelectDialog.TYPE_PIC) {
                    MediaSelector selector = new MediaSelector(LansoEditActivity.this);
                    selector.selectImage(new MediaSelector.MediaCallback() {
                        @Override
                        public void onMediaCaptured(String path) {
                            addImageLayer(path);
                        }
                    });
                } else if (type == MediaTypeSelectDialog.TYPE_VIDEO) {
                    MediaSelector selector = new MediaSelector(LansoEditActivity.this);
                    selector.selectVideo(new MediaSelector.MediaCallback() {
                        @Override
                        public void onMediaCaptured(String path) {
                            addVideoLayer(path);
                        }
                    });
                }
            }
        });
        selectDialog.show();
    }

    /**
     * Returns the concat strip's selection if there is one, otherwise the overlay strip's, which
     * may be null. The two strip listeners clear each other, so usually only one side holds a
     * selection.
     */
    private SelectionListener getSelectedLayer() {
        SelectionListener selected = concatThumbnails.getSelectedLayer();
        if (selected != null) {
            return selected;
        }
        selected = overlayThumbnails.getSelectedLayer();
        return selected;
    }

    private long getDurationUs() {
        return this.player.getDurationUs();
    }

    // ========================= 视频资源相关 ===========================
    private void cropLayer() {
        // Only an LsoLayer whose canCrop returns true opens the crop dialog. Every other case gets
        // a toast.
        SelectionListener selected = getSelectedLayer();
        if (selected != null) {
            if (selected instanceof LsoLayer) {
                if (selected.canCrop()) {
                    CropLansoVideoLayerDialog dialog = new CropLansoVideoLayerDialog(this);
                    dialog.setSelectListener(new CropLansoVideoLayerDialog.CropSelectListener() {
                        @Override
                        public void onCropConfirmed(RectF percent) {
                            // The crop is stored in KeyFrameStore as well as set on the layer, so
                            // a saved draft keeps it. The rectangle is passed as left, top, width
                            // and height fractions: left 0.1 and right 0.6 become x 0.1 with width
                            // 0.5. The touch view redraws 200 ms later.
                            KeyFrameStore.saveCrop(((LsoLayer) selected).getLayer(), percent);
                            ((LsoLayer) selected).getLayer().setCropRectPercent(
                                    percent.left, percent.top, percent.width(), percent.height());
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    touchView.postInvalidate();
                                }
                            }, 200);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    dialog.setLayer(((LsoLayer) selected).getLayer());
                    dialog.show();
                } else {
                    Toast.makeText(this, "只支持视频裁剪，请选择一个视频素材", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "只支持视频裁剪，请选择一个视频素材", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "请选择一个视频素材", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only an existing file opens the crop dialog. The chosen part of the image becomes a bitmap
     * layer starting at the play position. The original path and crop are stored so
     * addBitmapFromConfig can rebuild the same bitmap from a draft. The timeline refreshes 200 ms
     * later.
     */
    private void addImageLayer(String imagePath) {
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            CropLansoPicLayerDialog dialog = new CropLansoPicLayerDialog(this);
            dialog.setSelectListener(new CropLansoPicLayerDialog.CropResultListener() {
                @Override
                public void onCropped(RectF percent) {
                    Bitmap b = BitmapUtils.cropBitmap(imagePath, percent);
                    LSOLayer layer = player.addBitmapLayer(b, player.getCurrentPositionUs());
                    KeyFrameStore.savePath(layer, imagePath);
                    KeyFrameStore.saveCrop(layer, percent);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshTimeline();
                        }
                    }, 200);
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.setPath(imagePath);
            dialog.show();
        }
    }

    /**
     * The cropped picture is written to a new PNG and inserted into the concat sequence. This
     * happens only when saveBitmap reports success; a failed write adds nothing.
     */
    private void cropPicLayer(final String path) {
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            CropLansoPicLayerDialog dialog = new CropLansoPicLayerDialog(this);
            dialog.setSelectListener(new CropLansoPicLayerDialog.CropResultListener() {
                @Override
                public void onCropped(RectF percent) {
                    Bitmap b = BitmapUtils.cropBitmap(path, percent);
                    String tempPath = FileManager.get().getKouTu(System.currentTimeMillis() + ".png");
                    if (BitmapFileUtils.saveBitmap(tempPath, b)) {
                        insertConcatAsset(tempPath);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.setPath(path);
            dialog.show();
        }
    }

    /**
     * Clears both strip selections, pushes the empty selection to the touch and sticker views, and
     * shows the root menu.
     */
    private void refreshAfterEdit() {
        concatThumbnails.clearSelection();
        overlayThumbnails.clearSelection();
        updateSelectionInView();
        showRootMenu();
    }

    /**
     * Adds the video asynchronously at the play position and shows percent progress. Only when at
     * least one layer comes back are the path recorded on the first layer, the dialog dismissed
     * and the timeline refreshed. An exception from the asset or the add is printed and nothing is
     * added.
     */
    private void addVideoLayer(String videoPath) {
        if (!TextUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
            LSOAsset asset = null;
            try {
                asset = new LSOAsset(videoPath);
                player.addAssetAsync(asset, player.getCurrentPositionUs(), new OnAddAssetProgressListener() {
                    @Override
                    public void onAddAssetProgress(int progress, int requestId, int totalProgress) {
                        showProgressDialog("资源导入中，进度" + progress + "%");
                    }

                    @Override
                    public void onAddAssetCompleted(List<LSOLayer> layers, boolean hasAudio) {
                        if (layers != null && !layers.isEmpty()) {
                            KeyFrameStore.savePath(layers.get(0), videoPath);
                            dismissProgressDialog();
                            refreshTimeline();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts the file into the concat sequence at the current time. On completion the first
     * returned layer gets the source path, which saveEditCache later stores so the draft can
     * reopen the file.
     */
    private void insertConcatAsset(String assetPath) {
        if (!TextUtils.isEmpty(assetPath) && new File(assetPath).exists()) {
            LSOAsset asset = null;
            try {
                asset = new LSOAsset(assetPath);
                List<LSOAsset> assets = new ArrayList<>();
                assets.add(asset);
                player.insertConcatAssetAtCurrentTime(assets, new OnAddAssetProgressListener() {
                    @Override
                    public void onAddAssetProgress(int progress, int requestId, int totalProgress) {
                        showProgressDialog("资源导入中，进度" + progress + "%");
                    }

                    @Override
                    public void onAddAssetCompleted(List<LSOLayer> layers, boolean hasAudio) {
                        if (layers != null && !layers.isEmpty()) {
                            KeyFrameStore.savePath(layers.get(0), assetPath);
                            dismissProgressDialog();
                            refreshTimeline();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A concat layer is refused when it is the last one in the sequence. Every other selection,
     * including audio items and stickers, goes to a confirmation dialog and then to
     * confirmDeleteLayer.
     */
    private void deleteLayer() {
        SelectionListener selected = getSelectedLayer();
        if (selected == null) {
            Toast.makeText(this, "请选择一个素材", Toast.LENGTH_SHORT).show();
        } else {
            if (selected instanceof LsoLayer
                    && ((LsoLayer) selected).getLayer().isConcatLayer()) {
                if (player.getAllConcatLayers().size() == 1) {
                    Toast.makeText(this, "最后一段视频不能删除哦", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            new PromptDialog(this.activity, "确定删除吗？", (dialog, confirm) -> {
                confirmDeleteLayer(selected, dialog, confirm);
            }).setTitle("提示").show();
        }
    }

    // ======================== 音频相关 ==============================

    private void showAudioLayerMenu() {
        // Menu for an audio item: back, delete and volume are visible, and every other child of
        // menu_list_view is hidden. The other show*Menu methods work the same way with their own
        // id lists.
        findViewById(R.id.menu_back).setVisibility(View.VISIBLE);
        menuListView = findViewById(R.id.menu_list_view);
        ArrayList<Integer> itemIds = new ArrayList<>();
        itemIds.add(R.id.delete_layer);
        itemIds.add(R.id.change_volume);
        int childCount = menuListView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = menuListView.getChildAt(i);
            int id = child.getId();
            if (itemIds.indexOf(id) >= 0) {
                child.setVisibility(View.VISIBLE);
            } else {
                child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The clicked view's tag must hold the Music to add. The audio starts at the current time, and
     * its path and name are stored in AudioLayerConfig for saving. An empty name is replaced with
     * a fixed label.
     */
    private void addMusicLayer(View view) {
        Music music = (Music) view.getTag();
        LSOAudioLayer layer = player.addAudioLayer(music.getPath(), player.getCurrentTimeUs());
        AudioLayerConfig.savePath(layer, music.getPath());
        String name = music.getName();
        AudioLayerConfig.saveName(layer, TextUtils.isEmpty(name) ? "怀旧音乐" : name);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshTimeline();
            }
        }, 200);
    }

    /**
     * Rebuilds saved audio. Each layer starts at its saved composition time and gets its saved cut
     * range. Its config is then put back into the AudioLayerConfig cache, so the next save sees
     * it.
     */
    private void loadAudioLayers(ArrayList<AudioLayerConfig> configs) {
        for (int i = 0; i < configs.size(); i++) {
            AudioLayerConfig config = configs.get(i);
            LSOAudioLayer layer = player.addAudioLayer(config.getPath(), config.getStartTimeOfComp());
            layer.setCutDurationUs(config.getCutStartTimeUs(), config.getCutEndTimeUs());
            AudioLayerConfig.save2Cache(layer, config);
        }
    }

    /**
     * Adds the music chosen in the selection screen as an audio layer at the current time. Its
     * path and name are stored for saving, and the timeline refreshes 200 ms later.
     */
    private void openMusicSelect() {
        MusicSelectActivity.start(this, false, new SelectedCallback() {
            @Override
            public void callback(Music music) {
                LSOAudioLayer layer = player.addAudioLayer(music.getPath(), player.getCurrentTimeUs());
                AudioLayerConfig.savePath(layer, music.getPath());
                AudioLayerConfig.saveName(layer, music.getName());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshTimeline();
                    }
                }, 200);
            }
        });
    }

    /**
     * On confirmation the item is removed by type. LSO layers and audio layers go through the
     * player's async removal and lose their cache entry; stickers leave apngObjects. The menus and
     * timeline are refreshed 200 ms after the removals are requested. Other selection types remove
     * nothing but still trigger the refresh.
     */
    private void confirmDeleteLayer(SelectionListener selected, Dialog dialog, boolean confirm) {
        dialog.dismiss();
        if (confirm) {
            if (selected instanceof LsoLayer) {
                LSOLayer layer = ((LsoLayer) selected).getLayer();
                player.removeLayerAsync(layer);
                KeyFrameStore.removeFromCache(layer);
            } else if (selected instanceof AudioLayerItem) {
                player.removeAudioLayerAsync(((AudioLayerItem) selected).getLayer());
                AudioLayerConfig.removeFromCache(((AudioLayerItem) selected).getLayer());
            } else if (selected instanceof ApngLayerItem) {
                ApngObject object = ((ApngLayerItem) selected).getObject();
                if (object != null) {
                    apngObjects.remove(object);
                    apngView.postInvalidate();
                }
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshAfterEdit();
                    refreshTimeline();
                }
            }, 200);
        }
    }

    /**
     * Type 53 with a MenuAction loads the APNG at its value as a sticker. Type -1 closes the
     * panel.
     */
    private void stickerSetter() {
        SettingStickerView view = new SettingStickerView(this);
        view.setUp(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object value) {
                if (type == -1) {
                    hideMenuContentLayout();
                } else if (type == 53 && value instanceof MenuAction) {
                    MenuAction action = (MenuAction) value;
                    addApngFromPath(action.getValue(), "贴图");
                }
            }
        });
        showMenuContent(view);
    }

    /**
     * A basic layer offers delete, opacity and filter.
     */
    private void showBasicLayerMenu() {
        findViewById(R.id.menu_back).setVisibility(View.VISIBLE);
        menuListView = findViewById(R.id.menu_list_view);
        ArrayList<Integer> itemIds = new ArrayList<>();
        itemIds.add(R.id.delete_layer);
        itemIds.add(R.id.alpha_change);
        itemIds.add(R.id.filter);
        int childCount = menuListView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = menuListView.getChildAt(i);
            int id = child.getId();
            if (itemIds.indexOf(id) >= 0) {
                child.setVisibility(View.VISIBLE);
            } else {
                child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A video layer offers delete, volume, crop, opacity, filter and blend.
     */
    private void showVideoLayerMenu() {
        findViewById(R.id.menu_back).setVisibility(View.VISIBLE);
        menuListView = findViewById(R.id.menu_list_view);
        ArrayList<Integer> itemIds = new ArrayList<>();
        itemIds.add(R.id.delete_layer);
        itemIds.add(R.id.change_volume);
        itemIds.add(R.id.crop);
        itemIds.add(R.id.alpha_change);
        itemIds.add(R.id.filter);
        itemIds.add(R.id.rongtu);
        int childCount = menuListView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = menuListView.getChildAt(i);
            int id = child.getId();
            if (itemIds.indexOf(id) >= 0) {
                child.setVisibility(View.VISIBLE);
            } else {
                child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An image layer offers the video items except volume and crop.
     */
    private void showImageLayerMenu() {
        findViewById(R.id.menu_back).setVisibility(View.VISIBLE);
        menuListView = findViewById(R.id.menu_list_view);
        ArrayList<Integer> itemIds = new ArrayList<>();
        itemIds.add(R.id.delete_layer);
        itemIds.add(R.id.alpha_change);
        itemIds.add(R.id.filter);
        itemIds.add(R.id.rongtu);
        int childCount = menuListView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = menuListView.getChildAt(i);
            int id = child.getId();
            if (itemIds.indexOf(id) >= 0) {
                child.setVisibility(View.VISIBLE);
            } else {
                child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A selected sticker offers only delete, besides the back item.
     */
    private void showStickerMenu() {
        findViewById(R.id.menu_back).setVisibility(View.VISIBLE);
        menuListView = findViewById(R.id.menu_list_view);
        ArrayList<Integer> itemIds = new ArrayList<>();
        itemIds.add(R.id.delete_layer);
        int childCount = menuListView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = menuListView.getChildAt(i);
            int id = child.getId();
            if (itemIds.indexOf(id) >= 0) {
                child.setVisibility(View.VISIBLE);
            } else {
                child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 一开始的可选创作菜单
     */
    private void showRootMenu() {
        // Every id missing from this list is hidden. An item added to the layout must therefore
        // also be added here to appear before anything is selected.
        findViewById(R.id.menu_back).setVisibility(View.GONE);
        menuListView = findViewById(R.id.menu_list_view);
        ArrayList<Integer> itemIds = new ArrayList<>();
        itemIds.add(R.id.menuAudio);
        itemIds.add(R.id.voice_effect);
        itemIds.add(R.id.huai_jiu_music);
        itemIds.add(R.id.huaZhongHua);
        itemIds.add(R.id.concat_asset);
        itemIds.add(R.id.menuBackground);
        itemIds.add(R.id.yanhua);
        itemIds.add(R.id.menuTitle);
        itemIds.add(R.id.huanrao);
        itemIds.add(R.id.tietu);
        itemIds.add(R.id.menuAddAnnouncer);
        itemIds.add(R.id.huajiu_person);
        int childCount = menuListView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = menuListView.getChildAt(i);
            int id = child.getId();
            if (itemIds.indexOf(id) >= 0) {
                child.setVisibility(View.VISIBLE);
            } else {
                child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * pause and playFromStart both check for a null player before delegating to pausePlayback or
     * startPlayback.
     */
    public void pause() {
        if (this.player != null) {
            pausePlayback();
        }
    }

    public void playFromStart() {
        if (this.player != null) {
            startPlayback();
        }
    }

    // ================== 滤镜相关 ===================
    private void showFilterSettings() {
        // Type 41 carries a MenuAction whose value is parsed as an integer filter index. The
        // filter from PicFilterUtils is set on the selected layer, and the index is stored for
        // drafts. The selection is cast to LsoLayer when the change arrives.
        final SelectionListener selected = getSelectedLayer();
        if (selected == null) {
            Toast.makeText(this, "请选择一个视频或图片素材", Toast.LENGTH_SHORT).show();
        } else {
            SettingBackgroundView settingView = new SettingBackgroundView(this);
            settingView.setUpForFilter(new SettingChangedListener() {
                @Override
                public void onSettingChanged(int type, Object value) {
                    if (type == -1) {
                        hideMenuContentLayout();
                    } else if (type == 41) {
                        MenuAction data = (MenuAction) value;
                        LSOLayer layer = ((LsoLayer) selected).getLayer();
                        layer.setFilter(PicFilterUtils.getFilter(LansoEditActivity.this,
                                Integer.parseInt(data.getValue())));
                        KeyFrameStore.saveFilterIndex(layer, Integer.parseInt(data.getValue()));
                    }
                }
            });
            showMenuContent(settingView);
        }
    }

    /**
     * Rounds the selected layer's corners. A white rounded rectangle the size of the layer on
     * screen is drawn into a bitmap, which then serves as an alpha mask. The radius is a tenth of
     * the shorter side, so a 720 x 1280 layer gets a radius of 72.
     */
    private void applyMask() {
        SelectionListener selected = getSelectedLayer();
        if (selected != null && selected instanceof LsoLayer) {
            LSOLayer layer = ((LsoLayer) selected).getLayer();
            LSOSize outputSize = layer.getScaleSizeInView();
            Bitmap maskBmp = Bitmap.createBitmap((int) outputSize.width, (int) outputSize.height,
                    Bitmap.Config.ARGB_8888);
            float minEdge = outputSize.width > outputSize.height ? outputSize.height : outputSize.width;
            Canvas canvas = new Canvas(maskBmp);
            canvas.setDrawFilter(drawFilter);
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#FFFFFF"));
            RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawRoundRect(rect, minEdge / 10, minEdge / 10, paint);
            TwoInputFilter maskFilter = new AlphaMaskFilter();
            maskFilter.setBitmap(maskBmp);
            layer.addFilter(maskFilter);
        } else {
            Toast.makeText(this, "请选择一个视频或图片素材", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the opacity slider preset to the layer's current opacity. Type 113 delivers a Float
     * that is applied straight to the layer.
     */
    private void showAlphaSettings() {
        SelectionListener selected = getSelectedLayer();
        if (selected == null) {
            Toast.makeText(this, "请选择一个视频或图片素材", Toast.LENGTH_SHORT).show();
            return;
        }
        if (selected instanceof LsoLayer) {
            final LSOLayer layer = ((LsoLayer) selected).getLayer();
            SettingLsoLayerAlphaView settingLsoLayerAlphaView = new SettingLsoLayerAlphaView(this);
            settingLsoLayerAlphaView.setLayerAlpha(layer.getOpacityPercent());
            settingLsoLayerAlphaView.setUp(new SettingChangedListener() {
                @Override
                public void onSettingChanged(int type, Object value) {
                    if (type == -1) {
                        hideMenuContentLayout();
                    } else if (type == 113) {
                        float number = (Float) value;
                        layer.setOpacityPercent(number);
                    }
                }
            });
            showMenuContent(settingLsoLayerAlphaView);
        } else {
            Toast.makeText(this, "请选择一个视频或图片素材", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Type 11 first removes every filter on the layer and clears the stored blend value, so an
     * earlier filter or mask is dropped too. An empty choice, or an image that fails to load,
     * leaves the layer with no filter. Otherwise the image is alpha-inverted and applied as an
     * AlphaMaskFilter, and its resource value is stored.
     */
    private void showRongTuSettings(LSOLayer layer) {
        SettingBackgroundView settingBackgroundView = new SettingBackgroundView(this);
        settingBackgroundView.setUpForRongTu(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object value) {
                if (type == -1) {
                    hideMenuContentLayout();
                } else if (type == 11) {
                    MenuAction action = (MenuAction) value;
                    layer.removeAllFilter();
                    KeyFrameStore.saveRongtu(layer, "");
                    if (action == null || TextUtils.isEmpty(action.getValue())) {
                        return;
                    }
                    Bitmap bitmap = ResourceUtils.toBitmap(ResourceUtils.load(action.getValue()));
                    if (bitmap == null) {
                        return;
                    }
                    TwoInputFilter blendFilter = new AlphaMaskFilter();
                    blendFilter.setBitmap(BitmapUtils.alphaInvert(bitmap));
                    layer.addFilter(blendFilter);
                    KeyFrameStore.saveRongtu(layer, action.getValue());
                }
            }
        });
        showMenuContent(settingBackgroundView);
    }

    // ==================== 音量相关 ======================
    private void showVolumeMenu() {
        // Volume applies to video layers and audio items. Picture layers get a toast, and other
        // selections such as stickers open nothing.
        SelectionListener selectionListener = getSelectedLayer();
        if (selectionListener == null) {
            Toast.makeText(this, "请选择一个素材", Toast.LENGTH_SHORT).show();
        } else {
            if (selectionListener instanceof LsoLayer) {
                final LSOLayer layer = ((LsoLayer) selectionListener).getLayer();
                if (layer.isBitmapLayer()) {
                    Toast.makeText(this, "图片素材不能设置音量", Toast.LENGTH_SHORT).show();
                } else if (layer.isVideoLayer()) {
                    // Type 112 carries the new volume as a Float and is applied to the video
                    // layer's audio at once.
                    showVolumeSettings(layer.getAudioVolume(), new SettingChangedListener() {
                        @Override
                        public void onSettingChanged(int type, Object value) {
                            if (type == -1) {
                                hideMenuContentLayout();
                            } else if (type == 112) {
                                float number = (Float) value;
                                layer.setAudioVolume(number);
                            }
                        }
                    });
                }
            } else if (selectionListener instanceof AudioLayerItem) {
                final LSOAudioLayer layer = ((AudioLayerItem) selectionListener).getLayer();
                showVolumeSettings(layer.getAudioVolume(), new SettingChangedListener() {
                    @Override
                    public void onSettingChanged(int type, Object value) {
                        if (type == -1) {
                            hideMenuContentLayout();
                        } else if (type == 112) {
                            float number = (Float) value;
                            layer.setAudioVolume(number);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows a volume panel starting at currentVolume. The listener receives the slider changes and
     * the close event.
     */
    private void showVolumeSettings(float currentVolume, SettingChangedListener listener) {
        SettingMusicVolumeView settingMusicVolumeView = new SettingMusicVolumeView(this);
        settingMusicVolumeView.addVolumeTab(currentVolume, listener);
        showMenuContent(settingMusicVolumeView);
    }

    // ========================= 其他功能 =============================
    private void showScaleSettings() {
        // Type 42 parses the value as a ratio index: 0 none, 1 9:16, 2 1:1, 3 3:4, 4 4:3, 5 16:9,
        // 6 6:7. Any other index means none. The player is re-created with that ratio, and once it
        // is ready the overlay views are resized.
        SettingScaleView scaleView = new SettingScaleView(this);
        scaleView.setUp(new SettingChangedListener() {
            private float scale = 0;

            @Override
            public void onSettingChanged(int type, Object value) {
                if (type == -1) {
                    hideMenuContentLayout();
                } else if (type == 42) {
                    MenuAction data = (MenuAction) value;
                    scaleIndex = Integer.parseInt(data.getValue());
                    LSORatioType ratio = LSORatioType.RATIO_NONE;
                    if (scaleIndex == 0) {
                        ratio = LSORatioType.RATIO_NONE;
                    } else if (scaleIndex == 1) {
                        ratio = LSORatioType.RATIO_9_16;
                    } else if (scaleIndex == 2) {
                        ratio = LSORatioType.RATIO_1_1;
                    } else if (scaleIndex == 3) {
                        ratio = LSORatioType.RATIO_3_4;
                    } else if (scaleIndex == 4) {
                        ratio = LSORatioType.RATIO_4_3;
                    } else if (scaleIndex == 5) {
                        ratio = LSORatioType.RATIO_16_9;
                    } else if (scaleIndex == 6) {
                        ratio = LSORatioType.RATIO_6_7;
                    }
                    player.onCreateAsync(ratio, new OnCreateListener() {
                        @Override
                        public void onCreate() {
                            player.setDisableTouchEvent(true);
                            resizeViews();
                        }
                    });
                }
            }
        });
        scaleView.setScaleIndex(scaleIndex);
        showMenuContent(scaleView);
    }

    /**
     * Sizes the touch, caption and sticker views to the player's view size, so their coordinates
     * line up with the rendered frame. It runs in every creation callback of the player.
     */
    private void resizeViews() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) touchView.getLayoutParams();
        layoutParams.width = this.player.getViewWidth();
        layoutParams.height = this.player.getViewHeight();
        touchView.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) editView.getLayoutParams();
        layoutParams.width = this.player.getViewWidth();
        layoutParams.height = this.player.getViewHeight();
        editView.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) apngView.getLayoutParams();
        layoutParams.width = this.player.getViewWidth();
        layoutParams.height = this.player.getViewHeight();
        apngView.setLayoutParams(layoutParams);
    }

    /**
     * Types 108 and 114 preview a sound and remember its path; 109 and 115 stop the preview and
     * forget it. Closing with type -1 adds the remembered sound, if any, as an audio layer at the
     * current time under a fixed label. The panel is then hidden.
     */
    private void showVoiceEffectSettings() {
        VoiceEffectSettingView settingView = new VoiceEffectSettingView(this);
        settingView.setUp(new SettingChangedListener() {
            private String currentPath;

            @Override
            public void onSettingChanged(int type, Object value) {
                if (type == -1) {
                    if (!TextUtils.isEmpty(currentPath)) {
                        LSOAudioLayer layer = player.addAudioLayer(currentPath, player.getCurrentTimeUs());
                        AudioLayerConfig.savePath(layer, currentPath);
                        AudioLayerConfig.saveName(layer, "音效");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshTimeline();
                            }
                        }, 200);
                    }
                    hideMenuContentLayout();
                } else if (type == 108) {
                    MenuAction action = (MenuAction) value;
                    MusicPlayer.get().stop();
                    MusicPlayer.get().play(action.getValue());
                    currentPath = action.getValue();
                } else if (type == 114) {
                    MenuAction action = (MenuAction) value;
                    MusicPlayer.get().stop();
                    MusicPlayer.get().play(action.getValue());
                    currentPath = action.getValue();
                } else if (type == 109) {
                    MusicPlayer.get().stop();
                    currentPath = "";
                } else if (type == 115) {
                    MusicPlayer.get().stop();
                    currentPath = "";
                }
            }
        });
        showMenuContent(settingView);
    }

    /**
     * Type 7 applies a color string, and an empty value means black. Type 8 applies a background
     * image path and falls back to black when the path is empty. Each change is also recorded in
     * backgroundPath or backgroundColor for saving.
     */
    private void showBackgroundSettings() {
        SettingBackgroundView settingBackgroundView = new SettingBackgroundView(LansoEditActivity.this);
        settingBackgroundView.setUpForLSOEditPlayer(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object value) {
                if (type == -1) {
                    hideMenuContentLayout();
                } else if (type == 7) {
                    MenuAction data = (MenuAction) value;
                    String colorData = data.getValue();
                    if (TextUtils.isEmpty(colorData)) {
                        colorData = "#000000";
                    }
                    player.setBackgroundColor(Color.parseColor(colorData));
                    setBackgroundColorValue(colorData);
                } else if (type == 8) {
                    MenuAction data = (MenuAction) value;
                    String path = data.getValue();
                    if (!TextUtils.isEmpty(path)) {
                        player.setBackGroundBitmapPath(path);
                        setBackgroundPath(path);
                    } else {
                        player.setBackgroundColor(Color.parseColor("#000000"));
                        setBackgroundColorValue("#000000");
                    }
                }
            }
        });
        showMenuContent(settingBackgroundView);
    }

    private void setBackgroundPath(String path) {
        backgroundPath = path;
        backgroundColor = "";
    }

    private void setBackgroundColorValue(String color) {
        backgroundPath = "";
        backgroundColor = color;
    }

    /**
     * Restores the saved background. An existing image file takes priority, then a non-empty color
     * string; with neither, nothing is set.
     */
    private void applyBackground() {
        if (!TextUtils.isEmpty(backgroundPath) && new File(backgroundPath).exists()) {
            player.setBackGroundBitmapPath(backgroundPath);
        } else if (!TextUtils.isEmpty(backgroundColor)) {
            player.setBackgroundColor(Color.parseColor(backgroundColor));
        }
    }

    /**
     * With no subtitle given, a new one with id -1 spanning 0 to the full duration in ms is
     * edited; applySubtitle uses that id to tell it from an edit. The panel's duration is updated
     * first so it matches the composition as it is now.
     */
    private void showTitleEditor(Subtitle subtitle) {
        titleSetting.setDuration(player.getDurationUs() / 1000);
        slideInView(titleSetting);
        if (subtitle == null) {
            subtitle = new Subtitle();
            subtitle.setId("-1");
            subtitle.setStartTimeMs(0);
            subtitle.setEndTimeMs(player.getDurationUs() / 1000);
        }
        titleSetting.setSubtitle(subtitle);
    }

    /**
     * Works like showMenuContent but is 366 dp tall. It does nothing if the container already has
     * a child, so an open panel is never replaced. It leaves menuShowing as it is.
     */
    private void slideInView(View view) {
        if (menuContentLayout.getChildCount() > 0) {
            return;
        }
        int height = ScreenUtils.dpToPx(this, 366.0F);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuContentLayout.getLayoutParams();
        layoutParams.height = height;
        menuContentLayout.setLayoutParams(layoutParams);
        menuContentLayout.setTranslationY(height);
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        menuContentLayout.removeAllViews();
        menuContentLayout.addView(view, l);
        Animator animator = ObjectAnimator.ofFloat(menuContentLayout, "translationY", height, 0f);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuContentLayout.setTranslationY(0);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(animator);
        animatorSet.start();
    }

    private void applySubtitle(Subtitle subtitle) {
        // An existing subtitle is edited in place. Its current draw area, as a copy, feeds the
        // alignment update. The matching LineInfo is refilled from the subtitle, and every caption
        // animation is re-initialized.
        if (!TextUtils.equals(subtitle.getId(), "-1")) {
            String id = subtitle.getId();
            RectF drawArea = getDrawAreaById(id);
            Subtitle.onAlignIndexChange(drawArea, subtitle, player.getViewWidth(), player.getViewHeight());
            for (LineInfo info : lineInfos) {
                if (TextUtils.equals(info.getId(), id)) {
                    Subtitle.subtitle2LineInfo(this, info, subtitle);
                    break;
                }
            }
            refreshCaptionAnimations();
        } else {
            // A new subtitle with empty text is dropped.
            if (TextUtils.isEmpty(subtitle.getText())) {
                return;
            }
            // updateId runs before the LineInfo is built from the subtitle, so the LineInfo and
            // CaptionStyle carry the updated id. All three entries are appended, keeping the lists
            // in step.
            subtitle.updateId();
            LineInfo lineInfo = Subtitle.subtitle2LineInfo(this, subtitle);
            lineInfos.add(lineInfo);
            subtitles.add(subtitle);
            ArrayList<LineInfo> captionLines = new ArrayList<>();
            captionLines.add(lineInfo);
            CaptionStyle captionStyle = CaptionAnimationStyles.getCaptionStyle(this, 21, captionLines, false);
            captionStyles.add(captionStyle);
        }
    }

    /**
     * Removes the first subtitle and the first LineInfo with this id, then its CaptionStyle, so
     * the three lists stay aligned.
     */
    private void removeSubtitle(String id) {
        for (int i = 0; i < subtitles.size(); i++) {
            Subtitle subtitle = subtitles.get(i);
            if (id.equals(subtitle.getId())) {
                subtitles.remove(i);
                break;
            }
        }
        for (int i = 0; i < lineInfos.size(); i++) {
            LineInfo lineInfo = lineInfos.get(i);
            if (TextUtils.equals(id, lineInfo.getId())) {
                lineInfos.remove(i);
                break;
            }
        }
        removeCaptionStyle(id);
    }

    public void removeCaptionStyle(String id) {
        if (captionStyles == null) {
            return;
        }
        for (CaptionStyle style : captionStyles) {
            // Breaking right after the remove stops the for-each loop from advancing over the
            // changed list.
            if (TextUtils.equals(id, style.getFirstLineId())) {
                captionStyles.remove(style);
                break;
            }
        }
        editView.postInvalidate();
    }

    /**
     * Returns a copy of the draw area of the first style whose first line has this id. It returns
     * null if no style matches or the style has no area, so callers can change the copy without
     * moving the drawn caption.
     */
    public RectF getDrawAreaById(String id) {
        RectF drawArea = null;
        if (captionStyles == null) {
            return drawArea;
        }
        for (CaptionStyle style : captionStyles) {
            if (TextUtils.equals(style.getFirstLineId(), id)) {
                drawArea = style.getDrawArea();
                if (drawArea == null) {
                    return drawArea;
                }
                return new RectF(drawArea.left, drawArea.top, drawArea.right, drawArea.bottom);
            }
        }
        return drawArea;
    }

    /**
     * Re-initializes every caption animation after a subtitle changed, then redraws the caption
     * view.
     */
    public void refreshCaptionAnimations() {
        if (captionStyles == null) {
            return;
        }
        for (CaptionStyle captionStyle : captionStyles) {
            captionStyle.initAnimation();
        }
        editView.postInvalidate();
    }

    private Subtitle findSubtitleById(String id) {
        if (subtitles != null) {
            for (Subtitle subtitle : subtitles) {
                if (TextUtils.equals(id, subtitle.getId())) {
                    return subtitle;
                }
            }
        }
        return null;
    }

    // 时间轴上每个像素对应 10 毫秒
    private int timeToPixels(long time) {
        // For example, 2,500,000 us maps to 250 px, and 250 px maps back to 2,500,000 us.
        // Remainders under 10 ms are dropped, so 2,509,999 us also maps to 250.
        return (int) (time / 10000L);
    }

    private long scrollXToUs(int scrollX) {
        return scrollX * 10000L;
    }

    // ========================== 草稿相关 ===============================
    private void onExitConfirmed(Dialog dialog, boolean confirm) {
        // The autosave slot is cleared in both cases. Keeping the edit saves it into draftAv and
        // stores that as a draft. Discarding deletes the AV's root directory, but only for a new
        // edit, so an opened draft keeps its files. The screen closes either way.
        dialog.dismiss();
        LocalData.get().saveCacheAV(null);
        if (confirm) {
            saveEditCache();
            LocalData.get().saveAVToDraft(draftAv);
        } else {
            if (!getIntent().getBooleanExtra("isDraft", false)) {
                FileUtils2.delete(new File(draftAv.getRoot()));
            }
        }
        finish();
    }

    /**
     * Snapshots the edit into an EditCache on draftAv: duration in ms, composition size,
     * background, a copy of the subtitle list, audio configs and each sticker's position info. The
     * layer configs form one list, concat layers first, then overlay layers. Order matters,
     * because loadDraftAssets binds concat configs to the re-created layers by index.
     */
    private void saveEditCache() {
        draftAv.setDuration(this.getDurationUs() / 1000L);
        EditCache editCache = new EditCache();
        int width = player.getCompWidth();
        int height = player.getCompHeight();
        editCache.setWidth(width);
        editCache.setHeight(height);
        editCache.setBackgroundBitmapPath(backgroundPath);
        editCache.setBackgroundColor(backgroundColor);
        editCache.setSubtitles(new ArrayList<>(subtitles));
        List<LSOLayer> concatLayers = player.getAllConcatLayers();
        List<LSOLayer> overlayLayers = player.getAllOverLayLayers();
        ArrayList<KeyFrameStore> concatLayerConfigs = new ArrayList<>();
        for (int i = 0; i < concatLayers.size(); i++) {
            LSOLayer layer = concatLayers.get(i);
            KeyFrameStore layerConfig = KeyFrameStore.getLsoLayerConfig(layer);
            concatLayerConfigs.add(layerConfig);
        }
        for (int i = 0; i < overlayLayers.size(); i++) {
            KeyFrameStore layerConfig = KeyFrameStore.getLsoLayerConfig(overlayLayers.get(i));
            concatLayerConfigs.add(layerConfig);
        }
        editCache.setLsoLayerConfigs(concatLayerConfigs);
        ArrayList<AudioLayerConfig> audioLayerConfigs = new ArrayList<>();
        List<LSOAudioLayer> audioLayers = player.getAllAudioLayers();
        for (int i = 0; i < audioLayers.size(); i++) {
            AudioLayerConfig config = AudioLayerConfig.getLsoAudioLayerConfig(audioLayers.get(i));
            audioLayerConfigs.add(config);
        }
        editCache.setLsoAudioLayerConfigs(audioLayerConfigs);

        ArrayList<StickerRangeInfo> stickerRangeInfos = new ArrayList<>();
        if (this.apngObjects != null) {
            for (int i = 0; i < apngObjects.size(); i++) {
                ApngObject object = apngObjects.get(i);
                stickerRangeInfos.add(object.getApngPos());
            }
        }
        editCache.setStickerRangeInfos(stickerRangeInfos);
        draftAv.setLsoEditCache(editCache);
    }

    /**
     * Rebuilds a draft in stages. The concat clips are created first, at the saved composition
     * size. Once the player exists, the background, overlay sizes and subtitle panel are set up
     * and the clips prepared. On completion each prepared layer is bound to its config by index.
     */
    private void loadDraftAssets(EditCache editCache) {
        final List<KeyFrameStore> layerConfigs = editCache.getConcatLayerConfigs();
        List<LSOAsset> assets = new ArrayList<>();
        // 加载视频
        try {
            for (int i = 0; i < layerConfigs.size(); i++) {
                KeyFrameStore config = layerConfigs.get(i);
                assets.add(new LSOAsset(config.getPath()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        player.onCreateAsync(
                assets, editCache.getWidth(), editCache.getHeight(), new OnCreateListener() {
                    @Override
                    public void onCreate() {
                        player.setDisableTouchEvent(true);
                        applyBackground();
                        resizeViews();
                        initTitleSettings();
                        try {
                            player.prepareConcatAssets(new OnAddAssetProgressListener() {
                                @Override
                                public void onAddAssetProgress(int progress, int requestId, int totalProgress) {
                                    showProgressDialog("资源导入中，进度" + progress + "%");
                                }

                                @Override
                                public void onAddAssetCompleted(List<LSOLayer> layers, boolean hasAudio) {
                                    for (int i = 0; i < layers.size(); i++) {
                                        LSOLayer layer = layers.get(i);
                                        KeyFrameStore layerConfig = layerConfigs.get(i);
                                        layerConfig.setLsoLayer(LansoEditActivity.this, layer);
                                    }
                                    dismissProgressDialog();
                                    updateTimeDisplay();
                                    refreshTimeline();
                                    // Overlays, stickers and audio load inside the Observable's
                                    // body, on whatever scheduler ObservableDecorator.decorateRx2
                                    // sets. A single true value marks this stage as done.
                                    Observable observable = Observable.create(emitter -> {
                                        // 加载叠加图层、贴纸和音频
                                        loadLayerConfigs(editCache.getOverlayLayerConfigs());
                                        loadStickers(editCache.getStickerRangeInfos());
                                        loadAudioLayers(editCache.getLsoAudioLayerConfigs());

                                        emitter.onNext(Boolean.TRUE);
                                    });
                                    showProgressDialog(false, "素材导入中");
                                    ObservableDecorator.decorateRx2(observable).subscribe(new Observer<Boolean>() {
                                        @Override
                                        public void onNext(Boolean aBoolean) {
                                            dismissProgressDialog();
                                            apngView.postInvalidate();
                                            // 200 ms later, each overlay layer is looked up in the
                                            // KeyFrameStore cache that save2Cache filled during
                                            // loading, and its config is applied to it. Then the
                                            // timeline refreshes and the preview starts.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    List<LSOLayer> overlays = player.getAllOverLayLayers();
                                                    for (int i = 0; i < overlays.size(); i++) {
                                                        KeyFrameStore config = KeyFrameStore.getFromCache(overlays.get(i));
                                                        config.setLsoLayer(LansoEditActivity.this, overlays.get(i));
                                                    }
                                                    apngView.postInvalidate();
                                                    refreshTimeline();
                                                    player.startPreview(true);
                                                }
                                            }, 200);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            e.printStackTrace();
                                            dismissProgressDialog();
                                            apngView.postInvalidate();
                                            refreshTimeline();
                                            player.startPreview(true);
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
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Type 3 configs become bitmap layers right away. Types 2 (asset) and 4 (masked video effect)
     * are each added from a new thread. Any other type is skipped.
     */
    private void loadLayerConfigs(ArrayList<KeyFrameStore> layerConfigs) {
        if (layerConfigs == null || layerConfigs.isEmpty()) {
            return;
        }
        for (int i = 0; i < layerConfigs.size(); i++) {
            final KeyFrameStore config = layerConfigs.get(i);
            if (config.getType() == 3) {
                addBitmapFromConfig(config);
            } else if (config.getType() == 2) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        addAssetFromConfig(config);
                    }
                });
                thread.start();
                // 最多等待约 1 秒，直到配置已绑定到图层
                boolean isSet2Layer = KeyFrameStore.isConfigSet2Layer(config);
                int time = 0;
                while (!isSet2Layer && time <= 10) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    isSet2Layer = KeyFrameStore.isConfigSet2Layer(config);
                    time++;
                }
            } else if (config.getType() == 4) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        addMaskedVideoEffect(config);
                    }
                });
                thread.start();
                boolean isSet2Layer = KeyFrameStore.isConfigSet2Layer(config);
                int time = 0;
                while (!isSet2Layer && time <= 10) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    isSet2Layer = KeyFrameStore.isConfigSet2Layer(config);
                    time++;
                }
            }
        }
    }

    /**
     * Recreates a picture overlay. The original file is re-cropped with the saved fractions and
     * placed at its saved start time, and the config is linked to the new layer in the cache.
     */
    private void addBitmapFromConfig(KeyFrameStore config) {
        Bitmap b = BitmapUtils.cropBitmap(config.getPath(), config.getCropPercent());
        LSOLayer layer = player.addBitmapLayer(b, config.getStartTimeOfComp());
        KeyFrameStore.save2Cache(layer, config);
    }

    /**
     * When the async add completes, save2Cache links the config to the first returned layer.
     * loadLayerConfigs polls isConfigSet2Layer for this same config after starting the thread.
     */
    private void addAssetFromConfig(KeyFrameStore config) {
        String path = config.getPath();
        LSOAsset asset = null;
        try {
            asset = new LSOAsset(path);
            player.addAssetAsync(asset, config.getStartTimeOfComp(), new OnAddAssetProgressListener() {
                @Override
                public void onAddAssetProgress(int progress, int requestId, int totalProgress) {

                }

                @Override
                public void onAddAssetCompleted(List<LSOLayer> layers, boolean hasAudio) {
                    if (layers != null && !layers.isEmpty()) {
                        KeyFrameStore.save2Cache(layers.get(0), config);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs both a color path and a mask path; if either is empty, the config is skipped. The two
     * files form one asset, added as a video effect at the saved start time.
     */
    private void addMaskedVideoEffect(KeyFrameStore config) {
        String colorPath = config.getPath();
        String maskPath = config.getMaskPath();
        if (TextUtils.isEmpty(colorPath) || TextUtils.isEmpty(maskPath)) {
            return;
        }
        try {
            LSOAsset asset = new LSOAsset(colorPath, maskPath);
            player.addVideoEffectAsync(asset, config.getStartTimeOfComp(), false,
                    new OnAddAssetProgressListener() {
                        @Override
                        public void onAddAssetProgress(int progress, int requestId,
                                                       int totalProgress) {
                        }

                        @Override
                        public void onAddAssetCompleted(List<LSOLayer> layers, boolean hasAudio) {
                            if (layers != null && !layers.isEmpty()) {
                                KeyFrameStore.save2Cache(layers.get(0), config);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces all stickers with ones rebuilt from the saved position info. Each one is prepared
     * before it joins the list.
     */
    private void loadStickers(ArrayList<StickerRangeInfo> stickerRangeInfos) {
        apngObjects.clear();
        for (int i = 0; i < stickerRangeInfos.size(); i++) {
            StickerRangeInfo config = stickerRangeInfos.get(i);
            ApngObject object = new ApngObject(this, config);
            object.prepare();
            apngObjects.add(object);
        }
    }

    /**
     * The subtitles field is replaced by the cache's own list. One LineInfo and one style-21
     * CaptionStyle are appended per subtitle, the same way applySubtitle builds a new one.
     */
    private void loadSubtitles(EditCache editCache) {
        subtitles = editCache.getSubtitles();
        for (int i = 0; i < subtitles.size(); i++) {
            Subtitle st = subtitles.get(i);
            LineInfo lineInfo = Subtitle.subtitle2LineInfo(this, st);
            lineInfos.add(lineInfo);
            ArrayList<LineInfo> captionLines = new ArrayList<>();
            captionLines.add(lineInfo);
            CaptionStyle captionStyle = CaptionAnimationStyles.getCaptionStyle(this, 21, captionLines, false);
            captionStyles.add(captionStyle);
        }
    }

    /**
     * With captions or stickers, export has two stages, so this first stage reports half its
     * percent. 80 shows as 40%, and 75 as 37% after integer division. On completion the file goes
     * to composeExportedVideo, or else straight to the preview screen.
     */
    private void startExport(LSOExportType resolution) {
        player.setOnExportProgressListener(new OnBridaTixSDKExportProgressListener() {
            @Override
            public void onBridaTixSDKExportProgress(long currentTimeUs, int percent) {
                if (hasCaptionsOrStickers()) {
                    showProgressDialog("视频合成中，进度" + percent / 2 + "%");
                } else {
                    showProgressDialog("视频合成中，进度" + percent + "%");
                }
            }
        });
        player.setOnExportCompletedListener(new OnBridaTixSDKExportCompletedListener() {
            @Override
            public void onBridaTixSDKExportCompleted(String dstVideo) {
                if (hasCaptionsOrStickers()) {
                    composeExportedVideo(dstVideo);
                } else {
                    dismissProgressDialog();
                    VideoPreviewActivity.start(activity, dstVideo, "title", 2, true);
                }
            }
        });
        player.startExport(resolution);
    }

    /**
     * True when at least one caption style or sticker exists. This decides whether the export adds
     * the second drawing pass.
     */
    private boolean hasCaptionsOrStickers() {
        return (captionStyles != null && !captionStyles.isEmpty())
                || (apngObjects != null && !apngObjects.isEmpty());
    }

    /**
     * Second export stage. The first-pass file becomes a video layer at its own width and height,
     * and a canvas layer draws the stickers and captions for each frame time on top. Progress
     * continues from 50, so a stage percent of 60 shows as 80%. If the file can't be probed, the
     * dialog closes with a failure toast.
     */
    private void composeExportedVideo(String dstVideo) {
        MediaInfo mediaInfo = new MediaInfo(dstVideo);
        if (mediaInfo.prepare()) {
            try {
                DrawPadAllExecute2 execute2 = new DrawPadAllExecute2(this, mediaInfo.getWidth(),
                        mediaInfo.getHeight(), player.getDurationUs());
                execute2.setOnBridaTixSDKProgressListener(new OnBridaTixSDKProgressListener() {
                    @Override
                    public void onBridaTixSDKProgress(long ptsUs, int percent) {
                        showProgressDialog("视频合成中，进度" + (50 + percent / 2) + "%");
                    }
                });
                execute2.setOnBridaTixSDKCompletedListener(new OnBridaTixSDKCompletedListener() {
                    @Override
                    public void onBridaTixSDKCompleted(String s) {
                        dismissProgressDialog();
                        VideoPreviewActivity.start(activity, s, "title", 2, true);
                    }
                });
                execute2.setOnBridaTixSDKErrorListener(new OnBridaTixSDKErrorListener() {
                    @Override
                    public void onBridaTixSDKError(int i) {
                        dismissProgressDialog();
                        Toast.makeText(LansoEditActivity.this, "合成失败", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
                LSOVideoOption videoOption = null;
                try {
                    videoOption = new LSOVideoOption(dstVideo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                execute2.addVideoLayer(videoOption);
                CanvasLayer canvasLayer = execute2.addCanvasLayer();
                canvasLayer.addCanvasRunnable(new CanvasRunnable() {
                    @Override
                    public void onDrawCanvas(CanvasLayer layer, Canvas canvas, long timeUs) {
                        canvas.setDrawFilter(drawFilter);
                        if (apngView != null) {
                            // Before drawing, each sticker gets the key frame at its local time:
                            // frame time minus its begin time in ms times 1000. A sticker
                            // beginning at 500 ms, at frame time 1,200,000 us, uses key frame time
                            // 700,000 us.
                            apngView.compose(canvas, timeUs, new ApngView.BeforeRenderFrameListener() {
                                @Override
                                public void onBeforeRenderFrame(ApngObject object, long currentTimeUs) {
                                    if (object == null) {
                                        return;
                                    }
                                    KeyFrame keyFrame = object.getFrameAtTime(currentTimeUs -
                                            object.getApngPos().getBeginTime() * 1000L);
                                    if (keyFrame == null) {
                                        return;
                                    }
                                    KeyFrame.setApngWidthKeyFrame(object, keyFrame);
                                }
                            });
                        }
                        // Every drawable of every caption style is drawn at the frame time; null
                        // drawables are skipped.
                        if (captionStyles != null) {
                            for (CaptionStyle captionStyle : captionStyles) {
                                for (AnimationDrawable animationDrawable : captionStyle.getAllDrawables()) {
                                    if (animationDrawable != null) {
                                        animationDrawable.draw(canvas, timeUs);
                                    }
                                }
                            }
                        }
                    }
                });
                execute2.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            dismissProgressDialog();
            Toast.makeText(this, "合成失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void bindPlayerListeners() {
        // Runs before each frame. Every concat and overlay layer gets the key frame state for its
        // local time, which is current time minus its start in the composition: 3,500,000 us with
        // a 2,000,000 us start gives 1,500,000 us. A layer with no key frame at that time is left
        // alone, and stickers get the same treatment.
        this.player.setOnBeforeRenderFrameListener(new OnBridaTixSDKBeforeRenderFrameListener() {
            @Override
            public void onBeforeRenderFrame(long currentTimeUs) {
                ArrayList<LSOLayer> layers = new ArrayList<>();
                List<LSOLayer> concatLayers = player.getAllConcatLayers();
                List<LSOLayer> overlayLayers = player.getAllOverLayLayers();
                layers.addAll(concatLayers);
                layers.addAll(overlayLayers);
                for (LSOLayer layer : layers) {
                    KeyFrame keyFrame = KeyFrameStore.getFrameAtTime(layer,
                            currentTimeUs - layer.getStartTimeOfComp());
                    if (keyFrame == null) {
                        continue;
                    }
                    KeyFrame.setLSOLayerWidthKeyFrame(layer, keyFrame);
                }
                for (ApngObject object : apngObjects) {
                    KeyFrame keyFrame = object.getFrameAtTime(currentTimeUs -
                            object.getApngPos().getBeginTime() * 1000L);
                    if (keyFrame == null) {
                        continue;
                    }
                    KeyFrame.setApngWidthKeyFrame(object, keyFrame);
                }
                // The preview's caption and sticker views are updated only while the player is not
                // exporting.
                if (!player.isExporting()) {
                    editView.setTitleStyle(captionStyles);
                    editView.setCurrentUs(currentTimeUs);
                    editView.postInvalidate();
                    apngView.setTimeUs(currentTimeUs);
                    apngView.postInvalidate();
                }
            }
        });
        this.player.setOnDurationChangedListener(new OnBridaTixSDKDurationChangedListener() {
            @Override
            public void onDurationChanged(long totalDurationUs) {
                // A change in duration updates the time labels and rebuilds the timeline at the
                // new width.
                updateTimeDisplay();
                refreshTimeline();
            }
        });

        this.player.setOnPlayCompletedListener(new OnBridaTixSDKPlayCompletedListener() {
            @Override
            public void onBridaTixSDKPlayCompleted() {
                playButton.setImageResource(R.drawable.edit_off_ico);
            }
        });

        this.player.setOnBridaTixSDKPlayProgressListener(new OnBridaTixSDKPlayProgressListener() {
            @Override
            public void onBridaTixSDKPlayProgress(long timeUs, int progress) {
                // Playback progress scrolls the timeline to the matching pixel, at 10 ms per
                // pixel.
                currentTimeText.setText(TimeFormatter.format(timeUs));
                horizontalScroll.scrollTo(timeToPixels(timeUs), 0);
                touchView.setCurrentTime(timeUs);
            }
        });
        // A draft is restored from its EditCache, and backgroundPath and backgroundColor are read
        // back from it too. applyBackground, called from the creation callback, reads those
        // fields.
        if (getIntent().getBooleanExtra("isDraft", false)) {
            EditCache editCache = draftAv.getLsoEditCache();
            loadDraftAssets(editCache);
            loadSubtitles(editCache);
            backgroundPath = editCache.getBackgroundBitmapPath();
            backgroundColor = editCache.getBackgroundColor();
        } else {
            List<LSOAsset> assetList = new ArrayList<>();
            try {
                assetList.add(new LSOAsset(sourcePath));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new edit builds the composition from sourcePath. After preparation the first
            // concat layer is given sourcePath as its path, so a saved draft can reopen the
            // source.
            this.player.onCreateAsync(assetList, new OnCreateListener() {
                @Override
                public void onCreate() {
                    player.setDisableTouchEvent(true);
                    resizeViews();
                    initTitleSettings();
                    try {
                        player.prepareConcatAssets(new OnAddAssetProgressListener() {
                            @Override
                            public void onAddAssetProgress(int progress, int requestId, int totalProgress) {
                                showProgressDialog("资源导入中，进度" + progress + "%");
                            }

                            @Override
                            public void onAddAssetCompleted(List<LSOLayer> layers, boolean hasAudio) {
                                if (layers != null && !layers.isEmpty()) {
                                    KeyFrameStore.savePath(layers.get(0), sourcePath);
                                    dismissProgressDialog();
                                    player.startPreview(true);
                                    updateTimeDisplay();
                                    refreshTimeline();

                                    // Builds an autosave of the current edit on the main thread
                                    // and writes it as the cached AV on a worker thread.
                                    saveEditCache();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            LocalData.get().saveCacheAV(draftAv);
                                        }
                                    }).start();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The strip is as wide as the duration in pixels plus one screen width. A 30 s edit on a 1080
     * px screen gives 3000 + 1080 = 4080 px.
     */
    private void updateConcatThumbnails() {
        List<LSOLayer> concatLayers = player.getAllConcatLayers();
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) concatThumbnails.getLayoutParams();
        layoutParams.width =
                this.timeToPixels(player.getDurationUs()) + ScreenUtils.getScreenWidth(this);
        concatThumbnails.setLayoutParams(layoutParams);
        concatThumbnails.setLayers(concatLayers);
    }

    /**
     * Uses the same width rule. This strip lists audio layers and stickers alongside the overlay
     * layers.
     */
    private void updateOverlayThumbnails() {
        List<LSOLayer> overlayLayers = player.getAllOverLayLayers();
        List<LSOAudioLayer> audioLayers = player.getAllAudioLayers();
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) overlayThumbnails.getLayoutParams();
        layoutParams.width =
                this.timeToPixels(player.getDurationUs()) + ScreenUtils.getScreenWidth(this);
        overlayThumbnails.setLayoutParams(layoutParams);
        overlayThumbnails.setLayers(overlayLayers, audioLayers, apngObjects);
    }

    /**
     * A selected sticker is activated in apngView, and the touch view loses its layer. Otherwise
     * no sticker is active, and the touch view gets the selected LSOLayer, or null for audio items
     * or no selection.
     */
    private void updateSelectionInView() {
        SelectionListener selected = getSelectedLayer();
        if (selected != null && selected instanceof ApngLayerItem) {
            touchView.setSelectedLayer(null, player.getCurrentPositionUs());
            ApngObject object = ((ApngLayerItem) selected).getObject();
            apngView.activeApng(object);
            return;
        }
        apngView.activeApng(null);
        if (selected == null) {
            touchView.setSelectedLayer(null, player.getCurrentPositionUs());
        } else if (selected instanceof LsoLayer) {
            LSOLayer selectedLayer = ((LsoLayer) selected).getLayer();
            touchView.setSelectedLayer(selectedLayer, player.getCurrentPositionUs());
        } else {
            touchView.setSelectedLayer(null, player.getCurrentPositionUs());
        }
    }

    /**
     * Rebuilds the ruler length, both strips and the view selection from the player's current
     * layers. It then recomputes the key frames of every visual layer.
     */
    private void refreshTimeline() {
        lineView.setDurationUs(player.getDurationUs());
        updateConcatThumbnails();
        updateOverlayThumbnails();
        updateSelectionInView();
        refreshKeyFrames();
    }

    private void startPlayback() {
        // Starts playback and switches the play button to its playing icon.
        this.player.start();
        playButton.setImageResource(R.drawable.edit_on_ico);
        refreshAfterEdit();
        // Every press of play builds a fresh autosave on the main thread and writes it to the
        // cache AV on a new thread. The selection is cleared before playback starts.
        saveEditCache();
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalData.get().saveCacheAV(draftAv);
            }
        }).start();
    }

    private void pausePlayback() {
        this.player.pause();
        playButton.setImageResource(R.drawable.edit_off_ico);
    }

    /**
     * Each list from the player is skipped when null.
     */
    private void refreshKeyFrames() {
        List<LSOLayer> concatLayers = player.getAllConcatLayers();
        List<LSOLayer> overlayLayers = player.getAllOverLayLayers();
        if (concatLayers != null) {
            for (LSOLayer layer : concatLayers) {
                KeyFrameStore.refreshKeyFrames(layer);
            }
        }
        if (overlayLayers != null) {
            for (LSOLayer layer : overlayLayers) {
                KeyFrameStore.refreshKeyFrames(layer);
            }
        }
    }

    /**
     * Builds a sticker that spans the whole composition, 0 to the duration in ms, in a fixed scene
     * id. It prepares the sticker and emits it; an exception here reaches the observer's onError.
     */
    private void createStickerApng(String path, Emitter emitter) throws Exception {
        StickerRangeInfo config = new StickerRangeInfo();
        config.setSceneId("scene_id_1");
        config.setPath(path);
        config.setTimeRange(0L, this.player.getDurationUs() / 1000);
        config.setSceneBeginTimeMs(0L);
        config.setSceneEndTimeMs(this.player.getDurationUs() / 1000);
        ApngObject object = new ApngObject(this, config);
        object.prepare();
        emitter.onNext(object);
    }

    /**
     * Stores the selected item's current state as a key frame at its local time. For a layer that
     * is current time minus its composition start; for a sticker, current time minus its begin
     * time in ms times 1000. The strips then refresh so the new mark shows.
     */
    private void addKeyFrame() {
        SelectionListener selected = getSelectedLayer();
        if (selected == null) {
            Toast.makeText(this, "请选择一个图片或视频素材", Toast.LENGTH_SHORT).show();
        } else {
            if (selected instanceof LsoLayer) {
                LSOLayer layer = ((LsoLayer) selected).getLayer();
                KeyFrame keyFrame = new KeyFrame(this.player.getCurrentTimeUs() - layer.getStartTimeOfComp());
                KeyFrame.setKeyFrameWidthLSOLayer(layer, keyFrame);
                KeyFrameStore.addKeyFrame(layer, keyFrame);
                this.concatThumbnails.refresh();
                this.overlayThumbnails.refresh();
            } else if (selected instanceof ApngLayerItem) {
                ApngObject object = ((ApngLayerItem) selected).getObject();
                KeyFrame keyFrame = new KeyFrame(this.player.getCurrentTimeUs() -
                        object.getApngPos().getBeginTime() * 1000L);
                KeyFrame.setKeyFrameWidthApngObject(object, keyFrame);
                object.addKeyFrame(keyFrame);
                this.overlayThumbnails.refresh();
            } else {
                Toast.makeText(this, "请选择一个图片或视频素材", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only the first key frame flagged active can be deleted. With none active, the user is told
     * to move the playhead onto one. Audio items get a toast.
     */
    private void deleteKeyFrame() {
        SelectionListener selected = getSelectedLayer();
        if (selected == null) {
            Toast.makeText(this, "请选择一个图片或视频素材", Toast.LENGTH_SHORT).show();
        } else {
            if (selected instanceof LsoLayer) {
                final LSOLayer layer = ((LsoLayer) selected).getLayer();
                KeyFrame selectedKeyFrame = null;
                ArrayList<KeyFrame> allKeyFrames = KeyFrameStore.getKeyFrames(layer);
                if (allKeyFrames != null) {
                    for (KeyFrame keyFrame : allKeyFrames) {
                        if (keyFrame.isActive()) {
                            selectedKeyFrame = keyFrame;
                            break;
                        }
                    }
                }
                if (selectedKeyFrame == null) {
                    Toast.makeText(this, "请移动进度条，将要删除的关键帧移动到竖线位置！", Toast.LENGTH_SHORT).show();
                    return;
                }
                final KeyFrame targetKeyFrame = selectedKeyFrame;
                PromptDialog dialog = new PromptDialog(activity, "确定删除吗？", new PromptDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        // The dialog is dismissed on either choice. Both thumbnail strips are
                        // refreshed because the layer may sit in either one.
                        dialog.dismiss();
                        if (confirm) {
                            KeyFrameStore.onRemoveKeyFrame(layer, targetKeyFrame);
                            concatThumbnails.refresh();
                            overlayThumbnails.refresh();
                        }
                    }
                });
                dialog.show();
            } else if (selected instanceof ApngLayerItem) {
                final ApngObject object = ((ApngLayerItem) selected).getObject();
                KeyFrame selectedKeyFrame = null;
                ArrayList<KeyFrame> allKeyFrames = object.getKeyFrames();
                if (allKeyFrames != null) {
                    for (KeyFrame keyFrame : allKeyFrames) {
                        if (keyFrame.isActive()) {
                            selectedKeyFrame = keyFrame;
                            break;
                        }
                    }
                }
                if (selectedKeyFrame == null) {
                    Toast.makeText(this, "请移动进度条，将要删除的关键帧移动到竖线位置！", Toast.LENGTH_SHORT).show();
                    return;
                }
                final KeyFrame targetKeyFrame = selectedKeyFrame;
                PromptDialog dialog = new PromptDialog(activity, "确定删除吗？", new PromptDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        dialog.dismiss();
                        if (confirm) {
                            object.onRemoveKeyFrame(targetKeyFrame);
                            overlayThumbnails.refresh();
                        }
                    }
                });
                dialog.show();
            } else {
                Toast.makeText(this, "请选择一个图片或视频素材", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Type 148 wraps the chosen path in a Music with id 0 and opens the clip dialog.
     */
    private void showHuaiJiuMusicSettings() {
        SettingBackgroundView settingBackgroundView =
                new SettingBackgroundView(LansoEditActivity.this);
        settingBackgroundView.setUpForHuaiJiuMusic(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object value) {
                if (type == -1) {
                    hideMenuContentLayout();
                } else if (type == 148 && value instanceof MenuAction) {
                    MenuAction action = (MenuAction) value;
                    Music music = new Music();
                    music.setId("0");
                    music.setPath(action.getValue());
                    showMusicPreview(music);
                }
            }
        });
        showMenuContent(settingBackgroundView);
    }

    private void showMusicPreview(Music music) {
        MusicClipDialog dialog = new MusicClipDialog(this, music);
        // A click in the clip dialog adds the music. addMusicLayer reads the Music from the
        // clicked view's tag.
        dialog.setOnClickListener(view -> addMusicLayer(view));
        dialog.show();
    }

    /**
     * The effect is chosen with type 46. A color path and mask path are kept only when
     * findThreePartFiles finds both and both files exist; any miss clears both. Closing with type
     * -1 adds the pair as a looping video effect at composition time 0 and stores its paths, name
     * and loop flag. With nothing chosen, closing only hides the panel.
     */
    private void show3DRaoSettings() {
        SettingBackgroundView settingBackgroundView =
                new SettingBackgroundView(LansoEditActivity.this);
        settingBackgroundView.setUpFor3DHuanRao(new SettingChangedListener() {
            private String colorPath, maskPath;

            @Override
            public void onSettingChanged(int type, Object value) {
                if (type == -1) {
                    hideMenuContentLayout();
                    if (TextUtils.isEmpty(colorPath) || TextUtils.isEmpty(maskPath)) {
                        return;
                    }
                    try {
                        LSOAsset asset = new LSOAsset(colorPath, maskPath);
                        player.addVideoEffectAsync(asset, player.getCurrentPositionUs(), false,
                                new OnAddAssetProgressListener() {
                                    @Override
                                    public void onAddAssetProgress(int progress, int requestId,
                                                                   int totalProgress) {
                                        showProgressDialog("资源导入中，进度" + progress + "%");
                                    }

                                    @Override
                                    public void onAddAssetCompleted(List<LSOLayer> layers,
                                                                    boolean hasAudio) {
                                        dismissProgressDialog();
                                        if (layers != null && !layers.isEmpty()) {
                                            // The layer is added at the play position, then moved
                                            // to start at 0 and set to loop. Its paths, name and
                                            // loop flag go into KeyFrameStore so saveEditCache can
                                            // write a type 4 config that addMaskedVideoEffect can
                                            // reload.
                                            layers.get(0).setLooping(true);
                                            layers.get(0).setStartTimeOfComp(0L);
                                            KeyFrameStore.savePath(layers.get(0), colorPath);
                                            KeyFrameStore.saveMaskPath(layers.get(0), maskPath);
                                            KeyFrameStore.saveName(layers.get(0), "3D环绕");
                                            KeyFrameStore.saveLoop(layers.get(0), true);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    refreshTimeline();
                                                }
                                            }, 200);
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (type == 46) {
                    MenuAction action = (MenuAction) value;
                    String[] paths = findThreePartFiles(action.getValue());
                    if (paths == null) {
                        colorPath = null;
                        maskPath = null;
                    } else {
                        if (TextUtils.isEmpty(paths[0]) || !new File(paths[0]).exists()) {
                            colorPath = null;
                            maskPath = null;
                        } else if (TextUtils.isEmpty(paths[1]) || !new File(paths[1]).exists()) {
                            colorPath = null;
                            maskPath = null;
                        } else {
                            colorPath = paths[0];
                            maskPath = paths[1];
                        }
                    }
                }
            }
        });
        showMenuContent(settingBackgroundView);
    }

    /**
     * Same flow as the 3D effect, but the folder comes with type 116 and is scanned by
     * findTwoPartFiles, which needs files ending in color.mp4 and mask.mp4.
     */
    private void showSmokeSettings() {
        SettingBackgroundView settingBackgroundView =
                new SettingBackgroundView(LansoEditActivity.this);
        settingBackgroundView.setUpForYanhua(new SettingChangedListener() {
            private String colorPath, maskPath;

            @Override
            public void onSettingChanged(int type, Object value) {
                if (type == -1) {
                    hideMenuContentLayout();
                    if (TextUtils.isEmpty(colorPath) || TextUtils.isEmpty(maskPath)) {
                        return;
                    }
                    try {
                        LSOAsset asset = new LSOAsset(colorPath, maskPath);
                        player.addVideoEffectAsync(asset, player.getCurrentPositionUs(), false,
                                new OnAddAssetProgressListener() {
                                    @Override
                                    public void onAddAssetProgress(int progress, int requestId,
                                                                   int totalProgress) {
                                        showProgressDialog("资源导入中，进度" + progress + "%");
                                    }

                                    @Override
                                    public void onAddAssetCompleted(List<LSOLayer> layers,
                                                                    boolean hasAudio) {
                                        dismissProgressDialog();
                                        if (layers != null && !layers.isEmpty()) {
                                            layers.get(0).setLooping(true);
                                            layers.get(0).setStartTimeOfComp(0L);
                                            KeyFrameStore.savePath(layers.get(0), colorPath);
                                            KeyFrameStore.saveMaskPath(layers.get(0), maskPath);
                                            KeyFrameStore.saveName(layers.get(0), "烟花");
                                            KeyFrameStore.saveLoop(layers.get(0), true);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    refreshTimeline();
                                                }
                                            }, 200);
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (type == 116) {
                    MenuAction action = (MenuAction) value;
                    String[] paths = findTwoPartFiles(action.getValue());
                    if (paths == null) {
                        colorPath = null;
                        maskPath = null;
                    } else {
                        if (TextUtils.isEmpty(paths[0]) || !new File(paths[0]).exists()) {
                            colorPath = null;
                            maskPath = null;
                        } else if (TextUtils.isEmpty(paths[1]) || !new File(paths[1]).exists()) {
                            colorPath = null;
                            maskPath = null;
                        } else {
                            colorPath = paths[0];
                            maskPath = paths[1];
                        }
                    }
                }
            }
        });
        showMenuContent(settingBackgroundView);
    }

    /**
     * Type 13 with a MenuAction loads the APNG at its value as a sticker. Type -1 closes the
     * panel.
     */
    private void showAnnouncerSettings() {
        SettingHandDrawAnnouncerView view =
                new SettingHandDrawAnnouncerView(LansoEditActivity.this);
        view.setUp(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object value) {
                if (type == -1) {
                    hideMenuContentLayout();
                } else if (type == 13 && value instanceof MenuAction) {
                    MenuAction action = (MenuAction) value;
                    String path = action.getValue();
                    addApngFromPath(path, "讲解员");
                }
            }
        });
        showMenuContent(view);
    }

    /**
     * Type 136 with a MenuAction loads the APNG at its value as a sticker. Type -1 closes the
     * panel.
     */
    private void showPersonSettings() {
        SettingBackgroundView settingBackgroundView =
                new SettingBackgroundView(LansoEditActivity.this);
        settingBackgroundView.setUpForHuaiJiuPerson(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object value) {
                if (type == -1) {
                    hideMenuContentLayout();
                } else if (type == 136 && value instanceof MenuAction) {
                    MenuAction action = (MenuAction) value;
                    String path = action.getValue();
                    addApngFromPath(path, "怀旧人物");
                }
            }
        });
        showMenuContent(settingBackgroundView);
    }

    /**
     * Builds the sticker inside an Observable while a progress dialog shows, on whatever scheduler
     * decorateRx2 sets. On success the sticker joins apngObjects, and the sticker view jumps to
     * the current time and redraws. The timeline refreshes 200 ms later. On failure only a toast
     * is shown.
     */
    private void addApngFromPath(String path, String name) {
        Observable observable = Observable.create(emitter -> createStickerApng(path, emitter));
        showProgressDialog(false, "素材导入中");
        ObservableDecorator.decorateRx2(observable).subscribe(new Observer<ApngObject>() {
            @Override
            public void onNext(ApngObject object) {
                dismissProgressDialog();
                apngObjects.add(object);
                apngView.setTimeUs(player.getCurrentTimeUs());
                apngView.postInvalidate();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshTimeline();
                    }
                }, 200);
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                ToastUtils2.showShort(LansoEditActivity.this.activity, "素材导入失败！");
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }
}
