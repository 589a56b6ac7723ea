/*
 * Draws a horizontal timeline of a media file: a strip of thumbnails or placeholders sized to the
 * media length, and a track of subtitle clips drawn by CaptionListView. loadVideo measures the
 * file, sizes the strip and the caption track, and fills the shared thumbs list that ThumbAdapter
 * renders. setSubtitles or bindSubtitles turns subtitles into TimeClip entries that removeCaption
 * can later drop. onInterceptTouchEvent sends every touch inside the caption track to
 * onTouchEvent. There a press picks the left slider, the right slider or a clip, and moves reshape
 * or shift the clips and report each step to the CaptionChangeListener.
 */
package com.dalmeren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ScreenUtils;

import com.dalmeren.component.adapters.ThumbAdapter;
import com.dalmeren.data.TimeClip;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.ui.R;
import com.lansosdk.videoeditor.MediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import callback.FrameCallback;

import videoedit.VideoUtils;

import tasks.BackgroundTasks;
import tasks.TaskRunner;

public class VideoProgressBar extends ProgressBar {
    private ThumbAdapter thumbAdapter;
    private RecyclerView thumbList;
    /**
     * Typed Object because the video path fills it with Bitmaps and the audio path with Integer
     * placeholders. ThumbAdapter holds this same list object, so it must be cleared and refilled
     * in place, never replaced.
     */
    private ArrayList<Object> thumbs = new ArrayList<>();
    /**
     * Holds one TimeClip per non-foreign subtitle, with the subtitle id stored as the path. The
     * same list is handed to captionListView and to the change listener, so edits made during a
     * drag are visible to both.
     */
    private ArrayList<TimeClip> captions = new ArrayList<>();
    private CaptionListView captionListView;
    private CaptionChangeListener changeListener;
    // -2: 左滑块, -3: 右滑块, >= 0: 命中字幕, 其他: 未命中
    private int dragMode = -1;

    public VideoProgressBar(Context context) {
        super(context);
        bindListeners();
    }

    public VideoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindListeners();
    }

    public VideoProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bindListeners();
    }

    @Override
    protected void bindListeners() {
        // The layout is inflated without a parent, so addView supplies explicit params: full width
        // and wrap-content height.
        View layoutView = LayoutInflater.from(getContext()).inflate(R.layout.video_progress_bar, null, false);
        addView(layoutView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        // A half-screen margin on each side lets the very start and the very end of the strip
        // scroll to the middle of the screen.
        int paddingLeft = ScreenUtils.getScreenWidth(getContext()) / 2;
        int paddingRight = ScreenUtils.getScreenWidth(getContext()) / 2;
        thumbList = (RecyclerView) layoutView.findViewById(R.id.thumb_list_view);
        LinearLayoutManager layoutmanager1 = new LinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false);
        thumbList.setLayoutManager(layoutmanager1);
        thumbAdapter = new ThumbAdapter(getContext(), thumbs);
        thumbList.setAdapter(thumbAdapter);
        LinearLayout.LayoutParams thumbListLp = (LinearLayout.LayoutParams) thumbList.getLayoutParams();
        thumbListLp.leftMargin = paddingLeft;
        thumbListLp.rightMargin = paddingRight;
        thumbList.setLayoutParams(thumbListLp);

        captionListView = (CaptionListView) layoutView.findViewById(R.id.caption_list_view);
        LinearLayout.LayoutParams captionLp = (LinearLayout.LayoutParams) captionListView.getLayoutParams();
        // The caption track spans the full width with no margin, but gets the same half-screen
        // left padding as the thumbnail margin, so clip positions line up with the thumbnails
        // above.
        captionLp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        captionLp.leftMargin = 0;
        captionListView.setLayoutParams(captionLp);
        captionListView.setPaddingLeft(paddingLeft);

        // These inherited fields are assigned before super.bindListeners() runs, so the superclass
        // version already sees them set.
        currentTimeView = (TextView) layoutView.findViewById(R.id.playTimeText);
        totalTimeView = (TextView) layoutView.findViewById(R.id.totalTimeText);
        editIcon = findViewById(R.id.playImage);
        scrollView = (CustomHorizontalScrollView) layoutView.findViewById(R.id.scroll_view);
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        super.bindListeners();
    }

    @Override
    protected float getWidthPerSecond() {
        // 40dp over two gives 20dp per second of media; at a density of 3 that is 120px / 2 = 60px
        // per second.
        return ScreenUtils.dpToPx(getContext(), 40) / 2.0f;
    }

    /**
     * 删除字幕轨道
     */
    public void removeCaption(String captionId) {
        // This is a linear scan that takes the first clip whose path equals the id. If nothing
        // matches, the index stays at -1 and nothing is removed, but the list is still pushed to
        // the track and redrawn.
        int removeIndex = -1;
        for (int i = 0; i < captions.size(); ++i) {
            if (TextUtils.equals(captionId, captions.get(i).getPath())) {
                removeIndex = i;
                break;
            }
        }
        if (removeIndex >= 0 && removeIndex < captions.size()) {
            captions.remove(removeIndex);
        }
        captionListView.setCaptions(captions);
        postInvalidate();
    }

    private String videoPath;
    private String audioPath;
    private MediaInfo mediaInfo;

    public void release() {
        BackgroundTasks.cancel("", true);
        TaskRunner.cancel("");
    }

    private void loadThumbs(Context context, String videoPath, int frameNum, long startTimeMs, long endTimeMs) {
        // Missing or empty paths show a toast and leave the current thumbnails untouched.
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            Toast.makeText(context, "视频加载失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }

        // The list is cleared first so that a reload replaces the earlier frames instead of adding
        // to them.
        thumbs.clear();
        VideoUtils.extractFrames(videoPath, frameNum, startTimeMs, endTimeMs, new FrameCallback<Bitmap, Integer>() {
            @Override
            public void onResult(Bitmap result, Integer i) {
                // Null frames are skipped, so the strip can end up with fewer thumbnails than
                // frameNum. The callback index is ignored, so thumbnails appear in arrival order.
                // Each add is posted to the UI thread because the adapter reads this list there.
                if (result != null) {
                    TaskRunner.runOnUiThread("", new Runnable() {
                        @Override
                        public void run() {
                            thumbs.add(result);
                            thumbAdapter.notifyDataSetChanged();
                        }
                    }, 0);
                }
            }
        });
    }

    private Vibrator vibrator;
    private float dragStartX;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Raw screen coordinates are compared against the track's on-screen position, so the test
        // does not depend on how this view is scrolled.
        int[] location = new int[2];
        captionListView.getLocationOnScreen(location);
        float xx = event.getRawX();
        float yy = event.getRawY();
        // The strict comparisons leave the track's border pixels out. Returning true takes the
        // whole gesture away from the children, including the scroll view, so it reaches
        // onTouchEvent below.
        if (xx > location[0] && xx < location[0] + captionListView.getWidth() &&
                yy > location[1] && yy < location[1] + captionListView.getHeight()) {
            return true;
        }

        return super.onInterceptTouchEvent(event);
    }

    private Handler handler = new Handler();
    /**
     * This runs only if the finger stays on a clip for the system long-press timeout without
     * moving more than 20px. It switches the track into whole-track drag mode and vibrates once
     * for 100 ms when the device has a vibrator.
     */
    private Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            //开启整个轨道拖拽功能
            captionListView.setTotalDragEnable(true);
            captionListView.postInvalidate();
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(100);//振动一次
            }
        }
    };

    private RectF leftSliderRect;
    private RectF rightSliderRect;
    /**
     * These are copies of the clips taken at the press. Each move computes the new position from
     * these copies rather than from the already-moved clips.
     */
    private ArrayList<TimeClip> captionSnapshots = new ArrayList<>();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        float xMove = event.getRawX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // This flag is cleared only when the press hits neither a slider nor a clip. In
                // that case playback keeps running.
                boolean checkCaptionDrag = true;
                int[] captionListViewLocation = new int[2];
                captionListView.getLocationOnScreen(captionListViewLocation);
                if (x > captionListViewLocation[0] && x < captionListViewLocation[0] + captionListView.getWidth() &&
                        y > captionListViewLocation[1] && y < captionListViewLocation[1] + captionListView.getHeight()) {
                    dragStartX = xMove;
                    // The screen point is converted to track-local coordinates before the hit
                    // test. The result follows the dragMode convention: -2 is the left slider, -3
                    // the right slider, 0 or more a clip.
                    dragMode = captionListView.findTouchTarget(x - captionListViewLocation[0], y - captionListViewLocation[1]);
                    if (dragMode == -2) {
                        // The slider's rectangle at the moment of the press is kept, so each move
                        // offsets from this fixed start instead of from where the slider already
                        // is.
                        leftSliderRect = captionListView.getLeftSliderPos();
                    } else if (dragMode == -3) {
                        rightSliderRect = captionListView.getRightSliderPos();
                    } else if (dragMode > -1) {
                        handler.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                    } else {
                        checkCaptionDrag = false;
                    }
                    if (checkCaptionDrag) {
                        //字幕或滑块命中时暂停播放
                        pause();
                        dragListener.onPause();
                    }
                    // The snapshot is taken on every press inside the track, so the clip indexes
                    // line up with captions at the start of each gesture.
                    captionSnapshots.clear();
                    for (int i = 0; i < captions.size(); ++i) {
                        captionSnapshots.add(captions.get(i).copy());
                    }
                    // Consuming the press is what makes later moves and the release arrive here.
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The offset is measured from the X position at the press, not from the previous
                // event. For example, moving 30px and then 15px more gives 30 and then 45.
                float differenceMove = xMove - dragStartX;
                // A movement of more than 20px in either direction means the user is dragging, not
                // holding, so the pending long press is cancelled.
                if (Math.abs(differenceMove) > 20) {
                    handler.removeCallbacks(longPressTask);
                }
                if (dragMode == -2) {
                    // The new position is the slider's position at the press plus the offset. For
                    // example, a left edge of 200 with a finger movement of -50 moves the slider
                    // to 150.
                    captionListView.moveLeftSlider((int) (leftSliderRect.left + differenceMove));
                    if (changeListener != null) {
                        changeListener.onChange(captions);
                    }
                } else if (dragMode == -3) {
                    captionListView.moveRightSlider((int) (rightSliderRect.right + differenceMove));
                    if (changeListener != null) {
                        changeListener.onChange(captions);
                    }
                } else {
                    if (captionListView.isTotalDragEnable()) {
                        // Each clip is set to its snapshot value plus the pixel offset. A clip
                        // that started at frame 100 goes to 130 and then 145 as the offset grows
                        // from 30 to 45, not to 175. The listener gets the whole list on every
                        // move, not just on release.
                        for (int i = 0; i < captions.size(); ++i) {
                            TimeClip clip = captions.get(i);
                            clip.setStartFrame(captionSnapshots.get(i).getStartFrame() + (int) differenceMove);
                            clip.setEndFrame(captionSnapshots.get(i).getEndFrame() + (int) differenceMove);
                        }
                        captionListView.postInvalidate();
                        if (changeListener != null) {
                            changeListener.onChange(captions);
                        }
                    }
                    // On release the long press is cancelled and whole-track drag is switched off.
                    // The clips keep their shifted positions.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        handler.removeCallbacks(longPressTask);
                        //关闭整个轨道拖拽功能, 恢复原样
                        captionListView.setTotalDragEnable(false);
                    }
                }
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture turns off whole-track drag and redraws the track. The clip
                // positions are left as they are.
                handler.removeCallbacks(longPressTask);
                //关闭整个轨道拖拽功能, 恢复原样
                captionListView.setTotalDragEnable(false);
                captionListView.postInvalidate();
                break;
        }
        return super.onTouchEvent(event);
    }

    public void bindSubtitles(List<Subtitle> subtitles, CaptionChangeListener changeListener) {
        setSubtitles(subtitles);
        // The listener is stored after the clips are built; setSubtitles never calls it, and only
        // touch handling does.
        this.changeListener = changeListener;
    }

    public void setCaptionVisible(boolean caption) {
        if (caption) {
            captionListView.setVisibility(View.VISIBLE);
            View mainView = findViewById(R.id.main_view);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainView.getLayoutParams();
            // When captions are shown, the main area is 95dp high instead of 50dp, which leaves
            // the extra 45dp for the caption track.
            lp.height = ScreenUtils.dpToPx(getContext(), 95);
            mainView.setLayoutParams(lp);
        } else {
            captionListView.setVisibility(View.GONE);
            View mainView = findViewById(R.id.main_view);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainView.getLayoutParams();
            lp.height = ScreenUtils.dpToPx(getContext(), 50);
            mainView.setLayoutParams(lp);
        }
    }

    public void loadVideo(String videoPath, String audioPath) {
        this.videoPath = videoPath;
        this.audioPath = audioPath;
        if (!TextUtils.isEmpty(this.videoPath)) {
            mediaInfo = new MediaInfo(this.videoPath);
            if (!mediaInfo.prepare()) {
                return;
            }
            // The length in seconds is the longer of the video and audio streams. For example,
            // 12.5s becomes 12,500,000 microseconds, and the thumbnails are requested up to 12,500
            // ms.
            float duration = mediaInfo.vDuration > mediaInfo.aDuration ? mediaInfo.vDuration : mediaInfo.aDuration;
            durationUs = (long) (duration * 1000 * 1000);
            totalTimeView.setText(formatMicros(durationUs));

            // One thumbnail per two seconds, plus one. For example, 9.5s gives (int) 4.75 + 1 = 5
            // frames.
            int frameNum = (int) (duration / 2) + 1;
            int videoWidth = timeToPixels(durationUs);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) thumbList.getLayoutParams();
            lp.width = videoWidth;
            lp.leftMargin = ScreenUtils.getScreenWidth(getContext()) / 2;
            lp.rightMargin = ScreenUtils.getScreenWidth(getContext()) / 2;
            thumbList.setLayoutParams(lp);

            loadThumbs(getContext(), this.videoPath, frameNum, 0L, durationUs / 1000);
            thumbAdapter.notifyDataSetChanged();
        } else if (!TextUtils.isEmpty(this.audioPath)) {
            mediaInfo = new MediaInfo(this.audioPath);
            if (!mediaInfo.prepare()) {
                return;
            }
            float duration = mediaInfo.aDuration;
            durationUs = (long) (duration * 1000 * 1000);
            totalTimeView.setText(formatMicros(durationUs));
            int frameNum = (int) (duration / 2) + 1;

            int videoWidth = timeToPixels(durationUs);
            LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) thumbList.getLayoutParams();
            listParams.width = videoWidth;
            listParams.leftMargin = ScreenUtils.getScreenWidth(getContext()) / 2;
            listParams.rightMargin = ScreenUtils.getScreenWidth(getContext()) / 2;
            thumbList.setLayoutParams(listParams);

            // Audio has no frames, so integer placeholders 0 to frameNum-1 give the adapter the
            // same item count a video of that length would have.
            thumbs.clear();
            for (int i = 0; i < frameNum; ++i) {
                thumbs.add(i);
            }
            thumbAdapter.notifyDataSetChanged();
            int paddingLeft = ScreenUtils.getScreenWidth(getContext()) / 2;
            int paddingRight = ScreenUtils.getScreenWidth(getContext()) / 2;
            View listContainer = findViewById(R.id.list_container);
            FrameLayout.LayoutParams frameContainerLp = (FrameLayout.LayoutParams) listContainer.getLayoutParams();
            // The container and the caption track are widened to the strip width plus both
            // half-screen paddings. For example, 2000px on a 1080px screen gives 2000 + 540 + 540
            // = 3080px.
            frameContainerLp.width = videoWidth + paddingLeft + paddingRight;
            listContainer.setLayoutParams(frameContainerLp);

            LinearLayout.LayoutParams captionLp = (LinearLayout.LayoutParams) captionListView.getLayoutParams();
            captionLp.width = videoWidth + paddingLeft + paddingRight;
            captionListView.setPaddingLeft(paddingLeft);
            captionListView.setLayoutParams(captionLp);
        }
        // start() is also reached when both paths are empty. An early return happens only when
        // prepare() fails.
        start();
    }

    public void setSubtitles(List<Subtitle> srtList) {
        captions.clear();
        // frameRate is a static field, so this value is shared by every TimeClip. It is assigned
        // before any clip gets its times.
        TimeClip.frameRate = getWidthPerSecond();
        for (int i = 0; i < srtList.size(); ++i) {
            Subtitle srt = srtList.get(i);
            // Foreign subtitles never enter the track, so they cannot be dragged or removed here.
            if (srt.isforeign()) {
                continue;
            }
            TimeClip timeClip = new TimeClip();
            timeClip.setPath(srt.getId());
            // Line breaks are stripped so each label is a single line of text.
            timeClip.setLabel(srt.getText().replace("\n", ""));
            timeClip.setStartMs(srt.getStartTimeMs());
            timeClip.setEndMs(srt.getEndTimeMs());
            captions.add(timeClip);
        }
        captionListView.setCaptions(captions);
    }

    public interface CaptionChangeListener {
        void onChange(ArrayList<TimeClip> timeClips);
    }
}
