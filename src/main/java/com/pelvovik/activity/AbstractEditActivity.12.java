package com.pelvovik.activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.api.TemplateEntry;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.model.ExportSelect;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditZoomRelativeLayout;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.edit.TimelineView;
import com.pelvovik.utils.face.FaceView;
import com.vecore.BaseVirtual;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.models.Scene;
import com.vecore.models.Transition;
import com.vecore.models.VideoConfig;
import app.edit.ui.EditMenuHandler;
import java.util.ArrayList;
import java.util.List;
import app.edit.data.ParamHandler;
import app.edit.data.EditController;
import app.edit.data.ExportPanel;

import app.edit.callback.EditorHelper;
import app.edit.callback.PipController;
import app.edit.callback.PositionListener;
import app.edit.callback.TimelineCallback;
import app.edit.callback.PlaybackSource;
import app.edit.callback.TrackPanel;
import app.edit.callback.EditorView;
import app.edit.callback.PanelController;
import app.edit.callback.StatusCallback;
import app.media.TimeUtils;
import app.media.TimelineConstants;

public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener, EditorView,
        TimelineCallback, TrackPanel, PlaybackSource, PanelController, PipController {
    EditorHelper clipHelper;
    private BaseVirtual.Size videoSize;
    private TextView durationText;
    CenterlineView centerlineView;
    ThumbHorizontalScrollView thumbScrollView;
    private LinearLayout timelineContainer;
    private TimelineView timelineView;
    private ArrayList<SoundInfo> soundList;
    ThumbNailLineGroup thumbNailGroup;
    AudioView audioView;
    private ViewGroup menuContainer;
    private AudioLineView audioLineView;
    DataTimeLineView timeLineView;
    private ImageView collapseButton;
    DataGroupView dataGroupView;
    LinearLayout dataGroupContainer;
    EditMenuHandler editController;
    EditMenuFragment editMenuFragment;
    ParamHandler paramHandler;
    private EditController clipController;
    private ExportPanel configHolder;
    private FrameLayout previewContainer;
    private EditDragMediaView dragMediaView;
    private ImageView keyframeButton;
    private TextView footerText;
    private Transition transition;
    private RelativeLayout bottomPanel;
    long clickTimestamp;
    int currentIndex;
    private ImageView flagImage;
    private PreviewFrameLayout previewFrame;
    private VirtualVideoView videoView;
    VirtualVideo virtualVideo;
    private FaceView faceView;
    private ExportConfiguration exportConfig;
    int duration;
    private int maxTime;
    List<Scene> sceneList;
    private boolean isLooping;
    private boolean isPrepared;
    private ExportSelect exportSelect;
    private boolean exampleExport;
    boolean isAudioMode;
    private int editMode;
    private int restoreIndex;
    int selectedIndex;
    private final BroadcastReceiver exportReceiver;
    private boolean isStarted;
    private boolean isSaved;
    private boolean isFirstFrame;
    Handler uiHandler;
    private final Runnable delayedRefreshTask;
    private boolean isDragging;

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
                        setMenuOpen(false);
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
                        openTextMenu();
                    } else if (t == 5) {
                        openPipMenu();
                    } else if (t == 9 || t == 999) {
                        openMosaicMenu();
                    } else if (t == 12) {
                        onDoodleClick();
                    } else if (t == 16) {
                        paramHandler.setCurrentMode(16);
                        editMenuFragment.selectMenu(12);
                        openAudioMenu();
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
                    setScrollLocked(false);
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
                        updateNavButtons();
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
                        applyTrimAt(false, type);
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
                    updateNavButtons();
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
                paramHandler.saveStep(type);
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

    private void refreshDataGroup() {
        dataGroupView.invalidate();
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
                    selectDoodle(info.getId());
                    return true;
                }
            }
        }
        return false;
    }
}
