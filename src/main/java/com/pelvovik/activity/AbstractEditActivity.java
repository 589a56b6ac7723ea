package com.pelvovik.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.OpenDocumentRequest;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.VolumeNewFragment;
import com.pelvovik.fragment.NoviceTutorialFragment;
import com.pelvovik.handler.task.TaskViewModel;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExportSelect;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.dalrivio.publik.fragment.AlphaFragment;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.EditMenuView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.edit.TimelineView;
import com.pelvovik.utils.face.FaceView;
import com.pelvovik.vm.EditActivityViewModel;
import com.pelvovik.whisper.ResultText;
import com.vecore.BaseVirtual;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.models.EffectInfo;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.Transition;
import com.vecore.models.VideoConfig;
import app.edit.callback.EditMenuListener;
import app.edit.callback.EditorHelper;
import app.edit.callback.EditorView;
import app.edit.callback.PanelController;
import app.edit.callback.PipController;
import app.edit.callback.PlaybackSource;
import app.edit.callback.TimelineCallback;
import app.edit.callback.TrackPanel;
import app.edit.data.EditController;
import app.edit.data.EditDataHelper;
import app.effect.EffectType2;
import app.edit.data.ExportPanel;
import app.edit.data.ParamHandler;
import app.media.TimeUtils;
import app.edit.ui.CaptionRefreshHelper;
import app.edit.ui.EditMenuHandler;
import app.edit.ui.ObjectRectHelper;
import app.edit.data.SpeechRecognizer;
import app.tracking.KeyFrameTracker;
import com.dalrivio.publik.utils.RecognizeTask;
import com.pelvovik.fragment.edit.AudioFragment;
import com.pelvovik.fragment.edit.WatermarkAddFragment;
import com.pelvovik.fragment.subtitle.IdentifyFragment;
import com.pelvovik.model.GraffitiInfo;
import java.util.ArrayList;
import java.util.List;
import android.app.Activity;
import android.os.Message;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.ThemeManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.models.MediaType;
import app.edit.ui.VideoReverser;
import java.io.IOException;
import app.edit.callback.PlayerListener;
import app.edit.callback.PositionListener;
import app.media.ThumbnailLoader;
import app.media.PathUtils2;
import app.media.BackupRecoverHelper;
import app.media.TimelineConstants;
import app.edit.preview.FaceStickerHandler;
import app.editor.MediaUtils;
import app.editor.MediaCopyHelper;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ExtPicInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.theme.ThemeData;
import com.vecore.exception.InvalidArgumentException;
import java.util.Iterator;
import androidx.fragment.app.Fragment;
import com.pelvovik.demo.textimage.ExtSoundInfo;
import com.pelvovik.fragment.AdjustFragment;
import com.pelvovik.fragment.edit.StickerFragment;
import com.pelvovik.fragment.subtitle.AnimPaintFragment;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.WatermarkManager;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.MediaAnimParam;
import com.vecore.models.AnimationObject;
import com.vecore.models.Trailer;
import com.vecore.models.caption.CaptionLiteObject;
import app.edit.ui.ExportHelper;
import task.EditTask;
import app.media.AppInitializer;
import app.media.BitmapCapture;
import app.editor.FrameRateHelper;
import vh.DragLockPopup;
import android.view.MotionEvent;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.IPip;
import com.pelvovik.model.VideoObjectPack;
import com.vecore.models.AnimationGroup;
import com.vecore.models.AspectRatioFitMode;
import app.editor.VideoObTags;
import app.editor.MediaObjectHelper;
import com.pelvovik.fragment.edit.WatermarkFragment;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.ruler.RulerInfo;
import com.pelvovik.utils.cache.CacheManager2;
import editdata.TemplateExportHelper;
import app.media.CacheHolder;
import app.media.DialogUtils;
import app.editor.EndingVideoHolder;
import android.net.Uri;
import com.pelvovik.manager.MorphManager;
import com.pelvovik.model.MorphInfo;
import app.media.EffectCache;
import result.ActivityResultData;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.widget.SeekBar;
import com.alibaba.android.mnnkit.actor.FaceDetector;
import com.vecore.utils.MiscUtils;
import face.FaceEngine;
import com.pelvovik.model.timedata.TimeDataSticker;
import com.vecore.models.FlipType;
import app.edit.callback.GestureCallback;
import androidx.lifecycle.ViewModelProvider;
import android.content.IntentFilter;
import android.view.GestureDetector;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.api.TemplateEntry;
import com.pelvovik.ui.edit.EditZoomRelativeLayout;
import app.edit.callback.StatusCallback;
import android.graphics.Color;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.ui.edit.RulerView;
import com.vecore.PlayerControl;
import com.vecore.exception.InvalidStateException;
import app.media.GlideCacheManager;
import app.media.CanvasSizeUtils;
import media.FrameSaver;
import android.os.Build;
import com.pelvovik.model.PermissionInfo;
import com.pelvovik.mvp.model.SceneSizeCalculator;
import app.media.TimeFormatter;
import android.os.Bundle;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.ui.ShotFrameShapeView;
import com.pelvovik.ui.TrackView;
import com.vecore.VECore;
import com.dalrivio.api.VeLiteEvent;
import editor.EditorHelperImpl;
import helper.AppManager;
import org.greenrobot.eventbus.EventBus;
import media.PathUtils;
import helper.ScenePreparer;
import app.media.VideoSnapshotManager;
import helper.SpeedHelper;

/**
 * Base edit screen. Taps on the preview are resolved by the hitTest methods, each limited to
 * certain menu modes. When a hit is found, playback pauses and the hit item is selected.
 */

public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener, EditorView, TimelineCallback, PanelController, PlaybackSource, TrackPanel, PipController {

    private static SoundInfo sound;

    EditorHelper clipHelper;
    private BaseVirtual.Size previewSize;
    private ImageView playButton;
    private TaskViewModel taskViewModel;
    private TextView titleText;
    private RelativeLayout captionProgressLayout;

    /** Cursor/track component on the playback timeline. */
    CenterlineView centerlineView;
    private TemplateInfo templateInfo;
    private TextView captionProgressText;
    ThumbHorizontalScrollView scrollView;
    private ImageView captionProgressImage;
    private LinearLayout timelineContainer;
    private ArrayList<ResultText> recognizedTexts;
    private TimelineView timeRulerView;
    private LoadingDialog loadingDialog;
    private ArrayList<SoundInfo> recognizedSounds;

    /** Video thumbnail row component. */
    ThumbNailLineGroup thumbNailGroup;
    private ImageView addMediaButton;
    private String captionLanguage;
    AudioView audioView;
    private ViewGroup menuContainer;
    private EditActivityViewModel viewModel;
    private AudioLineView audioLineView;
    private ViewGroup subMenuContainer;
    private boolean isRecognizing;
    DataTimeLineView timeLineView;
    private ImageView undoButton;
    DataGroupView dataGroupView;
    private LinearLayout topBarLayout;
    LinearLayout dataGroupContainer;
    private LinearLayout bottomBarLayout;
    private LinearLayout toolbarLayout;
    EditMenuFragment editMenuFragment;
    private ImageView redoButton;
    private ImageView zoomButton;

    EditMenuHandler editController;
    private ImageView deleteButton;
    ParamHandler paramHandler;
    private ImageView copyButton;
    private ExportPanel configHolder;
    private ImageView splitButton;
    private CaptionRefreshHelper captionRefreshHelper;
    private ImageView muteButton;
    private FrameLayout dragContainer;
    private ImageView lockButton;

    /** Media drag layer in preview. */
    EditDragMediaView dragMediaView;
    private ImageView keyframeButton;
    private DragBorderLineView dragBorderLineView;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private Transition transition;
    private RelativeLayout seekBarLayout;
    private ImageView seekPlayButton;
    private TextView seekStartText;
    private TextView seekEndText;
    private ExtSeekBar2 seekBar;
    private EffectInfo effectInfo;
    private ImageView fullScreenButton;
    long clickTimestamp;

    /** Index of the current scene on the timeline. */
    int currentIndex;
    private View guideView;
    private ImageView proButton;
    private ImageView flagImage;
    private RelativeLayout tipLayout;
    private TextView tipText;


    //界面View
    private PreviewFrameLayout previewFrame;
    private RelativeLayout guideLayout;

    /** Video preview output view. */
    private VirtualVideoView videoView;
    String draftName;
    private NoviceTutorialFragment tutorialFragment;

    /** Editor playback engine. */
    VirtualVideo virtualVideo;
    private ActivityResultLauncher<OpenDocumentRequest> documentLauncher;
    private EditMenuView editMenuView;
    private EditDragView dragView;
    private View contentView;
    private FaceView faceView;

    private boolean initialized = false;
    private final boolean autoPlay = true;

    /**
     * Caption animations that still have to be downloaded
     */
    private final ArrayList<AnimInfo> animList = new ArrayList<>();

    private final int requestMediaCode = 24;
    private final int defaultStep = 25;
    private final int editType = 26;
    private final int requestReplaceCode = 27;
    private final int requestCoverCode = 28;
    private final int requestMusicCode = 29;
    private final int defaultTrackLevel = 31;
    private final int requestFilterCode = 32;
    private final int requestEffectCode = 33;
    private final int requestTransitionCode = 34;
    private final int requestSubtitleCode = 35;
    private int trackHeight;
    private UIConfiguration uiConfig = null;
    private ExportConfiguration exportConfig = null;

    /** Current project duration in milliseconds. */
    int duration = 0;
    private int maxTime = 0;
    private float videoEditRadio = 0.0F;

    /** Scene (segment) model list. */
    List<Scene> sceneList = new ArrayList<>();
    int lastIndex = -1;
    private boolean floatingPlayback = false;
    private boolean draftSaving = false;
    private boolean isModified = false;
    private boolean isSeeking = false;
    private boolean isTouching = false;
    boolean ignoreAutoScroll = false;
    private boolean isLooping = false;
    private boolean isLocked = false;
    int savedEditMode = 0;
    private boolean showTimeline = true;
    private ExportSelect soundSelect = ExportSelect.DEFAULT_EXPORT;
    private boolean isCollage = false;
    private boolean exampleExport = false;
    private int menuIndex = 0;
    private boolean backupRecovered = false;
    boolean isAudioMode = true;
    private int mode = 0;
    private boolean isTransition = false;
    private float ffRatio = 0.0F;
    private int trackOffset = 0;
    private boolean isSoundCut = false;
    private int lastMode = 0;
    int currentSceneIndex = 0;
    private boolean isPreviewing = false;
    private SparseArray<PositionListener> playbackListeners = new SparseArray<>();
    private boolean hintShowing = false;
    private boolean exporting = false;

    /**
     * Listens for the "msg_export" local broadcast and starts one export per registration.
     */
    private final BroadcastReceiver exportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "msg_export")) {
                // The watermark flag defaults to true when the extra is missing, and the config
                // flag defaults to false.
                boolean isAllExport = intent.getBooleanExtra("msg_export_watermark", true);
                boolean isAllExport2 = intent.getBooleanExtra("msg_export_config", false);
                // Unregisters itself before exporting, so a repeated broadcast cannot start a
                // second export until the receiver is registered again.
                LocalBroadcastManager.getInstance(AbstractEditActivity.this).unregisterReceiver(AbstractEditActivity.this.exportReceiver);
                VideoConfig _config;
                // When the config flag is set, the panel's prepared VideoConfig is used. Otherwise
                // a config is built from the SDK export settings, with the aspect ratio from
                // videoEditRadio.
                if (isAllExport2) {
                    _config = configHolder.getVideoConfig();
                } else {
                    _config = new VideoConfig();
                    ExportConfiguration exportConfiguration = SdkEntry.getSdkService().getExportConfig();
                    _config.setAspectRatio(exportConfiguration.getVideoMinSide(), videoEditRadio);
                    _config.setVideoEncodingBitRate(exportConfiguration.getVideoBitRateBps());
                    _config.setVideoFrameRate(exportConfiguration.getVideoFrameRate());
                    _config.setBackgroundColor(0xFF0000FF);
                }
                // A watermark is applied only when both the broadcast and exportConfig ask for it,
                // so exportConfig must be set before this receiver fires.
                exportVideo(isAllExport && exportConfig.isWatermark(), _config, false);
            }
        }
    };
    private boolean hasFreezeFrame = true;
    private boolean isSaved = false;
    private boolean isFirstFrame = true;
    private int currentSeekPosition = -1;
    /**
     * Messages are handled on the main looper, so onHandleMessage may touch views directly.
     */
    Handler mHandler = new Handler(Looper.getMainLooper(), msg -> onHandleMessage(msg));

    private final Runnable mHideRun = () -> hideTip();
    private final Runnable delayRun = () -> showHintPanel();
    private boolean allowTemplateEdit = true;
    private boolean isAutoScroll = true;
    private Runnable pendingTask = () -> processWordsAsync();

    private int mNeedSeek = 0;
    private boolean isDragging = false;

    /**
     * Hit test for menu modes 1 and 5. Collages are tried before main-track scenes, so a collage
     * drawn over a scene wins the tap. Returns false in every other mode or when nothing is hit.
     */
    private boolean hitTestSceneAt(float px, float py, boolean isKey) {
        if(paramHandler.getMenuMode() == 5 || paramHandler.getMenuMode() == 1) {
            ArrayList<CollageInfo> collageInfoArrayList = paramHandler.getCollageList();
            // Walks from the last collage to the first so that the one added last, drawn on top,
            // is picked first.
            for (int index = collageInfoArrayList.size() - 1; index >= 0; index--) {
                CollageInfo collageInfo = collageInfoArrayList.get(index);
                 // Both ends are inclusive. At a shared boundary time, two adjacent items can
                 // match, and the first one found is selected.
                 if (collageInfo.getStart() <= getCurrentPosition() && collageInfo.getEnd() >= getCurrentPosition()) {
                     RectF showRect = collageInfo.getMediaObject().getShowRectF();

                     // 点击位置换算为预览区域内的相对坐标，再按对象角度反向旋转后做命中测试
                     Matrix matrix = new Matrix();
                     matrix.setRotate(-collageInfo.getMediaObject().getAngle(), showRect.centerX(), showRect.centerY());
                     float[] src = new float[]{px / previewFrame.getWidth(), py / previewFrame.getHeight()};
                     float[] xy = new float[2];
                     matrix.mapPoints(xy, src);

                     if (showRect.contains(xy[0], xy[1])) {
                        if (isKey)
                            onClickMenu(findView(R.id.rb_pip));
                        onVideoPause();
                        selectData(collageInfo.getId());
                        return true;
                    }
                }
            }

            // Scenes are walked in timeline order. Only the first media object of each scene is
            // tested, so every scene must hold at least one.
            for(int index = 0;index < sceneList.size();index++) {
                Scene _scene = sceneList.get(index);
                if (_scene.getAllMedia().get(0).getTimelineFrom() <= getCurrentPosition() && _scene.getAllMedia().get(0).getTimelineTo() >= getCurrentPosition()) {
                    RectF showRect = _scene.getAllMedia().get(0).getShowRectF();

                    Matrix matrix = new Matrix();
                    matrix.setRotate(-_scene.getAllMedia().get(0).getAngle(), showRect.centerX(), showRect.centerY());
                    float[] src = new float[]{px / previewFrame.getWidth(), py / previewFrame.getHeight()};
                    float[] xy = new float[2];
                    matrix.mapPoints(xy, src);
                    if(showRect.contains(xy[0],xy[1])) {
                        if (isKey)
                            onClickMenu(findView(R.id.rb_edit));

                        onVideoPause();
                        selectMediaAt(index);
                        editController.setCheckedIndex(-1);

                        // Clears the selection in the menu, data group and timeline, so only the
                        // main-track thumbnail stays selected.
                        dataGroupView.setIndex(-1);
                        timeLineView.setIndex(-1);
                        clickTimestamp = System.currentTimeMillis();
                        seekToSegment(false);
                        thumbNailGroup.setIndex(currentIndex);

                        findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
                        if(!isAudioMode) {
                            // Skipped only when an ending exists and the selected scene is the
                            // last one.
                            if (paramHandler.getEnding() == null || currentIndex < sceneList.size() - 1) {
                                showKeyFrameBar();
                            }
                            showEditPanel(true);
                            centerlineView.setMode(false);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * In modes 1 and 5, the visible and full-screen buttons are mutually exclusive. In every other
     * mode, the visible button is always hidden and full screen is always shown.
     */
    private void setCoverVisible(boolean showCover) {
        keyframeButton.setVisibility(showCover ? View.VISIBLE : View.GONE);
        flagImage.setVisibility(showCover ? View.VISIBLE : View.GONE);
        int menuMode = paramHandler.getMenuMode();
        if (menuMode == 1 || menuMode == 5) {
            visibleButton.setVisibility(showCover ? View.VISIBLE : View.GONE);
            fullScreenButton.setVisibility(showCover ? View.GONE : View.VISIBLE);
        } else {
            visibleButton.setVisibility(View.GONE);
            fullScreenButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The sound is always added. Only in mode 1 outside audio mode does the menu switch to level 2
     * and mode 4 with the new sound selected.
     */
    private void addSoundFromMedia(MediaObject mediaObject,int id, int count) {
        SoundInfo soundInfo = clipHelper.createSoundInfo(mediaObject, id, count);
        paramHandler.addSound(soundInfo, true);
        if (paramHandler.getMenuMode() == 1 && !isAudioMode) {
            editMenuFragment.onLevelClicked(2);
            paramHandler.setMenuMode(4);
            selectScene(soundInfo.getId());
        }
    }

    private void refreshObjectShow(boolean z,int[] defaultParams) {
        // Does nothing when z is false.
        if(z) {
            MediaObject mediaObject = getCurrentScene().getAllMedia().get(0);
            // Clears the media object's animations before its show rect is reset.
            mediaObject.setAnimationList_2(null);
            thumbNailGroup.refresh();
            RectF _rectF = mediaObject.getShowRectF();
            // An empty show rect is replaced by a default built from defaultParams[0] and
            // defaultParams[1], so the array needs at least two entries.
            if(_rectF.isEmpty()) {
                _rectF.set(ObjectRectHelper.getDefaultShowRect(mediaObject, defaultParams[0], defaultParams[1]));
            }
            // Corners are passed in the order top-left, top-right, bottom-left, bottom-right.
            mediaObject.setShowPointFs(new PointF(_rectF.left, _rectF.top), new PointF(_rectF.right, _rectF.top), new PointF(_rectF.left, _rectF.bottom), new PointF(_rectF.right, _rectF.bottom));
            // The media object is refreshed before the editor, so the editor picks up the new
            // corners.
            mediaObject.refresh();
            getEditor().refresh();
            // A media object with no VideoOb tag is treated as not imported through morph.
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            if (videoOb == null) {
                editMenuFragment.updateMorphState(false);
            } else {
                editMenuFragment.updateMorphState(videoOb.isImportMorph());
            }
        }
    }

    /**
     * Hit test for overlay stickers, only in menu mode 6. Unlike the normalized tests, it uses raw
     * pixel coordinates against the sticker's original rect.
     */
    private boolean hitTestStickerAt(float px, float py, boolean typeKey) {
        if(paramHandler.getMenuMode() != 6)
            return false;

        ArrayList<StickerInfo> stickerInfos = paramHandler.getOverlayStickerList();
        // Walks from the last sticker to the first so that the topmost one wins.
        for(int index = stickerInfos.size() - 1; index >= 0; --index) {
            StickerInfo stickerInfo = stickerInfos.get(index);
            if(stickerInfo.getStart() <= getCurrentPosition() && stickerInfo.getEnd() >= getCurrentPosition()) {
                RectF rectF = stickerInfo.getRectOriginal();
                Matrix matrix = new Matrix();
                matrix.setRotate(-stickerInfo.getRotateAngle(), rectF.centerX(),
                        rectF.centerY());
                float[] xy = new float[]{px, py};
                float[] result = new float[2];
                matrix.mapPoints(result,xy);
                // The mapped point is truncated to whole pixels before the containment check.
                if (rectF.contains((int)result[0], (int)result[1])) {
                    onVideoPause();
                    selectData(stickerInfo.getId());
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only goTo[1] is used as the seek target, so the array needs at least two entries.
     */
    private void scrollToTrack(int[] goTo) {
        seekToAndNotify(goTo[1]);
    }

    /**
     * Spreads 13 theme-width items across the screen. The first child has no left margin, and
     * every later child gets the same left margin.
     */
    private void layoutThemeItems() {
        final int id = R.id.rb_theme;
        // Both specs are 0, which is MeasureSpec UNSPECIFIED, so the view reports its natural
        // width even before layout.
        findView(id).measure(0, 0);
        int themeWidth = findView(id).getMeasuredWidth();
        // There are 13 items and 14 gaps. For example, a 1080 px screen with 72 px items gives
        // (1080 - 936) / 14 = 10 with integer division. A screen narrower than 13 items gives a
        // negative value.
        int divider = (CoreUtils.getMetrics(this).widthPixels - 13 * themeWidth) /14;
        // The gap passed in is never below 4 dp, which keeps the items apart on narrow screens.
        int horizontal = TimeUtils.computeSpacing(13, themeWidth, 0, Math.max(CoreUtils.dip2px(this, 4), divider));
        ViewGroup viewGroup = (ViewGroup)findView(id).getParent();
        if(viewGroup != null && viewGroup.getChildCount() > 0) {
            View child = viewGroup.getChildAt(0);
            // The cast requires the items' parent to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
            layoutParams.setMargins(0,0,0,0);
            child.setLayoutParams(layoutParams);

            int count = viewGroup.getChildCount();
            for(int index = 1;index < count;index++) {
                child = viewGroup.getChildAt(index);
                layoutParams = (LinearLayout.LayoutParams)child.getLayoutParams();
                layoutParams.setMargins(horizontal,0,0,0);
                child.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * The three timeline views are always redrawn. The data group is rebuilt only when asked for,
     * or when its container is already visible.
     */
    private void refreshTimelines(boolean refreshThumbNail) {
        timeLineView.invalidate();
        thumbNailGroup.invalidate();
        audioView.invalidate();
        if(refreshThumbNail || dataGroupContainer.getVisibility() == View.VISIBLE) {
            dataGroupView.start(paramHandler, null);
        }
    }

    /**
     * Hit test for the main screen (typeKey: a hit opens its kind's tab) and menu modes 3 and 12.
     * The order is stickers, word templates, words, then doodles, so an earlier kind wins over a
     * later kind at the same point.
     */
    private boolean hitTestOverlayAt(float px, float py, boolean typeKey) {
        if(typeKey || paramHandler.getMenuMode() == 3 || paramHandler.getMenuMode() == 12) {
            // Stickers use pixel coordinates against their original rect. The later kinds use
            // coordinates normalized to the preview size.
            ArrayList<StickerInfo> stickerInfos = paramHandler.getStickerList();
            for (int index = stickerInfos.size() - 1; index >= 0; index--) {
                StickerInfo stickerInfo = stickerInfos.get(index);
                if (stickerInfo.getStart() <= getCurrentPosition() && stickerInfo.getEnd() >= getCurrentPosition()) {
                    RectF rectF = stickerInfo.getRectOriginal();
                    Matrix matrix = new Matrix();
                    matrix.setRotate(-stickerInfo.getRotateAngle(), rectF.centerX(),
                            rectF.centerY());
                    float[] xy = new float[]{px, py};
                    float[] result = new float[2];
                    matrix.mapPoints(result,xy);
                    if (rectF.contains((int)result[0], (int)result[1])) {
                        if (typeKey)
                            onClickMenu(findView(R.id.rb_sticker));
                        onVideoPause();
                        selectData(stickerInfo.getId());
                        return true;
                    }
                }
            }

            ArrayList<WordTemplateInfo> wordTemplateInfos = paramHandler.getTemplateList();
            for (int index = wordTemplateInfos.size() - 1; index >= 0; index--) {
                WordTemplateInfo wordTemplateInfo = wordTemplateInfos.get(index);
                if (wordTemplateInfo.getStart() <= getCurrentPosition() && wordTemplateInfo.getEnd() >= getCurrentPosition()) {
                    RectF showRect = wordTemplateInfo.getShowRectF();

                    Matrix matrix = new Matrix();
                    matrix.setRotate(-wordTemplateInfo.getAngle(), showRect.centerX(), showRect.centerY());
                    // Normalizing by the preview size gives values in 0..1 for taps inside the
                    // frame. For example, a tap at 540 in a 1080 px wide preview gives 0.5.
                    float[] src = new float[]{px / previewFrame.getWidth(), py / previewFrame.getHeight()};
                    float[] xy = new float[2];
                    matrix.mapPoints(xy, src);
                    if (showRect.contains(xy[0], xy[1])) {
                        if (typeKey) onClickMenu(findView(R.id.rb_text));
                        onVideoPause();
                        selectData(wordTemplateInfo.getId());
                        return true;
                    }
                }
            }

            ArrayList<WordInfoExt> wordInfoList = paramHandler.getWordList();
            for (int index = wordInfoList.size() - 1; index >= 0; index--) {
                WordInfoExt wordInfo = wordInfoList.get(index);
                if (wordInfo.getStart() <= getCurrentPosition() && wordInfo.getEnd() >= getCurrentPosition()) {
                    RectF showRect = wordInfo.getShowRectF();

                    Matrix matrix = new Matrix();
                    matrix.setRotate(-wordInfo.getAngle(), showRect.centerX(), showRect.centerY());
                    float[] src = new float[]{px / previewFrame.getWidth(), py / previewFrame.getHeight()};
                    float[] xy = new float[2];
                    matrix.mapPoints(xy, src);
                    if (showRect.contains(xy[0], xy[1])) {
                        if (typeKey) onClickMenu(findView(R.id.rb_text));
                        onVideoPause();
                        selectData(wordInfo.getId());
                        return true;
                    }
                }
            }

            // Doodles use the same normalized, rotation-undone test as the text items.
            ArrayList<DoodleInfo> doodleInfoList = paramHandler.getDoodleList();
            for (int index = doodleInfoList.size() - 1; index >= 0; index--) {
                DoodleInfo doodleInfo = doodleInfoList.get(index);
                if (doodleInfo.getStart() <= getCurrentPosition() && doodleInfo.getEnd() >= getCurrentPosition()) {
                    RectF showRect = doodleInfo.getShowRectF();
                    Matrix matrix = new Matrix();
                    matrix.setRotate(-doodleInfo.getAngle(), showRect.centerX(), showRect.centerY());
                    float[] src = new float[]{px / previewFrame.getWidth(), py / previewFrame.getHeight()};
                    float[] xy = new float[2];
                    matrix.mapPoints(xy, src);

                    if (showRect.contains(xy[0], xy[1])) {
                        if (typeKey) {
                            // 点击涂鸦：直接打开涂鸦界面
                            onClickMenu(findView(R.id.rb_doodle));
                        }
                        onVideoPause();
                        selectData(doodleInfo.getId());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Cover capture is delegated to the shared DraftManager instance.
     */
    private static void captureDraftCover() {
        DraftManager.getInstance().captureCover();
    }
    /**
     * Static, so the value is shared by all instances and outlives any single activity.
     */
    private static SoundInfo selectedSound;

    private RelativeLayout controlLayout;

    private TextView hintText, subtitleText;

    private ArrayList<ResultText> resultTexts;
    private int initialWidth;
    private int initialHeight;
    private int initialOffset;
    private boolean exampleImport2;

    private LinearLayout bottomMenuLayout;
    EditController clipController;
    private ImageView ivToolSticker, clipIcon, ivPreviewClose;
    ImageView visibleButton;

    ImageView timelineHandle;

    Handler uiHandler = mHandler;
    private int animFrameIndex;
    private EffectInfo currentEffect;

    private FrameLayout previewContainer;

    private void handleMessage(Message message) {
        if (message.what == 33) {
            onPositionChanged(getCurrentPosition());
        } else if (message.what == 32) {

            ivPreviewClose.setVisibility(View.GONE);
        } else if (message.what == 24) {
            onRefresh2();
            setLoopEnabled(true);
        } else if (message.what == 25) {
            // Message 25 carries the snapshot path posted by createFreezeFrame. An empty or null
            // path means nothing is inserted.
            String freezePath = (String) message.obj;
            if (!TextUtils.isEmpty(freezePath)) {
                int index = resolveCurrentIndex();
                // The show area is copied from the first media before splitting, so the freeze
                // frame can reuse its rect or four corner points afterwards.
                MediaObject sceneMedia = sceneList.get(index).getAllMedia().get(0);
                MediaObject trackMedia = sceneMedia.copy();
                setEditTip(getString(R.string.edit_menu_freeze), 37);
                // When the split succeeds, the freeze scene goes right after the scene at index.
                // Its range is read only after insertion, so selectTimes[0] is the freeze frame's
                // own start.
                if (splitScene(null, false, true)) {
                    MediaObject mediaObject = MediaUtils.createMediaObject(freezePath);
                    if (mediaObject != null) {
                        Scene scene = VirtualVideo.createScene();
                        scene.addMedia(mediaObject);
                        sceneList.add(index + 1, scene);
                        thumbNailGroup.addScene(index + 1, scene);
                        if (paramHandler.getMenuType() != 6) {
                            prepareEditMode();
                        }
                        int[] selectTimes = getSceneRange(index + 1);
                        // The insert point, the current duration and the freeze length in
                        // milliseconds are passed on to shift the timeline data.
                        paramHandler.insertDuration(selectTimes[0], duration, TimeUtils.toMilliseconds(mediaObject.getDuration()));

                        ArrayList<EffectInfo> effectInfos = new ArrayList<EffectInfo>();
                        currentEffect.setTimelineRange(0.0F, 0.0F);
                        effectInfos.add(currentEffect);
                        mediaObject.setEffectInfos(effectInfos);
                        // The freeze frame uses whichever form the source media used: four corner
                        // points or a rect.
                        if (!trackMedia.isShowByRectF())
                            mediaObject.setShowPointFs(trackMedia.getLt(), trackMedia.getRt(), trackMedia.getLb(), trackMedia.getRb());
                        else {
                            mediaObject.setShowRectF(trackMedia.getShowRectF());
                        }
                        hasFreezeFrame = true;
                        setLoopEnabled(true);
                        seekToAndNotify(selectTimes[0]);
                    } else {
                        thumbNailGroup.refreshView();
                        showToast2(getString(R.string.error_freeze_failure));
                    }
                    // Edit mode 1 is set whether or not the snapshot media could be created.
                    setEditMode(1);

                } else {
                    // An index out of range skips the insert silently, with no toast.
                    if (index >= 0 && index < sceneList.size()) {
                        MediaObject mediaObject = MediaUtils.createMediaObject(freezePath);
                        if (mediaObject != null) {
                            Scene scene = VirtualVideo.createScene();
                            int[] range = getSceneRange(index);
                            scene.addMedia(mediaObject);
                            int selectTime;
                            // Insert before the scene when the playhead sits at its start
                            if (Math.abs(getCurrentPosition() - range[0]) < 100) {
                                sceneList.add(index, scene);
                                thumbNailGroup.addScene(index, scene);
                                selectTime = range[0];
                            } else {
                                sceneList.add(index + 1, scene);
                                thumbNailGroup.addScene(index + 1, scene);
                                selectTime = range[1];
                            }
                            if (paramHandler.getMenuType() != 6) {
                                prepareEditMode();
                            }
                            paramHandler.insertDuration(selectTime, duration, TimeUtils.toMilliseconds(mediaObject.getDuration()));
                            ArrayList<EffectInfo> effectInfos = new ArrayList<EffectInfo>();
                            currentEffect.setTimelineRange(0.0F, 0.0F);
                            effectInfos.add(currentEffect);
                            mediaObject.setEffectInfos(effectInfos);
                            if (!trackMedia.isShowByRectF())
                                mediaObject.setShowPointFs(trackMedia.getLt(), trackMedia.getRt(), trackMedia.getLb(), trackMedia.getRb());
                            else {
                                mediaObject.setShowRectF(trackMedia.getShowRectF());
                            }
                            setLoopEnabled(true);
                            seekToAndNotify(selectTime);
                        } else {
                            showToast2(getString(R.string.error_freeze_failure));
                        }
                        setEditMode(1);
                    }
                }
            }
            // This refresh runs for every message 25, including when the snapshot path is empty.
            onRefresh2();
        } else if (message.what == 26) {
            controlLayout.setVisibility(View.GONE);
        } else if (message.what == 27) {
            Animation topOutAnim = AnimationUtils.loadAnimation(this, R.anim.top_out);
            hintText.startAnimation(topOutAnim);
            topOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    hintText.setVisibility(View.GONE);

                }
            });
        } else if (message.what == 28) {
            // The data group is rebuilt only while it is visible, and the selected id is kept. 0
            // is used when nothing was selected.
            if (dataGroupContainer.getVisibility() == View.VISIBLE) {
                TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
                int id = 0;
                if (currentData != null) {
                    id = currentData.getId();
                }
                dataGroupView.start(paramHandler, null);
                dataGroupView.setSelectId(id);
            }
        } else if (message.what == 29) {

            if (thumbNailGroup != null) {
                thumbNailGroup.freshCoverBitmap();
            }

        } else if (message.what == 31) {
            generateCoverIfNeeded();
        } else if (message.what == 34) {
            // Faces are refreshed only when the face list is non-empty.
            if (paramHandler.getFaceList().size() > 0) {
                FaceStickerHandler.getInstance().refreshFaces();
            }
        } else if (message.what == 35) {
            trimSoundsToEnd();
        }
    }

    private void syncMediaState(MediaObject from, MediaObject to, boolean syncDuration) {
        MediaCopyHelper.copyProperties(from, to, paramHandler.getEditConfig(), syncDuration);
    }

    /**
     * While the edit settings are shown, setting_bg is visible but disabled, and the export, size
     * and close buttons are hidden.
     */
    private void setEditButtonsVisible(boolean visible) {
        if (visible) {
            findView(R.id.setting_bg).setVisibility(View.VISIBLE);
            findView(R.id.setting_bg).setEnabled(false);
            findView(R.id.btnExport).setVisibility(View.GONE);
            findView(R.id.btn_export_template).setVisibility(View.GONE);
            findView(R.id.btn_size).setVisibility(View.GONE);
            findView(R.id.btnClose).setVisibility(View.GONE);
        } else {
            findView(R.id.setting_bg).setVisibility(View.GONE);
            findView(R.id.setting_bg).setEnabled(true);
            findView(R.id.btnExport).setVisibility(View.VISIBLE);
            updateTemplateVisibility();
            findView(R.id.btn_size).setVisibility(View.VISIBLE);
            findView(R.id.btnClose).setVisibility(View.VISIBLE);
        }
    }

    private void playFromStart() {
        seekToAndNotify(0);
        onVideoStart();
    }

    /**
     * The sound is passed through a static field, not the intent, and it outlives this call.
     * postion is used as the request code.
     */
    public static void startWithScenes(Activity activity, ArrayList<Scene> list, SoundInfo soundInfo, int postion) {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putParcelableArrayListExtra("intent_extra_scene", list);
        intent.putExtra("example_import", false);
        intent.putExtra("example_export", false);
        selectedSound = soundInfo;
        activity.startActivityForResult(intent, postion);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    private void handleReplaceMediaResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && null != data) {
            // beginEdit and commitEdit are paired with the same type 5.
            paramHandler.beginEdit(getString(R.string.edit_menu_replace), 5);
            ArrayList<MediaObject> list = data.getParcelableArrayListExtra("album_result");
            if (list != null) {
                MediaObject mediaObject = list.get(0);
                if (mediaObject == null) return;
                CollageInfo collageInfo = paramHandler.getCollage(dataGroupView.getCurrentData().getIndex());
                MediaObject oldMediaObject = collageInfo.getMediaObject();
                collageInfo.setAddTextOriginalImageUrl(mediaObject.getMediaPath());
                // Properties are synced while the old collage is still attached, before it is
                // removed from the video.
                syncMediaState(mediaObject, oldMediaObject, true);
                DataManager.removeCollage(virtualVideo, collageInfo);

                // The new media is clipped to the shorter of the old duration and its own length.
                // Example: an old slot of 8 s with a 5 s clip gives a range of 0 to 5 s.
                mediaObject.setTimeRange(0, Math.min(oldMediaObject.getDuration(), mediaObject.getIntrinsicDuration()));
                if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    mediaObject.setClearImageDefaultAnimation(true);
                }
                // The old start and end are captured before setMedia so the collage keeps its
                // place on the timeline. updateLineTime expects seconds.
                long start = collageInfo.getStart();
                long end = collageInfo.getEnd();

                collageInfo.setMedia(mediaObject, null);
                collageInfo.updateLineTime(TimeUtils.toSeconds(start), TimeUtils.toSeconds(end));
                collageInfo.getMediaObject().refresh();
                MediaUtils.updateCollagePip(paramHandler, collageInfo, virtualVideo
                );
                ThumbnailLoader.getInstance().start(this, paramHandler.getCollageList(), dataGroupView.getCurrentData().getIndex(), () -> {
                    refreshCollageIfNeeded();
                });
                MediaUtils.updatePipMedia(paramHandler.getPipList(), mediaObject, collageInfo, virtualVideo);
                editMenuFragment.bindPipInfo(collageInfo);
            }
            // The current index is re-applied so the data view and the controller agree on the
            // selection.
            int index = dataGroupView.getIndex();
            dataGroupView.setIndex(index);
            editController.setSelectedIndex(index);

            paramHandler.commitEdit(5);
        }
    }

    private void setControlsVisible(boolean visible) {
        findView(R.id.ll_control).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        int editMode = paramHandler.getMenuType();
        // The cover is hidden in every menu type except 1, 3 and 5.
        if (editMode != 1 && editMode != 3 && editMode != 5) {
            setCoverVisible(false);
        }
    }

    /**
     * Runs on a pool thread, see createFreezeFrameAsync. The snapshot path is handed back through
     * uiHandler as message 25.
     */
    private void createFreezeFrame(Scene scene, float freezeTime) {

        // Aspect ratio of the first media, e.g. 1920x1080 gives 1.78. It falls back to the
        // player's video size when this comes out zero or less.
        float ratio = scene.getAllMedia().get((0)).getWidth() * 1f / scene.getAllMedia().get((0)).getHeight();
        if (ratio <= 0) {
            ratio = videoView.getVideoWidth() * 1f / videoView.getVideoHeight();
        }
        String path = MediaUtils.extractSnapshot(this, ratio, scene, freezeTime);
        uiHandler.obtainMessage(25, path).sendToTarget();

    }

    public static void startWithExampleFlags(Activity activity, boolean isExampleImport, boolean isExampleExport, ArrayList<Scene> list, int postion) {
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putParcelableArrayListExtra("intent_extra_scene", list);
        intent.putExtra("example_import", isExampleImport);
        intent.putExtra("example_export", isExampleExport);
        activity.startActivityForResult(intent, postion);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * This does nothing unless the menu fragment is in state 0. It pops one menu level; a positive
     * level returns to that menu, anything else resets the menus fully.
     */
    final void prepareEditMode() {

        int state = editController.getCurrentFragmentState();

        if (state != 0) return;

        if (findView(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            hideMenuFragment();
        }

        if (editMenuFragment == null) {
            editMenuFragment = editController.getMenuFragment();
        }
        int fragLevel = editMenuFragment.popMenuLevelValue();

        if (fragLevel > 0) {//返回下一级菜单
            paramHandler.setMenuType(fragLevel);

            thumbNailGroup.setIndex(-1);
            isDragging = false;
            hideMenuContainer();
            hideMenuContainer();

        } else {
            resetMenuState();

        }
    }

    private void createFreezeFrameAsync(float freezeTime, Scene scene) {
        ThreadPoolUtils.executeEx(() -> createFreezeFrame(scene, freezeTime));
    }

    private void invalidateDataView() {
        dataGroupView.invalidate();
    }

    /**
     * Only PlayerListener entries are told about completion. Plain PositionListeners receive
     * positions only, through dispatchPosition. A null map makes this a no-op.
     */
    private void dispatchCompletion() {
        if (playbackListeners == null) return;
        for (int i = 0; i < playbackListeners.size(); i++) {
            PositionListener listener = playbackListeners.valueAt(i);
            if (listener instanceof PlayerListener) {
                ((PlayerListener) listener).onCompletion();
            }
        }
    }

    /**
     * maxTime is cleared before the timeline width is recomputed from duration. Pending message 27
     * is removed so the hint's hide animation does not run after the hint is hidden here.
     */
    private void resetMenuState() {
        setViewShown(R.id.hsv_menu, true);

        savedEditMode = 0;
        paramHandler.setMenuType(0);
        hideMenuContainer();

        editController.setSelectedIndex(-1);
        previewContainer.removeAllViews();
        previewContainer.setVisibility(View.VISIBLE);
        if (isAudioMode) {
            audioView.setVisibility(View.VISIBLE);
            audioView.invalidate();
        }
        thumbNailGroup.setIndex(-1);
        thumbNailGroup.setHideHandle(false);

        findView(R.id.paint_view).setVisibility(View.GONE);

        if (!isAudioMode) {
            animateToolbar(false);
            dataGroupView.setIndex(-1);
        } else {
            dataGroupView.setIndex(-1);
            dataGroupContainer.setVisibility(View.GONE);
            audioLineView.setVisibility(View.VISIBLE);
        }
        isDragging = false;
        hideMenuContainer();
        maxTime = 0;
        updateTimelineWidth(duration);
        setControlsVisible(true);

        findView(R.id.ll_menu).setVisibility(View.GONE);

        updateTimelineHeight(TimelineConstants.defaultHeight, 0);
        setEditButtonsVisible(false);

        clipController.clearSelection();
        setMenuTitle(null);

        uiHandler.removeMessages(27);
        hintText.setVisibility(View.GONE);
        timeLineView.setIndex(-1);
    }

    private void deleteCurrentScene() {
        Log.e(tag, "deleteScene: " + this);

        selectScene(thumbNailGroup.getIndex());
        if (isSelectionInvalid()) return;
        // The ending is deleted only when it is the selected, last scene. Other deletions require
        // at least one regular scene to remain: more than one scene without an ending, or more
        // than two with one. Otherwise a toast is shown.
        if (currentIndex == sceneList.size() - 1 && paramHandler.getEnding() != null) {

            sceneList.remove(currentIndex);
            thumbNailGroup.removeEnding();

            paramHandler.setEnding(null);
            prepareEditMode();

            setLoopEnabled(true);
            // Seeks 50 ms before the new end so the playhead stays inside the remaining content.
            onSeekTo(duration - 50, true);
            if (isAudioMode) {

                uiHandler.removeMessages(28);
                uiHandler.sendEmptyMessage(28);
            }
        } else if ((sceneList.size() > 1 && paramHandler.getEnding() == null) || (paramHandler.getEnding() != null && sceneList.size() > 2)) {
            setEditTip(getString(R.string.edit_menu_delete), 36);
            int[] range = getSceneRange(currentIndex);
            // The scene's range is removed from the timeline data with a negative length. Example:
            // a scene from 3000 to 7000 ms passes 3000, 7000, 7000, duration and -4000.
            paramHandler.removeTimeRange(range[0], range[1], range[1], duration, range[0] - range[1]);
            Scene oldScene = sceneList.remove(currentIndex);

            thumbNailGroup.delete(currentIndex);
            boolean update = true;
            // If the deleted scene was the last regular one, the selection moves back to the new
            // last scene, or to the scene before the ending. update = false then seeks 50 ms
            // before that scene's end instead of 50 ms after its start.
            if (currentIndex > sceneList.size() - 1) {
                if (paramHandler.getEnding() == null) {
                    currentIndex = sceneList.size() - 1;
                } else {
                    currentIndex = sceneList.size() - 2;
                }
                update = false;
            }
            thumbNailGroup.setIndex(currentIndex);
            seekToSegment(false);
            findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
            if (!isAudioMode) {
                updateCollapseState();
                if (!isAudioMode) {
                    animateToolbar(false);
                } else {
                    dataGroupContainer.setVisibility(View.GONE);
                }
                centerlineView.setMode(false);
            }

            // The 50 ms offset keeps the playhead inside the selected scene rather than on its
            // boundary.
            seekToAndNotify(update ? getSceneRange(currentIndex)[0] + 50 : getSceneRange(currentIndex)[1] - 50);
            setEditMode(1);
            // Deleting the first scene schedules cover generation (message 31) 10 ms later.
            if (currentIndex == 0) {
                uiHandler.sendEmptyMessageDelayed(31, 10);
            }

            if (isAudioMode) {
                if (editMenuFragment.isSubMenuShown())
                    paramHandler.setMenuType(editMenuFragment.getSubMenuType());

                uiHandler.removeMessages(28);
                uiHandler.sendEmptyMessage(28);
            }
            trimAllItemsToEnd();
            // The theme manager gets the current handler and scene list, and looping is re-enabled
            // when it ends.
            ThemeManager.getInstance().deleteScene(oldScene,
                    new ThemeManager.OnThemeCallback() {

                        @Override
                        public ParamHandler getParamHandler() {
                            return paramHandler;
                        }

                        @Override
                        public List<Scene> getSceneList() {
                            return sceneList;
                        }

                        @Override
                        public void onEnd() {
                            setLoopEnabled(true);
                        }
                    });
        } else {
            showToast2(getString(R.string.error_delete_only));
        }
    }

    /**
     * Acts only in menu type 5. It posts to the UI thread, so it can be called from any thread.
     */
    private void invalidateDataViewOnUi() {
        if (dataGroupView != null && paramHandler.getMenuType() == 5) {
            runOnUiThread(() -> invalidateDataView());
        }
    }

    private void dispatchPlayingState() {
        if (playbackListeners == null) return;
        for (int i = 0; i < playbackListeners.size(); i++) {
            PositionListener listener = playbackListeners.valueAt(i);
            if (listener instanceof PlayerListener) {
                ((PlayerListener) listener).onBuffering(isPlaying());
            }
        }
    }

    private void showCollageEditor(CollageInfo collageInfo) {
        if (collageInfo == null) return;
        // The reversed media replaces the collage's media. A null collage does nothing.
        new VideoReverser(this).reverseMediaWithMenu(collageInfo.getMediaObject(), (media) -> replaceCollageMedia(collageInfo, media));
    }

    /**
     * Restores the captions of a project and downloads their missing animations.
     */
    private void restoreProject(ShortVideoInfoImp project, boolean useHandleBackup) {
        // In the backup case, recovery and scanning for missing animations run on a background
        // thread and use the preview container's current size. animList is read afterwards in
        // onEnd.
        if (project != null && project.isBackupRecover()) {
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    int videoWidth = previewContainer.getWidth();
                    int videoHeight = previewContainer.getHeight();
                    BackupRecoverHelper backupRecoverHelper = new BackupRecoverHelper();
                    backupRecoverHelper.recover(AbstractEditActivity.this,
                            virtualVideo, videoView,
                            paramHandler, sceneList,
                            videoWidth, videoHeight);

                    ArrayList<WordInfoExt> wordList = paramHandler.getWordList();
                    if (wordList != null && wordList.size() > 0) {
                        for (WordInfoExt wordInfo : wordList) {
                            AnimInfo inInfo = wordInfo.getRecoverInAnim();
                            if (inInfo != null && !inInfo.isDownloaded()) {
                                animList.add(inInfo);
                            }

                            AnimInfo outInfo = wordInfo.getRecoverOutAnim();
                            if (outInfo != null && !outInfo.isDownloaded()) {
                                animList.add(outInfo);
                            }
                        }
                    }

                }

                @Override
                public void onEnd() {
                    super.onEnd();

                    backupRecovered = true;
                    // Downloads start only when animations are missing and the network check is
                    // non-zero. Otherwise every item counts as done and the completion check runs
                    // directly.
                    if (animList.size() > 0 && CoreUtils.checkNetworkInfo(AbstractEditActivity.this) != 0) {
                        downloadAnimations();
                    } else {
                        menuIndex = animList.size();
                        restoreAnimations();
                    }
                }
            });
        } else {
            // Without a backup, captions are restored on the calling thread. Captions flagged by
            // isFontSize get their bubble rebuilt and are refreshed both before and after
            // registration.
            ArrayList<WordInfoExt> wordList = paramHandler.getWordList();
            if (wordList != null && wordList.size() > 0) {
                for (WordInfoExt wordInfo : wordList) {
                    wordInfo.setVirtualVideo(virtualVideo, videoView);
                    if (wordInfo.isFontSize()) {

                        wordInfo.recoverBubble();
                        wordInfo.getCaption().refresh(true, false);
                        wordInfo.registeredCaption();
                        wordInfo.getCaption().refresh(false, true);
                    }
                    AnimInfo in = wordInfo.getRecoverInAnim();
                    if (in != null && !in.isDownloaded()) {
                        animList.add(in);
                    }
                    AnimInfo out = wordInfo.getRecoverOutAnim();
                    if (out != null && !out.isDownloaded()) {
                        animList.add(out);
                    }
                }
            }

            if (animList.size() > 0 && CoreUtils.checkNetworkInfo(AbstractEditActivity.this) != 0) {
                downloadAnimations();
            } else {
                // This branch does not call checkAnimDownloads. It re-enables looping only for
                // useHandleBackup, and refreshes only when there are no result texts.
                if (useHandleBackup) {
                    setLoopEnabled(true);

                }
                if (resultTexts == null || resultTexts.size() == 0) {
                    onRefresh2();
                }


            }
        }
    }

    private void invalidateTimelineData() {
        dataGroupView.invalidate();
    }

    /**
     * Every registered listener receives the position, whatever its type.
     */
    private void dispatchPosition(int pos) {
        if (playbackListeners == null) return;
        for (int i = 0; i < playbackListeners.size(); i++) {
            PositionListener listener = playbackListeners.valueAt(i);
            listener.onGetPosition(pos);
        }
    }

    private void showSceneEditor(Scene scene) {
        // This checks the current index, not the given scene. Nothing happens when the index is
        // out of range.
        if (currentIndex >= 0 && currentIndex < sceneList.size()) {
            new VideoReverser(this).reverseSceneWithMenu(scene, (newScene) -> replaceScene(scene, newScene));
        }
    }

    /**
     * Downloads and unzips every caption animation that is not stored locally yet.
     */
    private void downloadAnimations() {
        // menuIndex counts every item that has finished, whether it was already on disk,
        // downloaded, cancelled or failed. Each download's task id is its index in animList, and
        // Finished uses that id to look up the AnimInfo, so animList must not be reordered while
        // downloads are running.
        onReset();
        menuIndex = 0;
        for (int i = 0; i < animList.size(); i++) {
            AnimInfo info = animList.get(i);
            if (FileUtils.isExist(info.getLocalFilePath())) {
                menuIndex++;
                continue;
            }
            String filePath = PathUtils2.getDownloadPath(info.getInternetFile());
            DownLoadUtils downLoadUtils = new DownLoadUtils(this, i, info.getInternetFile(), filePath);
            downLoadUtils.DownFile(new IDownListener() {
                @Override
                public void onProgress(long taskId, int progress) {

                }

                @Override
                public void Canceled(long taskId) {
                    menuIndex++;
                    restoreAnimations();
                }

                @Override
                public void Finished(long taskId, String path) {
                    AnimInfo info = animList.get((int) taskId);
                    try {
                        // An unzip failure is only printed. The archive is still deleted and the
                        // item is counted, but not marked downloaded.
                        FileUtils.unzip(path, info.getLocalFilePath());
                        info.setDownloaded(true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    FileUtils.deleteAll(path);
                    menuIndex++;
                    restoreAnimations();
                }

                @Override
                public void onFailed(long taskId, int arg) {
                    menuIndex++;
                    restoreAnimations();
                }
            });

        }
        // With every file already on disk no download callback comes, so the check runs here.
        restoreAnimations();
    }

    private void invalidateTimelineOnUi() {
        if (dataGroupView != null && paramHandler.getMenuType() == 5) {
            runOnUiThread(() -> invalidateTimelineData());
        }
    }

    private void dispatchPrepared() {
        if (playbackListeners == null) return;
        for (int i = 0; i < playbackListeners.size(); i++) {
            PositionListener listener = playbackListeners.valueAt(i);
            if (listener instanceof PlayerListener) {
                ((PlayerListener) listener).onPrepared();
            }
        }
    }

    /**
     * Seeks the player and reports the same position to onProgress, so views that follow progress
     * move with the seek.
     */
    final void seekToAndNotify(int pos) {
        seekTo(pos);
        onProgress(pos);
    }

    /** Horizontal scroll container for thumbs and timeline. */
    ThumbHorizontalScrollView thumbScrollView;
    private EditDataHelper keyFrameEditor;
    private ImageView anchorIcon;
    private float aspectRatio;
    private BaseVirtual.Size videoSize;
    private boolean interactionLocked;

    private void restoreAnimations() {
        // Recovery runs only once menuIndex reaches the size of the animation list.
        if (menuIndex >= animList.size()) {
            com.pelvovik.mvp.model.AnimRecoverHelper recoverHelper = new com.pelvovik.mvp.model.AnimRecoverHelper(this);
            for (WordInfoExt ext : paramHandler.getWordList()) {
                AnimInfo recoverInAnim = ext.getRecoverInAnim();
                AnimInfo recoverOutAnim = ext.getRecoverOutAnim();
                // Entries with no recover animation are left as they are. Otherwise both are set,
                // and a missing one is set as null.
                if (recoverInAnim == null && recoverOutAnim == null) {
                    continue;
                }
                if (recoverInAnim != null) {
                    recoverHelper.addAnimation(recoverInAnim);
                }
                if (recoverOutAnim != null) {
                    recoverHelper.addAnimation(recoverOutAnim);
                }
                ext.setAnim(recoverInAnim, recoverOutAnim, ext.getAnimGroup());
                ext.refresh(false);
            }
            // Backup recovery also turns looping on.
            if (DraftManager.getInstance().getShortVideoInfoImp().isBackupRecover()) {
                setLoopEnabled(true);
            }
            onRefresh2();
        }
    }

    /** 刷新草稿封面缩略图。 */
    private void refreshCoverBitmap() {
        thumbNailGroup.freshCoverBitmap();
    }

    /** One media picked ("extra_media_objects", with its ExtPicInfo; request 609, the clip's text picture edited again) takes the current clip's place. */
    private void onMediaReplaced(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            MediaObject mediaObject = data.getParcelableExtra("extra_media_objects");
            if (mediaObject == null) {
                return;
            }
            // The new clip takes the picked media's trim range for all three start and end pairs.
            VideoOb mediaOb = new VideoOb(mediaObject.getTrimStart(), mediaObject.getTrimEnd(), mediaObject.getTrimStart(),
                    mediaObject.getTrimEnd(), mediaObject.getTrimStart(), mediaObject.getTrimEnd(), 1,
                    (ExtPicInfo) data.getParcelableExtra("extra_ext_pic_info"), 1);
            Scene scene = VirtualVideo.createScene();
            mediaObject.setTag(mediaOb);
            scene.addMedia(mediaObject);

            // The undo name is recorded before the scene is replaced.
            paramHandler.addStep(getString(R.string.edit_menu_add_media));
            // The picked scene takes the current index in both the scene list and the thumbnails,
            // so the two stay in step.
            sceneList.set(currentIndex, scene);
            thumbNailGroup.replace(currentIndex, scene);
            setLoopEnabled(true);
            prepareEditMode();

            setEditMode(1);
        }
    }

    /** A list of picked media ("extra_media_list", request 608) added after the current clip. */
    private void onMediaPicked(int resultCode, Intent intent) {
        // Result code 512 is accepted the same as RESULT_OK.
        if ((resultCode == 512 || resultCode == Activity.RESULT_OK) && intent != null) {
            paramHandler.setSelectedIndex(0);
            setEditTip(getString(R.string.edit_menu_add_media), 36);
            ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("extra_media_list");
            if (parcelableArrayListExtra == null) {
                return;
            }
            int size = parcelableArrayListExtra.size();
            int sceneIndex = getInsertIndex();
            ThemeData data = paramHandler.getThemeData();
            if (data != null && data.getMaterial() != null) {
                // With theme material, the index moves back by the number of foot packs and is
                // floored at 0, so 5 with 2 packs becomes 3.
                sceneIndex = Math.max(0, sceneIndex - data.getMaterial().getFootPackList().size());
            }
            // rangeEnd and oldDuration are taken before any scene is added, and are passed to
            // insertDuration with the added duration.
            int rangeEnd = getSceneRange(sceneIndex)[1];
            int oldDuration = duration;
            if (sceneIndex < 0 || sceneIndex >= sceneList.size()) {
                sceneIndex = sceneList.size();
            }
            ArrayList<Scene> list = new ArrayList<>();
            // Inserts after the scene at sceneIndex, except when appending or when pending data
            // exists, where it inserts at sceneIndex itself. With 3 scenes, sceneIndex 1 gives
            // insertPos 2, and an out-of-range index becomes 3 and gives insertPos 3.
            int insertPos = (paramHandler.getPendingData() != null || sceneIndex == sceneList.size() ? sceneIndex - 1 : sceneIndex) + 1;
            int addedDuration = 0;
            for (int i = 0; i < size; i++) {
                MediaObject object = (MediaObject) parcelableArrayListExtra.get(i);
                if (paramHandler.isMuteOnAdd()) {
                    object.setMixFactor(0);
                }
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(object);
                configureSceneMedia(scene);
                list.add(scene);
                addedDuration += TimeUtils.toTime(scene.getDuration());
                // Adding at insertPos + i keeps the picked order.
                sceneList.add(insertPos + i, scene);
                // The ext-pic flag comes from the intent, not the item, so every picked item gets
                // the same flag and the same ExtPicInfo.
                int intExtra = intent.getIntExtra("extra_media_objects_ext_isextpic", 0);
                if (intExtra == 1) {
                    ensureVideoTag(scene.getAllMedia().get(0), intExtra, (ExtPicInfo) intent.getParcelableExtra("extra_ext_pic_info"));
                } else {
                    ensureVideoTag(scene.getAllMedia().get(0), intExtra, null);
                }
            }
            thumbNailGroup.addSceneList(list, insertPos);
            currentSceneIndex = getSceneRange(insertPos)[0];
            thumbNailGroup.startLoadPicture(1);
            paramHandler.insertDuration(rangeEnd, oldDuration, addedDuration);
            // Removing first leaves only one pending message 28, however often this runs.
            uiHandler.removeMessages(28);
            uiHandler.sendEmptyMessage(28);
            prepareEditMode();
            setEditMode(1);
            if (data == null) {
                setLoopEnabled(true);
                AbstractEditActivity activity = this;
                thumbScrollView.post(activity::refreshCurrentScene);
            } else {
                // The theme path extends the duration itself before ThemeManager applies the theme
                // to the new scenes. The refresh and seek wait for onEnd.
                paramHandler.setDuration(getDuration() + addedDuration);
                onReset();
                ThemeManager.getInstance().addSceneList(list, TimeUtils.toPosition(currentSceneIndex), new ThemeManager.OnThemeCallback() {
                    private void finishTheme() {
                        onRefresh2();
                        seekToAndNotify(currentSceneIndex);
                    }

                    @Override
                    public ParamHandler getParamHandler() {
                        return paramHandler;
                    }

                    @Override
                    public List<Scene> getSceneList() {
                        return sceneList;
                    }

                    @Override
                    public void onEnd() {
                        refreshTimeline();
                        onVideoPause();
                        thumbScrollView.post(this::finishTheme);
                    }
                });
            }
        }
    }

    /**
     * Starts the editor with the first example flag off.
     */
    public static void startEditFromList(Activity activity, boolean sceneList2, ArrayList<Scene> sceneList, int themeType) {
        startWithExampleFlags(activity, false, sceneList2, sceneList, themeType);
    }

    final void setCropPreview(boolean show) {
        if (show) {
            anchorIcon.setVisibility(View.VISIBLE);
            dragMediaView.setVisibility(View.VISIBLE);
            setCoverVisible(true);
            // Centers the drag view over the preview. A 1200-pixel-wide drag view over a
            // 1080-pixel preview gives an offset of 60.
            float offsetX = (float) (dragMediaView.getWidth() - previewContainer.getWidth()) / 2;
            float offsetY = (float) (dragMediaView.getHeight() - previewContainer.getHeight()) / 2;
            // Assumes the current scene holds at least one media and uses only the first.
            MediaObject object = getCurrentScene().getAllMedia().get(0);
            dragMediaView.setTranX(offsetX, offsetY);
            if (object.getAnimGroupList() != null && object.getAnimGroupList().size() > 0) {
                applyPreviewRect(object);
            } else {
                updateDragRect(object);
            }
        } else {
            setCoverVisible(false);
            anchorIcon.setVisibility(View.GONE);
            dragMediaView.setVisibility(View.GONE);
            dragMediaView.reset();
        }
    }

    private void scheduleCoverRefresh() {
        uiHandler.sendEmptyMessage(24);
        AbstractEditActivity activity = this;
        // Both go to the same handler queue in order, so message 24 is handled before the cover
        // bitmap refresh.
        uiHandler.post(activity::refreshCoverBitmap);
    }

    private void onSoundPicked(int resultCode, Intent intent) {
        // The limit passed is the duration minus the audio offset. A null result adds nothing and
        // leaves looping as it was.
        SoundInfo info = clipHelper.pickSound(resultCode, intent, getCurrentPosition(), duration - paramHandler.getTailDuration());
        if (info != null) {
            paramHandler.addSound(info, true);
            setLoopEnabled(false);
        }
    }

    private void updateTimelineHeight(int height, int mode) {
        // While a level is selected in audio mode, the timeline layout is left untouched.
        if (isAudioMode && editMenuFragment.hasLastMenuState()) {
            return;
        }
        centerlineView.setMode(dataGroupContainer.getVisibility() == View.VISIBLE);
        centerlineView.setMode(mode);
        if (isAudioMode) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) timeLineView.getLayoutParams();
            // Layout params are reassigned only when the height changes, so an unchanged height
            // causes no relayout.
            if (layoutParams.height != height) {
                layoutParams.height = height;
                timeLineView.setLayoutParams(layoutParams);
            }
        }
    }

    private void onCoverResult(int resultCode, Intent intent) {
        // These run for every result, including cancel, so the menu and the edit type held in
        // savedEditMode always come back. savedEditMode is then cleared.
        setViewShown(R.id.hsv_menu, true);
        paramHandler.setEditType(savedEditMode);
        savedEditMode = 0;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            MediaCoverInfo coverInfo = (MediaCoverInfo) intent.getParcelableExtra("extra_cover");
            if (coverInfo == null) {
                return;
            }
            setEditTip(getString(R.string.prompt_cover), 13);
            paramHandler.setCoverInfo(coverInfo);
            thumbNailGroup.freshCoverBitmap();
            setEditMode(13);
        }
    }

    private void exportScenesWithSize(int[] size, int[] bounds) {
        // Width over height as a float. For example, 1080 x 1920 gives 0.5625.
        float ratio = size[0] * 1.0f / size[1];
        AbstractEditActivity activity = this;
        clipHelper.exportScenes(this, paramHandler, sceneList, ratio, bounds, videoSize, activity::scheduleCoverRefresh);
    }

    private void switchToAudioMenu() {
        editMenuFragment = editController.getMenuFragment();
        editMenuFragment.onLevelClicked(2);
        paramHandler.setEditType(4);
        showDataMenu();
        setMenuTitle(getString(R.string.edit_menu_audio));
    }

    final void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    private void showDataMenu() {
        dataGroupView.setStartY();
        if (isAudioMode) {
            audioView.setVisibility(View.GONE);
            if (isAudioMode) {
                dataGroupContainer.setVisibility(View.VISIBLE);
                if (paramHandler.getEditType() == 4) {
                    audioLineView.setVisibility(View.GONE);
                }
            } else {
                setSelectionEnabled(false);
            }
            dataGroupView.start(paramHandler, null);
        }
        // The timeline takes 30% of the base height in mode 1 while the data menu is shown, and -1
        // clears the thumbnail selection.
        updateTimelineHeight((int) (TimelineConstants.baseHeight * 0.3f), 1);
        thumbNailGroup.setIndex(-1);
    }

    private void applyCanvasSize(int width, int height, boolean flag) {
        int[] size = {width, height};
        // sizeCopy is the same array as size, not a copy. The lambda below reads it when the
        // callback runs.
        int[] sizeCopy = size;
        // Taken from the container's current size, so both are 0 before layout.
        int[] previewSize = {previewContainer.getWidth(), previewContainer.getHeight()};
        com.pelvovik.mvp.model.SceneSizeCalculator sizeCalculator = new com.pelvovik.mvp.model.SceneSizeCalculator();
        int count = sceneList.size();
        for (int i = 0; i < count; i++) {
            sizeCalculator.computeSize(this, sceneList.get(i), sizeCopy, previewSize);
        }
        AbstractEditActivity activity = this;
        TimeUtils.computeBounds(sizeCopy, previewSize, videoSize, paramHandler, virtualVideo, videoView, () -> activity.exportScenesWithSize(sizeCopy, previewSize));
        refreshObjectShow(flag, previewSize);
    }

    /**
     * Splits the audio of the selected clip into its own sound and mutes the clip, or undoes that
     * by restoring the mix factor held in its VideoOb. Edit type 5 works on the selected collage
     * item and type 1 on the current scene. Other types change nothing before setEditMode.
     */
    private void toggleAudioSeparate() {
        int editType = paramHandler.getEditType();
        if (editType == 5) {
            TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
            if (currentData == null) {
                return;
            }
            MediaObject mediaObject = paramHandler.getCollage(currentData.getIndex()).getMediaObject();
            VideoOb tag = (VideoOb) mediaObject.getTag();
            // The VideoOb tag is created on first use so the separate flag and mix factor have
            // somewhere to be kept.
            if (tag == null) {
                tag = VideoOb.createVideoOb(mediaObject.getMediaPath());
                mediaObject.setTag(tag);
            }
            if (tag.isAudioSeparate()) {
                setEditTip(getString(R.string.edit_menu_audio_restore), editType);
                tag.setAudioSeparate(false);
                mediaObject.setMixFactor(tag.getMixFactor());
                prepareEditMode();
            } else {
                setEditTip(getString(R.string.edit_menu_audio_separate), editType);
                // The sound spans the clip's trim range, converted to timeline time.
                addSoundFromMedia(mediaObject, TimeUtils.toTime(mediaObject.getTrimStart()), TimeUtils.toTime(mediaObject.getTrimEnd()));
                tag.setAudioSeparate(true);
                mediaObject.setMixFactor(0);
                // Type 5 always moves to the audio menu. Type 1 does so only in audio mode.
                switchToAudioMenu();
                setLoopEnabled(false);
            }
        } else if (editType == 1) {
            MediaObject object = getCurrentScene().getAllMedia().get(0);
            VideoOb tag = (VideoOb) object.getTag();
            if (tag == null) {
                tag = VideoOb.createVideoOb(object.getMediaPath());
                object.setTag(tag);
            }
            if (tag.isAudioSeparate()) {
                setEditTip(getString(R.string.edit_menu_audio_restore), editType);
                tag.setAudioSeparate(false);
                object.setMixFactor(tag.getMixFactor());
                prepareEditMode();
            } else {
                setEditTip(getString(R.string.edit_menu_audio_separate), editType);
                int[] location = getLocation();
                paramHandler.setEditType(1);
                addSoundFromMedia(object, location[0], location[1]);
                tag.setAudioSeparate(true);
                object.setMixFactor(0);
                setLoopEnabled(false);
                if (isAudioMode) {
                    switchToAudioMenu();
                }
            }
        }
        // Uses the type read on entry, even when switchToAudioMenu has set the edit type to 4.
        setEditMode(editType);
    }

    private void setInteractionLocked(boolean locked) {
        interactionLocked = locked;
        // Only unlocking touches the clip controller, and it turns clip editing off.
        if (!locked) {
            clipController.setClipEditable(false);
        }
    }

    /**
     * Cancelled results and results without a scene are ignored. The crop uses the preview aspect
     * ratio before the scene at currentIndex is replaced.
     */
    private void onCropResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null)
            return;

        Scene scene = data.getParcelableExtra("intent_extra_scene");
        if (scene == null)
            return;

        MediaObject object = scene.getAllMedia().get(0);
        float rate = this.videoView.getPreviewAspectRatio();
        this.clipHelper.cutMedia(getCurrentScene(), rate, object);

        paramHandler.addStep(getString(R.string.edit_menu_crop));

        sceneList.set(currentIndex, scene);
        this.thumbNailGroup.replace(currentIndex, scene);

        this.editMenuFragment.setMenuLevelValue(1);
        this.prepareEditMode();
        this.setLoopEnabled(true);
        this.setEditMode(1);
    }

    /** The crop of the selected picture-in-picture (request 606 while one is selected). */
    private void onPipCropResult(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            Scene cropScene = (Scene) intent.getParcelableExtra("intent_extra_scene");
            if (cropScene == null) {
                return;
            }
            setEditTip(getString(R.string.edit_menu_crop), 5);
            CollageInfo info = paramHandler.getCollage(dataGroupView.getCurrentData().getIndex());
            List<MediaObject> allMedia = cropScene.getAllMedia();
            MediaObject cropMedia = allMedia.get(0);
            MediaObject mediaObject = info.getMediaObject();
            VideoOb tag;
            RectF clipRectF;
            RectF cropRect;
            RectF showRectF;
            float baseLength;
            float heightValue;
            float cropRatio;
            float scaleX;
            float scaleY;
            // Collages with added text are rebuilt as a new MediaObject from the original image,
            // which then replaces the old one in the video and in the PIP effects. Otherwise the
            // existing media is changed in place.
            if (info.getAddTextList().size() > 0) {
                try {
                    info.setAddTextCrop(cropMedia.getClipRectF());
                    MediaObject newMedia = new MediaObject(info.getAddTextOriginalImageUrl());
                    clipRectF = mediaObject.getClipRectF();
                    newMedia.setClipRectF(cropMedia.getClipRectF());
                    syncMediaState(newMedia, mediaObject, false);
                    cropRect = cropMedia.getClipRectF();
                    showRectF = mediaObject.getShowRectF();
                    // Fit the show area to the new crop when its aspect ratio changed
                    if ((!clipRectF.isEmpty() || !cropRect.isEmpty()) && (clipRectF.isEmpty() || cropRect.isEmpty() || Math.abs(cropRect.width() / cropRect.height() - clipRectF.width() / clipRectF.height()) > 0.001f)) {
                        // The base length is the preview side chosen by aspectRatio when nothing
                        // is shown yet. Otherwise it is the longer side of the current show area,
                        // in pixels.
                        if (showRectF.isEmpty()) {
                            baseLength = aspectRatio > 1.0f ? previewContainer.getWidth() : previewContainer.getHeight();
                        } else {
                            baseLength = Math.max(showRectF.width() * previewContainer.getWidth(), showRectF.height() * previewContainer.getHeight());
                        }
                        // Fits the crop ratio inside a baseLength square. With 1000, a ratio of 2
                        // gives 1000 x 500 and a ratio of 0.5 gives 500 x 1000.
                        cropRatio = cropRect.width() / cropRect.height();
                        if (cropRatio > 1.0f) {
                            heightValue = baseLength / cropRatio;
                        } else {
                            heightValue = baseLength;
                            baseLength = cropRatio * baseLength;
                        }
                        // Converts back to fractions of the preview. For example, 1000 x 500 in a
                        // 1000 x 2000 preview gives 1.0 and 0.25, which are then placed around the
                        // old center.
                        scaleX = baseLength / previewContainer.getWidth();
                        scaleY = heightValue / previewContainer.getHeight();
                        // Media placed by corner points keep their points. Only rect placement is
                        // resized.
                        if (!mediaObject.isShowByRectF()) {
                            newMedia.setShowPointFs(mediaObject.getLt(), mediaObject.getRt(), mediaObject.getLb(), mediaObject.getRb());
                        } else {
                            float halfW = scaleX / 2.0f;
                            float halfH = scaleY / 2.0f;
                            newMedia.setShowRectF(new RectF(showRectF.centerX() - halfW, showRectF.centerY() - halfH, showRectF.centerX() + halfW, showRectF.centerY() + halfH));
                        }
                    }
                    DataManager.removeCollage(virtualVideo, info);
                    // The new media runs no longer than the old one, nor longer than its own
                    // intrinsic length.
                    newMedia.setTimeRange(0.0f, Math.min(mediaObject.getDuration(), newMedia.getIntrinsicDuration()));
                    if (newMedia.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                        newMedia.setClearImageDefaultAnimation(true);
                    }
                    // The span is read before setMedia and written back after it, so the
                    // replacement keeps the same place on the timeline.
                    long startTime = info.getStart();
                    long endTime = info.getEnd();
                    info.setMedia(newMedia, null);
                    info.updateLineTime(TimeUtils.toTimelineTime(startTime), TimeUtils.toTimelineTime(endTime));
                    MediaUtils.updateCollagePip(paramHandler, info, virtualVideo);
                    AbstractEditActivity activity = this;
                    ThumbnailLoader.getInstance().start(this, paramHandler.getCollageList(), dataGroupView.getCurrentData().getIndex(), activity::invalidateDataViewOnUi);
                    MediaUtils.updatePipMedia(paramHandler.getPipEffects(), newMedia, info, virtualVideo);
                    editMenuFragment.bindPipInfo(info);
                    int index = dataGroupView.getIndex();
                    dataGroupView.setIndex(index);
                    editController.updateItemSelection(index);
                    paramHandler.setLastAction(5);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                tag = (VideoOb) cropMedia.getTag();
                if (tag != null) {
                    VideoOb tag1 = (VideoOb) mediaObject.getTag();
                    if (tag1 != null) {
                        tag1.setCropMode(tag.getCropMode());
                    } else {
                        mediaObject.setTag(tag);
                    }
                }
                mediaObject.setAnimationList_2(null);
                clipRectF = mediaObject.getClipRectF();
                mediaObject.setClipRectF(cropMedia.getClipRectF());
                info.setAddTextCrop(cropMedia.getClipRectF());
                cropRect = cropMedia.getClipRectF();
                showRectF = mediaObject.getShowRectF();
                // Same refit test and sizing as the added-text branch, applied to the existing
                // media.
                if ((!clipRectF.isEmpty() || !cropRect.isEmpty()) && (clipRectF.isEmpty() || cropRect.isEmpty() || Math.abs(cropRect.width() / cropRect.height() - clipRectF.width() / clipRectF.height()) > 0.001f)) {
                    if (showRectF.isEmpty()) {
                        baseLength = aspectRatio > 1.0f ? previewContainer.getWidth() : previewContainer.getHeight();
                    } else {
                        baseLength = Math.max(showRectF.width() * previewContainer.getWidth(), showRectF.height() * previewContainer.getHeight());
                    }
                    cropRatio = cropRect.width() / cropRect.height();
                    if (cropRatio > 1.0f) {
                        heightValue = baseLength / cropRatio;
                    } else {
                        heightValue = baseLength;
                        baseLength = cropRatio * baseLength;
                    }
                    scaleX = baseLength / previewContainer.getWidth();
                    scaleY = heightValue / previewContainer.getHeight();
                    if (!mediaObject.isShowByRectF()) {
                        mediaObject.setShowPointFs(mediaObject.getLt(), mediaObject.getRt(), mediaObject.getLb(), mediaObject.getRb());
                    } else {
                        float halfW = scaleX / 2.0f;
                        float halfH = scaleY / 2.0f;
                        mediaObject.setShowRectF(new RectF(showRectF.centerX() - halfW, showRectF.centerY() - halfH, showRectF.centerX() + halfW, showRectF.centerY() + halfH));
                    }
                }
                // A rotation change also refreshes the keyframe data, and the drag view takes the
                // opposite angle.
                if (mediaObject.getShowAngle() != cropMedia.getShowAngle()) {
                    mediaObject.setShowAngle(cropMedia.getShowAngle());
                    keyFrameEditor.refreshSceneData(paramHandler.getCollage(dataGroupView.getCurrentData().getIndex()), true);
                    dragMediaView.setAngle(-mediaObject.getShowAngle());
                }
                if (cropMedia.getFlipType() != mediaObject.getFlipType()) {
                    mediaObject.setFlipType(cropMedia.getFlipType());
                }
                mediaObject.refresh();
            }
            editController.updateItemSelection(dataGroupView.getCurrentData().getIndex());
            setEditMode(5);
        }
    }

    private void hidePreviewOverlay() {
        setCropPreview(false);
    }

    private void onCopyAction() {
        int editType = paramHandler.getEditType();
        // Clip state is cleared before any copy path runs.
        clipController.clearClipState();
        if (editType == 5) {
            editController.clearPipSelection();
        } else if (editType == 1) {
            paramHandler.startAction(getString(R.string.edit_menu_copy));
            // End of the current scene's range, taken before the copy is inserted.
            int rangeStart = getSceneRange(currentIndex)[1];
            int oldDuration = duration;
            new ArrayList<>();
            Scene scene = getCurrentScene().copy();
            if (paramHandler.getThemeData() != null) {
                // With a theme, the copy goes through insertScene and none of the steps below run.
                insertScene(scene);
                return;
            }
            int addedDuration = TimeUtils.toTime(scene.getDuration()) + 0;
            sceneList.add(currentIndex + 1, scene);
            thumbNailGroup.addScene(currentIndex + 1, scene);
            currentSceneIndex = getSceneRange(currentIndex)[0];
            // Later data moves by the copy's duration, counted from the end of the original scene.
            paramHandler.insertDuration(rangeStart, oldDuration, addedDuration);
            if (isAudioMode) {
                uiHandler.removeMessages(28);
                uiHandler.sendEmptyMessage(28);
            }
            setLoopEnabled(true);
            // Selection then moves to the copy, which sits right after the original.
            seekToAndNotify(getSceneRange(currentIndex + 1)[0]);
            setEditMode(1);
            thumbNailGroup.setIndex(currentIndex + 1);
            thumbNailGroup.refresh();
            setCurrentIndex(currentIndex + 1);
        } else {
            TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
            if (currentData == null) {
                showToastRes(R.string.unknown_mistake);
            } else if (!currentData.onCopy(duration)) {
                showToastRes(R.string.error_copy_no);
            } else {
                paramHandler.pasteAt(getCurrentPosition());
            }
        }
    }

    private void selectData(int id) {
        Log.e(tag, "setSelectData: " + isAudioMode + " " + id);
        // Outside audio mode, the timeline switches to this id and selection is turned off. In
        // audio mode, only the data group is restarted and selected.
        if (!isAudioMode) {
            timeLineView.setId(id);
            dataGroupView.start(paramHandler, null);
            setSelectionEnabled(false);
            dataGroupView.setSelectId(id);
            updateCollapseState();
        } else {
            dataGroupView.start(paramHandler, null);
            dataGroupView.setSelectId(id);
        }
    }

    private void onReplaceTextResult(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            paramHandler.startActionWithType(getString(R.string.edit_menu_replace), 5);
            String stringExtra = intent.getStringExtra("extra_pip_text");
            ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("extra_pip_text_list");
            MediaObject object;
            try {
                object = new MediaObject(stringExtra);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                object = null;
            }
            if (object == null) {
                return;
            }
            CollageInfo info = paramHandler.getCollage(dataGroupView.getCurrentData().getIndex());
            info.setAddTextList(parcelableArrayListExtra);
            MediaObject mediaObject = info.getMediaObject();
            // The old id is kept so that untagged PIP effects still pointing at the old media can
            // be matched after the replacement.
            int mediaId = mediaObject.getId();
            syncMediaState(object, mediaObject, false);
            DataManager.removeCollage(virtualVideo, info);
            object.setTimeRange(0.0f, Math.min(mediaObject.getDuration(), object.getIntrinsicDuration()));
            if (object.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                object.setClearImageDefaultAnimation(true);
            }
            long startTime = info.getStart();
            long endTime = info.getEnd();
            info.setMedia(object, null);
            info.updateLineTime(TimeUtils.toTimelineTime(startTime), TimeUtils.toTimelineTime(endTime));
            info.getMediaObject().refresh();
            MediaUtils.updateCollagePip(paramHandler, info, virtualVideo);
            AbstractEditActivity activity = this;
            ThumbnailLoader.getInstance().start(this, paramHandler.getCollageList(), dataGroupView.getCurrentData().getIndex(), activity::invalidateTimelineOnUi);
            ArrayList<ExtEffectInfo> list = paramHandler.getPipEffects();
            if (list != null && list.size() > 0) {
                Iterator<ExtEffectInfo> iterator = list.iterator();
                while (iterator.hasNext()) {
                    EffectInfo effect = iterator.next();
                    MediaObject pipMediaobject = effect.getPIPMediaobject();
                    if (pipMediaobject != null) {
                        // Tagged effects match by PIP id, and untagged ones by the old media id.
                        EffectsTag tag = (EffectsTag) effect.getTag();
                        if (tag == null) {
                            if (pipMediaobject.getId() == mediaId) {
                                effect.setPIPMediaobject(object);
                            }
                        } else if (tag.getPipId() == info.getId()) {
                            effect.setPIPMediaobject(object);
                        }
                    }
                }
            }
            editMenuFragment.bindPipInfo(info);
            int index = dataGroupView.getIndex();
            dataGroupView.setIndex(index);
            editController.updateItemSelection(index);
            paramHandler.setLastAction(5);
        }
    }
    private TextView durationText;
    private TimelineView timelineView;
    private ArrayList<SoundInfo> soundInfos;
    private EditActivityViewModel editViewModel;
    private boolean hasUnsavedChanges;
    private LinearLayout menuBarLayout;
    private LinearLayout subMenuBarLayout;
    /**
     * 关键帧操作
     */
    private LinearLayout keyFrameContainer;
    private ImageView keyFrameLeftButton;
    private ImageView keyFrameCenterButton;
    private ImageView keyFrameRightButton;
    private TextView positionText;
    // 片尾
    String endingPath;
    private boolean floatingMode;
    private ExportSelect exportSelect;
    private boolean hasTransition;
    private int menuLevel;
    private boolean lockLastIndex;

    private void setupEditor(ShortVideoInfoImp shortVideoInfo) {
        initViews();
        initPlayer();
        initTimelineViews();
        updateOutputSize();
        updatePreviewAspect();
        // Only the first media of each scene goes on the timeline, each at offset 0.
        for (Scene scene : sceneList) {
            ensureVideoTag(scene.getAllMedia().get(0), 0, null);
        }
        initEditMenu();
        // Posted so onSceneReady runs after the views added above have gone through layout.
        dragMediaView.post(() -> onProjectLoaded());
        if (shortVideoInfo != null) {
            // The ending is appended after the loop, so it is the last scene. It goes to the
            // thumbnails through addEnding, not addSceneMedia. If the ending media cannot be
            // built, only the stack trace is printed and editing continues without it.
            if (shortVideoInfo.isEnding() && FileUtils.isExist(endingPath)) {
                try {
                    MediaObject endingMediaObject = new MediaObject(this, endingPath);
                    paramHandler.setEndingMedia(endingMediaObject);
                    Scene endingScene = VirtualVideo.createScene();
                    endingScene.addMedia(endingMediaObject);
                    sceneList.add(endingScene);
                    thumbNailGroup.addEnding(endingScene);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
            if (shortVideoInfo.isTemplate()) {
                MediaCoverInfo coverInfo = shortVideoInfo.getCoverInfo();
                if (coverInfo != null && coverInfo.isCoverVideo() && !coverInfo.isChange()) {
                    uiHandler.sendEmptyMessageDelayed(31, 100L);
                }
            }
        }
        // isCollage is true only when there is no transition and the export template is not
        // hidden.
        isCollage = !hasTransition;
        if (isCollage) {
            isCollage = !uiConfig.hideExportTemplate;
        }
        updateTemplateVisibility();
        AnalyzerManager.getInstance().init(this);
        // The first prepare of the preview applies the loaded project (applyShortVideoInfo).
        applyPending = true;
        rebuildPreview(false, 0.0F);
        refreshPreview();
    }

    final void saveCoverDraft() {
        // No draft is saved while the menu fragment panel is open.
        if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            return;
        }
        exportSelect = ExportSelect.EDIT_COVER;
        DraftManager.getInstance().onSaveDraftAllCompulsory();
    }

    private void clearKeyframeDirty(int index) {
        if (dataGroupView.getCurrentData() == null) {
            return;
        }
        // Any selected item marks the project as not saved.
        if (isSaved) {
            isSaved = false;
        }
    }

    /**
     * 显示关键帧操作栏，并按当前进度在片段中的位置启用按钮
     */
    final void showKeyFrameBar() {
        hidePreviewOverlay();
        editMenuLayout.setVisibility(View.GONE);
        llToolbarRight.setVisibility(View.GONE);
        bottomMenuLayout.setVisibility(View.VISIBLE);
        int progress = thumbScrollView.getProgress();
        int start = getSceneRange(currentIndex)[0];
        int end = getSceneRange(currentIndex)[1];
        // Buttons depend on where the playhead sits inside the current scene. Example: range 2000
        // to 5000. At 2050 only the left button is on (within 100 ms of the start). At 4950 only
        // the right one is on. At 3000 all three are on. Exactly at 2000 or 5000 all are off.
        if (progress != start && progress != end) {
            // start and end are changed only locally, to mark the 100 ms edge zones.
            start += 100;
            if (progress < start) {
                cutLeftButton.setEnabled(true);
                cutButton.setEnabled(false);
                addKeyframeButton.setEnabled(false);
            } else {
                end -= 100;
                if (progress > end) {
                    cutLeftButton.setEnabled(false);
                    cutButton.setEnabled(false);
                    addKeyframeButton.setEnabled(true);
                } else {
                    cutLeftButton.setEnabled(true);
                    cutButton.setEnabled(true);
                    addKeyframeButton.setEnabled(true);
                }
            }
        } else {
            cutLeftButton.setEnabled(false);
            cutButton.setEnabled(false);
            addKeyframeButton.setEnabled(false);
        }
    }

    /**
     * 开始编辑
     */
    private void initProject() {
        ShortVideoInfoImp shortVideoInfo = loadShortVideoInfo();
        // An empty project cannot be edited. The activity shows a message and closes before
        // anything else is set up.
        if (sceneList == null || sceneList.size() == 0) {
            showToastRes(R.string.no_media);
            finish();
            return;
        }
        if (shortVideoInfo != null) {
            shortVideoInfo.setExtDraftType(0);
        }
        editViewModel.setLoadState(shortVideoInfo == null ? 0 : 1);
        // A loaded draft keeps its stored duration in ms. A new project sums the scenes.
        int duration = shortVideoInfo != null ? TimeUtils.toMillis(shortVideoInfo.getDuration()) : getTotalDuration();
        paramHandler.setDuration(duration);
        // A new project, or a draft without a stored aspect ratio, counts as unsaved.
        hasUnsavedChanges = (shortVideoInfo == null) || (shortVideoInfo.getProportionAsp() == 0.0f);
        int videoProportion = uiConfig.videoProportion;
        // These presets apply only while no proportion is set: 1 gives 1.0 (square) and 2 gives
        // 16:9. Other values leave it unchanged.
        if (videoProportion != 0) {
            if (videoProportion == 1) {
                if (paramHandler.getProportion() == 0.0f) {
                    paramHandler.setProportion(1.0f);
                }
            } else if (videoProportion == 2) {
                if (paramHandler.getProportion() == 0.0f) {
                    paramHandler.setProportion(1.7777778F);
                }
            }
        }
        soundInfos = null;
        List<ExtSoundInfo> soundInfoList = getIntent().getParcelableArrayListExtra("_text_sound");
        if (soundInfoList != null && soundInfoList.size() > 0) {
            soundInfos = new ArrayList<>();
            for (ExtSoundInfo infoList : soundInfoList) {
                soundInfos.add(infoList.toSoundInfo());
            }
            paramHandler.setTextSounds(soundInfos);
        }
        // More than one result text forces 4:3, overriding any proportion set above.
        if (resultTexts != null && resultTexts.size() > 1) {
            paramHandler.setProportion(1.3333334f);
        }
        // A new project is edited as a new draft.
        DraftManager.getInstance().setShortInfo(shortVideoInfo != null ? shortVideoInfo : new ShortVideoInfoImp());
        if (hasTransition) {
            transition = clipHelper.createTransition(this);
        }
        WatermarkManager.getInstance().initDefault(this);
        // View setup runs on the main thread whichever thread calls this.
        runOnUiThread(() -> setupEditor(shortVideoInfo));
    }

    private void onDataItemClick(int position, int type, int index) {
        setCoverVisible(type == 6 && position >= 0);

        if (editMenuFragment == null) {
            editMenuFragment = editController.getMenuFragment();
        }
        thumbNailGroup.setIndex(-1);
        int level = editMenuFragment.popMenuLevelValue();
        if (level > 0) { //如果有上一级，则显示上一级
            paramHandler.setMenuMode(level);
            setCropPreview(false);
        }

        int mode = paramHandler.getMenuMode();
        if (mode == 6) {
            editController.selectDataType(type);
        }
        if (position != -1) {
            TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
            if (dataInfo == null) {
                Log.e(tag, "onClickDataIndex: " + this);
                return;
            }
            if (mode != 4 && mode != 5 && dataInfo.isCanMove() && mode != 6 && dataInfo.getType() != 31) {
                // Midpoint test. For an item from 1000 to 3000 the middle is 2000. A playhead at
                // or before 2000 selects the head handle, and a later one selects the tail handle.
                if (((dataInfo.getTimelineEnd() - dataInfo.getTimelineStart()) / 2) + dataInfo.getTimelineStart() >= getCurrentPosition()) {
                    dataGroupView.setMove(true, false);
                } else {
                    dataGroupView.setMove(false, true);
                }

                isDragging = false;

                updateTimeData(dataInfo);
            }

            // The clicked item's type can override the menu mode. Type 12 selects mode 12, and
            // types 3002 and 31 both use mode 3.
            if (type == 12) {
                mode = 12;
            } else if (type == 3002 || type == 31) {
                mode = 3;
            }

            editMenuFragment.onMenuItemSelected(mode, type);
            if (type == 3002) {
                editMenuFragment.layoutTextButtons(dataInfo.getIsExtractWord());
                if (dataInfo.getIsExtractWord()) {
                    // Seeking 10 ms past the start places the playhead inside the extracted-word
                    // item rather than on its edge.
                    seekToAndNotify(dataInfo.getTimelineStart() + 10);
                }
            } else if (mode == 4) {
                editMenuFragment.layoutAudioLevel(type == 32 || type == 34);
            }
            if (mode == 5) {
                // In audio mode, or when no positive id is given, the collage is looked up by list
                // position. Otherwise it is looked up by id and mapped back to its index.
                if (isAudioMode) {
                    editMenuFragment.bindPipInfo(paramHandler.getCollage(position));
                    editController.selectCollage(position);
                } else if (index > 0) {
                    editMenuFragment.bindPipInfo(paramHandler.getCollageById(index));
                    editController.selectCollage(paramHandler.getCollageIndex(index));
                } else {
                    editMenuFragment.bindPipInfo(paramHandler.getCollage(position));
                    editController.selectCollage(position);
                }
            } else if (mode == 3002) {
                WordInfoExt ext = (WordInfoExt) dataInfo.getData();
                editMenuFragment.setTextBindingText(ext.isBindScene());
            } else if (mode == 12) {
                clipController.selectItem(dataInfo.getIndex(), mode);
            } else if (mode == 3001) {
                WordTemplateInfo info = (WordTemplateInfo) dataInfo.getData();
                editMenuFragment.setTextTemplateBindingText(info.isBindScene());
            } else if (mode != 6) {
                if (mode == 3) {
                    clipController.selectItem(dataInfo.getIndex(), type);
                } else {
                    clipController.selectItem(dataInfo.getIndex(), mode);
                    if (TextUtils.equals(dataInfo.getName(), getString(R.string.osd_rb_osd))) {
                        editMenuFragment.layoutLevelThreeNoEdit();
                    }
                }

                if (mode == 4) {
                    keyframeButton.setVisibility(View.VISIBLE);
                }
            }
            isDragging = false;
            updateTimeData(dataInfo);
        } else {
            timeLineView.setIndex(-1);
            if (!isAudioMode) {
                setCenterlineMode(true);
                centerlineView.setMode(false); //显示中线
            }
            isDragging = false;

            hideMenuContainer();
            clipController.clearSelection();

            if (mode == 5) {
                editController.selectCollage(-1);
            }
            editMenuFragment.mapTabToLevel(mode);

        }
    }

    /**
     * 设置视频的分辨率
     *
     * @param newWidth  宽
     * @param newHeight 高
     */
    private void setVideoSize(int newWidth, int newHeight) {
        videoSize.set(newWidth, newHeight);
    }

    private void onPreviewTouch(View v) {
        togglePlayback();
        if (isPlaying()) {
            // Removing first keeps only one pending message. Each touch that leaves playback
            // running restarts the 5 s delay.
            uiHandler.removeMessages(26);
            uiHandler.sendEmptyMessageDelayed(26, 5000L);
        }
    }

    private void onDeleteClick() {
        int currentMode = paramHandler.getMenuMode();
        // The picture-in-picture row's delete with none selected deletes nothing.
        if (currentMode == 5 && dataGroupView.getCurrentData() == null) {
            return;
        }
        clipController.clearSelection();
        if (currentMode == 1) {
            deleteCurrentScene();
        } else if (currentMode == 5) {
            CollageInfo data = (CollageInfo) dataGroupView.getCurrentData().getData();
            ArrayList<ExtEffectInfo> effectList = paramHandler.getEffectList();
            editMenuFragment.onLevelClicked(4);
            // Deleting a picture-in-picture item also removes every effect tagged with its id.
            if (editController.hasPipEffects() && effectList.size() > 0) {
                for (int i = 0; i < effectList.size(); i++) {
                    ExtEffectInfo effectInfo = effectList.get(i);
                    EffectsTag tag = (EffectsTag) effectInfo.getTag();
                    if (data.getId() == tag.getPipId()) {
                        paramHandler.removeEffect(effectInfo, false);
                    }
                }
            }

        } else if (currentMode == 10) {
            editController.deleteDoodle();
        } else {
            int mode = paramHandler.getMenuMode();
            int deleteMode = dataGroupView.delete();
            if (deleteMode > 0) {
                if (currentMode == 3 && findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    if (editController.getCurrentFragment() instanceof AnimPaintFragment) {
                        editController.closeAnimPaint();
                    } else if (editController.getCurrentFragmentState() == 0) {
                        setLocked(false);
                    }
                }
                // When a data item is deleted in mode 6 with result 3, the menu returns to level 5
                // instead of level 3.
                if (mode == 6 && deleteMode == 3) {
                    editMenuFragment.onLevelClicked(5);
                } else {
                    editMenuFragment.onLevelClicked(deleteMode);
                }

            } else if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                Fragment fragment = editController.getCurrentFragment();
                if (fragment instanceof SubtitleNewFragment) {
                    editController.deleteSubtitleItem();
                } else if (fragment instanceof StickerFragment) {
                    editController.deleteStickerItem();
                }
            }
        }
        // Time display is refreshed after every delete path.
        refreshDuration();
    }

    private void updateTimelineWidth(int totalDuration) {
        // Timeline length never drops below a positive maxTime. Pixel width scales with time: a
        // duration equal to SCREEN_SECONDS maps to SCREEN_WIDTH px, rounded up.
        if (totalDuration < maxTime && maxTime > 0) {
            totalDuration = maxTime;
        }
        int left = CoreUtils.getMetrics(this).widthPixels;
        int lineWidth = (int) Math.ceil(totalDuration * 1.0F / TimeUtils.toMillis(TimelineConstants.SCREEN_SECONDS) * TimelineConstants.SCREEN_WIDTH);
        // Every track container gets the same width, the line width plus one screen width, so the
        // tracks stay aligned when scrolled together.
        int px = lineWidth + left;
        thumbScrollView.setDuration(totalDuration);
        thumbScrollView.setLineWidth(lineWidth);
        FrameLayout.LayoutParams timelineLayoutParams = (FrameLayout.LayoutParams) timelineContainer.getLayoutParams();
        timelineLayoutParams.width = px;
        timelineContainer.setLayoutParams(timelineLayoutParams);

        LinearLayout.LayoutParams timelineViewLayoutParams = (LinearLayout.LayoutParams) timelineView.getLayoutParams();
        timelineViewLayoutParams.width = px;
        timelineView.setLayoutParams(timelineViewLayoutParams);

        LinearLayout.LayoutParams thumbSceneLayoutParams = (LinearLayout.LayoutParams) thumbNailGroup.getLayoutParams();
        thumbSceneLayoutParams.width = px;
        thumbNailGroup.setLayoutParams(thumbSceneLayoutParams);

        LinearLayout.LayoutParams audioViewLayoutParams = (LinearLayout.LayoutParams) audioView.getLayoutParams();
        audioViewLayoutParams.width = px;
        audioView.setLayoutParams(audioViewLayoutParams);

        LinearLayout.LayoutParams audioLineViewLayoutParams = (LinearLayout.LayoutParams) audioLineView.getLayoutParams();
        audioLineViewLayoutParams.width = px;
        audioLineView.setLayoutParams(audioLineViewLayoutParams);

        LinearLayout.LayoutParams dataGroupLayoutParams = (LinearLayout.LayoutParams) dataGroupContainer.getLayoutParams();
        dataGroupLayoutParams.width = px;
        dataGroupContainer.setLayoutParams(dataGroupLayoutParams);

        LinearLayout.LayoutParams dataGroupViewLayoutParams = (LinearLayout.LayoutParams) dataGroupView.getLayoutParams();
        dataGroupViewLayoutParams.width = px;
        dataGroupView.setLayoutParams(dataGroupViewLayoutParams);

        // The ruler width is based on the duration field, not the totalDuration argument.
        int width = (int) Math
                .ceil(TimeUtils.toSeconds(duration)
                        / TimelineConstants.SCREEN_SECONDS * TimelineConstants.SCREEN_WIDTH)
                + left;
        timeLineView.setWidth(width);
    }

    private void adjustCurrentItem(boolean isTrimStart) {
        TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
        if (dataInfo == null) return;
        TimeDataInfo<Object> timeData = dataInfo.copy();
        paramHandler.saveUndoType(dataInfo.getType());
        // Start and end are taken from the copy's old values, not the current ones, so repeated
        // drags measure from where the item began rather than adding up. Example: old start 3000,
        // playhead 2500 gives an offset of 500 and a new start of 2500.
        int timelineStart = timeData.getOldStart();
        int timelineEnd = timeData.getOldEnd();
        int[] lines;
        int minDuration = 100;
        int offsetTime;
        if (isTrimStart) { //滑动头部
            // Head trims stop 100 ms before the item's end, so an item can never shrink below
            // minDuration.
            if (getCurrentPosition() >= dataInfo.getTimelineEnd() - minDuration)
                return;
            offsetTime = timelineStart - getCurrentPosition();
            if (timeData.getType() == 5) {
                CollageInfo data = (CollageInfo) timeData.getData();
                //判断是不是图片
                if (offsetTime > data.getMediaObject().getTrimStart() * 1000.0F && data.getMediaObject().getMediaType() != MediaType.MEDIA_IMAGE_TYPE) {
                    offsetTime = (int) (data.getMediaObject().getTrimStart() * 1000.0F);
                }
            } else if (timeData.getType() == 32 || timeData.getType() == 33 || timeData.getType() == 34
                    || timeData.getType() == 300) {                    //音频周边
                SoundInfo data = (SoundInfo) timeData.getData();
                // Here the sound's trimStart is compared as is, with no times-1000 conversion,
                // unlike the clip case above.
                if (offsetTime > data.getTrimStart())
                    offsetTime = data.getTrimStart();
            }
            timelineStart -= offsetTime;
            if (timelineStart < 0) timelineStart = 0;
            lines = dataGroupView.judgmentCorrect(true, dataGroupView.getIndex(), timelineStart, timelineEnd);
        } else {
            //尾部
            if (getCurrentPosition() < dataInfo.getTimelineStart() + minDuration)
                return;
            offsetTime = getCurrentPosition() - timelineEnd;
            if (timeData.getType() == 5) {
                CollageInfo data = (CollageInfo) timeData.getData();
                // Only video clips limit tail growth, to the footage left after trimEnd. Intrinsic
                // duration 10 s and trimEnd 8 s allow at most 2000 ms more.
                if (data.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE && offsetTime > data.getMediaObject().getIntrinsicDuration() * 1000.0F - data.getMediaObject().getTrimEnd() * 1000.0F) {
                    offsetTime = (int) (data.getMediaObject().getIntrinsicDuration() * 1000.0F - data.getMediaObject().getTrimEnd() * 1000.0F);
                }
            } else if (timeData.getType() == 32 || timeData.getType() == 33 || timeData.getType() == 34
                    || timeData.getType() == 300) {                    //音频周边
                SoundInfo data = (SoundInfo) timeData.getData();

                // The intrinsic duration is scaled by 1000 but trimEnd is subtracted unscaled.
                if (offsetTime > data.getIntrinsicDuration() * 1000.0F - data.getTrimEnd())
                    offsetTime = (int) (data.getIntrinsicDuration() * 1000.0F - data.getTrimEnd());
            }

            timelineEnd += offsetTime;

            int timeMax = timeData.getTimeMax();
            // A positive timeMax is a hard ceiling for the end. Zero or less means no ceiling.
            if (timeMax > 0 && timeMax <= timelineEnd) {
                timelineEnd = timeMax;
            }
            lines = dataGroupView.judgmentCorrect(false, dataGroupView.getIndex(), timelineStart, timelineEnd);
        }
        // judgmentCorrect returns the corrected start and end times in [0] and [1], and the left
        // and right x of the drawn box in [2] and [3]. The box's y span is the item's track row.
        dataInfo.setTimeLine(lines[0], lines[1]);
        dataInfo.setShowRectF(lines[2],
                dataInfo.getLevel() * TimelineConstants.TRACK_HEIGHT,
                lines[3], (dataInfo.getLevel() + 1) * TimelineConstants.TRACK_HEIGHT);
        dataInfo.apply(false);
        setEditMode(dataInfo.getType());
        dataGroupView.invalidate();
        if (!isAudioMode) {
            timeLineView.invalidate();
        }
        setLoopEnabled(true);
    }

    private void onPauseClick(View v) {
        toggleFullScreen();
        // The delayed message started by a preview touch is cancelled here.
        uiHandler.removeMessages(26);
    }

    /**
     * 涂鸦
     */
    private void onDoodleClick() {
        // Menu mode 12 goes with menu level 10.
        paramHandler.setMenuMode(12);
        editMenuFragment.onLevelClicked(10);
        prepareDoodleMode();
        setMenuTitle(getString(R.string.edit_menu_doodle));
    }

    private void onPositionChanged(int time) {
        refreshDuration();
        // The text shows the time clamped to 0..duration. The mode checks below use the raw time.
        int position = Math.max(0, Math.min(time, duration));
        durationText.setText(formatTime(position) + "/" + formatTime(duration));
        if (floatingMode) {
            positionText.setText(formatTime(position));
        }
        if (dataGroupView.getIndex() != -1) {
            clearKeyframeDirty(time);
        }
        int editMode = paramHandler.getMenuMode();
        if (editMode == 1) {
            int[] range = getSceneRange(currentIndex);
            // In clip mode, moving out of the current scene's range while the menu panel is open
            // switches to the scene under the playhead and closes the panel fragment. lastIndex
            // follows along unless it is locked.
            if (position < range[0] || position > range[1]) {
                if (findView(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    setCurrentIndex(resolveCurrentIndex());
                    thumbNailGroup.setIndex(currentIndex);
                    if (dragMediaView.getVisibility() == View.VISIBLE) {
                        setCropPreview(true);
                    }
                    editController.onBackFragment();
                    if (!lockLastIndex) {
                        lastIndex = currentIndex;
                    }
                } else {
                    // With the panel closed, leaving the scene re-enters edit mode unless auto
                    // scroll is ignored.
                    if (!ignoreAutoScroll) {
                        prepareEditMode();
                    }
                }
            }
        } else if (editMode == 8) {
            int[] range = getSceneRange(currentIndex);
            if (time < range[0] || time > range[1]) {
                setCurrentIndex(resolveCurrentIndex());
                setCropPreview(true);
                thumbNailGroup.setIndex(currentIndex);
                editController.onBackFragment();
            }
        } else if (editMode == 4) {
            TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
            if (dataInfo != null) {
                // The keyframe button is shown only while the playhead is inside the selected
                // item, ends included.
                if (time >= dataInfo.getTimelineStart() && time <= dataInfo.getTimelineEnd()) {
                    keyframeButton.setVisibility(View.VISIBLE);
                } else {
                    keyframeButton.setVisibility(View.GONE);
                }
            } else {
                keyframeButton.setVisibility(View.GONE);
            }
        } else if (editMode == 6) {
            TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
            // Adjustments are applied live only while the playhead is inside the selected item and
            // the adjust panel is showing.
            if (dataInfo != null && time >= dataInfo.getTimelineStart() && time <= dataInfo.getTimelineEnd()
                    && editController.getCurrentFragment() instanceof AdjustFragment
                    && !editController.getCurrentFragment().isHidden()) {
                editController.applyEffect();
            }
        }
        if (dataGroupContainer.getVisibility() == View.VISIBLE) {
            dataGroupView.freshKeyframe(time);
        }
        dispatchPosition(time);
        if (keyFrameEditor != null) {
            // Guarded so a stale currentIndex outside the scene list is never read.
            if (currentIndex >= 0 && currentIndex < sceneList.size()) {
                keyFrameEditor.updateKeyFrame(time, sceneList.get(currentIndex).getAllMedia().get(0), getSceneRange(currentIndex), dragMediaView);
            }
        }
    }
    private View hintView;


    private TextView timeText, exportButton;
    private ExtSeekBar2 progressBar;

    private RelativeLayout noviceLayout;

    private boolean flagF = false;

    private RelativeLayout taskLayout;

    private TextView taskNameText;

    private ImageView ivAddMedia;

    private ImageView cutButton;

    private int keyCodeL;
    private int keyCodeM;

    private int keyCodeP;

    private final Runnable delayedRefreshTask = delayRun;

    private final Runnable hideHintRunnable = mHideRun;

    private ImageView addKeyframeButton;
    private float pixelScale;

    private void saveTemplate() {
        configHolder.hide();
        pausePlayback();
        // The text-layout size is recorded as the preview size, so that the template can be
        // rescaled later.
        int width = videoView.getWordLayout().getWidth();
        int height = videoView.getWordLayout().getHeight();


        ExportHelper exporter = new ExportHelper(this);
        ShortVideoInfoImp shortVideoInfo = DraftManager.getInstance().getShortVideoInfoImp();
        shortVideoInfo.setPreviewSize(width, height);
        exporter.saveAsTemplate(shortVideoInfo
                , configHolder.getExportInfo()
                , new ExportHelper.SaveCallback() {
                    @Override
                    public void onSuccess(final TemplateInfo templateInfo) {
                        AbstractEditActivity.this.runOnUiThread(() -> {
                            // On success, cover files are deleted and the activity closes after
                            // the template is registered.
                            FileUtils.deleteAll(AppInitializer.getCoverDir());
                            onRefresh2();
                            showToast2(getString(R.string.save_template_complete));
                            AppInitializer.onTemplateSaved(templateInfo.getPath());
                            AbstractEditActivity.this.onBackPressed();
                        });
                    }

                    @Override
                    public void onError(final String msg) {
                        AbstractEditActivity.this.runOnUiThread(() -> {
                            onRefresh2();
                            // On failure the editor stays open with looping re-enabled.
                            setLoopEnabled(true);
                            showToast2(msg);
                        });
                    }
                });
    }

    private void toggleControls(View v) {
        if (controlLayout.getVisibility() == View.VISIBLE) {
            // A visible bar is hidden by a tap only during playback; while paused it stays up.
            if (isPlaying()) {
                controlLayout.setVisibility(View.GONE);
            }
        } else {
            controlLayout.setVisibility(View.VISIBLE);

            if (isPlaying()) {
                // Any pending hide is removed first, so each reveal restarts the full 5000 ms
                // auto-hide.
                uiHandler.removeMessages(26);
                uiHandler.sendEmptyMessageDelayed(26, 5000);
            }
        }
    }

    final void seekToSegment(boolean hideMenu) {
        // Segment selection does nothing during full-screen playback.
        if (floatingPlayback) {
            return;
        }

        if (hideMenu) {
            onProgress(getCurrentPosition());
            // The clip under the playhead is the one selected.
            setCurrentIndex(indexForTime(getCurrentPosition()));
            thumbNailGroup.setIndex(currentIndex);
            showKeyFrameBar();
        } else {
            int[] rect;
            rect = getSceneRange(currentIndex);
            int current = getCurrentPosition();
            int start = rect[0];
            // Nudge 50 inside the segment so the shown frame belongs to this scene and not its
            // neighbour. For example, with a range of [2000, 5000], a position of 2000 seeks to
            // 2050 and a position of 5000 seeks to 4950.
            if (current <= start) {
                start += 50;
                seekToAndNotify(start);
            } else {
                current = getCurrentPosition();
                int end = rect[1];
                if (current >= end) {
                    end -= 50;
                    seekToAndNotify(end);
                }
            }

            if (editMenuFragment == null) {
                editMenuFragment = editController.getMenuFragment();
            }

            editController.setMenuVisible(true);
            lastIndex = currentIndex;
        }
        // Both branches leave the editor in edit type 1.
        paramHandler.setEditType(1);

        // The ending occupies the last scene. When it exists and is selected, the main edit
        // buttons are hidden rather than showing clip editing.
        if (paramHandler.getEnding() != null && currentIndex >= sceneList.size() - 1) {
            editMenuFragment.onLevelClicked(1);
            editMenuFragment.setMainButtonsHidden(true);
            hideMenuContainer();
        } else {
            setSceneLocked(true);
            editMenuFragment.setMainButtonsHidden(false);
            // Only the first media object of the scene drives the menu state, so each scene is
            // expected to hold at least one.
            MediaObject mediaObject = sceneList.get(currentIndex).getAllMedia().get(0);
            editMenuFragment.onLevelClicked(1);
            setCoverVisible(true);
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            // A clip without a VideoOb tag is treated as visible.
            if (videoOb != null && !videoOb.isVisible()) {
                editMenuFragment.updateMorphState(videoOb.isImportMorph());
                this.visibleButton.setImageResource(R.drawable.ic_visible_p);
            } else {
                editMenuFragment.updateMorphState(false);
                this.visibleButton.setImageResource(R.drawable.ic_visible_n);
            }
        }

        setMenuTitle(getString(R.string.edit_menu_edit));
        showTitleAnimated();
    }


    private void adjustTimelineRange(boolean isEnd) {


        final TimeDataInfo<Object> timeData = dataGroupView.getCurrentData();

        if (timeData == null) {
            return;
        }
        paramHandler.setEditType(timeData.getType());
        int[] clamped;
        if (isEnd) {
            // The result holds the clamped timeline start and end at indices 0 and 1, and the left
            // and right drawing bounds at indices 2 and 3.
            clamped = dataGroupView.judgmentCorrect(true, dataGroupView.getIndex(), 0, timeData.getTimelineEnd());
        } else {
            clamped = dataGroupView.judgmentCorrect(false, dataGroupView.getIndex(), timeData.getTimelineStart(), duration);
        }

        timeData.setTimeLine(clamped[0], clamped[1]);
        // Vertical bounds come from the track level. Level 0 spans 0 to TRACK_HEIGHT, and level 1
        // spans TRACK_HEIGHT to 2 * TRACK_HEIGHT.
        timeData.setShowRectF(clamped[2], timeData.getLevel() * TimelineConstants.TRACK_HEIGHT,
                clamped[3], (timeData.getLevel() + 1) * TimelineConstants.TRACK_HEIGHT);

        timeData.apply(false);

        setEditMode(timeData.getType());

        dataGroupView.invalidate();

        if (isEnd) {
            // The toast appears when, after clamping, the range still does not reach position 0.
            if (timeData.getTimelineStart() > 0) {
                showToast2(getResources().getString(R.string.vemultitrack_fast_positioning_toast));
            }
        } else if (timeData.getTimelineEnd() < duration) {
            showToast2(getResources().getString(R.string.vemultitrack_fast_positioning_toast));
        }
        // The timeline view is redrawn only outside audio mode.
        if (!isAudioMode) {
            timeLineView.invalidate();
        }
        setLoopEnabled(true);
    }


    private void exportVideo(final boolean useCover, final VideoConfig config, final boolean freeEdit) {
        configHolder.hide();
        pausePlayback();
        exporting = true;
        final ExportHelper exporter = new ExportHelper(this, new ExportHelper.ExportListener2() {
            float f = 0;

            @Override
            public void onPrepare(VirtualVideo mVirtualVideo) {
                // Reset on each prepare; f stays 0 when there is no cover change or no cover
                // caption.
                f = 0;
                CaptionLiteObject captionLiteObject = paramHandler.getCoverCaption();
                if (paramHandler.getCover() != null && paramHandler.getCover().isChange()) {
                    if (captionLiteObject != null) {
                        float ratio = paramHandler.getAspectRatio();
                        // An aspect ratio of 0 falls back to the preview video's width divided by
                        // its height.
                        if (ratio == 0)
                            ratio = 1f * videoView.getVideoWidth() / videoView.getVideoHeight();
                        MediaObject mediaObject = paramHandler.getCover().getMediaCover(ratio);
                        // The cover runs for two frames of the export rate: at 30 fps this adds 2
                        // / 30 ≈ 0.067 s. Its length is kept in f, so every later timeline offset
                        // and the cleanup on cancel or success use the same amount.
                        float add = 2f / config.getVideoFrameRate();
                        mediaObject.setTimeRange(0, add);
                        mediaObject.setTimelineRange(0, add);
                        mVirtualVideo.addScene(VirtualVideo.createScene().addMedia(mediaObject));
                        f = mediaObject.getDuration();
                        paramHandler.addCoverDuration(f);
                    }
                }
                float d = 0;
                // 添加场景
                for (Scene scene : sceneList) {
                    mVirtualVideo.addScene(scene);
                    d += scene.getDuration();
                }
                FaceStickerHandler.getInstance().setVideo(mVirtualVideo);
                // The cover length and the summed scene durations give the total, converted to
                // milliseconds. The trailer is set afterwards and is not counted.
                paramHandler.setDuration(TimeUtils.toMillis(f + d));
                DataManager.loadExport(mVirtualVideo, paramHandler, f);
                AnalyzerManager.getInstance().extraMedia(sceneList, true);
                if (paramHandler.getEnding() != null) {
                    if (paramHandler.getEndingCaption() != null) {
                        // The ending caption starts ENDING_OFFSET before the end of the scenes and
                        // runs to d + f.
                        paramHandler.getEndingCaption().getCaptionObject().setTimelineRange(d - TimelineConstants.ENDING_OFFSET, d + f);
                    }
                }

                //加载片尾视频
                if (FileUtils.isExist(exportConfig.trailerPath)) {
                    Trailer trailer = new Trailer(exportConfig.trailerPath, exportConfig.trailerDuration, exportConfig.trailerFadeDuration);
                    mVirtualVideo.setTrailer(trailer);
                }
            }

            @Override
            public void onCancel() {
                exporting = false;
                showToast2(getString(R.string.export_canceled));
                // Undo the cover duration added in onPrepare, so that repeated or cancelled
                // exports do not keep adding to it.
                if (f > 0) {
                    paramHandler.addCoverDuration(-f);
                    f = 0;
                }
                setLoopEnabled(true);

            }

            @Override
            public void onSuccess(String draftPath) {
                exporting = false;
                AbstractEditActivity.this.targetPath = draftPath;
                // Same reversal as on cancel; f is zeroed so it is subtracted only once.
                if (f > 0) {
                    paramHandler.addCoverDuration(-f);
                    f = 0;
                }
                showToast2(getString(R.string.video_save_success));
                // The draft is saved, then the editor hands the video on (exitAfterSave).
                saveDraftAndExit();
            }
        });


        // The captured cover is used only when useCover is set and there is either no background
        // media or its path starts with "asset".
        final boolean flag = (paramHandler.getBackgroundMedia() == null || paramHandler.getBackgroundMedia().getMediaObject().getMediaPath().startsWith("asset")) && useCover;

        // This must run before export starts, because onPrepare reads config.getVideoFrameRate()
        // to size the cover. A result of -1 or lower leaves the configured rate as it was.
        int frameRate = FrameRateHelper.resolveFrameRate(sceneList,
                paramHandler.getCollageList(), videoView);
        if (frameRate > -1) {
            configHolder.getExportInfo().setFps(frameRate);
            config.setVideoFrameRate(frameRate);
        }

        // Capture the cover bitmap off the UI thread. Export begins only in onEnd, so it always
        // receives the captured bitmap.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            Bitmap bitmap = null;

            @Override
            public void onBackground() {
                bitmap = BitmapCapture.capture(AbstractEditActivity.this,
                        videoView.getVideoWidth(),
                        videoView.getVideoHeight(),
                        this::loadPreview);
            }

            private void loadPreview(VirtualVideo video) {
                DataManager.loadPreviewCopy(video, sceneList, paramHandler, false);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                exporter.setCover(bitmap);
                exporter.export(flag, config, freeEdit, configHolder.getExportInfo().getVideoType());
            }
        });
    }

    private void resumeIfNeeded() {
        // Only a project with a freeze frame is refreshed, rewound to 0 and restarted.
        if (hasFreezeFrame) {
            onRefresh2();
            seekToAndNotify(0);
            onVideoStart();
        }
    }

    private void openEffectMenu() {
        paramHandler.setEditType(6);
        editMenuFragment.onLevelClicked(5);
        // As the audio, picture-in-picture and mosaic menus: the data track shows the effects and particles, so a tap selects one.
        showDataMenu();
        setMenuTitle(getString(R.string.edit_menu_effect));
    }

    /**
     * An empty title marks the top level, where export and close return. Any title hides them
     * while a sub-menu is open.
     */
    private void setMenuTitle(final String title) {
        if (TextUtils.isEmpty(title)) {
            exportButton.setVisibility(View.VISIBLE);
            findView(R.id.btnClose).setVisibility(View.VISIBLE);
            updateTemplateVisibility();
            configHolder.setButtonVisible(true);
        } else {
            findView(R.id.btnClose).setVisibility(View.GONE);
            exportButton.setVisibility(View.INVISIBLE);
            footerText.setVisibility(View.INVISIBLE);
            configHolder.setButtonVisible(false);
        }
    }

    private void closeTutorial() {
        noviceLayout.setVisibility(View.GONE);
        // Removal is allowed after the state has been saved, accepting that it may be lost on
        // restore.
        getSupportFragmentManager()
                .beginTransaction()
                .remove(tutorialFragment)
                .commitAllowingStateLoss();
    }

    private void openFilterMenu() {
        paramHandler.setEditType(7);
        editMenuFragment.onLevelClicked(6);
        // As the audio, picture-in-picture and mosaic menus: the data track shows the filters and adjustments.
        showDataMenu();
        setMenuTitle(getString(R.string.edit_menu_filter));
    }

    private void showAnchorPopup() {
        new DragLockPopup()
                .show(this, anchorIcon, dragMediaView);
    }

    private void applyMediaTransform(float angle, RectF rectF) {
        int index = this.currentIndex;
        if (index >= 0 && index < sceneList.size()) {
            int width = previewContainer.getWidth();
            int height = previewContainer.getHeight();
            MediaObject mediaObject = sceneList.get(this.currentIndex).getAllMedia().get(0);
            MediaAnimParam animParam = ((VideoOb) mediaObject.getTag()).getAnimParam();
            if (animParam == null) {
                // With no keyframes the rotation is applied directly, but with its sign flipped.
                mediaObject.setShowAngle((int) -angle);
                mediaObject.setShowRectF(rectF);
                return;
            }
            List<MediaAnimParam.IFrame> frames = animParam.getList();
            int size = frames.size();
            // animFrameIndex must be a valid index into this media's keyframe list.
            MediaAnimParam.IFrame frame = frames.get(this.animFrameIndex);
            AnimationObject animationObject = frame.getAnimationObject().copy();
            float previewWidth = width;
            float previewHeight = height;
            // Keyframe corners are stored as fractions of the preview. In a 1000x800 preview, lt
            // (0.25, 0.5) becomes the point (250, 400).
            Point leftTop = new Point((int) (animationObject.getLt().x * previewWidth), (int) (animationObject.getLt().y * previewHeight));
            Point rightBottom = new Point((int) (animationObject.getRb().x * previewWidth), (int) (animationObject.getRb().y * previewHeight));
            float frameAngle = frame.getAngle();
            PointF center = new PointF((leftTop.x + rightBottom.x) * 0.5f, (leftTop.y + rightBottom.y) * 0.5f);
            // 将关键帧区域反向旋转回未旋转状态
            Matrix matrix = new Matrix();
            matrix.setRotate(-frameAngle, center.x, center.y);
            float[] dstLeftTop = new float[2];
            float[] dstRightBottom = new float[2];
            float[] srcLeftTop = {leftTop.x, leftTop.y};
            float[] srcRightBottom = {rightBottom.x, rightBottom.y};
            matrix.mapPoints(dstLeftTop, srcLeftTop);
            matrix.mapPoints(dstRightBottom, srcRightBottom);
            Rect rect = new Rect((int) dstLeftTop[0], (int) dstLeftTop[1], (int) dstRightBottom[0], (int) dstRightBottom[1]);
            // The new angle is measured relative to the selected keyframe's own rotation and added
            // to the media's current show angle.
            float dstAngle = angle - frameAngle + mediaObject.getShowAngle();
            float scale = rectF.width() * previewWidth / pixelScale;
            // The offset moves the unrotated keyframe centre onto the centre of the new rectangle,
            // in preview pixels.
            int offsetX = (int) (rectF.centerX() * previewWidth - rect.centerX());
            int offsetY = (int) (rectF.centerY() * previewHeight - rect.centerY());
            List<AnimationObject> animationList = new ArrayList<>();
            // Every keyframe is rebuilt from a copy with the same offset, scale and angle, so the
            // whole animation moves together and not just the selected frame.
            for (int i = 0; i < size; i++) {
                MediaAnimParam.IFrame item = animParam.getList().get(i);
                AnimationObject copy = item.getAnimationObject().copy();
                item.setDstAngle(ObjectRectHelper.calcDstAngle(i, copy, offsetX, offsetY, width, height, dstAngle, item.getAngle(), scale));
                animationList.add(copy);
            }
            mediaObject.setAnimationList_2(animationList);
        }
    }

    /**
     * The last task is cancelled first, then the panel is hidden and the handler, menu and
     * controller are told; each is skipped when null.
     */
    private void onCancelTaskClick(View view) {
        EditTask lastTask = taskViewModel.getLastTask();
        if (lastTask != null) {
            lastTask.cancel();
        }
        taskLayout.setVisibility(View.GONE);
        if (paramHandler != null) {
            paramHandler.setTaskState(0);
        }
        if (editMenuFragment != null) {
            editMenuFragment.updateSubtitleButtons();
        }
        if (editController != null) {
            editController.onTaskCanceled();
        }
    }


    @SuppressLint({"InlinedApi", "SourceLockedOrientationActivity"})
    private void toggleFullScreen() {
        if (!floatingPlayback) {
            // Remember whether playback was running, so that it resumes after the switch to full
            // screen.
            boolean flag = isPlaying();
            floatingPlayback = true;
            onVideoPause();
            if (paramHandler.getEditType() != 0) {
                if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    if (editController.getCurrentFragmentState() == 0) {
                        setLocked(false);
                    }
                } else if (findViewById(R.id.ll_menu).getVisibility() == View.VISIBLE) {
                    editController.closeMenu();
                }
                prepareEditMode();
            }

            if (CoreUtils.hasIceCreamSandwich()) {
                // Immersive sticky mode hides the status and navigation bars. They return only
                // briefly on a swipe.
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            findView(R.id.titlebar_layout).setVisibility(View.GONE);
            findView(R.id.rl_play).setVisibility(View.GONE);
            findView(R.id.rl_menu).setVisibility(View.GONE);
            findView(R.id.fragment).setVisibility(View.GONE);
            findView(R.id.ll_full_screen).setVisibility(View.VISIBLE);
            // Wider-than-tall video goes to sensor landscape; anything else, including square,
            // stays portrait.
            if (videoView.getVideoWidth() > videoView.getVideoHeight()) {
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            timeText.setText(formatTime(duration));
            // Progress is the position's share of the duration scaled to the bar. For example,
            // 1500 of 6000 with a max of 100 gives 25.
            progressBar.setProgress((int) (getCurrentPosition() * 1f / duration *
                    progressBar.getMax()));
            if (flag) {
                onVideoStart();
            }
        } else {
            floatingPlayback = false;
            findView(R.id.btnExport).setVisibility(View.VISIBLE);
            updateTemplateVisibility();
            if (CoreUtils.hasIceCreamSandwich()) {
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            // Portrait is restored only when landscape was forced on entry.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            findView(R.id.titlebar_layout).setVisibility(View.VISIBLE);
            findView(R.id.rl_play).setVisibility(View.VISIBLE);
            findView(R.id.rl_menu).setVisibility(View.VISIBLE);
            findView(R.id.fragment).setVisibility(View.VISIBLE);
            findView(R.id.ll_full_screen).setVisibility(View.GONE);
            onVideoPause();
        }

        // Refresh the preview after the layout and orientation changes.
        videoView.refresh();
    }

    private void showTitleAnimated() {
        // While isTouching is set, repeated calls do nothing. Message 27 is queued 3000 ms later,
        // replacing any pending one.
        if (isTouching) {
            return;
        }
        isTouching = true;
        hintText.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.top_in);
        hintText.startAnimation(animation);
        uiHandler.removeMessages(27);
        uiHandler.sendEmptyMessageDelayed(27, 3000);
    }

    private void updatePreviewAspect() {
        float cover = paramHandler.getAspectRatio();
        // An aspect ratio of 0 means the project follows the video's own width and height.
        if (cover == 0) {
            previewFrame.setAspectRatio(1f * videoSize.getWidth() / videoSize.getHeight());
        } else {
            previewFrame.setAspectRatio(cover);
        }
    }

    private void updateTaskView(String lastTaskName) {
        EditTask lastTask = taskViewModel.getLastTask();
        // The close button is shown only for tasks that can be cancelled.
        if (lastTask == null) {
            taskLayout.setVisibility(View.GONE);
        } else {
            taskLayout.setVisibility(View.VISIBLE);
            taskNameText.setText(lastTask.getName());
            taskCloseButton.setVisibility(lastTask.isCancelable() ? View.VISIBLE : View.GONE);
        }
    }

    private void removeKeyFrame() {
        int type = paramHandler.getEditType();
        TimeDataInfo<Object> timeDataInfo = dataGroupView.getCurrentData();
        if (type == 3) {
            if (timeDataInfo.getData() instanceof WordInfoExt) {
                // Tracking is switched off and its keyframes are cleared only when tracking was
                // on.
                if (((WordInfoExt) timeDataInfo.getData()).isEnableTracking()) {
                    ((WordInfoExt) timeDataInfo.getData()).setEnableTracking(false);
                    ((WordInfoExt) timeDataInfo.getData()).clearAllKeyFrame();
                }
            } else if (timeDataInfo.getData() instanceof StickerInfo) {
                if (((StickerInfo) timeDataInfo.getData()).isEnableTracking()) {
                    ((StickerInfo) timeDataInfo.getData()).setEnableTracking(false);
                    ((StickerInfo) timeDataInfo.getData()).clearAllKeyFrame();
                }
            }
            clipController.refreshTracking(false);
            // Type 30 reopens its edit mode only if the word entry still exists; every other type
            // goes to mode 31.
            if (timeDataInfo.getType() == 30) {
                if (paramHandler.getWordInfo(timeDataInfo.getIndex()) != null) {
                    setEditMode(30);
                }
            } else {
                setEditMode(31);
            }
        } else if (type == 5) {
            if (paramHandler.getCollage(timeDataInfo.getIndex()) != null) {
                editController.loadingStop();
            }
        } else if (type == 1) {
            // The undo step is recorded before the keyframes are cleared, so it captures the
            // earlier state.
            paramHandler.addUndoStep(getString(R.string.edit_menu_keyframe), 1);
            updateKeyFrames(false);
        } else if (type == 4) {
            if (timeDataInfo != null) {
                paramHandler.addUndoStep(getString(R.string.edit_menu_keyframe), timeDataInfo.getType());
                SoundInfo soundInfo = (SoundInfo) timeDataInfo.getData();
                keyFrameEditor.clearSoundKeyFrames(soundInfo, false);
                setLoopEnabled(false);
                dataGroupView.invalidate();
            }
        } else if (type == 12) {
            clipController.refreshTracking(false);
            setEditMode(12);
        } else if (type == 7) {
            if (timeDataInfo != null) {
                paramHandler.addUndoStep(getString(R.string.edit_menu_keyframe), timeDataInfo.getType());
                FilterInfo filterInfo = (FilterInfo) timeDataInfo.getData();
                keyFrameEditor.clearFilterKeyFrames(filterInfo.getEffectInfo(), false);
                setLoopEnabled(false);
                dataGroupView.invalidate();
            }
        } else if (type == 6) {
            if (timeDataInfo != null) {
                paramHandler.addUndoStep(getString(R.string.edit_menu_keyframe), timeDataInfo.getType());
                ExtEffectInfo effectInfo = (ExtEffectInfo) timeDataInfo.getData();
                // Count the keyframes before clearing, so that a growth afterwards can open the
                // adjust panel.
                int size = effectInfo.getKeyFrames() == null ? 0 : effectInfo.getKeyFrames().size();
                keyFrameEditor.clearEffectKeyFrames(effectInfo, false);
                setLoopEnabled(false);
                dataGroupView.invalidate();
                // When the adjust panel is already open, the effect is reapplied instead of being
                // reopened.
                if (editController.getCurrentFragment() instanceof AdjustFragment) {
                    editController.applyEffect();
                } else {
                    if (size < (effectInfo.getKeyFrames() == null ? 0 :
                            effectInfo.getKeyFrames().size())) {
                        editController.showAdjust();
                    }
                }
            }
        }
    }

    private void showHintPanel() {
        hintVisible = true;
        seekLoadingView.setVisibility(View.VISIBLE);
        // The hint hides itself 2000 ms after being shown.
        uiHandler.postDelayed(hideHintRunnable, 2000);
    }
    int lastState;
    private RelativeLayout bottomPanel;

    private void applyPreviewRatio(float ratio) {
        // Read before the ratio changes, so the viewport can be restored to the old placement
        // form.
        boolean list=!sceneList.get(0).getAllMedia().get(0).isShowByRectF();
        float rw=paramHandler.getPreviewRatio();
        paramHandler.setPreviewRatio(ratio);

        setEditMode(2);

        int w=previewContainer.getWidth();
        int h=previewContainer.getHeight();
        updateOutputSize();
        // A ratio of 0 follows the media. A first clip rotated to landscape then swaps the output
        // width and height.
        if (paramHandler.getPreviewRatio() == 0) {
            // 首个媒体旋转过时，交换输出宽高
            MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
            if(mediaObject.getShowAngle()!=0&&mediaObject.checkIsLandRotate())
            {
                setVideoSize(videoSize.height,videoSize.width);
                // Recomputed after the swap, because updateOutputSize set it from the unswapped
                // size.
                aspectRatio=videoSize.width/(float)videoSize.height;
            }
        }
        updatePreviewAspect();

        // Changes within 0.01 are treated as no change and only refresh through message 24.
        if(Math.abs(ratio-rw)>0.01f) {
            onReset();
            // The old container size is captured above, because the layout changes before this
            // delayed restore runs.
            previewContainer.postDelayed(()-> restoreViewport(w, h, list), 200);
        }else {
            uiHandler.sendEmptyMessage(24);
        }
    }
    /**
     * Re-places every scene's media from the old preview size (width x height) to the container's
     * new size, then rebuilds the preview at the chosen ratio; the ratio and the output size stay as
     * chosen.
     */
    private void restoreViewport(int width, int height, boolean flag) {
        int[] oldSize = {width, height};
        int[] newSize = {previewContainer.getWidth(), previewContainer.getHeight()};
        SceneSizeCalculator sizeCalculator = new SceneSizeCalculator();
        for (int i = 0; i < sceneList.size(); i++) {
            sizeCalculator.apply(this, sceneList.get(i), oldSize, newSize);
        }
        refreshObjectShow(flag, newSize);
        pauseAndRebuildPreview(true, getCurrentPosition());
    }

    private void showAddSceneDialog() {
        if(findView(R.id.ll_menu_fragment).getVisibility()==View.VISIBLE)
            return;
        onVideoPause();
        if (hasTransition) {
            editController.getPip();
        } else {
            // The last argument shrinks as scenes are added.
            clipHelper.showConfig(this, uiConfig,getSceneNum(),99-sceneList.size());
        }
    }
    private void openMosaicMenu() {
        paramHandler.setMode(9);
        previewContainer.setVisibility(View.VISIBLE);
        editMenuFragment.onLevelClicked(9);
        // As the audio and picture-in-picture menus: the data track shows the mosaics, so a tap selects one.
        showDataMenu();
        setMenuTitle(getString(R.string.edit_menu_mosaic));
    }
    private void cutSceneEdge(boolean head) {
        Scene scene = sceneList.get(currentIndex);
        int[] times = getSceneRange(currentIndex);
        if(head)
            paramHandler.setActionName(getString(R.string.vemultitrack_cut_head));
        else paramHandler.setActionName(getString(R.string.vemultitrack_cut_end));
        thumbNailGroup.setIndex(currentIndex);
        // Seconds from the scene start to the playhead, scaled by speed into source time.
        float dur=TimeUtils.toSeconds(getCurrentPosition()-times[0])*scene.getAllMedia().get(0).getSpeed();
        MediaObject media=scene.getAllMedia().get(0);
        scene.setTransition(null);
        int[] range=new int[]{times[0],getCurrentPosition()};
        ThemeManager.getInstance().modifyScene(paramHandler,scene,times,range);
        // Cutting the head keeps the part after the playhead and moves the trim start forward by
        // dur. Cutting the end keeps the first dur seconds.
        if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            if(head)
                media.setIntrinsicDuration(TimeUtils.toSeconds(times[1]-times[0])-dur);
            else media.setIntrinsicDuration(dur);
        } else {
            if(head) {
                media.setTimeRange(media.getTrimStart() + dur, media.getTrimEnd());
            }
            else {
                media.setTimeRange(media.getTrimStart(), media.getTrimStart() + dur);
            }
        }
        keyFrameEditor.syncMedia(media,media);
        sceneList.set(currentIndex,scene);

        thumbNailGroup.refresh();
        setLoopEnabled(true);
        setEditMode(1);
        // After a head cut, seek just past the new scene start.
        if(head)
            seekToAndNotify(getSceneRange(currentIndex)[0]+8);
    }


    private void applyPreviewAspect() {
        float a=paramHandler.getPreviewRatio();
        // A ratio of 0 means no fixed ratio, so the media-derived aspect is used.
        if(a!=0)
            videoView.setPreviewAspectRatio(a);
        else videoView.setPreviewAspectRatio(aspectRatio);
    }
    private void applyShortVideo(ShortVideoInfoImp shortVideoInfo) {
        restoreProject(shortVideoInfo,true);
    }
    private void openPipMenu() {
        previewContainer.setVisibility(View.VISIBLE);
        paramHandler.setMode(5);
        editMenuFragment.onLevelClicked(4);
        // As the audio menu: the data track shows the pictures-in-picture, so a tap selects one.
        showDataMenu();
        setMenuTitle(getString(R.string.edit_menu_pip));
    }
    /**
     * Reverse toggle for the selected clip. Mode 1 handles main-track scenes and mode 5 handles
     * the selected picture-in-picture item. Clips without a prepared reverse pack go to the editor
     * instead.
     */
    private void reverseVideo() {
        int mode=paramHandler.getMode();
        if(mode==1)
        {
            Scene scene=getCurrentScene();
            MediaObject mediaObject=scene.getAllMedia().get(0);
            if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                onVideoPause();
                VideoOb videoOb=(VideoOb)mediaObject.getTag();
                if(videoOb.getVideoObjectPack()==null){
                    showSceneEditor(scene);
                }else {
                    VideoObjectPack pack=videoOb.getVideoObjectPack();
                    MediaObject mTemp=pack.mediaObject;
                    VideoOb tU=(VideoOb)mTemp.getTag();
                    if(!pack.isReverse) {
                        //倒放
                        if(videoOb.rStart<pack.originReverseStartTime){
                            showSceneEditor(scene);
                            return;
                        }
                        if(videoOb.rEnd>pack.originReverseEndTime){
                            showSceneEditor(scene);
                            return;
                        }
                        // Mirror the trim around the end of the reverse window. With
                        // originReverseEndTime 10000 and a trim of 2000..5000, the reversed clip
                        // plays 5000..8000.
                        tU.rStart=pack.originReverseEndTime-videoOb.rEnd;
                        tU.rEnd=pack.originReverseEndTime-videoOb.rStart;
                    }else {
                        tU.rStart=pack.originReverseEndTime-videoOb.rEnd;
                        tU.rEnd=pack.originReverseEndTime-videoOb.rStart;
                    }
                    // The current clip is copied without its pack and stored as the counterpart
                    // with the flag flipped, so a second toggle swaps back.
                    MediaObject mm=mediaObject.copy();
                    VideoOb tT=(VideoOb)mm.getTag();
                    tT.setVideoObjectPack(null);
                    mTemp.setSpeed(mediaObject.getSpeed());
                    // The n values are the trim scaled by speed. At speed 2, an rStart of 4000
                    // gives an nStart of 2000.
                    tU.nStart=(int) (tU.rStart/mTemp.getSpeed());
                    tU.nEnd=(int) (tU.rEnd/mTemp.getSpeed());
                    tU.setCropMode(videoOb.getCropMode());
                    tU.setVideoObjectPack(new VideoObjectPack(mm,!pack.isReverse,pack.originReverseStartTime,pack.originReverseEndTime));
                    // Trim values are relative to TStart, so it is added back before setting the
                    // media range.
                    mTemp.setTimeRange(tU.rStart+tU.TStart,tU.rEnd+tU.TStart);
                    VideoReverser.copyEditState(mTemp,mm);
                    Scene sA=new Scene();
                    sA.addMedia(mTemp);
                    sA.setTransition(scene.getTransition());
                    Object objT2 = mTemp.getTag();
                    if (objT2 instanceof VideoOb) {
                        VideoOb videoOb2 = (VideoOb) objT2;
                        videoOb2.setVideoObjectPack(null);
                    }
                    Object objT = scene.getTag();
                    if (objT instanceof ExtSceneParam) {
                        ExtSceneParam param = (ExtSceneParam) objT;
                        ExtSceneParam p = new ExtSceneParam();
                        p.setAngle(param.getAngle());
                        String bgPath = param.getBgPath();
                        int color = param.getColor();
                        float blur = param.getBgBlur();
                        p.setBgPath(bgPath);
                        p.setBgBlur(blur);
                        p.setColor(color);
                        sA.setTag(p);
                        MediaObject o = scene.getBackground();
                        if (blur != -1 &&o != null) {
                            try {
                                mTemp = sA.getAllMedia().get(0);
                                MediaObject mediaObject2 = new MediaObject(mTemp.getMediaPath());
                                TimeUtils.applyBackgroundBlur(mTemp,mediaObject2,blur,previewContainer.getWidth(),previewContainer.getHeight());
                                sA.setBackground(mediaObject2);
                            } catch (InvalidArgumentException e) {
                                e.printStackTrace();
                            }
                        } else if (color != -1) {
                            sA.setBackground(color);
                        } else if (!TextUtils.isEmpty(bgPath)) {
                            try {
                                MediaObject bg=new MediaObject(this,bgPath);
                                bg.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                                bg.setAudioMute(true);
                                sA.setBackground(bg);
                            } catch (InvalidArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Carry the placement over in whichever form the old clip used, either corner
                    // points or a rect.
                    if(!mediaObject.isShowByRectF())
                        sA.getAllMedia().get(0).setShowPointFs(mediaObject.getLt(),mediaObject.getRt(),mediaObject.getLb(),mediaObject.getRb());
                    else sA.getAllMedia().get(0).setShowRectF(mediaObject.getShowRectF());
                    paramHandler.setActionName(getString(R.string.edit_menu_upside_down));
                    sceneList.set(currentIndex,sA);

                    thumbNailGroup.refresh();
                    setLoopEnabled(true);
                    setEditMode(1);
                }
            }
            else showToastRes(R.string.fix_video);
        }else if(mode==5){
            TimeDataInfo<Object> dataInfo=dataGroupView.getCurrentData();
            if(dataInfo==null)
                return;
            CollageInfo collageInfo=paramHandler.getCollage(dataInfo.getIndex());
            if(collageInfo==null)
                return;
            MediaObject mediaObject=collageInfo.getMediaObject();
            if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                onVideoPause();
                VideoOb videoOb=(VideoOb)mediaObject.getTag();
                MediaObject mTemp;
                if(videoOb==null||videoOb.getVideoObjectPack()==null){
                    if(videoOb==null)
                        mediaObject.setTag(VideoOb.createVideoOb(mediaObject.getMediaPath()));
                    showCollageEditor(collageInfo);
                }else {
                    VideoObjectPack pack=videoOb.getVideoObjectPack();
                    mTemp=pack.mediaObject;
                    VideoOb tU=(VideoOb)mTemp.getTag();
                    if(!pack.isReverse) {
                        //倒放
                        if(videoOb.rStart<pack.originReverseStartTime){
                            showCollageEditor(collageInfo);
                            return;
                        }
                        if(videoOb.rEnd>pack.originReverseEndTime){
                            showCollageEditor(collageInfo);
                            return;
                        }
                        tU.rStart=pack.originReverseEndTime-videoOb.rEnd;
                        tU.rEnd=pack.originReverseEndTime-videoOb.rStart;
                    }else {
                        tU.rStart=pack.originReverseEndTime-videoOb.rEnd;
                        tU.rEnd=pack.originReverseEndTime-videoOb.rStart;
                    }
                    MediaObject mm=mediaObject.copy();
                    VideoOb tT=(VideoOb)mm.getTag();
                    tT.setVideoObjectPack(null);
                    mTemp.setSpeed(mediaObject.getSpeed());
                    tU.nStart=(int) (tU.rStart/mTemp.getSpeed());
                    tU.nEnd=(int) (tU.rEnd/mTemp.getSpeed());
                    tU.setCropMode(videoOb.getCropMode());
                    tU.setVideoObjectPack(new VideoObjectPack(mm,!pack.isReverse,pack.originReverseStartTime,pack.originReverseEndTime));
                    mTemp.setTimeRange(tU.rStart+tU.TStart,tU.rEnd+tU.TStart);
                    VideoReverser.copyEditState(mTemp,mm);
                    Object objT2 = mTemp.getTag();
                    if (objT2 instanceof VideoOb) {
                        VideoOb videoOb2 = (VideoOb) objT2;
                        videoOb2.setVideoObjectPack(null);
                    }
                    // The reversed media keeps the timeline slot of the clip it replaces.
                    mTemp.setTimelineRange(mm.getTimelineFrom(),mm.getTimelineTo());
                    DataManager.removeCollage(virtualVideo,collageInfo);
                    collageInfo.setMedia(mTemp,null);
                    collageInfo.getMediaObject().refresh();
                    // The collage is reinserted before the next item in the list to keep its
                    // stacking order. For the last item, next stays null.
                    int index=paramHandler.getPipList().indexOf(dataInfo);
                    IPip next=null;
                    if(index>=0&&index<paramHandler.getPipList().size()-1)
                        next=paramHandler.getPipList().get(index+1);
                    DataManager.upInsertCollage(virtualVideo,collageInfo, next);
                    setEditMode(5);
                }
            }
            else showToastRes(R.string.fix_video);
        }
    }
    private void updateOutputSize() {
        videoSize.set(videoView.getPreviewMaxWH(), 0);
        // The output size is rebuilt from the preview's max edge. The returned aspect is used when
        // the preview ratio is 0.
        aspectRatio = BaseVirtual.getMediaObjectOutSize(sceneList, paramHandler.getPreviewRatio(), videoSize);
    }
    private boolean onPreviewTouch(View v, MotionEvent event) {
        if(event.getPointerCount()==1)
        {
            if(!isInside(event.getX(),event.getY()))
                return false;
        }
        return false;
    }
    private void resetSceneShow() {
        int mode = paramHandler.getMode();
        if(mode==1||mode==8)
        {
            if(currentIndex<0||currentIndex>=sceneList.size())
                return;
            setEditTip(getString(R.string.reset), 36);
            MediaObject mediaObject=sceneList.get(currentIndex).getAllMedia().get(0);
            int w=previewContainer.getWidth();
            int h=previewContainer.getHeight();
            // 设置美化动画
            VideoOb videoOb=(VideoOb)mediaObject.getTag();
            if(videoOb!=null)
            {
                AnimInfo animInfo=videoOb.getAnimInfo();
                MediaAnimParam animParam=videoOb.getAnimParam();
                List<AnimationGroup> animationGroupList = mediaObject.getAnimGroupList();
                if (animInfo != null &&  animParam != null&&animationGroupList!=null&&animationGroupList.size()>=1) {
                    TimeUtils.applyAnimParam(this, mediaObject, animParam, paramHandler.getPreviewRatio());
                }
            }
            RectF rectF = new RectF();
            RectF rectF2=mediaObject.getClipRectF();
            float imgWHRatio;
            // Without a clip rect, the media's own size gives the aspect.
            if(rectF2==null||rectF2.isEmpty())
                imgWHRatio=mediaObject.getWidth()*1.0f/mediaObject.getHeight();
            else imgWHRatio = rectF2.width()/rectF2.height();
            float videoViewRatio = videoView.getPreviewAspectRatio();
            // Fit the media inside the preview, centred, in normalised 0..1 coordinates. For 16:9
            // media in a square preview the scale is 0.5625, so top and bottom are 0.21875 and
            // 0.78125.
            if (imgWHRatio > videoViewRatio) {
                float scale = videoViewRatio / imgWHRatio;
                rectF.set(0, (1 - scale) / 2f, 1, (1 + scale) / 2f);
            } else {
                float scale = imgWHRatio / videoViewRatio;
                rectF.set((1 - scale) / 2f, 0, (1 + scale) / 2f, 1);
            }
            mediaObject.setShowAngle(0);
            mediaObject.setShowPointFs(null,null,null,null);
            mediaObject.setShowRectF(rectF);
            mediaObject.setAnimationList_2(null);
            mediaObject.refresh();
            // Scenes without an ExtSceneParam get one here, so the reset rect and angle are kept
            // with the scene.
            Object objT=sceneList.get(currentIndex).getTag();
            ExtSceneParam param=null;
            if (objT instanceof ExtSceneParam) {
                param = (ExtSceneParam) objT;
            } else {
                param = new ExtSceneParam();
                sceneList.get(currentIndex).setTag(param);
            }
            param.setAngle(0);
            param.setMediaShowRectF(rectF);
            // Normalised rect scaled to the preview container's pixel size for the drag view.
            RectF newRectF = new RectF(rectF.left * w, rectF.top * h, rectF.right * w, rectF.bottom * h);
            dragMediaView.setData(newRectF, 0);
            dragMediaView.setImportMorph(((VideoOb)mediaObject.getTag()).isImportMorph());
            setEditMode(1);
        }else {
            editController.resetPanel();
            clipController.reset();
        }

        editMenuFragment.updateMorphState(false);
    }
    private boolean splitScene(String action, boolean animated, boolean notice) {
        if(currentIndex<0||currentIndex>=sceneList.size())
            return false;
        Scene scene=sceneList.get(currentIndex);
        int[] times = getSceneRange(currentIndex);
        // A split needs at least 100 timeline units on each side of the playhead. The error toast
        // appears only when notice is false.
        if (scene.getDuration() <= 1 || getCurrentPosition()-times[0]<=100 || times[1]-getCurrentPosition()<=100) {
            if(!notice) showToast2(getString(R.string.error_split_no));
            return false;
        }
        if (!TextUtils.isEmpty(action)) {
            paramHandler.setActionName(action);
        }
        int t=times[1]-times[0];
        // Offset from the scene start in seconds, scaled by speed into source time. At speed 2, 3
        // s into the scene is 6 s of source.
        float dur=TimeUtils.toSeconds(getCurrentPosition()-times[0])*scene.getAllMedia().get(0).getSpeed();
        boolean isOK=false;
        MediaObject mediaObject=scene.getAllMedia().get(0);
        VideoOb videoOb=VideoObTags.getOrCreateVideoOb(mediaObject);
        // Media with a source clip is first replaced by a copy. Both the offset and the scene
        // length are then scaled again by the copy's speed.
        if(videoOb.getSrcMedia()!=null)
        {
            MediaObject media=MediaObjectHelper.copyMediaObject(this,mediaObject);
            if (media != null) {
                Log.e(tag,"split: "+dur+" >"+media);
                scene.getAllMedia().remove(mediaObject);
                scene.getAllMedia().add(0,media);
                virtualVideo.updateScene(scene);
                updateBounds(true,null);

                onPanelReset();
                isOK=true;
                dur*=media.getSpeed();
                t*=media.getSpeed();
                showToastRes(R.string.vemultitrack_cancel_fast_frame_interpolation_toast);
            }
        }
        thumbNailGroup.setIndex(currentIndex);
        // The second half is a copy with a new identifier. The first half loses its transition,
        // and the copy keeps the original outgoing one.
        Scene s = scene.copy();
        s.identifier = TimeUtils.generateIdentifier();
        MediaObject mObj1=scene.getAllMedia().get(0);
        scene.setTransition(null);
        MediaObject mObj2=s.getAllMedia().get(0);
        ThemeManager.getInstance().splitScene(paramHandler,scene,s.identifier,TimeUtils.toSeconds(getCurrentPosition()));
        // Images are split by intrinsic duration. Videos move the trim point, so the halves cover
        // [start, start+dur] and [start+dur, end].
        if (mObj1.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            mObj1.setIntrinsicDuration(dur);
            mObj2.setIntrinsicDuration(TimeUtils.toSeconds(t)-dur);
        } else {
            mObj1.setTimeRange(mObj1.getTrimStart(), mObj1.getTrimStart() + dur);
            mObj2.setTimeRange(mObj2.getTrimStart()+dur, mObj2.getTrimEnd());
        }
        keyFrameEditor.syncMedia(mObj1,mObj2);
        Object obj=scene.getTag();
        if(obj instanceof ExtSceneParam)
        {
            ExtSceneParam param=(ExtSceneParam) obj;
            MediaObject background = scene.getBackground();
            float blur = param.getBgBlur();
            if (blur != -1&&background!=null) {
                // A blurred background must follow each half's trim, so the copy gets its own
                // background over the second range.
                background.setTimeRange(mObj1.getTrimStart(),mObj1.getTrimEnd());
                ExtSceneParam o=(ExtSceneParam)s.getTag();
                if(o==null) {
                    o = new ExtSceneParam();
                    s.setTag(o);
                }
                o.setBgBlur(blur);
                background=background.copy();
                background.setTimeRange(mObj2.getTrimStart(),mObj2.getTrimEnd());
                background.setAudioMute(true);
                s.setBackground(background);
            }
        }
        Transition transition = s.getTransition();
        if (transition != null) {
            // Cap the transition at half the new, shorter scene.
            transition.setDuration(Math.min(transition.getDuration(), s.getDuration() / 2));
            s.setTransition(transition);
        }
        if(currentIndex>0)
        {
            // The previous scene's transition now leads into a shorter scene, so it is capped the
            // same way.
            Scene prev=sceneList.get(currentIndex-1);
            Transition t2=prev.getTransition();
            if(t2!=null) {
                t2.setDuration(Math.min(t2.getDuration(), scene.getDuration() / 2));
                prev.setTransition(t2);
            }
        }
        // Set before insert so the first half stays at currentIndex and the second half lands
        // right after it.
        sceneList.set(currentIndex,scene);
        sceneList.add(currentIndex+1,s);

        if(isOK)
            onPanelReset();
        else thumbNailGroup.split(scene,s,animated);
        setLoopEnabled(true);
        setEditMode(1);
        editMenuFragment.updateTransitionVisibility();
        // After the split the new second half becomes the selection.
        selectScene(currentIndex+1);
        thumbNailGroup.setIndex(currentIndex);
        return true;
    }
    private void configureSceneMedia(Scene scene) {
        for (MediaObject mediaObject : scene.getAllMedia()) {
            mediaObject.setClearImageDefaultAnimation(true);
            mediaObject.setBackgroundVisiable(false);
            mediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
        }
    }
    private void cancelPendingRefresh(float offset) {
        uiHandler.removeCallbacks(delayedRefreshTask);
        hideTip();
    }
    private void onSplitClicked() {
        int mode = paramHandler.getMode();
        if(mode==5)
        {
            editController.splitCurrentData();
            if(!isAudioMode) {
                timeLineView.invalidate();
            }
        }
        else if(mode==1)
        {
            // Re-sync the selection with the thumbnail strip before checking it.
            selectScene(thumbNailGroup.getIndex());
            if(isSelectionInvalid())
                return;
            splitScene(getString(R.string.edit_menu_split),true,false);
        }
        else {
            TimeDataInfo<Object> dataInfo=dataGroupView.getCurrentData();
            if(dataInfo!=null) {
                // Other track data also needs 100 units on each side of the playhead. If the
                // data's own split fails, the prepared state is rolled back.
                if (dataInfo.getTimelineEnd()-getCurrentPosition() >= 100 && getCurrentPosition()-dataInfo.getTimelineStart() >= 100) {
                    clipController.prepareSplit();
                    setEditTip(getString(R.string.edit_menu_split), dataInfo.getType());
                    if(!dataInfo.split())
                        clipController.reset();
                } else showToast2(getString(R.string.error_split_no));
            }
        }
    }


    private void startPictureLoad(boolean bySeek) {
        if(bySeek)
            thumbNailGroup.startLoadPictureSeek();
        else thumbNailGroup.startLoadPicture(2);
    }

    /**
     * 刷新全部场景或当前场景的媒体
     */
    final void refreshSceneImages(boolean refreshAll) {
        if(refreshAll) {
            for (Scene scene2 : sceneList) {
                MediaObject mediaObject = scene2.getAllMedia().get(0);
                EditDataHelper.clearMediaCache(mediaObject);
            }
        }else {
            int index=currentIndex;
            // A single refresh needs a valid index and an initialised key-frame editor.
            if(index>=0&&index<sceneList.size()&&keyFrameEditor!=null)
            {
                EditDataHelper.clearMediaCache(sceneList.get(index).getAllMedia().get(0));
                // Drop any pending message 33 so repeated calls queue only one refresh.
                uiHandler.removeMessages(33);
                uiHandler.sendEmptyMessage(33);
            }
        }
    }

    private void hideOverlay(View ls) {
        bottomPanel.setVisibility(View.GONE);
    }
    private LinearLayout menuLayout;
    private ViewGroup expandContainer;
    private ImageView collapseButton;
    private TemplateExportHelper templateHelper;
    private Transition currentTransition;
    private ImageView coverImage;
    private RelativeLayout topLayout;
    private boolean loaded = false;
    private boolean readOnly;
    private int sceneRequestCode;
    private int cropRequestCode;
    private int coverRequestCode;
    private int musicRequestCode;
    private String targetPath;
    private int lastEditMode;
    private boolean isNormalEdit;
    private int editMode;
    private int lastPosition;

    private void showStickerMenu() {
        View view = previewContainer;
        if (view != null && paramHandler != null && editController != null) {
            view.setVisibility(View.VISIBLE);
            paramHandler.setEditMode(3);
            editMenuFragment = editController.getMenuFragment();
            editMenuFragment.onLevelClicked(3);
            // As the audio, picture-in-picture and mosaic menus: the data track shows the words, stickers and templates.
            showDataMenu();
            setMenuTitle(getString(R.string.text_sticker));
        }
    }

    /**
     * Does nothing until the video view exists.
     */
    private void pausePlayback() {
        VirtualVideoView videoView = this.videoView;
        if (videoView == null) {
            return;
        }

        videoView.stop();
        this.playButton.setImageResource(R.drawable.btn_edit_play);
    }

    /**
     * A no-op when the current draft has no ruler info.
     */
    private static void updateRulerInfo(RulerInfo info) {
        RulerInfo rulerInfo = DraftManager.getInstance().getShortVideoInfoImp().getRulerInfo();
        if (rulerInfo != null) {
            rulerInfo.setRuler(info);
        }
    }

    /**
     * Toggles visibility of the selected item. Mode 1 acts on the first media of the current
     * scene, and mode 5 acts on the selected collage item. Hiding sets alpha to 0 rather than
     * removing the media, so the saved alpha can be put back.
     */
    private void onClickVisible() {
        int mode = paramHandler.getEditMode();
        Log.e(tag, "onClickVisible: editMode====>" + mode);
        if (mode == 1) {
            MediaObject object = getCurrentScene().getAllMedia().get(0);
            VideoOb tag = (VideoOb) object.getTag();
            // A tag is created on first use so the visibility flag and saved alpha have somewhere
            // to live.
            if (tag == null) {
                tag = VideoOb.createVideoOb(object.getMediaPath());
                object.setTag(tag);
            }
            boolean visible = !tag.isVisible();
            tag.setVisible(visible);
            if (visible) {
                visibleButton.setImageResource(R.drawable.ic_visible_n);
                object.setAlpha(tag.getAlpha());
                EditDataHelper.refreshMedia(object);
                object.refresh();
                if (!object.isShowByRectF()) {
                    object.setShowPointFs(object.getLt(), object.getRt(), object.getLb(), object.getRb());
                    getEditor().refresh();
                }
                clipController.refreshTracking(true);
            } else {
                visibleButton.setImageResource(R.drawable.ic_visible_p);
                // Remember the alpha so it can be restored when shown again
                tag.setAlpha(object.getAlpha());
                object.setAlpha(0.0F);
                EditDataHelper.refreshMedia(object);
                setLoopEnabled(true);
            }
        } else if (mode == 5) {
            TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
            if (currentData != null) {
                CollageInfo info = paramHandler.getCollage(currentData.getIndex());
                MediaObject mediaObject = info.getMediaObject();
                boolean visible = !info.isVisible();
                if (visible) {
                    // The step is recorded before the flag changes, and its label names the state
                    // being switched to.
                    paramHandler.saveStep(getResources().getString(R.string.vemultitrack_visible), 5);
                } else {
                    paramHandler.saveStep(getResources().getString(R.string.vemultitrack_hide), 5);
                }
                info.setVisible(visible);
                Log.e(tag, "onClickVisible:===> " + info.getAlpha());
                if (visible) {
                    visibleButton.setImageResource(R.drawable.ic_visible_n);
                    mediaObject.setAlpha(info.getAlpha());
                    List<AnimationGroup> animationList = info.getAnimationList();
                    // Animations are reapplied and the media refreshed only when some were saved
                    // while hidden.
                    if (animationList != null && animationList.size() > 0) {
                        for (AnimationGroup group : animationList) {
                            mediaObject.setAnimationList_2(group.getAnimationObjectList());
                        }
                        EditDataHelper.refreshMedia(mediaObject);
                        mediaObject.refresh();
                    }
                    if (!mediaObject.isShowByRectF()) {
                        mediaObject.setShowPointFs(mediaObject.getLt(), mediaObject.getRt(), mediaObject.getLb(),
                                mediaObject.getRb());
                        getEditor().refresh();
                    }
                } else {
                    visibleButton.setImageResource(R.drawable.ic_visible_p);
                    // Keep alpha and animations so they can be restored when shown again
                    info.setAlpha(mediaObject.getAlpha());
                    // Saved before the media's animations are cleared below, so showing the item
                    // again can reapply them.
                    info.setAnimationList(mediaObject.copy().getAnimGroupList());
                    mediaObject.setAnimationList_2(null);
                    mediaObject.setAlpha(0.0F);
                    EditDataHelper.refreshMedia(mediaObject);
                    mediaObject.refresh();
                }
                setEditMode(5);
            }
            pauseAndRebuildPreview(true, getCurrentPosition());
        }
    }

    public static Intent getEditIntent(Context context, String resultTitle, ArrayList<Scene> list, ArrayList<ResultText> resultTexts, ArrayList<ExtSoundInfo> soundTimeInfos) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("_textTitle", resultTitle);
        intent.putParcelableArrayListExtra("intent_extra_scene", list);
        intent.putParcelableArrayListExtra("_text_sound", soundTimeInfos);
        intent.putParcelableArrayListExtra("_textList", resultTexts);
        return intent;
    }

    /**
     * Maps a timeline position in ms to the index of the scene that contains it. A position
     * exactly on a boundary belongs to the earlier scene. With durations 2000 and 3000, position
     * 2000 gives 0 and 4500 gives 1. Position 6000 runs past the end and is clamped to 1. An empty
     * scene list yields -1.
     */
    private int indexForTime(int position) {
        int sceneCount = sceneList.size();
        // A position of 0 is treated as not given and replaced by the scroll view's progress,
        // unless that progress is also 0.
        if (position == 0 && thumbScrollView.getProgress() != 0) {
            position = thumbScrollView.getProgress();
        }
        int cumulativeTime = 0;
        int sceneIndex = 0;
        while (sceneIndex < sceneCount) {
            Scene scene = sceneList.get(sceneIndex);
            cumulativeTime += TimeUtils.toMillis(scene.getDuration());
            if (position <= cumulativeTime) break;
            sceneIndex++;
        }
        return Math.min(sceneIndex, sceneCount - 1);
    }

    private boolean onHandleMessage(Message message) {
        handleMessage(message);
        return false;
    }

    private void showWatermarkMenu() {
        paramHandler.setEditMode(10);
        editController.addWatermark(new WatermarkFragment.WatermarkListener() {
            @Override
            public void onLoadingChanged(boolean show) {
                if (show) {
                    AbstractEditActivity.this.clipController.showEditFrame();
                } else {
                    AbstractEditActivity.this.clipController.hideEditFrame();
                }
            }

            @Override
            public void onSure() {
                AbstractEditActivity.this.prepareEditMode();
            }
        });
        setMenuTitle(getString(R.string.edit_menu_watermark));
    }

    /**
     * No selection or type 16 hides the menu container, and while dragging, updates are ignored.
     */
    private void updateTimeData(TimeDataInfo timeDataInfo) {
        if (timeDataInfo == null) {
            hideMenuContainer();
            return;
        }
        if (isDragging) return;
        if (timeDataInfo.getType() == 16) {
            hideMenuContainer();
            return;
        }
        updateCollapseState();
        updateToolbarState(this.thumbScrollView.getProgress(), timeDataInfo);
    }

    /**
     * Returns the selected data, or null when nothing is selected. For types 9 and 999 the edit
     * frame is also hidden when the flag is set.
     */
    private Object getCurrentDataObject(boolean bool) {
        final TimeDataInfo<Object> selectedData = dataGroupView.getCurrentData();
        if (selectedData == null)
            return null;

        boolean stopOnMedia = bool;
        if (selectedData.getType() == 9 || selectedData.getType() == 999) {
            if (stopOnMedia) {
                clipController.hideEditFrame();
            }
        }
        return dataGroupView.getCurrentData().getData();
    }

    /**
     * On the first entry only, a temporary alpha of 0.01 marks a hidden caption. That caption is
     * made fully opaque before the list is added.
     */
    private void applyWordInfos(boolean flag, ArrayList wordInfos) {
        if (flag && wordInfos.size() > 0) {
            WordInfoExt ext = (WordInfoExt) wordInfos.get(0);
            if (ext.getTempAlpha() == 0.01f) {
                ext.getCaptionItem().setAlpha(1.0f);
                ext.refresh(false);
            }
        }
        paramHandler.addWordInfos(wordInfos);
        getEditor().refresh();
        refreshDataGroup();
    }

    /**
     * Inserts a scene next to the current one and shifts the timed data after it. When a theme is
     * active, the theme manager rebuilds first and then the preview seeks to the new scene.
     */
    private void insertScene(Scene scene) {
        int index = resolveCurrentIndex();
        ThemeData data = paramHandler.getThemeData();
        if (data != null && data.getMaterial() != null) {
            // Theme footer scenes are not counted when picking the insert position
            index = Math.max(0, index - data.getMaterial().getFootPackList().size());
        }
        // getSceneRange clamps on its own, so this end time is taken before index is normalized
        // below.
        int sceneEnd = getSceneRange(index)[1];
        // Captured before the insert so insertDuration receives the total from before the new scene.
        int oldDuration = duration;
        if (index < 0 || index >= sceneList.size()) {
            index = sceneList.size();
        }
        ArrayList<Scene> list = new ArrayList<>();
        // Without an ending and with index inside the list, the scene goes right after the current
        // one, at index + 1. When an ending is set, it goes at index, before the current one. When
        // index was pushed to the list size, the scene is appended.
        int insertIndex = (paramHandler.getEnding() != null || index == sceneList.size() ? index - 1 : index) + 1;
        configureSceneMedia(scene);
        list.add(scene);
        int addedDuration = TimeUtils.toMillis(scene.getDuration());
        sceneList.add(insertIndex, scene);
        thumbNailGroup.addSceneList(list, insertIndex);
        // From here currentSceneIndex holds the start time in ms of the inserted scene, which the
        // seek calls and toSeconds below consume.
        this.currentSceneIndex = getSceneRange(insertIndex)[0];
        thumbNailGroup.startLoadPicture(1);
        paramHandler.insertDuration(sceneEnd, oldDuration, addedDuration);
        // Removing first leaves at most one pending message 28.
        uiHandler.removeMessages(28);
        uiHandler.sendEmptyMessage(28);
        prepareEditMode();
        setEditMode(1);
        if (data == null) {
            setLoopEnabled(true);
            thumbScrollView.post(() -> refreshCurrentSceneLater());
        } else {
            // Only the theme path grows the handler's duration here, by the inserted scene's
            // length.
            paramHandler.setDuration(getDuration() + addedDuration);
            resetPreview();
            ThemeManager.getInstance().addSceneList(list, TimeUtils.toSeconds(this.currentSceneIndex), new ThemeManager.OnThemeCallback() {
                private void onThemeApplied() {
                    AbstractEditActivity.this.refreshDataGroup();
                    AbstractEditActivity.this.seekToAndNotify(AbstractEditActivity.this.currentSceneIndex);
                }

                @Override
                public ParamHandler getParamHandler() {
                    return AbstractEditActivity.this.paramHandler;
                }

                @Override
                public List<Scene> getSceneList() {
                    return AbstractEditActivity.this.sceneList;
                }

                @Override
                public void onEnd() {
                    AbstractEditActivity.this.onRefresh2();
                    AbstractEditActivity.this.onVideoPause();
                    // Posting through the scroll view runs the refresh and seek on the UI thread.
                    AbstractEditActivity.this.thumbScrollView.post(() -> onThemeApplied());
                }
            });
        }
    }

    /**
     * Sum of all scene durations in ms, and 0 for an empty list.
     */
    private int getTotalDuration() {
        int i;
        int length = sceneList.size();

        int totalValue = 0;
        for (i = 0; i < length; i++) {
            totalValue += TimeUtils.toMillis(sceneList.get(i).getDuration());
        }
        return totalValue;
    }

    /**
     * Runs on a worker thread, and only the first text is built with the flag set. resultTexts is
     * cleared and nulled so later calls to processWordsAsync return early. The result is applied
     * on the UI handler after 500 ms.
     */
    private void buildWordInfos() {
        ArrayList list = new ArrayList();
        for (int i = 0; i < resultTexts.size(); i++) {
            boolean isF = false;
            if (i == 0) {
                isF = true;
            }
            WordInfoExt ext = resultTexts.get(i).toWordInfo(virtualVideo, videoView, isF);
            ext.setCV(true);
            if (soundInfos != null) {
                clipHelper.attachWords(soundInfos, ext);
            }
            list.add(ext);
        }
        resultTexts.clear();
        resultTexts = null;
        uiHandler.postDelayed(() -> applyWordInfos(true, list), 500);
    }

    /**
     * Returns the start and end of a scene in ms as {start, end}, with the index clamped into the
     * list. With durations 2000, 3000 and 1500, index 1 gives {2000, 5000}, index 7 gives {5000,
     * 6500} and -1 gives {0, 2000}. The list must not be empty, or get(0) throws.
     */
    final int[] getSceneRange(int index) {
        final int i = Math.max(0, Math.min(index, sceneList.size() - 1));
        int total = 0;
        for (int i2 = 0; i2 < i; i2++) {
            total += TimeUtils.toMillis(sceneList.get(i2).getDuration());
        }
        return new int[]{total, TimeUtils.toMillis(sceneList.get(i).getDuration()) + total};
    }

    private void processWordsAsync() {
        if (resultTexts == null || resultTexts.size() <= 0)
            return;

        // Playback is paused before the background build starts.
        if (isPlaying()) onVideoPause();
        ThreadPoolUtils.executeEx(() -> buildWordInfos());
    }

    @Override
    public void onReset() {
        onTitleChanged(getString(R.string.isloading));
    }

    /** A drag of the media on the preview ended: the edit that its touch opened is kept as an undo step. */
    private void onTouchFinished(boolean changed) {
        if (changed) {
            paramHandler.commitEdit(1);
        } else {
            paramHandler.onUnchanged();
        }
    }

    private void refreshCurrentScene() {
        seekToAndNotify(currentSceneIndex);
    }

    /**
     * editMode is reset to 0 at the end, so each requested mode is applied only once.
     */
    private void applyEditMode() {
        SdkEntry.getSdkService().getUIConfig().setMediaLimitMin(0);
        // Only modes 1 and 5 keep the horizontal menu visible.
        if (editMode != 5 && editMode != 1) {
            findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
            editController.setMenuHidden(true);
        }
        editMenuFragment = editController.getMenuFragment();
        if (editMenuFragment == null)
            return;
        clickTimestamp = 0;
        if (this.editMode == 1) {
            startTransition(0);
        } else if (this.editMode == 2) {
            this.openFilterMenu();
        } else if (this.editMode == 3) {
            this.seekToSegment(true);
            this.editController.performMenuClick(R.id.btn_speed);
        } else if (this.editMode == 4) {
            this.switchToAudioMenu();
            this.editController.performMenuClick(R.id.btn_audio);
        } else if (this.editMode == 5) {
            this.saveCoverDraft();
        } else if (this.editMode == 6) {
            this.showStickerMenu();
        } else if (this.editMode == 7) {
            this.showStickerMenu();
        } else if (this.editMode == 8) {
            this.openFilterMenu();
        } else if (this.editMode == 9) {
            this.openEffectMenu();
        } else if (this.editMode == 10) {
            previewContainer.setVisibility(View.VISIBLE);
            // The activity's mode numbers differ from the handler's: here 10 maps to handler mode
            // 5, and 16 maps to 18 below.
            paramHandler.setEditMode(5);
            editMenuFragment.onLevelClicked(4);
            showMenuPanel();
            setMenuTitle(getString(R.string.edit_menu_pip));
        } else if (this.editMode == 11) {
            this.onDoodleClick();
        } else if (this.editMode == 12) {
            this.seekToSegment(true);
        } else if (this.editMode == 13) {
            this.openMosaicMenu();
        } else if (this.editMode == 14) {
            this.showWatermarkMenu();
        } else if (this.editMode == 15) {
            this.seekToSegment(true);
            this.editMenuFragment.dispatchMenuClick(R.id.btn_beauty);
        } else if (this.editMode == 16) { // 主题
            this.paramHandler.setEditMode(18);
            this.editController.showTheme();
            setMenuTitle(getString(R.string.edit_menu_theme));
        } else if (this.editMode == 17) { // 变声
            this.seekToSegment(true);
            this.editController.performMenuClick(R.id.btn_voice_change);
        } else if (this.editMode == 19) {
            this.seekToSegment(true);
            this.editController.performMenuClick(R.id.btn_shake);
        } else if (this.editMode == 18) {
            this.showStickerMenu();
            this.editController.showSubMenu();
        }
        this.editMode = 0;
    }

    private void collapseMenu() {
        expandContainer.setVisibility(View.GONE);
        if (collapseButton != null) {
            collapseButton.setImageResource(R.drawable.vemultitrack_expand);
        }
    }

    private static void enableViewNow(View view) {
        view.setEnabled(true);
    }

    /**
     * The give-up dialog appears only when there are unsaved changes. Otherwise the editor exits
     * directly.
     */
    private void confirmExit() {
        if (paramHandler.hasChanged()) {
            DialogUtils.showDialog(this, R.string.vemultitrack_giveup_video, R.string.cancel, (dialog, which) -> ignoreDialogClick(dialog, which), R.string.sure, (dialog, which) -> onDiscardConfirmed(dialog, which));
        } else
            saveDraftInBackground();
    }

    /**
     * Builds the edit managers first, since the drag views hand their border view to the menu
     * handler.
     */
    private void initView() {
        initManager();
        initDragViews();
        initTaskViews();
        initFullScreenViews();
    }

    /**
     * Asks onResume to rebuild the preview once.
     */
    private void setNeedRefresh(boolean needRefresh) {
        pendingRefresh = needRefresh;
    }

    /**
     * Marks a range preview as running, so the scene it swapped in is restored when it stops.
     */
    private void setPreviewState(boolean previewing) {
        isPreviewing = previewing;
    }

    @Override
    public void refreshTimeline() {
        refreshTimelines(false);
    }

    /**
     * Selects the timeline item with this id; -1 clears the selection.
     */
    /**
     * Selects the timeline item (a picture-in-picture or sound) with this id.
     */
    @Override
    public void selectScene(int id) {
        selectData(id);
    }

    @Override
    public void seekToIndex(int id) {
        selectData(id);
    }

    /**
     * The item's new name or icon is already stored; the data group is rebuilt to show it and
     * keeps the item selected.
     */
    @Override
    public void setSceneText(int id, String text) {
        dataGroupView.start(paramHandler, null);
        dataGroupView.setSelectId(id);
    }

    @Override
    public void resetDrag() {
        dragMediaView.reset();
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    private void init() {
        resetPreview();
        AppInitializer.setEditing(true);
        initView();
        initListeners();
        contentView = findView(android.R.id.content);
        videoSize = new BaseVirtual.Size(0, 0);
        endingPath = new EndingVideoHolder(this).getPath();
        CacheManager2.getInstance().setCacheDir(PathUtils2.getCachePath());
        ThumbnailLoader.getInstance().init(this);
        CacheHolder.getInstance().clear();
        DraftManager.getInstance().setListener(new DraftManager.OnDraftListener() {
            private void exitAfterSave() {
                DraftManager.getInstance().onExit();
                AbstractEditActivity.this.refreshDataGroup();
                // With no target path, a finished draft save closes the editor as cancelled.
                // Otherwise the flow continues to export.
                if (TextUtils.isEmpty(AbstractEditActivity.this.targetPath)) {
                    AbstractEditActivity.this.showToast2(AbstractEditActivity.this.getString(R.string.auto_save_draft));
                    AbstractEditActivity.this.setResult(RESULT_CANCELED);
                    AbstractEditActivity.this.finish();
                } else {
                    ExportHelper.jump(AbstractEditActivity.this, AbstractEditActivity.this.targetPath);
                }
            }

            private void exportTemplate() {
                AbstractEditActivity.this.clipHelper.exportTemplate(AbstractEditActivity.this,
                        AbstractEditActivity.this.templateHelper.getTemplateData());
            }

            private void afterExampleExport() {
                AbstractEditActivity.this.resetPreview();
            }

            private void editCover() {
                // The current handler mode is kept before switching to 13 so it can be restored
                // after cover editing.
                AbstractEditActivity.this.lastEditMode = AbstractEditActivity.this.paramHandler.getEditMode();
                AbstractEditActivity.this.paramHandler.setEditMode(13);
                AbstractEditActivity.this.clipHelper.editCover(AbstractEditActivity.this,
                        DraftManager.getInstance().getShortVideoInfoImp().getId(),
                        AbstractEditActivity.this.paramHandler.getCoverInfo(),
                        AbstractEditActivity.this.paramHandler.getCoverTime());
            }

            @Override
            public VirtualVideoView getEditor() {
                return AbstractEditActivity.this.videoView;
            }

            @Override
            public ParamHandler getHandler() {
                return AbstractEditActivity.this.paramHandler;
            }

            @Override
            public int getHeight() {
                return AbstractEditActivity.this.previewContainer.getHeight();
            }

            @Override
            public List<Scene> getScene() {
                return AbstractEditActivity.this.sceneList;
            }

            @Override
            public int getWidth() {
                return AbstractEditActivity.this.previewContainer.getWidth();
            }

            // UI work goes through runOnUiThread, but onExampleExported runs on whatever thread
            // calls onEnd. draftSaving takes precedence over any export choice. exportSelect is
            // reset afterwards, so each export choice is used by one callback only.
            @Override
            public void onEnd() {
                if (AbstractEditActivity.this.draftSaving) {
                    AbstractEditActivity.this.runOnUiThread(() -> exitAfterSave());
                } else if (AbstractEditActivity.this.exportSelect == ExportSelect.TEMPLATE_EXPORT) {
                    AbstractEditActivity.this.runOnUiThread(() -> exportTemplate());
                } else if (AbstractEditActivity.this.exportSelect == ExportSelect.EXAMPLE_EXPORT) {
                    AbstractEditActivity.this.runOnUiThread(() -> afterExampleExport());
                    AbstractEditActivity.this.onExampleExported();
                } else if (AbstractEditActivity.this.exportSelect == ExportSelect.EDIT_COVER) {
                    AbstractEditActivity.this.runOnUiThread(() -> editCover());
                }
                AbstractEditActivity.this.exportSelect = ExportSelect.DEFAULT_EXPORT;
            }
        });
        Intent intent = getIntent();
        exampleExport = intent.getBooleanExtra("example_export", false);
        boolean importExtra = intent.getBooleanExtra("example_import", false);
        exampleImport = importExtra;
        isNormalEdit = !exampleExport && !importExtra;
        // An example import needs template info from TemplateManager. Without it the activity
        // closes before any draft loading.
        if (importExtra && (templateInfo = TemplateManager.getInstance().getTemplateInfo()) == null) {
            finish();
            return;
        }
        // Draft loading is queued last, after the draft listener above is registered, so its end
        // callback has a receiver.
        DraftManager.getInstance().execute(new RunnablePriority(1, () -> initProject()));
    }

    /**
     * Slides the menu fragment panel in; hideMenuFragment slides it out.
     */
    private void showMenuPanel() {
        LinearLayout fragmentLayout = findView(R.id.ll_menu_fragment);
        fragmentLayout.setVisibility(View.VISIBLE);
        fragmentLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom));
    }

    private void hideMenuFragment() {
        LinearLayout fragmentLayout = findView(R.id.ll_menu_fragment);
        // isModified blocks a second slide-out while one is running. onAnimationEnd clears it
        // after hiding the fragment.
        if (fragmentLayout.getVisibility() != View.GONE && !isModified) {
            setMenuShown(false);
            isModified = true;
            Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
            findView(R.id.ll_menu_fragment).startAnimation(slideOut);
            slideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    editController.hideFragment();
                    isModified = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    private static void enableViewLater(View view) {
        view.setEnabled(true);
    }

    /**
     * Setting draftSaving makes the draft listener's onEnd take the save-and-exit path.
     */
    private void saveDraftAndExit() {
        draftSaving = true;
        onTitleChanged(getString(R.string.isDrafting));
        ShortVideoInfoImp shortVideoInfoImp = DraftManager.getInstance().getShortVideoInfoImp();
        // The draft name is overwritten only when a non-empty one was given.
        if (shortVideoInfoImp != null && !TextUtils.isEmpty(draftName)) {
            shortVideoInfoImp.setName(draftName);
        }
        DraftManager.getInstance().onSaveDraftAll();
    }

    public static void startEdit(Activity activity, int id) {
        startWithExampleFlags(activity, true, false, (ArrayList<Scene>) null, id);
    }

    private void refreshCurrentSceneLater() {
        seekToAndNotify(currentSceneIndex);
    }
    private boolean exampleImport, musicImported = false;
    private int keyCodeQ;

    /** Sticker/caption drag layer in preview. */
    private EditDragView editDragView;
    private ImageView floatPlayButton;
    /**
     * Builds the project from a template, a saved draft, or intent extras. The result is null
     * unless it comes from a template or a draft.
     */
    private ShortVideoInfoImp loadShortVideoInfo() {
        if (exampleImport) {
            return applyTemplate(templateInfo);
        } else {
            ShortVideoInfoImp shortVideoInfoImp = null;
            // -1 means no draft id was passed. If an id is passed but no draft is found, the
            // activity finishes and null is returned. The new-project path below also returns
            // null.
            int shortVideoId = getIntent().getIntExtra("intent_extra_short_id", -1);
            if (shortVideoId != -1) {
                shortVideoInfoImp = DraftManager.getInstance().queryOne(shortVideoId);
                if (shortVideoInfoImp == null) {
                    finish();
                    return null;
                } else {
                    shortVideoInfoImp.restoreData(this);
                }
            }

            if (shortVideoInfoImp != null) {
                // Scenes passed in the intent win. Next comes the EffectCache copy, and only then
                // the draft's own scene list.
                ArrayList<Scene> scenes = getIntent().getParcelableArrayListExtra("intent_extra_scene");
                if (scenes == null) {
                    scenes = EffectCache.getInstance().get("intent_extra_scene");//视频工程数据集合
                }
                if (scenes != null) {
                    sceneList = scenes;
                } else {
                    sceneList.clear();
                    sceneList.addAll(shortVideoInfoImp.getSceneList());
                }
                paramHandler.setShortVideoInfo(shortVideoInfoImp);
                exportConfig = shortVideoInfoImp.getExportConfiguration();
                uiConfig = shortVideoInfoImp.getUIConfiguration();
                // If either configuration is missing, both are replaced from the SDK and written
                // back into the draft. This keeps them a matched pair.
                if (uiConfig == null || exportConfig == null) {//两者存在一种为空则重新初始化
                    exportConfig = SdkEntry.getSdkService().getExportConfig();
                    uiConfig = SdkEntry.getSdkService().getUIConfig();
                    shortVideoInfoImp.setUIConfiguration(uiConfig);
                    shortVideoInfoImp.setExportConfiguration(exportConfig);
                }
            } else {
                if (getIntent().getBooleanExtra("typesetting", false)) {
                    sceneList = getIntent().getParcelableArrayListExtra("intent_extra_scene");
                    /*
                     * 重新加载已叠加到主工程的画中画列表
                     */
                    ArrayList<CollageInfo> mList = getIntent().getParcelableArrayListExtra("intent_extra_collections");
                    paramHandler.getCollageList().addAll(mList);
                    paramHandler.setCollages(mList);
                    /*
                     * 重新加载已叠加到主工程的特效列表
                     */
                    ArrayList<ExtEffectInfo> effectInfoList = getIntent().getParcelableArrayListExtra("intent_extra__effect");
                    if (effectInfoList != null && effectInfoList.size() > 0) {
                        for (int i = 0; i < effectInfoList.size(); i++) {
                            ExtEffectInfo effectInfo = effectInfoList.get(i);
                            //对于画中画的特效需要重新设置媒体工程和id
                            if (effectInfo.getApplyRange() == 0 && i - 1 <= mList.size() - 1) {
                                CollageInfo collageInfo = mList.get(i - 1);
                                effectInfo.setPIPMediaobject(collageInfo.getMediaObject());
                                ((EffectsTag) effectInfo.getTag()).setPipId(collageInfo.getId());
                            }
                            paramHandler.addEffect(effectInfo, false);
                        }
                    }
                } else {
                    sceneList = getIntent().getParcelableArrayListExtra("intent_extra_scene");
                }
                if (sceneList == null) {
                    sceneList = EffectCache.getInstance().get("intent_extra_scene");
                }
                String soundPath = getIntent().getStringExtra("intent_extra_music");
                // Only a path that exists on disk counts as imported music. This path reads the
                // first media of the first scene, so sceneList must not be empty.
                if (FileUtils.isExist(soundPath)) {
                    musicImported = true;
                    MediaObject object = sceneList.get(0).getAllMedia().get(0);
                    AnalyzerManager.getInstance().keyingSegment(this, object);
                }
                // Without the extra, the media proportion is 0.0f.
                paramHandler.setMediaProportion(getIntent().getFloatExtra("extra_media_proportion", 0.0f));
                //添加已保存的音乐
                if (selectedSound != null)
                    paramHandler.addSound(selectedSound, false);
                // A new project always takes its configurations from the SDK, never from a draft.
                exportConfig = SdkEntry.getSdkService().getExportConfig();
                uiConfig = SdkEntry.getSdkService().getUIConfig();
            }
            return shortVideoInfoImp;
        }
    }
    private void handleMorphResult(ActivityResultData result) {
        if(result!=null){
            Uri contentUri = result.getUris().get(0);
            int getFlags = result.getFlags();
            // Only the read and write grant bits are kept, because takePersistableUriPermission
            // accepts no other flags. Every other bit in the result flags is dropped.
            int writeFlags = (getFlags&(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            grantUriPermission(getPackageName(),contentUri,writeFlags);
            //获得长期访问的权限
            getContentResolver().takePersistableUriPermission(contentUri,writeFlags);
            MorphInfo morphInfo = MorphManager.getInstance().parsing(this,contentUri);
            if(morphInfo != null){
                // Preview rate, SDK export rate and export info fps are all set to the morph fps
                // so playback and export stay in step.
                videoView.setPreviewFrameRate(morphInfo.getFps());
                //导出帧率也必须与动画帧率一致
                SdkEntry.getSdkService().getExportConfig().setExportVideoFrameRate(morphInfo.getFps());
                configHolder.getExportInfo().setFps(morphInfo.getFps());

                // Edit type 1 applies the morph to the first media of the current scene. Edit type
                // 5 applies it to the selected collage, and does nothing if no item is selected.
                if(paramHandler.getEditType() == 1){
                    paramHandler.showTitle(getString(R.string.edit_menu_morph_add),1);
                    MediaObject mediaObject = getCurrentScene().getAllMedia().get(0);
                    mediaObject.setShowPointFs(new PointF(0,0), new PointF(0,0), new PointF(1,1), new PointF(1,1));
                    mediaObject.setAnimationList_2(morphInfo.getKeyframeList(mediaObject.getDuration(),true));
                    mediaObject.refresh();
                    VideoOb videoOb = (VideoOb) mediaObject.getTag();
                    // A VideoOb is created from the trim bounds when the tag is missing, so
                    // setImportMorph always has a target.
                    if(videoOb == null){
                        videoOb = new VideoOb(mediaObject.getTrimStart(),mediaObject.getTrimEnd(),
                                mediaObject.getTrimStart(),mediaObject.getTrimEnd(),mediaObject.getTrimStart(),mediaObject.getTrimEnd(), 0, null,1);
                        mediaObject.setTag(videoOb);
                    }
                    videoOb.setImportMorph(true);
                    dragMediaView.setMorphEnabled(false);
                    dragMediaView.setImportMorph(true);
                    thumbNailGroup.refresh();
                    editMenuFragment.updateMorphState(true);
                    paramHandler.setActiveMode(1);
                }else if (paramHandler.getEditType() == 5){
                    TimeDataInfo<Object> timeDataInfo = dataGroupView.getCurrentData();
                    if(timeDataInfo == null) return;

                    paramHandler.showTitle(getString(R.string.edit_menu_morph_add),5);
                    CollageInfo collageInfo = (CollageInfo) timeDataInfo.getData();
                    MediaObject mediaObject = collageInfo.getMediaObject();
                    mediaObject.setShowPointFs(new PointF(0,0), new PointF(0,0), new PointF(1,1), new PointF(1,1));
                    mediaObject.setAnimationList_2(morphInfo.getKeyframeList(mediaObject.getDuration(),true));
                    mediaObject.refresh();
                    collageInfo.setImportMorph(true);
                    editController.setDragEnabled(false);
                    editMenuFragment.updateMorphState(true);
                    paramHandler.setActiveMode(5);
                }
                // This re-renders at the current position so the new keyframes show at once.
                onPositionChanged(getCurrentPosition());
            }else {
                showToast2("文件格式不支持，请查看开发文档！");
            }
        }

    }
    private void prepareExport() {
        VideoConfig gifConfig = configHolder.getGifConfig();
        // An aspect ratio of 0 means unset, so it is derived from the video size. Multiplying by
        // 1.0f forces float division: 1920 x 1080 gives 1.777…, not 1.
        if (gifConfig.getAspectRatio() == 0) {
            gifConfig.setAspectRatio(configHolder.getExportInfo().getMinGIFSide(), videoView.getVideoWidth() * 1.0f / videoView.getVideoHeight());
        }
        exportVideo(exportConfig.isWatermark(), gifConfig, true);
        // The bottom panel is hidden only after export has been started.
        bottomPanel.setVisibility(View.GONE);
    }

    private void initDragViews() {
        dragMediaView = findView(R.id.drag_media);//拖拽区域+旋转角度
        dragBorderLineView = findView(R.id.dbl_view);//获得控件
        editController.setBorderView(dragBorderLineView);//关联拖拽的线框
        editDragView = findView(R.id.drag_sticker);
        faceView = findView(R.id.face_sticker);
        clipController.bindViews(editDragView, dragBorderLineView,this);
        clipController.bindFaceView(faceView);

        // Without ruler info (or before the draft is loaded), the sticker view keeps its default
        // visible area.
        ShortVideoInfoImp draft = DraftManager.getInstance().getShortVideoInfoImp();
        RulerInfo rulerInfo = draft == null ? null : draft.getRulerInfo();
        if (rulerInfo != null) {
            editDragView.setVisibleArea(rulerInfo.isVisibleArea());
        }
        clipController.setFrameListener(new EditController.FrameListener() {
            @Override
            public void onRedraw() {
                dataGroupView.invalidate();
            }

            @Override
            public void onEdit(boolean isTextEdit) {
                if (isTextEdit) {
                    editController.toggleSubtitleMenu(true);
                } else {
                    editController.showStickerEditor();//贴图类编辑
                }
            }

            @Override
            public void onEmptyChanged(boolean isEmpty) {
                setCoverVisible(!isEmpty);
                if (!isAudioMode) updateTimeData(dataGroupView.getCurrentData());
            }

            @Override
            public void onClickPosition(float x, float y) {
                // A tap outside the media clears the selection; -1 means no scene.
                if (!isInside(x, y))
                    selectScene(-1);
            }

            @Override
            public void onDelete() {
                onDeleteClick();
            }
        });
        dragMediaView.setListener(new EditDragMediaView.OnDragListener() {
            // edgeThreshold is the snap tolerance in pixels, for example 12 px at density 2.
            // holdMillis is how long a snap holds.
            final int edgeThreshold = CoreUtils.dpToPixel(6.0f);//吸边容差范围
            final int holdMillis = 1000;
            final RectF showRect = new RectF();
            long horTime, verTime;
            boolean wasHorAligned, wasVerAligned;

            /**
             * 父容器的宽度
             *
             * @return 宽度
             */
            @Override
            public float getWidth() {
                return previewContainer.getWidth();
            }

            /**
             * 父容器的高度
             *
             * @return 高度
             */
            @Override
            public float getHeight() {
                return previewContainer.getHeight();
            }

            @Override
            public void onTouchUp() {
                // Guide lines are cleared and edit mode 1 is restored when the finger lifts.
                dragBorderLineView.drawHorLine(false);
                dragBorderLineView.drawVerLine(false);
                setEditMode(1);
                onTouchFinished(true);
            }

            /**
             * 媒体矩形大小和位置调整
             *
             * @param rectF  那个当前显示媒体矩形内容
             * @param degree 旋转角度
             */
            @Override
            public boolean onRectChange(RectF rectF, float degree) {
                //第一步：转换成标准的矩形百分比形式
                showRect.set(rectF.left / previewContainer.getWidth(), rectF.top / previewContainer.getHeight(), rectF.right / previewContainer.getWidth(), rectF.bottom / previewContainer.getHeight());

                PointF center = dragMediaView.getCenter();
                // A guide is drawn while the media centre is within edgeThreshold of the view's
                // midline. horTime is refreshed on every event that does not snap. So snapping
                // lasts up to holdMillis after the last unsnapped event; then one event passes
                // through unsnapped and the timer restarts.
                boolean hor = Math.abs(center.x - dragMediaView.getWidth() / 2) < edgeThreshold;//判定水平方向上吸边范围
                boolean patch = false;
                boolean horReleased;
                if (hor && System.currentTimeMillis() - horTime < holdMillis) {//1s内保持居中吸附
                    // This centres the rect horizontally and keeps its width. For example, a width
                    // of 0.4 gives left 0.3 and right 0.7.
                    showRect.set((1 - showRect.width()) / 2, showRect.top, (1 + showRect.width()) / 2, showRect.bottom);
                    // The snapped fractions are scaled back to pixels so the drag view shows the
                    // snapped position, not the finger position.
                    dragMediaView.setMoveShowRect(showRect.left * previewContainer.getWidth(), showRect.top * previewContainer.getHeight(), showRect.right * previewContainer.getWidth(), showRect.bottom * previewContainer.getHeight());
                    horReleased = false;
                } else {
                    horTime = System.currentTimeMillis();
                    horReleased = true;
                }

                dragBorderLineView.drawHorLine(hor);

                boolean ver = Math.abs(center.y - dragMediaView.getHeight() / 2) < edgeThreshold;
                if (ver && System.currentTimeMillis() - verTime < holdMillis) {
                    showRect.set(showRect.left, (1 - showRect.height()) / 2, showRect.right, (1 + showRect.height()) / 2);
                    dragMediaView.setMoveShowRect(showRect.left * previewContainer.getWidth(), showRect.top * previewContainer.getHeight(), showRect.right * previewContainer.getWidth(), showRect.bottom * previewContainer.getHeight());
                } else {
                    verTime = System.currentTimeMillis();
                    // patch is true only when neither axis snapped on this event. It becomes the
                    // return value of onRectChange.
                    patch = horReleased;
                }

                dragBorderLineView.drawVerLine(ver);

                // Haptic feedback fires only on the transition into alignment, not on every move.
                // onDown clears both flags so each new touch can trigger it again.
                if (hor && !wasHorAligned || ver && !wasVerAligned)
                    TimeUtils.performSnapFeedback(AbstractEditActivity.this);

                wasHorAligned = hor;
                wasVerAligned = ver;

                applyRotation(degree);
                return patch;
            }

            private void applyRotation(float degree) {
                // currentIndex may be -1 or stale, so only a valid index touches a scene.
                if (currentIndex >= 0 && currentIndex < sceneList.size()) {
                    Scene scene = sceneList.get(currentIndex);
                    MediaObject mediaObject = scene.getAllMedia().get(0);
                    List<AnimationGroup> animations = mediaObject.getAnimGroupList();
                    boolean isAnimMode = animations != null && animations.size() > 0;

                    // Animated media take the transform through the animation path; static media
                    // get angle and rect set directly.
                    if (isAnimMode) {
                        applyMediaTransform(degree, showRect);
                    } else {
                        // The view's degree is negated and truncated for the media; for example,
                        // 30.7 becomes -30.
                        mediaObject.setShowAngle((int) -degree);
                        mediaObject.setShowRectF(showRect);
                    }

                    Object extObj = scene.getTag();
                    ExtSceneParam sceneParam;
                    // The background is refreshed only when the scene already has an
                    // ExtSceneParam. On first use, a new param is attached instead.
                    if (extObj instanceof ExtSceneParam) {
                        sceneParam = (ExtSceneParam) extObj;
                        TimeUtils.updateBackground(mediaObject, scene.getBackground(), sceneParam.getBgBlur(), getWidth(), getHeight());
                    } else {
                        sceneParam = new ExtSceneParam();
                        scene.setTag(sceneParam);
                    }

                    sceneParam.setAngle((int) -degree);
                    sceneParam.setMediaShowRectF(showRect);

                    // Keyframed media need their keyframes and thumbnails updated over the scene
                    // range. Static media only need refresh().
                    if (animations != null && animations.size() > 0) {
                        int[] range = getSceneRange(currentIndex);
                        keyFrameEditor.updateKeyframes(mediaObject, range, true);
                        keyFrameEditor.refreshKeyframes(getCurrentPosition(), mediaObject, range, dragMediaView);
                        thumbNailGroup.freshKeyframe(currentIndex);
                    } else {
                        mediaObject.refresh();
                    }
                }
            }

            /**
             * 根据四个端点的变化,调整四边形,旋转角度
             *
             * @param points 四个端点
             * @param degree 旋转角度
             */
            @Override
            public boolean onPointFChange(ArrayList<PointF> points, float degree) {
                // At least four points are required, ordered left-top, right-top, right-bottom,
                // left-bottom. Otherwise false is returned and nothing changes.
                if (currentIndex >= 0 && currentIndex < sceneList.size() && points != null && points.size() >= 4) {
                    PointF leftTop = points.get(0);
                    PointF rightTop = points.get(1);
                    PointF rightBottom = points.get(2);
                    PointF leftBottom = points.get(3);
                    Scene scene = sceneList.get(currentIndex);
                    MediaObject mediaObject = scene.getAllMedia().get(0);
                    int previewWidth = previewContainer.getWidth();
                    int previewHeight = previewContainer.getHeight();
                    // setShowPointFs takes left-bottom before right-bottom, so the last two points
                    // are swapped here. Each coordinate is divided by the container size, giving
                    // fractions.
                    mediaObject.setShowPointFs(new PointF(leftTop.x / previewWidth, leftTop.y / previewHeight), new PointF(rightTop.x / previewWidth, rightTop.y / previewHeight), new PointF(leftBottom.x / previewWidth, leftBottom.y / previewHeight)
                            , new PointF(rightBottom.x / previewWidth, rightBottom.y / previewHeight));
                    mediaObject.setShowAngle((int) -degree);

                    Object extObj = scene.getTag();
                    ExtSceneParam sceneParam;
                    if (extObj instanceof ExtSceneParam) {
                        sceneParam = (ExtSceneParam) extObj;
                        TimeUtils.updateBackground(mediaObject, scene.getBackground(), sceneParam.getBgBlur(), getWidth(), getHeight());
                    } else {
                        sceneParam = new ExtSceneParam();
                        scene.setTag(sceneParam);
                    }

                    sceneParam.setAngle((int) -degree);
                    List<AnimationGroup> animationGroupList = mediaObject.getAnimGroupList();
                    if (animationGroupList != null && animationGroupList.size() > 0) {
                        int[] range = getSceneRange(currentIndex);
                        keyFrameEditor.updateKeyframes(mediaObject, range, true);
                        keyFrameEditor.refreshKeyframes(getCurrentPosition(), mediaObject, range, dragMediaView);
                        thumbNailGroup.freshKeyframe(currentIndex);
                    } else {
                        mediaObject.refresh();
                    }
                    return true;
                }
                return false;
            }

            /**
             * 单击
             */
            @Override
            public void onClick(float x, float y) {
                isInside(x, y);
            }

            /**
             * 删除
             */
            @Override
            public void onDelete() {

            }

            /**
             * 按下
             */
            @Override
            public void onDown() {
                paramHandler.openMenu(getString(R.string.prompt_adjust_show));
                /*
                 * 将吸边标记重置
                 * */
                wasHorAligned = false;
                wasVerAligned = false;

                // Playback is paused so the preview frame stays still while adjusting.
                onVideoPause();
            }
        });
    }

    private void saveDraftInBackground() {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            boolean saved;

            @Override
            public void onBackground() {
                ShortVideoInfoImp info = DraftManager.getInstance().getShortVideoInfoImp();
                // In save mode 1 the draft is rolled back to its snapshot, and the draft manager
                // exits only if that succeeds. Any other mode saves a snapshot and always counts
                // as saved.
                if (editViewModel.getSaveMode() == 1) {
                    if (saved = info.reset2Snapshot()) {
                        DraftManager.getInstance().onExit();
                    }
                } else {
                    ShortVideoInfoImp shortVideoInfoImp = DraftManager.getInstance().getShortVideoInfoImp();
                    editViewModel.saveSnapshot(shortVideoInfoImp);
                    DraftManager.getInstance().onExit();
                    saved = true;
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // saved chooses between finishing with RESULT_CANCELED and falling back to
                // saveDraft2.
                if (saved) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                } else {
                    saveDraftAndExit();
                }
            }
        });
    }
    private int toolbarHeight;

    private void applyPreviewRect(MediaObject media) {
        int viewWidth = previewContainer.getWidth();
        int viewHeight = previewContainer.getHeight();
        int sceneStart = getSceneRange(currentIndex)[0];
        int timeInMs = getCurrentPosition();
        float offsetSec = MiscUtils.ms2s(timeInMs - sceneStart);

        Object tag = media.getTag();
        if (!(tag instanceof VideoOb)) {
            return;
        }
        VideoOb videoOb = (VideoOb) tag;
        MediaAnimParam animParam = videoOb.getAnimParam();
        if (animParam == null) {
            List<AnimationGroup> animGroups = media.getAnimGroupList();
            if (animGroups == null || animGroups.size() <= 0) {
                if (media.isShowByRectF()) {
                    RectF showRect = media.getShowRectF();
                    // An empty show rect is replaced with the full frame and refreshed, so the
                    // player and the drag view agree on the area.
                    if (showRect.isEmpty()) {
                        showRect = new RectF(0, 0, 1, 1);
                        media.setShowRectF(showRect);
                        media.refresh();
                    }
                    // Show rect values are fractions of the preview. With a left of 0.25 in a 1080
                    // px wide container, the left edge lands at 270 px.
                    RectF scaledRect = new RectF(
                            viewWidth * showRect.left,
                            viewHeight * showRect.top,
                            viewWidth * showRect.right,
                            viewHeight * showRect.bottom
                    );
                    // The angle is negated because the drag view's rotation runs opposite to the
                    // media's show angle.
                    dragMediaView.setData(scaledRect, -media.getShowAngle());
                } else {
                    ArrayList<PointF> points = new ArrayList<>();
                    points.add(new PointF(media.getLt().x * viewWidth, media.getLt().y * viewHeight));
                    points.add(new PointF(media.getRt().x * viewWidth, media.getRt().y * viewHeight));
                    points.add(new PointF(media.getRb().x * viewWidth, media.getRb().y * viewHeight));
                    points.add(new PointF(media.getLb().x * viewWidth, media.getLb().y * viewHeight));
                    dragMediaView.setData(points, -media.getShowAngle());
                }
                dragMediaView.setImportMorph(((VideoOb) media.getTag()).isImportMorph());
            } else {
                // The media carries animation groups but no keyframe parameters, so the frame is
                // taken from the normal position update instead.
                onPositionChanged(getCurrentPosition());
            }
        } else {
            int frameCount = animParam.getList().size();
            // Find the last keyframe that starts at or before the current time
            animFrameIndex = 0;
            // Steps past every keyframe whose start time is at or before the offset. It stops at
            // the first one that starts later, so the frame in effect is one index back.
            while (animFrameIndex < frameCount && !(animParam.getList().get(animFrameIndex).getAnimationObject().getAtTime() > offsetSec)) {
                animFrameIndex++;
            }
            // Clamped into [0, frameCount - 1]. With keyframes at 0, 1.5 and 3 s and an offset of
            // 2.0 s, the loop stops at 2 and this gives 1. An offset before the first keyframe, or
            // after the last, is held to the first or last frame.
            animFrameIndex = Math.max(0, Math.min(frameCount - 1, animFrameIndex - 1));
            MediaAnimParam.IFrame currentFrame = animParam.getList().get(animFrameIndex);
            float angle = currentFrame.getDstAngle();
            // Takes the animation object from the first group at the same index as the keyframe,
            // so both lists must stay in the same order and have the same length.
            AnimationObject animObj = media.getAnimGroupList().get(0).getAnimationObjectList().get(animFrameIndex);

            PointF topLeft = new PointF(animObj.getLt().x * viewWidth, animObj.getLt().y * viewHeight);
            PointF bottomRight = new PointF(animObj.getRb().x * viewWidth, animObj.getRb().y * viewHeight);
            PointF center1 = new PointF((topLeft.x + bottomRight.x) * 0.5f, (topLeft.y + bottomRight.y) * 0.5f);

            Matrix matrix1 = new Matrix();
            // Rotates the corners about the rect centre by the negated keyframe angle, so the drag
            // frame lines up with the rendered rotation.
            matrix1.setRotate(-angle, center1.x, center1.y);
            float[] mappedPoints1 = new float[2];
            float[] srcPoint1 = new float[2];
            float[] srcPoint2 = new float[2];
            srcPoint1[0] = topLeft.x;
            srcPoint1[1] = topLeft.y;
            srcPoint2[0] = bottomRight.x;
            srcPoint2[1] = bottomRight.y;
            float[] mappedPoints2 = new float[2];
            matrix1.mapPoints(mappedPoints1, srcPoint1);
            matrix1.mapPoints(mappedPoints2, srcPoint2);
            RectF rotatedRect = new RectF(mappedPoints1[0], mappedPoints1[1], mappedPoints2[0], mappedPoints2[1]);

            AnimationObject originalAnim = currentFrame.getAnimationObject();
            PointF origTopLeft = new PointF(originalAnim.getLt().x * viewWidth, originalAnim.getLt().y * viewHeight);
            PointF origBottomRight = new PointF(originalAnim.getRb().x * viewWidth, originalAnim.getRb().y * viewHeight);
            PointF center2 = new PointF((origTopLeft.x + origBottomRight.x) * 0.5f, (origTopLeft.y + origBottomRight.y) * 0.5f);

            Matrix matrix2 = new Matrix();
            matrix2.setRotate(-currentFrame.getAngle(), center2.x, center2.y);
            float[] mappedOrig1 = new float[2];
            float[] mappedOrig2 = new float[2];
            float[] srcOrig1 = new float[2];
            float[] srcOrig2 = new float[2];
            srcOrig1[0] = origTopLeft.x;
            srcOrig1[1] = origTopLeft.y;
            srcOrig2[0] = origBottomRight.x;
            srcOrig2[1] = origBottomRight.y;
            matrix2.mapPoints(mappedOrig1, srcOrig1);
            matrix2.mapPoints(mappedOrig2, srcOrig2);

            // Casting to int truncates each corner, so pixelScale is a whole pixel width of the
            // rotated original keyframe rect.
            Rect origRect = new Rect((int) mappedOrig1[0], (int) mappedOrig1[1], (int) mappedOrig2[0], (int) mappedOrig2[1]);
            pixelScale = origRect.width();
            dragMediaView.setData(rotatedRect, angle - media.getShowAngle());
            dragMediaView.setImportMorph(((VideoOb) media.getTag()).isImportMorph());
        }
    }

    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        // The flag is set before finishEdit runs.
        draftSaving = true;
        finishEdit();
    }

    final void animateToolbar(boolean hide) {
        ValueAnimator animator;
        // If the toolbar is shown and already at full height, only a relayout is done. Hiding a
        // toolbar that is already at height 0 does nothing.
        if (!hide && dataGroupContainer.getLayoutParams().height == toolbarHeight) {
            dataGroupContainer.getLayoutParams().height = toolbarHeight;
            dataGroupContainer.requestLayout();
        } else if (!hide || dataGroupContainer.getLayoutParams().height != 0) {
            if (hide) {
                animator = ValueAnimator.ofInt(toolbarHeight, 0);
            } else {
                animator = ValueAnimator.ofInt(0, toolbarHeight);
            }
            animator.addUpdateListener(animation -> onToolbarAnimUpdate(animation));
            animator.setDuration(200);
            animator.start();
        }
    }

    private void prepareVideo(VirtualVideo virtualVideo, boolean isManuallySaved) {
        float totalDuration = 0;
        for (Scene scene : sceneList) {
            virtualVideo.addScene(scene);
            totalDuration += scene.getDuration();
        }
        // Scenes must all be added before the preview is loaded, so it sees the full timeline.
        DataManager.loadPreview(virtualVideo, paramHandler, 0, isManuallySaved);
        FaceEngine.getInstance().initDetector(this, FaceDetector.FaceDetectMode.MOBILE_DETECT_MODE_IMAGE);
        AnalyzerManager.getInstance().extraMedia(sceneList, isManuallySaved);
        int resolvedFps = FrameRateHelper.resolveFrameRate(sceneList, paramHandler.getFrameRateSetting(), videoView);
        // A negative result leaves the export frame rate unchanged. It is written only for
        // manually saved drafts.
        if (resolvedFps > -1 && isManuallySaved) {
            configHolder.getExportInfo().setFps(resolvedFps);
        }
        if (paramHandler.getEnding() != null && paramHandler.getEndingCaption() != null) {
            // The ending caption covers the last ENDING_DURATION of the summed scene durations.
            paramHandler.getEndingCaption().getCaptionObject().setTimelineRange(totalDuration - TimelineConstants.ENDING_DURATION, totalDuration);
        }
    }

    private void updateDragRect(MediaObject media) {
        int viewWidth = previewContainer.getWidth();
        int viewHeight = previewContainer.getHeight();
        if (media.isShowByRectF()) {
            RectF showRect = ObjectRectHelper.getShowRect(media, viewWidth, viewHeight);
            if (showRect.isEmpty()) {
                showRect = new RectF(0, 0, 1, 1);
                media.setShowRectF(showRect);
                media.refresh();
            } else if (media.getShowRectF() != null && !media.getShowRectF().isEmpty()) {
                showRect = media.getShowRectF();
            }
            RectF scaledRect = new RectF(
                    viewWidth * showRect.left,
                    viewHeight * showRect.top,
                    viewWidth * showRect.right,
                    viewHeight * showRect.bottom
            );
            dragMediaView.setData(scaledRect, -media.getShowAngle());
        } else {
            ArrayList<PointF> points = new ArrayList<>();
            points.add(new PointF(viewWidth * media.getLt().x, viewHeight * media.getLt().y));
            points.add(new PointF(viewWidth * media.getRt().x, viewHeight * media.getRt().y));
            points.add(new PointF(viewWidth * media.getRb().x, viewHeight * media.getRb().y));
            points.add(new PointF(viewWidth * media.getLb().x, viewHeight * media.getLb().y));
            dragMediaView.setData(points, -media.getShowAngle());
        }
        // Any non-null tag is cast to VideoOb here, so tags on these media must be of that type.
        if (media.getTag() != null) {
            dragMediaView.setImportMorph(((VideoOb) media.getTag()).isImportMorph());
        }
    }

    private void onToolbarAnimUpdate(ValueAnimator valueAnimator) {
        dataGroupContainer.getLayoutParams().height = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        dataGroupContainer.requestLayout();
    }

    private void pauseAndRebuildPreview(boolean disableFrameRate, int positionMs) {
        onVideoPause();
        float start = TimeUtils.toSeconds(positionMs);
        // The flag is inverted here: disabling the frame rate means passing false to
        // rebuildPreview.
        rebuildPreview(!disableFrameRate, start);
    }

    private void onProgress(int progress) {
        // Position and scroll use the value clamped to [0, duration]. The full-screen bar uses the
        // raw value.
        int clamped = Math.max(0, Math.min(progress, duration));
        onPositionChanged(clamped);
        ThumbHorizontalScrollView thumbHorizontalScrollView = thumbScrollView;
        thumbHorizontalScrollView.appScrollTo(thumbHorizontalScrollView.getScrollX(clamped), false);
        if (floatingPlayback) {
            // The bar position is scaled to its maximum. For example, progress 30000 of 60000 ms
            // with a max of 1000 gives 500.
            progressBar.setProgress((int) ((progress * 1.0f / duration) * this.progressBar.getMax()));
        }
    }

    private void updateKeyFrames(boolean hasKeyframe) {
        if (currentIndex >= 0 && keyFrameEditor != null) {
            // When an ending is present, the last scene is skipped, so keyframes are never applied
            // to it.
            if (paramHandler.getEnding() == null || currentIndex < sceneList.size() - 1) {
                if (currentIndex < sceneList.size()) {
                    Scene scene = sceneList.get(currentIndex);
                    MediaObject media = scene.getAllMedia().get(0);
                    int[] sceneRange = getSceneRange(currentIndex);
                    // If there is no keyframe and the show rect is empty, the core show rect is
                    // restored before the keyframe is applied, so the editor works on a real area.
                    if (!hasKeyframe && media.getShowRectF().isEmpty() && media.isShowByRectF()) {
                        media.setShowRectF(media.getCoreShowRectF());
                    }
                    keyFrameEditor.applyKeyframe(media, sceneRange, hasKeyframe);
                    keyFrameEditor.refreshDragView(getCurrentPosition(), media, sceneRange, dragMediaView);
                    thumbNailGroup.freshKeyframe(currentIndex);
                    setEditMode(1);
                }
            }
        }
    }

    private void initFullScreenViews() {
        floatPlayButton = (ImageView) findView(R.id.btn_full_play);
        positionText = (TextView) findView(R.id.tv_current_time);
        timeText = (TextView) findView(R.id.tv_total_time);
        progressBar = (ExtSeekBar2) findView(R.id.sb_time);
        floatPlayButton.setOnClickListener(view -> onPreviewTouch(view));
        findView(R.id.btn_full).setOnClickListener(view -> onPauseClick(view));
        progressBar.setHidePrompt();
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean wasPlaying = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // This is the inverse of onProgress's mapping: a bar value of 500 of 1000 over
                    // 60000 ms seeks to 30000 ms.
                    int newPosition = (int) ((progress * 1.0f / progressBar.getMax()) * duration);
                    seekTo(newPosition);
                    positionText.setText(formatTime(currentSeekPosition));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback state is captured before pausing, so a drag resumes only if the video
                // was playing when it started.
                wasPlaying = isPlaying();
                onVideoPause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (wasPlaying) {
                    onVideoStart();
                }
                if (isPlaying()) {
                    // Removes any pending message 26 before rescheduling, so repeated drags leave
                    // exactly one timer of 5 s.
                    uiHandler.removeMessages(26);
                    uiHandler.sendEmptyMessageDelayed(26, 5000L);
                }
            }
        });
        findView(R.id.ll_full_screen).setOnClickListener(view -> toggleControls(view));
    }

    private void refreshDataGroup() {
        dataGroupView.invalidate();
    }

    /** The media picked for a new picture-in-picture (request 612) is added at the playhead and selected, as a frozen frame is. */
    private void onPipPicked(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            MediaObject media = (MediaObject) data.getParcelableArrayListExtra("album_result").get(0);
            float start = TimeUtils.msToSeconds(getCurrentPosition());
            media.setTimelineRange(start, start + media.getDuration());
            CollageInfo info = new CollageInfo(media, null, null);
            DataManager.upInsertCollage(virtualVideo, info, paramHandler.addCollage(info, false));
            selectScene(info.getId());
        }
    }

    private void onAlbumResult(int resultCode, Intent data) {
        // Only the first returned media is used.
        if (resultCode == RESULT_OK && data != null) {
            List<MediaObject> resultList = data.getParcelableArrayListExtra("album_result");
            MediaObject newMedia = resultList.get(0);
            if (newMedia != null) {
                if (currentIndex >= 0 && currentIndex < sceneList.size()) {
                    int[] sceneRange = getSceneRange(currentIndex);
                    ArrayList<StickerInfo> stickers = paramHandler.getStickerList();
                    for (int i = 0; i < stickers.size(); i++) {
                        StickerInfo sticker = stickers.get(i);
                        // Only stickers lying wholly inside the replaced scene's range are
                        // dropped, from both the parameter store and the face sticker handler.
                        if (sticker.getStart() >= sceneRange[0] && sticker.getEnd() <= sceneRange[1]) {
                            paramHandler.removeSticker(sticker);
                            FaceStickerHandler.getInstance().removeSticker(sticker);
                        }
                    }
                    MediaObject oldMedia = sceneList.get(currentIndex).getAllMedia().get(0);
                    // The old media's state is copied onto the new media before the new scene is
                    // built around it.
                    syncMediaState(newMedia, oldMedia, false);
                    Scene oldScene = sceneList.get(currentIndex);
                    ExtSceneParam oldParam = (ExtSceneParam) oldScene.getTag();
                    Scene newScene = VirtualVideo.createScene();
                    ExtSceneParam newParam = new ExtSceneParam();
                    if (oldParam != null) {
                        newParam.setBgBlur(oldParam.getBgBlur());
                        newParam.setBgPath(oldParam.getBgPath());
                        newParam.setColor(oldParam.getColor());
                    } else {
                        newParam.setBgBlur(-1f);
                        newParam.setBgPath(null);
                        newParam.setColor(0);
                    }
                    newScene.setTag(newParam);
                    // A background with the same path as the old media is treated as a blurred
                    // copy of the clip itself, so it is rebuilt from the new media. Otherwise a
                    // set background path keeps the old background, and failing that the old
                    // colour is kept.
                    if (oldScene.getBackground() != null && oldScene.getBackground().getMediaPath().equals(oldMedia.getMediaPath())) {
                        try {
                            MediaObject bgCopy = new MediaObject(newMedia.getMediaPath());
                            newParam.setBgPath(bgCopy.getMediaPath());
                            TimeUtils.applyBlurBackground(newMedia, bgCopy, newParam.getBgBlur(), previewContainer.getWidth(), previewContainer.getHeight());
                            newScene.setBackground(bgCopy);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    } else if (!TextUtils.isEmpty(newParam.getBgPath())) {
                        newScene.setBackground(oldScene.getBackground());
                    } else {
                        newScene.setBackground(oldScene.getBackgroundColor());
                    }
                    newScene.addMedia(newMedia);
                    newScene.setTransition(oldScene.getTransition());
                    setEditTip(getString(R.string.edit_menu_replace), 36);
                    int durationDiff = TimeUtils.toMilliseconds(newMedia.getDuration() - oldMedia.getDuration());
                    int[] rangeAfterDelete = getSceneRange(currentIndex);
                    // Everything after the old scene's end moves by the length change. For
                    // example, replacing a 5 s clip with an 8 s one shifts it by 3000 ms. The
                    // range is still the old scene's because the list is replaced only below.
                    paramHandler.shiftData(rangeAfterDelete[1], rangeAfterDelete[1], durationDiff, rangeAfterDelete[1], getDuration(), durationDiff);
                    // Keeps the old identifier so data bound by identifier stays attached after
                    // the swap.
                    newScene.identifier = oldScene.identifier;
                    sceneList.set(currentIndex, newScene);
                    ensureVideoTag(newScene.getAllMedia().get(0), 0, null);
                    thumbNailGroup.replace(currentIndex, newScene);
                    MediaCopyHelper.bindScenes(paramHandler.getSceneDataList(), sceneList);
                    setLoopEnabled(true);
                    prepareEditMode();
                    setEditMode(1);
                }
            }
        }
    }

    private void ensureVideoTag(MediaObject media, int position, ExtPicInfo picInfo) {
        if (media.getTag() == null) {
            // Only untagged media get a tag. All three start/end pairs are seeded from the current
            // trim range.
            media.setTag(new VideoOb(media.getTrimStart(), media.getTrimEnd(), media.getTrimStart(), media.getTrimEnd(), media.getTrimStart(), media.getTrimEnd(), position, picInfo, 1));
        }
    }
    private LinearLayout trackLayout;
    private TimelineView timeRuler;
    private CaptionRefreshHelper callbackHelper;
    private ImageView fullscreenButton;
    private ActivityResultLauncher<OpenDocumentRequest> cropLauncher;
    private int thumbWidth;
    private int thumbHeight;
    private int itemMargin;
    private int screenWidth;
    private int screenHeight;
    private float previewRatio;
    private int lastScrollX;
    private boolean isPrepared;

    /**
     * 初始化编辑管理器及菜单回调
     */
    @SuppressWarnings("unchecked")
    private void initManager() {
        previewContainer = (FrameLayout) findView(R.id.linear_container);

        dataGroupContainer = (LinearLayout) findView(R.id.ll_data_group);
        // The undo and redo buttons are handed to ParamHandler, which owns the edit history used
        // by the listener below.
        paramHandler = new ParamHandler(this, findView(R.id.btn_undo), findView(R.id.btn_reduction));
        paramHandler.setListener(new ParamHandler.EditorListener() {

            private void restartDataSelection() {
                if (dataGroupView != null) {
                    TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
                    // The selected id is read before start() rebuilds the group, so the same item
                    // can be reselected afterwards. When nothing is selected, 0 is used.
                    int id = dataInfo != null ? dataInfo.getId() : 0;
                    dataGroupView.start(paramHandler, null);
                    dataGroupView.setSelectId(id);
                }
            }

            private void invalidateDataGroup() {
                dataGroupView.invalidate();
            }

            @Override
            public void onLoopChanged(boolean overDuration) {
                AbstractEditActivity.this.setLoopEnabled(overDuration);
            }

            @Override
            public void onRatioChanged(float ratio) {
                onVideoPause();
                applyPreviewRatio(ratio);
                if (editMenuFragment != null)
                    editMenuFragment.updateRatioSelection(paramHandler.getPreviewRatio());
            }

            /**
             * 撤销/还原后刷新场景列表，锁定尺寸或角度时沿用原有的显示区域和角度
             * @param list
             */
            @Override
            public void onSceneListRestored(ArrayList<Scene> list) {

                boolean lockSize = dragMediaView.isLockSize();
                boolean lockAngle = dragMediaView.isLockAngle();
                // Lock handling runs only when the restored list has as many scenes as the current
                // one and size or angle is locked. It must run before sceneList is cleared below,
                // because it reads the current scenes.
                if (sceneList.size() == list.size() && (lockSize || lockAngle)) {
                    for (int i = 0; i < list.size(); i++) {
                        Scene scene = list.get(i);
                        MediaObject media = scene.getAllMedia().get(0);
                        MediaObject current = sceneList.get(i).getAllMedia().get(0);
                        if (media == null || current == null)
                            continue;

                        // The first path mismatch stops the loop, so that scene and every later
                        // one keep their restored rectangle and angle unchanged.
                        if (!media.getMediaPath().equals(current.getMediaPath()))
                            break;

                        ExtSceneParam param;
                        if (scene.getTag() instanceof ExtSceneParam)
                            param = (ExtSceneParam) scene.getTag();
                        else {
                            param = new ExtSceneParam();
                            scene.setTag(param);
                        }
                        // The restored media's own angle and rectangle are stored in the scene tag
                        // first; the locked values below then overwrite them only for the locked
                        // property.
                        param.setAngle(media.getShowAngle());
                        param.setMediaShowRectF(media.getShowRectF());
                        if (lockSize) {
                            media.setShowRectF(current.getShowRectF());
                            if (media.getAnimGroupList() != null && media.getAnimGroupList().size() > 0) {
                                applyMediaTransform(media.getAngle(), current.getShowRectF());
                            } else
                                media.setShowRectF(current.getShowRectF());
                            media.refresh();
                            param.setMediaShowRectF(current.getShowRectF());
                        }
                        if (lockAngle) {
                            media.setShowAngle(current.getShowAngle());
                            param.setAngle(current.getShowAngle());
                            MediaObject bg = scene.getBackground();
                            if (param.getBgBlur() != -1 && bg != null)
                                bg.setShowAngle(TimeUtils.normalizeAngle(current.getShowAngle()));
                        }
                    }

                }
                // The list is refilled in place rather than replaced, so every holder of this same
                // list object, including getSceneList(), sees the restored scenes.
                sceneList.clear();
                sceneList.addAll(list);

                // A refresh is requested only in edit mode 1, which also re-prepares the edit
                // state.
                setNeedRefresh(paramHandler.getEditMode() == 1);
                if (paramHandler.getEditMode() == 1)
                    prepareEditMode();
                thumbNailGroup.undoReduction(list);
                thumbNailGroup.refreshView();
                dispatchPosition(getCurrentPosition());

                // Removing before sending collapses repeated restore or delete requests into a
                // single message 34, handled 100 ms after the last one.
                uiHandler.removeMessages(34);
                uiHandler.sendEmptyMessageDelayed(34, 100);
            }

            @Override
            public void onInvalidateData() {
                // The redraw is posted to the UI thread, so this may be called from another
                // thread. It applies only in edit mode 5.
                if (dataGroupView != null && paramHandler.getEditMode() == 5)
                    runOnUiThread(this::invalidateDataGroup);
            }

            @Override
            public boolean isMenuHidden() {
                return findView(R.id.ll_menu_fragment).getVisibility() == View.GONE;
            }

            /**
             * @param loopBg  1 循环，2 不循环，其它仅刷新预览
             * @param restart 为true时清除选中项并暂停
             */
            @Override
            public void onDataRemoved(int loopBg, boolean restart) {
                if (restart) {
                    dataGroupView.setIndex(-1);
                    timeLineView.setIndex(-1);
                    onDataItemClick(-1, 0, -1);
                    onVideoPause();
                } else {
                    clipController.clearSelection();
                    refreshTimelines(false);
                    if (dataGroupContainer.getVisibility() == View.VISIBLE)
                        dataGroupView.start(paramHandler, null);
                    // A loopBg of 1 turns looping on and 2 turns it off. Any other value only
                    // refreshes the preview.
                    if (loopBg == 1)
                        onLoopChanged(true);
                    else if (loopBg == 2)
                        onLoopChanged(false);
                    else
                        videoView.refresh();

                    if (paramHandler.getEditMode() == 6) {
                        uiHandler.removeMessages(34);
                        uiHandler.sendEmptyMessageDelayed(34, 100);
                    }
                }
            }

            /**
             * @param timeDataInfo
             * @param uniqueId     小于0时整体刷新
             */
            @Override
            public void onDataItemChanged(TimeDataInfo timeDataInfo, int uniqueId) {
                if (dataGroupContainer.getVisibility() == View.VISIBLE) {
                    // A null item or a negative id redraws the whole data group instead of
                    // updating one item.
                    if (timeDataInfo != null && uniqueId >= 0) {
                        dataGroupView.setDataItem(timeDataInfo, uniqueId);
                    } else {
                        dataGroupView.invalidate();
                    }
                }
            }

            @Override
            public void onInvalidateTimeline() {
                if (thumbNailGroup != null) {
                    // The message is removed before it is sent, so at most one timeline refresh is
                    // pending at a time.
                    uiHandler.removeMessages(29);
                    uiHandler.sendEmptyMessage(29);
                }
            }

            @Override
            public int getCurrentPosition() {
                return AbstractEditActivity.this.getCurrentPosition();
            }

            @Override
            public void onDataGroupChanged(boolean reDraw) {
                // Nothing happens while the data group container is hidden. reDraw rebuilds the
                // group and keeps the selection; otherwise message 28 is queued once.
                if (dataGroupContainer == null || dataGroupContainer.getVisibility() != View.VISIBLE)
                    return;
                if (reDraw) {
                    runOnUiThread(this::restartDataSelection);
                } else {
                    uiHandler.removeMessages(28);
                    uiHandler.sendEmptyMessage(28);

                }
            }

            @Override
            public FrameLayout getContainer() {
                return previewContainer;
            }

            @Override
            public VirtualVideoView getEditor() {
                return videoView;
            }

            @Override
            public VirtualVideo getEditorVideo() {
                return virtualVideo;
            }


            @Override
            public List<Scene> getSceneList() {
                return sceneList;
            }

            @Override
            public void onSeekTo(int position, boolean refresh) {
                AbstractEditActivity.this.onSeekTo(position, refresh);
            }

            @Override
            public void selectScene(int position) {
                AbstractEditActivity.this.selectScene(position);
            }

        });
        editController = new EditMenuHandler(this, findView(R.id.ll_root), paramHandler, getSupportFragmentManager(), menuHost = new EditMenuHandler.EditMenuHost() {
            @Override
            public boolean hasTrackAtPosition() {
                return isSceneValid(getCurrentPosition());
            }

            @Override
            public void onVolumeClick() {
                // This value holds the current edit mode. Mode 1 acts on the selected main-track
                // scene and mode 5 acts on the selected collage; other modes only refresh the
                // volume icon.
                int loopBg = paramHandler.getEditMode();
                if (loopBg == 1) {
                    if (currentIndex < 0 || currentIndex >= sceneList.size())
                        return;
                    setEditTip(getString(R.string.prompt_adjust_volume), 1);

                    MediaObject current = sceneList.get(currentIndex).getAllMedia().get(0);
                    VideoOb ob = (VideoOb) current.getTag();
                    if (ob == null) {

                        ob = VideoOb.createVideoOb(current.getMediaPath());
                        current.setTag(ob);
                    }
                    // This toggles mute on the current scene. If it is audible, it is muted;
                    // otherwise the level saved in VideoOb is restored, and a saved level of 0 is
                    // first raised to 100 so unmuting is always audible.
                    if (current.getMixFactor() > 0) {
                        current.setMixFactor(0);
                        paramHandler.setVolume(0);
                    } else {
                        if (ob.getMixFactor() == 0)
                            ob.setMixFactor(100);

                        current.setMixFactor(ob.getMixFactor());
                        paramHandler.setVolume(100);
                        paramHandler.setMuted(false);
                    }
                    refreshPreview();

                    setEditMode(1);
                } else if (loopBg == 5) {
                    TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
                    if (dataInfo == null)
                        return;
                    int index = dataInfo.getIndex();
                    CollageInfo collageInfo = paramHandler.getCollage(index);
                    if (collageInfo != null) {
                        MediaObject current = collageInfo.getMediaObject();
                        VideoOb ob = (VideoOb) current.getTag();

                        if (ob == null) {
                            ob = VideoOb.createVideoOb(current.getMediaPath());
                            current.setTag(ob);
                        }
                        if (current.getMixFactor() > 0) {
                            current.setMixFactor(0);
                        } else {
                            current.setMixFactor(ob.getMixFactor());
                        }
                    }
                    // In mode 5, playback is restarted after the toggle while isLocked is set.
                    if (isLocked) {
                        onVideoStart();
                    }
                    setEditMode(1);
                }
                if (editMenuFragment == null)
                    editMenuFragment = editController.getMenuFragment();
                if (editMenuFragment != null)
                    editMenuFragment.updateVolumeIcon();
            }

            @Override
            public Object getCurrentObject(boolean current) {
                return AbstractEditActivity.this.getCurrentDataObject(current);
            }

            @Override
            public void onSwitchTrack(boolean split) {
                if (split) {
                    TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
                    if (dataInfo == null)
                        return;
                    setEditTip(getString(R.string.prompt_switch_spindle), 38);

                    CollageInfo collageInfo = paramHandler.getCollage(dataInfo.getIndex());

                    editMenuFragment.setMenuState(4, 0);

                    paramHandler.removeCollage(collageInfo, false);
                    editController.refreshMenu();

                    int index = resolveCurrentIndex();
                    // When ending info exists, an index at or beyond the last scene is clamped to
                    // the last scene before its range is read.
                    if (paramHandler.getEndingInfo() != null && index >= sceneList.size() - 1)
                        index = sceneList.size() - 1;
                    int[] range = getSceneRange(index);
                    int currentTime = getCurrentPosition();
                    int startTime = range[0], endTime = range[1];
                    // 超过当前场景一半时插入到其后面
                    if (currentTime - startTime >= (endTime - startTime) / 2) {
                        index += 1;
                        startTime = endTime;
                    }
                    // The total duration is captured before the scene is added, so insertDuration
                    // receives the length as it was before the insert.
                    int last = duration;
                    ArrayList<Scene> list = new ArrayList<>();
                    MediaObject object = collageInfo.getMediaObject().copy();

                    // A hidden collage keeps its visible alpha of 1 in the VideoOb tag and is
                    // drawn with alpha 0, so it can be shown again later. The VideoOb is created
                    // on demand when the copy has no tag.
                    if (!collageInfo.isVisible()) {
                        object.setAlpha(1f);
                        VideoOb ob = (VideoOb) object.getTag();
                        if (ob == null) {
                            ob = VideoOb.createVideoOb(object.getMediaPath());
                            object.setTag(ob);
                        }
                        ob.setVisible(false);
                        ob.setAlpha(object.getAlpha());
                        object.setAlpha(0f);
                    }
                    // Clearing the timeline range removes the collage placement, so the copy plays
                    // as an ordinary main-track scene.
                    object.setTimelineRange(0f, 0f);
                    Scene scene = VirtualVideo.createScene();
                    scene.addMedia(object);
                    configureSceneMedia(scene);
                    list.add(scene);
                    int sceneDuration = TimeUtils.toMilliseconds(scene.getDuration()) + 0;
                    sceneList.add(index, scene);
                    VideoOb ob = (VideoOb) object.getTag();
                    if (ob != null) {
                        ensureVideoTag(scene.getAllMedia().get(0), ob.isExtPic, ob.getExtpic());
                    } else
                        ensureVideoTag(scene.getAllMedia().get(0), 0, null);
                    thumbNailGroup.addSceneList(list, index);

                    // The start time of the inserted scene is kept in currentSceneIndex here, and
                    // seekToCurrentScene later seeks to that value as a timeline position.
                    currentSceneIndex = getSceneRange(index)[0];
                    thumbNailGroup.startLoadPicture(1);

                    paramHandler.insertDuration(startTime, last, sceneDuration);
                    // The seek is posted to the scroll view's queue, so it runs only after this
                    // handler returns and the new thumbnails have been added.
                    thumbScrollView.post(this::seekToCurrentScene);
                } else {
                    int index = thumbNailGroup.getIndex();
                    setCurrentIndex(index);

                    if (isSelectionInvalid())
                        return;

                    setEditTip(getString(R.string.prompt_switch_pip), 39);
                    boolean isOkPip = false;
                    // Switching to picture-in-picture needs at least two main scenes, or at least
                    // three when ending info is present. Otherwise only a toast is shown.
                    if (sceneList.size() > 1 && paramHandler.getEndingInfo() == null)
                        isOkPip = true;
                    else if (paramHandler.getEndingInfo() != null && sceneList.size() > 2)
                        isOkPip = true;

                    if (!isOkPip) {
                        showToast2(getString(R.string.error_switch));
                        return;
                    }
                    int[] inPoint = getSceneRange(currentIndex);
                    // The removal is recorded while the scene is still in the list, because
                    // getSceneRange reads the scene's span from the list.
                    paramHandler.recordRemove(inPoint[0], inPoint[1], 0, inPoint[1], duration, inPoint[0] - inPoint[1]);
                    Scene scene = sceneList.remove(currentIndex);
                    thumbNailGroup.delete(currentIndex);
                    prepareEditMode();
                    int startTime;
                    if (currentIndex > 0)
                        startTime = getSceneRange(currentIndex - 1)[1];
                    else
                        startTime = 0;

                    seekToAndNotify(startTime);
                    MediaObject object = scene.getAllMedia().get(0).copy();
                    // The picture-in-picture copy takes over the removed scene's old time span,
                    // converted from milliseconds to seconds.
                    object.setTimelineRange(TimeUtils.toSeconds(inPoint[0]), TimeUtils.toSeconds(inPoint[1]));


                    CollageInfo collageInfo = new CollageInfo(object, null, null);
                    collageInfo.setAddTextOriginalImageUrl(object.getMediaPath());
                    // A main scene whose media has alpha 0 counts as hidden. The collage stores
                    // alpha 1 and is marked invisible, while the object itself stays at 0.
                    if (scene.getAllMedia().get(0).getAlpha() == 0) {
                        object.setAlpha(1.0f);
                        collageInfo.setVisible(false);
                        collageInfo.setAlpha(object.getAlpha());
                        object.setAlpha(0.0f);
                    }
                    paramHandler.addCollage(collageInfo, false);
                }
                refreshTimelines(false);

                setLoopEnabled(true);
                setEditMode(1);
            }

            private void seekToCurrentScene() {
                seekToAndNotify(currentSceneIndex);
            }

            @Override
            public EditController getClipController() {
                return clipController;
            }

            @Override
            public CollageInfo getCurrentCollage() {
                TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
                if (dataInfo == null)
                    return null;
                return paramHandler.getCollage(dataInfo.getIndex());
            }

            @Override
            public void onMirror(boolean horizontal) {
                TimeDataInfo dataInfo = dataGroupView.getCurrentData();
                // A selected sticker only toggles a horizontal flip and returns. A vertical
                // request falls through and mirrors the current main scene instead.
                if (horizontal && dataInfo instanceof TimeDataSticker) {
                    paramHandler.addUndoStep(getString(R.string.edit_menu_mirror), 31);
                    StickerInfo info = ((TimeDataSticker) dataInfo).getData();
                    if (info.getFlipType() != FlipType.FLIP_TYPE_HORIZONTAL)
                        info.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                    else
                        info.setFlipType(FlipType.FLIP_TYPE_NONE);
                    dataInfo.apply(false);
                    return;
                }
                if (currentIndex < 0 || currentIndex >= sceneList.size())
                    return;
                paramHandler.addStep(getString(horizontal ? R.string.mirror_hor : R.string.mirror_ver));
                Scene scene = sceneList.get(currentIndex);
                MediaObject current = scene.getAllMedia().get(0);
                // 旋转90/270度时，水平与垂直互换
                boolean isAngle = isAngleAligned(current);
                if (isAngle)
                    horizontal = !horizontal;
                // Each direction toggles only its own bit of the flip state. Horizontal maps both
                // to vertical, horizontal to none, vertical to both, and none to horizontal; the
                // vertical branch mirrors this.
                if (horizontal) {
                    if (FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL == current.getFlipType()) {
                        current.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
                    } else if (FlipType.FLIP_TYPE_HORIZONTAL == current.getFlipType()) {
                        current.setFlipType(FlipType.FLIP_TYPE_NONE);
                    } else if (FlipType.FLIP_TYPE_VERTICAL == current.getFlipType()) {
                        current.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
                    } else {
                        current.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                    }
                } else {
                    if (FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL == current.getFlipType()) {
                        current.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                    } else if (FlipType.FLIP_TYPE_VERTICAL == current.getFlipType()) {
                        current.setFlipType(FlipType.FLIP_TYPE_NONE);
                    } else if (FlipType.FLIP_TYPE_HORIZONTAL == current.getFlipType()) {
                        current.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
                    } else {
                        current.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
                    }
                }
                Object tag = scene.getTag();
                if (tag instanceof ExtSceneParam) {
                    ExtSceneParam param = (ExtSceneParam) tag;
                    MediaObject bg = scene.getBackground();
                    // A blurred background (bgBlur other than -1) is given the same flip as the
                    // media so the two stay aligned. The scene is then pushed to the virtual
                    // video.
                    if (param.getBgBlur() != -1 && bg != null) {
                        bg.setFlipType(current.getFlipType());
                        virtualVideo.updateScene(scene);
                    }
                }

                current.refresh();
                setEditMode(1);
            }

            // This returns true when the angle modulo 360 lies within 45 degrees of 90 or 270. For
            // example, 100 and 250 count, while 0 and 180 do not.
            private boolean isAngleAligned(MediaObject current) {
                int angle = TimeUtils.normalizeAngle(current.getShowAngle());
                if (Math.abs(angle - 90) <= 45) {
                    return true;
                }
                angle = angle - 270;
                return Math.abs(angle) <= 45;
            }

            @Override
            public void onRatioSelected(float ratio) {
                onVideoPause();
                // Picking the ratio already in use still pauses playback but records no tip and
                // applies nothing.
                if (ratio == paramHandler.getPreviewRatio())
                    return;
                setEditTip(getString(R.string.prompt_adjust), 2);
                applyPreviewRatio(ratio);
            }

            @Override
            public void onHideControls() {
                // Controls stay visible in edit mode 6.
                if (paramHandler.getEditMode() != 6)
                    setControlsVisible(false);
            }

            @Override
            public void onFilterClick() {
                openFilterMenu();
            }

            @Override
            public void onReplaceClick() {
                MediaObject object = getCurrentScene().getAllMedia().get(0);
                if (object == null)
                    return;
                if (object.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    // A replacement video is limited to the current clip's duration in
                    // milliseconds. Both pickers return with request code 607.
                    SelectMediaActivity.startSelectVideo(AbstractEditActivity.this, 0, false, TimeUtils.toMilliseconds(object.getDuration()), 607, true);
                } else {
                    SelectMediaActivity.startSelectMedia(AbstractEditActivity.this, 0, false, 607, true);
                }
            }

            @Override
            public void onPrepareEdit() {
                prepareEditMode();
            }

            @Override
            public DataGroupView getDataGroupView() {
                return dataGroupView;
            }

            @Override
            public void onDelete() {
                onDeleteClick();
            }


            @Override
            public void onCoverVisible(boolean visible) {
                setCoverVisible(visible);
                if (paramHandler.getEditMode() == 5) {
                    TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
                    if (dataInfo == null)
                        return;
                    CollageInfo collageInfo = paramHandler.getCollage(dataInfo.getIndex());

                    // In mode 5 the visibility icon follows the selected collage's visible flag.
                    if (collageInfo.isVisible()) {
                        visibleButton.setImageResource(R.drawable.ic_visible_n);
                    } else {
                        visibleButton.setImageResource(R.drawable.ic_visible_p);
                    }
                }
            }

            @Override
            public void onAnimationClick() {
                showAnimationMenu();
            }

            @Override
            public void onCopyClick() {
                onCopyAction();
            }

            @Override
            public void onClearSelection() {
                // The data selection is cleared only when an item is selected.
                if (dataGroupView.getIndex() != -1)
                    dataGroupView.setSelectId(-1, false);
                setCoverVisible(true);
            }


            @Override
            public void onMenuBack() {
                if (!isAudioMode) {
                    setCenterlineMode(true);
                    centerlineView.setMode(false);
                }

                dragMediaView.setMorphEnabled(false);
                // The current media's tag is read as a VideoOb to restore its import-morph flag.
                if (getCurrentScene().getAllMedia().get(0).getTag() != null)
                    dragMediaView.setImportMorph(((VideoOb) getCurrentScene().getAllMedia().get(0).getTag()).isImportMorph());
                // While a sub-menu level is open, back pops one level and switches to that level's
                // mode. At the top level, only modes other than 1 clear the selection and hide the
                // menu container.
                if (editMenuFragment.hasLastMenuState()) {  // 退回上层菜单栏
                    setNeedRefresh(false);
                    paramHandler.switchMode(editMenuFragment.popMenuLevelValue());
                    setCoverVisible(false);
                    dataGroupView.setIndex(-1);
                    thumbNailGroup.setIndex(-1);
                    timeLineView.setIndex(-1);
                    isDragging = false;
                    hideMenuContainer();

                } else {
                    if (paramHandler.getEditMode() != 1) {
                        setCoverVisible(false);
                        dataGroupView.setIndex(-1);
                        thumbNailGroup.setIndex(-1);
                        timeLineView.setIndex(-1);
                        isDragging = false;
                        hideMenuContainer();
                    }
                }
            }

            @Override
            public Object getSelectedData() {
                TimeDataInfo<Object> timeDataInfo = dataGroupView.getCurrentData();
                if (timeDataInfo == null)
                    return null;
                int timelineCurrent = getCurrentPosition();

                // 当前位置不在选中项范围内时，跳转到选中项内
                if (timelineCurrent < timeDataInfo.getTimelineStart()) {
                    seekToAndNotify(timeDataInfo.getTimelineStart() + 50);
                } else if (timelineCurrent > timeDataInfo.getTimelineEnd()) {
                    seekToAndNotify(timeDataInfo.getTimelineEnd() - 50);
                }

                int mode = timeDataInfo.getType();

                // Types 9 and 999 stop the clip controller's audio before the selection is
                // returned.
                if (mode == 9 || mode == 999) {
                    clipController.stopAudio();
                }
                return dataGroupView.getCurrentData();
            }

            @Override
            public void onCancelRefresh() {
                setNeedRefresh(false);
            }

            @Override
            public void onScrollTimeline() {
                // Each call scrolls the timeline by 30% of one thumbnail's width.
                int time = (int) (0.3f * TimelineConstants.THUMB_WIDTH);
                scrollTimeline(time, 1);
            }

            @Override
            public void onResetAnimation() {
            }

            @Override
            public void onRotate() {

                if (currentIndex < 0 || currentIndex >= sceneList.size())
                    return;
                paramHandler.addStep(getString(R.string.edit_menu_rotate));
                Scene scene = sceneList.get(currentIndex);
                MediaObject current = scene.getAllMedia().get(0);
                // Each tap adds 90 degrees without wrapping. The drag view is given the negated
                // angle.
                current.setShowAngle(current.getShowAngle() + 90);
                current.refresh();

                dragMediaView.setAngle(-current.getShowAngle());
                Object tag = scene.getTag();
                ExtSceneParam param;
                if (tag instanceof ExtSceneParam) {
                    param = (ExtSceneParam) tag;
                    MediaObject bg = scene.getBackground();
                    // The background angle is normalised and synced only for a blurred background.
                    // A scene without an ExtSceneParam tag gets a new one, and its background is
                    // left unchanged.
                    if (param.getBgBlur() != -1 && bg != null) {
                        bg.setShowAngle(TimeUtils.normalizeAngle(current.getShowAngle()));
                        virtualVideo.updateScene(scene);
                    }
                } else {
                    param = new ExtSceneParam();
                    scene.setTag(param);
                }
                param.setAngle(current.getShowAngle());
                refreshSceneImages(true);
                setEditMode(1);
                setNeedRefresh(true);
            }

            @Override
            public void onSegmentPerson() {
                setEditTip(getString(R.string.edit_menu_segment_person), 1);
                AnalyzerManager.getInstance().keyingSegment(AbstractEditActivity.this, getCurrentScene().getAllMedia().get(0));
            }


            @Override
            public void onSpeedClick() {
                showSpeedMenu();
            }

            @Override
            public float getNextSceneDuration() {
                // This returns -1 when the current scene is the last one or lies beyond the list.
                if (currentIndex >= sceneList.size() - 1)
                    return -1;

                return sceneList.get(currentIndex + 1).getDuration();
            }


            @Override
            public void onCropClick() {
                if (dragMediaView.isLockSize()) {
                    showToast2(getString(R.string.locking_size_prompt));
                    return;
                }
                Scene scene = getCurrentScene();
                float ratio = videoView.getVideoWidth() * 1.0f / videoView.getVideoHeight();
                CollageInfo collage = getSelectedCollage();
                if (collage != null) {
                    // The selected picture-in-picture is cropped on a copy of its own media, in its own shape.
                    MediaObject media = collage.getMediaObject().copy();
                    scene = VirtualVideo.createScene();
                    scene.addMedia(media);
                    ratio = media.getWidth() * 1.0f / media.getHeight();
                }
                int time = getCurrentPosition();
                CropRotateMirrorActivity.startCrop(
                        AbstractEditActivity.this,
                        scene, ratio,
                        TimeUtils.toSeconds(time - getSceneRange(currentIndex)[0]),
                        dragMediaView.isLockAngle(),
                        606
                );
            }

            @Override
            public void onMorphMenu(int mode) {
                // Mode 0 opens a text document picker, mode 1 toggles morph editing on the current
                // media, and mode 2 only disables morphing in the drag view.
                if (mode == 0) {
                    cropLauncher.launch(new OpenDocumentRequest(new String[]{"text/*"}, false));
                } else if (mode == 1) {
                    paramHandler.addUndoStep(getString(R.string.edit_menu_morph), 1);
                    MediaObject current = getCurrentScene().getAllMedia().get(0);
                    VideoOb obj = (VideoOb) current.getTag();
                    // Media without a VideoOb tag gets one built from its trim range, so the
                    // import flag can be read and stored.
                    if (obj == null)
                        current.setTag(obj = new VideoOb(current.getTrimStart(), current.getTrimEnd(), current.getTrimStart(), current.getTrimEnd(),
                                current.getTrimStart(), current.getTrimEnd(), 0, null, 1));
                    boolean isImport = obj.isImportMorph();

                    obj.setImportMorph(false);
                    dragMediaView.setImportMorph(false);
                    // Turning morph off clears the animation and the corner points and reapplies
                    // the show rectangle. Turning it on seeds the four corners from the stored
                    // corners, or else from the show rectangle.
                    if (isImport) {
                        current.setAnimationList_2(null);
                        current.setShowPointFs(null, null, null, null);
                        current.setShowRectF(current.getShowRectF());
                        dragMediaView.setMorphEnabled(false);
                    } else {
                        dragMediaView.setMorphEnabled(true);
                        if (current.isShowByRectF())
                            current.setAnimationList_2(null);
                        if (current.getLb() == null) {
                            RectF rectf = current.getShowRectF();
                            // An empty show rectangle is replaced by the default rectangle for the
                            // preview container's current size before the corners are derived from
                            // it.
                            if (rectf.isEmpty())
                                rectf.set(ObjectRectHelper.getDefaultShowRect(current, previewContainer.getWidth(), previewContainer.getHeight()));

                            current.setShowPointFs(new PointF(rectf.left, rectf.top), new PointF(rectf.right, rectf.top), new PointF(rectf.left, rectf.bottom), new PointF(rectf.right, rectf.bottom));
                        } else {
                            current.setShowPointFs(current.getLt(), current.getRt(), current.getLb(), current.getRb());
                        }
                    }
                    current.refresh();

                    getEditor().refresh();
                    thumbNailGroup.refresh();
                    editMenuFragment.updateMorphState(false);
                    setNeedRefresh(true);
                } else if (mode == 2) {
                    dragMediaView.setMorphEnabled(false);
                }
            }

            @Override
            public void onFreezeFrame() {
                // An empty res freezes the current clip's frame at the playhead (edit mode 1).
                applyEffect(new EffectInfo(), "", false);
            }

            @Override
            public void applyToScene() {
                TimeDataInfo<Object> timeDataInfo = dataGroupView.getCurrentData();
                if (timeDataInfo == null)
                    return;
                // Applying to a scene works only when hasFreezeFrame is set. The target scene is
                // the one containing the caption's start time.
                if (!hasFreezeFrame)
                    return;
                // Type 3002 carries a WordInfoExt and type 3001 a WordTemplateInfo. Other types
                // are ignored.
                if (timeDataInfo.getType() == 3002) {
                    WordInfoExt info = (WordInfoExt) timeDataInfo.getData();
                    int order = indexForTime(TimeUtils.toMilliseconds(info.getCaption().getStartTimeline()));
                    Scene scene = sceneList.get(order);
                    info.setApplyScene(scene, false);
                    setLoopEnabled(true);
                } else if (timeDataInfo.getType() == 3001) {
                    WordTemplateInfo info = (WordTemplateInfo) timeDataInfo.getData();
                    int order = indexForTime(TimeUtils.toMilliseconds(info.getCaption().getStartTimeline()));
                    Scene scene = sceneList.get(order);
                    info.setApplyScene(scene, false);
                    setLoopEnabled(true);
                }
            }

            @Override
            public void onApplyScene(Scene scene, boolean applyAll, int order) {

            }

            @Override
            public void onTransitionChanged() {

            }

            @Override
            public void onDurationChanged(float dur) {
            }

            @Override
            public Object getCurrent() {
                return getCurrentObject(true);
            }
        }, new GestureCallback() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onEnd() {

            }

            @Override
            public void onCancel() {

            }
        }, this);

        ((EditDragMediaView) findView(R.id.drag_pip)).setDrawButton(false);

        keyFrameEditor = new EditDataHelper(this);

        clipController = new EditController(this, this, findView(R.id.ll_input), false, false);
        // Caption refresh callbacks resume playback through resumeIfNeeded.
        callbackHelper = new CaptionRefreshHelper(() -> resumeIfNeeded());
    }
    private RelativeLayout taskPanel;
    private TextView taskNameView;
    private ImageView taskCloseButton;
    private LinearLayout leftToolLayout;
    private LinearLayout editMenuLayout;
    private LinearLayout llToolbarRight;
    private ImageView ivToolText;
    private ImageView ivToolDoodle;
    private ImageView cutLeftButton;
    private ImageView songButton;
    private int savedValue;
    private boolean hintVisible;
    private boolean stateFlag;

    /** 画中画模式下在主线程刷新当前画面。 */
    private void refreshCollageIfNeeded() {
        // Mode 5 is the mode replaceCollageMedia records for collage edits.
        if (dataGroupView != null && paramHandler.getEditMode() == 5) {
            // Posted with runOnUiThread, so this can be called from a non-UI thread.
            runOnUiThread(this::refreshDataGroup);
        }
    }

    /** 关闭时间轴提示浮层。 */
    void hideTip() {
        // Returns early when no hint is shown, so repeated calls do not touch the handler.
        // Otherwise the pending auto-hide is cancelled.
        if (!hintVisible) {
            return;
        }
        hintVisible = false;
        uiHandler.removeCallbacks(hideHintRunnable);
        if (seekLoadingView.getVisibility() != View.GONE) {
            seekLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Call after applying a change. It pairs with a preceding beforeEdit, beforeTypeEdit or
     * beforeSceneEdit call on paramHandler.
     */
    final void setEditMode(int mode) {
        paramHandler.afterEdit(mode);
    }

    /** 把超出视频末尾的音频裁剪到末尾，有改动时刷新时间轴。 */
    private void trimSoundsToEnd() {
        ArrayList<SoundInfo> soundInfoArrayList = paramHandler.getSoundList();
        int size = soundInfoArrayList.size();
        // The timeline end is the end of the last scene, so sceneList must not be empty.
        int timelineEnd = getSceneRange(sceneList.size() - 1)[1];
        boolean changed = false;
        for (int i = 0; i < size; i++) {
            SoundInfo itemInfo = soundInfoArrayList.get(i);
            // Only the end is cut. Trim time and line time both get the new end, so the audio and
            // its track stay in step.
            if (itemInfo.getEnd() > timelineEnd) {
                itemInfo.setTrimTime(itemInfo.getStart(), timelineEnd);
                itemInfo.setLineTime(itemInfo.getStart(), timelineEnd);
                changed = true;
            }
        }
        // The width is updated once after the loop, and only if some clip was cut.
        if (changed) {
            updateTimelineWidth(timelineEnd);
        }
    }

    /**
     * Call before applying a change, then finish with setEditMode.
     */
    final void setEditTip(String message, int mode) {
        paramHandler.beforeEdit(message, mode);
    }

    /** 统一 seek 入口。 */
    final void seekTo(int time) {
        // Clamps the position to the range [0, duration - 10] so a seek never lands on or past the
        // last frame. For example, with a duration of 5000 and a time of 6000 the seek goes to
        // 4990, and a negative time seeks to 0. Positions here are milliseconds, which
        // TimeUtils.toTimeStamp converts for the player.
        currentSeekPosition = Math.max(0, Math.min(time, duration - 10));
        if (videoView != null) {
            videoView.seekTo(TimeUtils.toTimeStamp(currentSeekPosition));
        }
        // An explicit seek clears the looping flag. The trim and shift paths turn looping back on
        // afterwards with setLoopEnabled(true).
        isLooping = false;
    }

    /** 初始化配音相关控件。 */
    private void initAudioViews() {
        audioView = (AudioView) findView(R.id.audio);
        audioLineView = (AudioLineView) findView(R.id.audioLine);
        keyframeButton = (ImageView) findView(R.id.btn_keyframe);
        menuContainer = (ViewGroup) findView(R.id.xiaobtn);
        if (isAudioMode) {
            audioView.setVisibility(View.VISIBLE);
        } else {
            audioView.setVisibility(View.GONE);
        }
    }

    /** 初始化任务面板相关控件。 */
    private void initTaskViews() {
        taskLayout = (RelativeLayout) findView(R.id.rlTask);
        taskNameText = (TextView) findView(R.id.taskName);
        taskCloseButton = (ImageView) findView(R.id.taskClose);
        taskCloseButton.setOnClickListener(view -> onCancelTaskClick(view));

        // The view model is scoped to this activity through ViewModelProvider and created with the
        // application context.
        taskViewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(TaskViewModel.class);
        taskViewModel.getMessage().observe(this, this::updateTaskView);
    }

    /**
     * 将已选数据的起点（isLeft）或终点裁到当前播放位置。
     */
    private void trimDataToPosition(boolean isLeft) {
        TimeDataInfo currentData = dataGroupView.getCurrentData();
        if (currentData == null) {
            return;
        }
        paramHandler.beforeTypeEdit(currentData.getType());
        int[] times;
        if (isLeft) {
            // A left trim must leave at least 100 ms. For example, with an end of 3000, a playhead
            // at 2950 or later is ignored.
            if (getCurrentPosition() >= (currentData.getTimelineEnd() - 100)) {
                return;
            }
            // judgmentCorrect returns the adjusted start and end in times[0..1], and the left and
            // right x coordinates of the drawn rectangle in times[2..3].
            times = dataGroupView.judgmentCorrect(true, dataGroupView.getIndex(), getCurrentPosition(), currentData.getTimelineEnd());
        } else {
            // A right trim needs the playhead at least 100 ms after the start.
            if (getCurrentPosition() < (currentData.getTimelineStart() + 100)) {
                return;
            }
            times = dataGroupView.judgmentCorrect(false, dataGroupView.getIndex(), currentData.getTimelineStart(), getCurrentPosition());
        }
        //设置TimeLine时间轴
        currentData.setTimeLine(times[0], times[1]);
        //直接修改显示位置矩形
        currentData.setShowRectF(times[2], currentData.getLevel() * TimelineConstants.LEVEL_HEIGHT, times[3], (currentData.getLevel() + 1) * TimelineConstants.LEVEL_HEIGHT);
        //及时应用
        currentData.apply(false);
        setEditMode(currentData.getType());
        dataGroupView.invalidate();
        if (isLeft) {
            // If the adjusted start still lies after the playhead, the requested position could
            // not be reached, and the user is told.
            if (currentData.getTimelineStart() > getCurrentPosition()) {
                showToast2(getResources().getString(R.string.vemultitrack_fast_positioning_toast));
            }
        } else {
            if (currentData.getTimelineEnd() < getCurrentPosition()) {
                showToast2(getResources().getString(R.string.vemultitrack_fast_positioning_toast));
            }
        }
        // In audio mode only the data group view is redrawn.
        if (!isAudioMode)
            timeLineView.invalidate();
        setLoopEnabled(true);
    }

    /**
     * 根据当前播放位置移动已选数据。
     */
    private void shiftDataToPosition(boolean isLeft) {
        TimeDataInfo currentData = dataGroupView.getCurrentData();
        if (currentData == null) {
            return;
        }

        // The old range is read from a copy. The live item is only written through setTimeLine
        // below.
        TimeDataInfo tmp = currentData.copy();
        paramHandler.beforeTypeEdit(currentData.getType());
        int oldStart = tmp.getOldStart();
        int oldEnd = tmp.getOldEnd();
        if (isLeft) {
            // A left shift moves the old start onto the playhead and keeps the length. For
            // example, 2000-5000 with the playhead at 1500 gives a distance of 500, so the item
            // becomes 1500-4500.
            int distance = oldStart - getCurrentPosition();
            oldStart -= distance;
            oldEnd -= distance;
        } else {
            // A right shift needs the playhead at least 100 ms after the item's current start.
            if (getCurrentPosition() < currentData.getTimelineStart() + 100) {
                return;
            }
            // A right shift moves the old end onto the playhead. For example, 2000-5000 with the
            // playhead at 6000 becomes 3000-6000.
            int distance = getCurrentPosition() - oldEnd;
            oldStart += distance;
            oldEnd += distance;
        }
        int[] times = dataGroupView.judgmentCorrect(false, dataGroupView.getIndex(), oldStart, oldEnd);
        //设置TimeLine时间轴
        currentData.setTimeLine(times[0], times[1]);
        currentData.setShowRectF(times[2], currentData.getLevel() * TimelineConstants.LEVEL_HEIGHT, times[3], (currentData.getLevel() + 1) * TimelineConstants.LEVEL_HEIGHT);
        currentData.apply(true);
        setEditMode(currentData.getType());
        dataGroupView.invalidate();
        if (isLeft) {
            if (currentData.getTimelineStart() > getCurrentPosition()) {
                showToastRes(R.string.vemultitrack_fast_positioning_toast);
            }
        } else {
            if (currentData.getTimelineEnd() < getCurrentPosition()) {
                showToastRes(R.string.vemultitrack_fast_positioning_toast);
            }
        }
        timeLineView.invalidate();
        setLoopEnabled(true);
    }

    private void showNoviceTutorial() {
        if (tutorialFragment == null) {
            tutorialFragment = NoviceTutorialFragment.newInstance();
            tutorialFragment.setCloseListener(this::closeTutorial);
        }
        // The fragment is removed before being added again, so repeated calls do not attach it
        // twice. commitAllowingStateLoss lets this run after state has been saved.
        getSupportFragmentManager().beginTransaction().remove(tutorialFragment).commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction().add(R.id.rlNovice, tutorialFragment).show(tutorialFragment).commitAllowingStateLoss();
    }

    /** 用新场景替换当前场景，并沿用原场景的背景、遮罩、滤镜与显示区域。 */
    private void replaceScene(Scene backCurrentScene, Scene currentIndex) {
        // The Scene parameter named currentIndex shadows the int field. this.currentIndex is the
        // sceneList position being replaced, and currentIndex is the new scene.
        if (currentIndex == null) {
            return;
        }
        paramHandler.beforeSceneEdit(getString(R.string.edit_menu_upside_down));
        Scene currentScene = sceneList.get(this.currentIndex);
        Object extParamT = currentScene.getTag();
        if (extParamT instanceof ExtSceneParam) {
            ExtSceneParam param = (ExtSceneParam) extParamT;
            ExtSceneParam extParam = new ExtSceneParam();
            extParam.setAngle(param.getAngle());
            String bgPath = param.getBgPath();
            int color = param.getColor();
            float bgBlur = param.getBgBlur();
            extParam.setBgPath(bgPath);
            extParam.setBgBlur(bgBlur);
            extParam.setColor(color);
            currentIndex.setTag(extParam);
            MediaObject background = currentScene.getBackground();
            // Background precedence is blur first, then solid color, then image path. A value of
            // -1 means unset. Blur only applies when the old scene already has a background
            // object.
            if (bgBlur != -1 && background != null) {
                try {
                    // The replacement scene must contain at least one media object, and index 0 is
                    // the one that receives the copied settings.
                    MediaObject object_item = currentIndex.getAllMedia().get(0);
                    MediaObject object_bg = new MediaObject(object_item.getMediaPath());
                    TimeUtils.applyBlur(object_item, object_bg, bgBlur, previewContainer.getWidth(), previewContainer.getHeight());
                    currentIndex.setBackground(object_bg);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            } else if (color != -1) {
                backCurrentScene.setBackground(color);
            } else if (!TextUtils.isEmpty(bgPath)) {
                MediaObject background_First;
                try {
                    background_First = new MediaObject(this, bgPath);
                    background_First.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                    background_First.setAudioMute(true);
                    currentIndex.setBackground(background_First);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        currentIndex.getAllMedia().get(0).setMaskObject(currentScene.getAllMedia().get(0).getMaskObject());
        try {
            currentIndex.getAllMedia().get(0).changeFilterList(currentScene.getAllMedia().get(0).getFilterList());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

        MediaObject mediaObject = currentScene.getAllMedia().get(0);
        // The display area is copied in whichever form the old media uses: four corner points, or
        // a rectangle when isShowByRectF is true.
        if (!mediaObject.isShowByRectF()) {
            currentIndex.getAllMedia().get(0).setShowPointFs(mediaObject.getLt(), mediaObject.getRt(), mediaObject.getLb(), mediaObject.getRb());
        } else {
            currentIndex.getAllMedia().get(0).setShowRectF(mediaObject.getShowRectF());
        }
        // The new scene is written back into sceneList only after all the settings have been
        // copied onto it.
        sceneList.set(this.currentIndex, currentIndex);
        setLoopEnabled(true);
        thumbNailGroup.refresh();
        // Closes the edit opened by beforeSceneEdit at the top of this method.
        setEditMode(1);
    }

    /** 替换 collage 中的媒体对象。 */
    private void replaceCollageMedia(CollageInfo bassCollageInfo, MediaObject currentIndex) {
        if (currentIndex == null) {
            return;
        }
        setEditTip(getString(R.string.edit_menu_upside_down), 5);
        MediaObject object_item = bassCollageInfo.getMediaObject();
        // The new media keeps the old item's timeline range, so its position on the track does not
        // change.
        currentIndex.setTimelineRange(object_item.getTimelineFrom(), object_item.getTimelineTo());
        try {
            currentIndex.changeFilterList(bassCollageInfo.getMediaObject().getFilterList());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

        // The collage is removed from virtualVideo before its media is swapped and re-added
        // afterwards, so the player rebuilds it with the new object.
        DataManager.removeCollage(virtualVideo, paramHandler.getCollageList());
        bassCollageInfo.setMedia(currentIndex, null);
        bassCollageInfo.getMediaObject().refresh();
        DataManager.updateCollage(virtualVideo, paramHandler.getCollageList());
        setEditMode(5);
    }

    /** 追加模板片段并同步到草稿。 */
    private ShortVideoInfoImp applyTemplate(TemplateInfo templateInfo) {
        exportConfig = SdkEntry.getSdkService().getExportConfig();
        uiConfig = SdkEntry.getSdkService().getUIConfig();
        // The aspect ratio uses float division. For example, 1080x1920 gives 0.5625.
        aspectRatio = templateInfo.getWidth() * 1.0f / templateInfo.getHeight();
        duration = TimeUtils.toMillis(templateInfo.getDuration());
        ShortVideoInfoImp shortInfoImpTemp = templateInfo.getShortInfoImp();
        shortInfoImpTemp.setTemplate(true);
        shortInfoImpTemp.setBackupRecover(true);
        // Template scenes are appended to the existing list, not swapped in.
        sceneList.addAll(shortInfoImpTemp.getSceneList());
        paramHandler.setShortInfo(shortInfoImpTemp);
        paramHandler.setDuration(TimeUtils.toMillis(templateInfo.getDuration()));
        paramHandler.setAspectRatio(aspectRatio);
        paramHandler.setDuration(duration);
        DraftManager.getInstance().setShortInfo(shortInfoImpTemp);
        shortInfoImpTemp.moveToDraft(this);
        shortInfoImpTemp.restoreData(this);
        return shortInfoImpTemp;
    }

    /**
     * start: index为转场起始的场景index
     * end: index+1
     **/
    final void startTransition(int sceneIndex) {
        onVideoPause();
        final int index = sceneIndex;
        // onVideoPause has already run, so playback stays paused even when there is no following
        // scene.
        if (index + 1 >= sceneList.size())
            return;
        lastIndex = index;
        Scene scene = sceneList.get(index);
        float duration = scene.getDuration();
        float defaultDur_out = 0;
        float defaultDur_in;
        if (index + 1 < sceneList.size()) {
            defaultDur_out = sceneList.get(index + 1).getDuration();
        }
        // Both this scene and the next must be at least 0.2 s long. For example, a 0.15 s scene is
        // refused. A next scene with duration 0 is not counted as short.
        boolean isShort = duration < 0.2F;
        if (!isShort) {
            isShort = defaultDur_out != 0 && defaultDur_out < 0.2F;
        }

        if (isShort) {
            showToast2(getString(R.string.video_duration_too_short_to_transition, 0.2F));
            return;
        }
        // The current edit mode is kept in savedEditMode before switching to mode 11 for the
        // transition.
        savedEditMode = paramHandler.getEditMode();
        paramHandler.setEditMode(11);

        int sceneEnd = getSceneRange(index)[1];
        // Holds a timeline position 500 ms before this scene's end. For example, a scene ending at
        // 8000 gives 7500.
        currentSceneIndex = sceneEnd - 500;
        // The default length is the smaller of half this scene and the whole next scene, and the
        // panel receives half of that. For example, 4 s and 1.5 s give min(2, 1.5) = 1.5, and 0.75
        // is passed.
        defaultDur_in = Math.min(duration / 2, defaultDur_out);
        if (!hasTransition || transition == null) {
            editController.showTransition(defaultDur_in / 2, scene.getTransition());
        }
    }

    /** 封面未修改时生成草稿封面。 */
    final void generateCoverIfNeeded() {
        MediaCoverInfo coverViewInfo = paramHandler.getCoverInfo();
        // Runs only when a cover exists and the user has not changed it, on DraftManager's
        // executor with priority 5.
        if (coverViewInfo != null && !coverViewInfo.isChange()) {
            DraftManager.getInstance().execute(new RunnablePriority(5,
                    () -> captureDraftCover()));
        }
    }

    /** 通过 Handler 刷新封面缩略图。 */
    private void postRefreshCover() {
        uiHandler.post(this::refreshCoverBitmap);
    }

    /**
     * 把超出视频末尾的音频、文字、文字模板和贴纸裁剪到末尾。
     */
    private void trimAllItemsToEnd() {
        // Requires a non-empty sceneList. Every item type keeps its start and only has its end
        // cut.
        int[] sceneRange = getSceneRange(sceneList.size() - 1);
        int timelineEnd = sceneRange[1];

        ArrayList<SoundInfo> soundInfoArrayList = paramHandler.getSoundList();
        int size = soundInfoArrayList.size();
        for (int i = 0; i < size; i++) {
            // Unlike trimSoundsToEnd, this method never updates the timeline width.
            SoundInfo itemInfo = soundInfoArrayList.get(i);
            if (itemInfo.getEnd() > timelineEnd) {
                itemInfo.setTrimTime(itemInfo.getStart(), timelineEnd);
                itemInfo.setLineTime(itemInfo.getStart(), timelineEnd);
            }
        }
        ArrayList<WordInfoExt> wordInfoArrayList = paramHandler.getWordList();
        size = wordInfoArrayList.size();
        for (int i = 0; i < size; i++) {
            WordInfoExt wordInfo = wordInfoArrayList.get(i);
            if (wordInfo.getEnd() > timelineEnd) {
                wordInfo.setTimeline(wordInfo.getStart(), timelineEnd);
            }
        }
        ArrayList<WordTemplateInfo> wordTemplateInfoArrayList = paramHandler.getTemplateList();
        size = wordTemplateInfoArrayList.size();
        for (int i = 0; i < size; i++) {
            WordTemplateInfo wordInfo = wordTemplateInfoArrayList.get(i);
            if (wordInfo.getEnd() > timelineEnd) {
                wordInfo.setTimeline(wordInfo.getStart(), timelineEnd);
            }
        }

        ArrayList<StickerInfo> stickerInfoArrayList = paramHandler.getStickerList();
        size = stickerInfoArrayList.size();
        for (int i = 0; i < size; i++) {
            StickerInfo stickerInfo = stickerInfoArrayList.get(i);
            if (stickerInfo.getEnd() > timelineEnd) {
                stickerInfo.setStart(stickerInfo.getStart());
                stickerInfo.setEnd(timelineEnd);
            }
        }
    }

    /**
     * 根据播放器时间刷新工具栏状态。
     *
     * @param currentTime current timeline position in ms
     * @param dataInfo    selected data item
     */
    private void updateToolbarState(int currentTime, TimeDataInfo dataInfo) {
        int timelineStart = dataInfo.getTimelineStart();
        int timelineEnd = dataInfo.getTimelineEnd();
        int type = dataInfo.getType();
        // There are three zones: playhead before the item, after it, or inside it.
        if (currentTime < timelineStart) {
            editMenuLayout.setVisibility(View.VISIBLE);
            llToolbarRight.setVisibility(View.GONE);
            bottomMenuLayout.setVisibility(View.GONE);
            // Type 5 data is a CollageInfo, and types 4, 32, 33 and 34 are SoundInfo.
            if (type == 5) {
                CollageInfo collageInfo = (CollageInfo) dataInfo.getData();
                // Before the item, the left tool is enabled only when the media has been trimmed
                // at its start.
                ivToolSticker.setEnabled(collageInfo.getMediaObject().getTrimStart() != 0);
            } else if (type == 4 || type == 32 || type == 33 || type == 34) {
                SoundInfo soundInfo = (SoundInfo) dataInfo.getData();
                ivToolSticker.setEnabled(soundInfo.getTrimStart() != 0);
            }
        } else if (currentTime > timelineEnd) {
            editMenuLayout.setVisibility(View.GONE);
            llToolbarRight.setVisibility(View.VISIBLE);
            bottomMenuLayout.setVisibility(View.GONE);
            if (type == 5) {
                CollageInfo collageInfo = (CollageInfo) dataInfo.getData();
                if (collageInfo.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    // Times here are in seconds. The tool is disabled only when trimEnd lies
                    // within [intrinsic - 0.002, intrinsic + 0.001], meaning the media already
                    // ends at its natural end.
                    ivToolText.setEnabled(!(collageInfo.getMediaObject().getTrimEnd() >= collageInfo.getMediaObject().getIntrinsicDuration() - 0.002) || !(collageInfo.getMediaObject().getTrimEnd() <= collageInfo.getMediaObject().getIntrinsicDuration() + 0.001));
                }
            } else if (type == 4 || type == 32 || type == 33 || type == 34) {
                SoundInfo soundInfo = (SoundInfo) dataInfo.getData();
                // trimEnd is in milliseconds and intrinsic duration is in seconds. For example,
                // 12.5 s is compared as 12500.
                ivToolText.setEnabled(!(soundInfo.getTrimEnd() >= soundInfo.getIntrinsicDuration() * 1000));
            }
        } else {
            // At either edge all three tools are off. Within 100 ms of the start only cut-left is
            // on, and within 100 ms of the end only the keyframe tool is on. For example, start
            // 1000, end 5000 and playhead 1050 enable only cut-left.
            if (currentTime == timelineStart || currentTime == timelineEnd) {
                cutLeftButton.setEnabled(false);
                cutButton.setEnabled(false);
                addKeyframeButton.setEnabled(false);
            } else if (currentTime < timelineStart + 100) {
                cutLeftButton.setEnabled(true);
                cutButton.setEnabled(false);
                addKeyframeButton.setEnabled(false);
            } else if (currentTime > (timelineEnd - 100)) {
                cutLeftButton.setEnabled(false);
                cutButton.setEnabled(false);
                addKeyframeButton.setEnabled(true);
            } else {
                cutLeftButton.setEnabled(true);
                cutButton.setEnabled(true);
                addKeyframeButton.setEnabled(true);
            }
            editMenuLayout.setVisibility(View.GONE);
            llToolbarRight.setVisibility(View.GONE);
            bottomMenuLayout.setVisibility(View.VISIBLE);
        }
        // near[0] and near[1] bound the free space around the item. These checks run last and
        // override the ivToolSticker and ivToolText states set above.
        int[] near = dataGroupView.getNear(dataGroupView.getIndex(), duration);
        if (currentTime >= near[0]) {
            ivToolSticker.setEnabled(true);
            ivToolDoodle.setEnabled(true);
            if (type == 4 || type == 32 || type == 33 || type == 34) {
                SoundInfo soundInfo = (SoundInfo) dataInfo.getData();
                if (soundInfo.getMusic() != null) {
                    ivToolSticker.setEnabled(soundInfo.getTrimStart() != 0);
                }
            }
        } else {
            ivToolSticker.setEnabled(false);
            ivToolDoodle.setEnabled(false);
        }
        if (currentTime <= near[1]) {
            ivToolText.setEnabled(true);
            clipIcon.setEnabled(true);
            if (type == 4 || type == 32 || type == 33 || type == 34) {
                SoundInfo soundInfo = (SoundInfo) dataInfo.getData();
                if (soundInfo.getMusic() != null) {
                    ivToolText.setEnabled(!(soundInfo.getTrimEnd() >= soundInfo.getIntrinsicDuration() * 1000));
                }
            }
        } else {
            ivToolText.setEnabled(false);
            clipIcon.setEnabled(false);
        }
    }
    private ArrayList<SoundInfo> soundList;
    private TextView footerText;
    private int restoreIndex;
    int selectedIndex;
    private boolean isStarted;

    private void initTimelineViews() {
        thumbScrollView = (ThumbHorizontalScrollView) findView(R.id.hsv_timeline);
        timelineContainer = (LinearLayout) findView(R.id.rl_timeline);
        timelineView = (TimelineView) findView(R.id.timeline);
        centerlineView = (CenterlineView) findView(R.id.center_line);
        thumbNailGroup = (ThumbNailLineGroup) findView(R.id.thumbnail);
        timeLineView = (DataTimeLineView) findView(R.id.dataline);
        dataGroupView = (DataGroupView) findView(R.id.data_group);
        dataGroupView.setBtnKeyframe(keyframeButton);
        dataGroupView.setKeyFrame(R.drawable.ic_keyframe_add, R.drawable.ic_keyframe_delete);

        if (isAudioMode) {
            // In audio mode the data track stays hidden until an item is opened.
            dataGroupContainer.setVisibility(View.GONE);
        }

        audioView.setParamHandler(paramHandler);
        audioLineView.setParamHandler(paramHandler);
        timeLineView.setParamHandler(paramHandler);
        // maxTime is reset before the width is first computed from the full duration. onMaxTime
        // later widens it.
        maxTime = 0;
        updateTimelineWidth(duration);

        timeLineView.setListener(new DataTimeLineView.OnDataTimeLineListener() {

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return thumbScrollView;
            }

            @Override
            public void onClick() {
                prepareEditMode();
            }

            @Override
            public void onClickPIP(TimeDataInfo data) {
                Log.e(tag, "onClickPIP: " + data);
                isDragging = false;
                if (isAudioMode) {
                    findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
                    onVideoPause();
                    onClickMenu(findView(R.id.rb_pip));
                    updateTimeData(data);
                } else {

                    //已打开的页面要先关掉
                    if (findView(R.id.ll_menu_fragment).getVisibility() ==
                            View.VISIBLE) {
                        hideMenuFragment();
                    }
                    // The fragment is fetched lazily because the type 16 branch below calls
                    // selectMenu on it.
                    if (editMenuFragment == null) {
                        editMenuFragment = editController.getMenuFragment();
                    }
                    int t = data.getType();
                    updateTimeData(data);
                    findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
                    onVideoPause();
                    editController.setEditState(true);

                    // The clip selection and the click timestamp are cleared so a data item and a
                    // clip are never selected at the same time.
                    clipController.clearSelection();
                    clickTimestamp = 0;

                    if (!isAudioMode) {
                        setSelectionEnabled(false);
                    } else {
                        dataGroupContainer.setVisibility(View.VISIBLE);
                    }

                    dragMediaView.setVisibility(View.GONE);
                    findView(R.id.drag_pip).setVisibility(View.GONE);

                    // open the menu that edits this kind of data
                    if (t == 3 || t == 31 || t == 3002 || t == 3001 || t == 30) {
                        // For type 31 the data is cast to StickerInfo. Sticker type 1 opens the
                        // effect menu instead of the sticker menu.
                        if (t == 31 && ((StickerInfo) data.getData()).getStickerType() == 1) {
                            openEffectMenu();
                        } else {
                            showStickerMenu();
                        }
                    } else if (t == 7) {
                        openFilterMenu();
                    } else if (t == 35) {
                        openFilterMenu();
                    } else if (t == 6) {
                        openEffectMenu();
                    } else if (t == 4 || t == 32 || t == 33 || t == 34 || t == 300) {
                        switchToAudioMenu();
                    } else if (t == 5) {
                        openPipMenu();
                    } else if (t == 9 || t == 999) {
                        openMosaicMenu();
                    } else if (t == 12) {
                        onDoodleClick();
                    } else if (t == 16) {
                        paramHandler.setMode(16);
                        editMenuFragment.onLevelClicked(12);
                        switchToAudioMenu();
                    }
                    dataGroupView.start(paramHandler, data);
                }
                //显示当前特效框
                dataGroupView.setSelectId(data.getId());
            }
        });

        thumbNailGroup.setBtnKeyframe(keyframeButton);
        thumbNailGroup.setKeyFrame(R.drawable.ic_keyframe_add,
                R.drawable.ic_keyframe_delete);
        thumbNailGroup.setSceneList(sceneList);


        audioView.setListener(new AudioView.OnAudioListener() {
            @Override
            public ThumbHorizontalScrollView getScroll() {
                return thumbScrollView;
            }

            @Override
            public void onClick() {
                onClickMenu(findView(R.id.rb_audio));
            }

            @Override
            public void onDown() {
                onVideoPause();
            }

            @Override
            public void registerPositionListener(PositionListener listener) {
                AbstractEditActivity.this.registerPositionListener(listener);
            }

            @Override
            public void unregisterPositionListener(PositionListener listener) {
                AbstractEditActivity.this.unregisterPositionListener(listener);
            }
        });

        centerlineView.setListener(
                () -> showAddSceneDialog()
        );


        thumbScrollView.setScrollViewListener(new StatusCallback() {
            // This holds the last reported status and starts at 0, so an initial status of 0 is
            // treated as a repeat.
            int wasPlaying = 0;

            @Override
            public void onStatusChanged(int info, boolean fromUser, boolean end) {
                // Repeated reports of the same status are dropped, except an end report, which is
                // always processed so the final position gets seeked and refreshed.
                if (wasPlaying == info && !end)
                    return;
                wasPlaying = info;

                // Scroll events are ignored until the first frame is ready, so early layout
                // scrolls do not seek the player.
                if (!isFirstFrame) {
                    return;
                }
                if (fromUser) {
                    ignoreAutoScroll = false;
                    onVideoPause();
                } else {
                    AnalyzerManager.getInstance().seekScroll(end);
                }
                int seekTo = thumbScrollView.getProgress();
                // While playing, or once after a looping restart, the scroll follows playback and
                // must not seek back. The looping flag is consumed here.
                if (isPlaying() || isLooping) {
                    isLooping = false;
                } else {
                    if (uiHandler != null) {
                        // Any pending refresh is cancelled first, so at most one delayed refresh
                        // is queued. It is re-posted 50 ms after an end report.
                        uiHandler.removeCallbacks(delayedRefreshTask);
                    }
                    if (end) {
                        if (uiHandler != null) {
                            uiHandler.postDelayed(delayedRefreshTask, 50);
                        }
                        seekTo(seekTo);
                    } else {
                        seekTo(seekTo);
                        hideTip();
                    }
                    startPictureLoad(end);
                }
                if (!isPlaying()) {
                    onPositionChanged(seekTo);
                }

                if(paramHandler.getCurrentMode()==1){
                    // In mode 1, the navigation buttons are refreshed only when no media is
                    // current or the current index is before the last scene.
                    if(paramHandler.getCurrentMedia()==null|| currentIndex<sceneList.size()-1){
                        showKeyFrameBar();
                    }
                }else {
                    updateTimeData(dataGroupView.getCurrentData());
                }

            }
        });
        thumbScrollView.setGestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onVideoPause();
                prepareEditMode();
                return false;
            }

        });
        ((EditZoomRelativeLayout) findView(R.id.rl_thumbnail)).setListener(new EditZoomRelativeLayout.OnZoomListener() {
            int startPosition = 0;
            float startScale = 1.0f;
            TimeDataInfo tdi;

            @Override
            public void onDown() {
                onVideoPause();
                startScale = TimelineConstants.scale;
                startPosition = getCurrentPosition();
                if (isAudioMode) {
                    // In audio mode, touch-down clears any selection. The current data is captured
                    // so it can be reselected after each zoom step.
                    onDataItemClick(-1, 0, -1);
                }
                tdi = dataGroupView.getCurrentData();
            }

            @Override
            public void onUp() {
                thumbNailGroup.sortEnd();
                // Clip handles are shown again after a gesture, except in mode 8.
                if (paramHandler.getCurrentMode() != 8) {
                    thumbNailGroup.setHideHandle(false);
                }
            }

            @Override
            public void onZoom(double v) {
                // The scale is relative to the value captured at touch-down and clamped to 0.1–15.
                // For example, a start scale of 2 pinched by 10 gives 20, which becomes 15;
                // pinched by 0.01 it gives 0.02, which becomes 0.1.
                v = Math.max(0.1f, Math.min(15f, (float) (startScale * v)));
                TimelineConstants.setScale((float) v);
                thumbNailGroup.zoomChange();
                updateTimelineWidth(duration);

                // The timeline width has just changed, so the scroll offset for a given time
                // moves. Seeking back to the position captured at touch-down keeps the playhead on
                // the same moment while zooming.
                seekToAndNotify(startPosition);

                refreshTimelines(false);

                if (!isAudioMode) {
                    if (tdi != null) {
                        dataGroupView.setSelectId(tdi.getId());
                    }
                }

            }

            @Override
            public void onSingleDown() {
                // 取消所有选中
                onDataItemClick(-1, 0, -1);
            }
        });


        thumbNailGroup.setListener(new TimelineListener(this));
        dataGroupView.setListener(new DataGroupView.OnThumbNailListener() {
            @Override
            public void changeWidth(int width) {
                // The container must be one screen wider than the content so the first and last
                // frames can reach the center line. Content pixels are seconds divided by scale,
                // times baseWidth. For example, 10 s at scale 2 with a baseWidth of 100 gives
                // ceil(10 / 2 * 100) = 500 px plus the screen width.
                int container = CoreUtils.getMetrics(AbstractEditActivity.this).widthPixels +
                        (int) Math.ceil(TimeUtils.toSeconds(width) * 1.0f / TimelineConstants.scale * TimelineConstants.baseWidth);

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dataGroupContainer.getLayoutParams();
                lp.width = container;
                dataGroupContainer.setLayoutParams(lp);
            }

            @Override
            public int getCurrentPosition() {
                return AbstractEditActivity.this.getCurrentPosition();
            }

            @Override
            public int getDuration() {
                return duration;
            }

            @Override
            public VirtualVideo getEditorVideo() {
                return virtualVideo;
            }

            @Override
            public List<Scene> getSceneList() {
                return sceneList;
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return thumbScrollView;
            }

            @Override
            public int getXiaoBtnH() {
                return menuContainer.getHeight();
            }

            @Override
            public void maxLevel(boolean hide) {
                centerlineView.setLevel(hide);
            }

            @Override
            public void onChangeLevel() {
                if (paramHandler.getCurrentMode() == 5) {
                    paramHandler.updateAt(getCurrentPosition());
                }
                videoView.refresh();
            }

            @Override
            public void onChangeTrim(boolean isOut) {
                timeLineView.invalidate();
            }

            @Override
            public void onEdit(TimeDataInfo info) {
                if (info == null) {
                    return;
                }
                int type = info.getType();
                if (type == 30) {
                    editController.editText(true);
                } else if (type == 31) {
                    editController.editSticker();
                } else if(type == 3002) {
                    editController.editText(true);
                } else if (type == 3001) {
                    editController.editScrawl(false);
                }
            }

            @Override
            public void onFastMove() {
                // This is the inverse of the width formula: scroll pixels divided by baseWidth,
                // times scale, give seconds. For example, 500 px at baseWidth 100 and scale 2
                // gives 10 s, converted to milliseconds for display.
                int cP = TimeUtils.toMillis(thumbScrollView.getScrollX() * 1.0f / TimelineConstants.baseWidth * TimelineConstants.scale);
                String current = formatTime(cP);
                String fTotal = formatTime(duration);
                String time = current + "/" + fTotal;
                durationText.setText(time);

            }

            @Override
            public void onIndex(int index, int oldIndex, int time) {
                isDragging = false;
                onDataItemClick(index, oldIndex, time);


                if (editMenuFragment != null) {
                    editMenuFragment.onGetPosition(getCurrentPosition());
                }
            }

            @Override
            public void onMaxTime(int dxTime) {
                maxTime = dxTime;
                updateTimelineWidth(dxTime);
            }

            @Override
            public void onSeekTo(int time, boolean autoSeek) {
                // An auto seek also notifies position listeners. A plain seek does not. Either
                // way, thumbnails are loaded as for a finished scroll.
                if (autoSeek) {
                    seekToAndNotify(time);
                } else {
                    seekTo(time);
                }
                startPictureLoad(true);
            }

            @Override
            public void onUp(int type) {
                int action = paramHandler.getCurrentMode();
                // Every drag release marks the project as changed.
                isSaved = true;
                int cP = getCurrentPosition();
                onPositionChanged(cP);

                // A negative type skips the per-mode handling and goes straight to the button or
                // time-data refresh. Modes 3, 4, 5, 6, 7, 12 and 16 return early after updating
                // their own data. Any other mode stores the position through updateAt(type) and
                // then falls through.
                if (type >= 0) {
                    if (action == 3) {
                        TimeDataInfo currentData = dataGroupView.getCurrentData();
                        if (currentData != null && currentData.getType() == 30) {
                            clipController.onGetPosition(getCurrentPosition());
                        }
                        updateTimeData(currentData);
                        return;
                    } else if (action == 4) {
                        // The trim is applied before the current data is re-read, so
                        // updateTimeData sees the trimmed values.
                        adjustCurrentItem(false);
                        TimeDataInfo currentData = dataGroupView.getCurrentData();
                        updateTimeData(currentData);
                        return;
                    } else if (action == 12) {
                        TimeDataInfo currentData = dataGroupView.getCurrentData();
                        updateTimeData(currentData);
                        return;
                    } else if (action == 5) {
                        TimeDataInfo currentData = dataGroupView.getCurrentData();
                        updateTimeData(currentData);
                        return;
                    }else if (action == 16) {
                        TimeDataInfo currentData = dataGroupView.getCurrentData();
                        updateTimeData(currentData);
                        return;
                    } else if (action == 6 || action == 7) {
                        IPip info = getPip();
                        if (info instanceof FilterInfo) {
                            ((FilterInfo) info).updateConfig();
                            virtualVideo.updatePip(info.getPip(), true);
                        } else if (info instanceof ExtEffectInfo) {
                            virtualVideo.updatePip((ExtEffectInfo) info, true);
                        }
                        TimeDataInfo currentData = dataGroupView.getCurrentData();
                        updateTimeData(currentData);
                        return;
                    } else {
                        paramHandler.updateAt(type);
                    }
                }

                if(paramHandler.getCurrentMode()==1){
                    showKeyFrameBar();
                }else {
                    updateTimeData(dataGroupView.getCurrentData());
                }

            }

            @Override
            public void saveDraft(int type) {
                setEditMode(type);
            }

            @Override
            public void saveStep(int type) {
                paramHandler.recordEvent(type);
            }

            @Override
            public void setIndex(int index) {
                // Only index -1 clears the clip selection. Other indices are left to onIndex.
                if (index == -1) {
                    clipController.clearSelection();
                }
            }

            @Override
            public void onHandle(boolean handle) {

            }
        });
    }

    private void processScenes(int[] ver, int[] mBackgroundClr) {
        // The aspect ratio is ver[0] / ver[1] as a float, for example {16, 9} gives about 1.78, so
        // ver[1] must not be 0. The cover is refreshed once the export of the scenes completes.
        clipHelper.exportScenes(this, paramHandler, sceneList, (ver[0] * 1.0f) / ver[1],
                mBackgroundClr, videoSize, () -> postRefreshCover());
    }

    private void startExport() {
        if (exampleExport) {
            exportSelect = ExportSelect.EXAMPLE_EXPORT;
            DraftManager.getInstance().onSaveDraftAll();
        } else {
            exportSelect = ExportSelect.DEFAULT_EXPORT;
            if (exportConfig.isUseCustomExportGuide()) {
                // The receiver is registered before the SDK export entry is invoked, so a
                // "msg_export" broadcast sent from that flow reaches it.
                LocalBroadcastManager.getInstance(this).registerReceiver(exportReceiver, new IntentFilter("msg_export"));
                SdkEntryHandler.getInstance().onExportClick(this);
            } else {
                VideoConfig config = configHolder.getVideoConfig();
                // An aspect ratio of 0 means none was set. It is filled from the export minimum
                // side and the preview's width/height ratio.
                if (config.getAspectRatio() == 0.0f) {
                    config.setAspectRatio(configHolder.getExportInfo().getMinSide(), videoView.getVideoWidth() * 1.0f / videoView.getVideoHeight());
                }
                exportVideo(exportConfig.isWatermark(), config, false);
            }
        }
        // The bottom panel is hidden on every export path, including the example export.
        bottomPanel.setVisibility(View.GONE);

    }

    private void updateTemplateVisibility() {
        // The footer is shown only for edit modes -2 and -1, and only while templates are enabled.
        footerText.setVisibility(
                (editMode == -2 || editMode == -1)
                        && TemplateEntry.enableTemplate ? View.VISIBLE : View.GONE
        );
    }

    private void applyShortVideoInfo() {
        ShortVideoInfoImp shortVideoInfo = DraftManager.getInstance().getShortVideoInfoImp();
        if (shortVideoInfo == null || !shortVideoInfo.isAfreshApply()) {//不需要自动应用
            // A null info also goes through restoreProject.
            restoreProject(shortVideoInfo, false);
        } else {
            // The flag is cleared before applying, so the short-video info is applied only once.
            // Posting defers it until the preview container has been laid out.
            shortVideoInfo.setAfreshApply(false);
            previewContainer.post(() -> applyShortVideo(shortVideoInfo));
        }
    }


    private void hideMenuContainer() {
        // This acts only when the menu is visible, and collapses only if the collapse button
        // exists.
        if (menuContainer.getVisibility() == View.VISIBLE) {
            menuContainer.setVisibility(View.GONE);
            if (collapseButton != null) {
                collapseMenu();
            }
        }
    }

    private boolean hitTestDoodle(float x, float y, boolean trigger) {
        // Doodle hit testing applies only while mode 12 is active. In every other mode it reports
        // no hit.
        if (paramHandler.getCurrentMode() != 12) {
            return false;
        }
        ArrayList<DoodleInfo> doodleInfos = paramHandler.getDoodleList();
        // The list is walked from last to first, so the doodle drawn on top wins when several
        // overlap. The first hit returns.
        for (int i = doodleInfos.size() - 1; i >= 0; i--) {
            DoodleInfo info = doodleInfos.get(i);
            if (info.getStart() <= getCurrentPosition() && info.getEnd() >= getCurrentPosition()) {
                RectF rectF = info.getShowRectF();
                Matrix m = new Matrix();
                // The doodle rectangle is stored unrotated. Rotating the touch point by the
                // negative angle about the rectangle's center lets a plain contains() test hit a
                // rotated doodle.
                m.setRotate(-info.getAngle(), rectF.centerX(), rectF.centerY());

                final float[] pts = new float[2];
                // The touch is normalized to 0–1 by the preview size, so the rectangle is compared
                // in the same normalized space.
                pts[0] = x / previewFrame.getWidth();
                pts[1] = y / previewFrame.getHeight();
                m.mapPoints(pts, pts);
                if (rectF.contains(pts[0], pts[1])) {
                    if (trigger) {
                        onClickMenu(findView(R.id.rb_doodle));
                    }
                    // A hit always pauses playback and selects the doodle. The trigger flag only
                    // decides whether the doodle menu is opened first.
                    onVideoPause();
                    selectData(info.getId());
                    return true;
                }
            }
        }
        return false;
    }
    private int keyCodeS;
    private boolean applyPending;
    private boolean hasPrepared;

    @SuppressLint("ClickableViewAccessibility")
    private void initPlayer() {
        previewFrame = (PreviewFrameLayout) findView(R.id.pfl_video);
        videoView = (VirtualVideoView) findView(R.id.vvp_video);
        previewFrame.setOnTouchListener(((v, event) -> onPreviewTouch(v, event)));
        virtualVideo = new VirtualVideo();
        // PIP mode is turned on when the VirtualVideo is created, before any build.
        virtualVideo.enablePIPMode(true);
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {

            @Override
            public void onFrame(Bitmap bitmap) {
                FrameSaver saver = new FrameSaver();
                saver.save(AbstractEditActivity.this, bitmap, exportConfig);
                // The frame is recycled as soon as save returns, so it must not be used after that
                // call.
                bitmap.recycle();
            }

            @Override
            public void onGetCurrentPosition(float position) {
                if (editMenuFragment != null) {
                    editMenuFragment.notifyScaleChanged(position);
                }
                AnalyzerManager.getInstance().seekScroll(true);
                int total = TimeUtils.toMilliseconds(position);
                onProgress(total);
                // While interaction is locked, playback stops once it reaches lastMode. A scene
                // swapped in for previewing is restored first.
                if (interactionLocked && total >= lastMode) {
                    if (isPreviewing) {
                        refreshCurrentScene();
                        isPreviewing = false;
                    }
                    onVideoPause();
                }
                thumbNailGroup.startLoadPicture(1);
                // Within 200 ms of the end counts as reaching it, for example 9850 of 10000.
                if (Math.abs(total - duration) < 200) {
                    isLooping = true;
                }
            }

            private void onPlaybackReady() {
                // One-shot: captions with font-size data are re-registered and refreshed and
                // sticker animations recovered only on the first ready after a backup restore.
                if (backupRecovered) {
                    backupRecovered = false;
                    ArrayList<WordTemplateInfo> templateInfos = paramHandler.getWordTemplateInfos();
                    if (templateInfos != null && templateInfos.size() > 0) {
                        for (WordTemplateInfo info : templateInfos) {
                            if (info.isFontSize()) {
                                info.registeredCaption();
                                info.getCaption().refresh(false, true);
                            }
                        }
                    }

                    ArrayList<WordInfoExt> infos = paramHandler.getWordInfoExts();
                    if (infos != null && infos.size() > 0) {
                        for (WordInfoExt wordInfo : infos) {
                            if (wordInfo.isFontSize()) {
                                wordInfo.registeredCaption();
                                wordInfo.getCaption().refresh(false, true);
                            }
                        }
                    }

                    ArrayList<StickerInfo> stickerInfos = paramHandler.getStickerInfos();
                    if (stickerInfos != null && stickerInfos.size() > 0) {
                        for (StickerInfo info : stickerInfos) {
                            info.recoverAnimation(virtualVideo);
                        }
                    }
                    videoView.refresh();
                }
                // applyShortVideoInfo runs only when an apply is pending. The flag is cleared
                // first so it runs once per request.
                if (applyPending) {
                    applyPending = false;
                } else {
                    return;
                }
                applyShortVideoInfo();
            }

            private void applyPreviewSize() {
                CanvasSizeUtils.setCanvasSize(previewContainer.getWidth(), previewContainer.getHeight());
                if (editMode > 0) {
                    applyEditMode();
                }
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                onRefresh2();
                showToast2("code:" + what + "," + extra + getString(R.string.preview_error));
                // When an apply was pending, the edit buttons are shown again so the screen is not
                // left without them. Every error is reported as handled by returning true.
                if (applyPending) {
                    setEditButtonsVisible(true);
                }
                return true;
            }

            @Override
            public void onPlayerCompletion() {
                editController.requestMediaPermission();
                playButton.setImageResource(R.drawable.btn_edit_play);
                if (floatingPlayback) {
                    // With floating playback, pending message 26 is removed and the floating
                    // button is reset to play.
                    uiHandler.removeMessages(26);
                    floatPlayButton.setImageResource(R.drawable.btn_edit_play);
                }
                if (interactionLocked) {
                    if (isPreviewing) {
                        refreshCurrentScene();
                        isPreviewing = false;
                    }
                    setInteractionLocked(false);
                }
                dispatchCompletion();
            }

            @Override
            public void onPlayerPrepared() {
                duration = TimeUtils.toMilliseconds(videoView.getDuration());
                Log.e(tag, "onPlayerPrepared: " + duration);
                schedulePromptHide();
                float v = videoView.getPreviewAspectRatio();
                editMenuView.setText(getString(clipHelper.getProportionName(v)));
                if (hasUnsavedChanges) {
                    hasUnsavedChanges = false;
                    float scale = clipHelper.getProportionValue(v);
                    paramHandler.setProportion(scale);
                }
                if (isAutoScroll) {
                    isAutoScroll = false;
                    FaceStickerHandler.getInstance().init(AbstractEditActivity.this, previewContainer.getWidth(), previewContainer.getHeight(), paramHandler, virtualVideo, videoView.getVideoWidth(), videoView.getVideoHeight());
                    if (flagF) {
                        editController.applyFaceEffect();
                    }
                }
                hasFreezeFrame = true;
                // Posted so the container's width and height are read after layout; before that
                // they can be zero.
                previewFrame.post(() -> applyPreviewSize());
                onPlaybackReady();
                // While isSeeking is set, the prepare stops here, so duration, collage, timeline
                // width and thumbnails are not refreshed. rebuildPreview clears the flag.
                if (isSeeking)
                    return;

                paramHandler.setDuration(duration);
                // A pending seek at or past the new end is clamped to 50 ms before the end, for
                // example duration 10000 and position 12000 gives a seek to 9950. It is set to -1
                // so this happens once.
                if (currentSeekPosition > 0 && currentSeekPosition >= duration) {
                    currentSeekPosition = -1;
                    onSeekTo(duration - 50, true);
                }
                CollageInfo collageInfo = paramHandler.getCollageInfo();

                if (null != collageInfo) {
                    collageInfo.fixMediaLine(0, TimeUtils.toSeconds(duration));
                    virtualVideo.setWatermark(collageInfo.getMediaObject());
                }
                updateTimelineWidth(duration);
                String str = (formatTime(getCurrentPosition()) + "/" + formatTime(duration));
                durationText.setText(str);
                thumbNailGroup.startLoadPicture(sceneList);
                dispatchPrepared();
                // hasPrepared is only set at the end, so this refresh is skipped on the first
                // prepare and runs on later ones. It runs only when no apply is pending and there
                // are no result texts.
                if (!applyPending && hasPrepared) {
                    if (resultTexts == null || resultTexts.size() == 0) {
                        onRefresh2();
                    }
                }
                hasPrepared = true;
            }
        });

        // A seek completion hands its time to cancelPendingRefresh.
        videoView.setOnSeekCompleteListener(time -> cancelPendingRefresh(time));
    }

    private void refreshDataGroupOnUi() {
        if (dataGroupView != null && paramHandler.getMode() == 5) {
            // Posted to the UI thread so callers off the main thread can use this. It only runs in
            // mode 5 once the data group view exists.
            this.runOnUiThread(() -> refreshDataGroup());
        }
    }

    private void updateCollapseState() {
        menuContainer.setVisibility(View.VISIBLE);
        if (null != expandContainer) {
            // lastState is used as a view visibility; the collapse icon shows while it is
            // VISIBLE (section expanded).
            expandContainer.setVisibility(lastState);
        }
        if (null != collapseButton) {
            if (View.VISIBLE == lastState) {
                collapseButton.setImageResource(R.drawable.vemultitrack_collaps);
            } else {
                collapseButton.setImageResource(R.drawable.vemultitrack_expand);
            }
        }
    }

    private boolean hitTestCaption(float x, float y) {
        if (paramHandler.getTrailerWord() != null && paramHandler.getTrailer() != null) {
            // The trailer caption is hit-tested only inside the trailer window at the end. For
            // example, with a 20000 ms duration and a 3 s trailer, that is from 17000 ms on.
            if (getCurrentPosition() >= duration - TimeUtils.toMilliseconds(paramHandler.getTrailer().getDuration())) {
                WordInfo word = paramHandler.getTrailerWord();
                RectF rectF = word.getCaptionObject().getCaptionDisplayRectF();
                Matrix matrix = new Matrix();
                // Rotating by the negative caption angle around the rect centre undoes the
                // caption's rotation. A touch inside the rotated caption then lands inside the
                // unrotated display rect.
                matrix.setRotate(-word.getRotateAngle(), rectF.centerX(), rectF.centerY());
                // 触摸点映射到归一化坐标
                float[] dst = new float[2];
                // The touch is divided by the preview size to give 0..1 coordinates, the same
                // units the display rect is compared in.
                matrix.mapPoints(dst, new float[]{x / previewFrame.getWidth(), y / previewFrame.getHeight()});

                if (rectF.contains(dst[0], dst[1])) {
                    onVideoPause();
                    clipController.showEdit(0, 14);
                    return true;
                }
            }
        }
        return false;
    }

    private void initViews() {
        initAudioViews();
        findView(R.id.ivNovice).setOnClickListener(this);
        noviceLayout = (RelativeLayout) findView(R.id.rlNovice);
        playButton = (ImageView) findView(R.id.btn_play);
        durationText = (TextView) findView(R.id.tv_progress);
        anchorIcon = (ImageView) findView(R.id.btn_lock);
        flagImage = (ImageView) findView(R.id.btn_reset);
        ivPreviewClose = (ImageView) findView(R.id.cvToast);

        exportButton = (TextView) findView(R.id.btnExport);
        bottomPanel = (RelativeLayout) findView(R.id.llExport);
        bottomPanel.setOnClickListener(v -> hideOverlay(v));
        findView(R.id.tv_video).setOnClickListener(this);
        findView(R.id.tv_gif).setOnClickListener(this);
        footerText = (TextView) findView(R.id.btn_export_template);

        editMenuView = (EditMenuView) findView(R.id.rb_proportion);
        controlLayout = (RelativeLayout) findView(R.id.rl_fu_screen);
        hintText = (TextView) findView(R.id.tv_prompt);


        configHolder = new ExportPanel(this, getSupportFragmentManager(), findView(R.id.ll_root), true);
        View sizeButton = findView(R.id.btn_size);
        sizeButton.setVisibility(exportConfig.isExportDialog() ? View.VISIBLE : View.GONE);
        // Mode 20 only switches export to GIF. It is reset to 0 so applyPreviewSize does not treat
        // it as an edit mode to apply.
        if (editMode == 20) {
            configHolder.getExportInfo().setGIFMode(true);
            editMode = 0;
            configHolder.updateSizeText(configHolder.getExportInfo());
        }
        findView(R.id.btnClose).setOnClickListener(this);
        exportButton.setOnClickListener(this);
        footerText.setOnClickListener(this);
        fullScreenButton = (ImageView) findView(R.id.btnFullScreen);
        fullScreenButton.setOnClickListener(this);
        visibleButton = (ImageView) findView(R.id.btnVisible);
        visibleButton.setOnClickListener(this);
        findView(R.id.btn_fast_start).setOnClickListener(this);
        findView(R.id.btn_fast_end).setOnClickListener(this);
        keyframeButton.setOnClickListener(this);
        anchorIcon.setOnClickListener(this);
        flagImage.setOnClickListener(this);
        playButton.setOnClickListener(this);


        editMenuLayout = (LinearLayout) findView(R.id.ll_lift);
        llToolbarRight = (LinearLayout) findView(R.id.ll_right);
        bottomMenuLayout = (LinearLayout) findView(R.id.ll_spilt);

        ivToolSticker = (ImageView) findView(R.id.preview_lift_elongate);
        ivToolText = (ImageView) findView(R.id.preview_right_elongate);
        ivToolDoodle = (ImageView) findView(R.id.preview_lift_move);
        clipIcon = (ImageView) findView(R.id.preview_right_move);
        cutLeftButton = (ImageView) findView(R.id.preview_spilt_left);
        cutButton = (ImageView) findView(R.id.preview_spilt);
        addKeyframeButton = (ImageView) findView(R.id.preview_spilt_right);
        layoutThemeItems();
        RulerView rulerView = (RulerView) findView(R.id.rulerView);
        rulerView.setRulerInfo(DraftManager.getInstance().getShortVideoInfoImp().getRulerInfo());
        rulerView.setListener(rulerInfo -> updateRulerInfo(rulerInfo));
    }


    /**
     * Rebuilds the preview only after a prepare callback has set hasFreezeFrame. The full rebuild
     * clears it again, so further calls return early until the next onPlayerPrepared. If build
     * throws, the flag stays false and rebuilds stay blocked until a prepare arrives.
     */
    final void rebuildPreview(boolean templateHint, float editStartTime) {
        if (!hasFreezeFrame) {
            return;
        }
        isSeeking = false;
        if (null == virtualVideo) {
            virtualVideo = new VirtualVideo();
        }
        // The template path reloads data into the existing VirtualVideo and updates its music
        // without resetting the player. The other path resets both the view and the VirtualVideo
        // and builds from editStartTime.
        if (templateHint) {
            onVideoPause();
            DataManager.loadPreview(virtualVideo, paramHandler, 2, false);
            virtualVideo.updateMusic(videoView);
            onRefresh2();
        } else {
            if (null == videoView) {
                onRefresh2();
                return;
            }
            videoView.setBackgroundColor(Color.BLACK);
            applyPreviewAspect();
            videoView.reset();
            virtualVideo.reset();
            prepareVideo(virtualVideo, false);
            hasFreezeFrame = false;
            try {
                virtualVideo.build(videoView, editStartTime);
            } catch (InvalidStateException e) {
                e.printStackTrace();
            }
        }

    }

    private void togglePlayback() {
        if (isPlaying()) {
            onVideoPause();
        } else {
            onVideoStart();
            // Starting from here clears interactionLocked, so the lastMode stop point no longer
            // pauses playback.
            setInteractionLocked(false);
        }
    }

    private boolean hitTestMosaic(float x, float y, boolean resetScale) {
        if (paramHandler.getMode() == 9) {
            ArrayList<MOInfo> infos = paramHandler.getMosaicInfos();
            // Walks the list from the end, so when mosaics overlap the last one in the list wins.
            // The time test includes both start and end.
            for (int i = infos.size() - 1; i >= 0; i--) {
                MOInfo mo = infos.get(i);
                if (mo.getStart() <= getCurrentPosition() && mo.getEnd() >= getCurrentPosition()) {
                    RectF rectF = mo.getShowRectF();
                    float[] dst = new float[2];
                    // Normalised to 0..1 by the preview size, like the caption hit test, to match
                    // the show rect.
                    dst[0] = x / previewFrame.getWidth();
                    dst[1] = y / previewFrame.getHeight();
                    if (rectF.contains(dst[0], dst[1])) {
                        // resetScale also opens the mosaic menu before the item is selected.
                        if (resetScale) {
                            View view = findView(R.id.rb_mosaic);
                            onClickMenu(view);
                        }
                        onVideoPause();
                        selectData(mo.getId());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isSelectionInvalid() {
        // Also updates currentIndex from the thumbnail group as a side effect, so callers see the
        // fresh index.
        setCurrentIndex(thumbNailGroup.getIndex());
        return currentIndex < 0 || currentIndex >= sceneList.size();
    }

    private void handleTemplateIntent(Intent intent) {
        if (TemplateEntry.isEdit(intent)) {
            AnalyzerManager.getInstance().init(this);
            reload(true);
        } else {
            DraftManager.getInstance().onExit();
            TemplateEntry.onTemplateResult(this);
        }
    }

    private void schedulePromptHide() {
        // Any earlier prompt task is dropped first, so at most one is pending. It is reposted 300
        // ms later only when there are result texts.
        uiHandler.removeCallbacks(pendingTask);
        if (resultTexts != null && resultTexts.size() > 0) {
            uiHandler.postDelayed(pendingTask, 300);
        }
    }

    @Override
    public Scene getCurrentScene() {
        int index = resolveCurrentIndex();
        // No range check here: getSceneIndex must return a valid index into sceneList.
        return sceneList.get(index);
    }

    @Override
    public void setLocked(boolean force) {
        isFirstFrame = true;
        paramHandler.setEditing(false);
        GlideCacheManager.getInstance().clearCache(this);
        hideMenuFragment();
        int mode = paramHandler.getMode();
        // Mode 11 returns to the mode saved before it, clears the saved value and removes the
        // scene selection with index -1.
        if (mode == 11) {
            paramHandler.setMode(savedEditMode);
            savedEditMode = 0;
            onVideoPause();
            refreshCurrentScene();
            setCurrentIndex(-1);
            thumbNailGroup.setIndex(currentIndex);
        } else if (mode == 10) {
            paramHandler.setMode(9);
        } else if (mode == 6) {
            if (force) {
                reload(true);
            }
            // The selected data id is read before the timelines are rebuilt and reapplied after,
            // so the selection survives the refresh. 0 is used when nothing is selected.
            TimeDataInfo<Object> dataInfo = dataGroupView.getCurrentData();
            int selectedId = dataInfo != null ? dataInfo.getId() : 0;
            refreshTimelines(true);
            FaceStickerHandler.getInstance().updateSize(previewContainer.getWidth(), previewContainer.getHeight(), videoView.getVideoWidth(), videoView.getVideoHeight());
            dataGroupView.setSelectId(selectedId);
            findView(R.id.rl_play).setVisibility(View.VISIBLE);
        } else if (mode == 5) {
            // The caption index is kept across the timeline refresh in the same way.
            int index = dataGroupView.getIndex();
            onPositionChanged(getCurrentPosition());
            editController.selectCaption(index);
            timeLineView.invalidate();
            thumbNailGroup.invalidate();
            audioView.invalidate();
            refreshTimelines(true);
            dataGroupView.setIndex(index);
            if (editMenuFragment != null) {
                editMenuFragment.updateVolumeIcon();
            }
        } else if (mode == 3) {
            if (force) {
                ivPreviewClose.setVisibility(View.VISIBLE);
                // Any pending message 32 is removed before the new one is queued, so repeated
                // calls keep a single 1500 ms timer.
                uiHandler.removeMessages(32);
                uiHandler.sendEmptyMessageDelayed(32, 1500);
            }
            editMenuFragment.cancelLevelThree();
            if (dataGroupView.getIndex() < 0) {
                hideMenuContainer();
            }
        } else if (mode == 13) {
            prepareEditMode();
            thumbNailGroup.invalidate();
            paramHandler.setMode(0);
        } else if (mode == 9) {
            editMenuFragment.cancelLevelThree();
        } else if (mode == 4) {
            reload(false);
        } else if (mode == 1) {
            refreshMainMenu(true);
            if (!isAudioMode) {
                keyframeButton.setVisibility(View.VISIBLE);
            }
            uiHandler.removeMessages(35);
            uiHandler.sendEmptyMessageDelayed(35, 100);
            dispatchPosition(getCurrentPosition());
        } else if (mode == 300) {
            refreshTimelines(true);
            editMenuFragment.cancelLevelThree();
        } else if (mode == 17 || mode == 18) {
            resetMenuState();
        }

        // The mode is read again because the branches above may have changed it.
        int state = paramHandler.getMode();
        if (state != 8) {
            thumbNailGroup.setHideHandle(false);
        }
        if (state != 1 && state != 8 && state != 5) {
            setCoverVisible(false);
        }
        if (state == 1) {
            if (editMenuFragment != null) {
                editMenuFragment.updateVolumeIcon();
            }
            updateTimelineHeight(TimelineConstants.menuHeight, 0);
        }
        // In mode 9 the video view is not refreshed.
        if (state != 9) {
            videoView.refresh();
        }
        setEditMode(state);
        setControlsVisible(true);
    }

    @Override
    public void refreshPreview() {
        thumbNailGroup.setMute(paramHandler.isMute());
    }

    @Override
    public int getSelectedIndex() {
        return lastIndex;
    }


    /** Time at which {@link #currentIndex} was last resolved. */
    long lastResolveTime;

    private boolean configFlag;

    private int configMode;

    private boolean saveDraftOnExit;

    private int pendingState;

    int playStartTime;

    private boolean rangePlayback;

    private boolean optionEnabled;

    @Override
    public void setTransitions(ArrayList<Transition> transitions) {
        onVideoPause();
        lastMode = 0;
        if (transitions.size() > 1) {
            float duration = 0;
            for (int i = 0; i < transitions.size() && i < sceneList.size(); i++) {
                // Each transition is clamped three ways. It may not exceed its requested length,
                // the time left in this scene after the previous transition (or half the scene for
                // the first one), or half the next scene. Example: scenes of 4 s and 3 s with a 2
                // s request give min(2, 2) = 2, then min(2, 1.5) = 1.5 s.
                Transition transition = transitions.get(i);
                Scene currentScene = sceneList.get(i);
                // A clamped length of exactly 0 makes the next iteration treat its scene as the
                // first one again.
                duration = Math.min(duration == 0 ? currentScene.getDuration() / 2 : currentScene
                                .getDuration() - duration,
                        transition.getDuration());
                if (i + 1 < sceneList.size()) {
                    duration = Math.min(duration,
                            sceneList.get(i + 1).getDuration() / 2);
                }
                transition.setDuration(duration);
                currentScene.setTransition(transitions.get(i));
                virtualVideo.updateScene(currentScene);

                // Only the transition at lastIndex sets the preview window length below.
                lastMode = i == lastIndex ? TimeUtils.toMillis(transitions.get(i).getDuration()) : lastMode;
            }
        }else {
            // The single-transition path reads element 0, so the list must not be empty.
            Transition transition = transitions.get(0);
            // An out-of-range lastIndex is re-resolved from the playhead. Zeroing lastResolveTime
            // skips the 200 ms cache.
            if (lastIndex < 0 || lastIndex >= sceneList.size()){
                lastResolveTime = 0;
                lastIndex = resolveCurrentIndex();
            }
            Scene currentScene = sceneList.get(lastIndex);
            transition.setDuration(Math.min(transition.getDuration(),
                    currentScene.getDuration() / 2));
            currentScene.setTransition(transitions.get(0));
            virtualVideo.updateScene(currentScene);

            lastMode = TimeUtils.toMillis(transition.getDuration());
        }
        // The preview window is centred on the cut at the end of scene lastIndex. It lasts at
        // least 1.5 s, or twice the transition. Example: an 800 ms transition with the scene
        // ending at 5000 gives window 1600, start 4200 - 50 = 4150, end 1600 + 4200 + 50 = 5850.
        lastMode = Math.max((1000 + 500), lastMode * 2);
        int time = getSceneRange(lastIndex)[1] - lastMode / 2;
        // From here lastMode holds the absolute end time of the range preview, not a length.
        lastMode += time + 50;
        playStartTime = time - 50;
        rangePlayback = true;
        setPreviewState(true);
        seekToAndNotify(playStartTime);
        onVideoStart();
    }

    @Override
    public void setMuted(boolean mute) {
        dragMediaView.setVisibility(mute ? View.GONE : View.VISIBLE);
    }

    @Override
    public List<CollageInfo> getCollages() {
        return paramHandler.getCollageList();
    }

    @Override
    public void setLoopEnabled(boolean isPlayLoop) {
        updatePlaybackLoop(isPlayLoop, getCurrentPosition());
    }

    @Override
    public IPip getPip() {
        // The current data object must implement IPip, or the cast fails.
        return (IPip) getCurrentDataObject(true);
    }

    @Override
    public void setPipIndex(int index) {
        // Update the currently selected preview object based on its id.
        if (isAudioMode){
            boolean selectId = dataGroupView.setSelectId(index);

            // Edit mode 5 also syncs the menu handler to the selected data and clears any clip
            // selection.
            if (paramHandler.getEditMode() == 5 && dataGroupView.getCurrentData() != null){
                editController.selectIndex(dataGroupView.getCurrentData().getIndex());
                clipController.clearSelection();
            }

            if (!selectId && !clipController.selectById(index)){
                int mediaIndex = paramHandler.getMediaIndex(index);
                if (mediaIndex >= 0){
                    editController.selectIndex(mediaIndex);
                }
            }
            return;
        }

        setSelectionEnabled(false);

        if (index > 0) {
            updateCollapseState();
        }

        if (!isAudioMode) {
            centerlineView.setMode(true);
        }
        List<TimeDataInfo> dataList = paramHandler.getTimeDataList();
        int mode = -1;
        for (int i = 0; i < dataList.size(); i++) {
            TimeDataInfo info = dataList.get(i);
            if (index != info.getId()) {
                continue;
            }
            int dataType = info.getType();
            dataGroupView.start(paramHandler,info);
            dataGroupView.setSelectId(index);

            timeLineView.setId(index);
            // These data types close the menu container on selection.
            if (dataType == 7 || dataType == 35 || dataType == 12 || dataType == 16) {
                hideMenuContainer();
            }
            mode = i;
            break;
        }
        // An id that matches no time data clears the selection.
        if (mode < 0) {
            if (!isAudioMode) {
                setSelectionEnabled(false);
                clipController.clearSelection();
                timeLineView.setIndex(-1);
                hideMenuContainer();
            } else {
                dataGroupContainer.setVisibility(View.GONE);
            }
            centerlineView.setMode(false);
        }
    }

    @Override
    public void updateBounds(boolean user, int[] range) {
        onVideoPause();
        // User edits refresh only the data group. Other changes rebuild scene thumbnails.
        if (user) {
            int index = dataGroupView.getIndex();
            dataGroupView.update(index);
            dispatchPosition(getCurrentPosition());
        } else {
            refreshSceneImages(false);
            thumbNailGroup.refresh();
        }
        // A range with start below end plays that span. An empty or missing range only refreshes
        // the duration.
        if (range != null && range[0] < range[1]) {
            updateRange(-1, range[0], range[1]);
        } else {
            refreshDuration();
        }
        if (paramHandler.getEditMode() == 1 && !user) {
            // Stretch the stickers of the current scene to its new end.
            int[] bounds = getSceneRange(currentIndex);
            for (StickerInfo info : paramHandler.getStickersAt(bounds[0])) {
                info.setTimelineRange(info.getTimeLineFrom(), bounds[1]);
                EditDataHelper.updateSticker(info);
                for (CaptionLiteObject lite : info.getList()) {
                    lite.setTimelineRange(TimeUtils.toSeconds(info.getStart()),
                            TimeUtils.toSeconds(info.getEnd()));
                    virtualVideo.updateSubtitleObject(lite);
                }
            }
        }
    }

    @Override
    public boolean applyEffect(EffectInfo info, String res, boolean animation) {
        onVideoPause();
        // Animation preview first ends any running range preview by seeking back to its start. It
        // then installs only the given effect and plays 3 s from the current position.
        if (animation) {
            if (rangePlayback || interactionLocked) {
                seekToAndNotify(playStartTime);
                rangePlayback = false;
                setPreviewState(false);
            }
            if (virtualVideo != null) {
                virtualVideo.clearEffects(videoView);
                ArrayList<EffectInfo> effectsBar = new ArrayList<>();
                if (info != null) {
                    effectsBar.add(info);
                }
                DataManager.loadEffects(virtualVideo, effectsBar);
                virtualVideo.updateEffects(videoView);
            }
            playStartTime = getCurrentPosition();
            setPreviewState(true);
            rangePlayback = true;
            lastMode = playStartTime + 3000;
            seekToAndNotify(playStartTime);
            onVideoStart();
            return true;
        } else if (info == null) {
            if (rangePlayback || interactionLocked) {
                seekToAndNotify(playStartTime);
                rangePlayback = false;
                setPreviewState(false);
            }
            if (virtualVideo != null) {
                virtualVideo.clearEffects(videoView);
                ArrayList<EffectInfo> bars = new ArrayList<>();
                if (bars.size() > 0) {
                    DataManager.loadEffects(virtualVideo, bars);
                }
                virtualVideo.updateEffects(videoView);
            }
            return true;
        }
        currentEffect = info;
        if (paramHandler.getEditMode() == 1) {
            // In edit mode 1 the effect needs a valid current scene, otherwise false is returned.
            if (currentIndex < 0 || currentIndex >= sceneList.size()) {
                return false;
            }
            int[] bounds = getSceneRange(currentIndex);
            thumbNailGroup.setIndex(currentIndex);
            if (TextUtils.isEmpty(res)) {
                onReset();
                int currentTime = getCurrentPosition();
                // The freeze frame is taken at the playhead offset inside the scene, in seconds,
                // from a copy of the scene. Example: playhead 7200 ms in a scene starting at 5000
                // gives 2.2 s.
                createFreezeFrameAsync(TimeUtils.toSeconds(currentTime - bounds[0]), sceneList.get(currentIndex).copy());
            } else {
                // A non-empty res is handed to the UI handler as message 25 instead of freezing a
                // frame.
                uiHandler.obtainMessage(25, res).sendToTarget();
            }
        }
        return true;
    }

    @Override
    public RectF getClipRect() {
        if (editController != null) {
            return editController.getCropRect();
        }
        return null;
    }

    @Override
    public ImageView getPreviewImage() {
        return (ImageView) findView(R.id.iv_graffiti);
    }

    @Override
    public void onPanelReset() {
        thumbNailGroup.setSceneList(sceneList);
        uiHandler.removeMessages(28);
        uiHandler.sendEmptyMessage(28);
    }

    @Override
    public void setScale(float scale) {
        onVideoPause();
        // Nothing happens when the ratio is unchanged or there are no scenes. The code below reads
        // scene 0's first media.
        if (scale == paramHandler.getRatio() || sceneList.size() <= 0){
            return;
        }

        // This flag is read before the ratio changes, and is the negation of the first media's
        // isShowByRectF.
        boolean isShowByRectF = !sceneList.get(0).getAllMedia().get(0).isShowByRectF();
        float exportScale = paramHandler.getRatio();
        paramHandler.setRatio(scale);
        // The container size is captured before updatePreviewAspect, so it is the old preview size
        // passed as exportSize.
        int dstWidth = previewContainer.getWidth();
        int dstHeight = previewContainer.getHeight();

        updateOutputSize();
        // Scale 0 swaps width and height when the first media's rotation turns it landscape.
        // aspectRatio is then recomputed.
        if (scale == 0) {
            MediaObject obj = sceneList.get(0).getAllMedia().get(0);
            if (obj.getShowAngle() != 0 && obj.checkIsLandRotate()) {
                setVideoSize(videoSize.height, videoSize.width);
                aspectRatio = videoSize.width
                        / (float) videoSize.height;
            }
        }
        updatePreviewAspect();

        // Scenes are re-laid out only when the ratio moves by more than 0.01, so float noise does
        // not trigger a rebuild.
        if (Math.abs(scale - exportScale) > 0.01f) {
            onReset();
            int[] exportSize = new int[]{dstWidth, dstHeight};
            dstWidth = ((View) previewContainer.getParent()).getWidth();
            int dstWidth2 = ((View) previewContainer.getParent()).getWidth();
            Rect textureRect = new Rect();
            MiscUtils.fixShowRect(aspectRatio, dstWidth, dstWidth2, textureRect);
            dstWidth = textureRect.width();
            dstHeight = textureRect.height();
            int[] dstSize = new int[]{dstWidth, dstHeight};
            SceneSizeCalculator sizeCalculator = new SceneSizeCalculator();
            // Every scene is resized from the old preview size to the newly fitted display rect.
            for (int i = 0, size = sceneList.size(); i < size; i++) {
                sizeCalculator.apply(this, sceneList.get(i),
                        exportSize, dstSize);
            }
            TimeUtils.refreshPreview(exportSize, dstSize, videoSize, paramHandler,
                    virtualVideo, videoView, () -> processScenes(exportSize, dstSize));
            refreshObjectShow(isShowByRectF, dstSize);
        }
    }

    @Override
    public void setTrimMode(boolean cut) {
        isFirstFrame = cut;
    }

    @Override
    public float getProgress() {
        return paramHandler.getRatio();
    }

    @Override
    public void showShelter() {
        int editMode = paramHandler.getEditMode();
        if (!isAudioMode) {
            if (editMode == 1) {
                refreshSceneImages(true);
                thumbNailGroup.zoomChange();
            }else {
                TimeDataInfo dataInfo = dataGroupView.getCurrentData();
                if (dataInfo != null){
                    Object data = dataInfo.getData();
                    if (data instanceof CollageInfo) {
                        EditDataHelper.updateCollage(((CollageInfo) data).getMediaObject());
                    } else if (data instanceof StickerInfo) {
                        EditDataHelper.updateSticker(((StickerInfo) data));
                    } else if (data instanceof SoundInfo) {
                        EditDataHelper.updateSound(((SoundInfo) data));
                    } else if (data instanceof WordInfoExt) {
                        EditDataHelper.updateWord(((WordInfoExt) data));
                    } else if (data instanceof WordTemplateInfo){
                        EditDataHelper.updateWordTemplate(((WordTemplateInfo) data));
                    }else if (data instanceof FilterInfo) {
                        EditDataHelper.updateFilter(((FilterInfo) data));
                    }
                }
                dataGroupView.start(paramHandler, dataInfo);
                if (dataInfo != null){
                    dataGroupView.setSelectId(dataInfo.getId(),false);
                }
            }
        } else {
            // In audio mode, data is refreshed only while its container is visible.
            if (dataGroupView != null && dataGroupContainer.getVisibility() == View.VISIBLE) {
                TimeDataInfo dataInfo = dataGroupView.getCurrentData();
                if (dataInfo != null) {
                    Object data = dataInfo.getData();
                    if (data instanceof CollageInfo) {
                        EditDataHelper.updateCollage(((CollageInfo) data).getMediaObject());
                    } else if (data instanceof StickerInfo) {
                        EditDataHelper.updateSticker(((StickerInfo) data));
                    } else if (data instanceof SoundInfo) {
                        EditDataHelper.updateSound(((SoundInfo) data));
                    } else if (data instanceof WordInfoExt) {
                        EditDataHelper.updateWord(((WordInfoExt) data));
                    } else if (data instanceof WordTemplateInfo){
                        EditDataHelper.updateWordTemplate(((WordTemplateInfo) data));
                    }else if (data instanceof FilterInfo) {
                        EditDataHelper.updateFilter(((FilterInfo) data));
                    }
                }
                dataGroupView.start(paramHandler, dataInfo);
                if (dataInfo != null) {
                    dataGroupView.setSelectId(dataInfo.getId(), false);
                }
            } else {
                if (editMode == 1) {
                    refreshSceneImages(true);
                    thumbNailGroup.zoomChange();
                }
            }
        }
    }

    @Override
    public boolean isInside(float x, float y) {
        // While the menu panel is open, taps do not fall through to the lower editor view.
        if (findView(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE){
            return true;
        }
        int editMode = paramHandler.getEditMode();
        // In mode 0, hit tests run in priority order: overlay, scene, mosaic, doodle, caption. The
        // first hit wins.
        if (editMode == 0) {
            if (hitTestOverlayAt(x, y, true)) {
                return true;
            }
            if (hitTestSceneAt(x, y, true)) {
                return true;
            }
            if (hitTestMosaic(x, y, true)) {
                return true;
            }
            boolean result = hitTestDoodle(x, y, true);
            if (!result) {
                result = hitTestCaption(x, y);
            }
            return result;
        } else if (editMode != 3 && paramHandler.getEditMode() != 12) {
            // Other modes test only the layer they edit. An unlisted mode hits nothing.
            if (editMode == 5 || editMode == 1) {
                return hitTestSceneAt(x, y, false);
            } else if (editMode == 9) {
                return hitTestMosaic(x, y, false);
            } else if (editMode == 12) {
                return hitTestDoodle(x, y, false);
            } else if (editMode == 6) {
                return hitTestStickerAt(x, y, false);
            }
            return false;
        }
        // Modes 3 and 12 clear the clip selection and test overlays only.
        clipController.clearSelection();
        return hitTestOverlayAt(x, y, false);
    }

    @Override
    public int[] getLocation() {
        int time = getCurrentPosition();
        int index = indexForTime(time);
        setCurrentIndex(index);
        return getSceneRange(currentIndex);
    }

    @Override
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        Scene scene = VirtualVideo.createScene();
        try {
            // The argument is added as media of a new scene. Media that the engine rejects leaves
            // the project unchanged.
            scene.addMedia(title);
            configureSceneMedia(scene);
            scene.getAllMedia().get(0).setClearImageDefaultAnimation(true);
        } catch (InvalidArgumentException e) {
            return;
        }
        int index = resolveCurrentIndex();
        // Never insert after the ending scene.
        if (index == sceneList.size() - 1 && paramHandler.getEnding() != null) {
            index -= 1;
        }

        int[] range = getSceneRange(index);
        Scene oldScene = sceneList.get(index);
        if (transition != null) {
            // Each neighbour gets its own copy of the stored transition, so later edits to one do
            // not affect the other.
            oldScene.setTransition(transition.copy());
            scene.setTransition(transition.copy());
        }
        sceneList.add(index + 1, scene);
        thumbNailGroup.addScene(index + 1, scene);
        thumbNailGroup.startLoadPicture(1);
        int time = TimeUtils.toMillis(scene.getDuration());
        paramHandler.insertDuration(range[1], duration, time);
        // Removing pending message 28 before sending it collapses repeated requests into one
        // refresh.
        uiHandler.removeMessages(28);
        uiHandler.sendEmptyMessage(28);
        setLoopEnabled(true);
        // Scrolling is posted so it runs after the new thumbnail is laid out.
        thumbScrollView.post(() -> scrollToTrack(range));

        setEditMode(1);
    }

    @Override
    public void onRefresh2() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        DialogUtils.dismissAll();
    }

    @Override
    public void setEnabled2(boolean is) {
        if (is) {
            // Enabling requires a current data item in the data group.
            ThumbnailLoader.getInstance().start(this, paramHandler.getCollageList(), dataGroupView.getCurrentData().getIndex(),() -> {
                refreshDataGroupOnUi();
            });
            int index = dataGroupView.getIndex();
            dataGroupView.setIndex(index);
            editController.selectIndex(index);
        } else {
            pausePlayback();
        }
    }

    @Override
    public void setDragEnabled(boolean move) {
        if (editDragView != null) {
            editDragView.setEnableMoveItem(move);
        }
    }

    @Override
    public boolean isSceneValid(int time) {
        // Negative times are treated as 0.
        time = Math.max(time, 0);
        int fixDuration = duration - paramHandler.getTailDuration();
        // Additions are rejected within a margin before the tail. The margin is 5% of the untailed
        // length, capped at 500 ms. Example: duration 10000 with a 2000 ms tail gives 8000, a
        // margin of min(400, 500) = 400, so times after 7600 fail.
        if (time > fixDuration - Math.min(fixDuration / 20, 500)) {
            showToastRes(R.string.add_failed);
            return false;
        }
        return true;
    }

    /**
     * Resolve the current scene index from playback time; the result is reused for 200 ms.
     */
    public int resolveCurrentIndex() {
        // The cached index is reused for up to 200 ms, unless it no longer fits the scene list.
        if (currentIndex < 0 || currentIndex >= sceneList.size()
                || System.currentTimeMillis() - lastResolveTime > 200) {
            int time = getCurrentPosition();
            int index = indexForTime(time);
            lastResolveTime = System.currentTimeMillis();
            setCurrentIndex(index);
        }
        return currentIndex;
    }

    @Override
    public void onTitleChanged(String title) {
        if (loadingDialog == null) {
            // The dialog is built once, cannot be cancelled, and is reused for later titles.
            loadingDialog = new LoadingDialog.Builder(this).setCancelable(false).setCanceledOnTouchOutside(false).create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setProgress(title);
    }

    @Override
    public FrameLayout getContainer() {
        return previewContainer;
    }

    @Override
    public int getCurrentPosition() {
        // Without a video view the position reads as 0.
        if (videoView != null) {
            return TimeUtils.toMillis(videoView.getCurrentPosition());
        }
        return 0;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public RectF getEditDragViewRectF() {
        RectF rectF = editDragView.getShowRect();
        int dragWidth = previewFrame.getWidth();
        int dragHeight = previewFrame.getHeight();

        // The result is in fractions of the preview frame. Example: left 270 in a 1080-wide frame
        // gives 0.25. Before layout, a zero size yields infinite or NaN values.
        RectF relativeRect = new RectF(
                rectF.left / dragWidth * 1.0f,
                rectF.top / dragHeight * 1.0f,
                rectF.right / dragWidth * 1.0f,
                rectF.bottom / dragHeight * 1.0f
        );
        return relativeRect;
    }

    @Override
    public VirtualVideoView getEditor() {
        return videoView;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return virtualVideo;
    }

    @Override
    public ParamHandler getParamHandler() {
        return paramHandler;
    }

    @Override
    public List<com.vecore.models.Scene> getSceneList() {
        return sceneList;
    }

    @Override
    public int getSceneNum() {
        return sceneList.size();
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public String formatTime(int time) {
        return TimeFormatter.format(time, true, true);
    }

    /**
     * Refresh the project duration after preview playback or editing.
     */
    public void refreshDuration() {
        if (videoView == null) {
            return;
        }
        int time = TimeUtils.toMillis(videoView.getDuration());
        // A zero length or an unchanged length leaves everything as is.
        if (time == 0 || time == duration) {
            return;
        }

        // Update duration and the UI.
        duration = time;
        paramHandler.setDuration(duration);
        // Keep the ending caption at the end of the video.
        if (paramHandler.getEnding() != null) {
            WordInfo wordInfo = paramHandler.getEndingWord();
            if (wordInfo != null) {
                wordInfo.setTimelineRange(duration
                        - TimeUtils.toMillis(TimelineConstants.endingDuration), duration, true);
            }
        }
        updateTimelineWidth(duration);
        // The displayed position is clamped to 0..duration.
        String s1 = formatTime(Math.max(0, Math.min(getCurrentPosition(), duration)));
        durationText.setText(s1 + "/" + formatTime(duration));

        CollageInfo currentData = paramHandler.getWatermark();
        if (currentData != null) {
            // The watermark is refit to run from 0 to the full length whenever its length differs.
            if (Math.abs(currentData.getMediaObject().getDuration() - time) > 0.01f) {
                currentData.fixMediaLine(0, TimeUtils.toSeconds(time));
                DataManager.updateWatermark(virtualVideo, currentData);
            }
        }
    }

    @Override
    public  ArrayList<PermissionInfo> getRequiredPermissions() {
        // On API 34 and up, with a target API of 34 or more, no permissions are requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && CoreUtils.getAppTargetApi() >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return new ArrayList<>();
        } else {
            return super.getRequiredPermissions();
        }
    }

    @Override
    protected void onPermissionGranted() {
        init();
    }

    @Override
    public void updateRange(int index, int time, int durationMs) {
        onVideoPause();
        setPreviewState(true);
        // A negative index plays without range limits. Otherwise lastMode is the end time where
        // range playback stops.
        if (index < 0) {
            rangePlayback = false;
        } else {
            rangePlayback = true;
            playStartTime = index;
        }
        lastMode = durationMs;
        seekTo(time);
        seekToAndNotify(time);
        onVideoStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 601) {
            // Result 113 on request 601 is recorded through SdkEntry instead of being applied as
            // an edit result.
            if (resultCode == 113) {
                SdkEntry.record(this, 601);
            } else {
                onCoverResult(resultCode, data);
            }
        } else if (requestCode == 605) {
            onCoverResult(resultCode, data);
        } else if (requestCode == 604) {
            onMediaResult(resultCode, data);
        } else if (requestCode == 606) {
            // The selected picture-in-picture's crop, else the main clip's.
            if (getSelectedCollage() != null) {
                onPipCropResult(resultCode, data);
            } else {
                onCropResult(resultCode, data);
            }
        } else if (requestCode == 607) {
            // The replacement picked in onReplaceClick.
            onAlbumResult(resultCode, data);
        } else if (requestCode == 608) {
            onMediaPicked(resultCode, data);
        } else if (requestCode == 609) {
            onMediaReplaced(resultCode, data);
        } else if (requestCode == 610) {
            onFaceResult(resultCode, data);
        } else if (requestCode == 611) {
            handleReplaceMediaResult(resultCode, data);
        } else if (requestCode == 612) {
            onPipPicked(resultCode, data);
        } else if (requestCode == 615) {
            onStickerResult(resultCode, data);
        } else if (requestCode == 622) {
            onReplaceTextResult(resultCode, data);
        } else if (requestCode == 616) {
            onSoundPicked(resultCode, data);
        } else if (requestCode == 618) {
            handleTemplateIntent(data);
        }else {
            // Unknown request codes go to the edit menu handler.
            editController.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The selected sound is dropped on every back press.
        selectedSound = null;
        if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE){
            // With the menu fragment open, back only unlocks the editor in fragment state 0, and
            // otherwise does nothing.
            int currentState = editController.getCurrentFragmentState();
            if (currentState == 0){
                setLocked(false);
            }
        } else {
            if (findViewById(R.id.ll_menu).getVisibility() == View.VISIBLE) {
                editController.closeMenu();
            } else if (floatingPlayback) {
                toggleFullScreen();
            } else if (configHolder.hide() == 0) {
                // When drafts are saved on exit, back saves and finishes with RESULT_OK without
                // asking.
                if (saveDraftOnExit){
                    ShortVideoInfoImp info = DraftManager.getInstance().getShortVideoInfoImp();
                    editViewModel.saveDraft(info);
                    DraftManager.getInstance().onExit();
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                confirmExit();
            }
        }
    }
    private ArrayList<ResultText> textList;
    private String textTitle;
    LinearLayout dataPanel;
    ImageView coverView;
    private View seekLoadingView;
    private RelativeLayout floatingLayout;
    private View rootView;
    private boolean modified;
    private boolean wasPlaying;
    boolean isDeluxe;
    private boolean isBooks;
    private boolean pendingRefresh;
    private boolean allCustomWords;

    /**
     * 操作响应
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnClose) {
            onBackPressed();
        } else if (id == R.id.btnExport) {
            // 导出视频文件
            pausePlayback();
            // GIF export skips the VIP check. Video export by non-VIP users posts NEED_PAY instead
            // of exporting.
            if (configHolder.getExportInfo().isGIFMode()) {
                prepareExport();
            } else {
                if (SdkEntry.isVip()) {
                    startExport();
                } else {
                    EventBus.getDefault().post(new VeLiteEvent(VeLiteEvent.NEED_PAY));
                }
            }
        } else if (id == R.id.tv_video) {
            startExport();
        } else if (id == R.id.tv_gif) {
            prepareExport();
        } else if (id == R.id.btn_export_template) {
            //保存模板
            exportSelect = ExportSelect.TEMPLATE_EXPORT;
            templateHelper = new TemplateExportHelper(DraftManager.getInstance().getShortVideoInfoImp());
            DraftManager.getInstance().onSaveDraftAll();
        } else if (id == R.id.btn_keyframe) {
            removeKeyFrame();
        } else if (id == R.id.btnFullScreen) {
            toggleFullScreen();
        } else if (id == R.id.btnVisible) {
            onClickVisible();
        } else {
            int currentState = paramHandler.getMenuState();
            if (id == R.id.btn_play) {
                // Menu state 11 is left on play. The lock is lifted only when the current fragment
                // state is 0, so other fragments stay locked.
                if (currentState == 11) {
                    if (editController.getCurrentFragmentState() == 0) {
                        setLocked(false);
                    }
                    paramHandler.setMenuState(0);
                }
                if (clipController.editingItem != null && editController.getCurrentFragment() instanceof SubtitleNewFragment) {
                    // While a subtitle item is being edited, the play button plays only that item
                    // instead of toggling playback. The range is trimmed 10 ms after its start and
                    // 50 ms before its end: an item at 1000–3000 plays 1010–2950.
                    updateRange(-1, clipController.editingItem.getStart() + 10, clipController.editingItem.getEnd() - 50);
                } else {
                    togglePlayback();
                }
            } else if (id == R.id.btn_fast_start) {
                onVideoPause();
                if (currentState == 1) {
                    // In scene mode (state 1), jump 50 ms inside the selected scene's start so the
                    // frame shown belongs to that scene. A scene at 2000–5000 seeks to 2050.
                    seekToAndNotify(getSceneRange(thumbNailGroup.getIndex())[0] + 50);
                } else {
                    TimeDataInfo<Object> info = dataGroupView.getCurrentData();
                    if (info != null) {
                        // Outside scene mode, jump to the selected data item's start. With no
                        // selection, jump to the timeline start.
                        seekToAndNotify(info.getTimelineStart());
                    } else {
                        seekToAndNotify(0);
                    }
                }
            } else if (id == R.id.btn_fast_end) {
                onVideoPause();
                if (currentState == 1) {
                    // Mirror of the fast-start case: a scene at 2000–5000 seeks to 4950, keeping
                    // the position inside the scene rather than on the boundary.
                    seekToAndNotify(getSceneRange(thumbNailGroup.getIndex())[1] - 50);
                } else {
                    TimeDataInfo<Object> info = dataGroupView.getCurrentData();
                    if (info != null) {
                        seekToAndNotify(info.getTimelineEnd());
                    } else {
                        seekToAndNotify(duration);
                    }
                }
            } else if (id == R.id.btn_lock) {
                showAnchorPopup();
            } else if (id == R.id.btn_reset) {
                resetSceneShow();
            } else if (id == R.id.iv_start) {
                adjustTimelineRange(true);
            } else if (id == R.id.iv_split) {
                trimDataToPosition(true);
            } else if (id == R.id.iv_end) {
                adjustTimelineRange(false);
            } else if (id == R.id.iv_split1) {
                trimDataToPosition(false);
            } else if (id == R.id.ivNovice) {
                noviceLayout.setVisibility(View.VISIBLE);
                showNoviceTutorial();
            }
        }
    }

    /**
     * 切换子菜单
     */
    public void onClickMenu(View v) {
        int id = v.getId();

        if (id == R.id.btn_export_frame) {
            //截图
            ShotFrameShapeView shotView = new ShotFrameShapeView(this, null);
            // The screenshot overlay fills the preview frame. This branch returns before the menu
            // bar is hidden.
            previewFrame.addView(shotView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            getEditor().shotFrame();
            shotView.autoDraw();
            return;
        }

        findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
        // Cover, ruler, watermark and theme do not switch the edit menu visible.
        if (id != R.id.rb_cover && id != R.id.rb_ruler && id != R.id.rb_watermark && id != R.id.rb_theme) {
            editController.setMenuVisible(true);
        }

        editMenuFragment = editController.getMenuFragment();
        // The menu bar has already been hidden when this returns, so a null fragment leaves the
        // bar invisible.
        if (editMenuFragment == null) return;
        clickTimestamp = 0;
        dragMediaView.setVisibility(View.GONE);
        findView(R.id.drag_pip).setVisibility(View.GONE);
        onVideoPause();
        if (id == R.id.rb_edit) {
            seekToSegment(true);
        } else if (id == R.id.rb_audio) {
            switchToAudioMenu();
        } else if (id == R.id.rb_text) {
            //字幕
            showStickerMenu();
        } else if (id == R.id.rb_sticker) {
            showStickerMenu();
            // With no stickers yet, the sticker picker opens directly.
            if (paramHandler.getStickers().size() <= 0) {
                editController.showSticker();
            }
        } else if (id == R.id.rb_pip) {
            openPipMenu();
        } else if (id == R.id.rb_mosaic) {
            openMosaicMenu();
        } else if (id == R.id.rb_effect) {
            openEffectMenu();
        } else if (id == R.id.rb_filter) {
            openFilterMenu();
            // With no filter applied, the filter list opens directly.
            if (!paramHandler.hasFilter()) {
                editController.showFilter();
            }
        } else if (id == R.id.rb_proportion) {
            //画布比例
            paramHandler.setMenuState(2);
            editMenuFragment.onLevelClicked(8);
            editMenuFragment.updateRatioSelection(paramHandler.getProportion());
            setMenuTitle(getString(R.string.edit_menu_proportion));
        } else if (id == R.id.rb_background) {
            prepareBackground(resolveCurrentIndex());
            thumbNailGroup.setIndex(currentIndex);
            thumbNailGroup.setHideHandle(true);
            editMenuFragment.onLevelClicked(7);
            paramHandler.setMenuState(8);
            setBackgroundMode(true);
            setMenuTitle(getString(R.string.edit_menu_background));
            setCoverVisible(false);
            showTitleAnimated();
        } else if (id == R.id.rb_adjust) {
            openFilterMenu();
            // Adjust shares the filter menu, and opens toning directly when nothing is adjusted
            // yet.
            if (!paramHandler.hasAdjust()) {
                editController.showFilterToning();
            }
        } else if (id == R.id.rb_doodle) {
            onDoodleClick();
        } else if (id == R.id.rb_cover) {
            saveCoverDraft();
        } else if (id == R.id.rb_ruler) {
            paramHandler.setMenuState(17);
            editController.showRuler();
            setMenuTitle(getString(R.string.vemultitrack_ruler));
        } else if (id == R.id.rb_watermark) {
            showWatermarkMenu();
        } else if (id == R.id.rb_theme) {
            paramHandler.setMenuState(18);
            editController.showTheme();
            setMenuTitle(getString(R.string.edit_menu_theme));
        }
    }

    /**
     * 小视图操作
     */
    public void onClickMinMenu(View v) {
        int id = v.getId();
        if (id == R.id.iv_xiao_gone) {
            if (expandContainer.getVisibility() == View.VISIBLE) {
                // lastState records the container's new visibility.
                lastState = View.GONE;
                isDragging = true;
                collapseMenu();
            } else {
                expandContainer.setVisibility(View.VISIBLE);
                lastState = View.VISIBLE;
                if (collapseButton != null) {
                    collapseButton.setImageResource(R.drawable.vemultitrack_collaps);
                }
            }
            return;
        }

        if (id == R.id.preview_copy) {
            onCopyAction();
        } else if (id == R.id.preview_lift_elongate) {
            adjustCurrentItem(true);
        } else if (id == R.id.preview_lift_move) {
            v.setEnabled(false);
            shiftDataToPosition(true);
            // The button stays disabled for 500 ms so a quick second tap cannot shift the data
            // again.
            uiHandler.postDelayed(() -> enableViewNow(v), 500);
        } else if (id == R.id.preview_spilt_left) {
            if (paramHandler.getMenuState() == 1) {
                // In scene mode (state 1) the split buttons cut the scene edge. Otherwise they
                // trim the selected data item at the current position.
                cutSceneEdge(true);
            } else {
                trimDataToPosition(true);
            }
        } else if (id == R.id.preview_spilt) {
            onSplitClicked();
        } else if (id == R.id.preview_spilt_right) {
            if (paramHandler.getMenuState() == 1) {
                cutSceneEdge(false);
            } else {
                trimDataToPosition(false);
            }
        } else if (id == R.id.preview_right_move) {
            v.setEnabled(false);
            shiftDataToPosition(false);
            // Same 500 ms guard as the left move.
            uiHandler.postDelayed(() -> enableViewLater(v), 500);
        } else if (id == R.id.preview_right_elongate) {
            adjustCurrentItem(false);
        } else if (id == R.id.preview_delete) {
            // 删除
            onDeleteClick();
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackHeight = CoreUtils.dip2px(this, 33f);
        tag = getClass().getSimpleName();
        if (!VECore.isInitialized()) {
            Log.e(tag, "onCreate: VECore not initialized!");
            // Finishes before any view or field is set up, so nothing else in this activity is
            // initialized on this path.
            finish();
            return;
        }
        viewModel = editViewModel = new ViewModelProvider(this).get(EditActivityViewModel.class);
        AppManager.getInstance().register(this);
        isDeluxe = SdkEntry.getSdkService().getUIConfig().isDeluxe();
        editMode = SdkEntry.getSdkService().getUIConfig().getEditMode();
        textList = getIntent().getParcelableArrayListExtra("_textList");
        textTitle = getIntent().getStringExtra("_textTitle");
        // Must run before any findView or findViewById call below. Subclasses supply the layout
        // through getLayoutId.
        setContentView(getLayoutId());
        expandContainer = (ViewGroup) findView(R.id.xiaoMenuLayout);
        collapseButton = (ImageView) findView(R.id.iv_xiao_gone);
        seekLoadingView = findViewById(R.id.seekLoading);
        isBooks = SdkEntry.getSdkService().getUIConfig().isBooks();
        // The Activity Result API requires registration before the activity reaches STARTED, so
        // this has to stay in onCreate.
        documentLauncher = registerForActivityResult(new SAFContract(), result -> handleMorphResult(result));
        clipHelper = new EditorHelperImpl(this);
        AppInitializer.init(this);
        // The editor itself is built in init() once the permissions are granted.
        requestAllPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exportReceiver);
        if (taskViewModel != null) {
            taskViewModel.cancelAll();
        }
        // Queued callbacks are dropped before the player and helpers below are released, so none
        // of them runs against released objects.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler = null;
        if (videoView != null) {
            // The view is cleaned up before the VirtualVideo it plays is released.
            videoView.cleanUp();
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        if (uiConfig != null) {
            PathUtils.deleteCache("reverse");
        }
        if (editController != null) {
            editController.release();
        }
        if (paramHandler != null) {
            paramHandler.release();
        }
        if (clipController != null) {
            clipController.release();
        }
        // Playback speed is reset to 1.0 through SpeedHelper so the next editor does not inherit
        // this session's speed.
        SpeedHelper.setSpeed(1.0F);
        ThumbnailLoader.getInstance().release();
        if (dragMediaView != null) {
            dragMediaView.recycler();
        }
        VideoSnapshotManager.getInstance().release();
        CacheManager2.getInstance().release();
        EffectCache.getInstance().clear();
        CacheHolder.getInstance().clear();
        DraftManager.getInstance().onExit();
        if (thumbNailGroup != null) {
            thumbNailGroup.recycler();
        }
        if (dataGroupView != null) {
            dataGroupView.recycler();
        }
        if (audioView != null) {
            audioView.release();
        }
        if (playbackListeners != null) {
            playbackListeners.clear();
            // Once this is null, registerPositionListener and unregisterPositionListener become
            // no-ops.
            playbackListeners = null;
        }
        AppManager.getInstance().unregister(this);
        AnalyzerManager.getInstance().release();
    }

    public void onLevelMenu(View v) {
        onVideoPause();
        // The play area is hidden only for this level menu. Playback is always paused first.
        if (v.getId() == R.id.btn_shelter_from) {
            findView(R.id.rl_play).setVisibility(View.INVISIBLE);
        }
        editController.onLevelMenu(v.getId());
    }

    @Override
    protected void onPause() {
        super.onPause();
        onVideoPause();
        // A pending message 26 is dropped so it does not fire while the activity is paused.
        uiHandler.removeMessages(26);
        CacheManager2.getInstance().flush();
    }

    @Override
    @SuppressLint("InlinedApi")
    protected void onResume() {
        super.onResume();
        // The system UI flags are reapplied on every resume while floating playback is active.
        if (floatingPlayback) {
            findView(R.id.ll_full_screen).setVisibility(View.VISIBLE);
            // 沉浸式全屏
            contentView.setSystemUiVisibility(5894);
        }
        if (pendingRefresh) {
            // The flag is cleared before refreshing so each request triggers one refresh.
            pendingRefresh = false;
            pauseAndRebuildPreview(true, getCurrentPosition());
        }
        if (videoView != null) {
            videoView.refresh();
        }
    }

    @Override
    public void onSeekTo(int position, boolean fromUser) {
        // User seeks notify listeners and restore the play icon when paused. Programmatic seeks
        // move the player silently.
        if (fromUser) {
            if (!isPlaying()) {
                playButton.setImageResource(R.drawable.btn_edit_play);
            }
            seekToAndNotify(position);
        } else {
            seekTo(position);
        }
        // The selection is refreshed after every seek, whoever caused it.
        clipController.refreshTracking(true);
    }

    @Override
    public void onVideoPause() {
        // Returns early without a player, so this is a no-op after onDestroy has cleared
        // videoView.
        if (videoView == null) {
            return;
        }
        // Captured before pausing, so it records whether playback was running just before this
        // call.
        wasPlaying = isPlaying();
        editController.onPlaybackPaused();
        videoView.pause();
        playButton.setImageResource(R.drawable.btn_edit_play);
        if (floatingPlayback) {
            uiHandler.removeMessages(26);
            floatPlayButton.setImageResource(R.drawable.btn_edit_play);
        }
        dispatchPlayingState();
    }

    @Override
    public void onVideoStart() {
        // 播放到结尾时从头开始
        if (Math.abs(getCurrentPosition() - duration) < 100) {
            seekToAndNotify(0);
        }
        videoView.start();
        playButton.setImageResource(R.drawable.btn_edit_pause);
        if (floatingPlayback) {
            floatPlayButton.setImageResource(R.drawable.btn_edit_pause);
        }
        dispatchPlayingState();
    }

    @Override
    public boolean isPlayable() {
        // Playback is refused while interaction is locked.
        return !interactionLocked;
    }

    @Override
    public boolean isDragging() {
        return editController != null && editController.isDragging();
    }

    @Override
    public void registerPositionListener(PositionListener listener) {
        if (playbackListeners != null) {
            // Listeners are keyed by hashCode. A second listener with the same hash replaces the
            // first, and unregistering removes whichever is stored under that key.
            playbackListeners.append(listener.hashCode(), listener);
        }
    }

    public void onTrackChanged() {
        if (editController != null) {
            editController.refreshTrack();
        }
    }

    /**
     * 选中对应id的数据
     */
    public void onSelectData(int id) {
        if (isDeluxe) {
            dataGroupView.setSelectId(id);
            // In menu state 5 the edit controller is kept on the same item as the selected data.
            if (paramHandler.getMenuState() == 5 && dataGroupView.getCurrentData() != null) {
                editController.selectItem(dataGroupView.getCurrentData().getIndex());
            }
            // Only positive ids open the item menu. An id of 0 or below just updates the
            // selection.
            if (id > 0) {
                showMenuPanel();
            }
        } else {
            setSelectionEnabled(false);
            if (id > 0) {
                showMenuPanel();
            }
            if (!isDeluxe) {
                centerlineView.setMode(true);
            }
            ArrayList<TimeDataInfo> timeDataInfos = paramHandler.getDataList();
            int foundIndex = -1;
            if (timeDataInfos != null) {
                // Linear search for the data item with this id. The first match wins.
                for (int index = 0; index < timeDataInfos.size(); index++) {
                    TimeDataInfo info = timeDataInfos.get(index);
                    if (id == info.getId()) {
                        int type = info.getType();
                        dataGroupView.start(paramHandler, info);
                        dataGroupView.setSelectId(id);
                        timeLineView.setId(id);
                        // Only these data types rebuild the data menu on selection.
                        if (type == 7 || type == 35 || type == 12 || type == 16) {
                            showDataMenu();
                        }
                        foundIndex = index;
                        break;
                    }
                }
            }
            // No item matched, so the selection is cleared and the timeline index is set to -1.
            if (foundIndex < 0) {
                if (!isDeluxe) {
                    setSelectionEnabled(false);
                    clipController.clearSelection();
                    timeLineView.setIndex(-1);
                    showDataMenu();
                } else {
                    dataGroupContainer.setVisibility(View.GONE);
                }
                centerlineView.setMode(false);
            }
        }
    }

    public boolean isBooksMode() {
        return isBooks;
    }

    @Override
    public TrackView getTrackView() {
        if (editController != null) {
            return editController.getTrackView();
        }
        return null;
    }

    @Override
    public void unregisterPositionListener(PositionListener listener) {
        if (playbackListeners != null) {
            playbackListeners.remove(listener.hashCode());
        }
    }

    public void onProjectLoaded() {
        refreshTimeline();
        thumbNailGroup.setSceneList(sceneList);
        // Scenes are prepared at the preview container's current size after the thumbnail strip
        // receives the scene list.
        new ScenePreparer().prepare(this, virtualVideo, videoView, paramHandler, sceneList,
                previewContainer.getWidth(), previewContainer.getHeight());
        // True only when no word is a template. An empty word list leaves it true.
        allCustomWords = true;
        for (WordInfoExt word : paramHandler.getWordList()) {
            if (word.isTemplate()) {
                allCustomWords = false;
                break;
            }
        }
        pauseAndRebuildPreview(true, getCurrentPosition());
        // The preview is refreshed first, then the player seeks to 500 ms.
        seekTo(500);
        // If the captions check out, the timeline is redrawn now. Otherwise captions are refreshed
        // once more after 100 ms.
        if (callbackHelper.checkCaptions(paramHandler.getWordList())) {
            refreshTimeline();
        } else {
            uiHandler.postDelayed(() -> refreshCaptions(), 100L);
        }
        // Removing before sending leaves at most one pending message 28.
        uiHandler.removeMessages(28);
        uiHandler.sendEmptyMessage(28);
    }

    /**
     * A no-op click listener for dialog buttons that only dismiss the dialog.
     */
    private static void ignoreDialogClick(DialogInterface dialog, int which) {
        // 空实现
    }

    /**
     * The layout that onCreate inflates. It must contain the views looked up there.
     */
    abstract int getLayoutId();

    public void onStateChanged(int state) {
    }

    public void onMessage(int code, String message) {
    }

    /** Selects the scene at index, as a tap on its media in the preview does. */
    private void selectMediaAt(int index) {
        setCurrentIndex(index);
        thumbNailGroup.setIndex(index);
    }

    void showEditPanel(boolean show) {
        if (show) {
            showMenuPanel();
        } else {
            hideMenuFragment();
        }
    }

    /** Picked media go after the current scene, or at the end when none is selected. */
    private int getInsertIndex() {
        if (currentIndex < 0 || currentIndex >= sceneList.size()) {
            return sceneList.size();
        }
        return currentIndex + 1;
    }

    /** Turns clip selection on the preview on or off; off also drops the current selection. */
    private void setSelectionEnabled(boolean enabled) {
        clipController.setClipEditable(enabled);
        if (!enabled) {
            clipController.clearSelection();
        }
    }

    private void initEditMenu() {
        editMenuFragment = editController.getMenuFragment();
        editMenuFragment.setListener(menuListener);
    }

    private EditMenuHandler.EditMenuHost menuHost;

    /**
     * What the bottom edit menu's buttons do: each action runs the editor's own method for it or
     * opens its panel. The empty ones have no counterpart in the editor; the buttons only change
     * the menu there.
     */
    private final EditMenuListener menuListener = new EditMenuListener() {
        @Override
        public void addAdjust() {
            editController.showAdjust();
        }

        @Override
        public void addAnimGroup() {
            editController.showAnim(3, getSelectedCollage());
        }

        @Override
        public void addAnimIn() {
            editController.showAnim(1, getSelectedCollage());
        }

        @Override
        public void addAnimOut() {
            editController.showAnim(2, getSelectedCollage());
        }

        @Override
        public void addDoodle() {
            onDoodleClick();
            editController.showDoodle();
        }

        @Override
        public void addFilter() {
            editController.showFilter();
        }

        @Override
        public void addGraffiti() {
            onDoodleClick();
            editController.showGraffiti();
        }

        @Override
        public void addItem() {
            Object current = getCurrentDataObject(false);
            if (current instanceof MOInfo) {
                addMosaic();
            } else if (current instanceof GraffitiInfo) {
                addGraffiti();
            } else if (current instanceof DoodleInfo) {
                addDoodle();
            }
        }

        @Override
        public void addKadian() {
            TimeDataInfo<Object> data = dataGroupView.getCurrentData();
            if (data != null && data.getData() instanceof SoundInfo) {
                editController.showKadian(data);
            }
        }

        @Override
        public void addMosaic() {
            editController.showMosaic();
        }

        @Override
        public void addMusic() {
            editController.showMusic();
        }

        @Override
        public void addNewText() {
            editController.showSubtitle(null, EffectType2.STYLE);
        }

        @Override
        public void addPipNew() {
            // One picture or video from the album, as the clip's replacement is picked (request 612).
            SelectMediaActivity.startSelectMedia(AbstractEditActivity.this, 0, false, 612, true);
        }

        @Override
        public void addSoundEffect() {
            editController.showSoundEffects();
        }

        @Override
        public void addStickerItem() {
            editController.showSticker();
        }

        @Override
        public void addSubtitleFile() {
        }

        @Override
        public void addSubtitleTemplate() {
            editController.showSubtitleTemplate();
        }

        @Override
        public void addText() {
            editController.showSubtitle(null, EffectType2.STYLE);
        }

        @Override
        public void addTextToSpeech() {
            Object current = getCurrentDataObject(false);
            if (current instanceof WordTemplateInfo) {
                editController.showTextToSpeech((WordTemplateInfo) current, null);
            }
        }

        @Override
        public void addWatermark() {
            showWatermarkMenu();
        }

        @Override
        public void addWatermarkItem() {
            showWatermarkMenu();
        }

        @Override
        public void adjustEffect() {
            if (getCurrentDataObject(false) instanceof ExtEffectInfo) {
                editController.showAdjust();
            }
        }

        @Override
        public void adjustItem() {
            // A tapped adjustment (the filter row) is adjusted itself, rather than a new one added.
            Object current = getCurrentDataObject(false);
            editController.showAdjust(current instanceof FilterInfo ? (FilterInfo) current : null);
        }

        @Override
        public void adjustSubtle(float step) {
        }

        @Override
        public void alignText() {
            editSelectedText(EffectType2.POSITION);
        }

        @Override
        public void alphaItem() {
            Object current = getCurrentDataObject(false);
            if (!(current instanceof StickerInfo) && !(current instanceof CollageInfo)) {
                return;
            }
            float alpha = current instanceof StickerInfo ? ((StickerInfo) current).getAlpha() : ((CollageInfo) current).getAlpha();
            editController.showAlpha(alpha, new AlphaFragment.AlphaListener() {
                @Override
                public void onAlphaChanged(float a) {
                    setItemAlpha(current, a);
                }

                @Override
                public void onCancel(float a) {
                    setItemAlpha(current, a);
                    editController.hideFragment();
                }

                @Override
                public void onConfirm(float a, boolean selectAll) {
                    editController.hideFragment();
                }
            });
        }

        @Override
        public void animateSticker() {
            Object current = getCurrentDataObject(false);
            if (current instanceof StickerInfo) {
                editController.showStickerAnim((StickerInfo) current);
            }
        }

        @Override
        public void animateText(boolean show) {
            editSelectedText(EffectType2.ANIM);
        }

        @Override
        public void audioItem() {
            editController.showAudio(new AudioFragment.AudioRecordListener() {
                @Override
                public void onRecordStart() {
                }

                @Override
                public void onRecordFinished(boolean success) {
                    refreshDataGroup();
                }
            });
        }

        @Override
        public void batchEditText() {
        }

        @Override
        public void bindItem() {
            Object current = getCurrentDataObject(false);
            if (current instanceof ExtEffectInfo) {
                editController.showRole((ExtEffectInfo) current);
            } else if (current instanceof CollageInfo) {
                // The menu sets the picture-in-picture's label itself.
                CollageInfo collage = (CollageInfo) current;
                collage.setBindScene(collage.isBindScene() ? null : getCurrentScene());
            } else if (current instanceof WordInfoExt) {
                WordInfoExt word = (WordInfoExt) current;
                word.setBindScene(word.isBindScene() ? null : getCurrentScene());
                editMenuFragment.setTextBindingText(word.isBindScene());
            } else if (current instanceof WordTemplateInfo) {
                WordTemplateInfo template = (WordTemplateInfo) current;
                template.setBindScene(template.isBindScene() ? null : getCurrentScene());
                editMenuFragment.setTextTemplateBindingText(template.isBindScene());
            }
        }

        @Override
        public void blurryCanvas() {
            editController.showCanvas(2);
        }

        @Override
        public void blurryItem() {
            editController.showBlurry(getSelectedCollage());
        }

        @Override
        public void cancelLevel() {
            menuHost.onMenuBack();
        }

        @Override
        public void canvasStyle() {
            editController.showCanvas(1);
        }

        @Override
        public void changeCanvasColor() {
            editController.showCanvas(0);
        }

        @Override
        public void changeVoice() {
            // The voice-changer list (VoiceChangerAdapter) lives only in the recorder's AudioEffectFragment,
            // whose host must be a MusicEditor; the editor has no panel that holds it.
        }

        @Override
        public void colorText() {
            editSelectedText(EffectType2.STYLE);
        }

        @Override
        public void confirmLevel() {
            editController.hideFragment();
        }

        @Override
        public void copyItem() {
            onCopyAction();
        }

        @Override
        public void cropItem() {
            menuHost.onCropClick();
        }

        @Override
        public void cutoutItem() {
            CollageInfo collage = getSelectedCollage();
            editController.showCutout(collage != null ? collage.getMediaObject() : getCurrentScene().getAllMedia().get(0));
        }

        @Override
        public void dilute() {
            Object current = getCurrentDataObject(false);
            if (current instanceof SoundInfo) {
                editController.showDilute((SoundInfo) current);
            }
        }

        @Override
        public void effectsItem() {
            editController.showEffects();
        }

        @Override
        public void equalizeItem() {
        }

        @Override
        public void extractMusic() {
            editController.showExtractMusic();
        }

        @Override
        public void filterItem() {
            // A tapped filter (the filter row) takes the picked one, rather than a new filter added.
            Object current = getCurrentDataObject(false);
            editController.showFilter(current instanceof FilterInfo ? (FilterInfo) current : null);
        }

        @Override
        public void flowerText() {
            editSelectedText(EffectType2.FLOWER);
        }

        @Override
        public void freezeItem() {
            menuHost.onFreezeFrame();
        }

        @Override
        public CollageInfo getCollageInfo() {
            Object current = getCurrentDataObject(false);
            return current instanceof CollageInfo ? (CollageInfo) current : null;
        }

        @Override
        public Object getCurrent() {
            return getCurrentDataObject(false);
        }

        @Override
        public void identifyLyrics() {
            getSpeechRecognizer().recognizeSounds(paramHandler.getMusicList(), null, 0f);
        }

        @Override
        public void identifySubtitles() {
            editController.showIdentify(!paramHandler.getSoundList().isEmpty(), new IdentifyFragment.IdentifyListener() {
                @Override
                public void onConfirm(int media, boolean filter, String sort) {
                    // 1 the video's clips and pictures-in-picture, else the sounds; the switch replaces the words.
                    editController.hideFragment();
                    getSpeechRecognizer().recognizeScenes(media == 1 ? sceneList : null, media == 1 ? paramHandler.getCollageList() : null,
                            media == 1 ? null : paramHandler.getSoundList(), !filter, sort, 0f);
                }

                @Override
                public void onCancel() {
                    editController.hideFragment();
                }
            });
        }

        @Override
        public void maskItem() {
            editController.showMask(getSelectedCollage());
        }

        @Override
        public void mattingImage() {
            menuHost.onSegmentPerson();
        }

        @Override
        public void mattingVideo() {
            menuHost.onSegmentPerson();
        }

        @Override
        public void mirrorH() {
            menuHost.onMirror(true);
        }

        @Override
        public void mirrorV() {
            menuHost.onMirror(false);
        }

        @Override
        public void mixedItem() {
            CollageInfo collage = getSelectedCollage();
            if (collage != null) {
                editController.showMixedMode(collage);
            }
        }

        @Override
        public void muteItem() {
            menuHost.onVolumeClick();
        }

        @Override
        public void noiseItem() {
            editController.showNoise(getCurrentDataObject(false));
        }

        @Override
        public void notifyScale(float scale) {
        }

        @Override
        public void onCancel() {
            // A row's back under an open panel closes the panel too, so the menu goes up to the main tabs.
            editController.hideFragment();
            prepareEditMode();
        }

        @Override
        public void onDelete() {
            onDeleteClick();
        }

        @Override
        public void onEdit() {
            editController.editCurrent(getCurrentDataObject(false));
        }

        @Override
        public void panoramaItem() {
        }

        @Override
        public void particleItem() {
            editController.showParticle();
        }

        @Override
        public void pictureDuration() {
            editController.showPictureDuration(getSelectedCollage());
        }

        @Override
        public void recordPip() {
            editController.showRecord();
        }

        @Override
        public void replaceItem() {
            menuHost.onReplaceClick();
        }

        @Override
        public void replaceWatermark() {
            WatermarkAddFragment panel = watermarkAdd();
            if (panel.isAdded()) {
                panel.showMediaPicker();
            }
        }

        @Override
        public void resetLevel() {
            editController.hideFragment();
        }

        @Override
        public void resetSelection() {
            clipController.clearSelection();
        }

        @Override
        public void rotateItem() {
            menuHost.onRotate();
        }

        @Override
        public void separateAudio() {
            toggleAudioSeparate();
        }

        @Override
        public void setBeauty(boolean enabled) {
            editController.showBeauty(enabled, getSelectedCollage());
        }

        @Override
        public void setMorph(int mode) {
            menuHost.onMorphMenu(mode);
        }

        @Override
        public void setRatio(float ratio) {
            onVideoPause();
            applyPreviewRatio(ratio);
        }

        @Override
        public void setUnifiedSetting(int x) {
        }

        @Override
        public void shakeItem() {
        }

        @Override
        public void shelterFrom() {
            showShelter();
        }

        @Override
        public void showLevel() {
            editController.showLevel();
        }

        @Override
        public void speedCurve() {
            editController.showSpeedCurve(getCurrentDataObject(false));
        }

        @Override
        public void speedItem() {
            // dialog.SpeedDialog is a player's playback rate sheet ("播放速度") that nothing opens; the
            // editor's clip speed is set on the speed curve panel.
        }

        @Override
        public void splitItem() {
            onSplitClicked();
        }

        @Override
        public void styleText() {
            editSelectedText(EffectType2.STYLE);
        }

        @Override
        public void switchPip() {
            menuHost.onSwitchTrack(false);
        }

        @Override
        public void switchPipAlt() {
            menuHost.onSwitchTrack(true);
        }

        @Override
        public void textItem() {
            // The clip's 文字 is enabled only for a picture made from a text (isExtPic 1): its text is edited
            // again, and the new picture takes the clip's place (request 609).
            VideoOb ob = (VideoOb) getCurrentScene().getAllMedia().get(0).getTag();
            ExtPhotoActivity.startForResult(AbstractEditActivity.this, ob.getExtpic(), 609);
        }

        @Override
        public void textToSpeech() {
            Object current = getCurrentDataObject(false);
            if (current instanceof WordInfoExt) {
                editController.showTextToSpeech(null, (WordInfoExt) current);
            }
        }

        @Override
        public void trackItem() {
            Object current = getCurrentDataObject(false);
            if (current instanceof KeyFrameTracker) {
                editController.showTrack((KeyFrameTracker) current);
            }
        }

        @Override
        public void transitionItem() {
            startTransition(currentIndex);
        }

        @Override
        public void upsideDown() {
            reverseVideo();
        }

        @Override
        public void volumeItem() {
            // As the mute button: mode 1 acts on the scene and mode 5 on the picture-in-picture; the audio
            // menu's volume on the selected song.
            int mode = paramHandler.getEditMode();
            Object current = getCurrentDataObject(false);
            SoundInfo sound = current instanceof SoundInfo ? (SoundInfo) current : null;
            if (mode != 1 && mode != 5 && sound == null)
                return;
            editController.showVolume(getCurrentScene(), getSelectedCollage(), sound, new VolumeNewFragment.VolumeListener() {
                @Override
                public void onPause() {
                    onVideoPause();
                }

                @Override
                public void onSure() {
                    setLocked(false);
                }
            });
        }

        @Override
        public void waterItem() {
            watermarkAdd().restoreWatermark();
        }

        @Override
        public void watermarkPosition() {
            watermarkAdd().showPanel();
        }
    };

    /** The selected picture-in-picture while one is edited (mode 5), else null. */
    /**
     * A sticker's or picture-in-picture's opacity, on the preview as the face stickers and
     * onClickVisible put it there; a hidden picture-in-picture keeps it for when it is shown.
     */
    private void setItemAlpha(Object item, float alpha) {
        if (item instanceof StickerInfo) {
            ((StickerInfo) item).setAlpha(alpha);
            for (CaptionLiteObject obj : ((StickerInfo) item).getList()) {
                virtualVideo.syncRendererData(obj, obj.getShowRectF(), obj.getAngle(), alpha);
            }
        } else {
            CollageInfo collage = (CollageInfo) item;
            collage.setAlpha(alpha);
            if (collage.isVisible()) {
                collage.getMediaObject().setAlpha(alpha);
                EditDataHelper.refreshMedia(collage.getMediaObject());
                collage.getMediaObject().refresh();
            }
        }
    }

    private CollageInfo getSelectedCollage() {
        return paramHandler.getEditMode() == 5 ? menuHost.getCurrentCollage() : null;
    }

    /** The picture watermark panel; a picture added opens the watermark row (menu state 64). */
    private WatermarkAddFragment watermarkAdd() {
        return editController.getWatermarkAdd(new WatermarkAddFragment.WatermarkListener() {
            @Override
            public void onSelectMedia() {
                SelectMediaActivity.startAlbumPicker(AbstractEditActivity.this, 2, true, 600, false);
            }

            @Override
            public void onCancel() {
                editController.getWatermarkAdd(this).confirmWatermark();
            }

            @Override
            public void onAdd() {
                editMenuFragment.showMenu(64, 3);
            }

            @Override
            public void onDelete() {
            }
        });
    }

    private SpeechRecognizer speechRecognizer;

    /** The recognizer of the editor's sound: the captions it hears become the editor's words. */
    private SpeechRecognizer getSpeechRecognizer() {
        if (speechRecognizer == null) {
            speechRecognizer = new SpeechRecognizer(this, this);
            speechRecognizer.setListener(new SpeechRecognizer.RecognizeListener() {
                @Override
                public void onTaskStart(RecognizeTask task) {
                }

                @Override
                public void onTaskFinish(RecognizeTask task) {
                }

                @Override
                public void onError(int code) {
                }

                @Override
                public void onCaptionsReady(ArrayList<WordInfoExt> data, boolean add) {
                    if (!add) {
                        for (WordInfoExt word : new ArrayList<>(paramHandler.getWordList())) {
                            paramHandler.deleteWord(word);
                        }
                    }
                    applyWordInfos(false, data);
                }
            });
        }
        return speechRecognizer;
    }

    /** Opens the text panel on the selected text, at the tab of mode. */
    private void editSelectedText(EffectType2 mode) {
        Object current = getCurrentDataObject(false);
        if (current instanceof WordInfoExt) {
            editController.showSubtitle((WordInfoExt) current, mode);
        }
    }

    private void initListeners() {
        findView(R.id.btnExport).setOnClickListener(this);
        findView(R.id.btn_export_template).setOnClickListener(this);
        findView(R.id.btn_size).setOnClickListener(this);
    }

    private void prepareDoodleMode() {
        onVideoPause();
    }

    private void setSceneLocked(boolean locked) {
        isLocked = locked;
    }

    private void resetPreview() {
        setPreviewState(false);
        isFirstFrame = true;
    }

    /**
     * A panel opens over the main tabs or the tab's or item's row in ll_menu (EditMenuHandler.showFragment leaves
     * them as they are), so its sliding out leaves the menu as it was: nothing to change.
     */
    private void setMenuShown(boolean shown) {
    }

    /** Leaves the editor without saving, after the give-up dialog. */
    private void finishEdit() {
        AppInitializer.setEditing(false);
        DraftManager.getInstance().onExit();
        setResult(RESULT_CANCELED);
        finish();
    }

    /** Rebuilds the preview at the current position; all also rebuilds the data timelines. */
    private void reload(boolean all) {
        pauseAndRebuildPreview(true, getCurrentPosition());
        refreshTimelines(all);
    }

    private void refreshMainMenu(boolean show) {
        editMenuFragment.setMainButtonsHidden(!show);
        setControlsVisible(show);
    }

    private void updatePlaybackLoop(boolean loop, int position) {
        isLooping = loop;
        videoView.setAutoRepeat(loop);
    }

    private void prepareBackground(int index) {
        onVideoPause();
        setCurrentIndex(index);
    }

    private void setBackgroundMode(boolean on) {
        setEditButtonsVisible(on);
    }

    private void refreshCaptions() {
        callbackHelper.checkCaptions(paramHandler.getWordList());
        refreshTimeline();
    }

    private void setCenterlineMode(boolean shown) {
        centerlineView.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /** The media, face and sticker screens edit the shared draft; on return the preview and data are redrawn. */
    private void onMediaResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            refreshSceneImages(true);
            reload(true);
        }
    }

    private void onFaceResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            getEditor().refresh();
            refreshDataGroup();
        }
    }

    private void onStickerResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            getEditor().refresh();
            refreshTimelines(true);
        }
    }

    /** An example export ends the editor with OK, for the screen that started it. */
    private void onExampleExported() {
        setResult(RESULT_OK);
        finish();
    }

    private void showSpeedMenu() {
        seekToSegment(true);
        editController.performMenuClick(R.id.btn_speed);
    }

    /** Scrolls the timeline by dx pixels, direction 1 toward the end and -1 toward the start. */
    private void scrollTimeline(int dx, int direction) {
        thumbScrollView.scrollBy(dx * direction, 0);
    }

    private void showAnimationMenu() {
        seekToSegment(true);
        editMenuFragment.dispatchMenuClick(R.id.btn_anim);
    }
}
