/*
 * Builds a karaoke-style composited video from a chosen clip, a background, a title, an overlay
 * image, music and subtitle lines, previews it live in an MtvDrawPadView and composes it on
 * demand. Every choice lives in an activity field. The setting panels report changes through
 * SettingChangedListener callbacks, each handler updates the matching field, and refreshPreview
 * restarts the preview from the whole current set of fields. The two bottom panels are parked
 * off-screen by a left margin equal to the screen width; opening one slides it in while the
 * preview shrinks upward, and closing reverses that. Composition ends by posting a
 * SYNTHESIS_COMPLETED event, and a SAVE_SUCCESS event closes the screen.
 */
package com.dalmeren.mtv;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import utils.IdUtils;
import com.dalrivio.publik.utils.FileUtils2;
import app.util.Logger;
import app.resource.ResourceUtils;
import app.util.ScreenUtils;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.music.entity.Music;
import com.dalmeren.rongtuk.RongtuKgeHelpActivity;
import com.dalmeren.subtitles.VideoTrimActivity;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.subtitles.subviews.SettingBackgroundView;
import com.dalmeren.subtitles.subviews.SettingMusicView;
import com.dalmeren.ui.R;
import com.lansosdk.box.OnBridaTixSDKCompletedListener;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.box.OnBridaTixSDKProgressListener;
import com.lansosdk.videoeditor.MediaInfo;
import com.valnero.animation.data.AudioConfig;
import com.valnero.animation.data.BitmapBackground;
import com.valnero.animation.data.ColorBackground;
import com.valnero.animation.data.FilterBackground;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.RongTu;
import com.valnero.animation.data.VideoBackground;
import com.valnero.animation.widget.MtvDrawPadView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.editor.model.MenuAction;

import callback.SettingChangedListener;

/**
 * Lifecycle: onCreate decodes the default background, inflates the layout, and adds the panels and
 * the default subtitle. onResume starts the preview, and both onPause and onStop stop it.
 */
public class MtvActivity extends BaseActivity {
    /**
     * Request code handed to VideoTrimActivity when a picked video goes on to trimming.
     */
    private static final int REQUEST_SELECT_VIDEO = 5;
    private MtvDrawPadView drawPadView;
    private View musicButton;
    private View rongtuButton;
    private View videoButton;
    private View menuBackground;
    private LinearLayout toolBarContainer;
    private SettingBackgroundView backgroundSettingView;
    private SettingMusicView musicSettingView;
    /**
     * Path of the trimmed clip, null until the user picks one; setFilter, setRongTuImage and the
     * zero-length music check on finish all branch on it being empty.
     */
    private String videoPath;
    private Bitmap defaultBitmap;
    /**
     * Holds at most one background: the bitmap, color and filter subtypes replace one another, and
     * null means none.
     */
    private VideoBackground background;
    private String songTitle;
    private RongTu rongTu;
    /**
     * Stays null until the first volume or music change; start and end positions are stored as the
     * music's values times 1000.
     */
    private AudioConfig audioConfig;
    private ArrayList<Subtitle> subtitles = new ArrayList<>();
    /**
     * Derived from subtitles by rebuildLineInfos and passed to the preview as is, so edit
     * subtitles first and then rebuild.
     */
    private ArrayList<LineInfo> lineInfos = new ArrayList<>();
    private RelativeLayout rootView;

    @Keep
    public static void start(Activity context) {
        Intent starter = new Intent(context, MtvActivity.class);
        context.startActivity(starter);
    }

    /**
     * Type -1 closes the panels; any other type carrying a MenuAction replaces the song title and
     * restarts the preview.
     */
    private SettingChangedListener lyricListener = new SettingChangedListener() {
        @Override
        public void onSettingChanged(int type, Object data) {
            if (type == -1) {
                showPanels();
            } else if (data instanceof MenuAction) {
                MenuAction action = (MenuAction) data;
                songTitle = action.getValue();
                refreshPreview();
            }
        }
    };

    /**
     * Wires the top bar buttons, the finish/compose action and the tool bar buttons that open
     * panels; the click handlers read toolBarContainer only when tapped, after it has been
     * assigned at the end of this method.
     */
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
                Intent intent = new Intent(MtvActivity.this, RongtuKgeHelpActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when there is no clip is the music the sole content, so only then does a
                // music range whose start equals its end block composing with a toast; a null
                // audioConfig skips the check.
                if (TextUtils.isEmpty(videoPath)) {
                    if (audioConfig != null && audioConfig.mStartPosition == audioConfig.getEndPosition()) {
                        showToast("音乐时长为0！");
                        return;
                    }
                }
                // Composes from whatever state the preview currently holds; the three listeners
                // report progress, a result path, or an error code.
                drawPadView.startCompose(new OnBridaTixSDKProgressListener() {
                    @Override
                    public void onBridaTixSDKProgress(long l, final int i) {
                        Logger.debug("weiyk", "合成视频：progress = l : " + l + " , progress : " + i);
                        // Each progress report rebuilds the dialog text with the latest percent,
                        // so a report of 42 gives a message ending in 42%.
                        String progressText = "视频合成中，进度" + i + "%";
                        showProgressDialog(progressText);
                    }
                }, new OnBridaTixSDKCompletedListener() {
                    @Override
                    public void onBridaTixSDKCompleted(String path) {
                        dismissProgressDialog();
                        Logger.debug("weiyk", "合成视频：" + path);
                        // An empty result path is treated the same as an error.
                        if (!TextUtils.isEmpty(path)) {
                            Bundle bundle = new Bundle();
                            // Receivers of the event read type 6, an empty title and the output
                            // path from this bundle.
                            bundle.putInt("type", 6);
                            bundle.putString("title", "");
                            bundle.putString("path", path);
                            sendEvent(MessageEvent.SYNTHESIS_COMPLETED, bundle);
                        } else {
                            showToast("视频合成失败，请重试~");
                        }
                    }
                }, new OnBridaTixSDKErrorListener() {
                    @Override
                    public void onBridaTixSDKError(int i) {
                        dismissProgressDialog();
                        showToast("视频合成失败，请重试~");
                    }
                });
            }
        });
        rootView = (RelativeLayout) findViewById(R.id.root_view);
        drawPadView = (MtvDrawPadView) findViewById(R.id.mv_draw_pad_view);
        // Tapping the background menu hides the tool bar, shrinks the preview and brings the
        // background panel on screen by zeroing its left margin.
        menuBackground = findViewById(R.id.menuBackground);
        menuBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolBarContainer.setVisibility(View.GONE);
                animateShowPanel(backgroundSettingView);
                resetBackgroundMargin();
            }
        });
        videoButton = findViewById(R.id.video_button);
        videoButton.setOnClickListener(new View.OnClickListener() {
            // Non-video files are rejected with a toast. A video goes to the trim screen, and its
            // trimmed output becomes videoPath; the draw pad is then reset before the preview
            // restarts, so the new clip replaces the old one.
            private void onVideoSelected(String filePath) {
                if (FileUtils2.isVideoFile(filePath)) {
                    VideoTrimActivity.start(MtvActivity.this, filePath, "下一步", false, new VideoTrimActivity.OnTrimVideoListener() {
                        @Override
                        public void onTrimVideo(String trimmedVideoPath, boolean isTemp) {
                            videoPath = trimmedVideoPath;
                            drawPadView.reset();
                            refreshPreview();
                        }
                    }, REQUEST_SELECT_VIDEO);
                } else {
                    showToast(getString(R.string.select_video_error));
                }
            }

            @Override
            public void onClick(View v) {
                // MediaSelector hands the picked path back to onVideoSelected through the
                // callback.
                new MediaSelector(MtvActivity.this).selectVideo(filePath ->
                        onVideoSelected(filePath)
                );
            }
        });
        rongtuButton = findViewById(R.id.rongtu_button);
        rongtuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        musicButton = findViewById(R.id.music_button);
        // Same open sequence as the background menu, but for the music panel.
        musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolBarContainer.setVisibility(View.GONE);
                animateShowPanel(musicSettingView);
                resetMusicMargin();
            }
        });
        toolBarContainer = (LinearLayout) findViewById(R.id.tool_bar_container);
    }

    @Override
    public void onBackPressed() {
        new PromptDialog(this, "确定放弃溶图K歌视频编辑吗？",
                (dialog, confirm) -> handleDiscard(dialog, confirm)).show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Decoded before setContentView so the first preview already has a bitmap background; if
        // decoding fails, background stays null and the preview starts without one.
        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_rongtu_01);
        if (defaultBitmap != null) {
            background = new BitmapBackground(defaultBitmap);
        }

        setContentView(R.layout.activity_mtv);
        // addSettingViews adds to rootView, which only initViews assigns, so initViews must
        // already have run by this point.
        addSettingViews();
        addDefaultSubtitle();
    }

    /**
     * Delivered on the main thread, so finish is called on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event) {
        if (event.getCode() == MessageEvent.SAVE_SUCCESS) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopped in both onPause and onStop; only onResume restarts it, through refreshPreview.
        drawPadView.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshPreview();
    }

    @Override
    protected void onStop() {
        super.onStop();
        drawPadView.stop();
    }

    /**
     * Returns 30000 ms when no clip is chosen and 0 when MediaInfo cannot prepare the clip;
     * otherwise it scales vDuration by 1000, so 12.5 becomes 12500.
     */
    private long getVideoDurationMs() {
        long durationMs = 30000;
        if (!TextUtils.isEmpty(videoPath)) {
            MediaInfo mediaInfo = new MediaInfo(videoPath);
            if (!mediaInfo.prepare()) {
                return 0;
            }
            durationMs = (long) (mediaInfo.vDuration * 1000);
        }
        return durationMs;
    }

    /**
     * Both panels are screen wide and 200 dp tall, pinned to the bottom, with a left margin equal
     * to the screen width so they start just past the right edge.
     */
    private void addSettingViews() {
        int width = ScreenUtils.getScreenWidth(this);
        int height = ScreenUtils.dpToPx(this, 200);

        backgroundSettingView = new SettingBackgroundView(this);
        backgroundSettingView.setFilterEnabled(true);
        backgroundSettingView.setUpForDefaultBackground(settingListener, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = ScreenUtils.getScreenWidth(this);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootView.addView(backgroundSettingView, params);

        musicSettingView = new SettingMusicView(this);
        musicSettingView.setUp(musicListener);
        RelativeLayout.LayoutParams m_params = new RelativeLayout.LayoutParams(width, height);
        m_params.leftMargin = ScreenUtils.getScreenWidth(this);
        m_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootView.addView(musicSettingView, m_params);
    }

    /**
     * 显示工具栏，并把设置面板移出屏幕
     */
    private void showPanels() {
        // Reverses an open: it shows the tool bar, animates the preview back, and pushes both
        // panels off-screen again whichever one was open.
        toolBarContainer.setVisibility(View.VISIBLE);
        //动画效果
        restoreDrawPad();

        RelativeLayout.LayoutParams layoutParams = null;
        layoutParams = (RelativeLayout.LayoutParams) backgroundSettingView.getLayoutParams();
        layoutParams.leftMargin = ScreenUtils.getScreenWidth(MtvActivity.this);
        backgroundSettingView.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) musicSettingView.getLayoutParams();
        layoutParams.leftMargin = ScreenUtils.getScreenWidth(MtvActivity.this);
        musicSettingView.setLayoutParams(layoutParams);
    }

    /**
     * Replaces any subtitles with one placeholder title spanning the whole duration; it runs from
     * onCreate before a clip exists, so the span is 0 to 30000 ms.
     */
    private void addDefaultSubtitle() {
        subtitles.clear();
        Subtitle subtitle = new Subtitle();
        // The tid_ prefix plus a generated id gives each subtitle its own id.
        subtitle.setId("tid_" + IdUtils.generateId());
        subtitle.setType(1);
        subtitle.setStartTimeMs(0);
        subtitle.setEndTimeMs(getVideoDurationMs());
        subtitle.setText("点击添加标题");
        subtitle.setShadowRadius(0);
        subtitles.add(subtitle);
        // lineInfos must be rebuilt after every subtitle change, or the preview keeps the old
        // lines.
        rebuildLineInfos();
    }

    private void handleDiscard(Dialog dialog, boolean confirm) {
        // The dialog is dismissed on both answers; on confirm the trimmed clip file is deleted
        // before the screen closes.
        dialog.dismiss();
        if (confirm) {
            FileUtils2.deleteFile(videoPath);
            finish();
        }
    }

    /**
     * Panel callbacks are keyed by type: -1 closes the panels, 10 is the title, 41 the filter, 8
     * an image, 7 a color, 35 a music bundle and 11 the overlay image. The title, filter,
     * background and overlay cases update one field and restart the preview, while 35 lets
     * applyMusicVolume decide whether a restart is needed.
     */
    private SettingChangedListener settingListener = new SettingChangedListener() {
        @Override
        public void onSettingChanged(int type, Object data) {
            Logger.debug("weiyk", "SettingChangedListener=>action:" + type);
            switch (type) {
                case -1:
                    showPanels();
                    break;
                case 1:
                    MenuAction lyricAction = (MenuAction) data;
                    break;
                case 10:
                    MenuAction titleAction = (MenuAction) data;
                    songTitle = titleAction.getValue();
                    refreshPreview();
                    break;
                case 41:
                    MenuAction effectAction = (MenuAction) data;
                    setFilter(effectAction.getValue());
                    refreshPreview();
                    break;
                case 8:
                    MenuAction action = (MenuAction) data;
                    setImageBackground(action.getValue());
                    refreshPreview();
                    break;
                case 7:
                    MenuAction colorAction = (MenuAction) data;
                    setColorBackground(colorAction.getValue());
                    refreshPreview();
                    break;
                case 35:
                    // A null bundle leaves the audio untouched.
                    Bundle bundle = (Bundle) data;
                    if (bundle != null) {
                        float videoVolume = bundle.getFloat("volume");
                        Music music = (Music) bundle.getSerializable("music");
                        applyMusicVolume(videoVolume, music);
                    }
                    break;
                case 11:
                    MenuAction rongtuAction = (MenuAction) data;
                    setRongTuImage(rongtuAction.getValue());
                    refreshPreview();
                    break;
                default:
            }
        }
    };

    private void setColorBackground(String value) {
        // An empty value clears the background; any color replaces an image or filter background.
        if (TextUtils.isEmpty(value)) {
            background = null;
        } else {
            background = new ColorBackground(value);
        }
    }

    private void setFilter(String value) {
        // Filters need a clip, so without one a toast is shown and the background is left as it
        // was.
        if (TextUtils.isEmpty(videoPath)) {
            showToast("请先选择视频！");
            return;
        }
        // The value must be a decimal integer string. Empty or 0 means no filter and clears the
        // background, while "3" gives FilterBackground(3).
        if (TextUtils.isEmpty(value) || Integer.parseInt(value) == 0) {
            background = null;
        } else {
            background = new FilterBackground(Integer.parseInt(value));
        }
    }

    /**
     * Same music handling as type 35 in settingListener, except that any type other than -1 is
     * read as a music bundle.
     */
    private SettingChangedListener musicListener = new SettingChangedListener() {
        @Override
        public void onSettingChanged(int type, Object data) {
            if (-1 == type) {
                showPanels();
            } else {
                Bundle bundle = (Bundle) data;
                if (bundle != null) {
                    float videoVolume = bundle.getFloat("volume");
                    Music music = (Music) bundle.getSerializable("music");
                    applyMusicVolume(videoVolume, music);
                }
            }
        }
    };

    /**
     * Shrinks and lifts the preview while sliding the panel up into place, all in 300 ms. At 3 px
     * per dp, height is 600 - 180 = 420 px. For a 1400 px tall preview the ratio is 0.3, so the
     * preview scales to 0.7 and moves up 210 px while the panel slides from 420 to 0.
     */
    private void animateShowPanel(View settingView) {
        int screenHeight = ScreenUtils.dpToPx(this, 200);
        int topHeight = ScreenUtils.dpToPx(this, 60);

        //缩放关键帧
        int height = screenHeight - topHeight;
        int contentHeight = drawPadView.getHeight();
        float ratio = (height * 1.0f / contentHeight);
        float scale = 1.0f - ratio;

        ObjectAnimator translationY = ObjectAnimator.ofFloat(drawPadView, "translationY", 0, -height / 2);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(drawPadView, "scaleX", 1, scale);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(drawPadView, "scaleY", 1, scale);
        ObjectAnimator translationY2 = ObjectAnimator.ofFloat(settingView, "translationY", height, 0);

        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.setDuration(300);
        mAnimationSet.playTogether(translationY, translationY2, scaleX, scaleY);
        mAnimationSet.start();
    }

    /**
     * Uses the same formula as animateShowPanel so it returns exactly from the values that call
     * reached, as long as the preview height has not changed in between. It leaves the panel's
     * translation at 0, and showPanels hides the panel through its margin instead.
     */
    private void restoreDrawPad() {
        int screenHeight = ScreenUtils.dpToPx(this, 200);
        int topHeight = ScreenUtils.dpToPx(this, 60);
        int height = screenHeight - topHeight;
        int contentHeight = drawPadView.getHeight();
        float ratio = (height * 1.0f / contentHeight);
        float scale = 1.0f - ratio;
        ObjectAnimator translationY = ObjectAnimator.ofFloat(drawPadView, "translationY", -height / 2, 0);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(drawPadView, "scaleX", scale, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(drawPadView, "scaleY", scale, 1);

        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.setDuration(300);
        mAnimationSet.playTogether(translationY, scaleX, scaleY);
        mAnimationSet.start();
    }

    /**
     * An empty value clears the background; a file that fails to decode keeps the previous
     * background rather than clearing it.
     */
    private void setImageBackground(String value) {
        if (TextUtils.isEmpty(value)) {
            background = null;
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(value);
            if (bitmap != null) {
                background = new BitmapBackground(bitmap);
            }
        }
    }

    private void setRongTuImage(String value) {
        // Without a clip, a toast is shown and the overlay is left as it was; an empty or
        // undecodable value clears it.
        if (TextUtils.isEmpty(videoPath)) {
            showToast("请先选择视频！");
            return;
        }
        if (TextUtils.isEmpty(value)) {
            rongTu = null;
            return;
        }
        Bitmap bitmap = ResourceUtils.decodeBitmap(ResourceUtils.toUri(value));
        if (bitmap == null) {
            rongTu = null;
            return;
        }
        rongTu = new RongTu(bitmap);
    }

    private void rebuildLineInfos() {
        // Clears first so repeated calls never duplicate lines; each Subtitle becomes one
        // LineInfo, in the same order.
        lineInfos.clear();
        if (subtitles != null) {
            for (Subtitle subtitle : subtitles
                    ) {
                Logger.debug("weiyk", "修改标题" + subtitle.toString());
                LineInfo info = Subtitle.subtitle2LineInfo(this, subtitle);
                lineInfos.add(info);
            }
        }
    }

    private void refreshPreview() {
        // A width of 0 means the view has not been laid out yet, as on the first onResume, so the
        // start is retried once after 200 ms without checking again. The runnable reads the fields
        // when it runs, so changes made during the delay are included.
        if (drawPadView.getWidth() == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawPadView.startVideo(videoPath, background, songTitle, rongTu, audioConfig, lineInfos);
                }
            }, 200);
        } else {
            drawPadView.startVideo(videoPath, background, songTitle, rongTu, audioConfig, lineInfos);
        }
    }

    /**
     * Null music means only the original track volume changed: it is pushed live and stored
     * without restarting the preview.
     */
    private void applyMusicVolume(float videoVolume, Music music) {
        boolean needRefresh = false;//是否需要重新刷新预览
        if (music == null) {
            drawPadView.setVideoVolume(videoVolume);
            if (audioConfig == null) {
                audioConfig = new AudioConfig();
            }
            audioConfig.setOrgVolume(videoVolume);
        } else {
            // Only one live update is made per call. If the original-track volume changed, that is
            // pushed, and a changed path or range also restarts the preview; otherwise, if only the
            // music volume differs on the same path and
            // range, only that is pushed. Any other change to path or range triggers a full
            // preview restart.
            if (audioConfig != null) {
                // Positions are compared after the same times-1000 scaling used when storing them.
                // Take a stored config of path A, 2000 to 15000, original volume 1.0 and music
                // volume 0.5. A call with volume 0.8 and the same music only pushes the video
                // volume. Volume 1.0 with music volume 0.7 only pushes the music volume. Path B
                // restarts the preview.
                boolean sameMusic = TextUtils.equals(audioConfig.getAudioPath(), music.getPath())
                        && audioConfig.getStartPosition() == music.getStartPosition() * 1000
                        && audioConfig.getEndPosition() == music.getEndPosition() * 1000;
                if (audioConfig.getOrgVolume() != videoVolume) {
                    drawPadView.setVideoVolume(videoVolume);
                    needRefresh = !sameMusic;
                } else if (sameMusic && audioConfig.getAudioVolume() != music.getVolume()) {
                    drawPadView.setAudioVolume(music.getVolume());
                } else {
                    needRefresh = true;
                }
            } else {
                needRefresh = true;
            }
            //音乐改变需要重新刷新预览
            audioConfig = new AudioConfig();
            audioConfig.setOrgVolume(videoVolume);
            audioConfig.setAudioPath(music.getPath());
            audioConfig.setAudioVolume(music.getVolume());
            audioConfig.setStartPosition(music.getStartPosition() * 1000);
            audioConfig.setEndPosition(music.getEndPosition() * 1000);
            if (needRefresh) {
                refreshPreview();
            }
        }
    }

    /**
     * Opening a panel means zeroing its left margin; showPanels sets it back to the screen width.
     */
    private void resetBackgroundMargin() {
        RelativeLayout.LayoutParams layoutParams = null;
        layoutParams = (RelativeLayout.LayoutParams) backgroundSettingView.getLayoutParams();
        layoutParams.leftMargin = 0;
        backgroundSettingView.setLayoutParams(layoutParams);
    }

    private void resetMusicMargin() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) musicSettingView.getLayoutParams();
        layoutParams.leftMargin = 0;
        musicSettingView.setLayoutParams(layoutParams);
    }
}
