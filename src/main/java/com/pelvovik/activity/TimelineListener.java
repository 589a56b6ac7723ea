/*
 * Applies thumbnail-timeline events to the owning edit activity, mostly by reading and changing
 * its fields directly. It handles scene selection, long-press reordering, mute, reloading a scene
 * at full length, the cover and adding an ending, and forwards the rest to the activity. A long
 * press runs in a fixed order. onLongBegin records the pressed scene's range and the playhead
 * offset inside it. onLongSort or onLongUp then reads those values in a priority-5 task given to
 * DraftManager, rebuilds the preview and returns to the UI thread to save or restore state.
 */
package com.pelvovik.activity;

import android.util.Log;
import android.view.View;

import com.pelvovik.R;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ThemeManager;
import com.pelvovik.model.RunnablePriority;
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

class TimelineListener implements ThumbNailLineGroup.OnThumbNailListener {

    final AbstractEditActivity editActivity;
    /**
     * Written by onLongBegin and read later by onLongUp and SceneMoveRunnable. range stays null
     * until onLongBegin reaches its dragging path.
     */
    int[] range;
    int pressStart, pressOffset;

    TimelineListener(AbstractEditActivity editActivity) {
        this.editActivity = editActivity;
        pressStart = pressOffset = 0;
    }

    @Override
    public boolean isShowMenu() {
        // The timeline treats the menu as shown exactly when the menu fragment container is
        // visible.
        return editActivity.findView(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE;
    }

    private void onInterpolationDone() {
        editActivity.onPanelReset();
    }

    @Override
    public boolean onLongBegin(int index) {
        Scene scene = editActivity.getCurrentScene();
        if (scene != null) {
            List<MediaObject> medias = scene.getAllMedia();
            MediaObject ob = medias.get(0);
            VideoOb videoOb = VideoObTags.getOrCreateVideoOb(ob);
            // When the current scene's first media has a source media, the long press starts no
            // drag. The media at position 0 is swapped for a copy, the scene is updated, a toast
            // about cancelling fast frame interpolation appears, and true is returned.
            if (videoOb.getSrcMedia() != null) {

                MediaObject temp = MediaObjectHelper.copyMediaObject(editActivity, ob);
                if (temp != null) {
                    medias.remove(ob);
                    medias.add(0, temp);
                    editActivity.virtualVideo.updateScene(scene);
                    // This local range hides the field, so the field keeps its old value. Each end
                    // moves 50 inward, so [1000, 4000] becomes [1050, 3950].
                    int[] range = editActivity.getLocation();
                    range[0] += 50;
                    range[1] -= 50;
                    editActivity.updateBounds(true, range);
                    editActivity.showToastRes(R.string.vemultitrack_cancel_fast_frame_interpolation_toast);
                    // The panel is reset 50 ms later on the activity's UI handler.
                    editActivity.uiHandler.postDelayed(this::onInterpolationDone, 50);
                    return true;
                }
            }
        }
        // Dragging is turned off and auto-scroll ignored while the scene is held. onLongSort and
        // finishLongPress turn auto-scroll back on.
        editActivity.setDragEnabled(false);
        editActivity.ignoreAutoScroll = true;
        range = editActivity.getSceneRange(index);
        pressStart = range[0];
        // The playhead's offset inside the pressed scene: a scene starting at 2000 with the
        // playhead at 2600 gives 600.
        pressOffset = editActivity.getCurrentPosition() - pressStart;

        editActivity.timeLineView.setHide(true);

        return false;
    }

    @Override
    public void onLongSort(int from, int target) {
        editActivity.onVideoPause();
        editActivity.setCurrentIndex(from);
        // Dropping a scene at its own index only shows the timeline again and restores
        // auto-scroll, with no draft work.
        if (from == target) {
            editActivity.ignoreAutoScroll = false;
            editActivity.timeLineView.setHide(false);
            return;
        }

        editActivity.onReset();
        SceneMoveRunnable runnable = new SceneMoveRunnable(from, target);
        // The move runs as a priority-5 task on DraftManager.
        DraftManager.getInstance().execute(new RunnablePriority(5, runnable));
        editActivity.generateCoverIfNeeded();

        editActivity.timeLineView.setHide(false);
        editActivity.ignoreAutoScroll = false;
    }

    @Override
    public void onLongUp(boolean isMoveLeft, final int scene) {
        Log.e(editActivity.tag, "onLongUp: " + isMoveLeft + " " + scene);

        editActivity.audioView.setOffsetLeft(0);

        editActivity.onVideoPause();
        editActivity.setCurrentIndex(scene);
        DraftManager.getInstance().execute(new RunnablePriority(5, () -> {
            editActivity.refreshSceneImages(false);
            int[] sceneRange = editActivity.getSceneRange(editActivity.currentIndex);
            int currentPosition = editActivity.getCurrentPosition();
            // A playhead outside the scene's new range goes 50 inside the edge on the side it
            // moved toward. For [3000, 6000], moving left gives 3050 and moving right gives 5950.
            // A playhead inside the range stays where it is.
            if (currentPosition < sceneRange[0] || currentPosition > sceneRange[1]) {
                editActivity.currentSceneIndex = isMoveLeft ? (sceneRange[0] + 50) : (sceneRange[1] - 50);
            } else {
                editActivity.currentSceneIndex = currentPosition;
            }

            // Passes the scene's new range together with the field range recorded at the start of
            // the press.
            ThemeManager.getInstance().modifyScene(editActivity.paramHandler,
                    editActivity.getCurrentScene(), sceneRange, range);
            editActivity.rebuildPreview(false, TimeUtils.toSeconds(editActivity.currentSceneIndex));
            // View changes go back to the UI thread after the background rebuild.
            editActivity.runOnUiThread(() -> {
                finishLongPress();
            });
        }));
        editActivity.timeLineView.setHide(false);
    }

    private void finishLongPress() {
        // Undoes what onLongBegin set up: seeks to the chosen position, turns dragging back on and
        // restores auto-scroll.
        editActivity.seekToAndNotify(editActivity.currentSceneIndex);
        editActivity.setDragEnabled(true);
        editActivity.visibleButton.setVisibility(View.VISIBLE);
        editActivity.ignoreAutoScroll = false;
    }

    @Override
    public void onMute(boolean isMute) {
        editActivity.setEditTip(editActivity.getString(R.string.prompt_adjust_volume), 1);
        editActivity.paramHandler.setMuteAll(isMute);
        // Muting sets each scene's first media to mix factor 0. Unmuting restores the factor kept
        // in its VideoOb tag and creates and attaches one from the media path if none is there.
        if (isMute) {
            for (Scene scene : editActivity.sceneList) {
                List<MediaObject> list = scene.getAllMedia();
                MediaObject ojb = list.get(0);
                ojb.setMixFactor(0);
            }
        } else {
            for (Scene scene : editActivity.sceneList) {
                List<MediaObject> list = scene.getAllMedia();
                MediaObject ojb = list.get(0);
                // A tag of another type would make this cast throw ClassCastException.
                VideoOb videoOb = (VideoOb) ojb.getTag();
                if (videoOb == null) {
                    videoOb = VideoOb.createVideoOb(ojb.getMediaPath());
                    ojb.setTag(videoOb);
                }
                ojb.setMixFactor(videoOb.getMixFactor());
            }
        }

        if (editActivity.editMenuFragment != null) {
            editActivity.editMenuFragment.refreshMenu();
        }

        editActivity.refreshPreview();
        // Edit mode 1 is set after every mute change.
        onSaveDraft(1);
    }

    @Override
    public void onSaveDraft(int value) {
        editActivity.setEditMode(value);
    }

    @Override
    public void onSaveMediaStep(String msg, int mode) {
        editActivity.setEditTip(msg, mode);
    }

    @Override
    public void onScene(int index) {
        // Taps are ignored while the menu panel is visible.
        if (editActivity.findView(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            return;
        }
        editActivity.onVideoPause();
        editActivity.setCurrentIndex(index);

        // -1 means the selection was cleared. Otherwise other selections are cleared, the playhead
        // seeks to the segment and the thumbnail group shows currentIndex.
        if (index != -1) {
            editActivity.editController.setSelectedIndex(-1);
            editActivity.dataGroupView.setIndex(-1);
            editActivity.timeLineView.setIndex(-1);
            editActivity.clickTimestamp = System.currentTimeMillis();
            editActivity.seekToSegment(false);
            editActivity.thumbNailGroup.setIndex(editActivity.currentIndex);
            editActivity.findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);

            // onEnding appends the ending as the last scene, so this hides the keyframe bar only
            // for that ending scene.
            if (editActivity.paramHandler.getEnding() == null
                    || editActivity.currentIndex < editActivity.sceneList.size() - 1) {
                editActivity.showKeyFrameBar();
            }

            if (!editActivity.isAudioMode) {
                editActivity.showEditPanel(true);
                editActivity.centerlineView.setMode(false);
            }
        } else {

            // With nothing selected, edit type 1 goes to edit mode. Otherwise the data group
            // restarts and reselects the previous item's id, or 0 if none was selected.
            if (editActivity.paramHandler.getEditType() == 1) {
                editActivity.prepareEditMode();
            } else {
                TimeDataInfo<Object> info = editActivity.dataGroupView.getCurrentData();
                int id = 0;
                if (info != null)
                    id = info.getId();
                editActivity.dataGroupView.start(editActivity.paramHandler, null);
                editActivity.dataGroupView.setSelectId(id);
            }

        }
    }

    @Override
    public void onSeekTo(int value) {
        editActivity.seekTo(value);
    }

    class SceneMoveRunnable implements Runnable {

        final int fromIndex, toIndex;

        SceneMoveRunnable(int fromIndex, int toIndex) {
            this.fromIndex = fromIndex;
            this.toIndex = toIndex;
        }

        @Override
        public void run() {
            synchronized (this) {

                // currentIndex was set to fromIndex in onLongSort. For range [4000, 7000] and
                // pressOffset 600, the playhead becomes 4000 + 50 + 600 = 4650 and size is 3000.
                int[] range = editActivity.getSceneRange(editActivity.currentIndex);
                editActivity.currentSceneIndex = range[0] + 50 + pressOffset;
                int size = range[1] - range[0];
                int start = pressStart, end;

                // Worked values when moving later: pressStart 1000, range [4000, 7000] gives
                // moveSceneRange(1000, 4000, 3000, 4000, 1000, 3000). When moving earlier:
                // pressStart 5000, range [1000, 3000] gives (5000, 7000, -4000, 7000, 3000,
                // -2000).
                if (fromIndex < toIndex) {
                    end = range[0];
                    editActivity.paramHandler.moveSceneRange(start, start + size, end - start, end, pressStart, size);
                } else {
                    end = start + size;
                    editActivity.paramHandler.moveSceneRange(start, end, range[0] - start, end, range[1], -size);
                }

                // Removing pending message 28 first leaves only one in the queue.
                editActivity.uiHandler.removeMessages(28);
                editActivity.uiHandler.sendEmptyMessage(28);

                editActivity.rebuildPreview(false, TimeUtils.toSeconds(editActivity.currentSceneIndex));

                editActivity.runOnUiThread(() -> {
                    saveDraftAfterSort();
                });

            }
        }

        private void saveDraftAfterSort() {
            onSaveDraft(1);
        }
    }

    @Override
    public int getIndexStartTime(int index) {
        return editActivity.getSceneRange(index)[0];
    }

    @Override
    public List<Scene> getSceneList() {
        return editActivity.sceneList;
    }

    @Override
    public ThumbHorizontalScrollView getScroll() {
        return editActivity.thumbScrollView;
    }

    /**
     * Out-of-range indexes are ignored. The scene's first media is reset to its full length: 30
     * seconds for images, intrinsic duration for video.
     */
    @Override
    public void onLoad(int index, boolean isImage) {
        if (index < 0 || index >= editActivity.sceneList.size())
            return;
        Scene scene = editActivity.sceneList.get(index);
        MediaObject mediaObject = scene.getAllMedia().get(0);
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE)
            mediaObject.setTimeRange(0, 30);
        else
            mediaObject.setTimeRange(0, mediaObject.getIntrinsicDuration());
        VirtualVideo virtualVideo = editActivity.virtualVideo;
        // After the reset, the scene timeline is updated and the duration is recomputed in
        // milliseconds. The audio view's left offset then follows the thumbnail trim.
        virtualVideo.updateSceneTimeline(scene, true);
        editActivity.duration = TimeUtils.toMilliseconds(virtualVideo.getDuration());
        editActivity.audioView.setOffsetLeft(editActivity.thumbNailGroup.getTrimLeftLength());
    }

    @Override
    public ArrayList<Float> getTimeList() {
        return editActivity.clipHelper.collectTimes(editActivity.paramHandler);
    }

    @Override
    public boolean isCanvasCover() {
        // Always true, so the cover is always treated as a canvas cover.
        return true;
    }

    @Override
    public void onClickCover() {
        editActivity.saveCoverDraft();
    }

    @Override
    public CaptionLiteObject getCover() {
        return editActivity.paramHandler.getCoverObject();
    }

    @Override
    public MediaObject getEnding() {
        return editActivity.paramHandler.getEnding();
    }

    @Override
    public void onEnding() {
        MediaObject ending = editActivity.paramHandler.getEnding();
        // An ending is added only when none exists and the file at endingPath is present. It is
        // muted in silent mode and appended as a new last scene, and the previous last scene's
        // transition is cut to 1 second if longer. The scene list must not be empty here. An
        // InvalidArgumentException is only logged.
        if (ending == null) {
            if (!FileUtils.isExist(editActivity.endingPath)) return;
            try {
                ending = new MediaObject(editActivity, editActivity.endingPath);
                if (editActivity.paramHandler.isSilentMode())
                    ending.setMixFactor(0);
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(ending);
                Scene last = editActivity.sceneList.get(editActivity.sceneList.size() - 1);
                Transition transition = last.getTransition();
                if (transition != null && transition.getDuration() > 1.0F)
                    transition.setDuration(1);
                editActivity.sceneList.add(scene);
                editActivity.thumbNailGroup.addEnding(scene);
                editActivity.paramHandler.setEndingMedia(ending);
                editActivity.setLoopEnabled(true);

                if (editActivity.dataGroupView != null && editActivity.dataGroupContainer.getVisibility() == View.VISIBLE) {
                    editActivity.dataGroupView.setEnding();
                }
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void registerPositionListener(PositionListener listener) {
        editActivity.registerPositionListener(listener);
    }

    @Override
    public void unregisterPositionListener(PositionListener listener) {
        editActivity.unregisterPositionListener(listener);
    }

    @Override
    public void onTransition(int index) {
        editActivity.startTransition(index);
    }

}
