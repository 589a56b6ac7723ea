package com.pelvovik.activity;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.android.mnnkit.actor.FaceDetector;
import com.pelvovik.R;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.ExtPicInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.MediaAnimParam;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.face.FaceView;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.AnimationGroup;
import com.vecore.models.AnimationObject;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.utils.MiscUtils;
import java.util.ArrayList;
import java.util.List;

import app.edit.data.EditDataHelper;
import app.edit.data.ExportPanel;
import app.edit.data.ParamHandler;
import app.edit.callback.PanelController;
import app.edit.callback.PipController;
import callback.PlaybackControl;
import app.edit.callback.PlaybackSource;
import app.edit.callback.TimelineCallback;
import app.edit.callback.TrackPanel;
import app.edit.ui.ObjectRectHelper;
import app.edit.preview.FaceStickerHandler;
import face.FaceEngine;
import app.media.TimeUtils;
import app.media.TimelineConstants;
import app.editor.FrameRateHelper;
import app.editor.MediaCopyHelper;

public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener, PlaybackControl, TimelineCallback, TrackPanel, PlaybackSource, PanelController, PipController {
    private VirtualVideoView videoView;
    private FrameLayout previewContainer;
    private EditDragMediaView dragMediaView;
    private FaceView faceView;
    int currentIndex;
    int currentSceneIndex;
    int duration;

    Handler uiHandler;

    ThumbNailLineGroup thumbNailGroup;
    ThumbHorizontalScrollView thumbScrollView;
    private LinearLayout timelineContainer;
    LinearLayout dataGroupContainer;
    DataGroupView dataGroupView;

    List<Scene> sceneList;
    private ImageView floatPlayButton;
    private TextView positionText;
    private TextView timeText;
    private ExtSeekBar2 progressBar;
    private boolean draftSaving;
    private boolean floatingPlayback;
    private int toolbarHeight;

    ParamHandler paramHandler;
    private ExportPanel configHolder;
    private EditDataHelper keyFrameEditor;

    private float pixelScale;
    private int animFrameIndex;

    private int currentSeekPosition;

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

    private void onAlbumResult(int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. Only the first returned media is used.
        if (resultCode == -1 && data != null) {
            List<MediaObject> resultList = data.getParcelableArrayListExtra("album_result");
            MediaObject newMedia = resultList.get(0);
            if (newMedia != null) {
                if (currentIndex >= 0 && currentIndex < sceneList.size()) {
                    int[] sceneRange = getSelectedRange();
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
}
