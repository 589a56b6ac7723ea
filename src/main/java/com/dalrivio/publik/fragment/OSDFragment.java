/*
 * Lets the user place, resize, restyle, retime and delete mosaic or watermark-removal regions over
 * a video preview. It keeps the working list moList in step with a thumbnail timeline, a
 * horizontal item list and a CropView laid over the player. Playback progress, timeline scrolling
 * and thumbnail drags all feed seekAndScroll or updateSelection, which pick the region under the
 * playhead as currentInfo. Adding or editing enters an edit state (creatingNew, editingMode) that
 * onSureClicked or onBackPressed leaves. Confirming outside edit mode writes moList to
 * TimelineParams and EditHistory; cancelling restores the copies loadInfos put into savedList when
 * the view was built.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.ui.ExtButton;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.DewatermarkObject;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.MOAdapter;
import com.dalrivio.publik.crop.CropView;
import com.pelvovik.model.MOInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.model.SubInfo;
import com.dalrivio.publik.ui.SubtitleThumbNailListener;
import com.dalrivio.publik.ui.edit.ThumbNailLines;
import com.dalrivio.publik.utils.PreviewSizeUtils;
import com.dalrivio.publik.utils.RecyclerAutoScroller;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.dalrivio.publik.utils.TimeUtils;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;

import listener.SceneCallback;
import listener.CoverListener;

import im.StyleFactory;
import im.StyleFactory.StyleItem;

import app.nordanix.TimelineParams;
import app.nordanix.VideoEditorView;

import editor.history.EditHistory;

import loading.LoadingHelper;

import xl.BackHandler;

import timeline.TimelineTouchListener;
import timeline.TimelineScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @description 马赛克、去水印
 */
public class OSDFragment extends RBaseFragment {
    /**
     * The hosting activity, cast in onAttach; initViews hands its scene list to the thumbnail
     * timeline, so it must be set before the view is created.
     */
    protected CoverListener coverListener;
    /**
     * The host context, cast in onAttach. It supplies the player, its container, the duration and
     * play or pause, and receives onSure or cancel when the screen closes.
     */
    private VideoEditorView editorView;
    /**
     * Replaced by the real duration in initEditor. The starting value of 1000 keeps the divisor in
     * timeToPx non-zero until then. Read by timeToPx, the fast-end button and resetPlayback.
     */
    private int videoDuration = 1000;
    private VirtualVideo virtualVideo;
    private VirtualVideoView videoView;
    private CropView cropView;

    private RelativeLayout osdBarLayout;
    private ExtSeekBar2 strengthSeekBar;
    private ImageView osdIcon;
    private RadioGroup mosaicGroup;
    private ThumbNailLines thumbLines;
    private TimelineHorizontalScrollView scrollView;
    private FrameLayout editorContainer;

    /**
     * The region being shown, edited or created. Nearly every handler reads or resets it, and null
     * means no region is selected.
     */
    private MOInfo currentInfo;
    /**
     * Built from the container size in onCreateView. Indexes 0, 1 and 2 are used as blur, pixel
     * mosaic and watermark removal, so the add handler refuses to run while fewer than three are
     * loaded.
     */
    private List<StyleItem> styles = new ArrayList<>();
    private DisplayMetrics metrics;
    private View wordHintView;
    private RecyclerView recyclerView;
    private MOAdapter moAdapter;
    private RecyclerAutoScroller autoScroller;
    private LinearLayout tmpBarLayout, timeLayout;
    private ExtButton cancelButton;
    private ExtButton sureButton;
    private TextView titleText;
    private LoadingHelper loadingHelper;

    /**
     * Pixel size of the player container, set in initEditor. scaleRect multiplies stored
     * rectangles by these, and updateRect passes them as the crop bounds.
     */
    private int previewWidth = 1024;
    private int previewHeight = 1024;
    /**
     * 切换添加、编辑模式
     */
    private View addLayout;
    private View osdMenuLayout;
    private Button addButton, editButton, copyButton;
    private View deleteButton;

    private ImageView fastStartButton, fastEndButton;
    private TextView totalDurationText, addProgressText;

    /**
     * Working regions, changed in place while the user edits. savedList below holds deep copies
     * taken by loadInfos(true), which cancel restores.
     */
    private ArrayList<MOInfo> moList = new ArrayList<>();
    private ArrayList<MOInfo> savedList = new ArrayList<>();

    /**
     * Set by every thumbnail drag and by onSureClicked in edit mode, cleared by finish when there
     * is no sceneCallback; onBackPressed checks it together with PreviewSizeUtils.isSame.
     */
    private boolean hasChanged = false;
    private BackHandler backHost;
    private SceneCallback sceneCallback;

    /**
     * 模式：添加模式/编辑模式
     */
    private boolean creatingNew = false;
    /**
     * True from enterEdit until finishEdit or a back press. While it is set, updateTitle keeps the
     * title shown and onSureClicked finishes the edit instead of closing the screen.
     */
    private boolean editingMode = false;
    /**
     * Stops initEditor from posting loadThumbsRunnable again; finish and onDestroy clear it.
     */
    private boolean thumbsLoaded = false;
    /**
     * Half the screen width, computed by centerScroll and used as empty padding at both ends of
     * the timeline.
     */
    private int centerX = 0;


    /**
     * The add button has two roles depending on its label. With an add label it starts a new
     * region at the playhead and disables add, delete and edit until that region ends. With any
     * other label and the crop box showing, it closes the region in progress at the current
     * position, re-enables edit and delete, and at once starts another new region.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The style lookups in addNewInfo and the style handler use indexes up to 2.
            if (styles.size() < 3) {
                Log.e(logTag, "onAddListener: recovering sub data ...");
                return;
            }
            // Pausing first keeps the position read by addNewInfo fixed.
            if (editorView != null && editorView.isPlaying()) {
                pausePlayback();
            }
            String text = addButton.getText().toString();
            if (text.equals(mContext.getString(R.string.add_mosaic)) || text.equals(mContext.getString(R.string.add_dewatermark))) {
                osdIcon.setImageResource(mosaicMode ? R.drawable.vepub_mosaic_square_n : R.drawable.vepub_osd_square_n);
                addNewInfo();
                addButton.setEnabled(false);
                deleteButton.setEnabled(false);
                editButton.setEnabled(false);
            } else if (cropView.getVisibility() == View.VISIBLE) {
                if (currentInfo != null) {
                    endEditAt(videoView.getCurrentPosition());
                    editButton.setText(R.string.edit);
                    editButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                }
                //add new one
                osdIcon.setImageResource(mosaicMode ? R.drawable.vepub_mosaic_square_n : R.drawable.vepub_osd_square_n);
                addNewInfo();
            }
        }
    };

    /**
     * Switches the current region among blur, pixel mosaic and watermark removal, according to
     * which radio button was tapped.
     */
    private View.OnClickListener styleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (editorView.isPlaying()) {
                pausePlayback();
            }
            if (currentInfo != null) {
                int time = editorView.getCurrentPosition();
                // If the playhead lies outside the region, it jumps to 10 ms after the start so
                // the preview shows the region being restyled; for a 2000 to 5000 region with the
                // playhead at 6000, it seeks to 2010.
                if (currentInfo.getStart() > time || time > currentInfo.getEnd()) {
                    time = currentInfo.getStart() + 10;
                    editorView.seekTo(time);
                    scrollTo(time, false);
                }
                // The old effect object is removed before applyStyle sets the new type;
                // quitEditCaptionMode below then redraws it.
                currentInfo.getObject().remove();
            }
            int id = v.getId();
            // Strength only applies to blur and pixel styles, so the seek bar is turned off for
            // the watermark-removal radio.
            strengthSeekBar.setEnabled(id != R.id.rb_osd);
            if (id == R.id.rb_blur) {
                showBlurMenu();
                applyStyle(styles.get(0));
            } else if (id == R.id.rb_pixl) {
                showPixelMenu();
                applyStyle(styles.get(1));
            } else if (id == R.id.rb_osd) {
                osdBarLayout.setVisibility(View.INVISIBLE);
                osdIcon.setImageResource(R.drawable.vepub_osd_square_n);
                applyStyle(styles.get(2));
            }
            if (currentInfo != null) {
                currentInfo.getObject().quitEditCaptionMode(true);
            }
        }
    };

    /**
     * Stores the style ordinal on the current region and keeps the crop box as its rectangle if
     * the box has area. An empty crop leaves the stored rectangle alone, and updateRect then falls
     * back to the style's default if that is empty too.
     */
    private void applyStyle(StyleItem item) {
        if (currentInfo == null || item == null) {
            return;
        }
        currentInfo.setStyleId(item.getType().ordinal());
        RectF f = cropView.getCropF();
        if (!f.isEmpty()) {
            currentInfo.setShowRectF(f);
        }
        updateRect(currentInfo);
    }

    /**
     * Rebuilds moList from the overlays held by EditHistory and clears each item's changed flag.
     * Only a first call also clears savedList and fills it with deep copies, so later reloads keep
     * the restore point from when the screen opened.
     */
    private void loadInfos(boolean isfirst) {
        if (isfirst) {
            savedList.clear();
        }
        ArrayList<MOInfo> list = EditHistory.getInstance(getContext()).getMediaOverlays();
        moList.clear();
        int mosize = list.size();
        for (int i = 0; i < mosize; i++) {
            MOInfo mo = list.get(i);
            mo.resetChanged();
            moList.add(mo);
            if (isfirst) {
                savedList.add(mo.copy());
            }
        }
    }

    /**
     * 取消当前的编辑
     */
    private void cancelEdit() {
        // The effect of the edited region is removed first. If editList holds a copy with the same
        // id (taken when edit was pressed) and moList still has that id, the copy is reattached to
        // the video and put back in that slot, undoing the changes. With no copy the region was
        // new, so only its timeline item is removed.
        if (currentInfo != null) {
            currentInfo.getObject().remove();

            int index = TimeUtils.indexOf(editList, currentInfo.getId());
            if (index >= 0) {
                int moIndex = indexOfId(currentInfo.getId());
                if (moIndex >= 0) {
                    MOInfo mo = editList.get(index);
                    try {
                        mo.getObject().setVirtualVideo(virtualVideo, videoView);
                        mo.getObject().quitEditCaptionMode(true);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                    moList.set(moIndex, mo);
                }
            } else {
                thumbLines.removeItem(currentInfo.getId());
            }
            currentInfo = null;
            videoView.refresh();
        }

        // In every case the add menu returns, the timeline release handler reselects whatever lies
        // under the playhead, and the crop box is hidden.
        showMenu();
        touchListener.onActionUp();
        hideCrop();
    }

    /**
     * Swaps the style menu back for the add bar; each view is changed only if it is not already in
     * the wanted state.
     */
    private void showMenu() {
        if (osdMenuLayout.getVisibility() == View.VISIBLE) {
            osdMenuLayout.setVisibility(View.GONE);
        }
        if (addLayout.getVisibility() != View.VISIBLE) {
            addLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showBlurMenu() {
        osdBarLayout.setVisibility(View.VISIBLE);
        osdIcon.setImageResource(R.drawable.vepub_mosaic_blur_n);
    }

    private void showPixelMenu() {
        osdBarLayout.setVisibility(View.VISIBLE);
        osdIcon.setImageResource(R.drawable.vepub_mosaic_square_n);
    }

    /**
     * Clears the selection on the timeline, in the list and on the buttons, and hides the crop
     * box. currentInfo is dropped only while the add button reads the complete label; otherwise
     * the reference stays.
     */
    private void resetSelection() {
        if (currentInfo != null && getString(R.string.complete).equals(addButton.getText().toString())) {
            currentInfo.getObject().quitEditCaptionMode(true);
            currentInfo = null;
        }
        selectedId = -1;
        thumbLines.clearSelection();
        moAdapter.setCheckedPosition(-1);
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
        if (mosaicMode) {
            addButton.setText(R.string.add_mosaic);
        } else {
            addButton.setText(R.string.add_dewatermark);
        }
        cropView.setVisibility(View.GONE);
    }

    /**
     * Wraps each region in a SubInfo and hands the list to the timeline. initEditor posts it 100
     * ms later through handler, and onDestroy removes it if it is still pending.
     */
    private Runnable loadThumbsRunnable = new Runnable() {
        @Override
        public void run() {
            ArrayList<SubInfo> subs = new ArrayList<SubInfo>();
            int mosize = moList.size();
            for (int i = 0; i < mosize; i++) {
                subs.add(new SubInfo(moList.get(i)));
            }
            thumbLines.setSubData(subs);
            thumbsLoaded = true;
            selectedId = -1;
        }
    };
    /**
     * Chooses mosaic or watermark-removal labels, icons and default style, and is passed to
     * EditHistory on every add, replace and remove. setMosaicMode changes it.
     */
    private boolean mosaicMode = true;

    /**
     * 完成当前的编辑
     */
    private void finishEdit(int time, boolean needreadd) {
        // A loading dialog covers the commit and is dismissed at the end. The crop box is copied
        // into the region first. A new region takes its range from applyRange, is added to
        // EditHistory and the player seeks back to its start; an existing one is replaced in
        // EditHistory and committed without starting playback.
        DialogUtils.showLoading(mContext, R.string.isloading);
        if (currentInfo != null) {
            if (cropView != null) {
                currentInfo.setShowRectF(cropView.getCropF());
            }
            if (creatingNew) {
                hideCrop();
                // The start is read before applyRange, which can reset the range from the timeline
                // when time is -1, so the seek below uses the start from before the commit.
                int start = currentInfo.getStart();
                applyRange(time, needreadd);
                EditHistory.getInstance(getContext()).addMediaOverlay(currentInfo, mosaicMode);
                videoView.refresh();
                editorView.seekTo(start);
                editButton.setEnabled(true);
            } else {
                EditHistory.getInstance(getContext()).replaceMediaOverlay(currentInfo, mosaicMode);
                thumbLines.clearSelection();
                commitEdit(false);
                videoView.refresh();
            }
        }
        showMenu();
        editingMode = false;
        DialogUtils.dismiss();
    }

    /**
     * Hides the crop box and stores the current region in moList. With save true it also starts
     * playback through saveCurrent and makes the timeline keep its changes.
     */
    private void commitEdit(boolean save) {
        hideCrop();
        saveCurrent(save);
        if (save) {
            thumbLines.saveChanges();
        }
    }

    /**
     * Deep copies of moList taken when the edit button is pressed; cancelEdit puts them back to
     * undo changes to an existing region.
     */
    private ArrayList<MOInfo> editList = new ArrayList<>();

    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pausePlayback();
            String text = editButton.getText().toString().trim();
            // The cancel label drops the region from the timeline and the list. removeInfo returns
            // the entry it took out, or null when currentInfo's id is not in moList; if the result
            // is not currentInfo itself, currentInfo's own effect is removed here so none is left
            // on screen.
            if (getString(R.string.cancel).equals(text)) {
                if (currentInfo != null) {
                    thumbLines.clearSelection();
                    thumbLines.removeItem(currentInfo.getId());
                    if (removeInfo(currentInfo.getId()) != currentInfo) {
                        currentInfo.getObject().remove();
                        videoView.refresh();
                    }
                    currentInfo = null;
                }
                showAddState();
            } else if (getString(R.string.edit).equals(text) && currentInfo != null) {
                // The playhead is kept 30 ms inside the region while editing: for a 1000 to 4000
                // region, a playhead at 3990 seeks to 3970 and one at 500 seeks to 1030.
                int curpos = editorView.getCurrentPosition();
                int end = currentInfo.getEnd() - myDuration;
                if (curpos > end) {
                    editorView.seekTo(end);
                } else if (curpos < currentInfo.getStart() + myDuration) {
                    editorView.seekTo(currentInfo.getStart() + myDuration);
                }
                // The snapshot is taken before enterEdit so cancelEdit can restore the state from
                // before this edit.
                editList.clear();
                for (MOInfo mo : moList) {
                    editList.add(mo.copy());
                }
                enterEdit();
                if (null != loadingHelper) {
                    loadingHelper.setState(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * A previous region's crop is saved first, and a position refused by canAddAt cancels instead
     * of adding. The new region gets a fresh id, a range from the playhead to the video's
     * duration, a 10 ms timeline item that grows during playback, and a default style: pixel
     * mosaic in mosaic mode, watermark removal otherwise.
     */
    private void addNewInfo() {
        if (currentInfo != null) {
            saveInfoRect();
        }
        int time = editorView.getCurrentPosition();
        if (!canAddAt(time, true)) {
            cancelEdit();
            return;
        }
        creatingNew = true;
        currentInfo = new MOInfo();
        try {
            currentInfo.getObject().setVirtualVideo(virtualVideo, videoView);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        currentInfo.setId(TimeUtils.newId());
        currentInfo.setTimelineRange(time, TimeUtils.toMillis(videoView.getDuration()), false);
        thumbLines.addItem(time, time + 10, "", currentInfo.getId());
        StyleItem item;
        if (mosaicMode) {
            item = styles.get(1);
            strengthSeekBar.setEnabled(false);
        } else {
            item = styles.get(2);
        }
        currentInfo.setStyleId(item.getType().ordinal());
        enterEdit();
        // Redraws the new effect with its default style before refreshing the player.
        currentInfo.getObject().quitEditCaptionMode(true);
        videoView.refresh();
        if (null != loadingHelper) {
            loadingHelper.setState(View.INVISIBLE);
        }
    }

    /**
     * Pauses playback, hides the add bar and the host's bottom menu, shows the title, confirm
     * button and style menu, and sets the radio and crop box from currentInfo; currentInfo must
     * not be null.
     */
    private void enterEdit() {
        editingMode = true;
        if (editorView != null) {
            editorView.pause();
        }
        addLayout.setVisibility(View.GONE);
        if (panelHost != null) {
            panelHost.setBottomMenuVisible(false);
        }
        findView(R.id.tmpBar).setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        findView(R.id.btnRight).setVisibility(View.VISIBLE);
        osdMenuLayout.setVisibility(View.VISIBLE);
        selectStyleRadio(currentInfo.getStyleId());
        updateRect(currentInfo);
        updateTitle();
    }

    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Removes the region from moList, the timeline and EditHistory, then rereads the
            // selection at the playhead so the buttons match whatever lies there now.
            pausePlayback();
            if (currentInfo != null) {
                if (removeInfo(currentInfo.getId()) != currentInfo) {
                    currentInfo.getObject().remove();
                    videoView.refresh();
                }
                EditHistory.getInstance(getContext()).removeMediaOverlay(currentInfo, mosaicMode);
                currentInfo = null;
            }
            videoView.refresh();
            moAdapter.update(moList, -1);

            showAddState();

            int time = editorView.getCurrentPosition();
            seekAndScroll(time);
        }
    };

    /**
     * 添加模式
     */
    private void showAddState() {
        // Back to the add state: the label follows the mode, edit and delete are disabled, and
        // with goneBottomMenu the left and right buttons stay hidden.
        if (mosaicMode) {
            addButton.setText(R.string.add_mosaic);
        } else {
            addButton.setText(R.string.add_dewatermark);
        }
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
        tmpBarLayout.setVisibility(View.VISIBLE);
        if (goneBottomMenu) {
            findView(R.id.btnLeft).setVisibility(View.GONE);
            findView(R.id.btnRight).setVisibility(View.GONE);
        }
        if (panelHost != null) {
            panelHost.setBottomMenuVisible(true);
        }
    }

    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles playback and swaps the play icon through pausePlayback or startPlayback.
            if (editorView.isPlaying()) {
                pausePlayback();
            } else {
                int p = editorView.getCurrentPosition();
                // Within 300 ms of the end, playback restarts from 0: with a 10000 ms duration, a
                // position of 9800 rewinds before starting.
                if (Math.abs(p - editorView.getDuration()) < 300) {
                    editorView.seekTo(0);
                }
                // For an existing selected region, its crop is saved and its timeline item
                // reselected before playback moves the playhead.
                if (currentInfo != null && !creatingNew) {
                    saveInfoRect();
                    thumbLines.setCurrentItem(selectedId);
                }
                startPlayback();
            }
        }
    };

    /**
     * With an empty stored rectangle, the style's default rectangle is used and also set on the
     * effect object; otherwise only the effect type changes and the stored rectangle is kept. A
     * copy is scaled to pixels and the crop box is set up inside the preview bounds.
     */
    private void updateRect(MOInfo info) {
        StyleItem item = findStyle(info.getStyleId());
        RectF f = info.getShowRectF();
        RectF rect;
        if (f.isEmpty()) {
            rect = new RectF(item.getRect());
            try {
                info.getObject().setMORectF(item.getType(), item.getRect());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            try {
                info.getObject().setMOType(item.getType());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            rect = new RectF(f);
        }
        scaleRect(rect);
        RectF min = new RectF(0, 0, previewWidth, previewHeight);
        cropView.initCrop(rect, min, 0);
        cropView.setVisibility(View.VISIBLE);
    }

    /**
     * Only a region being created gets its end set from atpos; an existing region keeps its end. A
     * region whose start is not before its end is dropped from the timeline and not stored; others
     * get their range updated and are put into moList. Afterwards nothing is selected and the add
     * state is shown.
     */
    private void endEditAt(float atpos) {
        if (currentInfo != null) {
            pausePlayback();
            if (creatingNew) {
                currentInfo.setEnd(TimeUtils.toMillis(atpos));
            }
            if (currentInfo.getStart() < currentInfo.getEnd()) {
                thumbLines.updateItemRange(currentInfo.getId(), currentInfo.getStart(), currentInfo.getEnd());
                replaceInfo(currentInfo);
            } else {
                thumbLines.removeItem(currentInfo.getId());
            }
            updateTitle();
            moAdapter.update(moList, -1);
            currentInfo = null;
        }
        creatingNew = false;
        cropView.setVisibility(View.GONE);
        showAddState();
    }

    /**
     * Refuses positions before the timeline offset, positions past the usable end, and positions
     * within a margin before that end, each with its own toast for mosaic or watermark removal.
     * Negative positions count as 0.
     */
    private boolean canAddAt(int at, boolean showToast) {
        String text = addButton.getText().toString();
        at = Math.max(at, 0);
        int offset = TimelineParams.getInstance().getOffset();
        if (at < offset) {
            if (showToast) {
                if (text.equals(mContext.getString(R.string.add_mosaic))) {
                    showToast(R.string.addeosd_video_head_failed);
                } else {
                    showToast(R.string.adddewatermark_video_head_failed);
                }
            }
            return false;
        }
        int trim = TimelineParams.getInstance().getTrim();
        // The usable end leaves 10 ms and subtracts trim and offset from the duration.
        int end_ = (editorView.getDuration() - 10 - trim - offset);
        if (at > end_) {
            if (showToast) {
                if (text.equals(mContext.getString(R.string.add_mosaic))) {
                    showToast(R.string.addosd_video_end_failed);
                } else {
                    showToast(R.string.adddewatermark_video_end_failed);
                }
            }
            return false;
        }
        // With offset and trim 0 and a 10000 ms duration, end_ is 9990 and the margin is min(499,
        // 500) = 499, so 9491 < at ≤ 9990 fails here; anything above 9990 already failed the check
        // before.
        if (at > end_ + offset - Math.min(end_ / 20, 500)) {
            if (showToast) {
                if (text.equals(mContext.getString(R.string.add_mosaic))) {
                    showToast(R.string.addosd_video_between_failed);
                } else {
                    showToast(R.string.adddewatermark_video_between_failed);
                }
            }
            return false;
        }

        return true;
    }

    /**
     * Linear scan of moList by id.
     */
    private boolean containsId(int id) {
        int mosize = moList.size();
        for (int i = 0; i < mosize; i++) {
            MOInfo mo = moList.get(i);
            if (mo.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Overwrites the slot with the same id, or appends, so moList holds one entry per id.
     */
    private void replaceInfo(MOInfo info) {
        int index = indexOfId(info.getId());
        if (index > -1) {
            moList.set(index, info);
        } else {
            moList.add(info);
        }
    }

    private int indexOfId(int id) {
        return TimeUtils.indexOf(moList, id);
    }

    /**
     * Mosaic type gives the square icon, blur the blur icon, and any other type the
     * watermark-removal icon.
     */
    private int iconForStyle(int styleId) {
        StyleItem item = findStyle(styleId);
        if (item != null) {
            if (item.getType() == DewatermarkObject.Type.mosaic) {
                return R.drawable.vepub_mosaic_square_n;
            }
            if (item.getType() == DewatermarkObject.Type.blur) {
                return R.drawable.vepub_mosaic_blur_n;
            }
            return R.drawable.vepub_osd_square_n;
        }
        return R.drawable.vepub_mosaic_square_n;
    }

    /**
     * 按时间更新当前片段的范围 (-1 表示取时间轴上的范围，其它负数表示当前播放位置)
     */
    private void applyRange(int time, boolean needreadd) {
        // time -1 takes the range from the timeline item, another negative value ends at the
        // playhead, and 0 or more sets that end; 4000 gives an end of 4000. After committing, the
        // timeline item is reset to the full range when needreadd is true, or to a 10 ms span at
        // the start otherwise.
        if (currentInfo == null) {
            return;
        }
        if (-1 == time) {
            int[] range = thumbLines.getRange(currentInfo.getId());
            if (range != null) {
                currentInfo.setTimelineRange(range[0], range[1], false);
            }
        } else {
            currentInfo.setEnd(time < 0 ? editorView.getCurrentPosition() : time, false);
        }
        commitEdit(false);
        int start = currentInfo.getStart();
        thumbLines.resetItemRange(currentInfo.getId(), start, needreadd ? currentInfo.getEnd() : start + 10);
        if (containsId(currentInfo.getId())) {
            thumbLines.setItemText(currentInfo.getId(), "");
        } else {
            thumbLines.removeItem(currentInfo.getId());
        }
    }

    private void onCancelClick(View v) {
        onCancelClicked();
    }

    private void onSureClick(View v) {
        onSureClicked();
    }

    /**
     * The selected id is set before seekAndScroll so updateSelection skips the tapped item, and
     * selectInfo then selects it directly.
     */
    private void onItemClick(int position, MOInfo mo) {
        if (editorView.isPlaying()) {
            pausePlayback();
        }
        selectedId = mo.getId();
        int time = editorView.getCurrentPosition();
        seekAndScroll(time);
        selectInfo(mo);
    }

    /**
     * Pauses, then moves the timeline and time text to 50 ms; seekProgress does not seek the
     * player itself.
     */
    private void onFastStart(View v) {
        if (editorView.isPlaying()) {
            editorView.pause();
        }
        scrollThumbs(timeToPx(50));
        seekProgress(50);
    }

    /**
     * Scrolls to the full width of the timeline and moves the time text to 50 ms before the end,
     * without seeking the player.
     */
    private void onFastEnd(View v) {
        if (editorView.isPlaying()) {
            editorView.pause();
        }
        scrollThumbs(timeToPx(videoDuration));
        seekProgress(videoDuration - 50);
    }

    private void seekProgress(int progress) {
        seekPreview(progress, false);
    }

    /**
     * Negative positions count as 0. The time text and timeline position are updated, and the list
     * scrolls to the item at that time only when its index changed and updateScroll is false; the
     * auto scroller passes true because the list itself is moving.
     */
    private void seekPreview(int progress, boolean updateScroll) {
        progress = Math.max(0, progress);
        updateTimeText(progress);
        thumbLines.setDuration(progress);
        int index = moAdapter.getPositionAt(progress);
        if (index != scrollIndex) {
            if (!updateScroll) {
                BaseFragment.scrollToPosition(index, recyclerView);
            }
            scrollIndex = index;
        }
    }

    /**
     * Last list index seekPreview scrolled to or recorded.
     */
    private int scrollIndex;

    private void scrollTo(int progress, boolean updateScroll) {
        scrollThumbs(timeToPx(progress));
        seekPreview(progress, updateScroll);
    }

    /**
     * The selected region's index is passed as the index findAt should skip.
     */
    private void updateSelection(int at) {
        int index = indexOfId(selectedId);
        selectAt(at, index);
    }

    /**
     * Hidden when regions exist and no edit is open; otherwise shown while editing or when the
     * bottom menu is kept, and in that second case the bar is shown too.
     */
    private void updateTitle() {
        if (moList.size() > 0 && !editingMode) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility((editingMode || !goneBottomMenu) ? View.VISIBLE : View.GONE);
            if (!goneBottomMenu) {
                setViewVisible(R.id.tmpBar, true);
            }
        }
    }

    /**
     * Takes the first entry with the id out of moList, reattaches it to the current video and
     * view, then removes its timeline item and effect. The title is updated and the crop hidden
     * whether or not an entry matched; returns the removed entry or null.
     */
    private MOInfo removeInfo(int id) {
        MOInfo mo = null;
        int size = moList.size();
        for (int i = 0; i < size; i++) {
            MOInfo m = moList.get(i);
            if (m.getId() == id) {
                mo = moList.remove(i);
                try {
                    mo.getObject().setVirtualVideo(virtualVideo, videoView);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        if (mo != null) {
            thumbLines.removeItem(mo.getId());
            mo.getObject().remove();
            videoView.refresh();
        }
        updateTitle();
        hideCrop();
        return mo;
    }

    /**
     * Does nothing while a thumb is dragged or a region is being created. A region found at the
     * time, other than the one at exceptIndex, becomes currentInfo; if it differs from the
     * selected one, the list, timeline, buttons and crop are switched to it. No region found
     * clears the selection.
     */
    private void selectAt(int at, int exceptIndex) {
        if (thumbDragging || creatingNew) {
            return;
        }
        // canAdd is true only when the label is the plain add text and canAddAt refuses the time,
        // so the button is disabled in exactly that case and enabled otherwise.
        boolean canadd = !canAdd(at);
        addButton.setEnabled(canadd);
        MOInfo info = (MOInfo) TimeUtils.findAt(moList, at, exceptIndex);
        if (info != null) {
            if (info.getId() != selectedId) {
                moAdapter.setChecked(info);
                thumbLines.setCurrentItem(info.getId());
                selectedId = info.getId();
                cropView.setVisibility(View.GONE);
                if (mosaicMode) {
                    addButton.setText(R.string.add_mosaic);
                } else {
                    addButton.setText(R.string.add_dewatermark);
                }
                editButton.setText(R.string.edit);
                editButton.setEnabled(true);
                selectInfo(info);
            }
            currentInfo = info;
            deleteButton.setEnabled(true);
        } else {
            resetSelection();
        }
    }

    /**
     * Returns false unless the add button reads the plain add label; then it is the inverse of
     * canAddAt without toasts.
     */
    private boolean canAdd(int at) {
        boolean canadd = false;
        if (getString(R.string.add).equals(addButton.getText().toString().trim())) {
            canadd = !canAddAt(at, false);
        }
        return canadd;
    }

    /**
     * Makes info the current region, ends any creation, reattaches it to the player and shows its
     * crop box. originalRect keeps the stored rectangle so saveInfoRect can tell whether the crop
     * was moved.
     */
    private void selectInfo(MOInfo info) {
        if (info != null) {
            deleteButton.setEnabled(true);
            creatingNew = false;
            currentInfo = info;
            thumbLines.selectItem(info.getId());
            try {
                currentInfo.getObject().setVirtualVideo(virtualVideo, videoView);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            originalRect = currentInfo.getShowRectF();
            updateRect(currentInfo);
            updateTitle();

            currentInfo.getObject().quitEditCaptionMode(true);
            addButton.setEnabled(true);
        }
    }

    /**
     * Turns stored values into pixels by multiplying by the preview size: 0.1, 0.2, 0.5, 0.6 on a
     * 1000 by 800 preview gives 100, 160, 500, 480.
     */
    private void scaleRect(RectF rect) {
        rect.left = rect.left * previewWidth;
        rect.top = rect.top * previewHeight;
        rect.right = rect.right * previewWidth;
        rect.bottom = rect.bottom * previewHeight;
    }

    /**
     * Multiplies the time by the timeline's thumbnail width divided by videoDuration to get a
     * scroll offset.
     */
    private int timeToPx(long time) {
        float px = time * (thumbLines.getThumbWidth() / videoDuration);
        return (int) px;
    }

    /**
     * Finds views and wires the listeners. It uses editorView and coverListener, so onAttach must
     * have run.
     */
    private void initViews() {
        mosaicGroup = (RadioGroup) findView(R.id.rgMosaic);

        titleText = (TextView) findView(R.id.tvTitles);
        cancelButton = (ExtButton) findView(R.id.btnCancel);
        cancelButton.setOnClickListener(v -> onCancelClick(v));
        sureButton = (ExtButton) findView(R.id.btnSure);
        sureButton.setOnClickListener(v -> onSureClick(v));

        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        tmpBarLayout = (LinearLayout) findView(R.id.tmpBar);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(llm);
        titleText.setText("");
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        moAdapter = new MOAdapter(getContext(), Glide.with(this));
        moAdapter.setOnItemClickListener((position, mo) -> onItemClick(position, (MOInfo) mo));
        autoScroller = new RecyclerAutoScroller(recyclerView, llm, moAdapter, new RecyclerAutoScroller.OnProgressListener() {

            @Override
            public void onProgress(int progress) {
                if (editorView != null) {
                    editorView.seekTo(progress);
                }
                scrollTo(progress, true);
            }
        });
        autoScroller.start();
        moAdapter.setIconProvider(new MOAdapter.IconProvider() {
            @Override
            public int getIcon(int styleId) {
                return iconForStyle(styleId);
            }
        });
        recyclerView.setAdapter(moAdapter);

        addButton = (Button) findView(R.id.btn_add_item);
        editButton = (Button) findView(R.id.btn_edit_item);
        editButton.setEnabled(false);
        deleteButton = findView(R.id.btn_del_item);
        copyButton = (Button) findView(R.id.btn_copy_item);
        copyButton.setEnabled(false);

        timeLayout = (LinearLayout) findView(R.id.llTime);
        addProgressText = (TextView) findView(R.id.tvAddProgress);

        fastStartButton = (ImageView) findView(R.id.btn_fast_start);
        fastEndButton = (ImageView) findView(R.id.btn_fast_end);
        totalDurationText = (TextView) findView(R.id.tv_total_duration);

        addLayout = findView(R.id.add_layout);
        osdMenuLayout = findView(R.id.osd_menu_layout);
        playerStateIcon = (ImageView) findView(R.id.ivPlayerState);

        addButton.setOnClickListener(addClickListener);
        editButton.setOnClickListener(editClickListener);

        scrollView = (TimelineHorizontalScrollView) findView(R.id.priview_subtitle_line);
        scrollView.enableUserScroll(true);

        thumbLines = (ThumbNailLines) findView(R.id.subline_view);
        thumbLines.setEnableRepeat(true);
        thumbLines.setEnableAnim(false);//无需动画效果
        thumbLines.setScrollView(scrollView);
        thumbLines.setNeedOverall(true);
        thumbLines.setSceneList(coverListener.getSceneList());
        // Small mode shrinks the timeline and shows the play icon.
        if (smallFunction) {
            thumbLines.setSmallMode();
            playerStateIcon.setVisibility(View.VISIBLE);
        }
        thumbLines.setSubtitleThumbNailListener(thumbListener);

        wordHintView = findView(R.id.word_hint_view);

        deleteButton.setOnClickListener(deleteListener);

        metrics = CoreUtils.getMetrics();

        blurRadio = (RadioButton) findView(R.id.rb_blur);
        pixlRadio = (RadioButton) findView(R.id.rb_pixl);
        osdRadio = (RadioButton) findView(R.id.rb_osd);

        blurRadio.setOnClickListener(styleClickListener);
        pixlRadio.setOnClickListener(styleClickListener);
        osdRadio.setOnClickListener(styleClickListener);

        playerStateIcon.setOnClickListener(playClickListener);

        scrollView.addScrollListener(scrollListener);
        scrollView.setViewTouchListener(touchListener);

        totalDurationText.setText(TimeFormatUtils.format(editorView.getDuration(), true, true));

        fastStartButton.setOnClickListener(v -> onFastStart(v));
        fastEndButton.setOnClickListener(v -> onFastEnd(v));
        // The add button's top icon and the title follow the mode.
        if (mosaicMode) {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.vepub_ic_mosaic);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            addButton.setCompoundDrawables(null, drawable, null, null);
            titleText.setText(R.string.mosaic);
        } else {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.vepub_ic_watermark_delete);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            addButton.setCompoundDrawables(null, drawable, null, null);
            titleText.setText(R.string.dewatermark);
        }
    }

    /**
     * Takes the player, its duration and the container's current size, then adds a hidden CropView
     * to the container. loadInfos(true) here sets the restore point used by cancel.
     */
    private void initEditor() {
        virtualVideo = editorView.getEditorVideo();
        videoView = editorView.getEditor();
        videoDuration = editorView.getDuration();

        creatingNew = false;

        previewWidth = editorContainer.getWidth();
        previewHeight = editorContainer.getHeight();

        cropView = new CropView(mContext);
        cropView.setOverlayShadowColor(0);
        cropView.setEnableDrawSelectionFrame(false);
        cropView.setVisibility(View.GONE);
        // Moving the crop writes its rectangle to the region at once; lifting also stores the
        // region in moList and refreshes the list with the same checked row; touching down pauses
        // playback.
        cropView.setTouchListener(new CropView.TouchListener() {

            @Override
            public void onMove() {
                if (currentInfo != null) {
                    currentInfo.setShowRectF(cropView.getCropF());
                    currentInfo.getObject().quitEditCaptionMode(true);
                }
            }

            @Override
            public void onTouchUp() {
                if (currentInfo != null) {
                    currentInfo.setShowRectF(cropView.getCropF());
                    currentInfo.getObject().quitEditCaptionMode(true);
                    replaceInfo(currentInfo);
                    moAdapter.update(moList, moAdapter.getCheckedPosition());
                }
            }

            @Override
            public void onTouchDown() {
                if (editorView.isPlaying()) {
                    editorView.pause();
                }
            }
        });
        editorContainer.addView(cropView);

        wordHintView.setVisibility(View.VISIBLE);

        osdMenuLayout.setVisibility(View.GONE);
        addLayout.setVisibility(View.VISIBLE);

        loadInfos(true);

        centerScroll();
        setPlayIcon(R.drawable.vepub_edit_music_play);
        if (mosaicMode) {
            addButton.setText(R.string.add_mosaic);
        } else {
            addButton.setText(R.string.add_dewatermark);
        }
        editorView.addListener(playerStateListener);
        // Thumbnails are built 100 ms later through handler, and only once until finish or
        // onDestroy clears the flag.
        if (!thumbsLoaded) {
            handler.postDelayed(loadThumbsRunnable, 100);
        }
        thumbLines.setCantouch(true);
        thumbLines.setMoveItem(true);
        osdIcon.setImageResource(mosaicMode ? R.drawable.vepub_mosaic_square_n : R.drawable.vepub_osd_square_n);
    }

    /**
     * Order matches the style indexes: blur, pixel mosaic, watermark removal.
     */
    private int[] radioIds = {R.id.rb_blur, R.id.rb_pixl, R.id.rb_osd};

    /**
     * Checks the radio that matches the style's index and shows the matching strength bar; for
     * watermark removal the bar is hidden. Unknown styles leave the radios alone.
     */
    private void selectStyleRadio(int styleId) {
        int index = styleIndex(styleId);
        if (index >= 0 && index < radioIds.length) {
            if (index == 0) {
                blurRadio.setChecked(true);
                showBlurMenu();
            } else if (index == 1) {
                pixlRadio.setChecked(true);
                showPixelMenu();
            } else if (index == 2) {
                osdBarLayout.setVisibility(View.INVISIBLE);
                osdRadio.setChecked(true);
            }
        }
        // Reads the checked radio after the change, so strength stays off for watermark removal.
        strengthSeekBar.setEnabled(mosaicGroup.getCheckedRadioButtonId() != R.id.rb_osd);
    }

    /**
     * Index in styles whose type ordinal equals styleId, or -1 if none matches.
     */
    private int styleIndex(int styleId) {
        int index = -1;
        int len = styles.size();
        for (int i = 0; i < len; i++) {
            StyleItem item = styles.get(i);
            if (styleId == item.getType().ordinal()) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Falls back to the first style when no ordinal matches.
     */
    private StyleItem findStyle(int styleId) {
        StyleItem item = null;
        int len = styles.size();
        for (int i = 0; i < len; i++) {
            StyleItem style = styles.get(i);
            if (style.getType().ordinal() == styleId) {
                item = style;
                break;
            }
        }
        if (item == null) {
            item = styles.get(0);
        }
        return item;
    }

    private void pausePlayback() {
        editorView.pause();
        showPlayIcon();
    }

    private void startPlayback() {
        editorView.start();
        setPlayIcon(R.drawable.vepub_edit_music_pause);
    }

    private void hideWordHint() {
        wordHintView.setVisibility(View.GONE);
    }

    /**
     * The callback returns false for every message, so the handler only runs posted runnables such
     * as loadThumbsRunnable.
     */
    private Handler handler = new Handler(msg -> handleMessage(msg));
    private ImageView playerStateIcon;
    private RadioButton blurRadio;
    private RadioButton pixlRadio;
    private RadioButton osdRadio;
    /**
     * Tracks one thumbnail drag: the latest range, the previous start for the direction arrows,
     * and the id of the dragged region.
     */
    private SubtitleThumbNailListener thumbListener = new SubtitleThumbNailListener() {
        private int startTime;
        private int endTime;
        private int prevStart;
        boolean dragged;
        private int draggedId;

        @Override
        public void onMove(int id, int start, int end) {
            timeLayout.setVisibility(View.GONE);
            draggedId = id;
            prevStart = startTime;
            dragged = false;
            hasChanged = true;
            startTime = start;
            endTime = end;
            // Corrected timestamp of the new start, compared with the previous start to pick the
            // arrow.
            int time = editorView.getEditor().getCorrectTimeStamp(start);
            if (editorView != null) {
                final int cur = scrollView.getProgress();
                int pressed = thumbLines.getPressedThumb();
                // For pressed values 1 and 2 the player only seeks to the scroll position; any
                // other value sets dragged, and 0 also seeks. Every case sets thumbDragging so
                // selectAt waits for the release.
                if (pressed != 1 && pressed != 2) {
                    thumbDragging = true;
                    if (pressed == 0) {
                        editorView.seekTo(cur);
                        updateTimeText(cur);
                    }
                    dragged = true;
                } else {
                    thumbDragging = true;
                    editorView.seekTo(cur);
                    updateTimeText(cur);
                }
            }
            if (dragged) {
                // A start moved later shows the right arrow: previous start 2000 and new 2500
                // shows it; moving back to 1500 shows the left one.
                if (time > prevStart) {
                    findView(R.id.arrow_left).setVisibility(View.GONE);
                    findView(R.id.arrow_right).setVisibility(View.VISIBLE);
                } else if (time < prevStart) {
                    findView(R.id.arrow_left).setVisibility(View.VISIBLE);
                    findView(R.id.arrow_right).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onTouchUp() {
            timeLayout.setVisibility(View.VISIBLE);
            if (dragged) {
                editorView.seekTo(scrollView.getProgress());
                findView(R.id.arrow_left).setVisibility(View.GONE);
                findView(R.id.arrow_right).setVisibility(View.GONE);
            }
            thumbDragging = false;
            int curpos = editorView.getCurrentPosition();
            int index = indexOfId(draggedId);
            if (index >= 0) {
                MOInfo info = moList.get(index);
                currentInfo = info;
                if (info != null && draggedId == info.getId()) {
                    editorView.pause();
                    seekAndScroll(curpos);
                    try {
                        info.getObject().setVirtualVideo(virtualVideo, videoView);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                    info.getObject().setTimelineRange(TimeUtils.align(startTime), TimeUtils.align(endTime));
                    videoView.refresh();
                    moList.set(index, info);
                }
            }
            Collections.sort(moList);
            // The index is looked up again after sorting. Selection is kept only if the playhead
            // lies inside the region: for 3000 to 6000 with the playhead at 2000 the index becomes
            // -1 and the selection is cleared.
            index = indexOfId(draggedId);
            if (index >= 0) {
                MOInfo sorted = moList.get(index);
                if (sorted.getStart() > curpos || curpos > sorted.getEnd()) {
                    index = -1;
                }
            }
            moAdapter.update(moList, index);//在recyclerview上保持新的排序
            draggedId = 0;
            if (index >= 0) {
                selectAt(curpos, index);
            } else {
                resetSelection();
            }
        }

        @Override
        public void onDown() {
            pausePlayback();
        }
    };
    private VideoEditorView.StateListener playerStateListener = new VideoEditorView.StateListener() {

        // Each progress tick moves the timeline and selection; while creating, the new region's
        // timeline item grows to the playhead once it passes the start.
        @Override
        public void onProgress(int progress, int duration) {
            seekAndScroll(progress);
            if (creatingNew && currentInfo != null) {
                if (currentInfo.getStart() < progress) {
                    thumbLines.updateItemRange(currentInfo.getId(),
                            currentInfo.getStart(), progress);
                }
            }
        }

        @Override
        public void onComplete() {
            if (editorView != null)
                editorView.exitEditor();
        }

        @Override
        public void onReset() {
            // Resets the timeline only while the fragment is running.
            if (isRunning) {
                resetPlayback();
            }
        }
    };

    /**
     * Selection is updated before scrolling so seekPreview sees the new current region.
     */
    private void seekAndScroll(int progress) {
        updateSelection(progress);
        scrollTo(progress, false);
    }

    /**
     * Moves the timeline and time text to the end and shows the play icon.
     */
    private void resetPlayback() {
        scrollThumbs(thumbLines.getThumbWidth());
        seekProgress(videoDuration);
        playerStateIcon.setImageResource(R.drawable.vepub_edit_music_play);
    }

    private void updateTimeText(int time) {
        addProgressText.setText(TimeFormatUtils.format(time, true, true));
        // The item list is shown only when more than one region covers the time.
        if (moAdapter.getCountAt(time) > 1) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void scrollThumbs(int x) {
        scrollView.scrollToX(x, false);
    }

    /**
     * 保持当前编辑片段的大小信息
     */
    private void saveInfoRect() {
        // With no timeline range, the item is gone, so creation ends and the selection clears.
        // Otherwise the crop is copied into the region only if it moved since selectInfo recorded
        // originalRect; without that record nothing is copied.
        int[] range = thumbLines.getRange(currentInfo.getId());
        if (range == null) {
            creatingNew = false;
            showAddState();
            thumbLines.clearSelection();
            currentInfo = null;
        } else {
            RectF newCropF = cropView.getCropF();
            if (newCropF != null && (originalRect != null && !newCropF.equals(originalRect))) {
                currentInfo.setShowRectF(new RectF(newCropF));
            }
            originalRect = null;
        }
    }

    /**
     * originalRect is set by selectInfo and cleared by saveInfoRect. selectedId is the region id
     * picked on the timeline, or -1 for none.
     */
    private RectF originalRect = null;
    private int selectedId = -1;
    private TimelineTouchListener touchListener = new TimelineTouchListener() {
        @Override
        public void onActionDown() {
            pausePlayback();
            // While creating, tapping the timeline only pauses; the new region's start must not
            // move.
            if (creatingNew) {
                return;
            }
            int pos = scrollView.getProgress();
            editorView.seekTo(pos);
            seekProgress(pos);
            updateSelection(pos);
        }

        @Override
        public void onActionUp() {
            scrollView.resetTouchState();
            int progress = scrollView.getProgress();
            // The released position is kept within 0 and the duration before updating text and
            // selection.
            progress = Math.max(0, Math.min(editorView.getDuration(), progress));
            seekProgress(progress);
            updateSelection(progress);
        }

        @Override
        public void onActionMove() {
            int progress = scrollView.getProgress();
            int duration = editorView.getDuration();
            progress = Math.max(0, Math.min(duration, progress));
            editorView.seekTo(progress);
            seekProgress(progress);
            updateSelection(progress);
            // While the crop box is hidden, the region under the playhead becomes current and the
            // player is kept 30 ms inside it, as in the edit handler.
            MOInfo info = (MOInfo) TimeUtils.findAt(moList, progress, -1);
            if (info != null) {
                if (cropView.getVisibility() == View.GONE) {
                    currentInfo = info;
                    int curpos = editorView.getCurrentPosition();
                    int btnIndex = currentInfo.getEnd() - myDuration;
                    if (curpos > btnIndex) {
                        editorView.seekTo(btnIndex);
                    } else if (curpos < (myDuration + currentInfo.getStart())) {
                        editorView.seekTo(myDuration + currentInfo.getStart());
                    }
                }
            } else {
                currentInfo = null;
            }
        }
    };
    /**
     * Margin in ms kept between the playhead and the ends of a region when seeking into it.
     */
    private final int myDuration = 30;
    /**
     * True while a timeline thumb is dragged; selectAt does nothing during that time.
     */
    private boolean thumbDragging = false;
    private TimelineScrollListener scrollListener = new TimelineScrollListener() {
        @Override
        public void onScrollBegin(View v, int offset, int speed, boolean fromUser) {
            // A user scroll that starts while a thumb is moving or the video is playing is
            // ignored.
            if (fromUser && (!thumbLines.isThumbIdle() || editorView.isPlaying())) {
                return;
            }
            int progess = currentPos();
            editorView.seekTo(progess);
            seekPreview(progess, false);
            updateSelection(progess);
        }

        @Override
        public void onScrollProgress(View v, int offset, int speed, boolean fromUser) {
            int progress = currentPos();
            progress = Math.max(0, Math.min(editorView.getDuration(), progress));
            // Programmatic scrolls always seek; user scrolls seek only when no thumb is pressed
            // and playback is stopped. The time text follows in every case.
            if (!fromUser || thumbLines.getPressedThumb() == 0 && !editorView.isPlaying()) {
                editorView.seekTo(progress);
                updateSelection(progress);
            }
            seekProgress(progress);
            if (!userScrolled) {
                userScrolled = true;
            }
        }

        /***
         * 滑动任何变速松开后，当前播放均属于暂停状态
         * @param v
         * @param offset
         * @param speed
         * @param fromUser
         */
        @Override
        public void onScrollEnd(View v, int offset, int speed, boolean fromUser) {
            // Ends paused at the released position; a region being created ends at the new
            // playhead.
            int progress = currentPos();
            progress = Math.max(0, Math.min(editorView.getDuration(), progress));
            if (!fromUser || thumbLines.getPressedThumb() == 0 && !editorView.isPlaying()) {
                pausePlayback();
                editorView.seekTo(progress);
                seekPreview(progress, false);
                updateSelection(progress);
                if (creatingNew && currentInfo != null) {
                    endEditAt(videoView.getCurrentPosition());
                }
            }
        }

        // Before the first scroll event the player's position is used, afterwards the scroll
        // position.
        private int currentPos() {
            return userScrolled ? scrollView.getProgress() : editorView.getCurrentPosition();
        }
    };

    /**
     * 使两端空出半个屏幕
     */
    private void centerScroll() {
        // Half the screen width of empty space at both ends lets the start and end of the video
        // reach the centre line.
        centerX = metrics.widthPixels / 2;
        initThumbLines(centerX, thumbLines, videoDuration, scrollView);
    }

    @Override
    public int onBackPressed() {
        // In edit mode, back cancels the edit, restores the add state and reselects at the
        // playhead; -1 reports that back was handled.
        if (editingMode) {
            cancelEdit();
            editingMode = false;
            moAdapter.update(moList, -1);
            showAddState();
            updateTitle();
            creatingNew = false;
            selectedId = -1;
            int progress = editorView.getCurrentPosition();
            seekAndScroll(progress);
            return -1;
        }
        // Outside edit mode the cancel dialog is shown either way; only the path that returns 0
        // pauses playback first.
        if (PreviewSizeUtils.isSame(moList, TimelineParams.getInstance().getMosAt()) && !hasChanged) {
            showCancelDialog();
            return -1;
        }
        pausePlayback();
        showCancelDialog();
        return 0;
    }

    private void showCancelDialog() {
        // The negative button does nothing, so the dialog just closes and the edits stay.
        DialogUtils.showDialog(mContext, mContext.getString(R.string.dialog_tips), mContext.getString(R.string.cancel_all_changed), mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, mContext.getString(R.string.sure), this::onDialogPositive, false, null).show();
    }

    /**
     * Removes every working region's effect, reattaches the saved copies, hands them to
     * TimelineParams and reports result 1 before closing through finish(false) and the back host.
     */
    private void onDialogPositive(DialogInterface dialog, int which) {
        currentInfo = null;
        for (MOInfo mo : moList) {
            mo.getObject().remove();
        }
        for (MOInfo mo : savedList) {
            try {
                mo.getObject().setVirtualVideo(virtualVideo, videoView);
                mo.getObject().quitEditCaptionMode(true);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        TimelineParams.getInstance().setMos(savedList);
        if (sceneCallback != null) {
            sceneCallback.onResult(1);
        }
        finish(false);
        dialog.dismiss();
        backHost.onBackPressed();
    }

    @Override
    public void onSureClicked() {
        if (null != loadingHelper) {
            loadingHelper.setState(View.VISIBLE);
        }
        findView(R.id.btnLeft).setVisibility(View.GONE);
        pausePlayback();
        // In edit mode the edit is finished in place and the screen stays open; otherwise
        // everything is written out and the screen closes.
        if (editingMode) {
            int time;
            if (creatingNew) {
                // A new region lasts at least 3000 ms, capped at the duration: start 2000 with
                // playhead 2500 gives 5000, but with a 4000 ms duration gives 4000.
                time = Math.max(currentInfo.getStart() + 3000, editorView.getCurrentPosition());
                if (time > editorView.getDuration()) {
                    time = editorView.getDuration();
                }
            } else {
                time = editorView.getDuration();
            }
            finishEdit(time, false);
            if (creatingNew) {
                thumbLines.selectItem(currentInfo.getId());
                int ln = currentInfo.getStart();
                // The timeline item is set to a 5 ms span at the start; the endEditAt call below
                // then sets the real end.
                thumbLines.setItemTime(currentInfo.getId(), ln, ln + 5);
                addButton.setEnabled(true);
                // The end is passed in seconds: 4000 becomes 4.0.
                float seconds = time / 1000f;
                endEditAt(seconds);
            } else {
                currentInfo = null;
                showAddState();
                updateTitle();
                moAdapter.update(moList, -1);
            }
            hasChanged = true;
        } else {
            // Pending crop changes are saved, then moList is written to both TimelineParams and
            // EditHistory before finishing.
            if (currentInfo != null) {
                saveInfoRect();
                currentInfo = null;
            }
            cropView.setVisibility(View.GONE);
            TimelineParams.getInstance().setMos(moList);
            EditHistory.getInstance(getContext()).setMediaOverlays(moList);
            finish(true);
            backHost.onBackPressed();
        }
        selectedId = -1;
    }

    /**
     * Bundles the two flags under the keys "Small_function" and "param_gone_bottom_menu".
     */
    public static OSDFragment newInstance(boolean isGone, boolean Small_function) {
        OSDFragment myFragment = new OSDFragment();
        Bundle args = new Bundle();
        args.putBoolean("Small_function", Small_function);
        args.putBoolean("param_gone_bottom_menu", isGone);
        myFragment.setArguments(args);
        return myFragment;
    }

    public void showPlayIcon() {
        setPlayIcon(R.drawable.vepub_edit_music_play);
    }

    /**
     * With a sceneCallback, only the commit or cancel reaches the player. Without one, cancelling
     * also copies saved values back into moList pairwise, and either way the listener, timeline
     * items, crop and loading state are torn down and EditHistory is marked dirty.
     */
    private void finish(boolean ok) {
        if (sceneCallback != null) {
            if (ok) {
                commitEdit(true);
                if (currentInfo != null) {
                    currentInfo.getObject().quitEditCaptionMode(true);
                }
                editorView.onSure();
            } else {
                editorView.cancel();
            }
        } else {
            hasChanged = false;
            if (ok) {
                commitEdit(true);
                if (currentInfo != null) {
                    currentInfo.getObject().quitEditCaptionMode(true);
                }
                editorView.onSure();
            } else {
                hideCrop();
                if (currentInfo != null) {
                    currentInfo.getObject().quitEditCaptionMode(false);
                }
                int size = moList.size();
                // Copies stop at the shorter list, so extra regions keep their current values.
                for (int i = 0; i < size && i < savedList.size(); i++) {
                    MOInfo mo = moList.get(i);
                    mo.set(savedList.get(i));
                }
                editorView.cancel();
            }
            editorView.removeListener(playerStateListener);
            addLayout.setVisibility(View.GONE);

            if (thumbLines != null) {
                thumbLines.clearItems();
            }
            thumbLines.resetState();

            cropView.setVisibility(View.GONE);
            thumbsLoaded = false;
            if (null != loadingHelper) {
                loadingHelper.setState(View.GONE);
            }
            EditHistory.getInstance(getContext()).setDirty(true);
        }
    }

    public void setPlayIcon(int resId) {
        if (playerStateIcon != null) {
            playerStateIcon.setImageResource(resId);
        }
    }

    /**
     * Redraws the current region, hides the crop, optionally starts playback and stores the region
     * in moList.
     */
    private void saveCurrent(boolean play) {
        if (currentInfo != null) {
            currentInfo.getObject().quitEditCaptionMode(true);
            hideCrop();
            if (play && editorView != null)
                editorView.start();
            replaceInfo(currentInfo);
        }
    }

    private void hideCrop() {
        cropView.setVisibility(View.GONE);
    }

    public void setSceneCallback(SceneCallback sceneCallback) {
        this.sceneCallback = sceneCallback;
    }

    public void setBackHost(BackHandler backHost) {
        this.backHost = backHost;
    }

    /**
     * The host must implement both CoverListener and VideoEditorView, or these casts throw.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        coverListener = (CoverListener) getActivity();
        editorView = (VideoEditorView) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logTag = "OSDFragment";
        pageTitle = "";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The styles are built from the container's current size, and initViews must run before
        // initEditor, which uses the views it finds.
        userScrolled = false;
        rootView = inflater.inflate(R.layout.vepub_fragment_osd_layout, container, false);

        strengthSeekBar = (ExtSeekBar2) findView(R.id.sbarStrength);
        osdIcon = (ImageView) findView(R.id.osd_icon);
        osdBarLayout = (RelativeLayout) findView(R.id.osdBarLayout);
        osdBarLayout.setVisibility(View.INVISIBLE);
        editorContainer = editorView.getContainer();
        styles = new StyleFactory(editorContainer.getWidth(), editorContainer.getHeight()).getStyles();

        strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            private boolean touching = false;
            private int lastValue = -1;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Playback pauses on a user move. The value is applied only when it differs from
                // the last applied one by more than 5, and is written as progress over max: 40 of
                // 100 gives 0.4. The first move applies once progress reaches 5, since lastValue
                // starts at -1.
                touching = fromUser;
                if (fromUser) {
                    if (editorView.isPlaying()) {
                        pausePlayback();
                    }
                    if (currentInfo != null) {
                        if (Math.abs(lastValue - progress) > 5) {
                            lastValue = progress;
                            float maxstep = strengthSeekBar.getMax();
                            currentInfo.setValue(progress / (maxstep + 0f));
                            currentInfo.getObject().quitEditCaptionMode(true);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the exact final value is written, so small final moves skipped above
                // are not lost.
                if (touching) {
                    if (currentInfo != null) {
                        int value = seekBar.getProgress();
                        float maxstep = strengthSeekBar.getMax();
                        currentInfo.setValue(value / (maxstep + 0f));
                    }
                }
            }
        });

        initViews();
        // With goneBottomMenu the left and right buttons and title are hidden; otherwise the play
        // row is hidden.
        if (goneBottomMenu) {
            findView(R.id.btnLeft).setVisibility(View.GONE);
            findView(R.id.btnRight).setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        } else {
            findView(R.id.llPlay).setVisibility(View.GONE);
        }
        initEditor();
        int progress = editorView.getCurrentPosition();
        // The timeline starts at the player's current position.
        scrollView.setPreScrollX(timeToPx(progress));
        seekPreview(progress, false);
        // The hint shown by initEditor is hidden once the scroll view has laid out.
        scrollView.post(() -> hideWordHint());
        deleteButton.setEnabled(false);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateTitle();
        moAdapter.update(moList, -1);
    }

    @Override
    public void onDestroyView() {
        // Detaches every listener and the crop box added in initEditor.
        editorView.removeListener(playerStateListener);
        thumbLines.setSubtitleThumbNailListener(null);
        scrollView.removeScrollListener(scrollListener);
        scrollView.setViewTouchListener(null);
        editorContainer.removeView(cropView);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        showPlayIcon();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending thumbnail load is dropped and the timeline's resources released; styles is
        // emptied.
        thumbsLoaded = false;
        handler.removeCallbacks(loadThumbsRunnable);
        if (thumbLines != null) {
            thumbLines.release(true);
        }
        styles.clear();
    }

    /**
     * Reloads the thumbnail images and refreshes the list without a checked row.
     */
    public void refreshThumbs() {
        if (thumbLines != null) {
            thumbLines.reloadThumbs();
            moAdapter.update(moList, -1);
        }
    }

    @Override
    public void onCancelClicked() {
        // Shows the loading indicator and runs the back handling; the closing steps below run only
        // when that returns 1.
        if (null != loadingHelper) {
            loadingHelper.setState(View.VISIBLE);
        }
        if (onBackPressed() == 1) {
            videoView.refresh();
            cropView.setVisibility(View.GONE);
            backHost.onBackPressed();
        }
    }


    /**
     * Labels and default style read mosaicMode when the view is built; once it exists, only the
     * icon is updated here.
     */
    public void setMosaicMode(boolean mode) {
        mosaicMode = mode;
        if (osdIcon != null) {
            osdIcon.setImageResource(mode ? R.drawable.vepub_mosaic_square_n : R.drawable.vepub_osd_square_n);
        }
    }

    /**
     * Returns false for every message, leaving the handler to run posted runnables only.
     */
    private static boolean handleMessage(Message msg) {
        return false;
    }
}
