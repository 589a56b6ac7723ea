/*
 * Combines two to four videos into one split-screen video with a chosen layout, output resolution,
 * background and optional music, then opens a preview. initViews reads the paths and picks a
 * BaseStitchLayout subclass by their count. It stacks that layout over a PhotoView that shows the
 * background and wires four menu buttons, each of which slides a panel in through showMenu and out
 * through hideMenu. Saving calls startStitch, and onStitchDone either previews the result or first
 * cuts and merges the music on an io thread. Every path in tempFiles, input videos included, is
 * passed to LanSongFileUtil.deleteFile when the activity finishes.
 */
package com.dalmeren.stitch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.Logger;
import utils.PermissionUtils;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.music.entity.Music;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.stitch.layout.BaseStitchLayout;
import com.dalmeren.stitch.layout.StitchFourLayout;
import com.dalmeren.stitch.layout.StitchThreeLayout;
import com.dalmeren.stitch.layout.StitchTwoLayout;
import com.dalmeren.stitch.view.StitchLayoutMenuView;
import com.dalmeren.stitch.view.StitchMusicMenuView;
import com.dalmeren.stitch.view.StitchResolutionMenuView;
import com.dalmeren.subtitles.subviews.SettingBackgroundView;
import com.dalmeren.ui.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.archApi.AudioEditor;
import com.lansosdk.videoeditor.archApi.LanSongFileUtil;
import com.lansosdk.videoeditor.oldVersion.onVideoEditorProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import app.editor.model.MenuAction;

import callback.SettingChangedListener;

import org.greenrobot.eventbus.Subscribe;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 视频拼接
 */
public class VideoStitchActivity extends BaseActivity implements onVideoEditorProgressListener {


    /**
     * Preview container; its aspect ratio follows the chosen resolution and its bottom margin
     * animates as panels open and close.
     */
    FrameLayout videoLayout;
    TextView layoutMenu;
    TextView resolutionMenu;
    FrameLayout menuLayout;
    /**
     * Row of menu buttons, hidden while a panel occupies menuLayout.
     */
    View menuParentLayout;
    View musicMenu;
    View backgroundMenu;

    /**
     * Background layer under the stitch layout, showing either a solid color or an image.
     */
    private PhotoView photoView;
    private ArrayList<String> paths;
    private BaseStitchLayout stitchLayout;
    /**
     * Defaults give the preview box a "720:1280" ratio until a resolution is chosen.
     */
    private int previewWidth = 720;
    private int previewHeight = 1280;
    //布局模式值
    private int layoutMode = 0;
    /**
     * Handed back to the resolution menu so it opens on the current choice.
     */
    private int resolutionMode = 0;

    //视频音量
    private float[] volumes = new float[]{1, 1, 1, 1};
    private Music music;
    /**
     * Files passed to LanSongFileUtil.deleteFile in finish: the inputs, plus the stitched video
     * and cut audio when music is added.
     */
    private List<String> tempFiles = new ArrayList<>();

    /** Opens the stitch screen on 2 to 4 videos, read back from the "paths" extra. */
    public static void start(Activity activity, ArrayList<String> paths) {
        Intent intent = new Intent(activity, VideoStitchActivity.class);
        intent.putStringArrayListExtra("paths", paths);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_stitch);
    }

    @Override
    protected void initViews() {
        //标题栏
        setTitleBar(getString(R.string.video_stitch), true).setRightText("保存", v -> onSaveClick());

        videoLayout = findViewById(R.id.mVideoLayout);
        layoutMenu = findViewById(R.id.mLayoutMenu);
        resolutionMenu = findViewById(R.id.mResolutionMenu);
        menuLayout = findViewById(R.id.mMenuLayout);
        menuParentLayout = findViewById(R.id.mMenuParentLayout);
        musicMenu = findViewById(R.id.mMusicMenu);
        backgroundMenu = findViewById(R.id.mBackgroundMenu);
        //布局
        layoutMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video count lets the layout menu offer modes for 2, 3 or 4 tiles; the stored
                // layoutMode preselects the current one.
                showMenu(new StitchLayoutMenuView(activity, paths.size(), layoutMode, new StitchLayoutMenuView.OnLayoutModeListener() {
                    @Override
                    public void onLayoutModeChanged(int mode) {
                        layoutMode = mode;
                        stitchLayout.setLayoutMode(layoutMode);
                    }

                    @Override
                    public void onClose() {
                        hideMenu();
                    }
                }));
            }
        });
        //分辨率
        resolutionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(new StitchResolutionMenuView(activity, resolutionMode, new StitchResolutionMenuView.OnResolutionListener() {
                    @Override
                    public void onResolutionChanged(int width, int height, int mode) {
                        resolutionMode = mode;
                        previewWidth = width;
                        previewHeight = height;
                        stitchLayout.setPreviewWidth(width);
                        stitchLayout.setPreviewHeight(height);
                        //修改ratio
                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) videoLayout.getLayoutParams();
                        // ConstraintLayout reads "W:H", so choosing 1080 by 1920 sets "1080:1920"
                        // and the preview box reshapes to match.
                        params.dimensionRatio = previewWidth + ":" + previewHeight;
                        videoLayout.setLayoutParams(params);
                    }

                    @Override
                    public void onClose() {
                        hideMenu();
                    }
                }));
            }
        });
        //歌乐
        musicMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(new StitchMusicMenuView(activity, paths.size(), volumes, music, new StitchMusicMenuView.OnMusicListener() {
                    @Override
                    public void onMusicChanged(Music m) {
                        // Only stored here; it is read when stitching finishes to decide whether
                        // audio is merged.
                        music = m;
                    }

                    @Override
                    public void onVolumesConfirmed(float[] vs) {
                        // Volumes reach the stitch layout only on confirm, which also closes the
                        // panel.
                        stitchLayout.setVolume(vs);
                        hideMenu();
                    }
                }));
            }
        });
        //背景
        backgroundMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingBackgroundView settingView = new SettingBackgroundView(activity);
                settingView.setUpForBackground(new SettingChangedListener() {
                    @Override
                    public void onSettingChanged(int what, Object object) {
                        // Setting codes: -1 closes the panel, 7 carries a color string, 8 and 10
                        // carry an image path.
                        if (what == -1) {
                            hideMenu();
                        } else if (what == 7) {
                            //设置背景颜色
                            String color = ((MenuAction) object).getValue();
                            //设置背景颜色画面
                            stitchLayout.updateBackground(photoView, color);
                            // Color.parseColor throws IllegalArgumentException on a malformed
                            // string; an empty value falls back to black.
                            if (!TextUtils.isEmpty(color)) {
                                photoView.setImageDrawable(new ColorDrawable(Color.parseColor(color)));
                            } else {
                                photoView.setImageDrawable(new ColorDrawable(Color.parseColor("#000000")));
                            }
                        } else if (what == 8 || what == 10) {
                            String imagePath = ((MenuAction) object).getValue();
                            //设置背景图片画面
                            stitchLayout.updateBackground(photoView, imagePath);
                            if (!TextUtils.isEmpty(imagePath)) {
                                // Glide loads the image file asynchronously into the background
                                // view.
                                com.bumptech.glide.Glide.with(photoView).load(new File(imagePath)).into(photoView);
                            } else {
                                photoView.setImageDrawable(new ColorDrawable(Color.parseColor("#000000")));
                            }
                        }
                    }
                }, null, false);
                showMenu(settingView);
            }
        });

        //修改ratio
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) videoLayout.getLayoutParams();
        // Applied before the paths are read, so the preview box has its default ratio even when
        // the screen exits early.
        params.dimensionRatio = previewWidth + ":" + previewHeight;
        videoLayout.setLayoutParams(params);
        paths = getIntent().getStringArrayListExtra("paths");
        // Without the extra, setup stops here and stitchLayout and photoView stay null.
        if (paths == null) {
            return;
        }
        tempFiles.addAll(paths);
        // The count decides the layout; any other count (0, 1, 5 or more) shows an error toast and
        // closes the screen.
        if (paths.size() == 2) {
            stitchLayout = new StitchTwoLayout(this);
        } else if (paths.size() == 3) {
            stitchLayout = new StitchThreeLayout(this);
        } else if (paths.size() == 4) {
            stitchLayout = new StitchFourLayout(this);
        } else {
            showToast("视频选择错误");
            finish();
            return;
        }
        // Added before stitchLayout, so the later addView stacks the videos above this background.
        photoView = new PhotoView(this);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoLayout.addView(photoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        stitchLayout.setPaths(paths);
        stitchLayout.setPreviewWidth(previewWidth);
        stitchLayout.setPreviewHeight(previewHeight);
        stitchLayout.setOnVideoEditorProgressListener(this);
        videoLayout.addView(stitchLayout);
        // Posting defers the tip until the queued layout work on videoLayout has run.
        videoLayout.post(() -> showStitchTip());
    }

    private void showStitchTip() {
        //首次编辑图片，展示编辑提示
        if (!LocalData.get().isShownStitchTip()) {
            new PromptDialog(activity, "双指缩放预览图\n以调整显示区域", (dialog, confirm) -> dismissDialog(dialog, confirm)).setSingleButton("确定").show();
            LocalData.get().setShownStitchTip();
        }
    }


    private void onSaveClick() {
        if (paths == null || paths.size() < 2) {
            showToast(getString(R.string.stitch_error));
            return;
        }
        // The stitch result arrives through this lambda; progress arrives through onProgress,
        // registered in initViews.
        stitchLayout.startStitch(outputPath -> onStitchDone(outputPath));
    }

    /**
     * 拼接完成
     */
    private void onStitchDone(String outputPath) {
        dismissProgressDialog();
        if (!TextUtils.isEmpty(outputPath)) {
            // Music is merged only with a non-empty path and a volume above 0; otherwise the
            // stitched file is previewed directly.
            if (music != null && !TextUtils.isEmpty(music.getPath()) && music.getVolume() > 0) {
                addMusicAndMerge(outputPath);
            } else {
                //进入预览
                VideoPreviewActivity.start(VideoStitchActivity.this, outputPath, "", 11, true);
            }

        } else {
            showToast("视频拼接失败");
        }
    }

    /**
     * 视频拼接完成后添加背景乐
     *
     */
    @SuppressLint("CheckResult")
    private void addMusicAndMerge(String outputPath) {
        // The stitched file becomes a temporary, since the merged copy is what gets previewed on
        // success.
        tempFiles.add(outputPath);
        // The cut and merge run on an io thread; onMergeSuccess and onMergeError run back on the
        // main thread.
        showProgressDialog("正在添加音乐");
        // 视频和音频合并
        Observable.<String>create(e -> cutAudioAndMerge(outputPath, e))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(outputPath1 -> onMergeSuccess(outputPath1), throwable -> onMergeError(outputPath, throwable));

    }

    private void cutAudioAndMerge(String outputPath, ObservableEmitter<String> e) throws Exception {
        AudioEditor audioEditor = new AudioEditor();
        try {
            //音乐裁剪
            String backgroundMusic = audioEditor.executeCutAudio(music.getPath(), music.getStartPosition(), music.getEndPosition() - music.getStartPosition());
            if (TextUtils.isEmpty(backgroundMusic)) {
                e.onError(new IOException("backgroundMusic is null"));
                return;
            }
            // The cut audio is kept in tempFiles for deletion when the activity finishes.
            tempFiles.add(backgroundMusic);
            //音视频合并
            String mergePath = audioEditor.executeVideoMergeAudio(outputPath, backgroundMusic, 1f, music.getVolume());

            // The merge keeps the video track at volume 1 and mixes in the music at its own
            // volume; an empty result is turned into an error.
            if (TextUtils.isEmpty(mergePath)) {
                e.onError(new IOException("executeVideoMergeAudio path is null"));
            } else {
                e.onNext(mergePath);
                e.onComplete();
            }
        } catch (Exception err) {
            // Exceptions from either editor call go to onError, so the subscriber's error handler
            // runs instead of the emission failing silently.
            e.onError(err);
        }
    }

    private void onMergeSuccess(String outputPath) throws Exception {
        //进入预览
        dismissProgressDialog();
        VideoPreviewActivity.start(VideoStitchActivity.this, outputPath, "", 11, true);
    }

    /**
     * On a failed merge the stitched video is still previewed, without the music.
     */
    private void onMergeError(String outputPath, Throwable err) throws Exception {
        Logger.error(err);
        dismissProgressDialog();
        VideoPreviewActivity.start(VideoStitchActivity.this, outputPath, "", 11, true);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open panel first; only with no panel open does it ask whether to discard
        // the edit.
        if (menuLayout.getVisibility() == View.VISIBLE) {
            hideMenu();
        } else {
            new PromptDialog(this, "确定放弃视频拼接编辑吗？", (dialog, confirm) -> onDiscardConfirm(dialog, confirm)).show();
        }
    }

    private void onDiscardConfirm(Dialog dialog, boolean confirm) {
        dialog.dismiss();
        if (confirm) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish path (discard, bad video count, save-success event) after
        // super.finish has been called.
        if (tempFiles != null && !tempFiles.isEmpty()) {
            for (String s : tempFiles) {
                LanSongFileUtil.deleteFile(s);
            }
        }
    }

    private void showMenu(View view) {
        // Hides the button row, adds the panel, slides it up from its own height and grows the
        // preview's bottom margin from the row's height to 200dp.
        menuParentLayout.setVisibility(View.GONE);
        menuLayout.addView(view);
        menuLayout.setVisibility(View.VISIBLE);
        int menuHeight = menuLayout.getHeight();
        // A panel not yet measured reports height 0, so 200dp stands in as the slide distance.
        if (menuHeight == 0) {
            menuHeight = PermissionUtils.dp2px(200.0F);
        }
        ObjectAnimator.ofFloat(menuLayout, View.TRANSLATION_Y, menuHeight, 0).start();
        ValueAnimator a = ValueAnimator.ofFloat(menuParentLayout.getHeight(), PermissionUtils.dp2px(200.0F));
        a.addUpdateListener(animation -> onShowMenuAnimUpdate(animation));
        a.start();
    }

    private void onShowMenuAnimUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        ConstraintLayout.LayoutParams motionParams = (ConstraintLayout.LayoutParams) videoLayout.getLayoutParams();
        motionParams.bottomMargin = (int) value;
        videoLayout.setLayoutParams(motionParams);
    }

    private void hideMenu() {
        // Slides the panel down by its height while the preview margin shrinks from 200dp back to
        // the row's height.
        ObjectAnimator animator = ObjectAnimator.ofFloat(menuLayout, View.TRANSLATION_Y, 0, menuLayout.getHeight());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                menuLayout.setVisibility(View.GONE);
                menuLayout.removeAllViews();
                // Resetting the translation after removing the panel leaves menuLayout at rest for
                // the next showMenu.
                menuLayout.setTranslationY(0);
            }
        });
        animator.start();
        menuParentLayout.setVisibility(View.VISIBLE);
        ValueAnimator a = ValueAnimator.ofFloat(PermissionUtils.dp2px(200.0F), menuParentLayout.getHeight());
        a.addUpdateListener(animation -> onHideMenuAnimUpdate(animation));
        a.start();
    }

    private void onHideMenuAnimUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        ConstraintLayout.LayoutParams motionParams = (ConstraintLayout.LayoutParams) videoLayout.getLayoutParams();
        motionParams.bottomMargin = (int) value;
        videoLayout.setLayoutParams(motionParams);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event) {
        // A save-success event closes this screen, which also runs the temporary-file deletion in
        // finish.
        if (event.getCode() == MessageEvent.SAVE_SUCCESS) {
            finish();
        }
    }

    @Override
    public void onProgress(VideoEditor v, int percent) {
        // Stitch progress replaces the dialog text with the current percentage.
        showProgressDialog(false, "正在拼接" + percent + "%");
    }

    /**
     * Used for the one-button tip dialog, so the confirm flag is ignored.
     */
    private static void dismissDialog(Dialog dialog, boolean confirm) {
        dialog.dismiss();
    }

}
