/*
 * Lets the user pick a video cover either from a frame of the current edit or from an imported
 * image. The attached activity must be both a VideoEditorView and a CoverHost. In frame mode,
 * scrolling a thumbnail strip seeks the editor to the matching time. In import mode, a picked
 * image goes to a crop screen. The cropped scene is then rendered on a worker thread into a temp
 * image file, and a handler message on the main thread stores that path in the host's CoverData
 * and shows it.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.vecore.BaseVirtual;
import com.vecore.VirtualVideo;
import com.vecore.base.lib.utils.BitmapUtils;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.publik.R;
import com.dalrivio.publik.contacts.CoverContact;
import com.dalrivio.publik.contacts.CoverCropContact;
import com.dalrivio.publik.model.CoverData;
import com.dalrivio.publik.ui.edit.ThumbNailLines;
import com.dalrivio.publik.utils.FileUtils2;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;

import app.nordanix.VideoEditorView;

import app.imageloader2.ImageLoader2;

import timeline.TimelineScrollListener;
import timeline.TimelineTouchListener;

import java.util.List;

/**
 * 说明:封面
 */
public class CoverFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Both launchers are registered in onCreate, before the fragment starts, as the AndroidX
     * result API requires. Picker results go to onImagePicked and crop results go to onCropped.
     */
    private ActivityResultLauncher pickImageLauncher;
    private ActivityResultLauncher cropLauncher;

    private RadioGroup sourceGroup;
    private ImageView coverImage;
    private VideoEditorView editorHost;
    private TimelineHorizontalScrollView timeline;
    private ThumbNailLines thumbnailLines;
    /**
     * Width divided by height of the editor's video. It is set in onImagePicked and read again in
     * exportCoverSnapshot for the display ratio and the output size, so an export depends on a
     * pick having set it first.
     */
    private float aspectRatio;
    private CoverHost host;


    /**
     * Implemented by the activity. A null coverPath from getCover means no imported cover exists
     * yet, and several branches below test exactly that.
     */
    public interface CoverHost  {
        CoverData getCover();
        void addText();
        List<Scene> getScenes();
    }

    private void onReplaceClick(View v) {
        launchPicker();
    }

    private void onEditClick(View v) {
        reopenPicker();
    }

    private void launchPicker() {
        pickImageLauncher.launch(null);
    }

    private void reopenPicker() {
        launchPicker();
    }

    /**
     * A null or empty list, such as a cancelled pick, falls back to frame mode. Otherwise only the
     * first path is wrapped in a one-media scene and sent to cropping.
     */
    private void onImagePicked(List<String> paths) {
        if (paths == null || paths.size() <= 0) {
            selectDefaultFrame();
            return;
        }
        try {
            MediaObject mo=new MediaObject(paths.get(0));
            mo.setClearImageDefaultAnimation(true);
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(mo);
            // Multiplying by 1f forces float division. A 1920x1080 video gives 1.777…, whereas int
            // division would give 1.
            aspectRatio = editorHost.getEditor().getVideoWidth() * 1f / editorHost.getEditor().getVideoHeight();
            cropLauncher.launch(new CoverCropContact.CropRequest(scene, aspectRatio));
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            selectDefaultFrame();
        }
    }

    /**
     * A null scene means cropping produced nothing. Rendering the snapshot blocks, so it runs on
     * the thread pool instead of the main thread.
     */
    private void onCropped(Scene scene) {
        if (scene != null) {
            ThreadPoolUtils.executeEx(()->exportCoverSnapshot(scene));
        } else {
            selectDefaultFrame();
        }
    }

    /**
     * Scroll pixel at the last forced redraw of the strip, compared against by scrollToPixel.
     */
    private  int lastScrollX = 0;
    /**
     * computeSize returns {width, height} for the strip. Both side margins are half the screen
     * width minus the selected-bitmap width, so a 1080 px screen and a 60 px bitmap give 480 px on
     * each side. The strip then starts loading thumbnails and schedules a redraw 500 ms later.
     */
    private void layoutTimeline() {
        int halfWidth = CoreUtils.getMetrics().widthPixels / 2;
        timeline.setHalfParentWidth(halfWidth);
        int duration = editorHost.getDuration();
        int[] rect = thumbnailLines.computeSize(duration, timeline.getHalfParentWidth());
        timeline.setLineWidth(rect[0]);
        timeline.setDuration(duration);
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(rect[0], rect[1]);
        int getThumbWidth = halfWidth - (thumbnailLines.getSelectedBmpWidth());
        params.setMargins(getThumbWidth, 0, getThumbWidth, 0);
        thumbnailLines.setLayoutParams(params);
        thumbnailLines.startLoad();
        findViewById(R.id.word_hint_view).setVisibility(View.GONE);
        thumbnailLines.postInvalidateDelayed(500);
    }

    private final int MSG_COVER_READY = 1900;
    private final int COVER_DELAY = 200;

    /**
     * The handler uses the looper of the thread that constructs the fragment. That lets the worker
     * thread hand results back to be applied on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_COVER_READY) {
                String path = (String) msg.obj;
                // The dialog is dismissed and the path is saved before the view check, so the
                // host's CoverData keeps the result even if the view is gone; only the display
                // step is skipped.
                DialogUtils.dismissDialog();
                saveCoverPath(path);
                if (getView() == null) {
                    return false;
                }
                showImportView();
                ImageLoader2.loadImage(Glide.with(CoverFragment.this), coverImage, path, 5);
                editorHost.setEditable(false);
            }
            return false;
        }
    });

    /**
     * Scales a time by thumbnail width per unit of duration; in this code it is reached only from
     * seekToStart with 0.
     */
    private int timeToPixel(long timeline) {
        return (int) (timeline * (thumbnailLines.getThumbWidth() / editorHost.getDuration()));
    }

    private void showCoverThumbnail() {
        showThumbnailView();
        editorHost.setEditable(false);
    }

    private void showImportCover() {
        showImportView();
        editorHost.setEditable(false);
    }

    private void showImportView() {
        findViewById(R.id.cover_thumbnail).setVisibility(View.GONE);
        findViewById(R.id.cover_import).setVisibility(View.VISIBLE);
    }

    private void seekToStart() {
        seekToPosition(0);
    }

    public String tempCoverPath() {
        return FileUtils2.getTempFilePath("Temp_virtual_cover", "png");
    }

    public boolean isImportSelected() {
        return sourceGroup != null && sourceGroup.getCheckedRadioButtonId() == R.id.btnImport;
    }

    /**
     * Runs on a worker thread. The frame is taken at two thirds of the scene length, e.g. 2.0 for
     * a 3.0-long scene, and the export config fills the output size for aspectRatio.
     */
    private void exportCoverSnapshot(Scene scene) {
        VirtualVideo virtual = new VirtualVideo();
        scene.setDisAspectRatio(aspectRatio);
        virtual.addScene(scene);
        float time = scene.getDuration() * 2f / 3f;

        BaseVirtual.Size size = new BaseVirtual.Size(0, 0);
        BaseSdkEntry.getSdkService().getExportConfig().getVideoOutputSize(aspectRatio, size);

        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        // Only a successful snapshot leads to a saved file and a posted message.
        boolean snapshot = virtual.getSnapshot(requireContext(), time, bitmap);
        if (snapshot) {
            String path = tempCoverPath();
            try {
                MediaObject mo = scene.getAllMedia().get(0);
                // The second argument is true when the source path ends in "png", so the bitmap's
                // save format follows the source image type.
                BitmapUtils.saveBitmapToFile(bitmap,
                        mo.getMediaPath(). toLowerCase().endsWith("png"),
                        100,
                        path);
                // The original image path is recorded here on the worker thread, while the cover
                // path itself is set later on the main thread by the handler.
                host.getCover().setMediaPath(mo.getMediaPath());
                handler.obtainMessage(MSG_COVER_READY, COVER_DELAY, 0, path).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
                handler.post(() -> {
                    DialogUtils.dismissDialog();
                    if (getView() != null) {
                        selectDefaultFrame();
                    }
                });
            }
        }
        // Runs after the save in every outcome, which frees the render buffer and the
        // VirtualVideo.
        bitmap.recycle();
        virtual.release();
    }

    private void saveCoverPath(String path) {
        host.getCover().setCoverPath(path);
    }

    private void seekToPosition(int position) {
        int pixel = timeToPixel(position);
        scrollToPixel(pixel);
    }

    /**
     * The strip is redrawn only after moving more than 500 px since the last redraw, which limits
     * invalidations while scrolling.
     */
    private void scrollToPixel(int pixel) {
        timeline.scrollToX(pixel, true);
        if(thumbnailLines.getVisibility()== View.VISIBLE && Math.abs(lastScrollX - pixel) > 500) {
            thumbnailLines.postInvalidate();
            lastScrollX = pixel;
        }
    }

    /**
     * The video is handed to the strip before layoutTimeline, whose startLoad generates the
     * thumbnails. The seek to the start is posted 100 ms later.
     */
    private void setupCover() {
        showThumbnailView();
        thumbnailLines.setVirtualVideo(editorHost.getVideo());
        layoutTimeline();
        handler.postDelayed(this::seekToStart, 100);
    }

    private void showThumbnailView() {
        findViewById(R.id.cover_thumbnail).setVisibility(View.VISIBLE);
        findViewById(R.id.cover_import).setVisibility(View.GONE);
    }

    /**
     * Reverts to frame mode only when no imported cover exists, so cancelling a replacement keeps
     * the earlier import.
     */
    private void selectDefaultFrame() {
        if(host.getCover().getCoverPath() == null) {
            sourceGroup.check(R.id.btnVideoFrame);
            showThumbnailView();
        }
    }

    /**
     * An activity that does not implement both types fails here with a ClassCastException.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        editorHost = (VideoEditorView) context;
        host = (CoverHost) context;
    }

    public static CoverFragment newInstance() {
        Bundle bundle = new Bundle();
        CoverFragment fragment = new CoverFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pickImageLauncher = registerForActivityResult(new CoverContact(),list -> {
            onImagePicked(list);
        });
        cropLauncher = registerForActivityResult(new CoverCropContact(), this::onCropped);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView= inflater.inflate(R.layout.vepub_fragment_cover_layout, container, false);
        return rootView;
    }

    /**
     * Import with no existing cover opens the picker immediately; with one, it just shows it. Both
     * view switches are posted 100 ms later.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnVideoFrame) {
            handler.postDelayed(this::showCoverThumbnail, 100);
        } else if (id == R.id.btnImport) {
            if(host.getCover().getCoverPath() == null) {
                launchPicker();
            } else {
                handler.postDelayed(this::showImportCover, 100);
            }
        } else if (id == R.id.tvAddText) {
            host.addText();
        }
    }

    /**
     * The strip's bitmaps are freed and the reference is cleared when the view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(thumbnailLines != null) {
            thumbnailLines.recycle();
            thumbnailLines = null;
        }
    }

    private void seekTo(int time) {
        editorHost.seekTo(time);
    }

    /**
     * Views are looked up before use. Scenes are given to the strip before setupCover lays it out
     * and loads thumbnails.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sourceGroup = (RadioGroup) findViewById(R.id.rgCover);
        coverImage = (ImageView) findViewById(R.id.ivImport);
        findViewById(R.id.btnVideoFrame).setOnClickListener(this);
        findViewById(R.id.btnImport).setOnClickListener(this);


        timeline = (TimelineHorizontalScrollView) findViewById(R.id.priview_subtitle_line);
        thumbnailLines = (ThumbNailLines) findViewById(R.id.subline_view);
        timeline.setExcludeTimelineView(true);
        // Each callback acts only when fromUser is false. The editor then seeks to the timeline's
        // progress, and the strip redraws after more than 500 px of movement or at scroll end.
        timeline.addScrollListener(new TimelineScrollListener() {
            private int lastPosition;
            @Override
            public void onScrollProgress(View view, int sl, int st, boolean fromUser) {
                if (!fromUser) {
                    int position = timeline.getProgress();
                    seekTo(position);
                    if(thumbnailLines.getVisibility()==View.VISIBLE &&  Math.abs(sl - lastPosition) > 500) {
                        thumbnailLines.postInvalidate();
                        lastPosition = sl;
                    }
                }
            }

            @Override
            public void onScrollEnd(View view, int l, int t, boolean fromUser) {
                if (!fromUser) {
                    int position = timeline.getProgress();
                    seekTo(position);
                    if(thumbnailLines.getVisibility()==View.VISIBLE) {
                        thumbnailLines.postInvalidate();
                    }
                }
            }

            @Override
            public void onScrollBegin(View view, int l, int t, boolean fromUser) {
                if (!fromUser) {
                    editorHost.pause();
                }
            }
        });
        // While a finger moves on the timeline, every move event seeks the editor to the current
        // progress.
        timeline.setViewTouchListener(new TimelineTouchListener() {
            @Override
            public void onActionDown() {

            }

            @Override
            public void onActionMove() {
                int position = timeline.getProgress();
                seekTo(position);
            }

            @Override
            public void onActionUp() {
                timeline.onTouchUp();
            }
        });

        findViewById(R.id.ivEdit).setOnClickListener(this::onEditClick);
        findViewById(R.id.ivReplace).setOnClickListener(this::onReplaceClick);
        findViewById(R.id.tvAddText).setOnClickListener(this);
        thumbnailLines.setSceneList(host.getScenes());
        setupCover();
    }
}
