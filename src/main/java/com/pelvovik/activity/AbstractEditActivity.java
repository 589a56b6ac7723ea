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
import app.edit.callback.EditorHelper;
import app.edit.callback.EditorView;
import app.edit.callback.PanelController;
import app.edit.callback.PipController;
import callback.PlaybackListener;
import app.edit.callback.PlaybackSource;
import app.edit.callback.TimelineCallback;
import app.edit.callback.TrackPanel;
import app.edit.data.EditController;
import app.edit.data.EditDataHelper;
import app.edit.data.ExportPanel;
import app.edit.data.ParamHandler;
import app.media.TimeUtils;
import app.edit.ui.CaptionRefreshHelper;
import app.edit.ui.EditMenuHandler;
import app.edit.ui.ObjectRectHelper;
import java.util.ArrayList;
import java.util.List;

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
    EditMenuHandler menuHandler;
    private LinearLayout toolbarLayout;
    EditMenuFragment editMenuFragment;
    private ImageView redoButton;
    EditDataHelper mainHandler;
    private ImageView zoomButton;
    private EditController editController;
    private ImageView deleteButton;
    private ParamHandler paramHandler;
    private ImageView copyButton;
    private ExportPanel configHolder;
    private ImageView splitButton;
    private CaptionRefreshHelper captionRefreshHelper;
    private ImageView muteButton;
    private FrameLayout dragContainer;
    private ImageView lockButton;
    private EditDragMediaView dragMediaView;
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
    ImageView visibleButton;
    private ImageView fullScreenButton;
    long clickTimestamp;
    int currentIndex;
    private View guideView;
    private ImageView proButton;
    private ImageView flagImage;
    private RelativeLayout tipLayout;
    private TextView tipText;
    private PreviewFrameLayout previewFrame;
    private RelativeLayout guideLayout;
    private VirtualVideoView videoView;
    String draftName;
    private NoviceTutorialFragment tutorialFragment;
    VirtualVideo virtualVideo;
    private ActivityResultLauncher<OpenDocumentRequest> documentLauncher;
    private EditMenuView editMenuView;
    private EditDragView dragView;
    private View contentView;
    private FaceView faceView;

    private boolean initialized = false;
    private final boolean autoPlay = true;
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
    private int trackHeight = CoreUtils.dip2px(this, 33f);

    private UIConfiguration uiConfig = null;
    private ExportConfiguration exportConfig = null;

    int duration = 0;
    private int maxTime = 0;
    private float videoEditRadio = 0.0F;

    List<Scene> sceneList = new ArrayList<>();

    private int lastIndex = -1;
    private boolean floatingPlayback = false;
    private String draftPath = null;
    private boolean draftSaving = false;
    private boolean isModified = false;
    private boolean isSeeking = false;
    private boolean isTouching = false;
    boolean ignoreAutoScroll = false;
    private boolean isLooping = false;
    private boolean isLocked = false;
    private int savedEditMode = 0;
    private boolean showTimeline = true;
    private ExportSelect soundSelect = ExportSelect.DEFAULT_EXPORT;
    private boolean isCollage = false;
    private boolean exampleExport = false;
    private boolean exampleImport = false;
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

    private SparseArray<PlaybackListener> playbackListeners = new SparseArray<>();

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
        if(mainHandler.getMenuMode() == 5 || mainHandler.getMenuMode() == 1) {
            ArrayList<CollageInfo> collageInfoArrayList = mainHandler.getCollageList();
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
                        selectItem(collageInfo.getId());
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
                        menuHandler.setCheckedIndex(-1);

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
                            if (mainHandler.getEnding() == null || currentIndex < sceneList.size() - 1) {
                                updateNavButtons();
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
        int menuMode = mainHandler.getMenuMode();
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
        mainHandler.addSound(soundInfo, true);
        if (mainHandler.getMenuMode() == 1 && !isAudioMode) {
            editMenuFragment.onLevelClicked(2);
            mainHandler.setMenuMode(4);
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
        if(mainHandler.getMenuMode() != 6)
            return false;

        ArrayList<StickerInfo> stickerInfos = mainHandler.getOverlayStickerList();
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
                    selectItem(stickerInfo.getId());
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
            dataGroupView.start(mainHandler, null);
        }
    }

    /**
     * Hit test for menu modes 3 and 12. The order is stickers, word templates, words, then
     * doodles, so an earlier kind wins over a later kind at the same point.
     */
    private boolean hitTestOverlayAt(float px, float py, boolean typeKey) {
        if(mainHandler.getMenuMode() == 3 || mainHandler.getMenuMode() == 12) {
            // Stickers use pixel coordinates against their original rect. The later kinds use
            // coordinates normalized to the preview size.
            ArrayList<StickerInfo> stickerInfos = mainHandler.getStickerList();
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
                        selectItem(stickerInfo.getId());
                        return true;
                    }
                }
            }

            ArrayList<WordTemplateInfo> wordTemplateInfos = mainHandler.getWordTemplateList();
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
                        selectItem(wordTemplateInfo.getId());
                        return true;
                    }
                }
            }

            ArrayList<WordInfoExt> wordInfoList = mainHandler.getWordList();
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
                        selectItem(wordInfo.getId());
                        return true;
                    }
                }
            }

            // Doodles use the same normalized, rotation-undone test as the text items.
            ArrayList<DoodleInfo> doodleInfoList = mainHandler.getDoodleList();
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
                        selectItem(doodleInfo.getId());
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
}
