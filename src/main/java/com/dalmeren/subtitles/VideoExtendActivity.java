/*
 * Lets the user pick a frame aspect ratio for a video and re-encode it at a chosen resolution and
 * frame rate. initViews reads the path from the intent, probes the video with MediaInfo and closes
 * the screen if no size is found; otherwise it sizes the ExtendView to the video's own ratio. The
 * "比例" button opens a bottom menu whose choice sets scaleIndex and resizes the view. The save
 * button asks for quality and passes it to composeVideo, which encodes with DrawPadAllExecute2 and
 * opens the preview screen. showMenuContent and hideMenuContentLayout slide that menu in and out.
 */
package com.dalmeren.subtitles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.ScreenUtils;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.ResolutionListener;
import com.dalmeren.component.VideoQualityDialog;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.subtitles.subviews.SettingScaleView;
import com.dalmeren.ui.R;
import com.dalmeren.videoextend.ExtendView;
import com.lansosdk.box.LSOVideoOption;
import com.lansosdk.box.OnBridaTixSDKCompletedListener;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.box.OnBridaTixSDKProgressListener;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.archApi.DrawPadAllExecute2;

import app.editor.model.MenuAction;

import callback.SettingChangedListener;

/**
 * 视频拉伸
 */
public class VideoExtendActivity extends BaseActivity {
    private String videoPath;
    /**
     * Filled only when MediaInfo.prepare succeeds; if either size stays 0, initViews finishes the
     * activity before any other method uses them.
     */
    private float videoWidth, videoHeight;
    /**
     * Holds the MediaInfo video duration multiplied by 1,000,000 and is passed unchanged to the
     * DrawPadAllExecute2 constructor.
     */
    private long videoDuration;

    private ExtendView editView;
    protected LinearLayout menuContentLayout;
    private boolean menuVisible = false;
    /**
     * Stays 0 until the scale menu reports a choice, and 0 falls outside every case in
     * updateEditRatio, so the view keeps the video's own width-to-height ratio.
     */
    private int scaleIndex; // 尺寸比例索引

    /**
     * Turns scaleIndex into a "W:H" dimensionRatio string for the ConstraintLayout that holds
     * editView; any index without a case keeps the probed video size as the ratio.
     */
    private void updateEditRatio() {
        float ratioW = videoWidth;
        float ratioH = videoHeight;
        // 设置播放器显示比例
        switch (scaleIndex) {
            case 1: {
                ratioW = 9;
                ratioH = 16;
            }
            break;
            case 2: {
                ratioW = 16;
                ratioH = 16;
            }
            break;
            // The ratio string is used as written, so 30:40 gives the same shape as 3:4 and
            // 108:126 the same as 6:7.
            case 3: {
                ratioW = 30;
                ratioH = 40;
            }
            break;
            case 4: {
                ratioW = 40;
                ratioH = 30;
            }
            break;
            case 5: {
                ratioW = 16;
                ratioH = 9;
            }
            break;
            case 6: {
                ratioW = 108;
                ratioH = 126;
            }
            break;
        }
        // The cast requires editView's parent to be a ConstraintLayout. Casting to int drops
        // fractions, so a 1920.0 x 1080.0 video gives "1920:1080".
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) editView.getLayoutParams();
        layoutParams.dimensionRatio = ((int) ratioW) + ":" + ((int) ratioH);
        editView.setLayoutParams(layoutParams);
    }

    private void showScaleMenu() {
        // Clears whatever menu was shown before, so only one settings view is in the panel at a
        // time.
        menuContentLayout.removeAllViews();
        SettingScaleView settingScaleView = new SettingScaleView(this);
        settingScaleView.setUp(new SettingChangedListener() {

            @Override
            public void onSettingChanged(int what, Object data) {
                switch (what) {
                    // -1 from the scale view closes the panel; 42 carries a MenuAction whose value
                    // is the new ratio index.
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 42: // 比例
                        MenuAction menuAction = (MenuAction) data;
                        // Integer.parseInt throws NumberFormatException when the value is not a
                        // plain integer, and that exception is not caught here.
                        scaleIndex = Integer.parseInt(menuAction.getValue());
                        updateEditRatio();
                        break;
                }
            }
        });
        // Marks the current ratio as selected before the view is shown.
        settingScaleView.setScaleIndex(scaleIndex);
        showMenuContent(settingScaleView);
    }

    /**
     * Encodes the source video to a size derived from editView's on-screen size, so the output
     * follows the ratio picked in the menu. Every failure path dismisses the progress dialog and
     * shows the same toast.
     */
    private void composeVideo(int resolution, int fps) {
        // Read at save time, after layout, so the measured size already reflects the latest
        // dimensionRatio.
        int[] srcSize = new int[]{editView.getWidth(), editView.getHeight()};
        int[] destSize = getComposeDestSize(resolution, srcSize[0], srcSize[1]);
        int destWidth = destSize[0];
        int destHeight = destSize[1];

        DrawPadAllExecute2 execute = null;
        try {
            // If the encoder cannot be created, the method stops here and no listeners are
            // attached.
            execute = new DrawPadAllExecute2(this, destWidth, destHeight, videoDuration);
            execute.setFrameRate(fps);
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
            showToast("视频合成失败，请重试~");
            return;
        }

        LSOVideoOption photo_js_video = null;
        try {
            photo_js_video = new LSOVideoOption(this.videoPath);
            photo_js_video.setLooping(false); // 关闭循环播放.
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
            showToast("视频合成失败，请重试~");
            return;
        }

        // Stretches the single video layer to fill the whole output frame.
        execute.addVideoLayer(photo_js_video)
                .setScaledValue(destWidth, destHeight);

        execute.setOnBridaTixSDKProgressListener(new com.lansosdk.box.OnBridaTixSDKProgressListener() {
            @Override
            public void onBridaTixSDKProgress(long ptsUs, int percent) {
                // Reuses the progress dialog that was opened before composeVideo was called and
                // updates its text with the percentage.
                showProgressDialog("视频合成中，进度" + percent + "%");
            }
        });

        execute.setOnBridaTixSDKCompletedListener(new com.lansosdk.box.OnBridaTixSDKCompletedListener() {
            @Override
            public void onBridaTixSDKCompleted(final String dstPath) {
                dismissProgressDialog();
                // An empty output path is treated as a failure, the same as an error callback.
                if (!TextUtils.isEmpty(dstPath)) {
                    VideoPreviewActivity.start(activity, dstPath, "", 2, true);
                } else {
                    showToast("视频合成失败，请重试~");
                }
            }
        });

        execute.setOnBridaTixSDKErrorListener(new com.lansosdk.box.OnBridaTixSDKErrorListener() {
            @Override
            public void onBridaTixSDKError(int errorCode) {
                dismissProgressDialog();
                showToast("视频合成失败，请重试~");
            }
        });
        // Returns at once; success, progress and failure reach the user only through the three
        // listeners set above.
        execute.start();
    }

    @Keep
    public static void start(Activity activity, String videoPath) {
        // An empty path opens nothing and gives no feedback to the caller.
        if (TextUtils.isEmpty(videoPath)) return;
        Intent intent = new Intent(activity, VideoExtendActivity.class);
        intent.putExtra("path", videoPath);
        activity.startActivity(intent);
    }

    @Override
    protected void hideMenuContentLayout() {
        // With no child view there is no menu to hide, so no animation runs.
        if (menuContentLayout.getChildCount() == 0) return;
        menuVisible = false;
        // Slides the panel down by its full height over 300 ms; its children are removed only when
        // the animation ends.
        int height = menuContentLayout.getHeight();
        ObjectAnimator moveOut = ObjectAnimator.ofFloat(menuContentLayout,
                "translationY", 0, height);
        moveOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuContentLayout.removeAllViews();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuContentLayout.getLayoutParams();
                // Collapsing the height to 0 removes the panel from the layout; showMenuContent
                // sets it back to 200 dp before it is shown again.
                layoutParams.height = 0;
                menuContentLayout.setLayoutParams(layoutParams);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(moveOut);
        set.start();
    }

    @Override
    protected void initViews() {
        setTitleBar("视频拉伸", v -> onBackPressed()).setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoQualityDialog dialog = new VideoQualityDialog(VideoExtendActivity.this, true, new ResolutionListener() {
                    @Override
                    public void onResolutionSelected(int resolution, int fps) {
                        // The dialog opens before composeVideo because that method only updates or
                        // dismisses it.
                        showProgressDialog(false, "视频合成中，进度0%");
                        composeVideo(resolution, fps);
                    }
                });
                dialog.show();
            }
        }).setRightText2Color(getResources().getColor(R.color.colorAccent))
                .setLeftText1("比例", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showScaleMenu();
                    }
                })
                .setLeftText1Color(getResources().getColor(R.color.colorAccent));
        videoPath = getIntent().getStringExtra("path");
        MediaInfo info = new MediaInfo(videoPath);
        if (info.prepare()) {
            videoWidth = info.getWidth();
            videoHeight = info.getHeight();
            // For a 2.5 second video this stores 2,500,000.
            videoDuration = (long) (info.vDuration * 1000 * 1000);
        }
        // Covers both a failed prepare and a file that reports zero size; returning here leaves
        // editView and menuContentLayout unset.
        if (videoWidth == 0 || videoHeight == 0) {
            finish();
            return;
        }
        editView = (ExtendView) findViewById(R.id.edit_view);
        menuContentLayout = (LinearLayout) findViewById(R.id.menuContentLayout);

        // Called only after editView has been found, because updateEditRatio changes its layout
        // params.
        updateEditRatio();

        editView.setVideoPath(videoPath);
        editView.postInvalidate();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must contain edit_view inside a ConstraintLayout and menuContentLayout
        // inside a RelativeLayout, because of the casts made in the methods above.
        setContentView(R.layout.activity_video_extend);
    }

    @Override
    protected void showMenuContent(View contentView) {
        menuVisible = true;
        // The panel height is fixed at 200 dp, converted to pixels for this screen.
        int menuHeight = ScreenUtils.dp2px(this, 200);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuContentLayout.getLayoutParams();
        layoutParams.height = menuHeight;
        menuContentLayout.setLayoutParams(layoutParams);
        // Starts the panel one full height below its resting position, so it slides up into view.
        menuContentLayout.setTranslationY(menuHeight);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, menuHeight);
        menuContentLayout.removeAllViews();
        menuContentLayout.addView(contentView, params);

        ObjectAnimator moveIn = ObjectAnimator.ofFloat(menuContentLayout, "translationY", menuHeight, 0);
        moveIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Sets the translation exactly to 0 after the animation, so the panel rests fully
                // in place.
                menuContentLayout.setTranslationY(0);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(moveIn);
        set.start();
    }

}
