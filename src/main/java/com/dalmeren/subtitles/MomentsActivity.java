/*
 * Runs the editor for a vertically scrolling card made of a banner, header media, text lines, zan
 * names, comments and content pictures or video. The user edits the card in MomentsEditView,
 * previews it animated on a DrawPadView, and exports it to a video file through
 * DrawPadAllExecute2. All card state lives in drawer.momentsData, the MomentsInfo carried by the
 * AV passed in the Intent. Preview and export both read layout rectangles from editView's
 * LayerPositionInfo getters, which use a card space 600 units wide that is scaled to the pad
 * width. setMode switches between editing, which tears down every preview layer and player, and
 * preview, which builds them once the pad is sized; the run-time listener loops preview by tearing
 * down and rebuilding. Bottom sheets built from the Setting*View classes push edits back into
 * editView, and the back key offers to keep or discard the card as a draft.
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
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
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
import com.dalmeren.common.MediaSelector;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.ResolutionListener;
import com.dalmeren.component.VideoQualityDialog;
import com.dalmeren.component.frames.AudioPreviewProgressBar;
import com.dalmeren.component.player.MusicPlayer;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.data.RequestCode;
import com.dalmeren.moments.CommentInfo;
import com.dalmeren.moments.LayerPositionInfo;
import com.dalmeren.moments.MomentsCardRenderer;
import com.dalmeren.moments.MomentsEditView;
import com.dalmeren.moments.MomentsInfo;
import com.dalmeren.moments.MomentsMediaEditSelectDialog;
import com.dalmeren.moments.ZanUserInfo;
import com.dalmeren.music.entity.Music;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.DraftAV;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.subtitles.subviews.SettingBackgroundView;
import com.dalmeren.subtitles.subviews.SettingMusicView;
import com.dalmeren.subtitles.subviews.SettingMusicVolumeView;
import com.dalmeren.subtitles.subviews.SettingScaleView;
import com.dalmeren.subtitles.subviews.SettingTextView;
import com.dalmeren.text.view.CropLansoPicLayerDialog;
import com.dalmeren.text.view.MediaTypeSelectDialog;
import com.dalmeren.ui.R;
import com.lansosdk.LanSongFilter.TwoInputFilter;
import com.lansosdk.LanSongFilter.AlphaMaskFilter;
import com.lansosdk.box.AudioLayer;
import com.lansosdk.box.BitmapLayer;
import com.lansosdk.box.CanvasLayer;
import com.lansosdk.box.CanvasRunnable;
import com.lansosdk.box.DrawPad;
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.LSOAnimationOld;
import com.lansosdk.box.LSOVideoOption;
import com.lansosdk.box.Layer;
import com.lansosdk.box.OnBridaTixSDKCompletedListener;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.box.OnBridaTixSDKProgressListener;
import com.lansosdk.box.VideoFrameLayer;
import com.lansosdk.box.VideoLayer;
import com.lansosdk.box.onDrawPadProgressListener;
import com.lansosdk.box.onDrawPadRunTimeListener;
import com.lansosdk.box.onDrawPadSizeChangedListener;
import com.lansosdk.box.onDrawPadThreadProgressListener;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.archApi.DrawPadAllExecute2;
import com.lansosdk.videoeditor.oldVersion.DrawPadView;
import com.valnero.animation.MediaCropInfo;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.WordInfo;
import com.valnero.animation.interfaces.IDragListener;
import com.valnero.animation.utils.BitmapUtils;
import com.valnero.animation.widget.LogoView;
import com.valnero.animation.widget.chat.ChatBitmapCacheLoader;

import app.editor.model.MenuAction;
import app.util2.ToastUtils2;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import callback.SettingChangedListener;

import org.greenrobot.eventbus.Subscribe;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

/**
 * The fields below hold the layers and MediaPlayers of at most one running preview;
 * releaseLayersAndPlayers removes and nulls all of them, and enterPreviewMode fills them again in
 * a fixed order.
 */
public class MomentsActivity extends BaseActivity {
    private DrawPadView drawPadView;
    private MomentsEditView editView;
    private LogoView logoView;
    private LinearLayout menuContentLayout;
    private View menuListContainer;
    private AudioPreviewProgressBar progressBar;
    private MomentsCardRenderer drawer;
    private AV av;
    private MediaPlayer bannerPlayer;
    private MediaPlayer header0Player;
    private MediaPlayer header1Player;
    private MediaPlayer contentVideoPlayer;
    private MediaPlayer bgPlayer;
    private Layer bannerLayer;
    private Layer header0Layer;
    private Layer header1Layer;
    private Layer contentVideoLayer;
    /**
     * Created by buildContentPicLayers on first use and then reused; its indexes line up with
     * picStartYs so the run-time listener can pair each picture layer with its starting Y.
     */
    private ArrayList<Layer> contentPicLayers;
    private Layer bgLayer;
    private CanvasLayer drawCanvasLayer;
    private CanvasLayer progressCanvasLayer;
    private TextView showHideBannerText;
    /**
     * True from the start of exportVideo until the completion listener, the error listener or the
     * setup failure clears it; while it is set, setMode returns at once, so onPause and the mode
     * bar leave the views as they are.
     */
    private boolean exporting;
    private LineInfo pendingEditLineInfo;
    private boolean menuShown = false;
    /**
     * Handler made together with the activity that queues the delayed preview restart;
     * releaseLayersAndPlayers drops every queued message on it, so a restart queued earlier is
     * discarded by any teardown.
     */
    private final Handler restartHandler = new Handler();
    private final float defaultDurationS = 10;
    /**
     * Card length in seconds, used for the preview loop, the progress bar, seeking and the export
     * length; it starts at 10 s and is read back from the AV when a saved card is reopened.
     */
    private float durationS = defaultDurationS;
    /**
     * Y position each preview layer had right after it was built; the run-time listener adds the
     * scroll translation to these stored values, not to the current position, so the shift does
     * not pile up from frame to frame.
     */
    private float bannerStartY = 0;
    private float header0StartY = 0;
    private float header1StartY = 0;
    private float contentVideoStartY = 0;
    private ArrayList<Float> picStartYs = new ArrayList<>();
    /**
     * Scroll distance in 600-unit card space, zero or negative: how much taller the card is than
     * the visible area. It is recomputed on each preview start and each export and multiplied by
     * playback fraction, so the card moves up steadily over the duration.
     */
    private float scrollOffset = 0;
    private MomentsEditView.OperateCallback operateCallback;

    /**
     * Wraps the readiness check in an Observable so that initViews can run it through
     * ObservableDecorator and react in onNext or onError.
     */
    private Observable initViewRes() {
        return Observable.create(emitter -> loadAssets(emitter));
    }

    /**
     * Emits drawer.isBitmapsReady() as a single boolean; initViews treats false as a damaged file
     * and closes. An exception thrown here reaches the subscriber's onError through
     * Observable.create.
     */
    private void loadAssets(ObservableEmitter emitter) throws Exception {
        boolean ok = drawer.isBitmapsReady();
        emitter.onNext(ok);
    }


    /**
     * call from external to start this activity。
     */
    @Keep
    public static void start(Activity activity, DraftAV draftAV, boolean isDraft) {
        // A DraftAV that is already an AV is used as it is; any other DraftAV is resolved to its
        // full AV by id. A null draftAV puts a null AV into the extra.
        AV av = null;
        if (draftAV != null) {
            if (draftAV instanceof AV) {
                av = (AV) draftAV;
            } else {
                av = AV.getFromId(draftAV.getId());
            }
        }
        // initViews reads the AV back from this extra with getSerializableExtra and works on that
        // instance from then on.
        Intent intent = new Intent(activity, MomentsActivity.class);
        intent.putExtra("av", av);
        // isDraft later decides whether discarding deletes the AV's root folder: the folder is
        // deleted only when the card was not opened as a draft.
        intent.putExtra("isDraft", isDraft);
        activity.startActivity(intent);
    }

    /**
     * Starts a blank card: a new AV tagged TYPE_MOMENTS with no MomentsInfo, so initViews creates
     * default moments data and stores the 10-second default duration.
     */
    @Keep
    public static void start(Activity activity, boolean isDraft) {
        AV av = new AV();
        av.setType(AV.TYPE_MOMENTS);
        Intent intent = new Intent(activity, MomentsActivity.class);
        intent.putExtra("av", av);
        intent.putExtra("isDraft", isDraft);
        activity.startActivity(intent);
    }

    /**
     * Only sets the layout here; views are looked up and wired in initViews.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moments);
    }

    /**
     * Handles the answer to the back prompt. The cached AV is cleared in both cases; keeping saves
     * the AV to drafts, while discarding deletes the AV's root folder only when isDraft was false,
     * so an existing draft's files survive a discard. The activity finishes either way.
     */
    private void onSaveDraftChoice(Dialog dialog, boolean isSave) {
        dialog.dismiss();
        LocalData.get().saveCacheAV(null);
        if (isSave) {
            LocalData.get().saveAVToDraft(av);
        } else if (!getIntent().getBooleanExtra("isDraft", false)) {
            FileUtils2.deleteFile(new File(av.getRoot()));
        }
        finish();
    }

    /**
     * Only a yes answer changes the banner; afterwards the button's icon and label are refreshed
     * from momentsData.showBanner.
     */
    private void onHideBannerConfirm(Dialog dialog, boolean isYes) {
        dialog.dismiss();
        if (isYes) {
            editView.hideBanner();
            updateBannerButton();
        }
    }

    /**
     * Mirror of the hide handler: a yes answer shows the banner again and refreshes the button.
     */
    private void onShowBannerConfirm(Dialog dialog, boolean isYes) {
        dialog.dismiss();
        if (isYes) {
            editView.showBanner();
            updateBannerButton();
        }
    }

    /**
     * Back first closes an open bottom menu; only when no menu is shown does it ask whether to
     * keep the card as a draft.
     */
    @Override
    public void onBackPressed() {
        if (menuShown) {
            hideMenuContentLayout();
        } else {
            new PromptDialog(this, "是否保存到草稿箱", (dialog, isYes) -> onSaveDraftChoice(dialog, isYes)).show();
        }
    }

    /**
     * Maps momentsData.scaleIndex to a width:height pair and gives the same ConstraintLayout ratio
     * to the pad, the edit view and the logo view, so the three overlay one another exactly. Index
     * 0 or any index not listed keeps the 9:16 default. The background crop ratio is the pair as a
     * float; for example index 6 gives 108 / 126 ≈ 0.857.
     */
    private void applyScaleRatio() {
        int width = 9;
        int height = 16;
        switch (drawer.momentsData.scaleIndex) {
            case 1:
                width = 9;
                height = 16;
                break;
            case 2:
                width = 16;
                height = 16;
                break;
            case 3:
                width = 30;
                height = 40;
                break;
            case 4:
                width = 40;
                height = 30;
                break;
            case 5:
                width = 16;
                height = 9;
                break;
            case 6:
                width = 108;
                height = 126;
                break;
        }
        ConstraintLayout.LayoutParams drawPadViewLp = (ConstraintLayout.LayoutParams) drawPadView.getLayoutParams();
        drawPadViewLp.dimensionRatio = width + ":" + height;
        drawPadView.setLayoutParams(drawPadViewLp);

        ConstraintLayout.LayoutParams editViewLp = (ConstraintLayout.LayoutParams) editView.getLayoutParams();
        editViewLp.dimensionRatio = width + ":" + height;
        editView.setLayoutParams(editViewLp);

        ConstraintLayout.LayoutParams logoViewLp = (ConstraintLayout.LayoutParams) logoView.getLayoutParams();
        logoViewLp.dimensionRatio = width + ":" + height;
        logoView.setLayoutParams(logoViewLp);

        editView.setBgCropRatio(width * 1.0f / height);
    }

    /**
     * Turns a drag progress from 0 to 1 into milliseconds on the card timeline and seeks each live
     * player to that time wrapped by its own length, since every clip loops during preview.
     * Example: progress 0.5 of 10 s is 5000 ms, and a 3000 ms banner clip seeks to 2000. Music
     * wraps inside its trimmed window: start 2 s and end 6 s give a 4000 ms window and a seek to
     * 2000 + 1000 = 3000 ms. The pad clock is reset in microseconds, hence the extra factor of
     * 1000.
     */
    private void seekAllPlayers(float progress) {
        int duration = (int) (progress * getDurationS() * 1000);
        if (bannerPlayer != null) {
            int bDuration = bannerPlayer.getDuration();
            bannerPlayer.seekTo(duration % bDuration);
        }

        if (header0Player != null) {
            int h0Duration = header0Player.getDuration();
            header0Player.seekTo(duration % h0Duration);
        }

        if (header1Player != null) {
            int h1Duration = header1Player.getDuration();
            header1Player.seekTo(duration % h1Duration);
        }

        if (contentVideoPlayer != null) {
            int videoDuration = contentVideoPlayer.getDuration();
            contentVideoPlayer.seekTo(duration % videoDuration);
        }

        Music music = drawer.momentsData.mMusic;
        if (music != null) {
            int totalDuration = (music.getEndPosition() - music.getStartPosition()) * 1000;
            MusicPlayer.get().seekTo(music.getStartPosition() * 1000 + duration % totalDuration);
        }
        drawPadView.resetDrawPadRunTime(duration * 1000);
    }

    /**
     * Pauses every player that exists, the music when a track is set, and the draw pad, so frames
     * and sound stop together while the user drags or taps pause.
     */
    private void pauseAllPlayback() {
        if (bannerPlayer != null) {
            bannerPlayer.pause();
        }
        if (header0Player != null) {
            header0Player.pause();
        }
        if (header1Player != null) {
            header1Player.pause();
        }
        if (contentVideoPlayer != null) {
            contentVideoPlayer.pause();
        }
        if (drawer.momentsData.mMusic != null) {
            MusicPlayer.get().pause();
        }
        drawPadView.pauseDrawPad();
    }

    /**
     * Counterpart of pauseAllPlayback; MusicPlayer.play() without arguments is used here to
     * continue, whereas playMusic starts again from the trimmed start.
     */
    private void resumePlayback() {
        if (bannerPlayer != null) {
            bannerPlayer.start();
        }
        if (header0Player != null) {
            header0Player.start();
        }
        if (header1Player != null) {
            header1Player.start();
        }
        if (contentVideoPlayer != null) {
            contentVideoPlayer.start();
        }
        if (drawer.momentsData.mMusic != null) {
            MusicPlayer.get().play();
        }
        drawPadView.resumeDrawPad();
    }

    /**
     * Returning to edit mode releases all preview players and the pad whenever the activity leaves
     * the foreground, except while an export is running, when setMode does nothing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        setMode(0);
    }

    /**
     * Releases layers, players and music and cancels any queued preview restart before the
     * activity goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseLayersAndPlayers();
        pendingEditLineInfo = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The card changes only for request CAPTION_TEXT_EDIT with an OK result and "has_edit" set
        // to true. The edited Subtitle is written back into pendingEditLineInfo, which is then
        // cleared.
        if (requestCode == RequestCode.CAPTION_TEXT_EDIT && resultCode == RESULT_OK && data != null) {
            boolean hasEdit = data.getBooleanExtra("has_edit", false);
            Subtitle subtitle = (Subtitle) data.getSerializableExtra("subtitle");
            if (hasEdit) {
                Subtitle.subtitle2LineInfo(this, pendingEditLineInfo, subtitle);
                editView.refreshContent();
                pendingEditLineInfo = null;
            }
        }
    }

    /**
     * Delivered on the main thread by EventBus. On SAVE_SUCCESS the current AV is stored as a
     * draft, the cached AV is cleared and the activity finishes; other event codes change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent messageEvent) {
        if (messageEvent.getCode() == MessageEvent.SAVE_SUCCESS) {
            if (av != null) {
                LocalData.get().saveAVToDraft(av);
                LocalData.get().saveCacheAV(null);
            }
            finish();
        }
    }

    /**
     * 显示TextLine相关的特效菜单。
     */
    private void showTextLineMenu(LineInfo lineInfo) {
        // Builds a fresh SettingTextView bound to one LineInfo; every branch changes that same
        // LineInfo and then calls editView.refreshContent so the card redraws. Code -1 closes the
        // sheet and codes not listed do nothing.
        menuContentLayout.removeAllViews();
        SettingTextView view = new SettingTextView(this);
        view.setUpForText(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int mode, Object data) {
                if (mode == -1) {
                    hideMenuContentLayout();
                } else if (mode == 7) {
                    MenuAction ma = (MenuAction) data;
                    LineInfo.setColorType(ma.getValue(), lineInfo);
                    editView.refreshContent();
                } else if (mode == 73) {
                    MenuAction ma = (MenuAction) data;
                    LineInfo.setMultiColorType(ma.getValue(), lineInfo);
                    editView.refreshContent();
                } else if (mode == 62) {
                    MenuAction ma = (MenuAction) data;
                    float f = Float.parseFloat(ma.getValue());
                    lineInfo.setLineMargin(f);
                    editView.refreshContent();
                } else if (mode == 48) {
                    MenuAction ma = (MenuAction) data;
                    float f = Float.parseFloat(ma.getValue());
                    lineInfo.setWordMargin(f);
                    editView.refreshContent();
                } else if (mode == 2) {
                    String path = (String) data;
                    setTextFont(path, lineInfo);
                    editView.refreshContent();
                } else if (mode == 3) {
                    MenuAction ma = (MenuAction) data;
                    LineInfo.setTextGradientColors(ma.getValue(), lineInfo);
                    editView.refreshContent();
                } else if (mode == 155) {
                    MenuAction ma = (MenuAction) data;
                    LineInfo.setTextShaderColor(ma.getValue(), lineInfo);
                    editView.refreshContent();
                } else if (mode == 47) {
                    MenuAction ma = (MenuAction) data;
                    int index = Integer.parseInt(ma.getValue());
                    if (lineInfo.isVertical()) {
                        lineInfo.setAlignY(index);
                    } else {
                        lineInfo.setAlignX(index);
                    }
                    RectF textArea = drawer.findRectById(lineInfo.getId());
                    if (textArea != null) {
                        LineInfo.onAlignIndexChange(textArea, lineInfo, drawPadView.getWidth(), drawPadView.getHeight());
                    }
                    editView.refreshContent();
                } else if (mode == 4) {
                    MenuAction ma = (MenuAction) data;
                    setLineMask(ma.getValue(), lineInfo);
                    editView.refreshContent();
                } else if (mode == 117) {
                    // Content text is changed through editView rather than on the LineInfo
                    // directly, and this branch makes no separate refresh call.
                    editView.setTextLineContent(lineInfo, (String) data);
                } else if (mode == 118) {
                    int size = (int) data;
                    lineInfo.setTextSize(size);
                    editView.refreshContent();
                } else if (mode == 157) {
                    editView.refreshContent();
                } else if (mode == 158) {
                    MenuAction ma = (MenuAction) data;
                    String color = ma.getValue();
                    lineInfo.setBorderColor(color);
                    if (!TextUtils.isEmpty(color) && lineInfo.getBorderWidth() == 0) {
                        lineInfo.setBorderWidth(1);
                    }
                    editView.refreshContent();
                } else if (mode == 159) {
                    editView.refreshContent();
                }
            }
        }, lineInfo);
        showMenuContent(view);
    }

    private void setLineMask(String orientation, LineInfo lineInfo) {
        lineInfo.setMask(orientation);
    }

    /**
     * A null word list is allowed; in that case only the line's own font path changes.
     */
    private void setTextFont(String fontPath, LineInfo lineInfo) {
        lineInfo.setFontPath(fontPath);
        if (lineInfo.getWordInfos() != null) {
            for (WordInfo item : lineInfo.getWordInfos()) {
                item.setTypeface(fontPath);
            }
        }
    }

    private void showLocationMenu() {
        LineInfo lineInfo = editView.getLocationTextLineInfo();
        showTextLineMenu(lineInfo);
    }

    private void showNickNameMenu() {
        LineInfo lineInfo = editView.getNickName0LineInfo();
        showTextLineMenu(lineInfo);
    }

    /**
     * Nothing opens when editView has no content video layout. Code 112 carries a float volume
     * that is stored in the LayerPositionInfo, where preview's onPrepared and export's
     * LSOVideoOption read it through getVideoVoice, and is also passed to editView.
     */
    private void showContentVideoVolumeMenu() {
        LayerPositionInfo layerPositionInfo = editView.getContentVideoLayerPositionInfo();
        if (layerPositionInfo == null) {
            return;
        }
        menuContentLayout.removeAllViews();
        SettingMusicVolumeView view = new SettingMusicVolumeView(this);
        view.addVolumeTab(layerPositionInfo.getVideoVoice(), new SettingChangedListener() {
            @Override
            public void onSettingChanged(int mode, Object data) {
                if (mode == -1) {
                    hideMenuContentLayout();
                } else if (mode == 112) {
                    float progressVolume = (float) data;
                    layerPositionInfo.setVideoVoice(progressVolume);
                    editView.setContentVideoVoice(progressVolume);
                }
            }
        });
        showMenuContent(view);
    }

    /**
     * 设置音乐
     */
    private void showMusicMenu() {
        // Code 35 delivers a Bundle holding the chosen Music, which is written into momentsData;
        // preview reads it in playMusic, checkMusicEnd and seekAllPlayers, and export turns it
        // into an AudioLayer. The view is seeded with the current music and a 0-to-duration range
        // in whole seconds, so 12.5 s shows as 12.
        menuContentLayout.removeAllViews();
        SettingMusicView view = new SettingMusicView(this);
        view.setUpForMoments(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int mode, Object data) {
                if (mode == -1) {
                    hideMenuContentLayout();
                } else if (mode == 35) {
                    Bundle bundle = (Bundle) data;
                    if (bundle != null) {
                        float volume = bundle.getFloat("volume");
                        Music music = (Music) bundle.getSerializable("music");
                        setBgMusic(volume, music);
                    }
                }
            }
        });
        view.updateMusic(drawer.momentsData.mMusic, 0, (int) getDurationS());
        showMenuContent(view);
    }

    /**
     * Stores the track on the card data; playback and export both take the volume from
     * Music.getVolume().
     */
    private void setBgMusic(float volume, Music music) {
        drawer.momentsData.mMusic = music;
    }

    private void showPublishTimeMenu() {
        LineInfo lineInfo = editView.getPublishTimeTextLineInfo();
        showTextLineMenu(lineInfo);
    }


    /**
     * Seeds the slider with momentsData.paddingTop; code 154 passes a float that editView applies
     * as the content's top padding.
     */
    private void showPaddingMenu() {
        menuContentLayout.removeAllViews();
        float paddingTop = drawer.momentsData.paddingTop;
        SettingBackgroundView view = new SettingBackgroundView(this);
        view.setUpForMomentsPadding(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int mode, Object data) {
                if (mode == -1) {
                    hideMenuContentLayout();
                } else if (mode == 154) {
                    float progressPadding = (float) data;
                    editView.setContentPaddingTop(progressPadding);
                }
            }
        }, paddingTop);
        showMenuContent(view);
    }

    /**
     * Same flow as the content video volume menu but for the banner layout; the banner's
     * MediaPlayer reads this voice from the LayerPositionInfo when it is prepared.
     */
    private void showBannerVolumeMenu() {
        LayerPositionInfo layerPositionInfo = editView.getBannerLayerPositionInfo();
        if (layerPositionInfo == null) {
            return;
        }
        menuContentLayout.removeAllViews();
        SettingMusicVolumeView view = new SettingMusicVolumeView(this);
        view.addVolumeTab(layerPositionInfo.getVideoVoice(), new SettingChangedListener() {
            @Override
            public void onSettingChanged(int mode, Object data) {
                if (mode == -1) {
                    hideMenuContentLayout();
                } else if (mode == 112) {
                    float progressVolume = (float) data;
                    layerPositionInfo.setVideoVoice(progressVolume);
                    editView.setBannerVideoVoice(progressVolume);
                }
            }
        });
        showMenuContent(view);
    }

    /**
     * Styles the zan names as one group through editView setters. Codes 7, 73 and 3 all carry a
     * MenuAction whose value becomes the zan name color, 118 carries an int size, and 119 and 120
     * rebuild the zan lines through two different editView calls before redrawing.
     */
    private void showZanNameMenu(ArrayList<ZanUserInfo> zanUserInfos) {
        menuContentLayout.removeAllViews();
        SettingTextView view = new SettingTextView(this);
        view.setUpForMomentsZan(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int mode, Object data) {
                if (mode == -1) {
                    hideMenuContentLayout();
                } else if (mode == 118) {
                    int progressSize = (int) data;
                    editView.setZanNickNameTextSize(progressSize);
                    editView.refreshContent();
                } else if (mode == 7 || mode == 73 || mode == 3) {
                    MenuAction progressSize = (MenuAction) data;
                    editView.setZanNickNameColor(progressSize.getValue());
                    editView.refreshContent();
                } else if (mode == 2) {
                    String path = (String) data;
                    editView.setZanNickNameFontPath(path);
                    editView.refreshContent();
                } else if (mode == 119) {
                    editView.refreshZanLines();
                    editView.refreshContent();
                } else if (mode == 120) {
                    editView.refreshZanLinesAgain();
                    editView.refreshContent();
                }
            }
        }, zanUserInfos);
        showMenuContent(view);
    }

    private void showZanMenu() {
        showZanNameMenu(editView.getZanNameList());
    }

    private void showCommentMenu() {
        showCommentTextMenu(editView.getCommentList());
    }

    /**
     * Starts the size slider at the first comment's nickname size, or at 25 when the list is null
     * or empty; changes go through editView's comment nickname setters, and the color codes 7, 73
     * and 3 are handled alike.
     */
    private void showCommentNickNameTextMenu(ArrayList<CommentInfo> commentInfos) {
        menuContentLayout.removeAllViews();
        int size = 25;
        if (commentInfos != null && commentInfos.size() > 0) {
            size = commentInfos.get(0).getNickNameTextSize();
        }
        SettingTextView view = new SettingTextView(this);
        view.setUpForTextSize(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object data) {
                if (type == -1) {
                    hideMenuContentLayout();
                } else if (type == 2) {
                    String path = (String) data;
                    editView.setCommentNickNameFontPath(path);
                    editView.refreshContent();
                } else if (type == 7 || type == 73 || type == 3) {
                    MenuAction ma = (MenuAction) data;
                    editView.setCommentNickNameColor(ma.getValue());
                    editView.refreshContent();
                } else if (type == 118) {
                    int s = (int) data;
                    editView.setCommentNickNameTextSize(s);
                    editView.refreshContent();
                }
            }
        }, size);
        showMenuContent(view);
    }

    /**
     * Same as the nickname sheet but for the comment body text, seeded from the first comment's
     * content size with the same fallback of 25.
     */
    private void showCommentContentTextMenu(ArrayList<CommentInfo> commentInfos) {
        menuContentLayout.removeAllViews();
        int size = 25;
        if (commentInfos != null && commentInfos.size() > 0) {
            size = commentInfos.get(0).getContentTextSize();
        }
        SettingTextView view = new SettingTextView(this);
        view.setUpForTextSize(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object data) {
                if (type == -1) {
                    hideMenuContentLayout();
                } else if (type == 2) {
                    String path = (String) data;
                    editView.setCommentContentFontPath(path);
                    editView.refreshContent();
                } else if (type == 7 || type == 73 || type == 3) {
                    MenuAction ma = (MenuAction) data;
                    editView.setCommentContentColor(ma.getValue());
                    editView.refreshContent();
                } else if (type == 118) {
                    int s = (int) data;
                    editView.setCommentContentTextSize(s);
                    editView.refreshContent();
                }
            }
        }, size);
        showMenuContent(view);
    }

    /**
     * Top-level comment sheet. Codes 123 and 124 replace it with the nickname or body style sheet
     * for the same list, 152 switches nickname-only display, and 121 and 122 rebuild the comment
     * lines through two different editView calls.
     */
    private void showCommentTextMenu(ArrayList<CommentInfo> commentInfos) {
        menuContentLayout.removeAllViews();
        SettingTextView view = new SettingTextView(this);
        boolean isCommentOnlyShowNickname = drawer.momentsData.isCommentOnlyShowNickname();
        view.setUpForMomentsComment(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int mode, Object data) {
                if (mode == -1) {
                    hideMenuContentLayout();
                } else if (mode == 152) {
                    boolean isOnly = (boolean) data;
                    editView.setCommentOnlyShowNickname(isOnly);
                    editView.refreshContent();
                } else if (mode == 123) {
                    showCommentNickNameTextMenu(commentInfos);
                } else if (mode == 124) {
                    showCommentContentTextMenu(commentInfos);
                } else if (mode == 121) {
                    editView.refreshCommentLines();
                    editView.refreshContent();
                } else if (mode == 122) {
                    editView.refreshCommentLinesAgain();
                    editView.refreshContent();
                }
            }
        }, commentInfos, isCommentOnlyShowNickname);
        showMenuContent(view);
    }

    /**
     * Opens with the current duration; code 125 closes the sheet and applies the new float
     * duration. The progress bar only gets the new length when preview next starts, through
     * setMode(1).
     */
    private void showDurationMenu() {
        menuContentLayout.removeAllViews();
        SettingTextView view = new SettingTextView(this);
        float duration = getDurationS();
        view.setUpForVideoDuration(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int mode, Object data) {
                if (mode == -1) {
                    hideMenuContentLayout();
                } else if (mode == 125) {
                    hideMenuContentLayout();
                    float durationS = (float) data;
                    setDurationS(durationS);
                }
            }
        }, duration);
        showMenuContent(view);
    }

    private float getDurationS() {
        return durationS;
    }

    /**
     * Keeps the field and the AV in step; the AV stores milliseconds, so 12.5 s becomes 12500,
     * which initViews divides by 1000 when a saved card is reopened.
     */
    private void setDurationS(float durationS) {
        this.durationS = durationS;
        av.setDuration((long) (durationS * 1000));
    }

    /**
     * Code 7 sets a solid background color; codes 8 and 22 both pass their MenuAction value to
     * editView.setBgMedia, with 0 and 1 respectively as the second argument.
     */
    private void showBackgroundMenu() {
        menuContentLayout.removeAllViews();
        SettingBackgroundView view = new SettingBackgroundView(this);
        view.setUpForMoments(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int mode, Object data) {
                if (mode == -1) {
                    hideMenuContentLayout();
                } else if (mode == 7) {
                    MenuAction ma = (MenuAction) data;
                    editView.setBgColor(ma.getValue());
                } else if (mode == 8) {
                    MenuAction ma = (MenuAction) data;
                    editView.setBgMedia(ma.getValue(), 0);
                } else if (mode == 22) {
                    MenuAction ma = (MenuAction) data;
                    editView.setBgMedia(ma.getValue(), 1);
                }
            }
        });
        showMenuContent(view);
    }

    /**
     * Code 42 carries the new scale index as text; it is parsed, stored on momentsData and applied
     * at once to the ratios of the three stacked views.
     */
    private void showScaleMenu() {
        menuContentLayout.removeAllViews();
        SettingScaleView view = new SettingScaleView(this);
        view.setUpWithVideoScale(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int mode, Object data) {
                if (mode == -1) {
                    hideMenuContentLayout();
                } else if (mode == 42) {
                    MenuAction action = (MenuAction) data;
                    drawer.momentsData.scaleIndex = Integer.parseInt(action.getValue());
                    applyScaleRatio();
                }
            }
        });
        view.setScaleIndex(drawer.momentsData.scaleIndex);
        showMenuContent(view);
    }

    /**
     * Shows a bottom sheet 200 dp tall: it marks the menu open so back closes it, sets the
     * container height, moves the container one full height down, swaps in the new view and slides
     * it up over 300 ms. For example, at a density of 3 the height is 600 px. The end listener
     * leaves translation at exactly 0.
     */
    @Override
    protected void showMenuContent(View view) {
        menuShown = true;
        int MENU_CONTENT_LAYOUT_HEIGHT = ScreenUtils.dpToPx(this, 200f);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) menuContentLayout.getLayoutParams();
        lp.height = MENU_CONTENT_LAYOUT_HEIGHT;
        menuContentLayout.setLayoutParams(lp);
        menuContentLayout.setTranslationY(MENU_CONTENT_LAYOUT_HEIGHT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MENU_CONTENT_LAYOUT_HEIGHT);
        menuContentLayout.removeAllViews();
        menuContentLayout.addView(view, params);
        Animator showAnimator = ObjectAnimator.ofFloat(menuContentLayout, "translationY", MENU_CONTENT_LAYOUT_HEIGHT, 0);
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuContentLayout.setTranslationY(0);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(showAnimator);
        animatorSet.start();
    }

    /**
     * menuShown is cleared even when there is nothing to hide. The container slides down by its
     * current height over 300 ms, then its view is removed and its height set to 0, so it takes no
     * layout space until the next showMenuContent.
     */
    @Override
    protected void hideMenuContentLayout() {
        menuShown = false;
        if (menuContentLayout.getChildCount() == 0) {
            return;
        }
        int MENU_CONTENT_LAYOUT_HEIGHT = menuContentLayout.getHeight();
        Animator hideAnimator = ObjectAnimator.ofFloat(menuContentLayout, "translationY", 0, MENU_CONTENT_LAYOUT_HEIGHT);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuContentLayout.removeAllViews();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) menuContentLayout.getLayoutParams();
                lp.height = 0;
                menuContentLayout.setLayoutParams(lp);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(hideAnimator);
        animatorSet.start();
    }

    @Override
    protected void initViews() {
        // Save first calls setMode(2) and then asks for a resolution; choosing one opens the
        // progress dialog at 0% and starts exportVideo with the chosen width and frame rate.
        setTitleBar("朋友圈视频", v -> onBackPressed()).setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMode(2);
                VideoQualityDialog dialog = new VideoQualityDialog(MomentsActivity.this, true, new ResolutionListener() {
                    @Override
                    public void onResolutionSelected(int outWidth, int frameRate) {
                        showProgressDialog(false,  "视频合成中，进度0%");
                        exportVideo(outWidth, frameRate);
                    }
                });
                dialog.show();
            }
        }).setLeftText1("比例", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the ratio is refused with a toast unless drawer.previewMode is 0.
                if (drawer.previewMode != 0) {
                    Toast.makeText(MomentsActivity.this, "请切换到编辑模式下设置比例", Toast.LENGTH_SHORT).show();
                    return;
                }
                showScaleMenu();
            }
        }).setLeftText1Color(getResources().getColor(R.color.colorAccent));

        menuListContainer = findViewById(R.id.menu_list_container);
        LinearLayout menuListView = findViewById(R.id.menu_list_view);
        // Each menu item is given 2/11 of the screen width with integer division, e.g. 1080 × 2 /
        // 11 = 196 px.
        int childCount = menuListView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View item = menuListView.getChildAt(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getLayoutParams();
            lp.width = ScreenUtils.getScreenWidth(this) * 2 / 11;
            item.setLayoutParams(lp);
        }

        drawPadView = (DrawPadView) findViewById(R.id.draw_pad_view);
        editView = (MomentsEditView) findViewById(R.id.edit_view);
        logoView = findViewById(R.id.logo_view);

        // The pad listeners are set before any preview can start, since preview progress,
        // scrolling and looping all run from the run-time listener.
        setupDrawPadListeners();

        Intent intent = getIntent();
        // The AV extra is read without a null check. A card with no MomentsInfo is treated as new
        // and gets default data with the default duration stored in milliseconds; an existing one
        // restores durationS from the AV's milliseconds.
        av = (AV) intent.getSerializableExtra("av");
        MomentsInfo momentsData = av.getMomentsInfo();
        if (momentsData == null) {
            momentsData = new MomentsInfo(MomentsActivity.this);
            av.setMomentsInfo(momentsData);
            av.setDuration((long) (getDurationS() * 1000));
        } else {
            durationS = av.getDuration() / 1000f;
        }

        // The renderer is created before applyScaleRatio and updateBannerButton below, because
        // both read drawer.momentsData.
        drawer = new MomentsCardRenderer(MomentsActivity.this, momentsData);
        Observable observable = initViewRes();
        showProgressDialog(false,  "素材导入中");
        // On true the renderer is handed to editView and edit mode starts; false closes the
        // activity with a toast. onError only closes the dialog and shows a toast, and the
        // activity stays open without a renderer set on editView.
        ObservableDecorator.decorateRx2(observable).subscribe(new Observer<Boolean>() {
            @Override
            public void onNext(Boolean b) {
                if (b) {
                    dismissProgressDialog();
                    editView.setDrawer(drawer);
                    setMode(0);
                    editView.postInvalidate();
                } else {
                    Toast.makeText(MomentsActivity.this, "文件损坏", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                ToastUtils2.showShort(MomentsActivity.this.activity, "素材导入失败！");
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });

        applyScaleRatio();
        setLogo(logoView);

        setupOperateCallback();
        editView.setOperateCallback(operateCallback);

        progressBar = (AudioPreviewProgressBar) findViewById(R.id.progressbar);
        // setupDragListener copies the duration into the progress bar now; later changes reach it
        // only through setMode(1).
        setupDragListener();

        menuContentLayout = (LinearLayout) findViewById(R.id.menuContentLayout);
        findViewById(R.id.locate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationMenu();
            }
        });
        findViewById(R.id.publish_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPublishTimeMenu();
            }
        });
        // The banner button label is set once here and again after each confirmed hide or show.
        showHideBannerText = (TextView) findViewById(R.id.showHideBanner);
        updateBannerButton();
        findViewById(R.id.showHideBanner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBannerPrompt();
            }
        });
        findViewById(R.id.change_padding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaddingMenu();
            }
        });
        findViewById(R.id.nick_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNickNameMenu();
            }
        });
        findViewById(R.id.add_zan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showZanMenu();
            }
        });
        findViewById(R.id.add_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentMenu();
            }
        });
        findViewById(R.id.set_duration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurationMenu();
            }
        });
        findViewById(R.id.menuMusic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMusicMenu();
            }
        });
        findViewById(R.id.menuBackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackgroundMenu();
            }
        });
        findViewById(R.id.bg_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCropDialog();
            }
        });

        getIntent().getBooleanExtra("isDraft", false);
    }

    /**
     * Connects the preview progress bar to playback: grabbing the thumb pauses everything, each
     * drag step and the release seek all players to the same timeline point, and the bar's play
     * and pause controls resume or pause all of them together.
     */
    private void setupDragListener() {
        progressBar.setDurationS(getDurationS());
        progressBar.setDragListener(new IDragListener() {

            @Override
            public void onDragBegin() {
                pauseAllPlayback();
            }

            @Override
            public void onDragging(float progress) {
                seekAllPlayers(progress);
            }

            @Override
            public void onDragEnd(float progress) {
                seekAllPlayers(progress);
            }

            @Override
            public void onStart() {
                resumePlayback();
            }

            @Override
            public void onPause() {
                pauseAllPlayback();
            }
        });
    }

    /**
     * Drives the preview from the pad's own clock; each run-time tick either loops the preview or
     * scrolls the media layers and checks the music.
     */
    private void setupDrawPadListeners() {
        drawPadView.setUpdateMode(DrawPadUpdateMode.AUTO_FLUSH, 25);
        drawPadView.setOnDrawPadRunTimeListener(new onDrawPadRunTimeListener() {
            @Override
            public void onRunTime(DrawPad d, long timeUs) {
                // Loop length comes from the progress bar's duration, in microseconds. Once the
                // clock passes it, the preview is torn down and enterPreviewMode runs 200 ms later
                // through restartHandler, which starts playback again from zero.
                long duration = (long) (progressBar.getDurationS() * 1000 * 1000f);
                if (timeUs > duration) {
                    releaseLayersAndPlayers();
                    restartHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enterPreviewMode();
                        }
                    }, 200);
                } else {
                    progressBar.setProgress(timeUs * 1f / duration);
                    // Scroll translation in pixels is playback fraction × pad width × scrollOffset
                    // / 600, turning scrollOffset from card units into pixels. Example: 5 s into
                    // 10 s on a 540 px pad with scrollOffset -200 gives 0.5 × 540 × -200 / 600 =
                    // -90, moving each media layer 90 px up. The export's PositionAnimation uses
                    // the same formula with the output width.
                    float translationY = timeUs * 1f / (getDurationS() * 1000 * 1000) * drawPadView.getWidth() * scrollOffset / 600f;
                    // Each layer is set to its stored start Y plus the translation while its X is
                    // kept, so the media moves in step with the card canvas, which the renderer
                    // draws with scrollOffset times the same fraction.
                    if (bannerLayer != null) {
                        bannerLayer.setPosition(bannerLayer.getPositionX(), bannerStartY + translationY);
                    }
                    if (header0Layer != null) {
                        header0Layer.setPosition(header0Layer.getPositionX(), header0StartY + translationY);
                    }
                    if (header1Layer != null) {
                        header1Layer.setPosition(header1Layer.getPositionX(), header1StartY + translationY);
                    }
                    if (contentVideoLayer != null) {
                        contentVideoLayer.setPosition(contentVideoLayer.getPositionX(), contentVideoStartY + translationY);
                    }
                    if (contentPicLayers != null) {
                        for (int i = 0; i < contentPicLayers.size(); i++) {
                            contentPicLayers.get(i).setPosition(contentPicLayers.get(i).getPositionX(), picStartYs.get(i) + translationY);
                        }
                    }
                    // Restarts the music once it runs past its trimmed end, checked on every tick.
                    checkMusicEnd();
                }
            }
        });
        drawPadView.setOnDrawPadProgressListener(new onDrawPadProgressListener() {
            @Override
            public void onProgress(DrawPad v, long currentTimeUs) {
            }
        });
        drawPadView.setOnDrawPadThreadProgressListener(new onDrawPadThreadProgressListener() {
            @Override
            public void onThreadProgress(DrawPad v, long currentTimeUs) {
            }
        });
    }

    /**
     * The music end position is in seconds while the player reports milliseconds; once playback
     * passes end × 1000 the track is restarted at its start. Example: an end of 6 s triggers the
     * restart once the position exceeds 6000 ms.
     */
    private void checkMusicEnd() {
        Music music = drawer.momentsData.mMusic;
        if (music == null) {
            return;
        }
        long currentPositionMs = MusicPlayer.get().getCurrentPosition();
        if (currentPositionMs > music.getEndPosition() * 1000) {
            playMusic();
        }
    }

    /**
     * Maps the taps MomentsEditView reports to menus, prompts and media pickers; the comments
     * below follow what each handler opens.
     */
    private void setupOperateCallback() {
        operateCallback = new MomentsEditView.OperateCallback() {
            @Override
            public void onEmptyMediaClicked() {
                pickContentMediaMenu();
            }

            @Override
            public void onTextLineClicked(LineInfo lineInfo) {
                showTextLineMenu(lineInfo);
            }

            @Override
            public void onContentClicked(LineInfo lineInfo) {
                showTextLineMenu(lineInfo);
            }

            // A date tap opens the header media picker, which stores a picture as header type 0 or
            // a video as header type 1.
            @Override
            public void onDateClicked() {
                pickContentMediaDialog();
            }

            // Actions for one picture: 0 deletes it after confirmation, 1 flips its cut-to-grid
            // flag, 2 replaces it. When it is the only picture, replacing allows up to 9 picks,
            // where one result replaces it in place and several replace the whole list; with more
            // pictures only one can be picked and it replaces the picture at index.
            @Override
            public void onPicClicked(int index, int picListSize, boolean isCut2Grid) {
                MomentsMediaEditSelectDialog dialog = new MomentsMediaEditSelectDialog(MomentsActivity.this, isCut2Grid, new MomentsMediaEditSelectDialog.SelectResultListener() {
                    @Override
                    public void onSelectAction(int type) {
                        if (type == 0) {
                            new PromptDialog(activity, "确定删除吗？", (dialog, isYes) -> {
                                dialog.dismiss();
                                if (isYes) {
                                    editView.removePic(index);
                                }
                            }).setTitle("提示").show();
                        } else if (type == 1) {
                            editView.setPicCut2Grid(index, !isCut2Grid);
                        } else if (type == 2) {
                            if (picListSize == 1) {
                                new MediaSelector(MomentsActivity.this).selectMultiImage(new MediaSelector.MediaMultiCallback() {
                                    @Override
                                    public void onMediaCaptured(List<String> data) {
                                        if (data != null && !data.isEmpty()) {
                                            if (data.size() == 1) {
                                                editView.replacePicPath(data.get(0), index);
                                            } else {
                                                editView.setPicList(data);
                                            }
                                        }
                                    }
                                }, 9);
                            } else {
                                new MediaSelector(MomentsActivity.this).selectImage(new MediaSelector.MediaCallback() {
                                    @Override
                                    public void onMediaCaptured(String path) {
                                        if (!TextUtils.isEmpty(path)) {
                                            editView.replacePicPath(path, index);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
                // The grid option is offered only for the first picture when it is the only one,
                // which matches buildContentPicLayers and export, where the grid mask is used only
                // for a single picture.
                dialog.setGridEnable(index == 0 && picListSize == 1);
                dialog.show();
            }

            @Override
            public void onPicAddRequested(int maxCount) {
                // Picks up to maxCount more pictures and appends the returned list through
                // editView as it comes back.
                new MediaSelector(MomentsActivity.this).selectMultiImage(new MediaSelector.MediaMultiCallback() {
                    @Override
                    public void onMediaCaptured(List<String> data) {
                        editView.addPicList(data);
                    }
                }, maxCount);
            }

            @Override
            public void onVideoAddRequested() {
                showBannerVolumeMenu();
            }

            // Same action codes as for pictures, applied to the content video, and the grid option
            // is always offered. Replacing the video also sets the card duration to the new clip's
            // length taken from videoCropInfo after replaceVideoPath, so preview and export run as
            // long as the clip.
            @Override
            public void onVideoGridChanged(boolean isCut2Grid) {
                MomentsMediaEditSelectDialog dialog = new MomentsMediaEditSelectDialog(MomentsActivity.this, isCut2Grid, new MomentsMediaEditSelectDialog.SelectResultListener() {
                    @Override
                    public void onSelectAction(int type) {
                        if (type == 0) {
                            new PromptDialog(activity, "确定删除吗？", (dialog, isYes) -> {
                                dialog.dismiss();
                                if (isYes) {
                                    editView.clearVideo();
                                }
                            }).setTitle("提示").show();
                        } else if (type == 1) {
                            editView.setVideoGrid(!isCut2Grid);
                        } else if (type == 2) {
                            new MediaSelector(MomentsActivity.this).selectVideo(new MediaSelector.MediaCallback() {
                                @Override
                                public void onMediaCaptured(String path) {
                                    if (!TextUtils.isEmpty(path)) {
                                        editView.replaceVideoPath(path);
                                        setDurationS(drawer.momentsData.videoCropInfo.getVideoDurationS());
                                    }
                                }
                            });
                        }
                    }
                });
                dialog.setGridEnable(true);
                dialog.show();
            }

            // A background tap asks for confirmation and, on yes, hides the banner; a banner tap
            // opens the banner media picker, and a nickname tap opens the content video volume
            // sheet.
            @Override
            public void onBgClicked() {
                new PromptDialog(MomentsActivity.this.activity, "确定要隐藏Banner吗？", (dialog, isYes) -> onHideBannerConfirm(dialog, isYes)).setTitle("提示").show();
            }

            @Override
            public void onBannerClicked() {
                pickPrimaryMedia();
            }

            @Override
            public void onNickNameClicked() {
                showContentVideoVolumeMenu();
            }

            @Override
            public void onLocationClicked(LineInfo lineInfo) {
                showTextLineMenu(lineInfo);
            }

            @Override
            public void onPublishTimeClicked(LineInfo lineInfo) {
                showTextLineMenu(lineInfo);
            }

            @Override
            public void onZanListClicked(ArrayList<ZanUserInfo> zanUserInfos) {
                showZanNameMenu(zanUserInfos);
            }

            @Override
            public void onCommentsClicked(ArrayList<CommentInfo> commentInfos) {
                showCommentTextMenu(commentInfos);
            }
        };
    }

    /**
     * Same index table as applyScaleRatio, returned as {width, height}; the crop dialog's ratio
     * matches the frame on screen only while the two tables agree.
     */
    private int[] getScaleRatio() {
        int width = 9;
        int height = 16;
        switch (drawer.momentsData.scaleIndex) {
            case 1:
                width = 9;
                height = 16;
                break;
            case 2:
                width = 16;
                height = 16;
                break;
            case 3:
                width = 30;
                height = 40;
                break;
            case 4:
                width = 40;
                height = 30;
                break;
            case 5:
                width = 16;
                height = 9;
                break;
            case 6:
                width = 108;
                height = 126;
                break;
        }
        return new int[]{width, height};
    }

    /**
     * drawpad上预览创建BitmapLayer全局方法
     */
    private BitmapLayer createPreviewBitmapLayer(LayerPositionInfo layerPositionInfo, Bitmap bitmap) {
        // Places a bitmap so that its crop window lands on the container: the layer is scaled to
        // the whole mapped media rectangle, which can reach past the container, and centered on
        // it; setVisibleRect then shows only the crop fractions, given as left, right, top,
        // bottom.
        RectF containerArea = layerPositionInfo.getContainerArea();
        RectF cropPercentArea = layerPositionInfo.getCropPercent();
        RectF textArea = mapCropArea(cropPercentArea, containerArea);
        float viewWidth = textArea.width();
        float viewHeight = textArea.height();
        BitmapLayer bitmapLayer = drawPadView.addBitmapLayer(bitmap);
        bitmapLayer.setScaledValue(viewWidth, viewHeight);
        bitmapLayer.setPosition(textArea.centerX(), textArea.centerY());
        bitmapLayer.setVisibleRect(cropPercentArea.left, cropPercentArea.right, cropPercentArea.top, cropPercentArea.bottom);
        return bitmapLayer;
    }

    /**
     * Export twin of the preview builder: the same pad-pixel geometry multiplied by scale, the
     * ratio of output width to pad width; for example, a 540 px pad exported 1088 px wide uses
     * about 2.015.
     */
    private BitmapLayer createExportBitmapLayer(LayerPositionInfo layerPositionInfo, Bitmap bitmap, DrawPadAllExecute2 drawPadAllExecute2, float scale) {
        RectF containerArea = layerPositionInfo.getContainerArea();
        RectF cropPercentArea = layerPositionInfo.getCropPercent();
        RectF textArea = mapCropArea(cropPercentArea, containerArea);
        float viewWidth = textArea.width();
        float viewHeight = textArea.height();
        BitmapLayer bitmapLayer = drawPadAllExecute2.addBitmapLayer(bitmap);
        bitmapLayer.setScaledValue(viewWidth * scale, viewHeight * scale);
        bitmapLayer.setPosition(textArea.centerX() * scale, textArea.centerY() * scale);
        bitmapLayer.setVisibleRect(cropPercentArea.left, cropPercentArea.right, cropPercentArea.top, cropPercentArea.bottom);
        return bitmapLayer;
    }

    /**
     * drawpad上预览创建VideoLayer全局方法
     */
    private VideoLayer createPreviewVideoLayer(LayerPositionInfo layerPositionInfo) {
        // Creates an empty video layer sized to the mapped rectangle, truncated to whole pixels,
        // with no source yet; the build methods attach a MediaPlayer to its texture once the
        // player is prepared.
        RectF containerArea = layerPositionInfo.getContainerArea();
        RectF cropPercentArea = layerPositionInfo.getCropPercent();
        RectF textArea = mapCropArea(cropPercentArea, containerArea);
        float viewWidth = textArea.width();
        float viewHeight = textArea.height();
        VideoLayer videoLayer = drawPadView.addVideoLayer((int) viewWidth, (int) viewHeight, null);
        videoLayer.setScaledValue(viewWidth, viewHeight);
        videoLayer.setPosition(textArea.centerX(), textArea.centerY());
        videoLayer.setVisibleRect(cropPercentArea.left, cropPercentArea.right, cropPercentArea.top, cropPercentArea.bottom);
        return videoLayer;
    }

    /**
     * drawpad上导出创建VideoLayer全局方法
     */
    private VideoFrameLayer createExportVideoLayer(LayerPositionInfo layerPositionInfo, DrawPadAllExecute2 drawPadAllExecute2, float scale) {
        // The export decodes the file itself through LSOVideoOption, with the stored voice as
        // volume and looping on, so a clip shorter than the card repeats for the whole export. A
        // file LSOVideoOption rejects gives a null layer, which the callers skip.
        RectF containerArea = layerPositionInfo.getContainerArea();
        RectF cropPercentArea = layerPositionInfo.getCropPercent();
        RectF textArea = mapCropArea(cropPercentArea, containerArea);
        float viewWidth = textArea.width();
        float viewHeight = textArea.height();
        LSOVideoOption videoOption = null;
        try {
            videoOption = new LSOVideoOption(layerPositionInfo.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        videoOption.setAudioVolume(layerPositionInfo.getVideoVoice());
        videoOption.setLooping(true);
        VideoFrameLayer videoLayer = drawPadAllExecute2.addVideoLayer(videoOption);
        videoLayer.setScaledValue(viewWidth * scale, viewHeight * scale);
        videoLayer.setPosition(textArea.centerX() * scale, textArea.centerY() * scale);
        videoLayer.setVisibleRect(cropPercentArea.left, cropPercentArea.right, cropPercentArea.top, cropPercentArea.bottom);
        return videoLayer;
    }

    /**
     * drawpad上预览时展示背景的方法
     */
    private void buildBgLayer() {
        // Builds the preview background. For a video the layer exists at once but gets frames only
        // after prepareAsync completes: onPrepared sets the stored volume, points the player at a
        // Surface over the layer's texture and starts it, and onCompletion starts it again so the
        // clip loops. An IOException releases and nulls the player but keeps the layer. Pictures
        // come from the 600 × 600 bitmap cache.
        LayerPositionInfo layerPositionInfo = editView.getBgLayerPositionInfo();
        if (layerPositionInfo == null) {
            return;
        }
        if (!layerPositionInfo.isPic()) {
            bgLayer = createPreviewVideoLayer(layerPositionInfo);
            bgPlayer = new MediaPlayer();
            try {
                bgPlayer.setDataSource(layerPositionInfo.getPath());
                bgPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer mp) {
                        mp.setVolume(layerPositionInfo.getVideoVoice(), layerPositionInfo.getVideoVoice());
                        bgPlayer.setSurface(new Surface(((VideoLayer) bgLayer).getVideoTexture()));
                        mp.start();
                    }
                });
                bgPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.start();
                    }
                });
                bgPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                bgPlayer.release();
                bgPlayer = null;
            }
        } else {
            Bitmap bitmap = loadCachedBitmap(layerPositionInfo.getPath(), 600, 600);
            bgLayer = createPreviewBitmapLayer(layerPositionInfo, bitmap);
        }
    }

    /**
     * drawpad上预览时展示banner的方法
     */
    private void buildBannerLayer() {
        // Same video or picture pattern as the background, for the banner; the prepared player
        // uses the banner's stored voice, which the banner volume sheet sets.
        LayerPositionInfo layerPositionInfo = editView.getBannerLayerPositionInfo();
        if (layerPositionInfo == null) {
            return;
        }
        if (!layerPositionInfo.isPic()) {
            bannerLayer = createPreviewVideoLayer(layerPositionInfo);
            bannerPlayer = new MediaPlayer();
            try {
                bannerPlayer.setDataSource(layerPositionInfo.getPath());
                bannerPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer mp) {
                        mp.setVolume(layerPositionInfo.getVideoVoice(), layerPositionInfo.getVideoVoice());
                        bannerPlayer.setSurface(new Surface(((VideoLayer) bannerLayer).getVideoTexture()));
                        mp.start();
                    }
                });
                bannerPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.start();
                    }
                });
                bannerPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                bannerPlayer.release();
                bannerPlayer = null;
            }
        } else {
            Bitmap bitmap = loadCachedBitmap(layerPositionInfo.getPath(), 600, 600);
            bannerLayer = createPreviewBitmapLayer(layerPositionInfo, bitmap);
        }
    }

    /**
     * drawpad上预览时展示header0的方法
     */
    private void buildHeader0Layer() {
        // Same pattern as the background but the player is muted. After either branch the layer
        // gets a rounded-rectangle alpha mask built from its scaled size and crop fractions with
        // factor 1, which means sizes in preview pixels.
        LayerPositionInfo layerPositionInfo = editView.getHeader0LayerPositionInfo();
        if (layerPositionInfo == null) {
            return;
        }
        if (!layerPositionInfo.isPic()) {
            header0Layer = createPreviewVideoLayer(layerPositionInfo);
            header0Player = new MediaPlayer();
            try {
                header0Player.setDataSource(layerPositionInfo.getPath());
                header0Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer mp) {
                        mp.setVolume(0, 0);
                        header0Player.setSurface(new Surface(((VideoLayer) header0Layer).getVideoTexture()));
                        mp.start();
                    }
                });
                header0Player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.start();
                    }
                });
                header0Player.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                header0Player.release();
                header0Player = null;
            }
        } else {
            Bitmap bitmap = loadCachedBitmap(layerPositionInfo.getPath(), 600, 600);
            header0Layer = createPreviewBitmapLayer(layerPositionInfo, bitmap);
        }

        // The mask reads the layer's scaled size, so it has to be built after the createPreview
        // layer call that sets that size.
        Bitmap bitmap = roundRectBitmap(header0Layer, layerPositionInfo.getCropPercent(), 1);
        TwoInputFilter maskFilter = new AlphaMaskFilter();
        maskFilter.setBitmap(bitmap);
        header0Layer.switchFilterTo(maskFilter);
    }

    /**
     * drawpad上预览时展示header1的方法
     */
    private void buildHeader1Layer() {
        // Same as header0, muted and masked with a rounded rectangle; unlike header0 it is built
        // whether or not the banner is shown.
        LayerPositionInfo layerPositionInfo = editView.getHeader1LayerPositionInfo();
        if (layerPositionInfo == null) {
            return;
        }
        if (!layerPositionInfo.isPic()) {
            header1Layer = createPreviewVideoLayer(layerPositionInfo);
            header1Player = new MediaPlayer();
            try {
                header1Player.setDataSource(layerPositionInfo.getPath());
                header1Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer mp) {
                        mp.setVolume(0, 0);
                        header1Player.setSurface(new Surface(((VideoLayer) header1Layer).getVideoTexture()));
                        mp.start();
                    }
                });
                header1Player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.start();
                    }
                });
                header1Player.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                header1Player.release();
                header1Player = null;
            }
        } else {
            Bitmap bitmap = loadCachedBitmap(layerPositionInfo.getPath(), 600, 600);
            header1Layer = createPreviewBitmapLayer(layerPositionInfo, bitmap);
        }

        Bitmap bitmap = roundRectBitmap(header1Layer, layerPositionInfo.getCropPercent(), 1);
        TwoInputFilter maskFilter = new AlphaMaskFilter();
        maskFilter.setBitmap(bitmap);
        header1Layer.switchFilterTo(maskFilter);
    }

    /**
     * drawpad上预览时展示contentVideo的方法
     */
    private void buildContentVideoLayer() {
        // Like the header builders, but the player uses the stored voice, and the mask is a 3 × 3
        // grid when cut2Grid is set or a single rounded rectangle otherwise.
        LayerPositionInfo layerPositionInfo = editView.getContentVideoLayerPositionInfo();
        if (layerPositionInfo == null) {
            return;
        }
        if (!layerPositionInfo.isPic()) {
            contentVideoLayer = createPreviewVideoLayer(layerPositionInfo);
            contentVideoPlayer = new MediaPlayer();
            try {
                contentVideoPlayer.setDataSource(layerPositionInfo.getPath());
                contentVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer mp) {
                        mp.setVolume(layerPositionInfo.getVideoVoice(), layerPositionInfo.getVideoVoice());
                        contentVideoPlayer.setSurface(new Surface(((VideoLayer) contentVideoLayer).getVideoTexture()));
                        mp.start();
                    }
                });
                contentVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.start();
                    }
                });
                contentVideoPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                contentVideoPlayer.release();
                contentVideoPlayer = null;
            }
        } else {
            Bitmap bitmap = loadCachedBitmap(layerPositionInfo.getPath(), 600, 600);
            contentVideoLayer = createPreviewBitmapLayer(layerPositionInfo, bitmap);
        }

        Bitmap bitmap = null;
        if (layerPositionInfo.isCut2Grid()) {
            bitmap = cut2GridBitmap(contentVideoLayer, layerPositionInfo.getCropPercent(), 1);
        } else {
            bitmap = roundRectBitmap(contentVideoLayer, layerPositionInfo.getCropPercent(), 1);
        }
        TwoInputFilter maskFilter = new AlphaMaskFilter();
        maskFilter.setBitmap(bitmap);
        contentVideoLayer.switchFilterTo(maskFilter);
    }

    /**
     * drawpad上预览时展示contentPic的方法
     */
    private void buildContentPicLayers() {
        // Rebuilds the picture layers in editView's order, reusing the list object. The grid mask
        // applies only when there is exactly one picture and it has cut2Grid set; otherwise each
        // picture gets the rounded mask. A null list from editView leaves contentPicLayers
        // untouched.
        ArrayList<LayerPositionInfo> layerPositionInfos = editView.getContentPicListLayerPositionInfo();
        if (layerPositionInfos == null) {
            return;
        }
        if (contentPicLayers == null) {
            contentPicLayers = new ArrayList<>();
        } else {
            contentPicLayers.clear();
        }
        for (int i = 0; i < layerPositionInfos.size(); i++) {
            LayerPositionInfo layerPositionInfo = layerPositionInfos.get(i);
            Bitmap bitmap = loadCachedBitmap(layerPositionInfo.getPath(), 600, 600);
            Layer contentPicLayer = createPreviewBitmapLayer(layerPositionInfo, bitmap);

            Bitmap bitmap1 = null;
            if (layerPositionInfos.size() == 1 && layerPositionInfos.get(0).isCut2Grid()) {
                bitmap1 = cut2GridBitmap(contentPicLayer, layerPositionInfo.getCropPercent(), 1);
            } else {
                bitmap1 = roundRectBitmap(contentPicLayer, layerPositionInfo.getCropPercent(), 1);
            }
            TwoInputFilter maskFilter = new AlphaMaskFilter();
            maskFilter.setBitmap(bitmap1);
            contentPicLayer.switchFilterTo(maskFilter);
            contentPicLayers.add(contentPicLayer);
        }
    }

    /**
     * Looks up the shared chat bitmap cache by path and requested size, decoding the file and
     * storing the result on a miss, so rebuilding the same preview reuses one decoded bitmap.
     */
    private Bitmap loadCachedBitmap(String path, int width, int height) {
        Bitmap bitmap = ChatBitmapCacheLoader.getInstance().getCacheBitmap(path, width, height);
        if (bitmap == null) {
            bitmap = BitmapUtils.decodeBitmap(path, width, height);
            ChatBitmapCacheLoader.getInstance().putCacheBitmap(bitmap, path, width, height);
        }
        return bitmap;
    }

    /**
     * Returns, in pad pixels, the rectangle the whole media must fill so that its crop window
     * (fractions of the media) exactly covers the container. Container edges in card units are
     * scaled by padWidth / 600 on both axes. Example: container 100 to 400 on a 540 px pad maps to
     * 90 to 360, width 270; crop left 0.25 and right 0.75 give factors 0.25 / -0.5 = -0.5 and
     * -0.75 / -0.5 = 1.5, so the media spans -45 to 495 and its middle half sits on 90 to 360.
     * Left must differ from right and top from bottom.
     */
    private RectF mapCropArea(RectF cropPercentArea, RectF containerArea) {
        float left = cropPercentArea.left;
        float right = cropPercentArea.right;
        float top = cropPercentArea.top;
        float bottom = cropPercentArea.bottom;

        float containerLeft = containerArea.left * drawPadView.getWidth() / 600;
        float containerTop = containerArea.top * drawPadView.getWidth() / 600;
        float containerRight = containerArea.right * drawPadView.getWidth() / 600;
        float containerBottom = containerArea.bottom * drawPadView.getWidth() / 600;

        float containerWidth = containerRight - containerLeft;
        float containerHeight = containerBottom - containerTop;


        float viewLeft = containerLeft + (left / (left - right)) * containerWidth;
        float viewTop = containerTop + (top / (top - bottom)) * containerHeight;
        float viewRight = containerLeft + (((left - 1) / (left - right))) * containerWidth;
        float viewBottom = containerTop + (((top - 1) / (top - bottom))) * containerHeight;

        RectF rectF = new RectF(viewLeft, viewTop, viewRight, viewBottom);

        return rectF;
    }

    /**
     * Draws an alpha mask: a transparent bitmap holding one opaque white rounded rectangle over
     * the crop window, used by AlphaMaskFilter. The bitmap is half the layer's scaled size in each
     * direction, and the crop fractions are applied to that half-size canvas. The corner radius is
     * 5 card units times the factor width, in pad pixels: on a 540 px pad with factor 1 that is
     * 4.5, truncated to 4.
     */
    private Bitmap roundRectBitmap(Layer mLayer, RectF cropPercent, float width) {
        Bitmap bitmap = Bitmap.createBitmap((int) mLayer.getScaleWidth() / 2, (int) mLayer.getScaleHeight() / 2, Bitmap.Config.ARGB_8888);
        int radius = (int) (width * 5 * drawPadView.getWidth() / 600);

        Canvas canvas = new Canvas(bitmap);
        PaintFlagsDrawFilter setFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(setFilter);
        canvas.save();
        float left = cropPercent.left * canvas.getWidth();
        float top = cropPercent.top * canvas.getHeight();
        float gridWidth = cropPercent.width() * canvas.getWidth();
        float gridHeight = cropPercent.height() * canvas.getHeight();

        canvas.translate(left, top);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FFFFFF"));
        RectF rectF = new RectF(0, 0, gridWidth, gridHeight);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        canvas.restore();
        return bitmap;
    }

    /**
     * Grid mask at the layer's full scaled size: the crop window is split into 3 × 3 rounded cells
     * with gaps between them. On a 540 px pad with factor 1 the radius is 10 × 540 / 600 = 9 and
     * the gap 8 × 540 / 600 = 7.2, truncated to 7; a 300 px wide window then gives cells (300 -
     * 14) / 3 ≈ 95.3 px wide starting at 0, 102.3 and 204.7.
     */
    private Bitmap cut2GridBitmap(Layer mLayer, RectF cropPercent, float width) {
        Bitmap bitmap = Bitmap.createBitmap((int) mLayer.getScaleWidth(), (int) mLayer.getScaleHeight(), Bitmap.Config.ARGB_8888);
        int radius = (int) (10 * width * drawPadView.getWidth() / 600);
        int cornor = (int) (8 * width * drawPadView.getWidth() / 600);

        Canvas canvas = new Canvas(bitmap);
        PaintFlagsDrawFilter setFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(setFilter);
        canvas.save();
        float left = cropPercent.left * canvas.getWidth();
        float top = cropPercent.top * canvas.getHeight();
        float gridWidth = cropPercent.width() * canvas.getWidth();
        float gridHeight = cropPercent.height() * canvas.getHeight();

        float subGridWidth = (gridWidth - 2 * cornor) / 3;
        float subGridHeight = (gridHeight - 2 * cornor) / 3;
        RectF rectF;

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FFFFFF"));

        canvas.translate(left, top);
        // The outer loop steps across columns and the inner loop down rows; all nine cells share
        // one white paint.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                rectF = new RectF(i * (subGridWidth + cornor), j * (subGridHeight + cornor),
                        i * (subGridWidth + cornor) + subGridWidth, j * (subGridHeight + cornor) + subGridHeight);
                canvas.drawRoundRect(rectF, radius, radius, paint);
            }
        }
        canvas.restore();
        return bitmap;
    }

    /**
     * Renders the card to a file with DrawPadAllExecute2 using the preview's geometry scaled from
     * pad pixels to output pixels. The output size first keeps both the width and the matching
     * height at or under 1920, then rounds each side to a multiple of 16. Layers are added in the
     * same order as in preview plus a logo overlay, each media layer except the background gets a
     * PositionAnimation for scrolling, and music becomes a looping AudioLayer.
     */
    private void exportVideo(int outWidth, int frameRate) {
        // Set first, so that setMode calls, including the one from onPause, do nothing until a
        // listener or the setup failure clears the flag.
        exporting = true;
        // A 1088 choice is turned into 1080 before scaling; the rounding to 16 below can bring it
        // back to 1088.
        if (outWidth == 1088) {
            outWidth = 1080;
        }
        int width = drawPadView.getWidth();
        int height = drawPadView.getHeight();
        int scaleHeight = height;
        // Scale index 7 exports the whole card height instead of the pad's height: totalHeight
        // card units × pad width / 600.
        if (drawer.momentsData.scaleIndex == 7) {
            scaleHeight = (int) (drawer.totalHeight() * width / 600f);
        }
        // scale_1 is the height the output would have at the requested width. Both it and the
        // width are held to 1920 and the smaller factor wins. Example: a 540 × 960 pad at 1440
        // wide gives 1440 / 540 × 960 = 2560 and a factor of 0.75 against a width factor of 1, so
        // the output becomes 1080 wide and 1920 tall.
        float scale_1 = outWidth * 1f / width * scaleHeight;

        float finalScale = 1f;
        float scale;
        if (scale_1 > 1920) {
            scale = 1920 / scale_1;
        } else {
            scale = 1f;
        }
        if (outWidth > 1920) {
            finalScale = 1920 / (outWidth * 1f);
        } else {
            finalScale = 1f;
        }
        finalScale = finalScale < scale ? finalScale : scale;

        outWidth = (int) (outWidth * finalScale);
        // From here on scale converts pad pixels to output pixels; it is passed to every export
        // layer and mask.
        scale = outWidth * 1f / width;
        scaleHeight = (int) (scaleHeight * scale);

        // 输出宽高对齐到16的倍数
        int remainder = outWidth % 16;
        // Remainders below 8 round down and 8 or more round up. Example: 1080 % 16 = 8, so the
        // width becomes 1088 and scale becomes 1088 / 540 ≈ 2.015, while 1920 % 16 = 0 stays as it
        // is. The height is rounded on its own and does not change scale.
        if (remainder > 0) {
            if (remainder < 8) {
                outWidth -= remainder;
            } else {
                outWidth = outWidth - remainder + 16;
            }
            scale = outWidth * 1f / width;
        }

        remainder = scaleHeight % 16;
        if (remainder > 0) {
            if (remainder < 8) {
                scaleHeight -= remainder;
            } else {
                scaleHeight = scaleHeight - remainder + 16;
            }
        }

        DrawPadAllExecute2 mDrawPadExecute = null;
        try {
            // The duration is given in microseconds. If the executor cannot be created, the dialog
            // closes, the flag is cleared and edit mode comes back.
            mDrawPadExecute = new DrawPadAllExecute2(this, outWidth, scaleHeight, (long) (getDurationS() * 1000 * 1000f));
            mDrawPadExecute.setFrameRate(frameRate);
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
            showToast("视频合成失败，请重试~");
            exporting = false;
            setMode(0);
            return;
        }

        // scrollOffset is recomputed for the output shape: the output height in card units is
        // scaleHeight × 600 / outWidth. Example: 1920 × 600 / 1088 ≈ 1058.8, so a 1300-unit card
        // scrolls by about -241.2.
        int totalHeight = drawer.totalHeight();
        float scaledHeight = scaleHeight * 600f / outWidth;
        if (scaledHeight < totalHeight) {
            scrollOffset = -(totalHeight - scaledHeight);
        } else {
            scrollOffset = 0;
        }

        // Each progress report rewrites the dialog text with the current percent.
        mDrawPadExecute.setOnBridaTixSDKProgressListener(new OnBridaTixSDKProgressListener() {
            @Override
            public void onBridaTixSDKProgress(long ptsUs, int percent) {
                showProgressDialog( "视频合成中，进度" + percent + "%");
            }
        });

        // On completion a non-empty output path opens VideoPreviewActivity and an empty one is
        // reported as a failure; either way the flag is cleared and edit mode is restored.
        mDrawPadExecute.setOnBridaTixSDKCompletedListener(new OnBridaTixSDKCompletedListener() {
            @Override
            public void onBridaTixSDKCompleted(String dstVideo) {
                dismissProgressDialog();
                if (!TextUtils.isEmpty(dstVideo)) {
                    VideoPreviewActivity.start(activity, dstVideo, "", 2, true);
                } else {
                    showToast("视频合成失败，请重试~");
                }
                exporting = false;
                setMode(0);
            }
        });

        mDrawPadExecute.setOnBridaTixSDKErrorListener(new OnBridaTixSDKErrorListener() {
            @Override
            public void onBridaTixSDKError(int what) {
                dismissProgressDialog();
                showToast("视频合成失败，请重试~");
                exporting = false;
                setMode(0);
            }
        });

        // The first layer added paints the card background color on every frame, or white when no
        // color is set.
        CanvasLayer bgCanvas = mDrawPadExecute.addCanvasLayer();
        bgCanvas.addCanvasRunnable(new CanvasRunnable() {
            @Override
            public void onDrawCanvas(CanvasLayer canvasLayer, Canvas c, long pts) {
                if (!TextUtils.isEmpty(drawer.momentsData.bgColor)) {
                    c.drawColor(Color.parseColor(drawer.momentsData.bgColor));
                } else {
                    c.drawColor(Color.parseColor("#FFFFFF"));
                }
            }
        });

        LayerPositionInfo bgLayerPositionInfo = editView.getBgLayerPositionInfo();
        // The background gets no position animation, so it stays fixed while the rest of the card
        // scrolls; its returned layer is not kept.
        createExportLayer(bgLayerPositionInfo, mDrawPadExecute, scale);

        // Banner and header0 are added only while the banner is shown, as in preview.
        if (drawer.momentsData.showBanner) {
            LayerPositionInfo bannerLayerPositionInfo = editView.getBannerLayerPositionInfo();
            if (bannerLayerPositionInfo != null) {
                Layer exportBannerLayer = createExportLayer(bannerLayerPositionInfo, mDrawPadExecute, scale);
                if (exportBannerLayer != null) {
                    exportBannerLayer.addAnimationAtTimeUs(new PositionAnimation(exportBannerLayer.getPositionY(), scrollOffset, getDurationS(), outWidth), 0);
                }
            }
        }

        // The card itself is drawn by the renderer on a canvas layer, shifted by scrollOffset ×
        // playback fraction, so text scrolls in step with the media layers' PositionAnimation.
        CanvasLayer bannerCanvas = mDrawPadExecute.addCanvasLayer();
        bannerCanvas.addCanvasRunnable(new CanvasRunnable() {
            @Override
            public void onDrawCanvas(CanvasLayer canvasLayer, Canvas c, long pts) {
                float percent = pts * 1f / (getDurationS() * 1000 * 1000);
                drawer.draw(c, scrollOffset * percent);
            }
        });

        if (drawer.momentsData.showBanner) {
            LayerPositionInfo header0LayerPositionInfo = editView.getHeader0LayerPositionInfo();
            if (header0LayerPositionInfo != null) {
                Layer exportLayer = createExportLayer(header0LayerPositionInfo, mDrawPadExecute, scale);
                if (exportLayer != null) {
                    // Masks get scale as their factor, so corner radii and grid gaps grow with the
                    // output resolution.
                    Bitmap bitmap = roundRectBitmap(exportLayer, header0LayerPositionInfo.getCropPercent(), scale);
                    TwoInputFilter maskFilter = new AlphaMaskFilter();
                    maskFilter.setBitmap(bitmap);
                    exportLayer.switchFilterTo(maskFilter);
                    exportLayer.addAnimationAtTimeUs(new PositionAnimation(exportLayer.getPositionY(), scrollOffset, getDurationS(), outWidth), 0);
                }
            }
        }

        LayerPositionInfo header1LayerPositionInfo = editView.getHeader1LayerPositionInfo();
        if (header1LayerPositionInfo != null) {
            Layer exportLayer = createExportLayer(header1LayerPositionInfo, mDrawPadExecute, scale);
            if (exportLayer != null) {
                Bitmap bitmap = roundRectBitmap(exportLayer, header1LayerPositionInfo.getCropPercent(), scale);
                TwoInputFilter maskFilter = new AlphaMaskFilter();
                maskFilter.setBitmap(bitmap);
                exportLayer.switchFilterTo(maskFilter);
                exportLayer.addAnimationAtTimeUs(new PositionAnimation(exportLayer.getPositionY(), scrollOffset, getDurationS(), outWidth), 0);
            }
        }

        LayerPositionInfo contentVideoLayerPositionInfo = editView.getContentVideoLayerPositionInfo();
        if (contentVideoLayerPositionInfo != null) {
            Layer exportLayer = createExportLayer(contentVideoLayerPositionInfo, mDrawPadExecute, scale);

            if (exportLayer != null) {
                Bitmap bitmap = null;
                if (contentVideoLayerPositionInfo.isCut2Grid()) {
                    bitmap = cut2GridBitmap(exportLayer, contentVideoLayerPositionInfo.getCropPercent(), scale);
                } else {
                    bitmap = roundRectBitmap(exportLayer, contentVideoLayerPositionInfo.getCropPercent(), scale);
                }

                TwoInputFilter maskFilter = new AlphaMaskFilter();
                maskFilter.setBitmap(bitmap);
                exportLayer.switchFilterTo(maskFilter);
                exportLayer.addAnimationAtTimeUs(new PositionAnimation(exportLayer.getPositionY(), scrollOffset, getDurationS(), outWidth), 0);
            }
        }

        // Every picture is exported with the same mask rule as buildContentPicLayers: the grid
        // only for a single picture with cut2Grid set.
        ArrayList<LayerPositionInfo> contentPicListLayerPositionInfo = editView.getContentPicListLayerPositionInfo();
        if (contentPicListLayerPositionInfo != null && !contentPicListLayerPositionInfo.isEmpty()) {
            for (LayerPositionInfo item : contentPicListLayerPositionInfo) {
                Layer exportLayer = createExportLayer(item, mDrawPadExecute, scale);
                Bitmap bitmap = null;
                if (contentPicListLayerPositionInfo.size() == 1 && contentPicListLayerPositionInfo.get(0).isCut2Grid()) {
                    bitmap = cut2GridBitmap(exportLayer, item.getCropPercent(), scale);
                } else {
                    bitmap = roundRectBitmap(exportLayer, item.getCropPercent(), scale);
                }

                TwoInputFilter maskFilter = new AlphaMaskFilter();
                maskFilter.setBitmap(bitmap);
                exportLayer.switchFilterTo(maskFilter);
                exportLayer.addAnimationAtTimeUs(new PositionAnimation(exportLayer.getPositionY(), scrollOffset, getDurationS(), outWidth), 0);
            }
        }

        // The logo overlay is added last and only when the logo view has edit infos; it draws
        // itself each frame through drawForCompose with the frame time.
        if (logoView != null && logoView.getEditInfos() != null && !logoView.getEditInfos().isEmpty()) {
            CanvasLayer logoCanvasLayer = mDrawPadExecute.addCanvasLayer();

            logoCanvasLayer.addCanvasRunnable(new CanvasRunnable() {

                @Override
                public void onDrawCanvas(CanvasLayer canvasLayer, Canvas c, long pts) {

                    if (logoView != null) {
                        logoView.drawForCompose(c, pts);
                    }
                }
            });
        }

        // Music positions are in seconds and are converted to microseconds for the audio layer;
        // looping lets a short trimmed window cover the whole export.
        Music music = drawer.momentsData.mMusic;
        if (music != null) {
            AudioLayer layer = mDrawPadExecute.addAudioLayer(music.getPath(), 0, music.getStartPosition() * 1000 * 1000, music.getEndPosition() * 1000 * 1000);
            layer.setVolume(music.getVolume());
            layer.setLooping(true);
        }
        mDrawPadExecute.start();
    }

    /**
     * Null info, or a video that can't be opened, gives a null layer. The background call ignores
     * the result; the other callers check the result before using it.
     */
    private Layer createExportLayer(LayerPositionInfo layerPositionInfo, DrawPadAllExecute2 drawPadAllExecute2, float scale) {
        if (layerPositionInfo == null) {
            return null;
        }
        if (!layerPositionInfo.isPic()) {
            return createExportVideoLayer(layerPositionInfo, drawPadAllExecute2, scale);
        } else {
            // Pictures use the same 600 × 600 cache as preview, so an image already shown in
            // preview is not decoded again.
            Bitmap bitmap = loadCachedBitmap(layerPositionInfo.getPath(), 600, 600);
            return createExportBitmapLayer(layerPositionInfo, bitmap, drawPadAllExecute2, scale);
        }
    }

    /**
     * Picks the card's content media. Up to 9 pictures replace the list and reset the duration to
     * the 10 s default; a video replaces it and sets the duration to the clip length read back
     * from momentsData.videoCropInfo, so editView.setVideo has to run first.
     */
    private void pickContentMediaMenu() {
        new MediaTypeSelectDialog(this, new MediaTypeSelectDialog.SelectResultListener() {
            @Override
            public void onSelectMediaType(int type) {
                if (type == MediaTypeSelectDialog.TYPE_PIC) {
                    new MediaSelector(MomentsActivity.this).selectMultiImage(new MediaSelector.MediaMultiCallback() {
                        @Override
                        public void onMediaCaptured(List<String> data) {
                            if (data != null && !data.isEmpty()) {
                                editView.setPicList(data);
                                setDurationS(defaultDurationS);
                            }
                        }
                    }, 9);
                } else if (type == MediaTypeSelectDialog.TYPE_VIDEO) {
                    new MediaSelector(MomentsActivity.this).selectVideo(new MediaSelector.MediaCallback() {
                        @Override
                        public void onMediaCaptured(String path) {
                            if (!TextUtils.isEmpty(path)) {
                                editView.setVideo(path);
                                setDurationS(drawer.momentsData.videoCropInfo.getVideoDurationS());
                            }
                        }
                    });
                }
            }
        }).show();
    }

    /**
     * Stores header media with type 0 for a picture and 1 for a video, the same type values
     * pickPrimaryMedia passes for the banner.
     */
    private void pickContentMediaDialog() {
        new MediaTypeSelectDialog(this, new MediaTypeSelectDialog.SelectResultListener() {
            @Override
            public void onSelectMediaType(int type) {
                if (type == MediaTypeSelectDialog.TYPE_PIC) {
                    new MediaSelector(MomentsActivity.this).selectImage(new MediaSelector.MediaCallback() {
                        @Override
                        public void onMediaCaptured(String path) {
                            editView.setHeaderMedia(path, 0);
                        }
                    });
                } else if (type == MediaTypeSelectDialog.TYPE_VIDEO) {
                    new MediaSelector(MomentsActivity.this).selectVideo(new MediaSelector.MediaCallback() {
                        @Override
                        public void onMediaCaptured(String path) {
                            editView.setHeaderMedia(path, 1);
                        }
                    });
                }
            }
        }).show();
    }

    /**
     * Banner media picker: a picture is stored as banner type 0 and a video as banner type 1.
     */
    private void pickPrimaryMedia() {
        new MediaTypeSelectDialog(this, new MediaTypeSelectDialog.SelectResultListener() {
            @Override
            public void onSelectMediaType(int type) {
                if (type == MediaTypeSelectDialog.TYPE_PIC) {
                    new MediaSelector(MomentsActivity.this).selectImage(new MediaSelector.MediaCallback() {
                        @Override
                        public void onMediaCaptured(String path) {
                            editView.setBannerMedia(path, 0);
                        }
                    });
                } else if (type == MediaTypeSelectDialog.TYPE_VIDEO) {
                    new MediaSelector(MomentsActivity.this).selectVideo(new MediaSelector.MediaCallback() {
                        @Override
                        public void onMediaCaptured(String path) {
                            editView.setBannerMedia(path, 1);
                        }
                    });
                }
            }
        }).show();
    }

    /**
     * The label and top icon show the action a tap will take: hide while the banner is shown, show
     * while it is hidden. Nothing changes before the renderer and its data exist.
     */
    private void updateBannerButton() {
        if (drawer != null && drawer.momentsData != null) {
            if (drawer.momentsData.showBanner) {
                showHideBannerText.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.menu_icon_hide), null, null);
                showHideBannerText.setText("隐藏Banner");
            } else {
                showHideBannerText.setCompoundDrawablesWithIntrinsicBounds(null, getDrawable(R.drawable.menu_icon_show), null, null);
                showHideBannerText.setText("显示Banner");
            }
        }
    }

    /**
     * Picks the prompt by the current banner state; the confirmation handlers change the banner
     * and the button only on yes.
     */
    private void toggleBannerPrompt() {
        if (drawer.momentsData.showBanner) {
            new PromptDialog(MomentsActivity.this.activity, "确定要隐藏Banner吗？", (dialog, isYes) -> onHideBannerConfirm(dialog, isYes)).setTitle("提示").show();
        } else {
            new PromptDialog(MomentsActivity.this.activity, "确定要显示Banner吗？", (dialog, isYes) -> onShowBannerConfirm(dialog, isYes)).setTitle("提示").show();
        }
    }

    /**
     * Switches the screen between edit (0) and preview (1); other values only reach
     * editView.setMode. Nothing happens while exporting. Mode 0 tears down the preview, hides the
     * progress bar and shows the menu list; mode 1 starts preview, hides the menu list, shows the
     * progress bar and gives it the current duration. Each switch rebinds the mode bar's click to
     * the other mode.
     */
    private void setMode(int mode) {
        if (exporting) {
            return;
        }
        ImageView change2PreviewBtn = (ImageView) findViewById(R.id.change_2_preview_btn);
        ImageView change2EditBtn = (ImageView) findViewById(R.id.change_2_edit_btn);
        TextView modeChangeText = (TextView) findViewById(R.id.mode_change_text);

        editView.setMode(mode);

        if (mode == 0) {
            releaseLayersAndPlayers();
            modeChangeText.setText("点击进入预览模式");
            change2PreviewBtn.setVisibility(View.VISIBLE);
            change2EditBtn.setVisibility(View.GONE);
            findViewById(R.id.mode_change_bar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMode(1);
                }
            });
            progressBar.setVisibility(View.GONE);
            menuListContainer.setVisibility(View.VISIBLE);
        } else if (mode == 1) {
            enterPreviewMode();
            modeChangeText.setText("点击返回编辑模式");
            change2PreviewBtn.setVisibility(View.GONE);
            change2EditBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.mode_change_bar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMode(0);
                }
            });
            progressBar.setVisibility(View.VISIBLE);
            menuListContainer.setVisibility(View.GONE);
            progressBar.setDurationS(getDurationS());
        }
    }

    /**
     * Replaces the edit view with the live pad sized to match it. Layers are built only in the
     * size callback and only if startDrawPad succeeds. The AV is written to the cache on a
     * background thread on every entry, including each automatic loop restart.
     */
    private void enterPreviewMode() {
        editView.setVisibility(View.GONE);
        drawPadView.setDrawPadSize(editView.getWidth(), editView.getHeight(), new onDrawPadSizeChangedListener() {
            @Override
            public void onSizeChanged(int viewWidth, int viewHeight) {
                if (drawPadView.startDrawPad()) {
                    drawCanvasLayer = drawPadView.addCanvasLayer();
                    drawCanvasLayer.addCanvasRunnable(new CanvasRunnable() {
                        @Override
                        public void onDrawCanvas(CanvasLayer canvasLayer, Canvas c, long pts) {
                            if (!TextUtils.isEmpty(drawer.momentsData.bgColor)) {
                                c.drawColor(Color.parseColor(drawer.momentsData.bgColor));
                            } else {
                                c.drawColor(Color.parseColor("#FFFFFF"));
                            }
                        }
                    });
                    // Visible height in card units is padHeight × 600 / padWidth; a 540 × 960 pad
                    // gives about 1066.7, so a 1300-unit card gets scrollOffset ≈ -233.3 and a
                    // shorter card gets 0.
                    int totalHeight = drawer.totalHeight();
                    float scaledHeight = drawPadView.getHeight() * 600f / drawPadView.getWidth();
                    if (scaledHeight < totalHeight) {
                        scrollOffset = -(totalHeight - scaledHeight);
                    } else {
                        scrollOffset = 0;
                    }

                    // Layers are added in this order: color canvas, background, banner, card
                    // canvas, header0, header1, content video, pictures. Each start Y is recorded
                    // right after its build so the run-time listener has a base to scroll from.
                    buildBgLayer();

                    if (drawer.momentsData.showBanner) {
                        buildBannerLayer();
                        if (bannerLayer != null) {
                            bannerStartY = bannerLayer.getPositionY();
                        }
                    }

                    progressCanvasLayer = drawPadView.addCanvasLayer();
                    progressCanvasLayer.addCanvasRunnable(new CanvasRunnable() {
                        @Override
                        public void onDrawCanvas(CanvasLayer canvasLayer, Canvas c, long pts) {
                            float percent = pts * 1f / (getDurationS() * 1000 * 1000);
                            drawer.draw(c, scrollOffset * percent);
                        }
                    });

                    if (drawer.momentsData.showBanner) {
                        buildHeader0Layer();
                        if (header0Layer != null) {
                            header0StartY = header0Layer.getPositionY();
                        }
                    }

                    buildHeader1Layer();
                    if (header1Layer != null) {
                        header1StartY = header1Layer.getPositionY();
                    }

                    buildContentVideoLayer();
                    if (contentVideoLayer != null) {
                        contentVideoStartY = contentVideoLayer.getPositionY();
                    }

                    buildContentPicLayers();
                    picStartYs.clear();
                    if (contentPicLayers != null && !contentPicLayers.isEmpty()) {
                        for (int i = 0; i < contentPicLayers.size(); i++) {
                            picStartYs.add(contentPicLayers.get(i).getPositionY());
                        }
                    }

                    // Music starts from its trimmed start, and the pad is resumed last, once every
                    // layer exists.
                    playMusic();

                    drawPadView.resumeDrawPad();
                }
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalData.get().saveCacheAV(av);
            }
        }).start();
    }

    /**
     * Starts the track at its stored volume from its trimmed start, converted from seconds to
     * milliseconds; with no music set nothing plays.
     */
    private void playMusic() {
        Music music = drawer.momentsData.mMusic;
        if (music != null) {
            MusicPlayer.get().play(music.getPath(), music.getVolume(), music.getStartPosition() * 1000, true);
        }
    }

    /**
     * Tears a preview down completely: it first cancels a queued loop restart, removes each layer
     * from the pad, stops the pad, releases every MediaPlayer, stops the music and shows the edit
     * view again. Each field is nulled after release, so a second call skips it and the null
     * checks in seek, pause and resume see nothing stale.
     */
    private void releaseLayersAndPlayers() {
        restartHandler.removeCallbacksAndMessages(null);
        if (bgLayer != null) {
            drawPadView.removeLayer(bgLayer);
            bgLayer = null;
        }
        if (bannerLayer != null) {
            drawPadView.removeLayer(bannerLayer);
            bannerLayer = null;
        }
        if (header0Layer != null) {
            drawPadView.removeLayer(header0Layer);
            header0Layer = null;
        }
        if (header1Layer != null) {
            drawPadView.removeLayer(header1Layer);
            header1Layer = null;
        }
        if (contentVideoLayer != null) {
            drawPadView.removeLayer(contentVideoLayer);
            contentVideoLayer = null;
        }
        if (contentPicLayers != null) {
            for (Layer item : contentPicLayers) {
                drawPadView.removeLayer(item);
            }
            contentPicLayers.clear();
        }
        drawPadView.stopDrawPad();

        if (bgPlayer != null) {
            bgPlayer.release();
            bgPlayer = null;
        }

        if (bannerPlayer != null) {
            bannerPlayer.release();
            bannerPlayer = null;
        }

        if (header0Player != null) {
            header0Player.release();
            header0Player = null;
        }

        if (header1Player != null) {
            header1Player.release();
            header1Player = null;
        }

        if (contentVideoPlayer != null) {
            contentVideoPlayer.release();
            contentVideoPlayer = null;
        }
        MusicPlayer.get().stop();
        editView.setVisibility(View.VISIBLE);
    }

    /**
     * Cropping needs a media background: with no bgCropInfo it shows a toast and returns, with the
     * message chosen by whether a color is set, so past these checks bgCropInfo is not null. The
     * dialog gets a preview bitmap and the frame ratio from getScaleRatio; a crop result is stored
     * as the background's crop area and the edit view redraws.
     */
    protected void showCropDialog() {
        MediaCropInfo mediaCropInfo = drawer.momentsData.bgCropInfo;
        if (mediaCropInfo == null && TextUtils.isEmpty(drawer.momentsData.bgColor)) {
            Toast.makeText(MomentsActivity.this, "无背景", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mediaCropInfo == null && !TextUtils.isEmpty(drawer.momentsData.bgColor)) {
            Toast.makeText(MomentsActivity.this, "纯色背景不支持裁剪", Toast.LENGTH_SHORT).show();
            return;
        }

        CropLansoPicLayerDialog dialog = new CropLansoPicLayerDialog(MomentsActivity.this);
        dialog.setSelectListener(new CropLansoPicLayerDialog.CropResultListener() {
            @Override
            public void onCropped(final RectF newRectF) {
                if (drawer.momentsData.bgCropInfo != null) {
                    drawer.momentsData.bgCropInfo.setCropPercentArea(newRectF);
                    editView.postInvalidate();
                }
            }

            @Override
            public void onCancel() {

            }
        });

        int widthHeight[] = getScaleRatio();

        float ratio = widthHeight[0] * 1f / widthHeight[1];
        // Type 0 uses the stored bitmap, type 1 a video thumbnail and type 2 the first GIF frame;
        // any other type shows the dialog without a bitmap.
        if (mediaCropInfo.getType() == 0) {
            dialog.setBitmap(mediaCropInfo.getBitmap(), ratio);
        } else if (mediaCropInfo.getType() == 1) {
            String videoPath = mediaCropInfo.getPath();

            MediaInfo mediaInfo = new MediaInfo(videoPath);
            int standard = 600;

            // Video thumbnails are fitted to 600 on the longer side with the aspect kept; for
            // example 1920 × 1080 becomes 600 × 337.5, cast to 337, and a square larger than 600
            // becomes 600 × 600. If MediaInfo cannot prepare the file, 600 × 600 is used.
            float width = standard;
            float height = standard;
            if (mediaInfo.prepare()) {
                width = mediaInfo.getWidth();
                height = mediaInfo.getHeight();
            } else {
                width = height = standard;
            }

            if (width > height) {
                if (width > standard) {
                    height = height * standard / width;
                    width = standard;
                }
            } else if (height > width) {
                if (height > standard) {
                    width = width * standard / height;
                    height = standard;
                }
            } else {
                if (width > standard) {
                    height = width = standard;
                }
            }

            Bitmap bitmap = VideoEditor.createVideoThumbnail(videoPath, (int) width, (int) height);
            dialog.setBitmap(bitmap, ratio);
        } else if (mediaCropInfo.getType() == 2) {
            try {
                String path = mediaCropInfo.getPath();
                // The GIF decoder is recycled right after frame 0 is taken; an IOException leaves
                // the dialog without a bitmap, but it is still shown.
                pl.droidsonroids.gif.GifDrawable decoder = new pl.droidsonroids.gif.GifDrawable(path);
                Bitmap bitmap = decoder.seekToFrameAndGet(0);
                decoder.recycle();
                dialog.setBitmap(bitmap, ratio);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        dialog.show();
    }

    /**
     * Export-time scrolling for one media layer: each frame moves the layer to startY plus
     * fraction × widthPx × offsetY / 600, the same formula as the preview run-time listener but in
     * output pixels, keeping X. Example: 1088 px wide, offsetY -241.2 and halfway through gives
     * 0.5 × 1088 × -241.2 / 600 ≈ -218.7 px. The progress value is returned unchanged.
     */
    public static class PositionAnimation extends LSOAnimationOld {
        private float startY;
        private float offsetY;
        private float durationS;
        private float widthPx;

        public PositionAnimation(float startY, float offsetY, float durationS, float widthPx) {
            this.startY = startY;
            this.offsetY = offsetY;
            this.durationS = durationS;
            this.widthPx = widthPx;
        }

        @Override
        public int draw(int percentProgress, Layer layer, long currentTimeUs) {
            float translationY = currentTimeUs * 1f / (durationS * 1000 * 1000) * widthPx * offsetY / 600f;
            layer.setPosition(layer.getPositionX(), startY + translationY);
            return percentProgress;
        }
    }
}
