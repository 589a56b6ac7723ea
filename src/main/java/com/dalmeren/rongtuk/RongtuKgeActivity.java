/*
 * Runs a screen where a video, a background image, a GIF, a blend image and music are combined
 * into one live preview on a RongtuKGeDrawPadView and then rendered to a file. Four setting panels
 * are added in code, parked off the right edge, and brought in by zeroing their left margin while
 * an animation shrinks and lifts the pad; a cancel from any panel brings the tool bar back and
 * parks them all again. Each panel callback writes into shared fields, and most then call
 * startPreviewVideo, which rebuilds the preview from those fields. Composing is gated by the
 * finish button's checks and a quality dialog, and a save-success event closes the screen.
 */
package com.dalmeren.rongtuk;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.dalrivio.publik.utils.FileUtils2;
import app.util.Logger;
import app.resource.ResourceUtils;
import app.util.ScreenUtils;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.ResolutionListener;
import com.dalmeren.component.VideoQualityDialog;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.dissolvekge.view.GifSettingView;
import com.dalmeren.dissolvekge.view.ImageSettingView;
import com.dalmeren.dissolvekge.view.RongtuSettingView;
import com.dalmeren.music.entity.Music;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.subtitles.VideoTrimActivity;
import com.dalmeren.subtitles.subviews.SettingMusicView;
import com.dalmeren.ui.R;
import com.lansosdk.box.OnBridaTixSDKCompletedListener;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.box.OnBridaTixSDKProgressListener;
import com.valnero.animation.data.AudioConfig;
import com.valnero.animation.data.BitmapBackground;
import com.valnero.animation.data.RongTu;
import com.valnero.animation.widget.RongtuKGeDrawPadView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.editor.model.MenuAction;

import callback.SettingChangedListener;

/**
 * 溶图K歌视频编辑界面.
 */
public class RongtuKgeActivity extends BaseActivity {

    private View imgButton;
    private View gifButton;
    private View videoButton;
    private View rongtuButton;
    private View musicButton;
    private RelativeLayout rootLayout;
    private RongtuKGeDrawPadView drawPadView;
    private LinearLayout toolBarContainer;

    /**
     * Built in addSettingViews rather than found in the layout; each panel reports back through
     * one of the four callbacks below.
     */
    private ImageSettingView imageSettingView;
    private GifSettingView gifSettingView;
    private RongtuSettingView rongtuSettingView;
    private SettingMusicView settingMusicView;

    /**
     * Empty means no video has been chosen yet; the finish button and rongtuCallback both branch
     * on this.
     */
    private String videoPath;//编辑的视频地址
    private String backgroundPath;//背景图片
    private String gifPath;//背景表情包
    /**
     * Decoded from a drawable in onCreate and used whenever backgroundPath is empty; cleared when
     * the image panel returns an empty value.
     */
    private Bitmap backgroundBitmap;//默认背景图
    /**
     * Null means no blend image; set only by rongtuCallback and read by startPreviewVideo.
     */
    private Bitmap rongtuBitmap;//溶图
    /**
     * Null until the music panel first reports; applyMusicVolume replaces it with a fresh object
     * on each track change, and every startVideo call receives it.
     */
    private AudioConfig audioConfig;

    /**
     * An id of -1 means the panel was cancelled; any MenuAction result replaces gifPath, even an
     * empty one, and restarts the preview.
     */
    private SettingChangedListener gifCallback = new SettingChangedListener() {
        @Override
        public void onSettingChanged(int id, Object obj) {
            if (id == -1) {
                //cancel
                showSettingsPanels();
            } else if (obj instanceof MenuAction) {
                MenuAction menuAction = (MenuAction) obj;
                gifPath = menuAction.getValue();
                startPreviewVideo();
            }
        }
    };

    private SettingChangedListener imageCallback = new SettingChangedListener() {
        @Override
        public void onSettingChanged(int id, Object obj) {
            if (id == -1) {
                //cancel
                showSettingsPanels();
            } else if (obj instanceof MenuAction) {
                MenuAction menuAction = (MenuAction) obj;
                backgroundPath = menuAction.getValue();
                // An empty value also drops the default bitmap, so startPreviewVideo then finds
                // neither source and passes a null background.
                if (TextUtils.isEmpty(backgroundPath)) {
                    backgroundBitmap = null;
                }
                startPreviewVideo();
            }
        }
    };

    private SettingChangedListener rongtuCallback = new SettingChangedListener() {
        @Override
        public void onSettingChanged(int id, Object obj) {
            if (id == -1) {
                //cancel
                showSettingsPanels();
            } else if (TextUtils.isEmpty(videoPath)) {
                showToast("请先选择视频，再选择溶图");
            } else if (obj instanceof MenuAction) {
                MenuAction menuAction = (MenuAction) obj;
                if (TextUtils.isEmpty(menuAction.getValue())) {
                    rongtuBitmap = null;
                } else {
                    // Decoded once here; the same bitmap is wrapped again on every later preview
                    // restart.
                    rongtuBitmap = ResourceUtils.decodeBitmap(ResourceUtils.openInput(menuAction.getValue()));
                }
                startPreviewVideo();
            }
        }
    };

    private SettingChangedListener musicCallback = new SettingChangedListener() {
        @Override
        public void onSettingChanged(int id, Object obj) {
            if (-1 == id) {
                showSettingsPanels();
                return;
            }

            // The music panel sends a Bundle holding a float under "volume" and a serializable
            // Music under "music"; a null bundle is ignored.
            Bundle data = (Bundle) obj;
            if (data != null) {
                float orgVolume = data.getFloat("volume");
                Music music = (Music) data.getSerializable("music");
                applyMusicVolume(orgVolume, music);
            }
        }
    };

    /**
     * Launches the screen with no extras, so all editing state starts empty except the default
     * background.
     */
    @Keep
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, RongtuKgeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initViews() {

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //帮助
                Intent intent = new Intent(RongtuKgeActivity.this, RongtuKgeHelpActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //合成之前判断选择检查.
                if (TextUtils.isEmpty(videoPath)) {
                    if (TextUtils.isEmpty(backgroundPath)) {
                        showToast("请选择视频或图背景后再合成！");
                        return;
                    }
                    if (audioConfig != null && audioConfig.mStartPosition == audioConfig.getEndPosition()) {
                        showToast("音乐时长为0！");
                        return;
                    }
                }

                // The two ints from the dialog are handed to composeVideo in the order received.
                VideoQualityDialog dialog = new VideoQualityDialog(RongtuKgeActivity.this, true, new ResolutionListener() {
                    @Override
                    public void onResolutionSelected(int width, int height) {
                        composeVideo(width, height);
                    }
                });
                dialog.show();
            }
        });

        rootLayout = findViewById(R.id.root_view);
        drawPadView = findViewById(R.id.rongtu_draw_pad_view);

        imgButton = findViewById(R.id.img_button);
        imgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the tool bar, animating, then zeroing the left margin pulls the parked
                // panel into view; the GIF, blend and music buttons follow the same order.
                toolBarContainer.setVisibility(View.GONE);
                animateToPanel(imageSettingView);
                resetImageMargin();
            }
        });
        gifButton = findViewById(R.id.gif_button);
        gifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolBarContainer.setVisibility(View.GONE);
                animateToPanel(gifSettingView);
                resetGifMargin();
            }
        });

        videoButton = findViewById(R.id.video_button);
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择视频、裁剪视频
                new MediaSelector(RongtuKgeActivity.this).selectVideo(this::openTrim);
            }

            // Only files that FileUtils2 accepts as video reach the trim screen. On a trim result
            // the new path replaces videoPath, and the pad is reset before the preview restarts.
            private void openTrim(String key) {
                if (FileUtils2.isVideoFile(key)) {
                    VideoTrimActivity.start(RongtuKgeActivity.this, key, "下一步", false, new VideoTrimActivity.OnTrimVideoListener() {
                        @Override
                        public void onTrimVideo(String trimmedVideoPath, boolean isChanged) {
                            videoPath = trimmedVideoPath;
                            drawPadView.reset();
                            startPreviewVideo();
                        }
                    }, 5);
                } else {
                    showToast(getString(R.string.select_video_error));
                }
            }
        });

        rongtuButton = findViewById(R.id.rongtu_button);
        rongtuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolBarContainer.setVisibility(View.GONE);
                animateToPanel(rongtuSettingView);
                resetRongtuMargin();
            }
        });

        musicButton = findViewById(R.id.music_button);
        musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolBarContainer.setVisibility(View.GONE);
                animateToPanel(settingMusicView);
                resetMusicMargin();
            }
        });

        // Assigned last, but it is read only inside click handlers and showSettingsPanels, which
        // run after initViews has finished.
        toolBarContainer = findViewById(R.id.tool_bar_container);
    }

    @Override
    public void onBackPressed() {
        new PromptDialog(RongtuKgeActivity.this,
                "确定放弃溶图K歌视频编辑吗？",
                (dialog, confirmed) -> {
                    dialog.dismiss();
                    // Only a confirmed dismissal deletes the file at videoPath and closes the
                    // screen; declining just closes the dialog and keeps editing.
                    if (confirmed) {
                        FileUtils2.deleteFile(videoPath);
                        finish();
                    }
                }).show();
    }

    // 保存成功后关闭当前页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event) {
        // Any other event code is ignored.
        if (event.getCode() == MessageEvent.SAVE_SUCCESS) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this window is shown, which covers long previews and
        // composing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Decoded before the layout is set, so the very first preview already has a background.
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_rongtu_01);
        setContentView(R.layout.activity_rongtu_kge);

        addSettingViews();
    }

    /**
     * Relies on rootLayout having been assigned in initViews before this runs. Each panel is
     * screen-width by 200dp, bottom-aligned, and parked with a left margin equal to the screen
     * width, so it sits just past the right edge until a button zeroes that margin.
     */
    private void addSettingViews() {
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int height = ScreenUtils.dp2px(this, 200);

        imageSettingView = new ImageSettingView(this);
        imageSettingView.setUp(imageCallback);
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(screenWidth, height);
        imageLayoutParams.leftMargin = ScreenUtils.getScreenWidth(this);
        imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(imageSettingView, imageLayoutParams);

        gifSettingView = new GifSettingView(this);
        gifSettingView.setUp(gifCallback);
        RelativeLayout.LayoutParams gifLayoutParams = new RelativeLayout.LayoutParams(screenWidth, height);
        gifLayoutParams.leftMargin = ScreenUtils.getScreenWidth(this);
        gifLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(gifSettingView, gifLayoutParams);

        rongtuSettingView = new RongtuSettingView(this);
        rongtuSettingView.setUp(rongtuCallback);
        RelativeLayout.LayoutParams rongtuLayoutParams = new RelativeLayout.LayoutParams(screenWidth, height);
        rongtuLayoutParams.leftMargin = ScreenUtils.getScreenWidth(this);
        rongtuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(rongtuSettingView, rongtuLayoutParams);

        settingMusicView = new SettingMusicView(this);
        settingMusicView.setUp(musicCallback);
        RelativeLayout.LayoutParams musicLayoutParams = new RelativeLayout.LayoutParams(screenWidth, height);
        musicLayoutParams.leftMargin = ScreenUtils.getScreenWidth(this);
        musicLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(settingMusicView, musicLayoutParams);
    }

    /**
     * Brings the tool bar back, animates the pad to full size and sends every panel off screen by
     * restoring its left margin to the screen width, whichever panel was open.
     */
    private void showSettingsPanels() {
        toolBarContainer.setVisibility(View.VISIBLE);
        animateToPreview();
        RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) imageSettingView.getLayoutParams();
        imageLayoutParams.leftMargin = ScreenUtils.getScreenWidth(this);
        imageSettingView.setLayoutParams(imageLayoutParams);

        RelativeLayout.LayoutParams gifLayoutParams = (RelativeLayout.LayoutParams) gifSettingView.getLayoutParams();
        gifLayoutParams.leftMargin = ScreenUtils.getScreenWidth(this);
        gifSettingView.setLayoutParams(gifLayoutParams);

        RelativeLayout.LayoutParams rongtuLayoutParams = (RelativeLayout.LayoutParams) rongtuSettingView.getLayoutParams();
        rongtuLayoutParams.leftMargin = ScreenUtils.getScreenWidth(this);
        rongtuSettingView.setLayoutParams(rongtuLayoutParams);

        RelativeLayout.LayoutParams musicLayoutParams = (RelativeLayout.LayoutParams) settingMusicView.getLayoutParams();
        musicLayoutParams.leftMargin = ScreenUtils.getScreenWidth(this);
        settingMusicView.setLayoutParams(musicLayoutParams);
    }

    /**
     * The pad shrinks by the panel height less 60dp and rises half that amount, so it fits above
     * the panel. Example at density 3 with a 1500px pad: margin = 600 - 180 = 420px, scale = 1 -
     * 420/1500 = 0.72, the pad moves up 210px, and the panel slides from 420px below to its place.
     */
    private void animateToPanel(View settingView) {
        int height = ScreenUtils.dp2px(this, 200);
        int horizontalHeight = ScreenUtils.dp2px(this, 60);
        int margin = height - horizontalHeight;
        float scale = 1 - (float) margin * 1.0f / (float) drawPadView.getHeight();

        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(drawPadView, "translationY", 0, -(margin / 2));
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(drawPadView, "scaleX", 1, scale);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(drawPadView, "scaleY", 1, scale);
        ObjectAnimator slideUpAnimator = ObjectAnimator.ofFloat(settingView, "translationY", margin, 0);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(translateAnimator, slideUpAnimator, scaleXAnimator, scaleYAnimator);
        animatorSet.start();
    }

    /**
     * Uses the same margin and scale as animateToPanel, and getHeight ignores scale, so the values
     * match and the pad returns to translationY 0 and scale 1. The panel is not animated here;
     * showSettingsPanels moves it off by its margin.
     */
    private void animateToPreview() {
        int height = ScreenUtils.dp2px(this, 200);
        int horizontalHeight = ScreenUtils.dp2px(this, 60);
        int margin = height - horizontalHeight;
        float scale = 1 - (float) margin * 1.0f / (float) drawPadView.getHeight();

        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(drawPadView, "translationY", -(margin / 2), 0);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(drawPadView, "scaleX", scale, 1);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(drawPadView, "scaleY", scale, 1);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(translateAnimator, scaleXAnimator, scaleYAnimator);
        animatorSet.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the preview whenever the screen returns, since onPause and onStop stop it; on
        // the first resume the pad may not be laid out yet, which the width check below handles.
        startPreviewVideo();
    }


    /**
     * A bitmap decoded from backgroundPath is used when that path is set; the default bitmap is
     * used only when no path is set.
     */
    private void startPreviewVideo() {
        BitmapBackground background = null;
        if (!TextUtils.isEmpty(backgroundPath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(backgroundPath);
            background = new BitmapBackground(bitmap);
        }
        if (background == null && backgroundBitmap != null) {
            background = new BitmapBackground(backgroundBitmap);
        }

        RongTu rongTu = null;
        if (rongtuBitmap != null) {
            rongTu = new RongTu(rongtuBitmap);
        }

        // The delayed task reads the fields again when it runs, so a change made during the 200ms
        // is picked up; it does not check the width a second time.
        if (drawPadView.getWidth() == 0) {
            //view尚未布局完成时，延迟200ms再开始预览
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BitmapBackground finalBackground = null;
                    if (!TextUtils.isEmpty(backgroundPath)) {
                        Bitmap bitmap = BitmapFactory.decodeFile(backgroundPath);
                        finalBackground = new BitmapBackground(bitmap);
                    }
                    if (finalBackground == null && backgroundBitmap != null) {
                        finalBackground = new BitmapBackground(backgroundBitmap);
                    }

                    RongTu finalRongTu = null;
                    if (rongtuBitmap != null) {
                        finalRongTu = new RongTu(rongtuBitmap);
                    }

                    drawPadView.startVideo(videoPath, finalBackground, gifPath, finalRongTu, audioConfig);
                }
            }, 200);
        } else {
            drawPadView.startVideo(videoPath, background, gifPath, rongTu, audioConfig);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping in both onPause and onStop leaves the pad stopped whenever the screen is not in
        // front; onResume restarts it.
        drawPadView.stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        drawPadView.stop();
    }

    /**
     * With no music, only the original video volume changes, applied live, and the rest of
     * audioConfig is kept with no restart. With music, the preview restarts when there was no
     * config yet, when path or range differs, or when neither volume changed; a changed original
     * volume, or a changed music volume on the same track, is applied live instead.
     */
    private void applyMusicVolume(float orgVolume, Music music) {
        boolean need = false;
        if (music == null) {
            drawPadView.setVideoVolume(orgVolume);

            if (audioConfig == null) {
                audioConfig = new AudioConfig();
            }
            audioConfig.setOrgVolume(orgVolume);
        } else {
            if (audioConfig == null) {
                need = true;
            } else {
                // Music positions are multiplied by 1000 before comparing, matching how they are
                // stored below. Example: a track from 2 to 10 is stored as 2000 and 10000, and
                // counts as the same only if both still match and the path is equal.
                boolean sameMusic = TextUtils.equals(audioConfig.getAudioPath(), music.getPath())
                        && audioConfig.getStartPosition() == music.getStartPosition() * 1000
                        && audioConfig.getEndPosition() == music.getEndPosition() * 1000;
                boolean orgChanged = audioConfig.getOrgVolume() != orgVolume;
                if (orgChanged) {
                    drawPadView.setVideoVolume(orgVolume);
                }
                if (sameMusic && audioConfig.getAudioVolume() != music.getVolume()) {
                    drawPadView.setAudioVolume(music.getVolume());
                } else if (!sameMusic || !orgChanged) {
                    need = true;
                }
            }

            // Rebuilt for every music result before startPreviewVideo, which reads this field, so
            // the restarted preview uses the new path, range and volumes.
            audioConfig = new AudioConfig();
            audioConfig.setOrgVolume(orgVolume);
            audioConfig.setAudioPath(music.getPath());
            audioConfig.setAudioVolume(music.getVolume());
            audioConfig.setStartPosition(music.getStartPosition() * 1000);
            audioConfig.setEndPosition(music.getEndPosition() * 1000);

            if (need) {
                startPreviewVideo();
            }
        }
    }

    /**
     * Zeroing the margin is what brings the panel on screen; showSettingsPanels puts the
     * screen-width margin back.
     */
    private void resetGifMargin() {
        RelativeLayout.LayoutParams gifLayoutParams = (RelativeLayout.LayoutParams) gifSettingView.getLayoutParams();
        gifLayoutParams.leftMargin = 0;
        gifSettingView.setLayoutParams(gifLayoutParams);
    }

    private void resetImageMargin() {
        RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) imageSettingView.getLayoutParams();
        imageLayoutParams.leftMargin = 0;
        imageSettingView.setLayoutParams(imageLayoutParams);
    }

    private void resetRongtuMargin() {
        RelativeLayout.LayoutParams rongtuLayoutParams = (RelativeLayout.LayoutParams) rongtuSettingView.getLayoutParams();
        rongtuLayoutParams.leftMargin = 0;
        rongtuSettingView.setLayoutParams(rongtuLayoutParams);
    }

    private void resetMusicMargin() {
        RelativeLayout.LayoutParams musicLayoutParams = (RelativeLayout.LayoutParams) settingMusicView.getLayoutParams();
        musicLayoutParams.leftMargin = 0;
        settingMusicView.setLayoutParams(musicLayoutParams);
    }

    private void composeVideo(int resolution, int frameRate) {
        // The first value and the pad's current layout width and height go to getComposeDestSize
        // for the output size; the second value is passed to startCompose as the frame rate.
        int[] size = getComposeDestSize(resolution, drawPadView.getWidth(), drawPadView.getHeight());
        drawPadView.startCompose(size[0], size[1], frameRate, new OnBridaTixSDKProgressListener() {
            @Override
            public void onBridaTixSDKProgress(long pts, int percent) {
                Logger.d("RongtuKge", "合成视频：progress = l : " + pts + " , progress : " + percent);
                // Each progress callback calls showProgressDialog again with the new percentage.
                showProgressDialog("视频合成中，进度" + percent + "%");
            }
        }, new OnBridaTixSDKCompletedListener() {
            @Override
            public void onBridaTixSDKCompleted(String dstPath) {
                dismissProgressDialog();
                Logger.d("RongtuKge", "合成视频：" + dstPath);
                // An empty destination path is treated as a failure with the same toast as the
                // error callback; otherwise the result opens in VideoPreviewActivity.
                if (!TextUtils.isEmpty(dstPath)) {
                    VideoPreviewActivity.start(activity, dstPath, "", 5, true);
                } else {
                    showToast("视频合成失败，请重试~");
                }
            }
        }, new OnBridaTixSDKErrorListener() {
            @Override
            public void onBridaTixSDKError(int optionCode) {
                dismissProgressDialog();
                showToast("视频合成失败，请重试~");
            }
        });
    }
}
