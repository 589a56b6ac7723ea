/*
 * Runs an editor for cutting a subject out of one picked video or image and placing it over a new
 * color, image or the blurred original, with optional music, stroke outline, copies and aspect
 * change. The first path from the intent becomes the media of scene 0, and copies of it are held
 * as collages drawn over that scene. Most edits change sceneList, collageList, music or
 * mattingStroke and then call preRebuild, which resets the shared VirtualVideo, refills it through
 * prepareVideo and builds it into the preview. Cheaper edits instead call updateScene or refresh.
 * The panels and dialogs call back through the MattingEditor methods, and export builds a fresh
 * video through the same prepareVideo.
 */
package com.dalrivio.lite.demo.matting;

import adjust.AdjustItem;
import matting.MattingEditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.vecore.BaseVirtual;
import com.vecore.Music;
import com.vecore.PlayerControl;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.exception.InvalidStateException;
import com.vecore.models.AspectRatioFitMode;
import com.vecore.models.FlipType;
import com.vecore.models.MattingStrokeObject;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.vecore.models.VisualFilterConfig;
import com.vecore.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.pelvovik.manager.ExportConfiguration;
import com.dalrivio.lite.ExportCoverDialog;
import com.dalrivio.lite.R;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.lite.demo.matting.fragment.AdjustFragment;
import com.dalrivio.lite.demo.matting.fragment.KeyingBgFragment;
import com.dalrivio.lite.demo.matting.fragment.KeyingFragment;
import com.dalrivio.lite.demo.matting.fragment.KeyingMusicFragment;
import com.dalrivio.lite.demo.matting.fragment.KeyingProportionFragment;
import com.dalrivio.lite.fragment.MusicFragment;
import com.dalrivio.lite.ui.color.ColorFragment;
import com.pelvovik.ui.TextColorpickerView;
import com.pelvovik.activity.SelectMediaActivity;
import com.dalrivio.publik.fragment.BaseFragment;
import com.pelvovik.model.AudioMusicInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.DragBorderLineView;
import com.dalrivio.publik.ui.DragMediaView;
import com.dalrivio.publik.ui.HighLightSeekBar;
import com.dalrivio.publik.utils.MediaRectUtils;
import com.dalrivio.publik.utils.CollageStorage;
import com.dalrivio.publik.utils.PreviewSizeUtils;
import com.dalrivio.publik.utils.DialogUtils;
import app.media.BitmapCapture;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.dalrivio.publik.utils.TimeUtils;

import scenes.DragListener;

import java.util.ArrayList;
import java.util.List;

import strokes.StrokeDrawManager;

// 视频抠像主界面
public class VideoMattingActivity extends LiteBaseActivity implements MattingEditor {
    /**
     * What code for the snapshot message that takeSnapshot posts and the handler turns into the
     * color picker.
     */
    private final int seekMsg = 123;
    private VirtualVideoView videoView;
    private VirtualVideo virtualVideo;
    /**
     * 视频总时长
     */
    private float duration;
    /**
     * Layer over the preview that takes taps and holds the drag view; its width and height are the
     * pixel space that normalized show rects map to.
     */
    private FrameLayout linearWords;
    private PreviewFrameLayout previewFrameLayout;
    /**
     * 外层拖拽视图（负责处理缩放平移）
     */
    private DragMediaView dragMediaView;
    /**
     * 图片信息
     */
    private List<Scene> sceneList = new ArrayList<>();
    /**
     * Copies of the main media laid over scene 0; hit testing walks this list from the end, so
     * later entries count as on top.
     */
    private ArrayList<CollageInfo> collageList = new ArrayList<>();
    /**
     * Null means the media of scene 0 is the selection, which onDelete and createCollage both
     * branch on.
     */
    private CollageInfo selectedCollage;
    /**
     * A second MediaObject for the same first path, used only by useOriginalBg as a muted, blurred
     * background.
     */
    private MediaObject baseMedia = null;
    private MediaObject backgroundMedia = null;
    /**
     * Null means no music; prepareVideo adds it on each rebuild when set.
     */
    private Music music;
    /**
     * 拖拽线
     */
    private DragBorderLineView borderLineView;
    /**
     * Whole seconds of the last reported position, read by onResume: 0 seeks to the start, a
     * positive value is restored and played, and -1 marks that this was already done.
     */
    private int playTime;
    /**
     * 抠像描边数据
     */
    private MattingStrokeObject mattingStroke;
    /**
     * 是否使能
     */
    private boolean strokeEnabled = false;
    /**
     * When true, colors from the picker or swatches go to the stroke through setMattingColor; when
     * false they become the scene background.
     */
    private boolean backgroundMode = false;

    // ui
    private ImageView btnPlay;
    private HighLightSeekBar seekBar;
    private TextView tvCurTime;
    private TextView tvTotalTime;
    // bottom
    private LinearLayout btnBackground;
    private LinearLayout btnKeying;
    private LinearLayout btnProportion;
    private LinearLayout btnMusic;
    private ImageView ivBackground;
    private ImageView ivMusic;
    private ImageView ivKeying;
    private ImageView ivProportion;
    private TextView tvBackground;
    private TextView tvMusic;
    private TextView tvKeying;
    private TextView tvProportion;
    // fragment
    private KeyingFragment keyingFragment;
    private KeyingBgFragment keyingBgFragment;
    private KeyingMusicFragment keyingMusicFragment;
    private KeyingProportionFragment keyingProportionFragment;
    private BaseFragment curFragment;
    private TextColorpickerView textColorpickerView;
    private Fragment adjustFragment;
    private MusicFragment musicFragment;

    /**
     * Last effect type passed to setMattingEffect, -1 before the first call; a repeat of the same
     * type opens the adjust panel, and 4 is what isColorShifting reports.
     */
    private int mode = -1;
    // 容器宽高
    private int VIEW_WIDTH;
    private int VIEW_HEIGHT;
    // 图片路径
    private List<String> imgPathlist;

    /**
     * Set when export starts and cleared when the cover dialog is cancelled; while set, onResume
     * leaves the playback position alone.
     */
    private boolean isExporting = false;

    /**
     * Filled by computeOutputSize; its width-to-height ratio is the preview aspect when no
     * explicit ratio is chosen.
     */
    private BaseVirtual.Size outputSize;
    /**
     * Aspect of outputSize, which preRebuild passes to the preview while aspectRatio is 0.
     */
    private float defaultAspectRatio = 0f;
    // 预览比例，0 表示使用默认比例
    private float aspectRatio = 0f;
    /**
     * Overwritten with the matting green resource in onCreate before anything reads it.
     */
    private int backgroundColor = -2;

    /**
     * Order matters: initViews may finish when no path was passed, and the return stops init from
     * reading the empty list; setupOutputSize runs last because it needs the scene and the video
     * view.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.velite_activity_video_keying);
        backgroundColor = ContextCompat.getColor(this, R.color.vepub_veliteuisdk_matting_green);
        initViews();
        if (isFinishing()) {
            return;
        }
        init();
        showKeyingPanel();
        setupOutputSize();
    }

    /**
     * Opening seeds the color panel with the current stroke color, closing with the background
     * color, and backgroundMode decides which of the two later picks change.
     */
    @Override
    public void openSwatches(boolean isOpen) {
        backgroundMode = isOpen;
        showColorFragment(isOpen ? mattingStroke.getColor() : backgroundColor);
    }

    /**
     * Volume applies to the media of scene 0 only, not to collage copies.
     */
    @Override
    public void setVideoVolume(int value) {
        MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
        mediaObject.setMixFactor(value);
    }

    @Override
    public void setAudioVolume(int value) {
        if (music != null) {
            music.setMixFactor(value);
        }
    }

    /**
     * Each stroke setter changes the shared mattingStroke and hands it back to the main media so
     * the preview takes up the change without a rebuild.
     */
    @Override
    public void setLine(float value) {
        mattingStroke.setLine(value);
        MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
        mediaObject.setMattingStrokeObject(mattingStroke);
    }

    @Override
    public void setColor(int color) {
        mattingStroke.setColor(color);
        MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
        mediaObject.setMattingStrokeObject(mattingStroke);
    }

    @Override
    public void setOffsetX(float offsetX) {
        mattingStroke.setOffSetX(offsetX);
        MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
        mediaObject.setMattingStrokeObject(mattingStroke);
    }

    @Override
    public void setOffsetY(float offsetY) {
        mattingStroke.setOffSetY(offsetY);
        MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
        mediaObject.setMattingStrokeObject(mattingStroke);
    }

    @Override
    public void setAlpha(float value) {
        mattingStroke.setAlpha(value);
        MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
        mediaObject.setMattingStrokeObject(mattingStroke);
    }

    /**
     * Returns the first picked path, the same one init built scene 0 from.
     */
    @Override
    public String getPath() {
        return imgPathlist.get(0);
    }

    /**
     * A new type installs the given stroke on the main media and rebuilds, and also sets the green
     * or chosen background color when isMatting is true. Picking the current type again opens the
     * adjust panel, but only for types above 1. Playback is paused first in both cases.
     */
    @Override
    public void setMattingEffect(int type, final MattingStrokeObject strokeObject, boolean isMatting) {
        this.strokeEnabled = isMatting;
        if (videoView.isPlaying())
            pauseVideo();
        if (mode != type) {
            if (isMatting)
                sceneList.get(0).setBackground(backgroundColor);
            mattingStroke = strokeObject;
            MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
            mediaObject.setMattingStrokeObject(mattingStroke);
            preRebuild();
        } else {
            // Types 0 and 1 have no adjust panel, so a repeat of those types changes nothing but
            // the mode field.
            if (type > 1) {
                AdjustFragment adjustFragment = AdjustFragment.newInstance();
                adjustFragment.setListener(new AdjustFragment.AdjustCallback() {
                    @Override
                    public ArrayList<AdjustItem> getStrokes() {
                        return new ArrayList<>();
                    }

                    @Override
                    public MattingStrokeObject getStrokeObject() {
                        return mattingStroke;
                    }

                    @Override
                    public void onStrokeChanged(AdjustItem commentInfo, boolean isDel) {
                        pauseVideo();
                    }

                    // Hides the container and removes the fragment, clearing the field so the next
                    // repeat builds a fresh instance.
                    @Override
                    public void onSure() {
                        findView(R.id.ll_adjust_fragment).setVisibility(View.GONE);
                        if (VideoMattingActivity.this.adjustFragment != null) {//销毁fragment
                            getSupportFragmentManager().beginTransaction().remove(VideoMattingActivity.this.adjustFragment).commitAllowingStateLoss();
                            VideoMattingActivity.this.adjustFragment = null;
                        }
                    }
                });
                this.adjustFragment = adjustFragment;
                getSupportFragmentManager().beginTransaction().replace(R.id.ll_adjust_fragment, adjustFragment).commitAllowingStateLoss();
                findView(R.id.ll_adjust_fragment).setVisibility(View.VISIBLE);
            }
        }
        // Updated last so the comparison above sees the previous type.
        mode = type;
    }

    @Override
    public void setBgImage(int type, String path) {
        if (type == 1)
            SelectMediaActivity.startAlbumForResult(VideoMattingActivity.this, true, 0, 1, 878);
        else
            setBackgroundPath(path);
    }

    @Override
    public void chooseMusic() {
        pauseVideo();
        music = null;
        keyingMusicFragment.setMusicName(null);
        preRebuild();
    }

    @Override
    public void setBgColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * Mutes baseMedia, gives it a light Gaussian blur and sets it as the scene background. An
     * existing Gaussian config is kept and only its intensity reset; any other blur type is
     * replaced. updateScene applies this without a full rebuild.
     */
    @Override
    public void useOriginalBg() {
        baseMedia.setMixFactor(0);
        VisualFilterConfig.BlurConfig blurConfig = baseMedia.getBlurConfig();
        if (blurConfig == null || blurConfig.getBlurType() != VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN) {
            blurConfig = new VisualFilterConfig.BlurConfig(VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN);
        }
        blurConfig.setIntensity(0.1f);
        baseMedia.setBlurConfig(blurConfig);
        sceneList.get(0).setBackground(baseMedia);
        virtualVideo.updateScene(sceneList.get(0));
    }

    @Override
    public void setProportion(float apsect) {
        if (dragMediaView != null) {//先于界面更新，直接干掉dragview
            linearWords.removeView(dragMediaView);
            dragMediaView.recycle();
            dragMediaView = null;
        }
        pauseVideo();
        // Aspect of the video currently shown, compared in applyAspectRatio with the new output
        // aspect to decide whether the scenes need refitting.
        float sceneAspect = videoView.getVideoWidth() * 1.0f / videoView.getVideoHeight();
        aspectRatio = apsect;
        isFirstPre = true;//重新设置比例时，需要重新设置预览比例
        applyAspectRatio(sceneAspect);
    }

    @Override
    public boolean isColorShifting() {
        return mode == 4;
    }

    /**
     * Sets where the picked color goes, then grabs the current frame for the color picker.
     */
    @Override
    public void openStraw(boolean isOpen) {
        backgroundMode = isOpen;
        takeSnapshotAsync();
    }

    // 在后台截取当前帧，供取色器使用
    private void takeSnapshotAsync() {
        ThreadPoolUtils.executeEx(() -> takeSnapshot());
    }

    /**
     * Runs on a worker thread: builds a throwaway VirtualVideo from copies of the scenes at the
     * preview's aspect, renders the current frame into a bitmap of the preview's size and releases
     * that video. Collages are not added, so the picker sees only scene content. On success the
     * bitmap is posted to the handler 200 ms later, and on failure it is recycled.
     */
    private void takeSnapshot() {
        Bitmap bitmap = Bitmap.createBitmap(previewFrameLayout.getWidth(), previewFrameLayout.getHeight(), Bitmap.Config.ARGB_8888);
        float time = videoView.getCurrentPosition();
        VirtualVideo virtualVideo = new VirtualVideo();
        virtualVideo.setPreviewAspectRatio(previewFrameLayout.getWidth() * 1.0f / previewFrameLayout.getHeight());
        for (Scene scene : sceneList)
            virtualVideo.addScene(scene.copy());
        // Clamps to 0 in case the view reports a negative position.
        if (virtualVideo.getSnapshot(this, Math.max(0, time), bitmap, true)) {
            Message msg = handler.obtainMessage(seekMsg, bitmap);
            handler.sendMessageDelayed(msg, 200);
        } else {
            bitmap.recycle();
        }
        virtualVideo.release();
    }

    /**
     * Created on the activity's thread, so the picker view is touched there and not on the
     * snapshot worker; the rect 0..1 maps the bitmap to the whole preview.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == seekMsg) {
                Bitmap bitmap = msg.obj != null ? (Bitmap) msg.obj : null;
                textColorpickerView.setVisibility(View.VISIBLE);
                textColorpickerView.setOriginalDrawable(bitmap, 0f, new RectF(0, 0, 1, 1), previewFrameLayout.getWidth(), previewFrameLayout.getHeight());
            }
            return false;
        }
    });

    /**
     * 更新画布
     */
    private void prepareVideo(VirtualVideo video, boolean isVideo) {
        // Fills a VirtualVideo with the scenes, the collages and the music; isVideo is false for
        // the preview in preRebuild and true for export. The stroke draw manager is released first
        // so only the current lists are bound.
        StrokeDrawManager.getInstance().release();

        for (int i = 0; i < sceneList.size(); i++) {
            Scene scene = sceneList.get(i);
            video.addScene(scene);
        }
        CollageStorage.addToVideo(video, collageList);

        if (music != null) {
            try {
                // Music repeats so a clip shorter than the video keeps playing; a clip the engine
                // rejects is left out.
                music.setEnableRepeat(true);
                video.addMusic(music);
            } catch (InvalidArgumentException e) {
                // 音乐无效时不添加
            }
        }

        // With strokes on, the draw manager binds to the media; with strokes off, each media's
        // extra draw listener is cleared so no outline from an earlier bind stays.
        if (strokeEnabled) {
            StrokeDrawManager.getInstance().bindScenes(sceneList, isVideo);
            StrokeDrawManager.getInstance().bindCollages(collageList, isVideo);
        } else {
            for (Scene scene : sceneList)
                scene.getAllMedia().get(0).setExtraDrawListener(null);
            for (CollageInfo ci : collageList)
                ci.getMediaObject().setExtraDrawListener(null);
        }
    }

    /**
     * 切换主面板
     */
    private void showFragment(BaseFragment fragment) {
        // Hides the current panel and shows the new one in the same transaction; a fragment that
        // is not yet added is added to the panel container, otherwise it is just shown.
        if (fragment == null) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (curFragment != null) transaction.hide(curFragment);
        if (!fragment.isAdded()) {
            transaction.remove(fragment);
            transaction.add(R.id.ll_fragment, fragment).show(fragment).commitAllowingStateLoss();
        } else transaction.show(fragment).commitAllowingStateLoss();
        curFragment = fragment;
    }

    /**
     * 判断当前点击的是抠出的人物还是底层图片，确保选中的是哪个场景内对象
     */
    private boolean checkSelectedMedia(float x, float y) {
        // Maps the tap into 0..1 coordinates of the container, undoes each media's rotation around
        // its rect center and tests the rect. Collages are tried from the last one down, then the
        // scenes. Example: in a 1000x500 container a tap at (250,125) becomes (0.25,0.25), and
        // with no rotation it hits any rect that contains that point.
        selectedCollage = null;
        int width = linearWords.getWidth();
        int height = linearWords.getHeight();
        for (int i = collageList.size() - 1; i >= 0; i--) {
            CollageInfo collage = collageList.get(i);

            RectF rectF = collage.getMediaObject().getShowRectF();
            Matrix matrix = new Matrix();
            matrix.setRotate(-collage.getMediaObject().getAngle(), rectF.centerX(), rectF.centerY());
            float[] point = new float[2];
            matrix.mapPoints(point, new float[]{x / width, y / height});
            if (rectF.contains(point[0], point[1])) {
                selectedCollage = collage;
                selectMedia(collage.getMediaObject());
                return true;
            }
        }
        for (int i = 0; i < sceneList.size(); i++) {
            Scene scene = sceneList.get(i);
            MediaObject mediaObject = scene.getAllMedia().get(0);
            RectF rectF = mediaObject.getShowRectF();
            // A media with no show rect is tested against its aspect fitted into the container;
            // for 1920x1080 media that is a full-width band centered vertically.
            if (rectF == null || rectF.isEmpty()) {
                Rect rect = new Rect();
                float ratio = mediaObject.getWidth() * 1.0f / mediaObject.getHeight();
                MiscUtils.fixShowRect(ratio, width, height, rect);
                rectF = new RectF(
                        rect.left * 1.0f / width,
                        rect.top * 1.0f / height,
                        rect.right * 1.0f / width,
                        rect.bottom * 1.0f / height);
            }
            Matrix matrix = new Matrix();
            matrix.setRotate(-mediaObject.getAngle(), rectF.centerX(), rectF.centerY());
            float[] point = new float[2];
            matrix.mapPoints(point, new float[]{x / width, y / height});
            if (rectF.contains(point[0], point[1])) {
                selectMedia(mediaObject);
                return true;
            }
        }
        return false;
    }

    /**
     * 执行导出操作
     */
    private void startExport() {
        // Pauses, marks export, then captures a cover image off the main thread before showing the
        // dialog; the dialog builds the real export video through prepareVideo with isVideo true,
        // and cancelling clears isExporting and rebuilds the preview.
        if (videoView.isPlaying())
            pauseVideo();
        isExporting = true;
        final ExportCoverDialog dialog = new ExportCoverDialog(this, new ExportCoverDialog.Callback() {
            @Override
            public void onPrepare(VirtualVideo video) {
                prepareVideo(video, true);
            }

            @Override
            public void onCancel() {
                isExporting = false;
                preRebuild();
            }
        });
        // The cover is built from copy() results of the scenes and collage media, not from the
        // objects the preview uses.
        final List<Scene> coverScenes = new ArrayList<>();
        for (Scene scene : sceneList)
            coverScenes.add(scene.copy());
        final List<MediaObject> coverCollages = new ArrayList<>();
        for (CollageInfo ci : collageList)
            coverCollages.add(ci.getMediaObject().copy());
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            Bitmap bitmap = null;

            private void buildVideo(VirtualVideo video) {
                for (Scene scene : coverScenes)
                    video.addScene(scene);
                for (MediaObject media : coverCollages)
                    video.addPIPMediaObject(media);
            }

            @Override
            public void onBackground() {
                // Renders the cover at the video's size from the copied scenes and collages.
                bitmap = BitmapCapture.capture(VideoMattingActivity.this, videoView.getVideoWidth(), videoView.getVideoHeight(), video -> buildVideo(video));
            }

            @Override
            public void onEnd() {
                super.onEnd();
                dialog.setCover(bitmap);
                // The dialog gets the video's aspect and whether the main media is an image.
                dialog.show(videoView.getVideoWidth() * 1.0f / videoView.getVideoHeight(), exportHandler, sceneList.get(0).getAllMedia().get(0).getMediaType() == MediaType.MEDIA_IMAGE_TYPE);
            }
        });
    }

    @Override
    protected void onExportClick() {
        if (videoView.isPlaying())
            pauseVideo();
        exportVideo();
    }

    @Override
    public ExportConfiguration getExportConfig() {
        return BaseSdkEntry.getSdkService().getExportConfig();
    }

    @Override
    public void doExport() {
        startExport();
    }

    /**
     * Starts from an empty size and derives both the output size and the preview aspect from the
     * scenes.
     */
    private void setupOutputSize() {
        outputSize = new BaseVirtual.Size(0, 0);
        computeOutputSize();
        updatePreviewAspect();
    }

    private void updatePreviewAspect() {
        // With no chosen ratio the output size gives the aspect, e.g. 1280x720 gives about 1.78.
        if (aspectRatio == 0f) previewFrameLayout.setAspectRatio(1f * outputSize.getWidth() / outputSize.getHeight());
        else previewFrameLayout.setAspectRatio(aspectRatio);
    }

    /**
     * Recomputes size and preview aspect for the new ratio, refits each scene when the output
     * aspect differs from the shown video's aspect, then rebuilds.
     */
    private void applyAspectRatio(float ratio) {
        computeOutputSize();
        updatePreviewAspect();

        // Adding 0f to the height makes the division float; e.g. a 720x1280 output gives 0.5625.
        float baseAspectRatio = 1f * outputSize.width / (outputSize.height + 0f);
        if (baseAspectRatio != ratio) {
            DragListener dragListener = new DragListener();
            for (Scene scene : sceneList)
                dragListener.fitScene(this, scene, baseAspectRatio);
        }
        preRebuild();
    }

    private void computeOutputSize() {
        // The width is seeded with the preview's largest side and the height with 0 before
        // getMediaObjectOutSize fills in the size for the scenes and ratio.
        outputSize.set(videoView.getPreviewMaxWH(), 0);
        BaseVirtual.getMediaObjectOutSize(sceneList, aspectRatio, outputSize);
        defaultAspectRatio = 1f * outputSize.width / (outputSize.height + 0f);
    }

    /**
     * Code 1000 brings back a music choice, 878 a background image from the album, and 201 and 300
     * are passed on to the open music fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                playTime = 0;
                updateTimeLabel(0);
                seekVideo(0);
                seekBar.setProgress(0);
                // Time range values come in milliseconds and are converted to seconds for the
                // engine.
                AudioMusicInfo info = data.getParcelableExtra("musicinfo.....");
                Music music = BaseVirtual.createMusic(info.getPath());
                music.setTimeRange(TimeUtils.msToSeconds(info.getStart()), TimeUtils.msToSeconds(info.getEnd()));
                this.music = music;
            }
        } else if (requestCode == 878) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> paths = data.getStringArrayListExtra("album_result");
                // An empty or missing result leaves the background as it was.
                if (paths == null || paths.size() <= 0)
                    return;
                String path = paths.get(0);
                setBackgroundPath(path);
                if (keyingBgFragment != null)
                    keyingBgFragment.addCustomBg(path);
            }
        } else if (requestCode == 201 || requestCode == 300) {
            if (musicFragment != null)
                musicFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * While the music panel is visible, back goes to that panel; otherwise playback is paused and
     * the exit flow runs.
     */
    @Override
    public void onBackPressed() {
        if (findView(R.id.ll_music_fragment).getVisibility() == View.VISIBLE) {
            musicFragment.onBack();
            return;
        }
        pauseVideo();
        handleExit();
    }

    /**
     * Records the preview's current pixel size for other code that reads it through
     * PreviewSizeUtils.
     */
    private void refreshPreviewSize() {
        PreviewSizeUtils.setSize(previewFrameLayout.getWidth(), previewFrameLayout.getHeight());
    }

    /**
     * Builds scene 0 from the first path, shows it at full frame, builds the preview and sets the
     * time labels and seek bar range from its duration. A path the engine rejects closes the
     * activity.
     */
    private void init() {
        // 创建 VirtualVideo
        if (virtualVideo == null)
            virtualVideo = new VirtualVideo();
        try {
            Scene mediaScene = new Scene();
            mediaScene.addMedia(imgPathlist.get(0));

            // Kept apart from the scene's own media so blurring and muting it in useOriginalBg
            // leaves the foreground unchanged.
            baseMedia = new MediaObject(imgPathlist.get(0));
            // Images get no default animation so they stay still while the clip plays.
            if (mediaScene.getAllMedia().get(0).getMediaType() == MediaType.MEDIA_IMAGE_TYPE)
                mediaScene.getAllMedia().get(0).setClearImageDefaultAnimation(true);
            RectF showRect = new RectF(0, 0, 1, 1);
            mediaScene.getAllMedia().get(0).setShowRectF(showRect);

            sceneList.add(mediaScene);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            finish();
            return;
        }

        // Rebuild must run before the duration is read, since the duration comes from the built
        // video.
        preRebuild();
        duration = virtualVideo.getDuration();
        // The seek bar works in milliseconds, e.g. a duration of 12.5 s gives a max of 12500.
        int len = TimeUtils.secondsToMs(duration);
        tvCurTime.setText(TimeFormatUtils.format(0, true, true));
        tvTotalTime.setText(TimeFormatUtils.format(len, true, true));
        seekBar.setMax(len);
        // Delayed so linearWords has a laid-out size before selectMedia reads its width and
        // height.
        linearWords.postDelayed(() -> selectFirstMedia(), 100);
    }

    // 重置播放状态
    private void resetPlayInfo() {
        // Puts the label, the player and the seek bar back at zero together after a rebuild or at
        // the end of playback.
        updateTimeLabel(0);
        seekVideo(0);
        seekBar.setProgress(0);
    }

    /**
     * Full rebuild of the preview: resets engine and view, applies the chosen ratio or the default
     * one, refills and builds. If the build throws, the error is printed and the play info is not
     * reset.
     */
    private void preRebuild() {
        virtualVideo.reset();
        videoView.reset();
        videoView.setPreviewAspectRatio(aspectRatio == 0f ? defaultAspectRatio : aspectRatio);
        prepareVideo(virtualVideo, false);
        try {
            virtualVideo.build(videoView);
            resetPlayInfo();
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears any background media so the color is the only background, and updates the scene
     * without a full rebuild.
     */
    private void setBackgroundColor(int color) {
        backgroundMedia = null;
        backgroundColor = color;
        sceneList.get(0).setBackground(backgroundColor);
        virtualVideo.updateScene(sceneList.get(0));
    }

    /**
     * An empty path removes the background. An image or video is muted and scaled to fill while
     * keeping its aspect, and if the engine rejects it the scene keeps its previous background.
     */
    private void setBackgroundPath(String path) {
        backgroundMedia = null;
        if (TextUtils.isEmpty(path)) {
            sceneList.get(0).setBackground(null);
        } else {
            try {
                backgroundMedia = new MediaObject(this, path);
                backgroundMedia.setAudioMute(true);
                backgroundMedia.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                sceneList.get(0).setBackground(backgroundMedia);
            } catch (InvalidArgumentException e1) {
                e1.printStackTrace();
            }
        }
        virtualVideo.updateScene(sceneList.get(0));
    }

    /**
     * True until the first prepared callback sizes the preview; setProportion sets it again so the
     * next callback resizes.
     */
    private boolean isFirstPre = true;
    private float videoAspect = 1f;

    @Override
    public void pauseVideo() {
        videoView.pause();
        btnPlay.setBackgroundResource(R.drawable.vepub_edit_music_play);
    }

    private void playVideo() {
        videoView.start();
        btnPlay.setBackgroundResource(R.drawable.vepub_edit_music_pause);
    }

    /**
     * Callers pass whole seconds, e.g. 0 from resetPlayInfo or the seek bar's milliseconds divided
     * by 1000.
     */
    private void seekVideo(int curTime) {
        videoView.seekTo(curTime);
    }

    /**
     * Takes milliseconds: 65400 shows as the formatted time and stores playTime as 65 seconds.
     */
    private void updateTimeLabel(int curTime) {
        playTime = (int) (curTime * 1.0f / 1000);
        tvCurTime.setText(TimeFormatUtils.format(curTime, true, true));
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // Reads the picked paths; with none the activity finishes and no view is looked up, which
        // is why onCreate checks isFinishing.
        imgPathlist = getIntent().getStringArrayListExtra("extra_media_list");
        if (imgPathlist == null || imgPathlist.size() <= 0)
            finish();
        else {
            setPageTitle(R.string.veliteuisdk_video_matting);
            previewFrameLayout = (PreviewFrameLayout) findView(R.id.pfl_video);
            videoView = (VirtualVideoView) findView(R.id.epvPreview);
            borderLineView = (DragBorderLineView) findView(R.id.dblView);
            linearWords = (FrameLayout) findView(R.id.linear_words);
            btnPlay = (ImageView) findView(R.id.btnPlay);
            seekBar = (HighLightSeekBar) findView(R.id.sbEditor);
            tvCurTime = (TextView) findView(R.id.tvCurTime);
            tvTotalTime = (TextView) findView(R.id.tvTotalTime);
            textColorpickerView = (TextColorpickerView) findView(R.id.text_color_picker);

            videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
                @Override
                public void onGetCurrentPosition(float current) {
                    // Positions arrive in seconds and are turned into milliseconds for the label
                    // and seek bar, e.g. 3.25 becomes 3250.
                    int curTime = (int) (current * 1000);
                    updateTimeLabel(curTime);
                    seekBar.setProgress(curTime);
                }

                @Override
                public void onPlayerCompletion() {
                    playTime = 0;
                    pauseVideo();
                    resetPlayInfo();
                }

                @Override
                public boolean onPlayerError(int i, int i1) {
                    DialogUtils.dismissDialog();
                    DialogUtils.showDialog(VideoMattingActivity.this, "", VideoMattingActivity.this.getString(R.string.veliteuisdk_preview_error), VideoMattingActivity.this.getString(R.string.veliteuisdk_sure), null, null, null);
                    return false;
                }

                @Override
                public void onPlayerPrepared() {
                    // 播放器准备
                    DialogUtils.dismissDialog();
                    if (isFirstPre) {//首次进入时
                        setPreviewSize(videoView.getVideoWidth(), videoView.getVideoHeight());
                        isFirstPre = false;
                    } else {
                        previewFrameLayout.setAspectRatio(videoView.getVideoWidth() * 1.0f / videoView.getVideoHeight());
                    }
                    onPlayerReady();
                }
            });

            // Returns false so the event is not consumed and still reaches the views under the
            // tap, after the selection has been updated.
            linearWords.setOnTouchListener((v, event) -> {
                float lastX = event.getX();
                float lastY = event.getY();
                checkSelectedMedia(lastX, lastY);
                return false;
            });

            btnPlay.setOnClickListener(v -> {
                if (videoView.isPlaying())
                    pauseVideo();
                else
                    playVideo();
            });


            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // Progress is in milliseconds; dividing by 1000 and truncating gives whole
                        // seconds, so 4300 seeks to 4 while the label shows 4300 ms.
                        int curTime = (int) (progress * 1f / 1000);
                        seekVideo(curTime);
                        updateTimeLabel(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    pauseVideo();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Color changes apply live while dragging; on release the last color is applied once
            // more and the picker closes, and for a background color the background panel also
            // shows it.
            textColorpickerView.setListener(new TextColorpickerView.ColorListener() {
                @Override
                public void onColorSelected(int color) {
                    if (backgroundMode) setMattingColor(color);
                    else setBackgroundColor(color);
                }

                @Override
                public void onUp() {
                    int curColor = textColorpickerView.getColor();
                    if (backgroundMode) setMattingColor(curColor);
                    else {
                        setBackgroundColor(curColor);
                        keyingBgFragment.showStrawColor(textColorpickerView.getColor());
                    }
                    textColorpickerView.setVisibility(View.GONE);
                }
            });

            btnBackground = (LinearLayout) findView(R.id.btnBackground);
            btnKeying = (LinearLayout) findView(R.id.btnKeying);
            btnProportion = (LinearLayout) findView(R.id.btnProportion);
            btnMusic = (LinearLayout) findView(R.id.btnMusic);

            ivBackground = (ImageView) findView(R.id.iv_background);
            tvBackground = (TextView) findView(R.id.tv_background);
            ivMusic = (ImageView) findView(R.id.iv_music);
            tvMusic = (TextView) findView(R.id.tv_music);
            ivKeying = (ImageView) findView(R.id.iv_keying);
            tvKeying = (TextView) findView(R.id.tv_keying);
            ivProportion = (ImageView) findView(R.id.iv_proportion);
            tvProportion = (TextView) findView(R.id.tv_proportion);

            btnBackground.setOnClickListener(v -> showBackgroundPanel());
            btnMusic.setOnClickListener(v -> showMusicPanel());
            btnKeying.setOnClickListener(v -> showKeyingPanel());
            btnProportion.setOnClickListener(v -> showProportionPanel());
        }

    }

    /**
     * Each panel button clears all tab highlights, marks its own and shows its fragment, creating
     * it on first use.
     */
    private void showBackgroundPanel() {
        clearPanelSelection();
        ivBackground.setSelected(true);
        tvBackground.setSelected(true);
        if (keyingBgFragment == null)
            keyingBgFragment = KeyingBgFragment.newInstance();
        showFragment(keyingBgFragment);
    }

    private void showKeyingPanel() {
        clearPanelSelection();
        ivKeying.setSelected(true);
        tvKeying.setSelected(true);
        if (keyingFragment == null)
            keyingFragment = KeyingFragment.newInstance();
        showFragment(keyingFragment);
    }

    private void showProportionPanel() {
        clearPanelSelection();
        ivProportion.setSelected(true);
        tvProportion.setSelected(true);
        if (keyingProportionFragment == null)
            keyingProportionFragment = KeyingProportionFragment.newInstance();
        showFragment(keyingProportionFragment);
    }

    private void showMusicPanel() {
        clearPanelSelection();
        ivMusic.setSelected(true);
        tvMusic.setSelected(true);
        if (keyingMusicFragment == null)
            keyingMusicFragment = KeyingMusicFragment.newInstance();
        showFragment(keyingMusicFragment);
    }

    /**
     * Unmarks all four tabs so only the one chosen next stays highlighted.
     */
    private void clearPanelSelection() {
        ivBackground.setSelected(false);
        tvBackground.setSelected(false);
        ivMusic.setSelected(false);
        tvMusic.setSelected(false);
        ivKeying.setSelected(false);
        tvKeying.setSelected(false);
        ivProportion.setSelected(false);
        tvProportion.setSelected(false);
    }

    /**
     * Reflects the color in the keying panel and pushes the updated stroke to the main media.
     */
    private void setMattingColor(int color) {
        keyingFragment.setPickedColor(color);
        mattingStroke.setColor(color);
        MediaObject mediaObject = sceneList.get(0).getAllMedia().get(0);
        mediaObject.setMattingStrokeObject(mattingStroke);
    }

    /**
     * 设置预览大小
     */
    private void setPreviewSize(int width, int height) {
        // The size is posted so it is read after the frame has been laid out at the new aspect.
        videoAspect = 1f * (width + 0f) / (height + 0f);
        previewFrameLayout.setAspectRatio(videoAspect);
        previewFrameLayout.post(() -> refreshPreviewSize());
    }

    /**
     * Created and added once with its listener; later calls only set the color before showing the
     * container again.
     */
    private void showColorFragment(int color) {
        if (colorFragment == null) {
            colorFragment = ColorFragment.newInstance(color);
            getSupportFragmentManager().beginTransaction().add(R.id.ll_color_fragment, colorFragment).show(colorFragment)
                    .commitAllowingStateLoss();
            colorFragment.setOnSubtitleColorListener(new ColorFragment.OnColorListener() {
                @Override
                public void onColorConfirm(boolean isDelColor, int color) {
                    // Confirm applies the color, hides the panel and, for a background, shows the
                    // color in the background panel; onColorChanged only applies it.
                    if (backgroundMode) setMattingColor(color);
                    else {
                        setBackgroundColor(color);
                        keyingBgFragment.showStrawColor(color);
                    }
                    findView(R.id.ll_color_fragment).setVisibility(View.GONE);
                }

                @Override
                public void onColorChanged(int color) {
                    if (backgroundMode) setMattingColor(color);
                    else
                        setBackgroundColor(color);
                }
            });
        } else
            colorFragment.setColor(color);
        findView(R.id.ll_color_fragment).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isExporting) {//导出时不执行
            if (playTime == 0) {
                videoView.seekTo(0);
            }
            if (playTime > 0) {//恢复之前播放进度
                if (videoView != null) {
                    videoView.seekTo(playTime);
                    playTime = -1;
                    playVideo();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stop();
            videoView.cleanUp();
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
    }

    /**
     * Scales a normalized rect into pixels with truncation, e.g. (0.1,0.2,0.9,0.8) in 1000x500
     * gives (100,100,900,400).
     */
    private Rect toPixelRect(RectF rectF, int width, int height) {
        return new Rect((int) (rectF.left * width), (int) (rectF.top * height), (int) (rectF.right * width), (int) (rectF.bottom * height));
    }

    private void selectFirstMedia() {
        selectMedia(sceneList.get(0).getAllMedia().get(0));
    }

    /**
     * Starts from the selected collage's rect, or the main media's rect when none is selected,
     * shifts it right by 0.02 of the width so the copy is offset from its source, and has it cover
     * the video's full time.
     */
    private CollageInfo createCollage(MediaObject mediaObject) {
        RectF rectF = null;
        if (selectedCollage != null)
            rectF = selectedCollage.getMediaObject().getShowRectF();
        else
            rectF = sceneList.get(0).getAllMedia().get(0).getShowRectF();
        rectF.left += 0.02f;
        rectF.right += 0.02f;

        mediaObject.setShowRectF(rectF);
        mediaObject.setBlendEnabled(true);
        mediaObject.setTimeRange(0, videoView.getDuration());
        mediaObject.setTimelineRange(0, videoView.getDuration());
        return new CollageInfo(mediaObject, null, null);
    }


    /**
     * Toggles between no flip and horizontal flip; any other flip type becomes none. Does nothing
     * while no drag view exists.
     */
    public void toggleFlip(MediaObject editIndex) {
        if (dragMediaView == null || editIndex == null)
            return;
        FlipType flipType = editIndex.getFlipType() == FlipType.FLIP_TYPE_NONE ? FlipType.FLIP_TYPE_HORIZONTAL : FlipType.FLIP_TYPE_NONE;
        editIndex.setFlipType(flipType);
        editIndex.refresh();
        videoView.refresh();
    }

    /**
     * Replaces any existing drag view with one over the given media and wires copy, flip, delete
     * and move handling to that media.
     */
    private void selectMedia(final MediaObject mediaObject) {
        if (dragMediaView != null) {//先于界面更新，直接干掉dragView
            linearWords.removeView(dragMediaView);
            dragMediaView.recycle();
            dragMediaView = null;
        }
        VIEW_WIDTH = linearWords.getWidth();
        VIEW_HEIGHT = linearWords.getHeight();
        createDragView(mediaObject, new int[]{linearWords.getWidth(), linearWords.getHeight()});
        dragMediaView.setCDeleBtn(true);
        dragMediaView.setShowControl(true);
        dragMediaView.setControl(true);
        dragMediaView.setDelListener(new DragMediaView.OnControlListener() {
            @Override
            public void onCopy() {
                // The copy becomes the new selection and a collage, and the preview is rebuilt to
                // include it.
                selectedCollage = createCollage(mediaObject.copy());
                collageList.add(selectedCollage);
                selectMedia(selectedCollage.getMediaObject());
                preRebuild();
            }

            @Override
            public void onFlip() {
                toggleFlip(mediaObject);
            }

            @Override
            public void onDelete(DragMediaView dragMediaView) {
                // The last remaining visible media cannot be deleted: with no collages only a
                // toast is shown.
                if (collageList.size() < 1) {
                    showToast(getString(R.string.velite_matting_delete_tips));
                } else {
                    if (selectedCollage != null) {
                        collageList.remove(selectedCollage);
                        CollageStorage.release(selectedCollage);
                        selectedCollage = null;
                    } else {
                        // With the main media selected, the first collage takes its place as the
                        // media of a new scene 0.
                        CollageInfo ci = collageList.remove(0);
                        CollageStorage.release(ci);
                        Scene sc = new Scene();
                        sc.addMedia(ci.getMediaObject());
                        sceneList.set(0, sc);
                    }
                    // The last collage is selected next if any remain, otherwise the main media.
                    if (collageList.size() > 0) {
                        selectedCollage = collageList.get(collageList.size() - 1);
                        selectMedia(selectedCollage.getMediaObject());
                    } else
                        selectMedia(sceneList.get(0).getAllMedia().get(0));
                    preRebuild();
                }
            }
        });
        dragMediaView.setTouchListener(new DragMediaView.DragTouchListener() {
            // Snap distance in pixels; with a value of 60 px a 1080 px wide layer shows the
            // vertical guide while the center x is between 481 and 599.
            private final int threshold = CoreUtils.dpToPixel(20);
            private long lastTime = 0;
            private int lastX = 0;
            private int lastY = 0;

            @Override
            public void onRectChange() {
                pauseVideo();
                if (null == dragMediaView) return;
                RectF curRectF = dragMediaView.getSrcRectF();
                //吸附线
                if (borderLineView != null) {
                    // Guides appear when the drag view's center is within threshold of the layer's
                    // middle on either axis.
                    int w = linearWords.getWidth();
                    Point center = dragMediaView.getCenter();
                    int hw = w / 2;
                    boolean isVBorder = Math.abs(center.x - hw) < threshold;
                    borderLineView.drawVerLine(isVBorder);
                    int h = linearWords.getHeight();
                    int hh = h / 2;
                    boolean isHBorder = Math.abs(center.y - hh) < threshold;
                    borderLineView.drawHorLine(isHBorder);
                    if (isVBorder || isHBorder) {
                        // Feedback fires at most once a second, and only if the center has moved
                        // more than threshold since the last one.
                        if ((System.currentTimeMillis() - lastTime) > 1000) {
                            if (Math.abs(lastX - center.x) > threshold || Math.abs(lastY - center.y) > threshold) {
                                lastTime = System.currentTimeMillis();
                                lastX = center.x;
                                lastY = center.y;
                                TimeUtils.snapFeedback(VideoMattingActivity.this);
                            }
                        }
                    }
                }
                // 缩放旋转信息
                int curAngle = dragMediaView.getRotateAngle();
                // 更新片段显示信息
                mediaObject.setShowAngle(-curAngle);
                // The view's angle is negated for the media, matching the negation applied when
                // the drag view is created.
                mediaObject.setShowRectF(curRectF);
                mediaObject.refresh();
                videoView.refresh();
            }

            @Override
            public void onTouchUp() {
                if (borderLineView != null) {
                    borderLineView.drawVerLine(false);
                    borderLineView.drawHorLine(false);
                }
            }
        });
        dragMediaView.setId(sceneList.get(0).hashCode());
        linearWords.addView(dragMediaView);
    }

    // 创建拖动显示的dragview
    private void createDragView(MediaObject editIndex, int[] screenSize) {
        // Uses the media's content rect in the layer. An empty or full-frame one is replaced by a
        // centered rect at 0.8 scale, written back to the media; otherwise the media's own show
        // rect wins when set.
        RectF rectF = MediaRectUtils.getContentRect(editIndex, VIEW_WIDTH, VIEW_HEIGHT);
        if (rectF.isEmpty() || (rectF.width() == rectF.height() && rectF.width() == 1f)) {
            // 区域无效或为整幅画面时，使用居中的默认区域
            rectF = MiscUtils.zoomRectF(new RectF(0, 0, 1, 1), 0.8f, 0.8f);
            editIndex.setShowRectF(rectF);
            editIndex.refresh();
        } else {
            RectF sceneRectF = editIndex.getShowRectF();
            if (sceneRectF != null && !sceneRectF.isEmpty())
                rectF = sceneRectF;
        }
        Rect rect = toPixelRect(rectF, VIEW_WIDTH, VIEW_HEIGHT);
        dragMediaView = new DragMediaView(linearWords.getContext(), -editIndex.getShowAngle(), screenSize, rect, FlipType.FLIP_TYPE_NONE);
    }

    @Override
    public void replaceMusic() {
        pauseVideo();
        showMusicFragment();
    }

    /**
     * Builds the music panel once per opening; picking music resets the position, replaces the
     * music, shows its name, rebuilds and closes the panel.
     */
    private void showMusicFragment() {
        if (musicFragment == null) {
            musicFragment = new MusicFragment();
            musicFragment.setOnMusicListener(new MusicFragment.OnMusicListener() {
                @Override
                public void onMusicSelected(AudioMusicInfo info) {
                    updateTimeLabel(0);
                    seekVideo(0);
                    seekBar.setProgress(0);
                    music = BaseVirtual.createMusic(info.getPath());
                    music.setTimeRange(TimeUtils.msToSeconds(info.getStart()), TimeUtils.msToSeconds(info.getEnd()));
                    keyingMusicFragment.setMusicName(info.getName());
                    preRebuild();
                    hideMusicFragment();
                }

                @Override
                public void onCancel() {
                    hideMusicFragment();
                }

            });
            changeFragment(R.id.ll_music_fragment, musicFragment);
        }
        findView(R.id.ll_music_fragment).setVisibility(View.VISIBLE);
    }

    private ColorFragment colorFragment;

    /**
     * Removes and recycles the panel and clears the field, so showMusicFragment creates a new one
     * next time.
     */
    private void hideMusicFragment() {
        findView(R.id.ll_music_fragment).setVisibility(View.GONE);
        if (musicFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(musicFragment).commitAllowingStateLoss();
            musicFragment.recycle();
            musicFragment = null;
        }
    }
}
