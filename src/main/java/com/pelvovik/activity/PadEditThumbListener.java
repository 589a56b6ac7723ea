/*
 * Connects the thumbnail strip of the pad editor to PadEditActivity. Each ThumbNailLineGroup
 * callback either reads activity state (scenes, scroll view, times, cover, ending) or changes that
 * state and refreshes the preview. A scene drag runs in three steps. onLongBegin records the
 * scene's start and the playhead's offset inside it. onLongSort queues a SceneMoveRunnable that
 * uses those two values, and onLongUp queues applyDragPosition. Both queued jobs run through
 * DraftManager at priority 5, and their final seek is posted back with runOnUiThread.
 */
package com.pelvovik.activity;

import android.util.Log;
import android.view.View;

import com.pelvovik.R;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.SrcMedia;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.vecore.VirtualVideo;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.vecore.models.Transition;
import com.vecore.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.PositionListener;

import app.media.TimeUtils;

import app.editor.VideoObTags;
import app.editor.MediaObjectHelper;

class PadEditThumbListener implements ThumbNailLineGroup.OnThumbNailListener {

    /**
     * Package-private so that SceneMoveRunnable can read padActivity and the drag fields directly.
     */
    final PadEditActivity padActivity;
    /**
     * Start of the dragged scene's range, captured in onLongBegin; dragOffset is the playhead's
     * distance from that start, e.g. a scene spanning 3000 to 7000 with the playhead at 4500 gives
     * dragStart 3000 and dragOffset 1500.
     */
    int dragStart;
    int dragOffset;

    PadEditThumbListener(PadEditActivity activity) {
        this.padActivity = activity;
        this.dragStart = 0;
        this.dragOffset = 0;
    }

    @Override
    public CaptionLiteObject getCover() {
        return padActivity.paramHandler.getCoverObject();
    }

    @Override
    public MediaObject getEnding() {
        return padActivity.paramHandler.getEnding();
    }

    @Override
    public int getIndexStartTime(int index) {
        // Element 0 of getSceneRange is the scene's start; element 1, used elsewhere in this
        // class, is its end.
        return padActivity.getSceneRange(index)[0];
    }

    @Override
    public List<Scene> getSceneList() {
        return padActivity.sceneList;
    }

    @Override
    public ThumbHorizontalScrollView getScroll() {
        return padActivity.scrollView;
    }

    @Override
    public ArrayList<Float> getTimeList() {
        return padActivity.clipHelper.collectTimes(padActivity.paramHandler);
    }

    @Override
    public boolean isCanvasCover() {
        return true;
    }

    @Override
    public boolean isShowMenu() {
        // The menu counts as shown exactly when the menu fragment container is visible; onScene
        // uses the same check to ignore taps.
        return padActivity.findView(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClickCover() {
        padActivity.onUserAction();
        padActivity.saveCoverDraft();
    }

    @Override
    public void onEnding() {
        padActivity.onUserAction();
        // An ending is added only when none is set yet and the ending file exists; otherwise the
        // tap has no effect beyond onUserAction.
        if (padActivity.paramHandler.getEnding() == null) {

            if (!FileUtils.isExist(padActivity.endingPath)) {
                return;
            }
            Scene scene;
            try {
                MediaObject endingMedia = new MediaObject(padActivity,
                        padActivity.endingPath);
                // Keeps the new ending silent when the project is muted, matching what onMute does
                // to every scene.
                if (padActivity.paramHandler.isMute()) {
                    endingMedia.setMixFactor(0);
                }
                scene = VirtualVideo.createScene();
                scene.addMedia(endingMedia);
                // The transition leading into the ending is capped at 1, so a transition of 2.5
                // becomes 1 while 0.8 is left unchanged.
                Transition transition = padActivity.sceneList.get(padActivity.sceneList.size() - 1).getTransition();
                if (transition != null && transition.getDuration() > 1) {
                    transition.setDuration(1);
                }
                // The scene goes into the list, the thumbnail strip and paramHandler one after
                // another; if anything before this point throws, none of the three is changed.
                padActivity.sceneList.add(scene);
                padActivity.thumbNailGroup.addEnding(scene);
                padActivity.paramHandler.setEnding(endingMedia);
                padActivity.setLoopEnabled(true);
                // The data group view is updated only while its container is on screen.
                if (padActivity.dataGroupView != null && padActivity.dataGroupContainer
                        .getVisibility() == View.VISIBLE) {
                    padActivity.dataGroupView.setEnding();
                }
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onLoad(int index, boolean coverAdd) {
        // Out-of-range indexes, including -1, are ignored.
        if (index < 0 || index >= padActivity.sceneList.size()) {
            return;
        }
        Scene scene = padActivity.sceneList.get(index);
        MediaObject mediaObject = scene.getAllMedia().get(0);
        // Resets to the full intrinsic length; images are then given a fixed range of 0 to 30
        // seconds instead.
        mediaObject.setTimeRange(0, mediaObject.getIntrinsicDuration());
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            mediaObject.setTimeRange(0, 30);
        }
        // After the range reset, the scene's timeline is rebuilt, the total duration is stored in
        // milliseconds, and the audio view is offset by the strip's left trim length.
        padActivity.virtualVideo.updateSceneTimeline(scene, true);
        padActivity.duration = TimeUtils.secondsToMs(padActivity.virtualVideo.getDuration());
        padActivity.audioView.setOffsetLeft(padActivity.thumbNailGroup.getTrimLeftLength());
    }

    @Override
    public boolean onLongBegin(int index) {
        // Uses the current scene, not the one at index. If its first media has source media and a
        // copy can be made, the copy replaces it at position 0 and the bounds are shifted by 50 on
        // each axis. It then returns true and skips the drag setup below.
        Scene scene = padActivity.getCurrentScene();
        if (scene != null) {
            MediaObject mediaObject = scene.getAllMedia().get(0);

            SrcMedia srcMedia = VideoObTags.getOrCreateVideoOb(mediaObject).getSrcMedia();
            if (srcMedia != null) {
                Log.e(padActivity.tag
                        , "onLongBegin:srcMedia: " + srcMedia);
                MediaObject srcObject = MediaObjectHelper.copyMediaObject(padActivity, mediaObject);
                if (srcObject != null) {
                    Log.e(padActivity.tag
                            , "onLongBegin: " + srcObject);
                    scene.getAllMedia().remove(mediaObject);
                    scene.getAllMedia().add(0, srcObject);
                    padActivity.virtualVideo.updateScene(scene);
                    int[] ints = padActivity.getLocation();
                    ints[0] += 50;
                    ints[1] -= 50;
                    padActivity.updateBounds(true, ints);
                    padActivity.showToastRes(R.string.vemultitrack_cancel_fast_frame_interpolation_toast);

                    // The panel reset is posted 50 ms later, so it runs after the scene update
                    // above.
                    padActivity.uiHandler.postDelayed(this::refreshAfterBegin, 50);
                    return true;
                }
            }

        }

        // Drag setup disables dragging and auto-scroll and hides the timeline; onLongSort,
        // onLongUp and resumeAfterDrag turn these back on.
        padActivity.onUserAction();
        padActivity.setDragEnabled(false);
        padActivity.ignoreAutoScroll = true;
        dragStart = padActivity.getSceneRange(index)[0];
        dragOffset = padActivity.getCurrentPosition() - dragStart;
        padActivity.timeLineView.setHide(true);

        return false;
    }

    @Override
    public void onLongSort(int from, int to) {
        padActivity.onUserAction();
        padActivity.onVideoPause();
        padActivity.setCurrentIndex(from);
        // A drop at the original position only restores the timeline and auto-scroll; a real move
        // resets the panel and queues the range move through DraftManager.
        if (from != to) {
            padActivity.onReset();
            DraftManager.getInstance().execute(
                    new RunnablePriority(5, new SceneMoveRunnable(this, from, to)));
            padActivity.generateCoverIfNeeded();
            padActivity.timeLineView.setHide(false);
            padActivity.ignoreAutoScroll = false;
        } else {
            padActivity.ignoreAutoScroll = false;
            padActivity.timeLineView.setHide(false);
        }
    }

    @Override
    public void onLongUp(boolean direction, int index) {
        // Clears the audio offset set in onLoad, then queues applyDragPosition through
        // DraftManager; its last step returns to the UI thread.
        padActivity.audioView.setOffsetLeft(0);
        padActivity.onVideoPause();
        padActivity.setCurrentIndex(index);
        DraftManager.getInstance().execute(
                new RunnablePriority(5,
                        () -> applyDragPosition(direction)));
        padActivity.timeLineView.setHide(false);
    }

    private void applyDragPosition(boolean direction) {
        padActivity.refreshSceneImages(false);

        int[] s;
        // If the playhead ended outside the scene's range, it is placed 50 after the start when
        // direction is true, or 50 before the end otherwise; e.g. a range of 3000 to 7000 with the
        // playhead at 9000 gives 3050 or 6950.
        s = padActivity.getSceneRange(padActivity.currentIndex);//原来区间
        int curPos = padActivity.getCurrentPosition();
        if (curPos < s[0] || curPos > s[1]) {
            padActivity.currentSceneIndex = direction ? s[0] + 50 : (s[1] - 50);
        } else {
            padActivity.currentSceneIndex = curPos;
        }

        // rebuildPreview takes seconds, so the position is converted first; the seek and the
        // re-enabling of dragging then happen on the UI thread.
        padActivity.rebuildPreview(false, TimeUtils.toSeconds(padActivity.currentSceneIndex));
        padActivity.runOnUiThread(this::resumeAfterDrag);
    }

    private void resumeAfterDrag() {
        padActivity.seekToAndNotify(padActivity.currentSceneIndex);
        padActivity.setDragEnabled(true);
        padActivity.ignoreAutoScroll = false;
    }

    private void refreshAfterBegin() {
        padActivity.onPanelReset();
    }

    @Override
    public void onMute(boolean isMute) {
        padActivity.onUserAction();
        padActivity.paramHandler.setMuted(isMute);
        // Muting sets the first media of each scene to mix factor 0. Unmuting restores the factor
        // stored in its VideoOb tag, so the original level comes back after muting and unmuting.
        if (isMute) {
            for (Scene scene : padActivity.sceneList) {
                scene.getAllMedia().
                        get(0).setMixFactor(0);
            }
        } else {
            for (Scene scene : padActivity.sceneList) {
              MediaObject mediaObject=  scene.getAllMedia().
                      get(0);
              VideoOb videoOb= (VideoOb) mediaObject.getTag();
                if (videoOb==null){//避免空指针如果videOb为空
                    videoOb=VideoOb.createVideoOb(mediaObject.getMediaPath());
                    mediaObject.setTag(videoOb);
                }
               mediaObject.setMixFactor(videoOb.getMixFactor());
            }
        }
        // The menu is refreshed only if the edit menu fragment exists.
        if (padActivity.editMenuFragment != null) {
            padActivity.editMenuFragment.refreshMenu();
        }
        padActivity.refreshPreview();
    }

    @Override
    public void onSaveDraft(int showTips) {
        padActivity.setEditMode(showTips);
    }

    @Override
    public void onSaveMediaStep(String path, int startTime) {
        padActivity.setEditTip(path, startTime);
    }

    @Override
    public void onScene(int index) {
        padActivity.onUserAction();
        // Taps are ignored while the menu fragment is open.
        if (padActivity.findView(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            return;
        }
        padActivity.onVideoPause();
        padActivity.setCurrentIndex(index);
        // For a real scene, the timeline, clip, edit controller and data group selections are
        // cleared before seeking to the scene and highlighting it in the strip; clickTimestamp
        // records when this happened.
        if (index != -1) {
            if (padActivity.dataGroupView.getVisibility() == View.VISIBLE) {
                padActivity.prepareEditMode();
                padActivity.timeLineView.setIndex(-1);
                padActivity.clipController.clearSelection();
            }
            padActivity.editController.setSelectedIndex(-1);
            padActivity.dataGroupView.setIndex(-1);
            padActivity.timeLineView.setIndex(-1);
            padActivity.clickTimestamp = System.currentTimeMillis();

            padActivity.seekToSegment(false);
            padActivity.thumbNailGroup.setIndex(padActivity.currentIndex);
        } else {
            // With index -1, mode 1 re-enters edit mode. Any other mode restarts the data group
            // view and reselects the data that was current, or id 0 when there was none.
            if (padActivity.paramHandler.getMode() == 1) {
                padActivity.prepareEditMode();
            } else {
                TimeDataInfo dataInfo = padActivity.dataGroupView.getCurrentData();
                int dataId = 0;
                if (dataInfo != null) {
                    dataId = dataInfo.getId();
                }
                padActivity.dataGroupView.start(padActivity.paramHandler, null);
                padActivity.dataGroupView.setSelectId(dataId);
            }
        }
    }

    @Override
    public void onSeekTo(int offset) {
        padActivity.seekTo(offset);
    }

    @Override
    public void onTransition(int index) {
        padActivity.onUserAction();

        padActivity.onVideoPause();
        // The last scene has no following scene to transition into, so nothing happens.
        if (index + 1 >= padActivity.sceneList.size()) {
            return;

        } else {
            padActivity.lastIndex = index;
            Scene scene1 = padActivity.sceneList.get(index);
            Scene scene2 = padActivity.sceneList.get(index + 1);

            // A transition needs both neighbours to last at least 0.2; the second scene is exempt
            // when its duration is exactly 0.
            boolean ret = scene1.getDuration() < 0.2F;
            float duration = scene2.getDuration();
            ret |= (duration != 0) && duration < 0.2F;

            if (ret) {
                padActivity.showToast2(padActivity.getString(R.string.video_duration_too_short_to_transition, 0.2F));
            } else {
                // The previous edit mode is kept in savedEditMode before the switch to mode 11.
                padActivity.savedEditMode = padActivity.paramHandler.getEditMode();
                padActivity.paramHandler.setEditMode(11);

                //转场点 尾一段视频
                padActivity.currentSceneIndex = padActivity.getSceneRange(index)[1] - 500;
                // The preview position is 500 before the end of the first scene. The duration
                // shown is half of the shorter of two values: half the first scene and the whole
                // second scene. For example, scenes of 4 and 3 give min(2, 3) = 2, and then 1.
                float range = Math.min(scene1.getDuration() / 2, duration);
                float timue = range / 2;
                padActivity.editController.showTransition(timue, scene1.getTransition());

            }
        }
    }

    @Override
    public void registerPositionListener(PositionListener listener) {
        padActivity.registerPositionListener(listener);
    }

    @Override
    public void unregisterPositionListener(PositionListener listener) {
        padActivity.unregisterPositionListener(listener);
    }


}
