/*
 * Previews a saved draft: init loads the draft named by the intent id, takes its scenes from the
 * intent, then EffectCache, then the draft itself, builds them into a VirtualVideo and plays them
 * in a VirtualVideoView with a seek bar, play button and auto-hiding control bar. The first
 * onPlayerPrepared calls restoreEffects, which lays out captions and stickers, or runs backup
 * recovery on a pool thread. Either path collects caption animations that are not yet downloaded
 * into downloadQueue. downloadAnims and checkDownloadsDone share downloadedCount to apply those
 * animations once every download has settled, rebuilding the video after backup recovery. Times on
 * screen are milliseconds; the player works in seconds.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.mvp.model.AnimRecoverHelper;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.LoadingDialog;
import com.vecore.BaseVirtual;
import com.vecore.PlayerControl;
import com.vecore.VECore;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.exception.InvalidStateException;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import app.edit.ui.StickerExporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.edit.data.ParamHandler;

import app.media.TimeUtils;
import app.media.EffectCache;
import app.media.PathUtils2;
import app.media.AppInitializer;
import app.media.BackupRecoverHelper;
import app.media.DialogUtils;

/**
 * 预览播放器：用于预览已保存草稿的视频片段。
 * <p>
 * 功能：
 * - 预览草稿的视频片段
 * - 显示视频播放进度
 * - 支持播放/暂停控制
 * - 进度条拖动定位
 * - 设置比例预览画面
 * - 恢复字幕、贴纸和动画的布局
 */
public class PreviewActivity extends BaseActivity {
    private PreviewFrameLayout previewLayout;
    private VirtualVideoView videoView;
    private FrameLayout container;
    private ImageView playButton;
    private TextView totalTimeText;
    private TextView currentTimeText;
    private ExtSeekBar2 seekBar;
    private LinearLayout controlLayout;
    private LoadingDialog loadingDialog;
    private ParamHandler editManager;
    private ShortVideoInfoImp shortVideoInfo; //草稿对象
    private VirtualVideo virtualVideo; //工程类
    private BaseVirtual.Size videoSize; //尺寸
    /**
     * Total length in milliseconds, read from the player on every prepare; seekTo and the progress
     * text clamp to it.
     */
    private int totalDuration = 0; //总时长
    /**
     * Width divided by height of the output, filled by computeAspectRatio; the preview uses it
     * only when proportion is 0.
     */
    private float aspectRatio = 0; //比例
    private List<Scene> scenes = new ArrayList<>(); //片段集合
    /**
     * Ratio stored in the draft; a nonzero value overrides aspectRatio for both the preview layout
     * and the player view.
     */
    private float proportion=0f; //比例
    /**
     * The position of each entry doubles as the download id given to DownLoadUtils, so the
     * Finished callback can find its AnimInfo again by index.
     */
    private final ArrayList<AnimInfo> downloadQueue = new ArrayList<>(); //下载队列
    /**
     * Counts queue entries that are settled (already on disk, finished, cancelled or failed);
     * checkDownloadsDone acts only once this reaches the queue size.
     */
    private int downloadedCount = 0;
    /**
     * Set when the background backup recovery ends; the next onPlayerPrepared consumes it once to
     * re-register font-size captions.
     */
    private boolean backgroundDone = false; //后台恢复是否完成

    /**
     * Message 26 hides the control bar; it is posted 5000 ms after playback starts or after a drag
     * ends while playing, and removed on completion, pause and destroy.
     */
    private Handler hideHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                //隐藏控制栏
                case 26:
                    controlLayout.setVisibility(View.GONE);
                    break;
            }
            return false;
        }
    });

    private void showLoading() {
        showLoadingDialog(getString(R.string.isloading));
    }

    /**
     * Adds the scenes in list order, then lets DataManager.loadPreview apply the editManager's
     * data to the same project and AnalyzerManager take the scenes; rebuildVideo calls this only
     * after resetting player and project.
     */
    private void addScenesTo(VirtualVideo v) {
        for (Scene scene : this.scenes) {
            v.addScene(scene);
        }
        DataManager.loadPreview(v, this.editManager, 0, false);
        AnalyzerManager.getInstance().extraMedia(this.scenes, false);
    }

    /**
     * Starts one download per queued animation whose local path is missing and counts the ones
     * already present at once. Every callback except onProgress increments downloadedCount and
     * calls checkDownloadsDone, so whichever download settles last triggers the recovery step.
     */
    private void downloadAnims() {
        showLoading();
        this.downloadedCount = 0;
        for (int i = 0; i < this.downloadQueue.size(); i++) {
            AnimInfo animInfo = this.downloadQueue.get(i);
            if (!FileUtils.isExist(animInfo.getLocalFilePath())) {
                // The archive is saved at the download path for the remote file with ".zip"
                // appended and unzipped into the animation's local path afterwards.
                String folderPath = PathUtils2.getDownloadPath(animInfo.getInternetFile()) + ".zip";
                new DownLoadUtils(this, i, animInfo.getInternetFile(), folderPath).DownFile(new IDownListener() {
                    public void onProgress(long id, int progress) {
                    }

                    public void Canceled(long id) {
                        PreviewActivity.this.downloadedCount++;
                        PreviewActivity.this.checkDownloadsDone();
                    }

                    public void Finished(long id, String filePath) {
                        // id is the loop index i, so it maps back to the same entry as long as
                        // downloadQueue is not changed while downloads run.
                        AnimInfo tInfo = PreviewActivity.this.downloadQueue.get((int) id);
                        try {
                            // If unzipping throws, the animation is left not marked as downloaded
                            // but still counts as settled, so recovery goes ahead without it.
                            FileUtils.unzip(filePath, tInfo.getLocalFilePath());
                            tInfo.setDownloaded(true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The archive is deleted whether or not unzipping succeeded.
                        FileUtils.deleteAll(filePath);
                        PreviewActivity.this.downloadedCount++;
                        PreviewActivity.this.checkDownloadsDone();
                    }

                    public void onFailed(long id, int code) {
                        PreviewActivity.this.downloadedCount++;
                        PreviewActivity.this.checkDownloadsDone();
                    }
                });
            } else {
                this.downloadedCount++;
            }
        }
        //文件都已存在时没有下载回调
        if (this.downloadedCount >= this.downloadQueue.size()) {
            checkDownloadsDone();
        }
    }

    /**
     * Does nothing until every queued animation has settled. It then recovers the entry and exit
     * animations of each caption through AnimRecoverHelper, sets them back on the caption with its
     * current group and refreshes it. Captions with neither animation are left untouched.
     */
    private void checkDownloadsDone() {
        if (this.downloadedCount >= this.downloadQueue.size()) {
            AnimRecoverHelper recoverHelper = new AnimRecoverHelper(this);
            Iterator<WordInfoExt> it = this.editManager.getWordInfoExtList().iterator();
            while (it.hasNext()) {
                WordInfoExt info = it.next();
                AnimInfo inAnim = info.getRecoverInAnim();
                AnimInfo outAnim = info.getRecoverOutAnim();
                if (!(inAnim == null && outAnim == null)) {
                    if (inAnim != null) {
                        recoverHelper.recoverAnim(inAnim);
                    }
                    if (outAnim != null) {
                        recoverHelper.recoverAnim(outAnim);
                    }
                    info.setAnim(inAnim, outAnim, info.getAnimGroup());
                    info.refresh(false);
                }
            }
            // After backup recovery the project is built again, and the onPlayerPrepared that
            // follows finds backgroundDone set.
            if (this.shortVideoInfo.isBackupRecover()) {
                rebuildVideo();
            }
            dismissLoading();
        }
    }

    /**
     * Closes this screen's own dialog if it is showing and also the dialog handled by DialogUtils.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        DialogUtils.dismiss();
    }

    /**
     * Example: proportion 0 and a computed aspectRatio of 1.5 give the view 1.5; a proportion of 1
     * gives 1 whatever the scenes are.
     */
    private void applyPreviewAspectRatio() {
        //使用预览窗口进行界面宽高的调整(调整显示的界面)
        if (proportion != 0) {
            videoView.setPreviewAspectRatio(this.proportion);
        } else {
            videoView.setPreviewAspectRatio(this.aspectRatio);
        }
    }

    /**
     * Seeds videoSize with the view's maximum preview dimension as width and 0 as height, lets
     * BaseVirtual.getMediaObjectOutSize fill in the output size from the scenes and proportion,
     * then divides. Example: 1280 by 720 gives 1.777; the + 0F forces float division.
     */
    private void computeAspectRatio() {
        videoSize.set(videoView.getPreviewMaxWH(), 0);
        BaseVirtual.getMediaObjectOutSize(scenes, this.proportion, this.videoSize);
        this.aspectRatio = videoSize.width / (this.videoSize.height + 0F);
    }

    /**
     * Converts each scene's duration from seconds to milliseconds before adding; init uses it when
     * no draft duration is available.
     */
    private int totalSceneDuration() {
        int total = 0;
        for (int i = 0, c = scenes.size(); i < c; ++i) {
            total += TimeUtils.secondsToMs(scenes.get(i).getDuration());
        }
        return total;
    }

    /**
     * Runs only on the first prepare. For drafts marked for fresh apply, the overlay layout is
     * posted to the container so it runs with the container's laid-out size. Backup-recover drafts
     * restore on a pool thread and finish in onEnd. Otherwise captions are attached to the project
     * here and their missing animations are queued. In both restore branches, an empty queue or a
     * checkNetworkInfo result of 0 skips downloading.
     */
    private void restoreEffects() {
        if (this.shortVideoInfo.isAfreshApply()) {
            container.post(this::layoutOverlays);
        }
        if (this.shortVideoInfo.isBackupRecover()) {
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                public void onBackground() {
                    // The container size is captured here and given to BackupRecoverHelper along
                    // with the project, view, editManager and scenes.
                    int containerWidth = PreviewActivity.this.container.getWidth();
                    int containerHeight = PreviewActivity.this.container.getHeight();
                    BackupRecoverHelper backupRecoverHelper = new BackupRecoverHelper();
                    PreviewActivity previewActivity = PreviewActivity.this;
                    backupRecoverHelper.recover(previewActivity, previewActivity.virtualVideo, PreviewActivity.this.videoView, PreviewActivity.this.editManager, PreviewActivity.this.scenes, containerWidth, containerHeight);
                    ArrayList<WordInfoExt> wordInfoList = PreviewActivity.this.editManager.getWordInfoExtList();
                    if (wordInfoList != null && wordInfoList.size() > 0) {
                        Iterator<WordInfoExt> it = wordInfoList.iterator();
                        while (it.hasNext()) {
                            WordInfoExt info = it.next();
                            AnimInfo inAnim = info.getRecoverInAnim();
                            if (!(inAnim == null || inAnim.isDownloaded())) {
                                PreviewActivity.this.downloadQueue.add(inAnim);
                            }
                            AnimInfo outAnim = info.getRecoverOutAnim();
                            if (!(outAnim == null || outAnim.isDownloaded())) {
                                PreviewActivity.this.downloadQueue.add(outAnim);
                            }
                        }
                    }
                }

                public void onEnd() {
                    super.onEnd();
                    PreviewActivity.this.backgroundDone = true;
                    // Marking every entry as settled lets checkDownloadsDone run right away with
                    // whatever animation files are already present.
                    if (PreviewActivity.this.downloadQueue.size() <= 0 || CoreUtils.checkNetworkInfo(PreviewActivity.this) == 0) {
                        PreviewActivity.this.downloadedCount = PreviewActivity.this.downloadQueue.size();
                        PreviewActivity.this.checkDownloadsDone();
                        return;
                    }
                    PreviewActivity.this.downloadAnims();
                }
            });
        } else {
            ArrayList<WordInfoExt> words = editManager.getWordInfoExtList();
            if (words != null && words.size() > 0) {
                for (WordInfoExt info : words) {
                    info.setVirtualVideo(virtualVideo, videoView);
                    if (info.isFontSize()) {
                        // Only captions whose isFontSize is true get their bubble recovered and
                        // caption registered again.
                        info.recoverBubble();
                        info.registeredCaption();
                        //気泡変更を強制反映
                        info.getCaption().refresh(false, true);
                    }
                    AnimInfo inAnim = info.getRecoverInAnim();
                    if (inAnim != null && !inAnim.isDownloaded()) {
                        downloadQueue.add(inAnim);
                    }
                    AnimInfo outAnim = info.getRecoverOutAnim();
                    if (outAnim != null && !outAnim.isDownloaded()) {
                        downloadQueue.add(outAnim);
                    }
                }
            }
            // In this branch nothing left to download only closes the loading dialog;
            // checkDownloadsDone is reached only through downloadAnims.
            if (this.downloadQueue.size() <= 0 || CoreUtils.checkNetworkInfo(this) == 0) {
                dismissLoading();
            } else {
                downloadAnims();
            }
        }
    }

    /**
     * 配置播放器和播放监听
     */
    private void setupPlayback() {
        //根据设置的比例，显示界面
        previewLayout.setAspectRatio(this.proportion);
        // The project is created before any build, and the editor listener below hands this same
        // instance to ParamHandler.
        virtualVideo = new VirtualVideo();
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            // Per-listener flag so a rebuild from checkDownloadsDone prepares the player again
            // without running restoreEffects a second time and queuing animations twice.
            boolean firstPrepare=true;
            public void onPlayerPrepared() {
                // Refreshed on every prepare, so the duration shown and clamped against follows
                // the latest build, including an appended ending scene.
                totalDuration = TimeUtils.secondsToMs(videoView.getDuration());
                totalTimeText.setText(formatTime(totalDuration));
                seekBar.setProgress(0);
                if (firstPrepare) {
                    firstPrepare = false;
                    restoreEffects();
                }
                // Consumed once, so later prepares skip re-registering template and word captions.
                if (backgroundDone) {
                    backgroundDone = false;
                    ArrayList<WordTemplateInfo> tInfoList = PreviewActivity.this.editManager.getTemplateList();
                    if (tInfoList != null && tInfoList.size() > 0) {
                        for (WordTemplateInfo info : tInfoList) {
                            if (info.isFontSize()) {
                                info.registeredCaption();
                                info.getCaption().refresh(false, true);
                            }
                        }
                    }

                    List<WordInfoExt> wordInfos = editManager.getWordInfoExtList();
                    if (wordInfos != null && wordInfos.size() > 0) {
                        for (WordInfoExt info : wordInfos) {
                            if (info.isFontSize()) {
                                info.registeredCaption();
                                info.getCaption().refresh(false, true);
                            }
                        }
                    }
                }
            }

            // At the end playback is rewound to 0, any pending hide is cancelled and the controls
            // are shown, so they stay visible until the next play.
            public void onPlayerCompletion() {
                PreviewActivity.this.pause();
                PreviewActivity.this.seekTo(0);
                PreviewActivity.this.onProgress(TimeUtils.secondsToMs(0F));
                hideHandler.removeMessages(26);
                controlLayout.setVisibility(View.VISIBLE);
            }

            // The player reports seconds; converted to milliseconds to match totalDuration and the
            // seek bar maths.
            public void onGetCurrentPosition(float v) {
                PreviewActivity.this.onProgress(TimeUtils.secondsToMs(v));
            }
        });

        // ParamHandler gets the container, player view, project and scene list from here. It is
        // told the current time is 0 and that nothing is being edited, and the remaining callbacks
        // do nothing.
        editManager.setListener(new ParamHandler.EditorListener() {
            @Override
            public void onReset(int resetType, boolean isHttpMedia) {

            }

            @Override
            public FrameLayout getContainer() {
                return container;
            }

            @Override
            public VirtualVideoView getEditor() {
                return videoView;
            }

            @Override
            public VirtualVideo getEditorVideo() {
                return virtualVideo;
            }

            @Override
            public List<Scene> getSceneList() {
                return scenes;
            }

            @Override
            public void onSeekTo(int time, boolean state) {

            }

            @Override
            public void onTypeSelected(int type) {

            }

            @Override
            public void onShow(boolean show) {

            }

            @Override
            public void onRatioChanged(float res) {

            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onUpdate() {

            }

            @Override
            public void onSceneListChanged(ArrayList<Scene> list) {

            }

            @Override
            public int getCurrentTime() {
                return 0;
            }

            @Override
            public boolean isEditing() {
                return false;
            }

            @Override
            public void onMediaTypeChanged(boolean isVideo) {

            }

            @Override
            public void onTimeDataChanged(TimeDataInfo dataInfo, int method) {

            }

        });
    }

    /**
     * 显示加载对话框。
     */
    private void showLoadingDialog(String text) {
        // Created once and reused; it cannot be cancelled by back or an outside touch, and the
        // text is updated even when it is already showing.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .create();
        }

        if (!loadingDialog.isShowing())
            loadingDialog.show();

        loadingDialog.setProgress(text);
    }

    /**
     * 绑定布局中的各个 View 组件。
     */
    private void bindViews() {
        previewLayout = (PreviewFrameLayout) findView(R.id.pfl);
        videoView = (VirtualVideoView) findView(R.id.vvp_video);
        container = (FrameLayout) findView(R.id.linear_container);
        playButton = (ImageView) findView(R.id.btn_full_play);
        currentTimeText = (TextView) findView(R.id.tv_current_time);
        totalTimeText = (TextView) findView(R.id.tv_total_time);
        seekBar = (ExtSeekBar2) findView(R.id.sb_time);
        controlLayout = (LinearLayout) findView(R.id.rl_control);

        // The export button in the shared layout is hidden here.
        findView(R.id.btnExport).setVisibility(View.GONE);
        findView(R.id.btnClose).setOnClickListener(view -> onCloseClick(view));
        playButton.setOnClickListener(view -> onPlayClick(view));

        seekBar.setHidePrompt();
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //当进度改变时调用的回调方法
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //只有当用户主动拖动进度条时才执行操作
                if (fromUser) {
                    // Maps the bar position to milliseconds. Example: max 100, progress 25 and a
                    // total of 8000 ms seek to 2000 ms.
                    seekTo((int) (1F * progress / PreviewActivity.this.seekBar.getMax() * PreviewActivity.this.totalDuration));
                }
            }

            // Remembers whether playback was running when the drag began, so releasing resumes
            // only in that case.
            boolean wasPlaying = false;
            //当开始拖动进度条时调用的回调方法
            public void onStartTrackingTouch(SeekBar seekBar) {
                wasPlaying = isPlaying();
                pause();
            }

            //当停止拖动进度条时调用的回调方法
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (wasPlaying) {
                    start();
                }
                // A drag that ends with playback running restarts the 5 second hide timer.
                if (PreviewActivity.this.isPlaying()) {
                    PreviewActivity.this.hideHandler.removeMessages(26);
                    PreviewActivity.this.hideHandler.sendEmptyMessageDelayed(26, 5000);
                }
            }
        });

        videoView.setOnClickListener(view -> onVideoClick(view));
    }

    /**
     * Each caption is scaled by the smaller of the container-to-parent width and height ratios,
     * but only when all four sizes exceed 10 px. Example: parent 1080 by 1920 and container 540 by
     * 1000 give min(0.5, 0.52) = 0.5. A caption whose apply throws is logged and the loop
     * continues. Stickers are removed from the project, rescaled the same way and exported back as
     * one layer.
     */
    private void layoutOverlays() {
        int width = container.getWidth();
        int height = container.getHeight();
        final List<WordInfoExt> wordInfoList = editManager.getWordList();
        for (WordInfoExt wordInfo : wordInfoList) {
            try {
                Point size = wordInfo.getCaptionObject().getParentSize();
                if (size != null && size.x > 10 && size.y > 10 && width > 10 && height > 10) {
                    final float scale = Math.min(1F * width / size.x, 1F * height / size.y);
                    wordInfo.getCaptionObject().offSetScale(scale);
                }

                wordInfo.getCaptionObject().setVirtualVideo(virtualVideo, videoView);
                wordInfo.getCaptionObject().apply();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }

        final ArrayList<StickerInfo> stickerInfoArrayList = editManager.getStickerList();
        if (stickerInfoArrayList != null && stickerInfoArrayList.size() > 0) {
            //去除工程中覆盖的贴纸
            for (StickerInfo objectInfo : stickerInfoArrayList) {
                objectInfo.removeListLiteObject(virtualVideo);

                RectF rectF = objectInfo.getRectOriginal();
                // Works on a copy, and a new rect is stored below, so the rect read from the
                // sticker is not changed in place.
                RectF rf = new RectF(rectF);
                //计算当前贴纸位置
                float left = rf.left / objectInfo.getParentWidth() * width;
                float top = rf.top / objectInfo.getParentHeight() * height;
                float right = rf.right / objectInfo.getParentWidth() * width;
                float bottom = rf.bottom / objectInfo.getParentHeight() * height;
                objectInfo.setRectOriginal(new RectF(left, top, right, bottom));
                // The new parent size is stored so the next rescale starts from this container.
                objectInfo.setParent(width, height);
            }

            //重新合成到工程
            StickerExporter overLayer = new StickerExporter(this, stickerInfoArrayList, width, height);
            overLayer.exportTo(virtualVideo);
        }
    }

    private void onCloseClick(View view) {
        onBackPressed();
    }

    /**
     * The hide timer is started only when the toggle leaves playback running.
     */
    private void onPlayClick(View view) {
        togglePlayPause();
        if (isPlaying()) {
            this.hideHandler.removeMessages(26);
            this.hideHandler.sendEmptyMessageDelayed(26, 5000);
        }
    }

    /**
     * A tap on hidden controls only shows them, with no timer. A tap on visible controls hides
     * them at once while playing and does nothing while paused.
     */
    private void onVideoClick(View view) {
        if (controlLayout.getVisibility() == View.GONE) {
            controlLayout.setVisibility(View.VISIBLE);
            return;
        }

        if (isPlaying()) {
            this.hideHandler.removeMessages(26);
            this.hideHandler.sendEmptyMessage(26);
        }
    }

    /**
     * Used at startup and again after backup recovery. Player and project are both reset before
     * the scene list is added again, and a failed build is only logged, leaving the view without
     * content.
     */
    private void rebuildVideo() {
        videoView.reset();
        virtualVideo.reset();
        videoView.setBackgroundColor(Color.BLACK);

        applyPreviewAspectRatio();

        addScenesTo(virtualVideo);

        try {
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the draft id that launch puts in the intent; a missing id, unknown draft or empty
     * scene list finishes the activity. A positive "extra_last_duration" in milliseconds replaces
     * the draft's duration. Views are bound before the player listener is set, and the ending
     * scene is appended after computeAspectRatio, so it does not count toward the output size.
     */
    private void init() {
        videoSize = new BaseVirtual.Size(0, 0);
        int id = getIntent().getIntExtra("intent_extra_short_id", -1);
        editManager = new ParamHandler(this,null, null);
        if (id != -1) {
            shortVideoInfo = DraftManager.getInstance().queryOne(id);
            if (shortVideoInfo == null) {
                finish();
                return;
            }

            int length = getIntent().getIntExtra("extra_last_duration", -1);
            if (length > 0) {
                shortVideoInfo.setDuration(TimeUtils.msToSeconds(length));
            }
        }

        if (shortVideoInfo != null) {
            editManager.setShortVideoInfo(shortVideoInfo);
            // When the list comes from the intent or EffectCache, scenes refers to that list
            // itself, and the ending scene is appended to it.
            ArrayList<Scene> arrayList = getIntent().getParcelableArrayListExtra("intent_extra_scene");
            if (arrayList == null) {
                arrayList = (ArrayList<Scene>) EffectCache.getInstance().get("intent_extra_scene");
            }

            if (arrayList != null) {
                this.scenes = arrayList;
            } else {
                this.scenes.clear();
                this.scenes.addAll(shortVideoInfo.getSceneList());
            }

            //比例
            this.proportion = shortVideoInfo.getCurProportion();
            shortVideoInfo.restoreData(this);

            if (this.scenes != null && this.scenes.size() != 0) {
                int preduration;
                if (this.shortVideoInfo != null) {
                    preduration = TimeUtils.secondsToMs(this.shortVideoInfo.getDuration());
                } else {
                    preduration = this.totalSceneDuration();
                }
                editManager.setDuration(preduration);

                bindViews();
                setupPlayback();
                computeAspectRatio();
                if (shortVideoInfo.isEnding()) {
                    try {
                        // The ending image comes from the app assets and is handed to editManager
                        // as well as added as its own scene at the end of the list.
                        MediaObject mediaObject = new MediaObject(this, "asset:///ending.jpg");
                        editManager.setEndingMedia(mediaObject);
                        Scene createScene = VirtualVideo.createScene();
                        createScene.addMedia(mediaObject);
                        scenes.add(createScene);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
                rebuildVideo();
                // Paired with the release in onDestroy.
                AnalyzerManager.getInstance().init(this);
                return;
            }
            showToastRes(R.string.no_media);
            finish();
            return;
        }
        finish();
    }

    /**
     * The null check matters because onDestroy clears videoView and init can finish before a
     * player exists.
     */
    private boolean isPlaying() {
        return this.videoView != null && this.videoView.isPlaying();
    }

    /**
     * 静态方法，用于从其他 Activity 启动当前 Activity。
     */
    public static void launch(Activity activity, int id) {
        Intent it = new Intent(activity, PreviewActivity.class);
        it.putExtra("intent_extra_short_id", id);
        activity.startActivity(it);
    }

    /**
     * 切换播放和暂停状态。
     */
    private void togglePlayPause() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    /**
     * 停止播放。
     */
    private void stopPlayback() {
        if (videoView != null) {
            videoView.stop();
        }
        playButton.setImageResource(R.drawable.btn_edit_play);
    }

    /**
     * 更新播放进度。
     */
    private void onProgress(int progress) {
        // The text uses the clamped value. Example: total 10000 ms, progress 2500 and max 100 show
        // 2500 ms and put the bar at 25.
        int realProgress = Math.max(0, Math.min(progress, totalDuration));
        String timeDesc = formatTime(realProgress);
        currentTimeText.setText(timeDesc);
        seekBar.setProgress((int) (progress * 1F / totalDuration * seekBar.getMax()));
    }

    /**
     * 暂停播放。
     */
    private void pause() {
        if (videoView != null) {
            videoView.pause();
        }
        playButton.setImageResource(R.drawable.btn_edit_play);
    }

    /**
     * 跳转到指定时间点。
     */
    private void seekTo(int time) {
        // Example: 12000 with a total of 10000 seeks to 10000 ms, converted to seconds for the
        // player.
        int realTime = Math.max(0, Math.min(time, this.totalDuration));
        if (this.videoView != null) {
            this.videoView.seekTo(TimeUtils.msToSeconds(realTime));
        }
    }

    /**
     * 开始播放。
     */
    private void start() {
        if (this.videoView != null) {
            this.videoView.start();
        }
        playButton.setImageResource(R.drawable.btn_edit_pause);
    }

    @Override
    public void onBackPressed() {
        // Playback stops and the play icon is restored before the activity closes.
        stopPlayback();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // With VECore not initialized, init never runs and the views and project stay null, which
        // the later lifecycle methods check for.
        if (!VECore.isInitialized()) {
            Log.e(tag, "onCreate: VECore not initialized!");
            finish();
            return;
        }

        AppInitializer.init(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending hide messages are dropped before the handler is cleared, so none reaches a
        // destroyed control bar.
        hideHandler.removeCallbacksAndMessages(null);
        hideHandler = null;

        if (videoView != null) {
            // The view is cleaned up before the project is released, and both are nulled so
            // isPlaying and seekTo see them as gone.
            videoView.cleanUp();
            videoView = null;
        }

        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        AnalyzerManager.getInstance().release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing also cancels the hide timer, so the bar is not hidden while the screen is in the
        // background.
        pause();
        hideHandler.removeMessages(26);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // controlLayout is null when init finished before binding views; otherwise the controls
        // are shown again on return.
        if (controlLayout != null) {
            controlLayout.setVisibility(View.VISIBLE);
        }
    }
}
