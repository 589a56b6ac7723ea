/*
 * Lets the user grab still frames from the video in the host editor, keep them in a reorderable
 * strip, and save them to the gallery one by one or stitched into one tall image. The host
 * activity supplies the scene list and playback control. A zoomable thumbnail timeline drives
 * seeking through the scroll and touch listeners. A drag view over the preview writes its
 * rectangle back into the first media object. Captures run on a pool thread; results are appended
 * on the handler's thread, where MSG_REFRESH_THUMBS pushes the two lists to the adapter and
 * updates the splice button.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vecore.VirtualVideo;
import com.vecore.base.lib.utils.BitmapUtils;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.models.FlipType;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.utils.MiscUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.VideoScreenshotAdapter;
import com.pelvovik.listener.RecycItemTouchHelperCallback;
import com.dalrivio.publik.ui.DragMediaView;
import com.pelvovik.ui.edit.EditZoomRelativeLayout;
import com.dalrivio.publik.ui.edit.ThumbNailLineGrop;
import com.dalrivio.publik.ui.widgets.TimeHorizontalScrollView;
import com.dalrivio.publik.utils.MediaRectUtils;
import com.dalrivio.publik.utils.FileUtils2;
import com.dalrivio.publik.utils.UiDimens;
import com.dalrivio.publik.utils.TimeUtils;

import listeners.PositionProvider;
import listener.CoverListener;

import java.util.ArrayList;
import java.util.List;

import app.nordanix.VideoEditorView;

import timeline.TimelineTouchListener;
import timeline.TimelineScrollListener;

import cache.TaskManager;

/**
 * 视频截图
 */
public class VideoCaptureFragment extends BaseFragment implements PositionProvider {

    /**
     * Host activity cast in onAttach; it supplies the scene list and the current position while
     * zooming, so the host must implement CoverListener.
     */
    private CoverListener sceneProvider;

    private TextView interceptButton;
    private TextView spliceButton;
    private DragMediaView dragView;
    private VideoEditorView editor;
    private CaptureListener listener;
    private VideoScreenshotAdapter screenshotAdapter;

    private LinearLayout timelineLayout;
    private ThumbNailLineGrop thumbnailLine;
    private TimeHorizontalScrollView timelineScroll;

    /**
     * Parallel lists: the PNG path and bitmap of one capture share an index. They are appended
     * together in saveScreenshot and removed together in onDelete, so they stay the same length.
     */
    private ArrayList<String> screenshotPaths = new ArrayList<>();
    private ArrayList<Bitmap> screenshotBitmaps = new ArrayList<>();
    private RecyclerView screenshotList;

    private int duration;
    /**
     * -1 means no zoom step has been recorded yet. onZoom stores the last applied clamped scale
     * here and compares the next computed scale against it.
     */
    private float zoomLevel = -1f;
    private boolean zoomed = false;

    /**
     * Programmatic scrolls (fromUser false) keep the player in step with the timeline. User drags
     * are handled by viewTouchListener instead.
     */
    private TimelineScrollListener scrollListener = new TimelineScrollListener() {
        @Override
        public void onScrollStart(View v, int l, int t, boolean fromUser) {
            if (!fromUser) {
                VideoCaptureFragment.this.editor.seekTo(VideoCaptureFragment.this.timelineScroll.getProgress());
            }

        }

        @Override
        public void onScrollProgress(View v, int l, int t, boolean fromUser) {
            if (!fromUser) {
                VideoCaptureFragment.this.editor.seekTo(VideoCaptureFragment.this.timelineScroll.getProgress());
            }

        }

        @Override
        public void onScrollEnd(View v, int l, int t, boolean fromUser) {
            if (!fromUser) {
                VideoCaptureFragment.this.editor.seekTo(VideoCaptureFragment.this.timelineScroll.getProgress());
            }

        }
    };
    /**
     * Handles the user's finger on the timeline: pause on down, seek on each move, and on release
     * stop any scroll and seek to the final progress unless a scroll is still running.
     */
    private TimelineTouchListener viewTouchListener = new TimelineTouchListener() {
        @Override
        public void onActionDown() {
            VideoCaptureFragment.this.pausePlayback();
        }

        @Override
        public void onActionMove() {
            VideoCaptureFragment.this.editor.seekTo(VideoCaptureFragment.this.timelineScroll.getProgress());
        }

        @Override
        public void onActionUp() {
            if (!VideoCaptureFragment.this.timelineScroll.scrolling) {
                VideoCaptureFragment.this.timelineScroll.stopScroll();
                VideoCaptureFragment.this.editor.seekTo(VideoCaptureFragment.this.timelineScroll.getProgress());
            }

        }
    };
    private int viewWidth;
    private int viewHeight;
    /**
     * Message codes for handler; refreshes are coalesced by removing any pending
     * MSG_REFRESH_THUMBS before sending a new one.
     */
    private static int MSG_REFRESH_THUMBS = 1;
    private static int MSG_RESET = 2;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so list
     * changes posted here from the capture thread run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == VideoCaptureFragment.MSG_REFRESH_THUMBS) {
                VideoCaptureFragment.this.screenshotAdapter.setPaths(screenshotPaths);
                VideoCaptureFragment.this.screenshotAdapter.setBitmaps(screenshotBitmaps);
                // The splice button shows once at least one capture exists, but it can only stay
                // selected with two or more. Dropping below two clears the selection, so
                // saveSelection will not try to stitch.
                if (screenshotPaths.size() > 0) {
                    spliceButton.setVisibility(View.VISIBLE);
                } else {
                    spliceButton.setVisibility(View.GONE);
                }
                if (screenshotPaths.size() < 2) {
                    spliceButton.setSelected(false);
                }
            } else if (msg.what == VideoCaptureFragment.MSG_RESET) {
                VideoCaptureFragment.this.screenshotBitmaps.clear();
                VideoCaptureFragment.this.screenshotPaths.clear();
                VideoCaptureFragment.this.editor.onSure();
            }

        }
    };

    public VideoCaptureFragment() {
    }

    /**
     * Replaces any existing drag view with a fresh one sized to the editor container. Container
     * size is read here, so this must run after the container has been laid out, which is why
     * onCreateView posts it.
     */
    private void addDragView(MediaObject imageObject) {
        if (this.dragView != null) {
            this.editor.getContainer().removeView(this.dragView);
            this.dragView.recycle();
            this.dragView = null;
        }

        this.viewWidth = this.editor.getContainer().getWidth();
        this.viewHeight = this.editor.getContainer().getHeight();
        this.createDragView(imageObject, new int[]{this.editor.getContainer().getWidth(), this.editor.getContainer().getHeight()});
        this.dragView.setControl(true);
        this.dragView.setDrawLine(false);
        this.dragView.setTouchListener(new DragMediaView.DragTouchListener() {
            // Snap feedback state: a 20dp distance in pixels, plus the centre and time of the last
            // vibration, used to limit repeats.
            private final int threshold;
            private int lastX;
            private int lastY;
            private long lastClickTime;

            {
                this.threshold = CoreUtils.dpToPixel(20.0F);
                this.lastClickTime = 0L;
                this.lastX = 0;
            }

            @Override
            public void onTouchUp() {
            }

            @Override
            public void onRectChange() {
                if (VideoCaptureFragment.this.dragView != null) {
                    RectF showRect = VideoCaptureFragment.this.dragView.getSrcRectF();
                    int w = VideoCaptureFragment.this.editor.getContainer().getWidth();
                    Point p = VideoCaptureFragment.this.dragView.getCenter();
                    boolean tempWidth = false;
                    boolean tempHeight = false;
                    // The centre counts as aligned when it is within threshold of the container's
                    // horizontal or vertical midline. With a 1080px-wide container and a centre x
                    // of 545, |545 - 540| = 5 qualifies.
                    if (Math.abs(p.x - w / 2) < this.threshold) {
                        tempWidth = true;
                    }

                    if (Math.abs(p.y - VideoCaptureFragment.this.editor.getContainer().getHeight() / 2) < this.threshold) {
                        tempHeight = true;
                    }

                    // Vibrate only if aligned, more than 1000 ms after the last vibration, and
                    // after the centre has moved more than threshold from where it last vibrated.
                    // This stops repeated buzzing while the view stays near the midline.
                    if ((tempWidth || tempHeight) && System.currentTimeMillis() - this.lastClickTime > 1000L && (Math.abs(this.lastX - p.x) > this.threshold || Math.abs(this.lastY - p.y) > this.threshold)) {
                        this.lastClickTime = System.currentTimeMillis();
                        this.lastX = p.x;
                        this.lastY = p.y;
                        TimeUtils.vibrate(VideoCaptureFragment.this.context);
                    }

                    VideoCaptureFragment.this.dragView.getRotateAngle();
                    // The drag view's source rectangle becomes the media's show rectangle, and
                    // both the media and the editor are refreshed so the preview follows the drag.
                    imageObject.setShowRectF(showRect);
                    imageObject.refresh();
                    VideoCaptureFragment.this.editor.getEditor().refresh();
                }
            }
        });
        this.editor.getContainer().addView(this.dragView);
    }

    /**
     * Picks the starting rectangle for the drag view. If the computed rect is non-empty and is not
     * exactly 1×1, the media's own show rect is used when it is non-empty. Otherwise a full 0..1
     * rect shrunk by 0.8 through MiscUtils.zoomRectF is used and written back to the media. The
     * result is then turned into container pixels.
     */
    private void createDragView(MediaObject mediaObject, int[] containerSize) {
        RectF imageRect = MediaRectUtils.getShowRectF(mediaObject, this.viewWidth, this.viewHeight);
        if (!imageRect.isEmpty() && (imageRect.width() != imageRect.height() || imageRect.width() != 1.0F)) {
            RectF bestRect = mediaObject.getShowRectF();
            if (bestRect != null && !bestRect.isEmpty()) {
                imageRect = bestRect;
            }
        } else {
            imageRect = new RectF(0.0F, 0.0F, 1.0F, 1.0F);
            imageRect = MiscUtils.zoomRectF(imageRect, 0.8F, 0.8F);
            mediaObject.setShowRectF(imageRect);
            mediaObject.refresh();
        }

        Rect rect = this.scaleRect(imageRect, this.viewWidth, this.viewHeight);
        // The angle is negated from the media's show angle before it is passed to the drag view,
        // and no flip is applied.
        this.dragView = new DragMediaView(this.editor.getContainer().getContext(), -mediaObject.getShowAngle(), containerSize, rect, FlipType.FLIP_TYPE_NONE);
    }

    private void initViews() {
        this.duration = this.editor.getDuration();
        this.timelineLayout = (LinearLayout) this.findViewById(R.id.rl_timeline);
        this.timelineScroll = (TimeHorizontalScrollView) this.findViewById(R.id.hsv_timeline);
        this.thumbnailLine = (ThumbNailLineGrop) this.findViewById(R.id.thumbnail);
        this.thumbnailLine.setCallBack(this);
        // The timeline must be sized from the duration before scenes are set and listeners are
        // attached.
        this.updateTimelineWidth(this.duration);
        this.updateThumbnailScenes();
        this.timelineScroll.addScrollListener(this.scrollListener);
        this.timelineScroll.setViewTouchListener(this.viewTouchListener);
        // 缩放缩略图
        EditZoomRelativeLayout edZoomThumbnail = (EditZoomRelativeLayout) this.findViewById(R.id.ed_thumbnail);
        edZoomThumbnail.setListener(new EditZoomRelativeLayout.EditZoomListener() {
            // Captured at touch-down so every zoom step in one gesture scales from the same base
            // and re-seeks to the same position.
            int startPosition = 0;
            float startScale = 1.0F;

            @Override
            public void onDown() {
                VideoCaptureFragment.this.pausePlayback();
                this.startScale = UiDimens.scale;
                this.startPosition = VideoCaptureFragment.this.sceneProvider.getCurrentPosition();
            }

            @Override
            public void onUp() {
                if (!VideoCaptureFragment.this.zoomed) {
                    VideoCaptureFragment.this.thumbnailLine.setMoveLong(true);
                }

                VideoCaptureFragment.this.thumbnailLine.setHideHandle(false);
            }

            @Override
            public void onZoom(double scaleFactor) {
                // The new scale is the gesture's start scale times the factor, clamped to 0.1..10.
                // For example, start 1.0 with a factor of 15 gives 10. The unclamped product is
                // compared against the last applied value; an equal value resets the zoom state
                // instead of rescaling.
                float scale = (float) ((double) this.startScale * scaleFactor);
                if ((double) VideoCaptureFragment.this.zoomLevel != (double) scale) {
                    VideoCaptureFragment.this.thumbnailLine.setMoveLong(false);
                    scale = Math.max(0.1F, Math.min(10.0F, scale));
                    // Order matters: set the global scale, let the thumbnail line recompute,
                    // resize the timeline for the new scale, then scroll back to the start
                    // position and redraw.
                    UiDimens.setScale(scale);
                    VideoCaptureFragment.this.thumbnailLine.updateZoom();
                    VideoCaptureFragment.this.updateTimelineWidth(VideoCaptureFragment.this.duration);
                    VideoCaptureFragment.this.seekToPosition(this.startPosition);
                    VideoCaptureFragment.this.invalidateThumbnails();
                    VideoCaptureFragment.this.zoomLevel = scale;
                    VideoCaptureFragment.this.zoomed = true;
                } else {
                    VideoCaptureFragment.this.zoomed = false;
                    VideoCaptureFragment.this.zoomLevel = -1.0F;
                    VideoCaptureFragment.this.thumbnailLine.setMoveLong(true);
                }

            }
        });
        this.thumbnailLine.setListener(new ThumbNailLineGrop.ThumbnailListener() {
            @Override
            public List<Scene> getSceneList() {
                return VideoCaptureFragment.this.sceneProvider.getSceneList();
            }

            @Override
            public void onProgressChanged(boolean scroll, int outTime) {
            }

            @Override
            public TimeHorizontalScrollView getScroll() {
                return VideoCaptureFragment.this.timelineScroll;
            }

            @Override
            public void onSeekTo(int startTime) {
                VideoCaptureFragment.this.editor.seekTo(startTime);
            }

            @Override
            public void onLeftMarginChanged(final int offset) {
                // A non-positive offset only shifts the layout. A positive offset shifts it and
                // then, after the new layout params take effect, scrolls by the same amount so
                // content stays in place. For example, scrollX 300 and offset 50 give target 350,
                // computed before the margin changes.
                if (offset <= 0) {
                    FrameLayout.LayoutParams flp0 = (FrameLayout.LayoutParams) VideoCaptureFragment.this.timelineLayout.getLayoutParams();
                    flp0.leftMargin = offset;
                    VideoCaptureFragment.this.timelineLayout.setLayoutParams(flp0);
                }else{
                    int target = VideoCaptureFragment.this.timelineScroll.getScrollX() + offset;
                    FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) VideoCaptureFragment.this.timelineLayout.getLayoutParams();
                    flp.leftMargin = offset;
                    VideoCaptureFragment.this.timelineLayout.setLayoutParams(flp);
                    VideoCaptureFragment.this.timelineLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            VideoCaptureFragment.this.timelineScroll.scrollTo(target, 0);
                        }
                    });
                }

            }

            @Override
            public boolean isShowMenu() {
                return false;
            }

            @Override
            public void onScene(int scene) {
            }

            @Override
            public void onRefresh() {
            }

            @Override
            public void onTransition(int transition) {
            }
        });
        this.spliceButton = (TextView) this.findViewById(R.id.tv_splicing);
        this.interceptButton = (TextView) this.findViewById(R.id.tv_intercept);
        this.spliceButton.setOnClickListener((view) -> {
            this.onSpliceClick(view);
        });
        this.interceptButton.setOnClickListener((view) -> {
            this.onInterceptClick(view);
        });
        this.screenshotList = (RecyclerView) this.findViewById(R.id.rvData);
        this.screenshotList.setLayoutManager(new LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false));
        this.screenshotAdapter = new VideoScreenshotAdapter(Glide.with(this.context));
        // Lets the user drag items in the strip, with the callback wired to the adapter; the
        // second argument is false.
        ItemTouchHelper.Callback callback = new RecycItemTouchHelperCallback(this.screenshotAdapter, false);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(this.screenshotList);
        this.screenshotList.setAdapter(this.screenshotAdapter);
        this.screenshotAdapter.setOnItenListener(new VideoScreenshotAdapter.ItemDeleteListener() {
            @Override
            public void onDelete(int pos) {
                // Removes the same index from both lists to keep them aligned, then schedules one
                // coalesced refresh.
                VideoCaptureFragment.this.screenshotPaths.remove(pos);
                VideoCaptureFragment.this.screenshotBitmaps.remove(pos);
                VideoCaptureFragment.this.handler.removeMessages(VideoCaptureFragment.MSG_REFRESH_THUMBS);
                VideoCaptureFragment.this.handler.sendEmptyMessage(VideoCaptureFragment.MSG_REFRESH_THUMBS);
            }
        });
    }

    /**
     * Toggles stitch mode, but only when there are at least two captures; with fewer it shows a
     * hint and the selection is unchanged.
     */
    private void onSpliceClick(View view) {
        if (screenshotPaths.size() < 2) {
            this.showToast(getResources().getString(R.string.vepub_two_pictures));
        } else {
            if (spliceButton.isSelected()) {
                spliceButton.setSelected(false);
            } else {
                spliceButton.setSelected(true);
            }
        }
    }

    private void onInterceptClick(View view) {
        this.captureInBackground();
    }

    /**
     * Runs off the main thread. It snapshots a copy of the first scene at the editor's current
     * position, converted to seconds, into a bitmap sized to the editor's video. Only if the
     * snapshot succeeds and the PNG write throws nothing is the capture added. The add is posted
     * to handler so list changes and the refresh happen on its thread.
     */
    private void saveScreenshot() {
        VirtualVideo virtualVideo = new VirtualVideo();
        virtualVideo.addScene(this.sceneProvider.getSceneList().get(0).copy());
        Bitmap bitmap = Bitmap.createBitmap(this.editor.getEditor().getVideoWidth(), this.editor.getEditor().getVideoHeight(), Bitmap.Config.ARGB_8888);
        if (virtualVideo.getSnapshot(context, TimeUtils.msToSeconds(editor.getCurrentPosition()), bitmap, true)) {
            String pngPath = this.createTempPngPath();

            try {
                BitmapUtils.saveBitmapToFile(bitmap, 100, pngPath);
                this.handler.post(() -> {
                    this.screenshotPaths.add(pngPath);
                    this.screenshotBitmaps.add(bitmap);
                    this.handler.removeMessages(MSG_REFRESH_THUMBS);
                    this.handler.sendEmptyMessage(MSG_REFRESH_THUMBS);
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static VideoCaptureFragment newInstance() {
        Bundle args = new Bundle();
        VideoCaptureFragment fragment = new VideoCaptureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void captureInBackground() {
        ThreadPoolUtils.executeEx(() -> {
            this.saveScreenshot();
        });

    }

    /**
     * Stitches the bitmaps top to bottom. Width is the widest bitmap and height the sum of all
     * heights. For example, 720×1280 and 1080×1920 give 1080×3200, with the second drawn at y =
     * 1280. Each is drawn at x = 0, so narrower ones leave the rest of their band transparent. The
     * list must be non-empty because index 0 is read first.
     */
    private void spliceBitmaps(ArrayList<Bitmap> bitmapArrayList) {
        int width = bitmapArrayList.get(0).getWidth();
        int height = bitmapArrayList.get(0).getHeight();

        for (int newHeight = 1; newHeight < bitmapArrayList.size(); ++newHeight) {
            if (width < bitmapArrayList.get(newHeight).getWidth()) {
                width = bitmapArrayList.get(newHeight).getWidth();
            }

            height += bitmapArrayList.get(newHeight).getHeight();
        }

        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(bitmapArrayList.get(0), 0.0F, 0.0F, null);
        height = bitmapArrayList.get(0).getHeight();

        for (int i = 1; i < bitmapArrayList.size(); ++i) {
            canvas.drawBitmap(bitmapArrayList.get(i), 0.0F, (float) height, null);
            height += bitmapArrayList.get(i).getHeight();
        }

        // The stitched image goes through a temporary PNG that is inserted into the gallery and
        // then deleted. A failure is printed and no toast is shown.
        String path = this.createTempPngPath();

        try {
            BitmapUtils.saveBitmapToFile(newBitmap, 100, path);
            TimeUtils.insertToGallery(this.context, path);
            FileUtils2.deleteFile(path);
            this.showToast(this.getResources().getString(R.string.vepub_splicing_Save_to_album));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void pausePlayback() {
        this.editor.pause();
    }

    /**
     * Converts a normalized 0..1 rectangle into pixels by multiplying x by width and y by height,
     * truncating toward zero. For example, (0.1, 0.1, 0.9, 0.9) in 1000×500 gives (100, 50, 900,
     * 450).
     */
    private Rect scaleRect(RectF rectF, int viewWidth, int viewHeight) {
        Rect rect = new Rect();
        rect.left = (int) (rectF.left * (float) viewWidth);
        rect.top = (int) (rectF.top * (float) viewHeight);
        rect.right = (int) (rectF.right * (float) viewWidth);
        rect.bottom = (int) (rectF.bottom * (float) viewHeight);
        return rect;
    }

    private void updateThumbnailScenes() {
        this.thumbnailLine.setSceneList(this.sceneProvider.getSceneList());
    }

    private void invalidateThumbnails() {
        this.thumbnailLine.invalidate();
    }

    /**
     * The editor receives the position as given, while the scroll view gets it clamped to
     * 0..duration before conversion to pixels. For example, -50 scrolls to 0.
     */
    private void seekToPosition(int position) {
        this.editor.seekTo(position);
        position = Math.max(0, Math.min(position, this.duration));
        this.timelineScroll.appScrollTo(this.timelineScroll.progressToPx(position), true);
    }

    /**
     * Timeline width is the screen width plus ceil(duration / itemDuration(scale) × itemWidth).
     * With duration 10000, item duration 1000 and item width 100, that is 1000 px; on a 1080 px
     * screen the layout and thumbnail line become 2080 px.
     */
    private void updateTimelineWidth(int duration) {
        int screenWidth = CoreUtils.getMetrics().widthPixels;
        int timeWidth = (int) Math.ceil(duration * 1.0F / TimeUtils.getItemDuration(UiDimens.scale) * UiDimens.itemWidth);
        int timelineWidth = screenWidth + timeWidth;
        this.timelineScroll.setDuration(duration);
        this.timelineScroll.setLineWidth(timeWidth);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.timelineLayout.getLayoutParams();
        layoutParams.width = timelineWidth;
        this.timelineLayout.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams groupParams0 = (LinearLayout.LayoutParams) this.thumbnailLine.getLayoutParams();
        groupParams0.width = timelineWidth;
        this.thumbnailLine.setLayoutParams(groupParams0);
    }

    @Override
    public int getPosition() {
        return this.editor.getCurrentPosition();
    }

    public String createTempPngPath() {
        return FileUtils2.getTempFilePath("Temp_virtual_screenshot", "png");
    }

    /**
     * Inserts every capture's PNG into the gallery. When stitch mode is selected it also saves a
     * stitched image built from the adapter's bitmaps, in the adapter's current order; otherwise
     * it only shows the saved toast. Does nothing with no captures.
     */
    public void saveSelection() {
        if (this.screenshotPaths.size() > 0) {
            for (int i = 0; i < this.screenshotPaths.size(); i++) {
                TimeUtils.insertToGallery(this.context, this.screenshotPaths.get(i));
            }
            if (this.spliceButton.isSelected()) {
                spliceBitmaps(this.screenshotAdapter.getBitmaps());
            } else {
                this.showToast(this.getResources().getString(R.string.vepub_splicing_Save_to_album));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws if the host is not a CoverListener. editor is only set for a
        // VideoEditorView host, yet initViews uses it directly, so the host must be both.
        this.context = this.getContext();
        this.sceneProvider = (CoverListener) this.getActivity();
        if (this.getActivity() instanceof VideoEditorView) {
            this.editor = (VideoEditorView) this.getActivity();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.vepub_fragment_video_capture, container, false);
        this.initViews();
        // Creating the drag view is posted so it runs on a later message, after this view is
        // returned. It uses the first media of the first scene, so both must exist.
        this.thumbnailLine.post(new Runnable() {
            @Override
            public void run() {
                VideoCaptureFragment.this.addDragView(VideoCaptureFragment.this.sceneProvider.getSceneList().get(0).getAllMedia().get(0));
            }
        });
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setListener(VideoCaptureFragment.CaptureListener listener) {
        this.listener = listener;
    }

    /**
     * Deletes every capture's temp PNG, detaches the timeline listeners, recycles the thumbnail
     * line and releases the shared TaskManager before emptying both lists.
     */
    @Override
    public void onRecycle() {
        for (int i = 0; i < this.screenshotPaths.size(); i++) {
            FileUtils2.deleteFile(this.screenshotPaths.get(i));
        }
        this.timelineScroll.removeScrollListener(this.scrollListener);
        this.timelineScroll.setViewTouchListener(null);
        if (this.thumbnailLine != null) {
            this.thumbnailLine.recycle();
            this.thumbnailLine = null;
        }
        TaskManager.getInstance().release();
        this.screenshotPaths.clear();
        this.screenshotBitmaps.clear();
    }

    public interface CaptureListener {
    }
}
