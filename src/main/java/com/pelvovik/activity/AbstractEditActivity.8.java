package com.pelvovik.activity;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.MorphManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.MorphInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.ruler.RulerInfo;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.face.FaceView;
import com.pelvovik.vm.EditActivityViewModel;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.models.AnimationGroup;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.VideoConfig;
import app.edit.ui.EditMenuHandler;
import java.util.ArrayList;
import java.util.List;

import app.edit.data.EditDataHelper;
import app.edit.data.ParamHandler;
import app.edit.data.EditController;
import app.edit.data.ExportPanel;

import app.edit.callback.EditorView;
import app.edit.callback.TimelineCallback;
import app.edit.callback.TrackPanel;
import app.edit.callback.PlaybackSource;
import app.edit.callback.PanelController;
import app.edit.callback.PipController;
import app.media.TimeUtils;
import app.media.EffectCache;
import result.ActivityResultData;

public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener, EditorView, TimelineCallback, TrackPanel, PlaybackSource, PanelController, PipController {
    private boolean exampleImport, musicImported = false;
    private TemplateInfo templateInfo;
    private EditActivityViewModel editViewModel;
    private final int keyCodeQ;
    private final int keyCodeM;
    private UIConfiguration uiConfig;
    private ExportConfiguration exportConfig;

    private VirtualVideoView videoView;
    EditMenuFragment editMenuFragment;
    int currentIndex;
    private FaceView faceView;
    List<Scene> sceneList;
    private final boolean exampleImport2;
    private final int editType;
    private static SoundInfo selectedSound;

    private EditDataHelper keyFrameEditor;
    ParamHandler paramHandler;
    private ExportPanel configHolder;

    boolean isAudioMode;
    int currentSceneIndex;
    private int duration;

    private DragBorderLineView dragBorderLineView;
    private EditDragView editDragView;
    private FrameLayout previewContainer;
    private ImageView floatPlayButton;
    private RelativeLayout bottomPanel;
    EditDragMediaView dragMediaView;
    private PreviewFrameLayout previewFrame;
    DataGroupView dataGroupView;
    private EditController clipController;
    ThumbNailLineGroup thumbNailGroup;


    private int animFrameIndex;
    private boolean hasTransition;
    private boolean isLocked;
    int lastIndex;
    private int savedEditMode;
    EditMenuHandler editController;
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

        // Without ruler info, the sticker view keeps its default visible area.
        RulerInfo rulerInfo = DraftManager.getInstance().getShortVideoInfoImp().getRulerInfo();
        if (rulerInfo != null) {
            editDragView.setVisibleArea(rulerInfo.isVisibleArea());
        }
        clipController.setFrameListener(new EditController.FrameListener() {
            @Override
            public void onRedraw() {
                dataGroupView.invalidate();
            }

            @Override
            public void onPanelToggled(boolean isTextEdit) {
                if (isTextEdit) {
                    editController.toggleSubtitleMenu(true);
                } else {
                    editController.showStickerEditor();//贴图类编辑
                }
            }

            @Override
            public void onCoverVisibilityChanged(boolean isDrawable) {
                setCoverVisible(isDrawable);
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
                        applyAnimationTransform(degree, showRect);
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
                selectMediaAt(x, y, true);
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
                paramHandler.showPrompt(getString(R.string.prompt_adjust_show));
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
                    saveDraft2();
                }
            }
        });
    }

}
