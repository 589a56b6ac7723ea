/*
 * Lets the user choose where a fixed-length segment starts inside a single scene, then returns the
 * trimmed scene to the caller. The scene, the required length and a start position arrive as
 * intent extras. onCreate rejects bad input, initViews wires the timeline scroll view, thumbnail
 * strip and player together, and init builds the VirtualVideo and jumps to the start position.
 * While the video plays, player position callbacks move the timeline; user scrolls seek the player
 * only while it is paused. Saving sets the first media's time range to the current position plus
 * the required length and returns the scene as the activity result.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.cache.CacheManager2;
import com.vecore.PlayerControl;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.exception.InvalidStateException;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.edit.callback.PositionListener;

import app.media.VideoSnapshotManager;
import app.media.TimeUtils;
import app.media.EffectCache;
import app.media.PathUtils2;
import app.media.CacheHolder;
import app.media.TimelineConstants;

public class TrimFixedActivity extends BaseActivity {
    private TextView trimTimeText;        // 裁剪时长
    private TextView totalTimeText;      // 总时长
    private TextView currentTimeText;     // 当前的时长
    private ImageView playButton;          // 播放键

    private ThumbHorizontalScrollView timelineScrollView;
    private ThumbNailLineGroup thumbnailGroup;   // 时间轴
    /**
     * Filled by the thumbnail group through registerPositionListener, keyed by each listener's
     * hashCode; updateCurrentTime pushes every new position to all of them.
     */
    private final SparseArray<PositionListener> positionListeners = new SparseArray<>();   // 时间监听

    private VirtualVideoView videoView;         // 播放的View
    private VirtualVideo virtualVideo;
    private final ArrayList<Scene> scenes = new ArrayList<>();     // scene列表大小为1
    /**
     * Set from the scene durations in rebuildVideo and replaced with the built video's duration in
     * onPlayerPrepared; seekTo clamps to it, and updateCurrentTime and onSure compare the segment
     * end against it.
     */
    private int totalDuration;                                         // 项目总时长
    private float trimDuration;                                        // 裁剪的时长 （规定时长）
    /**
     * Position from the "start_time" extra, default 0; init seeks the player to it and
     * scrollToStart moves the timeline to it.
     */
    private int startTime;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim_fixed);
        Intent intent = getIntent();
        Scene scene = intent.getParcelableExtra("intent_extra_scene");
        trimDuration = intent.getFloatExtra("duration", -1.0f);
        startTime = intent.getIntExtra("start_time", 0);
        // Finishes with no result when the scene is missing, when the length extra is absent (it
        // then reads -1) or negative, or when it exceeds the scene; e.g. a length of 3.0 against a
        // 2.5 scene closes the screen.
        if (scene == null || trimDuration < 0 || trimDuration > scene.getDuration()) {
            finish();
            return;
        }
        // onSure later reads index 0 of this list, and the same list is handed to the thumbnail
        // group and to the player.
        scenes.add(scene);
        initViews();
        init();
    }

    private void initViews() {
        TextView exportBtn = findView(R.id.btnExport);
        exportBtn.setVisibility(View.VISIBLE);
        TextView titleView = findView(R.id.tvTitle);
        titleView.setText(getString(R.string.preview_trim));
        titleView.setVisibility(View.VISIBLE);
        findView(R.id.btnClose).setOnClickListener(TrimFixedActivity.this::onCloseClick);
        exportBtn.setText(getString(R.string.save));
        findView(R.id.btnExport).setOnClickListener(TrimFixedActivity.this::onSaveClick);

        timelineScrollView = findView(R.id.hsv_timeline);
        thumbnailGroup = findView(R.id.thumbnail);
        videoView = findView(R.id.vvp_video);
        trimTimeText = findView(R.id.tv_trim_time);
        totalTimeText = findView(R.id.tv_total_time);
        currentTimeText = findView(R.id.tv_current_time);
        playButton = findView(R.id.btn_play);

        playButton.setOnClickListener(this::onPlayClick);
        //时间轴监听
        timelineScrollView.setScrollViewListener((what, b1, b2) -> onTimelineScroll(what, b1, b2));
        //视频播放监听
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float position) {
                // Each playback tick reloads thumbnails, scrolls the timeline to the converted
                // position without user flags, and refreshes the time label and listeners.
                thumbnailGroup.startLoadPicture(1);
                int time = TimeUtils.s2ms(position);
                timelineScrollView.appScrollTo(timelineScrollView.getScrollX(time), false);
                updateCurrentTime(time);
            }

            @Override
            public void onPlayerCompletion() {
                playButton.setImageResource(R.drawable.btn_edit_play);
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                return super.onPlayerError(what, extra);
            }

            @Override
            public void onPlayerPrepared() {
                // Overwrites the sum from rebuildVideo with the built video's own duration before
                // thumbnails load and the total label is set.
                totalDuration = TimeUtils.s2ms(virtualVideo.getDuration());
                thumbnailGroup.startLoadPicture(scenes);
                totalTimeText.setText(formatTime(totalDuration));
            }
        });
        thumbnailGroup.setBase(true);
        // Apart from scene and scroll accessors and position listener bookkeeping, the only
        // callbacks with effect are long press and long sort, which pause, and onSeekTo, which
        // seeks; the others are empty or return fixed defaults.
        thumbnailGroup.setListener(new ThumbNailLineGroup.OnThumbNailListener() {
            @Override
            public ArrayList<Float> getTimeList() {
                return null;
            }

            @Override
            public boolean isCanvasCover() {
                return false;
            }

            @Override
            public void onMute(boolean ismute) {

            }

            @Override
            public CaptionLiteObject getCover() {
                return null;
            }

            @Override
            public MediaObject getEnding() {
                return null;
            }

            @Override
            public void onLoad(int pos, boolean all) {

            }

            @Override
            public void onLongUp(boolean click, int pos) {

            }

            @Override
            public void onSaveMediaStep(String outputPath, int index) {

            }

            @Override
            public boolean onLongBegin(int pos) {
                pause();
                return false;
            }

            @Override
            public void onTransition(int index) {

            }

            @Override
            public void onSaveDraft(int step) {
            }

            @Override
            public void onLongSort(int sindex, int dindex) {
                pause();
            }

            @Override
            public void onSeekTo(int time) {
                seekTo(time);
            }

            @Override
            public void onEnding() {
            }

            @Override
            public void onClickCover() {
            }

            @Override
            public boolean isShowMenu() {
                return true;
            }

            @Override
            public void onScene(int pos) {

            }

            @Override
            public void registerPositionListener(PositionListener listener) {
                if (positionListeners != null) {
                    // A listener whose hashCode equals a stored key takes that slot, and
                    // unregister removes whatever sits under the key.
                    positionListeners.append(listener.hashCode(), listener);
                }
            }

            @Override
            public void unregisterPositionListener(PositionListener listener) {
                if (positionListeners != null) {
                    positionListeners.remove(listener.hashCode());
                }
            }

            @Override
            public int getIndexStartTime(int position) {
                return 0;
            }

            @Override
            public List<Scene> getSceneList() {
                return scenes;
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return timelineScrollView;
            }
        });
    }

    private void scrollToStart() {
        // Converts startTime to a scroll offset through the scroll view, so it needs the duration
        // and line width that updateTimeline has set.
        timelineScrollView.appScrollTo(timelineScrollView.getScrollX(startTime), false);
    }

    private void onCloseClick(View view) {
        onBackPressed();
    }

    private void onSaveClick(View view) {
        onSure();
    }

    private void onPlayClick(View view) {
        togglePlay();
    }

    /**
     * b1 pauses playback first; seeking only happens when not playing, so during playback the
     * timeline follows the player instead of driving it. b2 chooses seek-style thumbnail loading
     * over mode 2.
     */
    private void onTimelineScroll(int what, boolean b1, boolean b2) {
        if (b1) pause();
        if (!isPlaying()) {
            seekTo(timelineScrollView.getProgress());
            if (b2) {
                thumbnailGroup.startLoadPictureSeek();
            } else {
                thumbnailGroup.startLoadPicture(2);
            }
            updateCurrentTime(getCurrentPosition());
        }
    }

    /**
     * Reuses the VirtualVideo if one exists, otherwise creates it, then re-adds every scene and
     * sums their converted durations. A build failure is only printed, and the timeline is still
     * sized from the summed duration.
     */
    private void rebuildVideo() {
        if (videoView == null) return;
        if (virtualVideo == null) {
            virtualVideo = new VirtualVideo();
        } else {
            virtualVideo.reset();
        }
        videoView.reset();
        totalDuration = 0;
        for (Scene scene : scenes) {
            virtualVideo.addScene(scene);
            totalDuration += TimeUtils.s2ms(scene.getDuration());
        }
        try {
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
        updateTimeline(totalDuration);
    }

    private void updateCurrentTime(int time) {
        currentTimeText.setText(formatTime(time));
        // Turns red when the segment would run past the end; e.g. position 2.0 s plus length 3.0
        // against a 4.0 s total gives 5.0 > 4.0, so red, while position 1.0 gives exactly 4.0 and
        // stays white.
        if (TimeUtils.ms2s(time) + trimDuration > TimeUtils.ms2s(totalDuration)) {
            currentTimeText.setTextColor(Color.RED);
        } else {
            currentTimeText.setTextColor(Color.WHITE);
        }
        if (positionListeners == null) return;
        for (int i = 0; i < positionListeners.size(); i++) {
            positionListeners.valueAt(i).onGetPosition(time);
        }
    }

    private void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    /**
     * Line width is the duration in seconds divided by THUMB_DURATION times THUMB_WIDTH, rounded
     * up, so a video twice THUMB_DURATION long gets a line twice THUMB_WIDTH wide.
     */
    private void updateTimeline(int totalTime) {
        DisplayMetrics dm = CoreUtils.getMetrics(this);
        int width = dm.widthPixels;
        int lineWidth = (int) Math.ceil(
                (TimeUtils.ms2s(totalTime) / TimelineConstants.THUMB_DURATION) * TimelineConstants.THUMB_WIDTH);
        timelineScrollView.setDuration(totalTime);
        timelineScrollView.setLineWidth(lineWidth);
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) thumbnailGroup.getLayoutParams();
        // The thumbnail group is made one screen width wider than the time line itself.
        layoutParams.width = width + lineWidth;
        thumbnailGroup.setLayoutParams(layoutParams);
    }

    private void stopVideo() {
        if (videoView != null && virtualVideo != null) {
            videoView.stop();
        }
    }

    /**
     * Order matters: the caches are initialised before thumbnails are requested, and rebuildVideo
     * must set totalDuration before seekTo, which would otherwise clamp startTime to 0.
     */
    private void init() {
        CacheManager2.getInstance().init(PathUtils2.getCachePath());
        CacheHolder.getInstance().init();
        trimTimeText.setText(String.format(Locale.CANADA, "+%.1fs", trimDuration));
        thumbnailGroup.setSceneList(scenes);
        rebuildVideo();
        seekTo(startTime);
        // Posted to the view's message queue rather than run now, so the scroll happens after the
        // width change from updateTimeline has been applied.
        timelineScrollView.post(this::scrollToStart);
    }

    private void onSure() {
        // Segment end in seconds; e.g. position 1500 converted to 1.5 plus a length of 2.0 gives
        // 3.5, accepted only if the total is at least 3.5.
        float time = TimeUtils.ms2s(getCurrentPosition()) + trimDuration;
        if (time > TimeUtils.ms2s(totalDuration)) {
            showToast2(getString(R.string.fixed_short));
            return;
        }
        Scene scene = scenes.get(0);
        // Mutates the first media of the first scene in place, setting its range to start and end
        // seconds.
        MediaObject mediaObject = scene.getAllMedia().get(0);
        mediaObject.setTimeRange(TimeUtils.ms2s(getCurrentPosition()), time);
        Intent intent = new Intent();
        // Returned under the same key the scene arrived with in onCreate.
        intent.putExtra("intent_extra_scene", scene);
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    private void pause() {
        if (videoView == null) return;
        videoView.pause();
        playButton.setImageResource(R.drawable.btn_edit_play);
    }

    private void seekTo(int time) {
        // Clamps into 0..totalDuration; e.g. -50 becomes 0 and 9000 with a 6000 total becomes
        // 6000.
        time = Math.max(0, Math.min(time, totalDuration));
        if (videoView != null) {
            videoView.seekTo(TimeUtils.ms2s(time));
        }
    }

    private void start() {
        if (videoView == null) return;
        // Within 100 of the end counts as finished, so playback restarts from 0 and the timeline
        // is scrolled back too.
        if (Math.abs(getCurrentPosition() - totalDuration) < 100) {
            seekTo(0);
            timelineScrollView.appScrollTo(timelineScrollView.getScrollX(0), false);
        }
        videoView.start();
        playButton.setImageResource(R.drawable.btn_edit_pause);
    }

    public int getCurrentPosition() {
        if (videoView != null) {
            return TimeUtils.s2ms(videoView.getCurrentPosition());
        }
        return 0;
    }

    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopVideo runs first because it requires both objects to be non-null; they are released
        // and nulled only afterwards, then the shared caches initialised in init are released.
        stopVideo();
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        if (thumbnailGroup != null) {
            thumbnailGroup.recycler();
        }
        CacheHolder.getInstance().release();
        CacheManager2.getInstance().release();
        VideoSnapshotManager.getInstance().release();
        EffectCache.getInstance().release();
    }
}
