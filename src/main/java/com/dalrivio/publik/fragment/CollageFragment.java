/*
 * Lets the user lay a picture or video over the player preview as a collage, place it with a drag
 * view and set its time span on the thumbnail timeline. Media come from the gallery listeners or
 * from the picker activity result (request 300), then flow through addMediaFromPath,
 * createCollageFromMedia and a posted MSG_COMMIT_COLLAGE message into commitPendingCollage. A new
 * media leaves the fragment locked, so the next confirm runs splitCollageAtCursor, which registers
 * the collage with collageManager, thumbLines and EditHistory. Most state sits in inherited fields
 * (currentCollage, currentMedia, dragView, locked, resumeAfterSeek, hasVideoTrack) that the
 * methods set and clear in turn. Changes to the collage being edited are mirrored to
 * CollageStorage and to EditHistory's pending collage, and back or cancel removes that pending
 * copy again.
 */
package com.dalrivio.publik.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.VisualFilterConfig;
import com.dalrivio.publik.R;
import com.dalrivio.publik.SelectMediaActivity2;
import com.pelvovik.model.CollageInfo;
import com.dalrivio.publik.model.GalleryMedia;
import com.dalrivio.publik.ui.DragMediaView;
import com.pelvovik.model.SubInfo;
import com.dalrivio.publik.utils.CollageStorage;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.TimeUtils;

import editor.history.EditHistory;

import listener.SceneCallback;

import media.MediaImporter;

import java.util.ArrayList;
import java.util.List;

import app.nordanix.TimelineParams;

/**
 * Only one collage is edited at a time; currentCollage points to it and is set to null once an
 * edit is committed, removed or abandoned.
 */
public class CollageFragment extends CollageBaseFragment {
    /**
     * The message codes let work run after the current call returns, on the Looper of the thread
     * that built the fragment, and let replaceMedia drop stale requests before it posts new ones.
     */
    private final int MSG_COMMIT_COLLAGE = 120;
    private final int MSG_REFRESH_COLLAGE = 121;
    /**
     * Returned by getRightListener; the replace callback below is returned by getLeftListener.
     */
    private GalleryFragment.OnMediaSelectedListener onMediaSelectedCallback = (item) -> {
        onMediaSelected(item);
    };
    private GalleryFragment.OnMediaSelectedListener onMediaReplacedCallback = (item) -> {
        onMediaReplaced(item);
    };
    /**
     * Guards addMediaFromPath against a second add while one is still pending; it is cleared when
     * the commit message is handled or when createCollageFromMedia gives up because the fragment
     * is not attached.
     */
    private boolean isAddingMedia = false;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COMMIT_COLLAGE:
                    // The flag is cleared only after the commit, so a selection made while the
                    // commit message is queued is ignored.
                    commitPendingCollage();
                    isAddingMedia = false;
                    break;
                case MSG_REFRESH_COLLAGE:
                    refreshCollage();
                    collageAdapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });
    private CollageListCallback collageListCallback;
    private SceneCallback finishCallback;

    public CollageFragment() {
    }

    /**
     * Re-selects currentCollage after a split: it refreshes the list with no selection (-1),
     * clears the edit flags and, if a collage exists, seeks player and timeline to time and
     * rebuilds its drag view. With no current collage it stops right after the list refresh.
     */
    private void reloadCollage(int time) {
        showMainLayout();
        // 刷新
        collageAdapter.update(collageManager.getCollages(), -1);
        locked = false;
        hasVideoTrack = false;
        resumeAfterSeek = false;
        if (currentCollage == null) {
            return;
        }
        pendingCollage = currentCollage;
        selectedId = currentCollage.getId();
        mPlayer.seekTo(time);
        seekToPosition(time);
        updateEmptyState();
        onCollageSelected(currentCollage);
        updateControls();
        collageAdapter.setCurrent(currentCollage);
        thumbLines.selectSub(currentCollage.getId());
        currentMedia = currentCollage.getMediaObject();
        createDragView(currentCollage);
    }

    /**
     * Builds the drag view from the given collage but persists currentCollage; nothing is done
     * while currentMedia is null.
     */
    private void saveCollageInfo(CollageInfo collage) {
        if (currentMedia == null) {
            return;
        }
        createDragView(collage);
        CollageStorage.save(currentCollage);
        EditHistory.getInstance(getContext()).updatePendingCollage(currentCollage);
    }

    /**
     * A null item opens the picker with request code 300, which onActivityResult handles. Picking
     * the media the current collage already shows does nothing; otherwise the path is imported
     * asynchronously and only the first imported object's path is added.
     */
    private void onMediaSelected(GalleryMedia item) {
        if (item == null) {
            SelectMediaActivity2.launchSelect(getContext(), true, 300);
        } else {
            scrollLayout.setEnableFullParent(false);
            if (currentCollage != null
                    && item.item.getDataPath().equals(currentCollage.getMediaObject().getMediaPath())) {
            } else {
                try {
                    List<MediaObject> objectList = new ArrayList<>();
                    objectList.add(new MediaObject(item.item.getDataPath()));
                    MediaImporter mediaImporter = new MediaImporter(getContext());
                    mediaImporter.importMedia(objectList, new MediaImporter.ImportCallback() {
                        @Override
                        public void onImported(List<MediaObject> mediaObjectList) {
                            addMediaFromPath(mediaObjectList.get(0).getMediaPath());
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike onMediaSelected, the path is first turned into a local path by TimeUtils and added
     * without an import step.
     */
    private void onMediaReplaced(GalleryMedia item) {
        if (item == null) {
            SelectMediaActivity2.launchSelect(getContext(), false, 300);
        } else {
            try {
                MediaObject object = new MediaObject(TimeUtils.toLocalPath(getContext(), item.item.getDataPath()));
                scrollLayout.setEnableFullParent(false);
                if (currentCollage != null
                        && object.getMediaPath().equals(currentCollage.getMediaObject().getMediaPath())) {
                } else {
                    addMediaFromPath(object.getMediaPath());
                }
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancel button of the discard dialog; the edits stay as they are.
     */
    private static void onCancelClicked(DialogInterface dialog, int which) {
    }

    /**
     * Deletes the stored and pending copy of every collage in the manager, restores the timeline's
     * collages to originalCollages and empties EditHistory's list before the listeners are told
     * the collages are gone.
     */
    private void discardAllChanges(DialogInterface dialog, int which) {
        dialog.dismiss();
        List<CollageInfo> collages = collageManager.getCollages();
        for (CollageInfo info : collages) {
            CollageStorage.delete(info);
            EditHistory.getInstance(getContext()).removePendingCollage(info);
        }
        TimelineParams.getInstance().setCollages(originalCollages);
        EditHistory.getInstance(getContext()).getCollages().clear();
        currentCollage = null;
        if (finishCallback != null) {
            finishCallback.onResult(1);
        }
        collageCallback.onCollageEmptied();
        if (loadingHelper != null) {
            loadingHelper.setState(0);
        }
    }

    /**
     * The two flags are stored under the argument keys "param_gone_bottom_menu" and
     * "Small_function".
     */
    public static CollageFragment newInstance(boolean isGoneBottomMenu, boolean isSmallFunction) {
        Bundle args = new Bundle();
        args.putBoolean("param_gone_bottom_menu", isGoneBottomMenu);
        args.putBoolean("Small_function", isSmallFunction);
        CollageFragment fragment = new CollageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns true only when a current collage existed. It is looked up by id and currentCollage
     * is set to the removed list element; if no id matches, the existing object is still removed
     * from the thumb lines, storage and history. Afterwards the UI goes back to add mode and the
     * collage under the playhead, if any, is selected.
     */
    private boolean removeCollage(DragMediaView view, boolean isCollectHistory) {
        pauseAndShowPlay();
        if (view != null) {
            dragContainer.removeView(view);
            view.recycle();
        }
        boolean removed = false;
        if (currentCollage != null) {
            // 移除操作
            for (int i = 0; i < collageManager.getCollages().size(); i++) {
                if (collageManager.getCollages().get(i).getId() == currentCollage.getId()) {
                    currentCollage = collageManager.getCollages().remove(i);
                    // Stopping right after remove keeps the index loop from skipping or
                    // overrunning the shortened list.
                    break;
                }
            }
            thumbLines.removeSub(currentCollage.getSubInfo().getId());
            // 清空操作
            CollageStorage.delete(currentCollage);
            EditHistory.getInstance(getContext()).removePendingCollage(currentCollage);
            // Drag deletion passes true, so the collage also leaves the undo history.
            if (isCollectHistory) {
                EditHistory.getInstance(getContext()).removeCollage(currentCollage);
            }
            mPlayer.getEditor().refresh();
            currentCollage = null;
            removed = true;
        }
        startPosition = mPlayer.getCurrentPosition();
        // 刷新
        collageAdapter.update(collageManager.getCollages(), -1);
        thumbLines.refresh();
        setEditing(false);
        dragView = null;
        resumeAfterSeek = false;
        locked = false;
        showAddMode();
        tmpBarView.setVisibility(View.VISIBLE);
        selectedId = -1;
        selectCollageAt(mPlayer.getCurrentPosition());
        return removed;
    }

    /**
     * Runs from the handler after createCollageFromMedia or replaceMedia. Timeline values are in
     * seconds (TimeUtils converts them to milliseconds), so the seek lands 10 ms after the overlay
     * starts and the preview shows its first frame.
     */
    private void commitPendingCollage() {
        hasVideoTrack = false;
        if (currentCollage == null) {
            return;
        }
        setEditing(true);
        CollageInfo collage = currentCollage;
        saveCollageInfo(collage);
        mPlayer.getEditor().seekTo(currentMedia.getTimelineFrom() + 0.01f);
    }

    /**
     * Keeps the playhead inside the selected collage. For a collage on 2.0–5.0 s, a playhead at
     * 1000 ms moves to 2050 ms and one at 6000 ms moves to 4950 ms; a playhead inside the range is
     * left alone.
     */
    private void selectCollage(CollageInfo collageInfo) {
        if (collageInfo != null) {
            pauseAndShowPlay();
            locked = false;
            editing = true;
            currentMedia = collageInfo.getMediaObject();
            saveCollageInfo(collageInfo);
            // keep the playback position inside the collage's time range
            int currentTime = mPlayer.getCurrentPosition();
            if (TimeUtils.toMillis(currentMedia.getTimelineFrom()) > currentTime) {
                currentTime = TimeUtils.toMillis(currentMedia.getTimelineFrom()) + 50;
                mPlayer.seekTo(currentTime);
            } else if (currentTime > TimeUtils.toMillis(currentMedia.getTimelineTo())) {
                currentTime = TimeUtils.toMillis(currentMedia.getTimelineTo()) - 50;
                mPlayer.seekTo(currentTime);
            }
        }
    }

    /**
     * A call made while isAddingMedia is true is dropped. The current collage's stored copy is
     * deleted first because createCollageFromMedia reuses the same CollageInfo through setMedia.
     */
    private void addMediaFromPath(@NonNull String path) {
        try {
            if (!isAddingMedia) {
                isAddingMedia = true;
                if (currentCollage != null) {
                    CollageStorage.delete(currentCollage);
                    EditHistory.getInstance(getContext()).removePendingCollage(currentCollage);
                }
                createCollageFromMedia(new MediaObject(path));
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Places new media as an overlay 0.3 of the container wide, with a height fraction that keeps
     * the media's aspect ratio on screen. Example: container 1000×500 and media 1920×1080 give
     * bottom = 1000·0.3 / 1.778 / 500 ≈ 0.3375. The rect is centred on the current collage's rect
     * when it has one, or else moved by a random offset that keeps it inside the unit square.
     */
    private void createCollageFromMedia(MediaObject media) {
        pendingEdit = false;
        // Locked makes the next confirm call splitCollageAtCursor, which adds the collage to the
        // manager and timeline.
        locked = true;
        if (attached) {
            RectF bounds = new RectF(0, 0, .3f, .3f);
            bounds.bottom = dragContainer.getWidth() * bounds.width() / ((media.getWidth() + 0f) / ((media.getHeight() + 0f))) /
                    dragContainer.getHeight();
            RectF current = null;
            if (currentCollage != null && (currentCollage.getMediaObject() != null)) {
                current = currentCollage.getMediaObject().getShowRectF();
            }
            if (current != null && !current.isEmpty()) {
                float dx = current.centerX() - bounds.centerX();
                float dy = current.centerY() - bounds.centerY();
                bounds.offset(dx, dy);
            } else {
                // random offset.
                bounds.offset((float) (Math.random() * (1 - bounds.right)),
                        (float) (Math.random() * (1 - bounds.bottom)));
            }
            media.setShowRectF(bounds);
            media.setBlendEnabled(true);
            // Player duration is in milliseconds; the source range is clipped to the project
            // length, and the timeline range runs from the playhead to the project end until a
            // confirm or add-finish sets the real end.
            float duration = TimeUtils.toSeconds(mPlayer.getDuration());
            media.setTimeRange(0, Math.min(media.getIntrinsicDuration(), duration));
            if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                media.setClearImageDefaultAnimation(true);
            }
            media.setTimelineRange(TimeUtils.toSeconds(mPlayer.getCurrentPosition()), duration);
            if (currentCollage == null) {
                // A new collage's timeline entry uses the media object's hash code as its id.
                currentCollage = new CollageInfo(media, null, new SubInfo(TimeUtils.
                        toMillis(media.getTimelineFrom()), TimeUtils.toMillis(media.getTimelineTo()), media.hashCode()));
            } else {
                currentCollage.setMedia(media, null);
            }
            if (attached) {
                currentMedia = media;
                // The commit runs later through the handler, which also clears isAddingMedia.
                handler.sendEmptyMessage(MSG_COMMIT_COLLAGE);
            } else {
                isAddingMedia = false;
                currentCollage = null;
            }
        } else {
            // Without an attached view no size is known, so the add is abandoned and the guard
            // reset.
            isAddingMedia = false;
            currentCollage = null;
        }
    }

    /**
     * Shown by onBackPressed when the collages differ from originalCollages; only the confirm
     * button discards.
     */
    private void showCancelDialog() {
        DialogUtils.showConfirmDialog(
                getActivity(),
                context.getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed),
                context.getString(R.string.cancel), (dialog1, which) -> {
                    onCancelClicked(dialog1, which);
                }, context.getString(R.string.sure), (dialog1, which) -> {
                    discardAllChanges(dialog1, which);
                }, false, null).show();
    }

    /**
     * Requires non-null currentMedia and currentCollage. After saving, it seeks 10 ms past the
     * collage start so the preview shows the updated overlay.
     */
    private void refreshCollage() {
        currentMedia.refresh();
        CollageStorage.save(currentCollage);
        EditHistory.getInstance(getContext()).updatePendingCollage(currentCollage);
        // 刷新数据
        int mSelectTime = TimeUtils.toMillis(currentCollage.getMediaObject().getTimelineFrom()) + 10;
        mPlayer.seekTo(mSelectTime);
        seekToPosition(mSelectTime);
    }

    /**
     * Copies the drag view's rect, flip type and disf into the collage's media, storing the
     * negated rotation angle as the show angle, then detaches and recycles the view. Returns
     * whether a drag view existed; editing is cleared either way.
     */
    private boolean applyDragViewToCollage(CollageInfo collage) {
        if (dragView != null) {
            int angle = dragView.getRotateAngle();
            if (collage != null) {
                MediaObject mediaObject = collage.getMediaObject();
                mediaObject.setShowRectF(dragView.getSrcRectF());
                mediaObject.setShowAngle(-angle);
                mediaObject.setFlipType(dragView.getFlipType());
                collage.setDisf(dragView.getDisf());
            }
            dragContainer.removeView(dragView);
            dragView.recycle();
            dragView = null;
            editing = false;
            return true;
        }
        editing = false;
        return false;
    }

    /**
     * Times are in milliseconds; an end not after the start is moved 5 ms past it. Example: start
     * 2.0 s gives to = 2000, so time 1800 becomes 2005. The timeline entry's returned SubInfo is
     * copied back only when it is non-null.
     */
    private void setCollageEnd(CollageInfo collage, int time) {
        if (collage != null) {
            float from = collage.getMediaObject().getTimelineFrom();
            int to = TimeUtils.toMillis(from);
            if (time <= to) {
                time = to + 5;
            }
            {
                collage.fixMediaLine(from, TimeUtils.toSeconds(time));
                SubInfo subInfo = thumbLines.updateSub(collage.getSubInfo().getId(), to,
                        time);
                if (subInfo != null) {
                    collage.setSubInfo(subInfo.copy());
                }
                collage.fixMediaLine(from, TimeUtils.toSeconds(time));
            }
        }
    }

    /**
     * Always returns -1. The pending copy is deleted first; with the gallery open, the unfinished
     * collage is dropped; an edit awaiting commit is committed through playFrom; otherwise the
     * dialog appears only if the collages changed.
     */
    @Override
    public int onBackPressed() {
        if (inEditMode) {
            inEditMode = false;
        }
        CollageStorage.delete(currentCollage);
        EditHistory.getInstance(getContext()).removePendingCollage(currentCollage);
        if (isGalleryVisible()) {
            // 删除
            removeCurrentCollage(true);
            onDragDelete(dragView);
            pendingEdit = false;
            locked = false;
            resumeAfterSeek = false;
            seekToPosition(mPlayer.getCurrentPosition());
            if (loadingHelper != null) {
                loadingHelper.setState(0);
            }
            return -1;
        }
        if (resumeAfterSeek) {
            playFrom(true, 0);
            return -1;
        }

        if (!collageManager.isSameAs(originalCollages)) {
            showCancelDialog();
        } else {
            collageCallback.onCollageEmptied();
            if (loadingHelper != null) {
                loadingHelper.setState(0);
            }
        }
        return -1;
    }

    /**
     * Three cases in order: newly placed media (locked) is split in at the cursor; an edit
     * awaiting commit is applied through playFrom; otherwise an open gallery drops the unfinished
     * collage, or the whole list is sent to EditHistory and the listener.
     */
    @Override
    public void onConfirmPressed() {
        if (inEditMode) {
            inEditMode = false;
        }
        // 切割
        if (locked) {
            splitCollageAtCursor();
            notifyCollageListChanged();
            if (loadingHelper != null) {
                loadingHelper.setState(0);
            }
            return;
        }
        int mSelectTime = 0;
        pendingEdit = false;
        // When the collage has a video track, its end is set to the current playhead by the
        // playFrom call below.
        if (hasVideoTrack) {
            pauseAndShowPlay();
            resumeAfterSeek = true;
            mSelectTime = mPlayer.getCurrentPosition();
        }
        if (resumeAfterSeek) {
            updateEmptyState();
            playFrom(true, mSelectTime);
        } else {
            if (isGalleryVisible()) {
                if (loadingHelper != null) {
                    loadingHelper.setState(0);
                }
                removeCurrentCollage(false);
                return;
            }
            // The cast requires collageManager to keep its collages in an ArrayList.
            EditHistory.getInstance(getContext()).setCollages((ArrayList<CollageInfo>) collageManager.getCollages());
            collageCallback.onCollagesChanged(collageManager.getCollages());
            if (loadingHelper != null) {
                loadingHelper.setState(0);
            }
        }
    }

    /**
     * Drag deletion also removes the collage from the undo history.
     */
    @Override
    boolean onDragDelete(DragMediaView mCurrentCollageView) {
        return removeCollage(mCurrentCollageView, true);
    }

    /**
     * playFrom(false, 0) first commits any pending edit of the previous collage without touching
     * the list or seeking. The clicked collage then becomes current, with resumeAfterSeek set so
     * the next confirm or back commits it.
     */
    @Override
    void onCollageClick(int index) {
        seekingFromThumb = true;
        pauseAndShowPlay();
        playFrom(false, 0);
        CollageInfo collage = collageManager.get(index);
        if (null != collage) {
            currentCollage = collage;
            resumeAfterSeek = true;
            onCollageSelected(collage);
            startPosition = currentCollage.getSubInfo().getTimelinefrom();
            selectCollage(collage);
            seekInternal(mPlayer.getCurrentPosition(), false);
            selectedId = collage.getId();
            thumbLines.selectSub(collage.getId());
        }
    }

    public void hideDragView() {
        if (dragView != null) {
            dragView.setVisibility(View.GONE);
        }
    }

    public void showDragView() {
        if (dragView != null) {
            dragView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Persists currentCollage and rebuilds its drag view; does nothing while currentMedia is null.
     */
    public void saveCurrentCollage() {
        saveCollageInfo(currentCollage);
    }

    @Override
    void onPreviewClick() {
        if (mPlayer.isPlaying()) {
            pauseAndShowPlay();
        } else {
            startPlayback();
        }
    }

    /**
     * Ends the current collage at the playhead, clipped to the project duration, and rebuilds its
     * timeline entry with the collage id. The change then goes to the manager, storage, history,
     * list and thumb lines before add mode is reset and currentCollage cleared.
     */
    @Override
    void onAddFinish() {
        int current_Time = mPlayer.getCurrentPosition();
        if (currentCollage != null) {
            MediaObject mediaObject = currentCollage.getMediaObject();
            currentCollage.fixMediaLine(mediaObject.getTimelineFrom(),
                    TimeUtils.toSeconds(Math.min(current_Time, duration)));
            SubInfo subInfo = new SubInfo(TimeUtils.toMillis(mediaObject.
                    getTimelineFrom()), TimeUtils.toMillis(mediaObject.getTimelineTo()),
                    currentCollage.getId());
            currentCollage.setSubInfo(subInfo);
            collageManager.update(currentCollage);
            startPosition = subInfo.getTimelineTo();
            CollageStorage.save(currentCollage);
            EditHistory.getInstance(getContext()).updatePendingCollage(currentCollage);
            collageAdapter.update(collageManager.getCollages(), -1);
            thumbLines.updateSub(subInfo.getId(), subInfo.getTimelinefrom(),
                    subInfo.getTimelineTo());
        }
        thumbLines.refresh();
        hasVideoTrack = false;
        mPlayer.seekTo(current_Time);
        selectCollageAt(current_Time);
        resetAddMode();
        tmpBarView.setVisibility(View.VISIBLE);
        currentCollage = null;
        updateEmptyState();
        if (sceneController != null) {
            sceneController.setTimelineVisible(true);
        }
        updateControls();
    }

    /**
     * Registers the current collage on the timeline from the playhead: images last 3000 ms, videos
     * their own duration, both clipped to the project end. Example: playhead 10000 ms and project
     * 12000 ms give an image the span 10000–12000. With no current collage it only reloads at the
     * playhead.
     */
    void splitCollageAtCursor() {
        pauseAndShowPlay();
        int currentTime = mPlayer.getCurrentPosition();
        applyDragViewToCollage(currentCollage);
        if (currentCollage != null) {
            currentTime = mPlayer.getCurrentPosition();
            int endTime = Math.min(currentTime + 3000, duration);
            if (currentCollage.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                endTime = Math.min(TimeUtils.toMillis(currentCollage.getMediaObject().getDuration()) + currentTime,
                        duration);
            }
            currentCollage.fixMediaLine(TimeUtils.toSeconds(currentTime),
                    TimeUtils.toSeconds(endTime));
            SubInfo subInfo = new SubInfo(currentTime, endTime, currentCollage.getId());
            currentCollage.setSubInfo(subInfo);
            collageManager.add(currentCollage);
            startPosition = currentCollage.getSubInfo().getTimelinefrom();
            CollageStorage.save(currentCollage);
            EditHistory.getInstance(getContext()).updatePendingCollage(currentCollage);
            thumbLines.addSub(currentTime, endTime, "", subInfo.getId());
            onEditStart(currentCollage, subInfo.getId());
            // Seeking 10 ms past the start keeps the playhead inside the new collage when
            // reloadCollage selects it.
            currentTime += 10;
            EditHistory.getInstance(getContext()).addCollage(currentCollage);
        }
        reloadCollage(currentTime);
    }

    /**
     * Acts only while resumeAfterSeek is set, committing the edit: for video tracks the end is set
     * to seekTime, or to the current timeline end when seekTime is 0. The drag view is applied,
     * the manager updated and, if dragViewEnabled, the list selection, storage and playhead are
     * refreshed. It always ends with currentCollage null and both flags cleared.
     */
    @Override
    void playFrom(boolean dragViewEnabled, int seekTime) {
        if (resumeAfterSeek) {
            if (currentCollage != null) {
                if (hasVideoTrack) {
                    if (seekTime == 0) {
                        seekTime = TimeUtils.toMillis(currentCollage.getMediaObject().getTimelineTo());
                    }
                    setCollageEnd(currentCollage, seekTime);
                }
                applyDragViewToCollage(currentCollage);
                locked = false;
                collageManager.update(currentCollage);
                if (dragViewEnabled) {
                    int index = collageManager.indexOf(currentCollage.getId());
                    collageAdapter.update(collageManager.getCollages(), index);
                    // A seek to the very end restarts playback position at 0.
                    if (seekTime == duration) {
                        startPosition = 0;
                    } else {
                        startPosition = mPlayer.getCurrentPosition();
                    }
                    CollageStorage.save(currentCollage);
                    EditHistory.getInstance(getContext()).updatePendingCollage(currentCollage);
                    mPlayer.seekTo(startPosition);
                }
            } else {
                locked = false;
            }
            hasVideoTrack = false;
            currentCollage = null;
            resumeAfterSeek = false;
        }
    }

    /**
     * With pause true it toggles, starting playback when the player is playing and pausing
     * otherwise; false does nothing.
     */
    public void setPlaybackPaused(boolean pause) {
        if (pause) {
            if (mPlayer.isPlaying()) {
                startPlayback();
            } else {
                pauseAndShowPlay();
            }
        }
    }

    public void removeCutoutFromCollage() {
        if (currentCollage != null) {
            currentCollage.removeCutout();
        }
    }

    /**
     * Swaps the current collage's media while keeping its placement centre, angle, speed, alpha,
     * filters and effects. The new media plays its full source length from the old start, clipped
     * to the project end: start 4 s, length 10 s and project 12 s give 4–12 s.
     */
    public void replaceMedia(MediaObject selectObject, boolean withUndo) {
        if (currentCollage != null) {
            if (withUndo) {
                // The undo entry is recorded before the change so it can restore the old media.
                EditHistory.getInstance(getContext()).updateCollage(currentCollage, context.getResources().getString(R.string.replace),
                        63);
            }
            float from;
            float to;
            RectF bounds = new RectF(0, 0, .3f, .3f);
            bounds.bottom = dragContainer.getWidth() * bounds.width() / ((selectObject.getWidth() + 0f) / ((selectObject.getHeight() + 0f))) /
                    dragContainer.getHeight();
            RectF current = null;
            if (currentCollage != null && (currentCollage.getMediaObject() != null)) {
                current = currentCollage.getMediaObject().getShowRectF();
            }
            if (current != null && !current.isEmpty()) {
                float dx = current.centerX() - bounds.centerX();
                float dy = current.centerY() - bounds.centerY();
                bounds.offset(dx, dy);
            } else {
                // random offset.
                bounds.offset((float) (Math.random() * (1 - bounds.right)),
                        (float) (Math.random() * (1 - bounds.bottom)));
            }
            selectObject.setShowRectF(bounds);
            selectObject.setShowAngle(currentMedia.getShowAngle());
            selectObject.setSpeed(currentMedia.getSpeed());
            selectObject.setAlpha(currentMedia.getAlpha());
            from = 0;
            to = selectObject.getIntrinsicDuration();
            try {
                selectObject.changeFilterList(currentMedia.getFilterList());
                selectObject.setEffectInfos(currentMedia.getEffectInfos());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            selectObject.setTimeRange(from, to);
            if (selectObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                selectObject.setClearImageDefaultAnimation(true);
            }
            // This local duration is in seconds, unlike the millisecond field it shadows.
            float duration = TimeUtils.toSeconds(mPlayer.getDuration());
            float _duration = selectObject.getDuration();
            _duration = _duration + currentMedia.getTimelineFrom();
            _duration = Math.min(_duration, duration);
            from = currentMedia.getTimelineFrom();
            to = _duration;
            selectObject.setTimelineRange(from, to);
            CollageStorage.delete(currentCollage);
            EditHistory.getInstance(getContext()).removePendingCollage(currentCollage);
            currentCollage.setMedia(selectObject, null);
            currentMedia = selectObject;
            // Pending messages are dropped so one refresh and then one commit run, in that order,
            // for the newest media.
            handler.removeMessages(MSG_REFRESH_COLLAGE);
            handler.removeMessages(MSG_COMMIT_COLLAGE);
            handler.sendEmptyMessage(MSG_REFRESH_COLLAGE);
            handler.sendEmptyMessage(MSG_COMMIT_COLLAGE);
            thumbLines.updateSub(currentCollage.getId(), currentCollage.getStart(), currentCollage.getEnd());
        }
    }

    public void setCollageListener(CollageChangeListener collageChangeListener) {
        this.collageCallback = collageChangeListener;
    }

    public void setFinishCallback(SceneCallback finishCallback) {
        this.finishCallback = finishCallback;
    }

    @Override
    GalleryFragment.OnMediaSelectedListener getLeftListener() {
        return onMediaReplacedCallback;
    }

    /**
     * Does nothing when no collage is being edited.
     */
    public void applyFilter(VisualFilterConfig visualFilterConfig) {
        if (currentCollage != null) {
            currentCollage.changeFilter(visualFilterConfig);
        }
    }

    public void setContainer(FrameLayout container) {
        dragContainer = container;
    }

    /**
     * Stretches the timeline span to start plus the media duration, clipped to the project end,
     * and relies on thumbLines.updateSub returning an entry for the collage's id.
     */
    public void fitToTimeline() {
        if (currentCollage != null) {
            float from = currentMedia.getTimelineFrom();
            float to = currentMedia.getDuration() + from;
            float duration = TimeUtils.toSeconds(mPlayer.getDuration());
            to = Math.min(to, duration);
            currentMedia.setTimelineRange(from, to);
            SubInfo subInfo = thumbLines.updateSub(currentCollage.getSubInfo().getId(),
                    TimeUtils.toMillis(from), TimeUtils.toMillis(to));
            currentCollage.setSubInfo(subInfo.copy());
            refreshCollage();
        } else {
            Log.e(tag, "mCurrentCollageInfo == > null");
        }
    }

    @Override
    GalleryFragment.OnMediaSelectedListener getRightListener() {
        return onMediaSelectedCallback;
    }

    /**
     * Passes a copy of the list so the receiver cannot change the manager's list.
     */
    public void notifyCollageListChanged() {
        if (collageManager != null && collageListCallback != null) {
            collageListCallback.onCollageListReady(new ArrayList<>(collageManager.getCollages()));
        }
    }

    /**
     * Request code 300 matches the picker launches above. attached is set before adding so
     * createCollageFromMedia does not abandon the media; picking the media already shown does
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 300) {
                String mediaPath = data.getStringExtra("extra_media_list");
                if (!TextUtils.isEmpty(mediaPath)) {
                    if (currentCollage != null && mediaPath.equals(currentCollage.getMediaObject().getMediaPath())) {
                    } else {
                        attached = true;
                        addMediaFromPath(mediaPath);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = "CollageFragment";
    }

    /**
     * The fields are set to null after release so a later call cannot reuse released objects.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (thumbLines != null) {
            thumbLines.release(true);
            thumbLines = null;
        }
        if (collageManager != null) {
            collageManager.release();
            collageManager = null;
        }
    }

    /**
     * A new view starts with no lock, edit or video-track flag left from an earlier one.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        locked = false;
        editing = false;
        hasVideoTrack = false;
    }

    /**
     * start and end are source times in seconds; the timeline length is their difference divided
     * by speed. Example: 1–5 s at speed 2 gives 2000 ms, so a collage starting at 3000 ms ends at
     * 5000 ms, clipped to the player duration.
     */
    public void setTrimRange(float start, float end, boolean withUndo) {
        if (currentCollage == null) {
            return;
        }
        if (withUndo) {
            EditHistory.getInstance(getContext()).updateCollage(currentCollage, context.getResources().getString(R.string.preview_trim),
                    64);
        }
        int from = currentCollage.getSubInfo().getTimelinefrom();
        int to = from + TimeUtils.toMillis((end - start) / currentMedia.getSpeed());
        to = Math.min(to, mPlayer.getDuration());
        SubInfo subInfo = thumbLines.updateSub(currentCollage.getSubInfo().getId(), from, to);
        currentCollage.setSubInfo(subInfo.copy());
        currentMedia.setTimelineRange(TimeUtils.toSeconds(from), TimeUtils.toSeconds(to));
        currentMedia.setTimeRange(start, end);
        refreshCollage();
    }

    /**
     * onCollageEmptied is called when back or discard leaves the editor, onCollagesChanged when
     * confirm commits the list.
     */
    public interface CollageChangeListener {
        void onCollageEmptied();

        void onCollagesChanged(List<CollageInfo> collages);

        void onEditFinished();
    }

    /**
     * Receives the snapshot built in notifyCollageListChanged.
     */
    public interface CollageListCallback {
        void onCollageListReady(ArrayList<CollageInfo> collages);
    }
}
