/*
 * Drives a picture-in-picture collage editing panel on top of the editor player. It keeps a
 * scrolling timeline, a thumbnail strip of collage ranges and a horizontal collage list in step
 * with the player position. Scroll callbacks, touch callbacks and player progress all go through
 * seekToPosition or seekInternal into updateProgressUi and selectCollageAt. From there
 * updateCollageAt sets selectedId, currentCollage and currentMedia and rebuilds the DragMediaView
 * overlay used to move, rotate and flip the media. Handle drags on the strip rewrite the media's
 * trim and timeline ranges, and the results are written to CollageStorage and EditHistory.
 * Subclasses supply the abstract hooks, and the lifecycle order onAttach, onCreateView,
 * onViewCreated is required because each step uses fields set by the one before.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vecore.base.lib.ui.ExtButton;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.models.FlipType;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.utils.MiscUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.CollageAdapter;
import com.pelvovik.model.CollageInfo;
import com.dalrivio.publik.model.GalleryMedia;
import com.pelvovik.ui.DragBorderLineView;
import com.dalrivio.publik.ui.DragMediaView;
import com.dalrivio.publik.ui.ScrollLayout;
import com.pelvovik.model.SubInfo;
import com.dalrivio.publik.ui.SubtitleThumbNailListener;
import com.dalrivio.publik.ui.edit.ThumbNailLines;
import com.dalrivio.publik.utils.CollageStorage;
import com.dalrivio.publik.utils.RecyclerAutoScroller;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.dalrivio.publik.utils.TimeUtils;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;

import collage.CollageManager;

import editor.history.EditHistory;

import java.util.ArrayList;
import java.util.List;

import listener.CoverListener;
import callback.OnItemClickListener;

import loading.LoadingHelper;

import menu.CollageMenuHandler;
import menu.CollageMenuListener;

import panel.CollageMenuPanel;

import app.nordanix.TimelineParams;
import app.nordanix.VideoEditorView;

import timeline.TimelineScrollListener;
import timeline.TimelineTouchListener;

/**
 * CollageBaseFragment 是画中画(拼图)编辑 Fragment 的抽象基类
 */
public abstract class CollageBaseFragment extends RBaseFragment {
    /**
     * Millisecond offset used by the fast-start and fast-end jumps: fast start lands here, and
     * fast end labels the position this far before the end.
     */
    protected final static int MIN_COLLAGE_TIME = 50;
    private Button addButton;
    private ExtButton deleteButton;
    protected CollageFragment.CollageChangeListener collageCallback;
    protected ViewGroup mainContainer;
    protected ViewGroup addLayout;
    private TextView addedHint;
    protected FrameLayout dragContainer;
    private RecyclerView thumbRecycler;
    protected CollageAdapter collageAdapter;
    protected VideoEditorView player;
    protected CoverListener activityCallback;
    protected ScrollLayout scrollLayout;
    protected CollageManager collageManager;
    protected View tmpBarView;
    private View mediaTypeLayout;
    private View recycleParent;
    private RadioGroup formatGroup;
    private RadioButton videoRadio;
    private RadioButton photoRadio;
    private TextView titleText;
    protected DragMediaView dragView;
    /**
     * MediaObject of currentCollage. updateCollageAt and the strip's onTouchUp always reassign the
     * two fields together, and the drag view, flips and rotation all read and write this object.
     */
    protected MediaObject currentMedia;
    protected boolean editing = false;
    protected DragBorderLineView borderLineView;
    /**
     * Stored as the negation of the drag view's rotation, matching how createDragView passes the
     * negated show angle into the view.
     */
    protected int rotateAngle;
    protected RectF sourceRect;
    protected CollageInfo currentCollage;
    private CollageMenuPanel menuView;
    private RecyclerAutoScroller dragHelper;
    protected View clipMenuLayout;
    protected LoadingHelper loadingHelper;
    private GalleryFragment galleryFragment;
    /**
     * Timeline length in ms, replaced by the player's duration in onViewCreated and onComplete.
     * timeToPixel divides by it, so it must stay non-zero.
     */
    protected int duration = 1000;
    protected CollageMenuHandler actionListener;
    private View wordHintView;
    private LinearLayout timeLayout;
    private TextView progressText;
    private TextView totalDurationText;
    private ImageView fastStartButton;
    private ImageView fastEndButton;
    private ImageView playerStateIcon;
    protected TimelineHorizontalScrollView timelineScroll;
    private LinearLayout subtitleMediaLayout;
    protected ThumbNailLines thumbLines;
    /**
     * The first onComplete only sets this flag; each later completion seeks back to the current
     * collage start or to startPosition.
     */
    private boolean durationReady = false;
    protected boolean awaitingReturn = false;
    /**
     * 是否进入编辑
     */
    protected boolean inEditMode = false;

    /**
     * Read once in onCreateView to derive the scroll layout's default height fraction, so
     * setPanelHeightPx only has an effect if it is called before the view is created.
     */
    private int panelHeightPx = 500;
    protected int startPosition = 0;
    /**
     * Set by onReset when a video track is present; onProgress and onCompleteClick then restart
     * playback through playFrom instead of finishing.
     */
    protected boolean resumeAfterSeek = false;
    protected boolean hasVideoTrack = false;
    protected boolean locked = false;
    /**
     * 是否加拼图中
     */
    protected boolean addPending = false;
    /**
     * While true, updateCollageAt returns early. onScrollEnd clears it.
     */
    protected boolean seekingFromThumb = false;


    /**
     * Deep copies of the collages as they were when the view was created, made through the
     * CollageInfo copy constructor so later edits to the live list do not change them.
     */
    protected List<CollageInfo> originalCollages = new ArrayList<>();
    /**
     * 刻度尺滑动具体回调
     */
    private TimelineScrollListener timelineListener = new TimelineScrollListener() {

        @Override
        public void onScrollProgress(View view, int width, int scroll, boolean flag) {
            //画中画时间轴 滑动回调
            int time = getCurrentTime();
            // Clamps into 0..duration: with a 10000 ms duration, 10450 becomes 10000 and -20
            // becomes 0.
            int position = Math.max(0, Math.min(player.getDuration(), time));

            // When the callback flag is set and the strip is busy or the player is playing, the
            // player is not seeked, so a scroll produced by playback does not seek against
            // playback. Only the label and drag view visibility are updated.
            if (flag && (!thumbLines.isIdle() || player.isPlaying())) {
            } else {
                player.seekTo(position);
                selectCollageAt(position);
            }

            refreshProgress(position);

            if (currentMedia != null && dragView != null) {
                // Media timeline bounds are in seconds, hence ms2s. With a range of 2.0 to 5.0 s,
                // a position of 5500 ms gives 5.5, which hides the overlay.
                if (TimeUtils.ms2s(position) < currentMedia.getTimelineFrom() || TimeUtils.ms2s(position) > currentMedia.getTimelineTo()) {
                    dragView.setVisibility(View.GONE);
                } else {
                    dragView.setVisibility(View.VISIBLE);
                }
            }
        }

        // Until the first onScrollEnd sets scrollStarted, the scroll view's progress is not used
        // and the player's position is read instead.
        private int getCurrentTime() {
            int time;
            if (scrollStarted) {
                time = timelineScroll.getProgress();
            } else {
                time = player.getCurrentPosition();
            }
            return time;
        }


        @Override
        public void onScrollEnd(View view, int width, int scroll, boolean flag) {
            int time = getCurrentTime();
            int position = Math.max(0, Math.min(player.getDuration(), time));

            // Unlike onScrollProgress, the gate here checks for any pressed strip handle rather
            // than for the strip being idle.
            if (flag && (thumbLines.getPressedThumb() != 0 || player.isPlaying())) {
            } else {
                player.seekTo(position);
                selectCollageAt(position);
            }
            refreshProgress(position);

            if (currentMedia != null && dragView != null) {
                if (TimeUtils.ms2s(position) < currentMedia.getTimelineFrom() || TimeUtils.ms2s(position) > currentMedia.getTimelineTo()) {
                    dragView.setVisibility(View.GONE);
                } else {
                    dragView.setVisibility(View.VISIBLE);
                }
            }
            if (scrollStarted) {
            } else {
                // From the first completed scroll on, getCurrentTime reads the timeline's own
                // progress.
                scrollStarted = true;
            }
            // Ends the block that seekingFromThumb placed on updateCollageAt.
            seekingFromThumb = false;


        }

        @Override
        public void onScrollBegin(View view, int width, int scroll, boolean flag) {
            int time = getCurrentTime();

            int position = time;
            if (flag && (thumbLines.getPressedThumb() != 0 || player.isPlaying())) {
            } else {
                player.seekTo(position);
                selectCollageAt(position);
                // Starting a scroll always pauses playback and shows the play icon when it seeks,
                // so the drag is not fought by playback.
                pauseAndShowPlay();
            }
            refreshProgress(position);

        }
    };
    //素材类型 0 视频, 1 图片
    private int selectedSource = 0;

    /**
     * 刷新缩略图显示
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            syncCollagesToTimeline();
            awaitingReturn = false;
            selectedId = -1;
        }
    };
    /**
     * Player state callbacks, added in onCreateView and removed in onDestroyView.
     */
    private VideoEditorView.StateListener editorListener = new VideoEditorView.StateListener() {
        @Override
        public void onComplete() {
            duration = player.getDuration();
            if (!durationReady) {
                durationReady = true;
            } else {
                if (currentCollage != null) {
                    // SubInfo times are in ms here, so the seek goes straight to the collage's
                    // start.
                    seekToPosition(currentCollage.getSubInfo().getTimelinefrom());
                } else {
                    seekToPosition(startPosition);
                }
            }
        }

        @Override
        public void onProgress(int position, int i1) {
            seekToPosition(position);
            // During playback outside edit mode, with a collage selected and resumeAfterSeek set,
            // each progress tick refreshes the list state, calls playFrom at the current position
            // and shows the pause icon.
            if (!inEditMode && currentCollage != null && resumeAfterSeek && player.isPlaying()) {
                updateEmptyState();
                playFrom(true, player.getCurrentPosition());
                playerStateIcon.setImageResource(R.drawable.vepub_edit_music_pause);
            }
        }

        @Override
        public void onReset() {
            // With a video track, a reset asks the subclass to play from the end position before
            // the timeline is rewound to 0.
            if (hasVideoTrack) {
                resumeAfterSeek = true;
                playFrom(true, duration);
            }
            resetPlayback();
        }
    };
    /**
     * Id of the selected collage, -1 for none. updateCollageAt compares it with the found
     * collage's id to decide whether to rebuild the drag view.
     */
    protected int selectedId = -1;
    /**
     * 待编辑的拼图
     */
    protected CollageInfo pendingCollage = null;

    /**
     * 时间线滑动中标识
     */
    private boolean scrubbing = false;
    /**
     * 当前位置对应的列表序号
     */
    private int lastThumbCount = 0;
    /**
     * Set in updateProgressUi only while in edit mode; true when the position lies strictly inside
     * some collage.
     */
    private boolean inCollage = false;

    /**
     * Called both from the drag view's delete listener and from the delete button.
     */
    abstract boolean onDragDelete(DragMediaView view);

    /**
     * Receives the id of a collage tapped in the list; pendingCollage is already set when it is
     * called.
     */
    abstract void onCollageClick(int id);

    abstract void onPreviewClick();

    abstract void onAddFinish();

    /**
     * Bound to btnCancel in onCreateView and delegates to onBackPressed.
     */
    private void onAddClick(View v) {
        onBackPressed();
    }

    /**
     * Bound to btnSure in onCreateView and delegates to onConfirmPressed.
     */
    private void onCancelClick(View v) {
        onConfirmPressed();
    }

    /**
     * 隐藏提示
     */
    private void hideWordHint() {
        wordHintView.setVisibility(View.GONE);
    }

    /**
     * 显示拼图添加界面
     */
    private void showGalleryPicker() {
        // The picker only opens when the current player time passes checkInsertable, which shows a
        // toast on failure.
        int time = player.getCurrentPosition();

        if (!checkInsertable(time, true)) {
            // Clearing addPending lifts the block on updateCollageAt, so selectCollageAt can
            // restore the selection at this time.
            addPending = false;
            selectCollageAt(time);
            return;
        }

        if (editorHost != null) {
            // The host's menu is disabled while the picker is open; onReturnFromEdit,
            // resetAddMode, showAddMode and onCollageSelected enable it again.
            if (panelHost != null) panelHost.enableMenu(false);

        }
        addLayout.setVisibility(View.GONE);
        mainContainer.setVisibility(View.VISIBLE);

        // These listeners are set again on every opening. selectedSource uses 0 for video and 1
        // for photo, and the gallery is told to switch only if it already exists.
        videoRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSource = 0;

                if (galleryFragment != null) {
                    galleryFragment.showVideos();
                }
            }
        });

        photoRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSource = 1;

                if (galleryFragment != null) {
                    galleryFragment.showPhotos();
                }
            }
        });
        // Created lazily and reused across openings until onDestroy or onDestroyView drops the
        // reference.
        if (galleryFragment == null) {
            galleryFragment = GalleryFragment.newInstance();
        }
        // The radio group and gallery mode follow selectedSource, so the picker reopens on the
        // type chosen last time.
        formatGroup.check(selectedSource == 0 ? R.id.rbVideo : R.id.rbPhoto);
        galleryFragment.setVideoMode(selectedSource == 0);
        galleryFragment.setOnExpandListener(new GalleryFragment.OnExpandListener() {
            @Override
            public void onExpandClick() {
                scrollLayout.setEnableFullParent(!scrollLayout.isEnableFullParent());
            }
        });
        galleryFragment.setOnGalleryListener(new GalleryFragment.OnGalleryListener() {
            @Override
            public void onFormatChanged(boolean isVideo) {
                // Keeps selectedSource and the radio group in step when the gallery switches type
                // by itself.
                selectedSource = !isVideo ? 1 : 0;
                formatGroup.check(selectedSource == 0 ? R.id.rbVideo : R.id.rbPhoto);
            }

            @Override
            public void onLeftClick(GalleryMedia media) {
                // Selections are handed to the subclass's left and right listeners.
                getLeftListener().onSelected(media);

            }

            @Override
            public void onRightClick(GalleryMedia media) {
                getRightListener().onSelected(media);
            }
        });
        if (loadingHelper != null) {
            loadingHelper.setState(View.GONE);
        }
        // Shows the gallery in the fragmentParent container and swaps the list area for the
        // media-type tabs.
        changeFragment(R.id.fragmentParent, galleryFragment);
        recycleParent.setVisibility(View.GONE);
        mediaTypeLayout.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);
        View tmpBar = findViewById(R.id.tmpBar);
        tmpBar.setVisibility(View.VISIBLE);
    }

    /**
     * Decides whether a collage may start at the given ms time, using the head and tail times from
     * TimelineParams; the flag controls whether a toast explains a rejection. With duration 20000
     * and head and tail both 0: max = 19990, min = min(999, 500) = 500, so times above 19490 fail
     * the third check.
     */
    private boolean checkInsertable(int time, boolean flag) {
        // Negative times are treated as 0 before any check.
        time = Math.max(time, 0);
        if (time < TimelineParams.getInstance().getHeadTime()) {
            if (flag) onToast(R.string.addecollage_video_head_failed);
            return false;
        }

        final int max = player.getDuration() - 10 - TimelineParams.getInstance().getTailTime() - TimelineParams.getInstance().getHeadTime();
        if (time > max) {
            if (flag) onToast(R.string.addcollage_video_end_failed);

            return false;
        }

        // The margin is a twentieth of max, but never more than 500 ms.
        final int min = Math.min(max / 20, 500);
        if (time > max + TimelineParams.getInstance().getHeadTime() - min) {
            if (flag) {
                onToast(R.string.addcollage_video_between_failed);
            }
            return false;
        }
        return true;

    }

    abstract GalleryFragment.OnMediaSelectedListener getRightListener();

    abstract GalleryFragment.OnMediaSelectedListener getLeftListener();


    /**
     * Lays out the strip with half the screen width and the current duration; it has to run after
     * duration has been read from the player.
     */
    private void centerScroll() {
        int x = CoreUtils.getMetrics().widthPixels / 2;
        initThumbLines(x, thumbLines, duration, timelineScroll);

    }

    abstract void playFrom(boolean pendingAfterSeek, int position);

    /**
     * 清除编辑状态
     */

    private void clearSelection() {
        pendingCollage = null;
        selectedId = -1;
        thumbLines.clearCurrent();
        collageAdapter.setCheckedIndex(-1);

        setMenuVisible(false, null);
        removeDragView();
    }

    /**
     * Rewinds the timeline and label to 0 and shows the play icon.
     */
    private void resetPlayback() {
        scrollTimelineTo(0);
        refreshProgress(0);
        playerStateIcon.setImageResource(R.drawable.vepub_edit_music_play);
    }

    private void scrollTimelineTo(int position) {
        timelineScroll.appScrollTo(position, true);
    }

    /**
     * Order matters: the collage goes into history, collageManager and storage before
     * syncCollagesToTimeline, which rebuilds the strip and list from collageManager's list.
     */
    private void saveCollage(CollageInfo collage) {
        EditHistory.getInstance(getContext()).duplicateCollage(collage);
        collageManager.add(collage);
        CollageStorage.add(collage);
        syncCollagesToTimeline();
    }

    /**
     * True only while the button shows the add-collage label and the time fails checkInsertable
     * without a toast; updateCollageAt disables the add button in that case.
     */
    private boolean canAddCollage(int timeMs) {
        return getString(R.string.add_collage).equals(addButton.getText().toString().trim()) && !checkInsertable(timeMs, false);
    }

    /**
     * Reached from the complete label. With resumeAfterSeek set it restarts playback at the
     * current position, otherwise it hands over to onAddFinish.
     */
    private void onCompleteClick() {
        if (resumeAfterSeek) {
            updateEmptyState();
            playFrom(true, player.getCurrentPosition());
        } else {
            onAddFinish();
        }

    }

    /**
     * @return 已交给 actionListener 处理时 true
     */

    private boolean prepareEdit() {
        if (currentMedia != null) {
            inEditMode = true;
            // If the overlay is hidden because the playhead lies outside the media's range, the
            // player is moved 10 ms past the media's start. For example, a media starting at 3.0 s
            // moves the player to 3010 ms before editing.
            if (dragView != null && dragView.getVisibility() == View.GONE) {
                int time = player.getCurrentPosition();
                if (time < TimeUtils.s2ms(currentMedia.getTimelineFrom()) || time > TimeUtils.s2ms(currentMedia.getTimelineTo())) {
                    time = TimeUtils.s2ms(currentMedia.getTimelineFrom()) + 10;
                    player.seekTo(time);
                    seekInternal(time, false);
                }

            }
            if (actionListener != null) {
                actionListener.bindMedia(currentMedia, currentCollage);
                return true;
            }

        }

        return false;
    }

    /**
     * Maps a collage id to its index in collageManager's list; selectCollageAt passes this as the
     * search hint to findAt.
     */
    private int findCollageIndex(int index) {
        return TimeUtils.indexOfId(collageManager.getList(), index);
    }


    /**
     * 设置编辑拼图UI状态
     */
    private void updateMenuState(boolean collaged) {
        setMenuVisible(collaged, null);
    }

    /**
     * info must be non-null when visible is true, since its media type chooses the image or video
     * menu. The button label switches between add and add_collage, and onAddOrComplete accepts
     * both.
     */
    private void setMenuVisible(boolean visible, CollageInfo info) {
        ViewGroup menuGroup = (ViewGroup) findViewById(R.id.mMenuGroup);
        if (visible) {
            menuView.setImageMode(info.getMediaObject().getMediaType() == MediaType.MEDIA_IMAGE_TYPE);
            menuGroup.setVisibility(View.VISIBLE);
            addButton.setText(getResources().getText(R.string.add));
        } else {
            menuGroup.setVisibility(View.GONE);
            addButton.setText(getResources().getText(R.string.add_collage));

        }
    }

    /**
     * Called once from onViewCreated; its listeners on timelineScroll and thumbLines are removed
     * again in onDestroyView.
     */
    private void bindListeners() {
        if (addButton != null) {
            addButton.setOnClickListener(v -> this.onAddOrComplete(v));
        }

        thumbLines.setSubtitleThumbNailListener(new SubtitleThumbNailListener() {
            // State that lasts for one handle drag. The done flags mark that the media's range was
            // already widened during this drag, and the orig fields keep the values from before
            // the widening so onTouchUp can work out the new trims from deltas.
            boolean rightDone = false;
            boolean leftDone = false;
            int lastStartFrame;
            int index;
            int startFrame;
            int endFrame;
            boolean seekDone;
            private float origFrom;
            private float origTo;
            private float origTrimStart;
            private float origTrimEnd;

            @Override
            public void onMove(int index, int startFrame, int endFrame) {
                // The time row is hidden during a drag and shown again in onTouchUp.
                timeLayout.setVisibility(View.GONE);
                pauseAndShowPlay();
                // Keeps the previous start frame so the arrows below can show which way the item
                // moved.
                lastStartFrame = this.startFrame;
                this.index = index;
                this.startFrame = startFrame;
                this.endFrame = endFrame;
                seekDone = false;
                int time = timelineScroll.getProgress();
                // Only video media gets its trim range widened; currentMedia must be set before
                // any strip drag.
                if (currentMedia.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    CollageInfo info = collageManager.getItem(index);
                    SubInfo subInfo = info.getSubInfo();
                    int pressedThumb = thumbLines.getPressedThumb();
                    // On the first move with thumb 2 pressed, the trim end is opened to the
                    // source's full length. The timeline end becomes start + (trimEnd - trimStart)
                    // / speed, capped at the timeline length. Example: trimStart 2 s, intrinsic 10
                    // s, speed 2, start 1 s gives an end of 1 + 8 / 2 = 5 s.
                    if (pressedThumb == 2) {
                        if (!rightDone) {
                            rightDone = true;
                            origFrom = currentMedia.getTimelineFrom();
                            origTo = currentMedia.getTimelineTo();
                            origTrimStart = currentMedia.getTrimStart();
                            origTrimEnd = currentMedia.getTrimEnd();

                            currentMedia.setTimeRange(currentMedia.getTrimStart(), currentMedia.getIntrinsicDuration());
                            float start = currentMedia.getTimelineFrom();
                            float end = Math.min((currentMedia.getTrimEnd() - currentMedia.getTrimStart()) / currentMedia.getSpeed() + start, TimeUtils.ms2s(player.getDuration()));
                            currentMedia.setTimelineRange(start, end);
                            // Pushes the widened range to the editor so previews during the drag
                            // use it.
                            player.getEditorVideo().updatePIPMediaObject(currentMedia);


                        }

                        float outPoint = currentMedia.getTimelineTo();
                        // The end frame cannot pass the widened timeline end. On reaching it, fast
                        // moving stops and the item is redrawn pinned at that end.
                        if (TimeUtils.ms2s(endFrame) >= outPoint) {
                            this.endFrame = TimeUtils.s2ms(outPoint);
                            thumbLines.setCanFastMove(false);
                            thumbLines.updateItemTime(subInfo.getId(), subInfo.getTimelinefrom(), this.endFrame);
                        } else {
                            thumbLines.setCanFastMove(true);
                        }

                        player.seekTo(time);

                    } else if (pressedThumb == 1) {
                        // On the first move with thumb 1 pressed, the trim start is moved toward 0
                        // and the timeline start is moved back to end - (trimEnd - trimStart) /
                        // speed, never below 0.
                        if (!leftDone) {
                            leftDone = true;
                            origFrom = currentMedia.getTimelineFrom();

                            origTo = currentMedia.getTimelineTo();
                            origTrimStart = currentMedia.getTrimStart();
                            origTrimEnd = currentMedia.getTrimEnd();

                            float start = currentMedia.getTrimStart() - currentMedia.getTimelineFrom();
                            currentMedia.setTimeRange(Math.max(0.0F, start), currentMedia.getTrimEnd());

                            float end = currentMedia.getTimelineTo();

                            float length = currentMedia.getTrimEnd() - currentMedia.getTrimStart();
                            currentMedia.setTimelineRange(Math.max(0.0F, end - length / currentMedia.getSpeed()), end);
                            player.getEditorVideo().updatePIPMediaObject(currentMedia);

                        }
                        final float inPoint = currentMedia.getTimelineFrom();
                        // The start frame cannot go before the widened timeline start; on reaching
                        // it, fast moving stops and the item is pinned there.
                        if (TimeUtils.ms2s(startFrame) <= inPoint) {
                            this.startFrame = TimeUtils.s2ms(inPoint);

                            thumbLines.setCanFastMove(false);
                            thumbLines.updateItemTime(subInfo.getId(), this.startFrame, subInfo.getTimelineTo());
                        } else {
                            thumbLines.setCanFastMove(true);
                        }

                        player.seekTo(time);

                    } else {
                        // No handle pressed means the whole item is being moved or scrubbed.
                        // scrubbing blocks updateCollageAt until touch up, and seekDone tells
                        // onTouchUp to commit the frames as given.
                        scrubbing = true;
                        player.seekTo(time);
                        refreshProgress(time);
                        seekDone = true;
                        thumbLines.setCanFastMove(true);
                    }

                } else {
                    // Image media has no trim to widen, so handle drags only seek the player.
                    if (thumbLines.getPressedThumb() == 2) {
                        player.seekTo(time);

                    } else if (thumbLines.getPressedThumb() == 1) {
                        player.seekTo(time);
                    } else {
                        scrubbing = true;
                        player.seekTo(time);
                        refreshProgress(time);
                        seekDone = true;
                    }

                }

                // The arrows show the direction of movement against the previous start frame; an
                // unchanged frame leaves them as they were.
                if (seekDone) {
                    if (startFrame > lastStartFrame) {
                        View leftArrow = findViewById(R.id.arrow_left);
                        leftArrow.setVisibility(View.GONE);
                        View rightArrow = findViewById(R.id.arrow_right);
                        rightArrow.setVisibility(View.VISIBLE);
                    } else if (startFrame < lastStartFrame) {

                        View leftArrow = findViewById(R.id.arrow_left);
                        leftArrow.setVisibility(View.VISIBLE);
                        View rightArrow = findViewById(R.id.arrow_right);
                        rightArrow.setVisibility(View.GONE);
                    }
                }


            }

            @Override
            public void onDown() {
                pauseAndShowPlay();
            }

            @Override
            public void onTouchUp() {
                timeLayout.setVisibility(View.VISIBLE);
                scrubbing = false;
                pauseAndShowPlay();

                // The item that was last moved becomes the current collage, whatever was selected
                // before.
                currentCollage = collageManager.getItem(index);

                currentMedia = currentCollage.getMediaObject();


                if (seekDone) {
                    // Snaps the start to a time stamp corrected by the editor before it is stored
                    // in both the SubInfo (ms) and the media timeline (s), so the length stays
                    // endFrame - startFrame.
                    startFrame = player.getEditor().getCorrectTimeStamp(startFrame);

                    player.seekTo(timelineScroll.getProgress());
                    findViewById(R.id.arrow_left).setVisibility(View.GONE);

                    findViewById(R.id.arrow_right)
                            .setVisibility(View.GONE);
                    currentCollage.getSubInfo().setTimeLine(startFrame, endFrame);

                    int fromFrame = startFrame;


                    currentCollage.getMediaObject().setTimelineRange(TimeUtils.ms2s(fromFrame), TimeUtils.ms2s(endFrame));

                } else {
                    if (currentMedia.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                        // Right-side commit: the end moved by delt ms, which changes the trim end
                        // by delt in seconds times speed. The result is clamped between the trim
                        // start and the intrinsic length. Example: origTo 5 s, origTrimEnd 4 s,
                        // speed 1, endFrame 6500 gives delt 1500 and trim end 5.5 s; with
                        // origTrimStart 1 and origFrom 2 the timeline becomes 2 to 6.5 s.
                        if (rightDone) {
                            endFrame = Math.min(TimeUtils.s2ms(currentMedia.getTimelineTo()), endFrame);
                            int delt = endFrame - TimeUtils.s2ms(origTo);
                            float end = origTrimEnd + TimeUtils.ms2s(delt) * currentMedia.getSpeed();


                            currentMedia.setTimeRange(origTrimStart, Math.min(currentMedia.getIntrinsicDuration(), Math.max(origTrimStart, end)));

                            float length = (currentMedia.getTrimEnd() - currentMedia.getTrimStart()) / currentMedia.getSpeed();
                            float end2 = Math.min(origFrom + length, currentMedia.getTimelineTo());
                            currentMedia.setTimelineRange(origFrom, end2);

                            endFrame = TimeUtils.s2ms(end2);

                        }


                        // Left-side commit: the start moved by delt ms, so the trim start moves by
                        // delt times speed from its pre-drag value, and the timeline start becomes
                        // origTo minus the new length, floored at 0 and at the widened start.
                        // Example: origFrom 4, origTrimStart 3, origTrimEnd 7, origTo 8, speed 1,
                        // startFrame 3000 gives a trim start of 2 and a start of max(0, 3, from).
                        if (leftDone) {
                            startFrame = Math.max(startFrame, TimeUtils.s2ms(currentMedia.getTimelineFrom()));

                            int delt = startFrame - TimeUtils.s2ms(origFrom);
                            float in = origTrimStart + TimeUtils.ms2s(delt) * currentMedia.getSpeed();


                            currentMedia.setTimeRange(Math.max(0.0F, in), origTrimEnd);

                            float length = (currentMedia.getTrimEnd() - currentMedia.getTrimStart()) / currentMedia.getSpeed();
                            float inPoint = Math.max(0.0F, Math.max(origTo - length, currentMedia.getTimelineFrom()));

                            currentMedia.setTimelineRange(inPoint, origTo);

                            startFrame = TimeUtils.s2ms(inPoint);

                        }

                        // Clearing the flags makes the next drag save fresh pre-drag values and
                        // widen the range again.
                        leftDone = false;
                        rightDone = false;
                    }


                    startFrame = player.getEditor().getCorrectTimeStamp(startFrame);

                    // Handle resizes are committed through updateMixInfo with the snapped start.
                    currentCollage.updateMixInfo(startFrame, endFrame);
                }
                SubInfo subInfo = currentCollage.getSubInfo();
                thumbLines.updateItemTime(subInfo.getId(), subInfo.getTimelinefrom(), subInfo.getTimelineTo());

                // The result goes to storage and then to edit history, after the strip has been
                // redrawn from the SubInfo.
                CollageStorage.update(currentCollage);


                EditHistory.getInstance(getContext()).updatePendingCollage(currentCollage);

                // The overlay visibility follows the player's position against the new range, and
                // seekToPosition then reselects at that time.
                int scrollX = player.getCurrentPosition();
                if (currentMedia != null && dragView != null) {
                    float time = TimeUtils.ms2s(scrollX);
                    if (time < currentMedia.getTimelineFrom() || time > currentMedia.getTimelineTo()) {
                        dragView.setVisibility(View.GONE);
                    } else {
                        dragView.setVisibility(View.VISIBLE);
                    }
                }
                seekToPosition(scrollX);
            }

        });
        collageAdapter.setOnItemClickListener(new OnItemClickListener<CollageInfo>() {
            @Override
            public void onItemClick(int position, CollageInfo collage) {
                // Kept so the subclass can act on the tapped collage in onCollageClick.
                pendingCollage = collage;
                onCollageClick(collage.getId());
            }
        });
        playerStateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPreviewClick();
            }
        });
        if (deleteButton != null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDragDelete(dragView);

                    // After the deletion, the list strip is shown only while more than one collage
                    // covers the current time.
                    if (collageAdapter.getCountAt(player.getCurrentPosition()) > 1) {
                        thumbRecycler.setVisibility(View.VISIBLE);
                    } else {
                        thumbRecycler.setVisibility(View.GONE);
                    }

                }
            });
        }
        timelineScroll.addScrollListener(timelineListener);
        timelineScroll.setViewTouchListener(new TimelineTouchListener() {

            @Override
            public void onActionDown() {

            }

            @Override
            public void onActionMove() {
                // Touch moves refresh the label and selection without seeking the player; the
                // scroll listener does the seeking.
                int time = timelineScroll.getProgress();
                int position = Math.max(0, Math.min(player.getDuration(), time));


                refreshProgress(position);
                selectCollageAt(position);
            }

            @Override
            public void onActionUp() {
                // Scroll state is reset before the final progress is read.
                timelineScroll.resetScrollState();

                int time = timelineScroll.getProgress();
                int position = Math.max(0, Math.min(player.getDuration(), time));

                refreshProgress(position);
                selectCollageAt(position);
            }
        });
    }

    private void refreshProgress(int position) {
        updateProgressUi(position, false);
    }


    private boolean isUpright() {
        // Returns true when the show angle is within 45 degrees of 90 or 270. A negative angle
        // is brought into 0..359 first, so for example -90 is treated as 270.
        int angle = app.media.TimeUtils.normalizeAngle(currentMedia.getShowAngle());
        // For example, 200 is 110 away from 90, and 200 - 270 = -70 is still more than 45 away, so
        // it is false; 250 gives -20, so it is true.
        if (Math.abs(angle - 90) > 45) {
            angle -= 270;
            if (Math.abs(angle) > 45) {
                return false;
            }
        }

        return true;
    }

    /**
     * Refreshes the label, the strip's playhead and the list for a position. fromUser true stops
     * the list being scrolled back to the index of the item the user just picked.
     */
    private void updateProgressUi(int position, boolean fromUser) {
        if (inEditMode) {
            inCollage = false;
            for (int i = 0; i < collageManager.getList().size(); i++) {
                // Bounds are strict, so a position exactly at a collage's start or end counts as
                // outside it and can end the edit.
                if (position < collageManager.getList().get(i).getEnd() && position > collageManager.getList().get(i).getStart()) {
                    inCollage = true;
                }

            }

            if (!inCollage) {
                if (collageCallback != null) {
                    collageCallback.onEditFinished();
                }

            }
        }


        if (position < 0) {
            position = 0;
        }
        progressText.setText(TimeFormatUtils.formatTime(position, true, true));


        // The position is passed to the strip's setDuration, which moves its playhead.
        thumbLines.setDuration(position);
        int currentIndex = collageAdapter.getIndexAt(position);

        // The list is scrolled only when the index at the position changes, and never for a user
        // pick.
        if (currentIndex != lastThumbCount) {
            if (!fromUser) {
                scrollToPosition(currentIndex, thumbRecycler);
            }
            lastThumbCount = currentIndex;
        }


        // The list is shown only when more than one collage overlaps the position.
        if (collageAdapter.getCountAt(position) > 1) {
            thumbRecycler.setVisibility(View.VISIBLE);
        } else {
            thumbRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * 添加或结束当前添加
     */
    private void onAddOrComplete(View v) {
        // The button label picks the action: both add labels start a new add, and the complete
        // label finishes the current edit.
        String text = addButton.getText().toString();
        pauseAndShowPlay();

        if (text.equals(getString(R.string.add_collage)) || text.equals(getString(R.string.add))) {
            playFrom(true, 0);
            pendingCollage = null;
            currentCollage = null;
            currentMedia = null;
            selectedId = -1;
            removeDragView();
            // Clears the current selection and sets addPending, which blocks updateCollageAt until
            // showGalleryPicker rejects the time or the subclass clears it.
            addPending = true;
            showGalleryPicker();
        } else if (text.equals(getString(R.string.complete))) {
            onCompleteClick();
        }
    }

    /**
     * Moves the timeline and label without a user flag, then reselects the collage at that time.
     */
    void seekToPosition(int position) {
        seekInternal(position, false);
        selectCollageAt(position);
    }

    public int getScaleLevel() {
        return menuView.getScaleLevel();
    }

    void pauseAndShowPlay() {
        player.pause();
        playerStateIcon.setImageResource(R.drawable.vepub_edit_music_play);
    }

    /**
     * 更新拼图列表空状态
     */
    void updateEmptyState() {
        // Shows the list when the adapter has items, otherwise the title text.
        if (collageAdapter.getItemCount() > 0) {
            recycleParent.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
        } else {
            recycleParent.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callback from RecyclerAutoScroller with a time in ms. It seeks the player and passes
     * fromUser true so the list is not scrolled back.
     */
    private void onFrameSelected(int position) {
        if (player != null) {
            player.seekTo(position);
        }
        seekInternal(position, true);
    }

    private void onFastStart(View v) {
        if (player.isPlaying()) player.pause();

        // Scrolls to the pixel for 50 ms rather than 0 and shows 50 ms in the label.
        scrollTimelineTo(timeToPixel(MIN_COLLAGE_TIME));
        refreshProgress(MIN_COLLAGE_TIME);
    }

    /**
     * 跳到最后
     */
    private void onFastEnd(View v) {
        if (player.isPlaying()) player.pause();
        // Scrolls to the end pixel but labels the position 50 ms before it: a 12000 ms duration
        // shows 11950.
        scrollTimelineTo(timeToPixel(duration));

        refreshProgress(duration - MIN_COLLAGE_TIME);
    }

    void startPlayback() {
        player.start();
        playerStateIcon.setImageResource(R.drawable.vepub_edit_music_pause);
    }

    /**
     * Saves the collage, then seeks 5 ms past its start. A start of 2.0 s seeks to 2005 ms, inside
     * the range where updateProgressUi's strict check would treat 2000 itself as outside.
     */
    public void onCollageAdded(final CollageInfo collageInfo) {
        saveCollage(collageInfo);
        int time = MiscUtils.s2ms(collageInfo.getMediaObject().getTimelineFrom());
        seekToPosition(time + 5);
    }

    /**
     * Leaves edit mode: enables the host menu, pauses, shows the bar, sets the list visibility by
     * overlap count and reselects at the current position.
     */
    public void onReturnFromEdit() {
        if (editorHost != null) {
            if (panelHost != null) panelHost.enableMenu(true);

        }
        pauseAndShowPlay();
        inEditMode = false;
        tmpBarView.setVisibility(View.VISIBLE);
        if (collageAdapter.getCountAt(player.getCurrentPosition()) > 1) {
            thumbRecycler.setVisibility(View.VISIBLE);
        } else {
            thumbRecycler.setVisibility(View.GONE);
        }

        seekToPosition(player.getCurrentPosition());

    }

    /**
     * 隐藏图库，显示拼图列表
     */
    void showMainLayout() {

        scrollLayout.setEnableFullParent(false);
        removeFragment(galleryFragment);
        updateEmptyState();
        mediaTypeLayout.setVisibility(View.GONE);
        mainContainer.setVisibility(View.GONE);
        addLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the gallery reference so a later picker opening builds a new one.
        galleryFragment = null;
    }

    public int getDisplayLevel() {
        return menuView.getDisplayLevel();
    }

    public void resetLevel() {
        menuView.resetLevel();
    }

    /**
     * Same as showAddMode except that it does not refresh the controls.
     */
    void resetAddMode() {
        addButton.setText(R.string.add_collage);
        updateMenuState(false);
        if (editorHost != null) {
            if (panelHost != null) panelHost.enableMenu(true);
        }
    }

    void showAddMode() {
        updateMenuState(false);
        addButton.setText(R.string.add_collage);
        if (editorHost != null) {
            if (panelHost != null) panelHost.enableMenu(true);
        }
        updateControls();
    }

    public CollageInfo getCurrentCollage() {
        return currentCollage;
    }

    /**
     * Embedded panels hide the left and right buttons and the title; otherwise the play row is
     * hidden.
     */
    void updateControls() {
        updateEmptyState();

        if (isEmbedded) {
            findViewById(R.id.btnLeft).setVisibility(View.GONE);
            findViewById(R.id.btnRight).setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        } else {
            findViewById(R.id.llPlay).setVisibility(View.GONE);
        }
    }

    /**
     * Marks the item as being edited in the strip and switches the button to the complete label,
     * so the next press goes to onCompleteClick; the host menu stays disabled until edit ends.
     */
    void onEditStart(CollageInfo collageInfo, int id) {
        thumbLines.setEditItem(id);
        thumbLines.refreshItems();
        setMenuVisible(true, collageInfo);

        addButton.setText(R.string.complete);
        if (editorHost != null) {
            if (panelHost != null) panelHost.enableMenu(false);

        }
    }

    void onCollageSelected(CollageInfo collageInfo) {
        setMenuVisible(true, collageInfo);
        addButton.setVisibility(View.VISIBLE);
        addButton.setText(R.string.add_collage);
        if (editorHost != null) {
            if (panelHost != null) panelHost.enableMenu(true);
        }
    }

    /**
     * 跳转到指定时间并刷新时间线
     */
    void seekInternal(int currentTime, boolean autoSeek) {
        if (hasVideoTrack) {
            if (currentCollage != null) {
                SubInfo subInfo = currentCollage.getSubInfo();
                thumbLines.updateItemTime(subInfo.getId(), subInfo.getTimelinefrom(), currentTime);
            }
        }

        final int scrollPx = timeToPixel(currentTime);
        scrollTimelineTo(scrollPx);
        updateProgressUi(currentTime, autoSeek);

    }

    /**
     * 根据时间选中拼图
     */
    protected void selectCollageAt(int currentTime) {
        // The index of the current selectedId is passed as a hint so findAt can prefer the
        // selected collage.
        updateCollageAt(currentTime, findCollageIndex(selectedId));
    }

    /**
     * 选中某个区间的拼图
     */
    protected void updateCollageAt(int currentTime, int collageIndex) {
        // While scrubbing, locked, adding or seeking from the strip, the selection is left as it
        // is.
        if (scrubbing || locked || addPending || seekingFromThumb) return;
        boolean collageEnabled = !canAddCollage(currentTime);
        addButton.setEnabled(collageEnabled);
        // Finds the collage that covers the time, using the hint index.
        final CollageInfo collage = (CollageInfo) TimeUtils.findAt(collageManager.getList(), currentTime, collageIndex);
        if (collage != null) {

            // A different collage becomes selected: the list, strip, fields and overlay are all
            // switched to it, and createDragView reads the currentMedia just set.
            if (collage.getId() != selectedId) {
                collageAdapter.setCheckedItem(collage);
                thumbLines.selectItem(collage.getId());
                selectedId = collage.getId();
                currentCollage = collage;
                currentMedia = currentCollage.getMediaObject();
                createDragView(currentCollage);
            } else if (dragView != null) {
                int visibility = dragView.getVisibility();
                // Same collage: the overlay is shown only while the time lies within start..end
                // inclusive, and visibility is changed only when it differs.
                if (currentTime < collage.getStart() || currentTime > collage.getEnd()) {
                    if (visibility == View.VISIBLE) {
                        dragView.setVisibility(View.GONE);
                    }
                } else if (visibility != View.VISIBLE) {
                    dragView.setVisibility(View.VISIBLE);
                }
            }

            setMenuVisible(true, collage);
        } else {
            // No collage at this time clears the whole selection.
            selectedId = -1;
            clearSelection();
        }
    }

    /**
     * Replaces any existing overlay with one built from currentMedia; collageInfo supplies only
     * the view id. The show rect is a fraction of the container: in a 1080 x 1920 container, 0.25,
     * 0.25, 0.75, 0.75 becomes 270, 480, 810, 1440 px. The container must already be laid out,
     * otherwise the size is 0.
     */
    void createDragView(CollageInfo collageInfo) {
        if (dragView != null) {
            dragContainer.removeView(dragView);
            dragView.recycle();
            dragView = null;
        }
        int[] size = {dragContainer.getWidth(), dragContainer.getHeight()};
        RectF showRectF = currentMedia.getShowRectF();
        int width = size[0];
        int height = size[1];
        Rect rect = new Rect((int) (showRectF.left * width), (int) (showRectF.top * height),
                (int) (showRectF.right * width), (int) (showRectF.bottom * height));
        dragView = new DragMediaView(dragContainer.getContext(), -currentMedia.getShowAngle(), size, rect, FlipType.FLIP_TYPE_NONE);
        dragView.setShowControl(true);
        dragView.setControl(true);
        dragView.setDelListener(new DragMediaView.OnDeleteListener() {
            @Override
            public void onDelete(DragMediaView view) {
                onDragDelete(view);
            }

            @Override
            public void onSelected() {
            }

            @Override
            public void onUnselected() {
            }
        });
        dragView.setTouchListener(new DragMediaView.TouchListener() {
            private int lastY;
            private long lastTime = 0L;
            private int lastX = 0;
            // Within 10 dp of the container centre counts as centred for the guide lines and
            // vibration.
            private final int threshold = CoreUtils.dpToPixel(10.0F);

            @Override
            public void onRectChange() {
                if (dragView != null) {
                    RectF srcRectF = dragView.getSrcRectF();
                    if (borderLineView != null) {
                        int containerWidth = dragContainer.getWidth();
                        Point center = dragView.getCenter();
                        boolean centerX = Math.abs(center.x - containerWidth / 2) < threshold;
                        borderLineView.drawVerLine(centerX);
                        boolean centerY = Math.abs(center.y - dragContainer.getHeight() / 2) < threshold;
                        borderLineView.drawHorLine(centerY);
                        // 靠近中线时提示，1 秒内或位置变化不大时不重复
                        if ((centerX || centerY) && System.currentTimeMillis() - lastTime > 1000L
                                && (Math.abs(lastX - center.x) > threshold || Math.abs(lastY - center.y) > threshold)) {
                            lastTime = System.currentTimeMillis();
                            lastX = center.x;
                            lastY = center.y;
                            TimeUtils.vibrate(getActivity());
                        }
                    }
                    // Each change writes the overlay's rect and negated angle back into the media,
                    // pauses playback if it is running and refreshes the editor so the preview
                    // follows the drag.
                    sourceRect = srcRectF;
                    rotateAngle = -dragView.getRotateAngle();
                    currentMedia.setShowAngle(rotateAngle);
                    currentMedia.setShowRectF(srcRectF);
                    if (player.isPlaying()) {
                        pauseAndShowPlay();
                    }
                    currentMedia.refresh();
                    player.getEditor().refresh();
                }
            }

            @Override
            public void onTouchUp() {
                // Guide lines are cleared when the finger lifts.
                if (borderLineView != null) {
                    borderLineView.drawVerLine(false);
                    borderLineView.drawHorLine(false);
                }
            }
        });
        dragContainer.addView(dragView);
        dragView.setId(collageInfo.getSubInfo().getId());
    }

    /**
     * Converts ms to strip pixels by the ratio of thumb width to duration, and returns 0 before
     * the strip exists.
     */
    protected int timeToPixel(long ms) {
        ThumbNailLines thumbLines = this.thumbLines;
        if (thumbLines == null) {
            return 0;
        }
        return (int) (ms * (thumbLines.getThumbWidth() / duration));
    }


    public void pausePlayback() {
        pauseAndShowPlay();
    }

    public void setEditing(boolean inEditMode) {
        this.editing = inEditMode;
    }

    /**
     * 移除当前拼图
     */
    void removeCurrentCollage(boolean showClearHistory) {
        removeDragView();

        if (currentCollage != null) {
            collageManager.remove(currentCollage);
            thumbLines.removeById(currentCollage.getSubInfo().getId());
            if (showClearHistory) {
                CollageStorage.remove(currentCollage);
                EditHistory.getInstance(getContext()).removePendingCollage(currentCollage);
                player.getEditor().refresh();
            }
            currentCollage = null;
        }

        thumbLines.clearCurrent();
        startPosition = 0;
        setEditing(false);

        showAddMode();
        showMainLayout();

        editing = false;
        timelineScroll.post(new Runnable() {
            @Override
            public void run() {
                timelineScroll.appScrollTo(timeToPixel(player.getCurrentPosition()), false);
            }
        });
    }

    /**
     * 移除编辑状态下拖拽部分view
     */
    void removeDragView() {
        if (dragView != null) {
            dragContainer.removeView(dragView);
            dragView.recycle();
            dragView = null;
        }
    }


    /**
     * 单张拼图 水平翻转
     */
    public void flipHorizontal() {

        // With isUpright true the horizontal part of the flip is toggled, otherwise the vertical
        // part: at angle 0, NONE becomes VERTICAL and VERTICAL becomes NONE. The result is copied
        // into the media and the editor is refreshed.
        if (dragView == null || currentMedia == null) return;

        final boolean isUpright = isUpright();
        FlipType flipType = dragView.getFlipType();
        if (isUpright) {
            if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                dragView.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            } else if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
                dragView.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
            } else if (FlipType.FLIP_TYPE_HORIZONTAL == flipType) {
                dragView.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else {
                dragView.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            }

        } else {
            if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                dragView.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            } else if (flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
                dragView.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
            } else if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
                dragView.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else {
                dragView.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            }
        }


        currentMedia.setFlipType(dragView.getFlipType());
        currentMedia.refresh();
        player.getEditor().refresh();
    }

    /**
     * The mirror of flipHorizontal: upright toggles the vertical part and otherwise the horizontal
     * part, so at angle 0, NONE becomes HORIZONTAL.
     */
    public void flipVertical() {

        if (dragView == null || currentMedia == null) return;

        final boolean isUpright = isUpright();
        FlipType flipType = dragView.getFlipType();
        if (isUpright) {
            if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                dragView.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            } else if (FlipType.FLIP_TYPE_HORIZONTAL == flipType) {
                dragView.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
            } else if (FlipType.FLIP_TYPE_VERTICAL == flipType) {
                dragView.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else {
                dragView.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            }

        } else {
            if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                dragView.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            } else if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
                dragView.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
            } else if (FlipType.FLIP_TYPE_HORIZONTAL == flipType) {
                dragView.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else {
                dragView.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);

            }
        }


        currentMedia.setFlipType(dragView.getFlipType());
        currentMedia.refresh();
        player.getEditor().refresh();
    }

    /**
     * 单张拼图 旋转 90 度
     */
    public void rotateMedia() {
        // Turns the overlay 90 degrees from the media's current show angle and stores the negation
        // of the overlay's resulting angle, the same sign convention onRectChange uses.
        if (dragView != null && currentMedia != null) {
            int angle = currentMedia.getShowAngle() + 90;
            dragView.setAngle(angle);
            currentMedia.setShowAngle(-dragView.getRotateAngle());
            currentMedia.refresh();
            player.getEditor().refresh();
        }
    }

    public void setDragControl(boolean play) {
        if (dragView != null) {
            dragView.setControl(play);
        }
    }

    /**
     * The host context must be a VideoEditorView and the activity a CoverListener; the casts throw
     * ClassCastException otherwise.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        player = (VideoEditorView) context;
        activityCallback = (CoverListener) getActivity();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Makes the timeline callbacks read the player position until the first scroll ends.
        scrollStarted = false;
        // The manager is built from the collages held in edit history, and the adapter below
        // shares its list.
        collageManager = new CollageManager(EditHistory.getInstance(getContext()).getCollages());
        rootView = inflater.inflate(R.layout.vepub_fragment_collage_layout, container, false);

        menuView = new CollageMenuPanel(getContext(), rootView);
        // Every menu action goes through prepareEdit first, so nothing happens without a current
        // media and an actionListener.
        menuView.setListener(new CollageMenuListener() {
            @Override
            public void onOpacity() {
                if (prepareEdit()) {
                    actionListener.onOpacity();
                }
            }

            @Override
            public void onMixMode() {
                if (prepareEdit()) {
                    actionListener.onMixMode();
                }
            }

            @Override
            public void onFilter() {
                if (prepareEdit()) {
                    actionListener.onFilter();
                }
            }

            @Override
            public void onAdjust() {
                if (prepareEdit()) {
                    actionListener.onAdjust();
                }
            }

            @Override
            public void onReverse() {
                if (prepareEdit()) {
                    actionListener.onReverse();
                }
            }

            @Override
            public void onBeauty() {
                if (prepareEdit()) {
                    actionListener.onBeauty();
                }
            }

            @Override
            public void onCrop() {
                if (prepareEdit()) {
                    actionListener.onCrop();
                }
            }

            @Override
            public void onSplit() {
                if (prepareEdit()) {
                    actionListener.onSplit();
                }
            }

            @Override
            public void onDelete() {
                if (prepareEdit()) {
                    actionListener.onDelete();
                }
            }

            @Override
            public void onChromaKey() {
                if (prepareEdit()) {
                    actionListener.onChromaKey();
                }
            }

            @Override
            public void onVolume() {
                if (prepareEdit()) {
                    actionListener.onVolume();
                }
            }

            @Override
            public void onMask() {
                if (prepareEdit()) {
                    actionListener.onMask();
                }
            }

            @Override
            public void onCopy() {
                if (prepareEdit()) {
                    actionListener.onCopy();
                }
            }

            @Override
            public void onAnimation() {
                if (prepareEdit()) {
                    actionListener.onAnimation();
                }
            }

            @Override
            public void onSpeed() {
                if (prepareEdit()) {
                    actionListener.onSpeed();
                }
            }

            @Override
            public void onEdit() {
                if (prepareEdit()) {
                    actionListener.onEdit();
                }
            }


            @Override
            public void onReplace() {
                if (prepareEdit()) {
                    actionListener.onReplace();
                }
            }
        });
        clipMenuLayout = findViewById(R.id.clip_part_menu_layout);
        selectedId = -1;
        scrollLayout = (ScrollLayout) findViewById(R.id.collageScrollLayout);
        Rect r1 = new Rect();

        // container and its parent must be non-null. The default height is panelHeightPx as a
        // fraction of the parent's visible height: 500 over 2000 px gives 0.25.
        container.getGlobalVisibleRect(r1);
        Rect r = new Rect();

        ((ViewGroup) container.getParent()).getGlobalVisibleRect(r);
        scrollLayout.setDefaultHeight((panelHeightPx) / (r.height() + 0f));
        addedHint = (TextView) findViewById(R.id.tvAdded);
        addedHint.setVisibility(View.GONE);
        editing = false;
        addLayout = (ViewGroup) findViewById(R.id.add_layout);


        mainContainer = (ViewGroup) findViewById(R.id.fragmentParents);
        mainContainer.setVisibility(View.GONE);
        durationReady = false;
        wordHintView = findViewById(R.id.word_hint_view);
        progressText = (TextView) findViewById(R.id.tvAddProgress);
        timeLayout = (LinearLayout) findViewById(R.id.llTime);
        fastStartButton = (ImageView) findViewById(R.id.btn_fast_start);
        fastEndButton = (ImageView) findViewById(R.id.btn_fast_end);
        totalDurationText = (TextView) findViewById(R.id.tv_total_duration);
        playerStateIcon = (ImageView) findViewById(R.id.ivPlayerState);
        timelineScroll = (TimelineHorizontalScrollView) findViewById(R.id.priview_subtitle_line);
        subtitleMediaLayout = (LinearLayout) findViewById(R.id.subtitleline_media);

        thumbLines = (ThumbNailLines) findViewById(R.id.subline_view);
        thumbLines.setEnableAnim(false);
        thumbLines.setEnableRepeat(true);
        thumbLines.setScrollView(timelineScroll);

        addButton = (Button) findViewById(R.id.btn_add_item);
        deleteButton = (ExtButton) findViewById(R.id.btn_del_item);
        titleText = (TextView) findViewById(R.id.tvTitle);
        // Registered here and removed in onDestroyView.
        player.addListener(editorListener);
        thumbRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        thumbRecycler.setLayoutManager(layoutManager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        thumbRecycler.setItemAnimator(animator);
        collageAdapter = new CollageAdapter(Glide.with(this), addedHint, collageManager.getList());
        collageAdapter.setTitleView(titleText);
        thumbRecycler.setAdapter(collageAdapter);

        // Times chosen by scrolling the list come back through onFrameSelected.
        dragHelper = new RecyclerAutoScroller(thumbRecycler, layoutManager, collageAdapter, timeMs -> onFrameSelected(timeMs));
        dragHelper.attach();
        mediaTypeLayout = findViewById(R.id.mediaTypeLayout);
        recycleParent = findViewById(R.id.recycleParent);
        formatGroup = (RadioGroup) findViewById(R.id.rgFormat);
        videoRadio = (RadioButton) findViewById(R.id.rbVideo);
        photoRadio = (RadioButton) findViewById(R.id.rbPhoto);

        tmpBarView = findViewById(R.id.tmpBar);

        updateControls();

        // The snapshot is rebuilt on every view creation.
        originalCollages.clear();
        for (CollageInfo c : collageManager.getList()) {
            originalCollages.add(new CollageInfo(c));
        }
        totalDurationText.setText(TimeFormatUtils.formatTime(player.getDuration(), true, true));

        fastStartButton.setOnClickListener(v -> onFastStart(v));
        fastEndButton.setOnClickListener(v -> onFastEnd(v));
        findViewById(R.id.btnCancel).setOnClickListener(v -> onAddClick(v));
        findViewById(R.id.btnSure).setOnClickListener(v -> onCancelClick(v));
        // Selects whatever collage covers the player's position when the panel opens.
        selectCollageAt(player.getCurrentPosition());


        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations made in onCreateView and bindListeners and releases the
        // overlay.
        super.onDestroyView();
        dragHelper.detach();
        player.removeListener(editorListener);
        timelineScroll.removeScrollListener(timelineListener);
        thumbLines.setSubtitleThumbNailListener(null);
        galleryFragment = null;
        if (dragContainer != null) {
            dragContainer.removeAllViewsInLayout();
        }
        if (dragView != null) {
            dragView.recycle();
            dragView = null;
        }
    }


    @Override
    public void onPause() {
        // Only the icon changes here; playback state is not touched.
        super.onPause();
        if (playerStateIcon != null) {
            playerStateIcon.setImageResource(R.drawable.vepub_edit_music_play);
        }

    }

    /**
     * duration must be read before centerScroll and timeToPixel, which depend on it. Listeners are
     * bound last, and the posted runnables run after layout, when the strip can be filled.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        menuView.init();
        duration = player.getDuration();
        timelineScroll.setCanTouch(true);
        thumbLines.setCantouch(true);
        thumbLines.setMoveItem(true);
        thumbLines.setNeedOverall(true);
        thumbLines.setSceneList(activityCallback.getSceneList());
        // The play icon and the strip's play mode are turned on only for playable panels.
        if (playable) {
            playerStateIcon.setVisibility(View.VISIBLE);
            thumbLines.enablePlayMode();
        }
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("");
        centerScroll();
        final int position = player.getCurrentPosition();
        timelineScroll.setPreScrollX(timeToPixel(position));
        updateProgressUi(position, false);
        timelineScroll.post(() -> hideWordHint());
        timelineScroll.post(refreshRunnable);
        bindListeners();

    }

    public void setActionListener(CollageMenuHandler actionListener) {
        this.actionListener = actionListener;
    }

    public void setPanelHeightPx(int perviewHeight) {
        panelHeightPx = perviewHeight;
    }


    /**
     * True while the gallery picker is on screen.
     */
    boolean isGalleryVisible() {
        return mainContainer != null && mainContainer.getVisibility() == View.VISIBLE;
    }


    /**
     * Persists the edited old collage, redraws its strip range from its media times in ms, then
     * adds the new one through saveCollage.
     */
    public void replaceCollage(CollageInfo old, CollageInfo newInfo) {
        CollageStorage.update(old);
        EditHistory.getInstance(getContext()).updatePendingCollage(old);
        thumbLines.updateItemTime(old.getId(), TimeUtils.s2ms(old.getMediaObject().getTimelineFrom()), TimeUtils.s2ms(old.getMediaObject().getTimelineTo()));

        saveCollage(newInfo);
    }


    /**
     * 同步 CollageManager 与 ThumbNailLines 拼图ui
     */
    public void syncCollagesToTimeline() {

        if (collageManager != null) {

            final ArrayList<SubInfo> subInfoList = new ArrayList<>();
            for (int i = 0, len = collageManager.getList().size(); i < len; i++) {
                subInfoList.add(collageManager.getList().get(i).getSubInfo());
            }
            thumbLines.prepareData(subInfoList);
            collageAdapter.addAll(collageManager.getList(), -1);

        }
    }


}
