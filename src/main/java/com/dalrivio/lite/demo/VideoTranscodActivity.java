/*
 * Previews the single-media scene passed in the launching intent, then lets the user choose an
 * output format, a trimmed time range and an output height, and exports the trimmed clip with a
 * captured cover image. onCreate builds the views, wires the player listener and calls
 * prepareVideo, whose build leads to onPlayerPrepared, which sizes the progress bar and the trim
 * bar. Three tabs switch between the format list, the trim panel and the quality panel, and the
 * trim panel's range and thumbnails are set up on its first opening. UI positions are kept in
 * milliseconds and converted to seconds at each player call. Export reads the trim range,
 * outputHeight and format choice at the moment it runs.
 */
package com.dalrivio.lite.demo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vecore.PlayerControl;
import com.vecore.VECore;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.exception.InvalidStateException;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.VideoConfig;
import com.vecore.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.pelvovik.manager.ExportConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.ExportCoverDialog;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.lite.demo.adapter.FormatAdapter;
import com.dalrivio.lite.ui.extrangseekbar.InterceptToolTrimRangeSeekbarPlus;
import com.dalrivio.publik.ui.VideoThumbNailAlterView;
import com.dalrivio.publik.ui.extrangseekbar.RangSeekBarBase;
import com.dalrivio.publik.utils.SceneBuilder;
import com.dalrivio.publik.utils.DialogUtils;
import app.media.BitmapCapture;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.dalrivio.publik.utils.TimeUtils;

import callback.OnItemClickListener;

import java.util.ArrayList;

/**
 * 视频转码页面，实现转码时的预览、裁切（刷选）、格式与质量选择，并导出转码视频
 */
public class VideoTranscodActivity extends LiteBaseActivity {
    private VirtualVideoView previewView; //转码时预览
    private PreviewFrameLayout playerContainer; //转码预览容器
    /**
     * Project that prepareVideo builds into previewView; onDestroy releases it and sets it to
     * null.
     */
    private VirtualVideo transcodeVideo; //转码工程
    /**
     * Scene from the launching intent; its first media item supplies the path, width and height
     * used for preview sizing and export, so it must hold at least one media object.
     */
    private Scene scene;
    private TextView currentPosText;
    private TextView durationText;
    private SeekBar progressSeekBar;
    private ImageView playStateIcon, playIcon;

    private InterceptToolTrimRangeSeekbarPlus trimSeekBar; //视频裁剪（刷选）
    private VideoThumbNailAlterView thumbnailView;
    private TextView frontTimeText, behindTimeText, remainDurationText;
    private LinearLayout trimLayout;
    private LinearLayout qualityLayout;
    private TextView lowQualityText, midQualityText, highQualityText;

    private RadioButton formatTab, trimTab, qualityTab;
    private RecyclerView formatRecycler;
    private FormatAdapter formatAdapter;
    private boolean seekingEnd;

    private final ArrayList<String> formatNames = new ArrayList<>();
    /**
     * Starts at 0 to match the adapter's initial check at position 0, and is rewritten only by the
     * format list's click listener.
     */
    private int formatIndex = 0; // 转码格式
    /**
     * Cleared on the first opening of the trim tab, so the range setup and thumbnail load run
     * once.
     */
    private boolean trimNotInitialized = true;

    /**
     * In milliseconds; onResume sets it to -1 once used, and a value of 0 or less skips the
     * restore.
     */
    private int savedPosition; // 保存onResume恢复播放位置
    /**
     * Height passed to VideoConfig.setAspectRatio at export; the quality handlers set 480, 720 or
     * 1080, and the default of 1080 matches the preselected high label.
     */
    private int outputHeight = 1080;

    /**
     * 重置视频播放
     */
    private void resetPlayback() {
        // Called on playback completion: rewinds the player and progress bar to 0 and puts both
        // play controls back to their play icons.
        seekPreview(0);
        progressSeekBar.setProgress(0);
        playStateIcon.setImageResource(R.drawable.veliteuisdk_btn_play);
        playIcon.setImageResource(R.drawable.vepub_btn_edit_play);
    }

    /**
     * 播放/暂停切换
     */
    private void togglePlayback() {
        if (previewView.isPlaying()) {
            pauseVideo();
        } else {
            startPlayback();
        }
    }

    /**
     * SeekBar播放
     *
     * @param progress
     */
    private void seekPreview(int progress) {
        // progress is in milliseconds from a SeekBar or the trim bar, while the player takes
        // seconds, so 1500 becomes 1.5; the time label is set right away instead of waiting for
        // the next position callback.
        previewView.seekTo(MiscUtils.ms2s(progress));
        currentPosText.setText(getPositionText(progress));
    }

    /**
     * 刷选时间
     *
     * @param leftValue
     * @param rightValue
     */
    private void updateTrimTimes(long leftValue, long rightValue) {
        // Both ends go through formatMillis, which shows negative values as zero.
        frontTimeText.setText(formatMillis(leftValue));
        behindTimeText.setText(formatMillis(rightValue));
        // The shown remaining length is the selected span. A 2000..2400 ms
        // selection therefore shows 0.4 s.
        remainDurationText.setText(formatMillis(rightValue - leftValue));
    }

    private void startPlayback() {
        // Only the bottom play icon switches to pause here; playStateIcon keeps its image.
        previewView.start();
        playIcon.setImageResource(R.drawable.vepub_btn_edit_pause);
    }

    private void loadThumbnails() {
        // Adding 0.0f forces float division, so a 1920x1080 preview gives about 1.78 instead of 1.
        float aspectRatio = (previewView.getVideoWidth() + 0.0f) / previewView.getVideoHeight();
        // The thumbnail strip gets its own VirtualVideo holding the same scene, so it does not
        // share transcodeVideo, which drives the preview.
        VirtualVideo sceneVirtualVideo = new VirtualVideo();
        thumbnailView.setLoadEnabled(true);
        attachScene(sceneVirtualVideo);
        thumbnailView.setVirtualVideo(aspectRatio, sceneVirtualVideo);
        thumbnailView.startLoad();

    }

    private void attachScene(VirtualVideo video) {
        video.addScene(scene);
    }

    /**
     * Clears selection and background on all three quality labels; each quality handler calls this
     * before marking its own label, so one label stays highlighted.
     */
    private void resetQualityTabs() {
        lowQualityText.setSelected(false);
        midQualityText.setSelected(false);
        highQualityText.setSelected(false);
        lowQualityText.setBackground(getResources().getDrawable(R.drawable.vepub_format_text_bg_transparent));
        midQualityText.setBackground(getResources().getDrawable(R.drawable.vepub_format_text_bg_transparent));
        highQualityText.setBackground(getResources().getDrawable(R.drawable.vepub_format_text_bg_transparent));
    }

    /**
     * Removes bold from all three tabs so each tab handler can bold only the tab it shows.
     */
    private void resetTabFonts() {
        formatTab.setTypeface(null);
        trimTab.setTypeface(null);
        qualityTab.setTypeface(null);
    }

    /**
     * 转码生成视频
     */
    private void startTranscode() {
        // The export timeline is rebuilt from the source path below, apart from the preview
        // project.
        previewView.pause();
        // The dialog's provider builds a fresh scene with one MediaObject from the first media's
        // path, trimmed to the trim bar's selection converted from ms to seconds, e.g. 2000..8000
        // ms becomes 2..8 s; an InvalidArgumentException is only printed and the scene is then not
        // added.
        final ExportCoverDialog dialog = new ExportCoverDialog(this, new ExportCoverDialog.VideoSceneProvider() {
            @Override
            public void build(VirtualVideo video) {
                try {
                    Scene scene = VirtualVideo.createScene();
                    MediaObject mediaObject = new MediaObject(VideoTranscodActivity.this.scene
                            .getAllMedia().get(0).getMediaPath());
                    mediaObject.setTimeRange(TimeUtils.toSeconds(trimSeekBar.getSelectedMinValue()), TimeUtils.toSeconds(trimSeekBar.getSelectedMaxValue()));
                    scene.addMedia(mediaObject);
                    video.addScene(scene);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
        final VideoConfig config = new VideoConfig();
        // Width over height uses float division, so a 1280x720 source at the default height of
        // 1080 gives a ratio of about 1.78.
        config.setAspectRatio(outputHeight, scene.getAllMedia().get(0).getWidth() / (float) (scene.getAllMedia().get(0).getHeight()));
        config.setBackgroundColor(Color.BLACK);
        // The cover bitmap is captured in onBackground at the preview's size from the same trimmed
        // scene, and onEnd hands whatever was stored in bitmap to the dialog's export.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            Bitmap bitmap = null;

            @Override
            public void onBackground() {
                bitmap = BitmapCapture.capture(VideoTranscodActivity.this, previewView.getVideoWidth(), previewView.getVideoHeight(), new SceneBuilder() {
                    @Override
                    public void build(VirtualVideo video) {
                        try {
                            Scene scene = VirtualVideo.createScene();
                            MediaObject mediaObject = new MediaObject(VideoTranscodActivity.this.scene
                                    .getAllMedia().get(0).getMediaPath());
                            mediaObject.setTimeRange(TimeUtils.toSeconds(trimSeekBar.getSelectedMinValue()), TimeUtils.toSeconds(trimSeekBar.getSelectedMaxValue()));
                            scene.addMedia(mediaObject);
                            video.addScene(scene);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // The format name comes from the adapter's checked index, while formatIndex is the
                // value set by the list's click listener; both are read when export starts, not
                // when chosen.
                dialog.export(exportParams, config, formatNames.get(formatAdapter.getCheckedIndex()), formatIndex, bitmap);
            }
        });

    }

    private void prepareVideo() {
        // Shows a loading dialog that onPlayerPrepared or onPlayerError dismisses, pauses
        // playback, then resets transcodeVideo before adding the scene and building it into
        // previewView.
        DialogUtils.showLoading(this, R.string.veliteuisdk_loading);
        pauseVideo();
        transcodeVideo.reset();
        attachScene(transcodeVideo);
        try {
            transcodeVideo.build(previewView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }

    }
    private String formatTime(int i) {
        // Negative times are clamped to 0 before formatting, so -250 is shown as zero.
        return TimeFormatUtils.format(Math.max(0, i), true, true);
    }

    private String formatMillis(long i) {
        // Narrowing cast to int; millisecond values up to about 24 days fit.
        return formatTime((int) i);
    }

    /**
     * 添加格式
     */
    private void setupFormatList() {
        // Clearing first keeps the list at six entries if this runs again; the order below defines
        // the adapter positions the click listener maps to formatIndex.
        formatNames.clear();
        formatNames.add(getResources().getString(R.string.vepub_transcod_MP4));
        formatNames.add(getResources().getString(R.string.vepub_transcod_MOV));
        formatNames.add(getResources().getString(R.string.vepub_transcod_ASF));
        formatNames.add(getResources().getString(R.string.vepub_transcod_3GP));
        formatNames.add(getResources().getString(R.string.vepub_transcod_MKV));
        formatNames.add(getResources().getString(R.string.vepub_transcod_WMV));
        formatRecycler = (RecyclerView) findView(R.id.rcFormat);
        LinearLayoutManager layoutManagerLarge = new LinearLayoutManager(this);
        layoutManagerLarge.setOrientation(LinearLayoutManager.HORIZONTAL);
        formatRecycler.setLayoutManager(layoutManagerLarge);
        formatAdapter = new FormatAdapter(this);
        // Position 0 is checked at start, matching formatIndex's initial 0.
        formatAdapter.setData(formatNames, 0);
        formatAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                // 第一项之后的格式索引整体偏移 3
                if (position == 0) {
                    formatIndex = 0;
                } else {
                    // e.g. tapping position 1 stores 4 and position 5 stores 8, while position 0
                    // stores 0.
                    formatIndex = position + 3;
                }
            }
        });
        formatRecycler.setAdapter(formatAdapter);
    }

    private void setupPlayerListener() {
        previewView.setOnPlaybackListener(new PlayerControl.PlayerListener() {

            @Override
            public void onPlayerPrepared() {
                // Dismisses the loading dialog from prepareVideo, then sizes the progress bar and
                // trim bar in ms, e.g. 12.5 s becomes 12500, and shows the whole clip as the
                // initial trim span.
                DialogUtils.dismiss();
                int duration = MiscUtils.s2ms(previewView.getDuration());
                progressSeekBar.setMax(duration);
                trimSeekBar.setDuration(duration);
                updateTrimTimes(0, duration);
                durationText.setText(getPositionText(duration));
                currentPosText.setText(getPositionText(0));
                onPreviewPrepared();
            }

            @Override
            public boolean onPlayerError(int p1, int p2) {
                Log.e(TAG, "onPlayerError: " + p1 + " extra:" + p2);
                DialogUtils.dismiss();
                VideoTranscodActivity.this.showHint(R.string.veliteuisdk_preview_error);
                return false;
            }

            @Override
            public void onPlayerCompletion() {
                resetPlayback();
            }

            @Override
            public void onGetCurrentPosition(float p1) {
                // The position arrives in seconds and is converted to ms to drive the time label,
                // the progress bar and the trim bar's cursor.
                int now = MiscUtils.s2ms(p1);
                currentPosText.setText(getPositionText(now)); //设置当前时间点
                progressSeekBar.setProgress(now);
                if (now >= trimSeekBar.getSelectedMaxValue()) { // 播放到刷选右侧时，回到刷选起点
                    // Reaching the selection's right edge pauses through onPause, which also
                    // stores the current position, then shows and seeks to the left edge; with a
                    // 2000..6000 ms selection, a callback at 6000 stops playback and rewinds to
                    // 2000.
                    VideoTranscodActivity.this.onPause();
                    VideoTranscodActivity.this.currentPosText.setText(VideoTranscodActivity.this.getPositionText((int) VideoTranscodActivity.this.trimSeekBar.getSelectedMinValue()));
                    VideoTranscodActivity.this.previewView.seekTo(TimeUtils.toSeconds(VideoTranscodActivity.this.trimSeekBar.getSelectedMinValue()));
                    VideoTranscodActivity.this.trimSeekBar.setProgress(VideoTranscodActivity.this.trimSeekBar.getSelectedMinValue());
                } else {
                    // Inside the selection the trim bar's cursor just follows playback.
                    VideoTranscodActivity.this.trimSeekBar.setProgress(now);
                }
            }
        });
    }

    private void pauseVideo() {
        // Pauses only when playing but always resets the icon, so it can be called in any state to
        // show the play icon.
        if (previewView.isPlaying()) {
            previewView.pause();
        }
        playIcon.setImageResource(R.drawable.vepub_btn_edit_play);
    }

    /**
     * 设置质量
     */
    private void setupQualityViews() {
        // The high label is preselected to match outputHeight's default of 1080.
        qualityLayout = (LinearLayout) findView(R.id.llQuality);
        lowQualityText = (TextView) findView(R.id.tvLow);
        midQualityText = (TextView) findView(R.id.tvIn);
        highQualityText = (TextView) findView(R.id.tvHigh);
        highQualityText.setSelected(true);
        highQualityText.setBackground(getResources().getDrawable(R.drawable.vepub_format_text_bg_orange));

        lowQualityText.setOnClickListener(this::onLowQualityClick);
        midQualityText.setOnClickListener(this::onMidQualityClick);
        highQualityText.setOnClickListener(this::onHighQualityClick);
    }

    /**
     * 进行裁切视频帧
     */
    private void setupTrimViews() {
        // Move mode is on and rangeListener gets the touch and value callbacks; the duration and
        // selected range are set later by onPlayerPrepared and the first trim-tab opening.
        trimLayout = (LinearLayout) findView(R.id.llTrim);
        thumbnailView = (VideoThumbNailAlterView) findView(R.id.split_videoview);
        frontTimeText = (TextView) findView(R.id.tvInterceptFrontTime);
        behindTimeText = (TextView) findView(R.id.tvInterceptBehindTime);
        remainDurationText = (TextView) findView(R.id.tvRemainDuration);
        trimSeekBar = (InterceptToolTrimRangeSeekbarPlus) findView(R.id.m_extRangeSeekBar);
        trimSeekBar.setHorizontalFadingEdgeEnabled(false);
        trimSeekBar.setMoveMode(true);
        trimSeekBar.setOnRangSeekBarChangeListener(rangeListener);
    }

    private void setupPlayerViews() {
        VECore.setGlobalFilterFeatherX(0);
        playerContainer = (PreviewFrameLayout) findView(R.id.rlPlayerContainer);
        currentPosText = (TextView) findView(R.id.tvEditorCurrentPos);
        durationText = (TextView) findView(R.id.tvEditorDuration);
        progressSeekBar = (SeekBar) findView(R.id.sbEditor);
        playStateIcon = (ImageView) findView(R.id.ivPlayerState);
        previewView = (VirtualVideoView) findView(R.id.epvPreview);
        /**
         * 返回按钮
         */
        findView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                onBackPressed();
            }
        });
        setTitleText(R.string.veliteuisdk_video_transcoding);
        // Made clickable so taps anywhere on the preview area reach playClickListener.
        playerContainer.setClickable(true);

        /**
         * 播放状态图标，点击播放/暂停
         */
        findView(R.id.ivPlayerState).setOnClickListener(playClickListener);
        /**
         * 整个播放预览区，添加点击事件，点击播放/暂停
         */
        playerContainer.setOnClickListener(playClickListener);
        /**
         * 播放进度，拖动播放
         */
        progressSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // The container takes the first media's width over height, e.g. 720x1280 gives 0.5625;
        // onCreate only checks scene for null, so this needs at least one media item.
        MediaObject mediaObject = scene.getAllMedia().get(0);
        final float videoRatio = mediaObject.getWidth() / (mediaObject.getHeight() + 0.0f);
        playerContainer.setAspectRatio(videoRatio);
        /**
         * 播放控制图标，点击播放/暂停
         */
        playIcon = (ImageView) findView(R.id.ivPlay);
        playIcon.setOnClickListener(this::onPlayClick);

        formatTab = (RadioButton) findView(R.id.rbTranscodFormat);
        trimTab = (RadioButton) findView(R.id.rbTranscodTrim);
        qualityTab = (RadioButton) findView(R.id.rbTranscodQuality);
        // The format tab starts bold because the format list is the panel visible at start.
        formatTab.setTypeface(Typeface.DEFAULT_BOLD);
        formatTab.setOnClickListener(this::showFormatTab);    //格式转换
        trimTab.setOnClickListener(this::showTrimTab);        //裁切视频
        qualityTab.setOnClickListener(this::showQualityTab);  //质量调节

    }

    private void onLowQualityClick(View view) {
        resetQualityTabs();
        lowQualityText.setSelected(true);
        lowQualityText.setBackground(getResources().getDrawable(R.drawable.vepub_format_text_bg_orange));
        // Export then uses a height of 480 with the source's aspect ratio.
        outputHeight = 480;
    }

    private void onMidQualityClick(View view) {
        resetQualityTabs();
        midQualityText.setSelected(true);
        midQualityText.setBackground(getResources().getDrawable(R.drawable.vepub_format_text_bg_orange));
        outputHeight = 720;
    }

    private void onHighQualityClick(View view) {
        resetQualityTabs();
        highQualityText.setSelected(true);
        highQualityText.setBackground(getResources().getDrawable(R.drawable.vepub_format_text_bg_orange));
        outputHeight = 1080;
    }

    private void onPlayClick(View view) {
        togglePlayback();
    }

    //格式转换
    private void showFormatTab(View view) {
        resetTabFonts();
        formatTab.setTypeface(Typeface.DEFAULT_BOLD);
        formatRecycler.setVisibility(View.VISIBLE);
        qualityLayout.setVisibility(View.GONE);
        trimLayout.setVisibility(View.GONE);
    }

    //裁切视频帧
    private void showTrimTab(View view) {
        resetTabFonts();
        trimTab.setTypeface(Typeface.DEFAULT_BOLD);
        // The first opening posts the range setup to the trim bar's queue and sends message 106 so
        // the handler loads thumbnails; later openings only switch panel visibility.
        if (trimNotInitialized) {
            trimNotInitialized = false;
            trimSeekBar.post(new Runnable() {
                @Override
                public void run() {
                    // Duration is read again from the player in ms and the whole clip is selected,
                    // e.g. a 30 s video gives 0..30000.
                    int duration = MiscUtils.s2ms(previewView.getDuration());
                    trimSeekBar.setDuration(duration);
                    trimSeekBar.setSelectedRange(0, duration);
                }
            });
            progressHandler.sendEmptyMessage(106);
        }
        formatRecycler.setVisibility(View.GONE);
        trimLayout.setVisibility(View.VISIBLE);
        qualityLayout.setVisibility(View.GONE);
    }

    //质量调节
    private void showQualityTab(View view) {
        resetTabFonts();
        qualityTab.setTypeface(Typeface.DEFAULT_BOLD);
        formatRecycler.setVisibility(View.GONE);
        trimLayout.setVisibility(View.GONE);
        qualityLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 点击播放暂停
     */
    private final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same toggle as togglePlayback, shared by the state icon and the preview container.
            if (previewView.isPlaying()) {
                pauseVideo();
            } else {
                startPlayback();
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Remembers whether playback was running when the drag began, so onStopTrackingTouch
        // resumes only in that case.
        private boolean wasPlaying;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek; the setProgress calls from the position callback arrive with
            // fromUser false and must not seek the player again.
            if (fromUser) {
                seekPreview(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (previewView.isPlaying()) {
                pauseVideo();
                wasPlaying = true;
            } else {
                wasPlaying = false;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (wasPlaying) {
                startPlayback();
            }
        }
    };

    /**
     * Must equal the 106 that showTrimTab sends for the thumbnails to load.
     */
    private final int msgUpdateProgress = 106;

    /**
     * Created with the thread that builds the activity, so loadThumbnails runs on the main thread.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == msgUpdateProgress) loadThumbnails();
        }
    };

    /**
     * 进行时间裁切
     */
    private final RangSeekBarBase.RangeSeekBarListener rangeListener = new RangSeekBarBase.RangeSeekBarListener() {
        // Thumb id from beginTouch, used by the case labels below: 1 left edge, 2 right edge, 3
        // middle cursor; reset to 0 after each change, so later change callbacks without a new
        // touch do nothing.
        private int touchedThumb;

        @Override
        public boolean beginTouch(int currentThumb) {
            this.touchedThumb = currentThumb;
            // Thumb 0 is refused. A playing preview is paused, and a touch on thumb 3 is then
            // refused; when nothing is playing, any other thumb is accepted.
            if (currentThumb == 0) return false;
            else if (previewView.isPlaying()) {
                pauseVideo();
                return currentThumb != 3; //当前刷选中间 3
            }
            return true;
        }

        @Override
        public void rangeSeekBarValuesChanged(long leftValue, long rightValue, long cursorValue) {
            switch (this.touchedThumb) {
                case 1: // 左侧
                    // Edge edits seek the preview to the moved edge so its frame is shown, then
                    // refresh the three time labels from the bar's current selection.
                    seekPreview((int) leftValue);
                    updateTrimTimes(trimSeekBar.getSelectedMinValue(), trimSeekBar.getSelectedMaxValue());
                    break;
                case 2: // 右侧
                    seekingEnd = true;
                    seekPreview((int) rightValue);
                    updateTrimTimes(trimSeekBar.getSelectedMinValue(), trimSeekBar.getSelectedMaxValue());
                    break;
                case 3: // 横线
                    seekingEnd = false;
                    seekPreview((int) cursorValue);
                    break;
            }
            this.touchedThumb = 0;
        }

        @Override
        public void rangeSeekBarValuesChanging(long value) {
            // During a drag the preview follows the single value the bar reports; edge drags also
            // refresh the time labels, cursor drags only seek.
            switch (this.touchedThumb) {
                case 1:
                case 2:
                    seekPreview((int) value);
                    long selectedMinValue = trimSeekBar.getSelectedMinValue();
                    long selectedMaxValue = trimSeekBar.getSelectedMaxValue();
                    updateTrimTimes(selectedMinValue, selectedMaxValue);
                    break;
                case 3:
                    seekPreview((int) value);
                    break;
            }

        }
    };

    @Override
    public void onExport() {
        // Both export entry points end in startTranscode, which pauses the preview itself before
        // exporting.
        startTranscode();
    }

    @Override
    protected void onConfirm() {
        pauseVideo();
        startTranscode();
    }

    @Override
    public ExportConfiguration getExportConfig() {
        // Export settings come from the SDK service, not from this screen.
        return BaseSdkEntry.getSdkService().getExportConfig();
    }
    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an initialized SDK entry the activity closes before inflating the layout, and
        // without a scene extra it closes after a hint, so the setup below can rely on both.
        if (!BaseSdkEntry.isInitialized()) {
            Log.e(TAG, "=====onCreate: SdkEntry not initialized!");
            finish();
            return;
        }
        setContentView(R.layout.veliteuisdk_activity_video_transcod);
        scene = getIntent().getParcelableExtra("intent_extra_scene");
        if (null == scene) {
            showHint(R.string.select_media_hint);
            finish();
            return;
        }
        // Order matters: setupPlayerViews reads scene, the trim and quality views exist before any
        // player callback uses them, and prepareVideo runs last because it builds into previewView
        // and leads to those callbacks.
        setupPlayerViews();
        setupFormatList();
        setupTrimViews();
        setupQualityViews();
        setupPlayerListener();
        transcodeVideo = new VirtualVideo();

        initPreviewLayout((RelativeLayout) findViewById(R.id.rlPreview));
        prepareVideo();
    }

    @Override
    protected void onDestroy() {
        // Stops and cleans up the preview before releasing the project, and nulls both so the null
        // checks in onPause and onResume hold.
        if (null != previewView) { // 释放预览
            previewView.stop();
            previewView.cleanUp();
            previewView = null;
        }
        if (transcodeVideo != null) { // 释放VirtualVideo实例
            transcodeVideo.release();
            transcodeVideo = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (previewView != null) {
            // Stores the position in ms for onResume to restore.
            savedPosition = MiscUtils.s2ms(previewView.getCurrentPosition());
            pauseVideo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores only a positive saved position, marks it used with -1 and restarts playback; a
        // pause at 0 ms does not resume.
        if (savedPosition > 0 && previewView != null) {
            seekPreview(savedPosition);
            savedPosition = -1;
            startPlayback();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On regaining focus a playing preview is started again to refresh its icon, and a stopped
        // one is paused so the play icon shows.
        if (hasFocus) {
            if (previewView.isPlaying()) {
                startPlayback();
            } else {
                pauseVideo();
            }
        }
    }
}
