/*
 * Builds a grid collage editor for 2 to 9 media items taken from the launching intent. Media are
 * loaded into GridCell objects on pool threads, and the last loader applies the first layout spec,
 * which leads to touch views being built on the main thread. Every layout, ratio, swap, replace or
 * rotate change funnels into resetPlayback, which copies each touch view's crop back into its cell
 * and rebuilds the VirtualVideo so that each cell plays as one PIP. The blend slider adds one
 * effect per PIP, and export hands the first cell as a scene and the others as collage items to
 * the typesetting screen.
 */
package com.pelvovik.demo.splice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.ui.DragZoomImageView;
import com.pelvovik.ui.ExtSeekBar2;
import com.vecore.PlayerControl;
import com.vecore.VECore;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.exception.InvalidStateException;
import com.vecore.models.EffectInfo;
import com.vecore.models.FlipType;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.vecore.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

import app.media.DialogUtils;
import app.media.TimeFormatter;
import app.media.TimeUtils;

import app.editor.EffectTagUtils;

import grid.GridLayoutSpec;
import grid.GridCell;
import grid.SpliceControl;
import grid.SpliceLayoutHelper;
import grid.SpliceModeSpec;

/**
 * 拼图编辑界面（Activity）
 *
 * <p>
 * 从 intent 接收媒体列表，为每个媒体创建一个拼图格子，支持切换布局、比例和混合效果，
 * 导出时通过 {@link SdkEntry#editTypesetting} 交给排版页面继续处理。</p>
 */
public class SpliceActivity extends BaseActivity implements SpliceControl, SpliceModeFragment.Host<SpliceModeSpec>
{
    /** 当前选中的格子 */
    private VideoPreviewLayout<GridCell, DragZoomImageView> currentLayout;
    /** 当前所有预览格子（每个格子绑定一个 {@link GridCell}） */
    private List<VideoPreviewLayout<GridCell, DragZoomImageView>> previewLayouts;
    /**
     * Created in onCreate by the blend controller; buildEffects takes a fresh copy of it for every
     * cell.
     */
    private EffectFilterInfo filterInfo;


    /**
     * Stored by onLayoutChanged and handed back through getEditMode; nothing else in this class
     * reads it.
     */
    private int editMode = 0;

    // 所有 PIP（每个格子一个 MediaObject）的容器，方便后续批量操作
    private List<MediaObject> pipObjects = new ArrayList<>();
    /**
     * Rebuilt with one effect per PIP in pipObjects order, so index i lines up with gridCells
     * index i; it is cleared whenever the blend strength drops to zero.
     */
    private ArrayList<ExtEffectInfo> effectInfos = new ArrayList<>();

    // 没有视频时使用的默认时长（秒）
    private final float defaultDuration = 4f;

    /** 预览区的宽高比；切换比例时由 SpliceModeFragment 触发改变 */
    private float aspectRatio = 1.0f;
    /** 格子间距系数 */
    private float gapRatio = 0.99f;

    /** 相册选择的请求码 */
    private final int albumRequestCode = 1001;

    /** 混合效果控制 */
    private BlendController blendController;

    private final String logTag2 = "SpliceActivity";
    private List<GridCell> gridCells;
    /**
     * Counts the loader tasks that have finished; it is guarded by the activity lock and reset to
     * 0 at the start of each load.
     */
    private int loadedCount = 0;
    /** 预览背景色 */
    private int backgroundColor;

    private PreviewFrameLayout previewFrame;
    // 拼图排版相关
    private SpliceLayoutHelper layoutHelper;
    /** 格子容器，支持拖拽交换 */
    private ExtDragLayout<GridCell, DragZoomImageView> dragLayout;
    /**
     * Flips on each play or pause toggle, so the touch grid is hidden while the player is toggled
     * into playing and shown again on the next toggle.
     */
    private boolean dragLayoutVisible = true;
    private ImageView closeButton;
    private TextView exportButton;
    private TextView layoutTab;
    private TextView proportionTab;
    private SpliceModeFragment<SpliceModeSpec> modeFragment;
    private ImageView playStateButton;
    private TextView curTimeText;
    private TextView totalTimeText;
    private ExtSeekBar2 seekBar;
    private TextView blendTab;


    /** onPause 时是否正在播放 */
    private boolean wasPlayingBeforePause = false;
    /**
     * Bound to the main looper; pool threads use it to get back onto the UI thread, and onDestroy
     * clears every callback on it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The context must be an Activity because it is cast for startActivityForResult; code becomes
     * the request code delivered back to the caller.
     */
    public static void launch(Context context, ArrayList<MediaObject> mediaList, boolean typesetting, int code)
    {
        Intent intent = new Intent(context, SpliceActivity.class);
        intent.putExtra("typesetting", typesetting);
        intent.putParcelableArrayListExtra("extra_media_list", mediaList);
        ((Activity) context).startActivityForResult(intent, code);
    }

    /** 所有格子加载完成后的回调 */
    private interface SpliceDoneCallback
    {
        void onDone();
    }
    /**
     * Turns seconds into the seek bar's millisecond range, so 4 seconds gives a max of 4000 and a
     * total-time label built from 4000.
     */
    private void updateSeekRange(float seconds)
    {
        int total = TimeUtils.secondsToMs(seconds);
        seekBar.setMax(total);
        totalTimeText.setText(formatTime2(total));

    }


    /**
     * 替换当前格子的媒体后刷新其封面，并重建预览
     */
    private class RefreshBitmapTask implements Runnable
    {
        private Bitmap bitmap;
        private int angle;

        /**
         * @param lastBitmap 替换前的格子封面，刷新后回收
         * @param lastAngle  新封面的旋转角度
         */
        public RefreshBitmapTask(Bitmap lastBitmap, int lastAngle)
        {
            bitmap = lastBitmap;
            angle = lastAngle;
        }

        @Override
        public void run()
        {
            // This only runs after replaceMedia has already loaded new media into the current
            // cell, so getBitmap below returns the new cover and not the old one.
            if (currentLayout != null)
            {
                // 清掉 cell 里旧的变换矩阵
                currentLayout.getBindGrid().setMatrixValue(null);
                final Bitmap newBitmap = currentLayout.getBindGrid().getBitmap();
                currentLayout.getDragZoomImageView().setBitmap(newBitmap, angle, layoutHelper.loadShape(SpliceActivity.this, currentLayout.getBindGrid().getLayoutSpec().getShapePath()));
                // The old transform is dropped before this call, so the new cover starts from the
                // view's default matrix rather than the previous media's pan and zoom.
                currentLayout.getDragZoomImageView().setDefaultMatrix();

                computeDurations();
                if (null != bitmap)
                {
                    // The old cover is recycled only after the view holds the new bitmap, so the
                    // view never draws a recycled bitmap.
                    bitmap.recycle();
                    bitmap = null;
                }
            }
            resetPlayback();
            DialogUtils.dismissLoading();
        }

    }


    /** 重新初始化 grid UI；执行完再 rebuild preview */
    private class RebuildGridTask implements Runnable
    {

        @Override
        public void run()
        {
            // Rebuilds the touch views and then waits one second before rebuilding the preview and
            // dismissing the loading dialog that initViews opened.
            initGridLayout();
            mainHandler.postDelayed(this::finishRebuild, 1000L);
        }

        private void finishRebuild()
        {
            DialogUtils.dismissLoading();
            resetPlayback();
        }
    }

    private void resetToStart()
    {
        resetPlayback();
    }

    /**
     * Keeps the current spec (null argument), rebuilds the views against the resized frame, and
     * rebuilds the preview 200 ms later.
     */
    private void rebuildLayouts()
    {
        applyGridState(null);
        initGridLayout();
        mainHandler.postDelayed(this::resetToStart, 200L);
    }

    /**
     * Runs 300 ms after onRotate, so by then the touch view's new angle is in place and
     * syncGridFromLayout copies it into the media object before the clip is fitted.
     */
    private void applyClipFix()
    {
        final MediaObject cell = currentLayout.getBindGrid().getMediaObject();
        syncGridFromLayout(currentLayout);
        Rect clipRect = new Rect();
        // The target ratio is the PIP's shown width over height, scaled by the frame ratio; a 0.5
        // by 1.0 show rect in a square frame gives 0.5.
        float ratioF = 1.0f * cell.getShowRectF().width() / cell.getShowRectF().height() * aspectRatio;
        // At 90 or 270 degrees the media lies on its side, so its height and width are swapped
        // before the clip rect is fitted to the target ratio.
        if (cell.getAngle() == 90 || cell.getAngle() == 270)
        {
            MiscUtils.fixClipRect(ratioF, cell.getHeight(), cell.getWidth(), clipRect);

        } else
        {
            MiscUtils.fixClipRect(ratioF, cell.getWidth(), cell.getHeight(), clipRect);
        }
        cell.setClipRect(clipRect);
        cell.setFlipType(FlipType.FLIP_TYPE_NONE);

        virtualVideo.updatePIPMediaObject(cell);
    }

    /**
     * 初始化阶段：在线程池中为每个媒体加载格子数据；
     * 全部完成后触发 {@code doneEvent}
     */
    private void loadGridCells(final List<MediaObject> mediaList, final SpliceDoneCallback doneEvent)
    {
        final int cellCount = mediaList.size();
        loadedCount = 0;
        gridCells = new ArrayList<>(cellCount);
        for (int i = 0; i < cellCount; i++)
        {
            final int index = i;
            final GridCell cell = new GridCell();
            gridCells.add(cell);
            ThreadPoolUtils.executeEx(new Runnable()
            {
                @Override
                public void run()
                {
                    // Heavy media loading runs on a pool thread; every task writes only into its
                    // own pre-created cell, so tasks never share a cell.
                    layoutHelper.loadMedia(SpliceActivity.this, mediaList.get(index), cell);
                    synchronized (SpliceActivity.this)
                    {
                        // gridCells is filled in mediaList order before any task starts, though
                        // tasks finish in any order. loadedCount counts finished tasks under the activity
                        // lock, and only the task that sees cellCount - 1 runs the callback. With
                        // 3 media, loadedCount goes 0, 1, 2, and the third finisher fires. The
                        // callback runs on a pool thread, so any UI work after it must be posted
                        // to the main thread.
                        if (loadedCount == cellCount - 1)
                        {
                            // 所有 cell 加载完成后算一次总时长
                            computeDurations();
                            if (null != doneEvent)
                                doneEvent.onDone();
                        } else
                        {
                            loadedCount++;
                        }
                    }
                }
            });
        }
    }

    private void initViews()
    {

        // An empty or missing list closes the screen at once; only lists of 2 to 9 items get past
        // the next check.
        final ArrayList<MediaObject> mediaList = getIntent().getParcelableArrayListExtra("extra_media_list");
        if (mediaList == null || mediaList.size() == 0)
        {
            Log.e(logTag2, "onCreate: mediaList is null");
            showToastRes(R.string.select_media_hint);
            finish();
            return;
        }
        // A single item is rejected here as well as counts above 9.
        if (mediaList.size() == 1 || mediaList.size() > 9)
        {
            Log.e(logTag2, "onCreate: mediaList.size() must 1<?< 9  ");
            showToast2(getString(R.string.media_un_exceed_num, 9));
            finish();
            return;
        }
        TextView title = (TextView) findView(R.id.tvTitle);

        title.setText(getIntent().getBooleanExtra("typesetting",false)?getResources().getString(R.string.vemultitrack_spliceSample):getResources().getString(R.string.vemultitrack_typesetting));
        previewLayouts = new ArrayList<>();

        backgroundColor = getResources().getColor(R.color.black);
        virtualVideo = new VirtualVideo();
        player = (VirtualVideoView) findView(R.id.splicePlayer);
        playStateButton = (ImageView) findView(R.id.btnPlayerState);
        curTimeText = (TextView) findView(R.id.tvCurTime);
        totalTimeText = (TextView) findView(R.id.tvTotalTime);
        closeButton = (ImageView) findView(R.id.btnClose);
        exportButton = (TextView) findView(R.id.btnExport);

        seekBar = (ExtSeekBar2) findView(R.id.sb_time);
        seekBar.setHidePrompt();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            // Remembers whether the player was running when the drag began, so releasing the thumb
            // resumes only in that case.
            boolean wasPlaying = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if (fromUser)
                {
                    seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0)
            {
                // The assignment inside the condition records the playing state; playback is
                // paused so that seeks during the drag land on still frames.
                if (wasPlaying = player.isPlaying())
                {
                    wasPlaying = true;
                    pause();
                }

            }


            @Override
            public void onStopTrackingTouch(SeekBar arg0)
            {
                if (wasPlaying)
                    start();
            }
        });
        //三个功能设置按钮
        layoutTab = (TextView) findView(R.id.btn_splice_layout);
        layoutTab.setSelected(true);

        proportionTab = (TextView) findView(R.id.btn_splice_proportion);
        blendTab = (TextView) findView(R.id.btn_blend);
        previewFrame = (PreviewFrameLayout) findView(R.id.previewFrame);


        dragLayout = (ExtDragLayout) findView(R.id.spliceParent);
        dragLayout.setBackgroundColor(backgroundColor);
        playStateButton.setOnClickListener(this::onPlayButtonClick);
        player.setOnClickListener(this::onPlayerClick);

        // 按媒体数量获取可选布局
        layoutHelper = new SpliceLayoutHelper();
        // The layout choices depend on how many media there are, and the first choice is the
        // starting layout.
        final List<SpliceModeSpec> gridStates = layoutHelper.getModeSpecs(this, mediaList.size());
        final SpliceModeSpec defaultState = gridStates.get(0);

        modeFragment = SpliceModeFragment.newInstance();
        modeFragment.setModeSpecs(gridStates);
        modeFragment.switchTab(0);
        replaceFragment(R.id.fl_fragment_container, modeFragment);

        DialogUtils.showLoading(this, getString(R.string.loading),false,null);
        previewFrame.setAspectRatio(aspectRatio);

        initPlayerListeners();
        // The callback fires on a pool thread, and onGridApplied only sets cell specs there before
        // it posts the view rebuild to the main thread.
        loadGridCells(mediaList, () -> onGridApplied(defaultState));

        closeButton.setOnClickListener(this::onCloseClick);
        exportButton.setOnClickListener(this::onExportClick);
    }

    private void pause()
    {
        player.pause();
        playStateButton.setBackgroundResource(R.drawable.btn_edit_play);
    }

    /** 取消所有格子的选中状态 */
    private void onCheckClearDone()
    {
        clearCheckedBoxes();
    }

    /**
     * 拖拽交换两个格子的媒体
     */
    private class SpliceDragListener implements ExtDragLayout.DragLayoutListener<GridCell, DragZoomImageView>
    {
        @Override
        public void onDragStart()
        {
            pause();
        }

        @Override
        public void onMoveSuccess(VideoPreviewLayout<GridCell, DragZoomImageView> from, VideoPreviewLayout<GridCell, DragZoomImageView> target)
        {
            Log.e(logTag2, "initGridLayout: " + from + "  to:" + target);

            final GridCell theCell1 = from.getBindGrid();
            final MediaObject firstObj1 = theCell1.getMediaObject();
            final Bitmap firstBmp1 = theCell1.getBitmap();
            final String firstPath1 = theCell1.getPath();
            final Rect firstRect1 = theCell1.getRect();

            final GridCell theCell2 = target.getBindGrid();
            theCell1.setMedia(theCell2.getMediaObject(), theCell2.getBitmap(), theCell2.getPath());
            theCell1.setRect(theCell2.getRect());

            theCell2.setMedia(firstObj1, firstBmp1, firstPath1);
            theCell2.setRect(firstRect1);

            mainHandler.postDelayed(this::onSwapFinished, 200L);
        }
        private void onSwapFinished()
        {
            resetPlayback();
        }

    }


    /**
     * Only info message 4 is handled: it closes the loading dialog and is reported as consumed;
     * every other message returns false.
     */
    private boolean onPlayerInfo(int msgId, int param1, Object param2)
    {
        if (msgId == 4)
        {
            hideLoading();
            return true;
        }
        return false;
    }


    /**
     * Exactly one touch view, the chosen one, shows its check box, and shadow mode is cleared on
     * all of them.
     */
    private void selectLayout(VideoPreviewLayout<GridCell, DragZoomImageView> layout)
    {
            if (player.isPlaying()) {
                pause();
        }
        this.currentLayout = layout;
        final int childCount = this.previewLayouts.size();
        for (int i = 0; i < childCount; i++)
        {
            VideoPreviewLayout<GridCell, DragZoomImageView> childLayout = previewLayouts.get(i);
            childLayout.getDragZoomImageView().setShadowMode(false);
            childLayout.getDragZoomImageView().setCheckBox(childLayout == currentLayout);

        }
    }


    /**
     * Every caller passes milliseconds here: seek bar progress and max are both in ms.
     */
    private String formatTime2(int totalSeconds)
    {
        return TimeFormatter.format(totalSeconds, true, true);
    }
    /**
     * Moves the player in seconds while the seek bar and the time label stay in milliseconds.
     */
    private void seekTo(int msec)
    {
        player.seekTo(TimeUtils.msToSeconds(msec));
        updateProgress(msec);
    }

    private void updateProgress(int msec)
    {
        curTimeText.setText(formatTime2(msec));
        seekBar.setProgress(msec);
    }

    private boolean isPlaying()
    {
        return player.isPlaying();
    }

    private void start()
    {
        player.start();
        playStateButton.setBackgroundResource(R.drawable.btn_edit_pause);
    }

    /**
     * Only video durations count. For videos of 3 s and 5 s plus one image, totalDuration is 5 and
     * trackDuration is 8; with only images both become the 4 s default. Because it is called from
     * pool threads, the range update is posted rather than applied directly.
     */
    private void computeDurations()
    {
        final int total = gridCells.size();
        totalDuration = 0;
        trackDuration = 0;
        for (int i = 0; i < total; i++)
        {
            GridCell cell = gridCells.get(i);

            final MediaObject mediaObject = cell.getMediaObject();
            if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE)
            {
                totalDuration = Math.max(mediaObject.getDuration(), totalDuration);
                trackDuration += mediaObject.getDuration();
            }
        }
        if (totalDuration == 0)
            totalDuration = defaultDuration;
        if (trackDuration < totalDuration)
            trackDuration = totalDuration;
        postDuration(totalDuration);
    }

    /** 当前布局 */
    private SpliceModeSpec currentSpec;

    /**
     * Gives each cell, in order, its cell of spec; null keeps the current layout.
     */
    private void applyGridState(SpliceModeSpec spec)
    {
        if (spec != null)
            currentSpec = spec;
        if (currentSpec == null || gridCells == null)
            return;
        // Applies only as many cells as both sides have: 3 cells with a 4-cell spec set the first
        // 3, and the fourth spec cell stays unused.
        final int total = Math.min(gridCells.size(), currentSpec.getCount());
        for (int i = 0; i < total; i++)
        {
            gridCells.get(i).setLayoutSpec(currentSpec.getCell(i));
        }
    }

    /**
     * Called from the loader thread; the spec is set there, and building the views is posted to
     * the main thread.
     */
    private void onGridApplied(SpliceModeSpec spec)
    {
        applyGridState(spec);
        mainHandler.post(new RebuildGridTask());
    }

    /**
     * Shows the blend menu anchored at the tapped view; its dismissal clears every check box.
     */
    private void onGridClicked(final VideoPreviewLayout<GridCell, DragZoomImageView> layout, View v)
    {
        blendController.showMenu(v, this::onCheckClearDone);
        selectLayout(layout);
    }


    private void onLayoutRestored()
    {
        resetPlayback();
    }

    /**
     * Pauses, shows loading, rebuilds the views for the new spec, and rebuilds the preview 200 ms
     * later, which also dismisses the dialog.
     */
    @Override
    public void onLayoutChanged(int editMode, SpliceModeSpec spec)
    {
        this.editMode = editMode;
        if (player.isPlaying())
            pause();
        DialogUtils.showLoadingRes(this, R.string.isloading);

        applyGridState(spec);
        initGridLayout();
        mainHandler.postDelayed(this::onLayoutRestored, 200L);
    }

    private void initPlayerListeners()
    {
        player.setOnInfoListener(this::onPlayerInfo);
        player.setOnPlaybackListener(new PlayerControl.PlayerListener()
        {
            @Override
            public void onPlayerPrepared()
            {
                // The duration the player reports replaces the one computeDurations posted, once
                // the player is prepared.
                DialogUtils.dismissLoading();
                postDuration(player.getDuration());
            }

            @Override
            public void onPlayerCompletion()
            {
                // At the end of playback the clip rewinds to 0 and stays paused rather than
                // looping.
                seekTo(0);
                pause();
            }

            @Override
            public void onGetCurrentPosition(float sec)
            {

                // The position arrives in seconds and is shown in ms, so 2.5 becomes 2500.
                updateProgress(TimeUtils.secondsToMs(sec));

            }

            @Override
            public boolean onPlayerError(int errorId, int subError)
            {
                Log.e(logTag2, "onPlayerError: " + subError + "..." + errorId);
                showToast2(getString(R.string.preview_error));
                hideLoading();
                return false;
            }
        });
    }

    /**
     * 依据 {@link #gridCells} 为每个格子创建一个 {@link VideoPreviewLayout}，
     * 内含一个用于拖拽/缩放的 {@link DragZoomImageView}
     */
    private void initGridLayout()
    {
        // All old touch views are dropped and rebuilt from gridCells, so each view's id equals its
        // cell index.
        previewLayouts.clear();
        dragLayout.removeAllViews();
        // The container background is made fully transparent so the video behind shows through the
        // cells; mutate keeps the change off any shared drawable state.
        dragLayout.getBackground().mutate().setAlpha(0);

        SpliceDragListener listener = new SpliceDragListener();
        dragLayout.setListener(listener);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        final int total = gridCells.size();

        int parentWidth = previewFrame.getWidth();
        int parentHeight = previewFrame.getHeight();
        // Uses the same frame size and margin as addMediaToVideo, so each touch view sits over its
        // own PIP.
        final float pad = computeMargin(parentWidth);
        for (int i = 0; i < total; i++)
        {
            final GridCell cell = gridCells.get(i);

            final VideoPreviewLayout<GridCell, DragZoomImageView> gridLayout = new VideoPreviewLayout<>(this, null);
            gridLayout.setId(i);
            gridLayout.setCustomRect(layoutHelper.computeShowRect(parentWidth, parentHeight, cell.getLayoutSpec().getBounds(), pad, cell.getLayoutSpec().getMargin()));
            dragLayout.addView(gridLayout, layoutParams);
            final DragZoomImageView zoomView = new DragZoomImageView(this);
            zoomView.setCallback(new DragZoomImageView.Callback()
            {

                @Override
                public void onTouchBegin()
                {
                    // Touch events that arrive after onDestroy has cleared isActive are ignored.
                    if (!isActive)
                        return;
                    setOtherViewsEnabled(false, zoomView);
                }

                @Override
                public void onTouchMove()
                {
                    // While the finger moves, this cell's PIP is removed from the video so that
                    // only the touch view shows the media being moved; onTouchUp pushes the
                    // updated media back.
                    virtualVideo.deletePIPMediaObject(cell.getMediaObject(), true);
                    player.refresh();
                }

                @Override
                public void onTouchUp()
                {

                    if (!isActive)
                        return;
                    setOtherViewsEnabled(true, zoomView);
                    if (layoutHelper == null)
                        return;

                    // Same mapping as syncGridFromLayout: the grid rect corners are mapped through
                    // the view's clip, its video rect and its angle into the cell's clip corners.
                    RectF clip = zoomView.getClip();
                    int angle = (int) zoomView.getRotateAngle();
                    cell.getMediaObject().setAngle(angle);
                    if (clip != null && !clip.isEmpty())
                    {
                        cell.setMatrixValue(zoomView.getMatrixValue());
                        final RectF layoutVideoRect = gridLayout.getVideoRectF();
                        final Rect gridRect = cell.getRect();
                        final RectF lt = layoutHelper.mapClipPoint(gridRect.left, gridRect.top, clip, layoutVideoRect, angle);
                        final RectF rb = layoutHelper.mapClipPoint(gridRect.right, gridRect.bottom, clip, layoutVideoRect, angle);
                        cell.setClipCorners(lt, rb);
                    } else
                    {
                        cell.setClipCorners(null, null);
                        cell.setMatrixValue(null);
                    }

                    // The PIP is updated and the effects are reapplied only when a non-empty clip
                    // results; otherwise the clip is just logged.
                    if (cell.getClipRectF() != null && !cell.getClipRectF().isEmpty())
                    {
                        final MediaObject cellObj = cell.getMediaObject();
                        cellObj.setClipRectF(cell.getClipRectF());
                        virtualVideo.updatePIPMediaObject(cellObj, true);
                        refreshEffects();
                    } else
                    {
                        Log.e(logTag2, "onTouchUp: xxx" + cell.getClipRectF());
                    }

                }
            });
            zoomView.setOnClickListener(v -> onGridClicked(gridLayout, v));


            String showPaintPath = cell.getLayoutSpec().getShapePath();
            zoomView.setPointFList(cell.getLayoutSpec().getPointFList());
            zoomView.setBitmap(cell.getBitmap(), cell.getMediaObject().getAngle(), layoutHelper.loadShape(this, showPaintPath));
            gridLayout.setBindGrid(cell);
            gridLayout.setDragZoomImageView(zoomView);
            gridLayout.addView(zoomView, layoutParams);
            previewLayouts.add(gridLayout);
        }
    }

    // ----------------------------------------------------------
    // 预览 VirtualVideo 管理
    // ----------------------------------------------------------

    private void refreshEffects()
    {
        // Clears and re-adds the stored effects, so their parameters, once changed in place, reach
        // the player without a full rebuild.
        virtualVideo.clearEffects(player);
        final int total = effectInfos.size();
        for (int i = 0; i < total; i++)
        {
            try
            {
                virtualVideo.addEffect(effectInfos.get(i));
            } catch (InvalidArgumentException e)
            {
                e.printStackTrace();
            }

        }
        virtualVideo.updateEffects(player);
    }

    private void clearCheckedBoxes()
    {
        final int childCount = this.previewLayouts.size();
        for (int i = 0; i < childCount; i++)
        {
            VideoPreviewLayout<GridCell, DragZoomImageView> videoLayout = previewLayouts.get(i);
            videoLayout.getDragZoomImageView().setCheckBox(false);
            videoLayout.getDragZoomImageView().setShadowMode(false);
        }
    }


    /**
     * The gap is the share of width left by gapRatio, split between two sides: 1080 px times 0.01
     * over 2 gives 5.4 px.
     */
    private float computeMargin(int parentWidth)
    {
        return parentWidth * (1 - gapRatio) / 2;
    }

    private void syncAllGrids()
    {
        for (VideoPreviewLayout<GridCell, DragZoomImageView> layout : previewLayouts)
        {
            syncGridFromLayout(layout);
        }
    }

    /**
     * 从 UI 副本取 clip rect + 旋转角 + 变换矩阵，换算成 GridCell 的裁剪区域并写回
     */
    private void syncGridFromLayout(VideoPreviewLayout<GridCell, DragZoomImageView> layout)
    {
        // The touch view is treated as the source of truth: its angle always overwrites the media
        // angle, and an empty clip or a missing view clears both the clip and the matrix in the
        // cell.
        final GridCell cell = layout.getBindGrid();
        if (layout.getDragZoomImageView() != null)
        {
            final RectF clipRect = layout.getDragZoomImageView().getClip();
            final int angle = (int) layout.getDragZoomImageView().getRotateAngle();
            cell.getMediaObject().setAngle(angle);
            if (clipRect != null && !clipRect.isEmpty())
            {
                cell.setMatrixValue(layout.getDragZoomImageView().getMatrixValue());
                final RectF bounds = layout.getVideoRectF();
                final Rect gridRect = cell.getRect();
                final RectF lt = layoutHelper.mapClipPoint(gridRect.left, gridRect.top, clipRect, bounds, angle);
                final RectF rb = layoutHelper.mapClipPoint(gridRect.right, gridRect.bottom, clipRect, bounds, angle);
                cell.setClipCorners(lt, rb);
            } else
            {
                cell.setClipCorners(null, null);
                cell.setMatrixValue(null);
            }
        } else
        {
            cell.setClipCorners(null, null);
            cell.setMatrixValue(null);
        }
    }

    /**
     * The fixed order is to sync the crops first, then rebuild the video from those cells, then
     * rewind the UI to 0 and leave playback paused.
     */
    private void resetPlayback()
    {
        syncAllGrids();
        rebuildPreview();
        updateProgress(0);
        pause();
    }

    private void rebuildPreview()
    {
        // Every PIP and effect is dropped here and re-added by addMediaToVideo; an
        // InvalidStateException only prints and leaves the preview unbuilt.
        virtualVideo.reset();
        try
        {
            player.reset();

            // The aspect ratio sets the preview frame, with 1920 passed as the size basis.
            player.setPreviewAspectRatio(1920, aspectRatio);
            player.setBackgroundColor(backgroundColor);

            addMediaToVideo(virtualVideo);
            virtualVideo.build(player);

        } catch (InvalidStateException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 把每个格子的媒体作为 PIP 加入 VirtualVideo；
     * 图片统一使用 {@link #totalDuration} 作为时长
     */
    private void addMediaToVideo(VirtualVideo virtualVideo2)
    {

        // pipObjects is rebuilt in gridCells order, so buildEffects can pair pip i with cell i.
        pipObjects.clear();
        final int total = gridCells.size();

        int parentWidth = previewFrame.getWidth();
        int parentHeight = previewFrame.getHeight();
        final float pad = computeMargin(parentWidth);
        for (int i = 0; i < total; i++)
        {
            GridCell cell = gridCells.get(i);
            MediaObject pip = cell.getMediaObject();

            pip.enableRepeat(false);
            pip.setClearImageDefaultAnimation(true);
            pip.setMixFactor(cell.getMixFactor());

            final GridLayoutSpec layoutSpec = cell.getLayoutSpec();
            // The show rect comes from the cell's spec bounds and margin inside the current frame,
            // the same numbers the touch views use.
            pip.setShowRectF(layoutHelper.computeShowRect(parentWidth, parentHeight, layoutSpec.getBounds(), pad, layoutSpec.getMargin()));
            if (cell.getClipRectF() != null && !cell.getClipRectF().isEmpty())
            {
                pip.setClipRectF(cell.getClipRectF());
            }
            if (pip.getMediaType() == MediaType.MEDIA_IMAGE_TYPE)
            {
                // Images take the longest video duration, and every PIP spans 0 to totalDuration,
                // so all cells play side by side over the same range.
                pip.setIntrinsicDuration(totalDuration);
            }
            pip.setTimelineRange(0, totalDuration);
            virtualVideo2.addPIPMediaObject(pip);
            pipObjects.add(pip);
        }

        effectInfos.clear();
        // Blend effects are rebuilt only for a positive strength; at zero the preview carries no
        // effects.
        if (blendStrength > 0)
            buildEffects(false);

        final int effectCount = effectInfos.size();
        for (int i = 0; i < effectCount; i++)
        {
            try
            {
                virtualVideo.addEffect(effectInfos.get(i));
            } catch (InvalidArgumentException e)
            {
                e.printStackTrace();
            }

        }
    }


    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data)
    {
        super.onActivityResult(reqCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            // Only the first picked item is used, and it replaces the media of the currently
            // selected cell.
            if (reqCode == albumRequestCode)
            {
                final ArrayList<MediaObject> list = data.getParcelableArrayListExtra("album_result");

                MediaObject one = list.get(0);
                if (null != one && null != currentLayout)
                {
                    DialogUtils.showLoading(SpliceActivity.this, getString(R.string.isloading),false,null);
                    // Loading runs off the main thread; replaceMedia posts the view refresh back
                    // to it.
                    ThreadPoolUtils.executeEx(() -> replaceMedia(one));
                }
            } else if (reqCode == 102)
            {
                Intent intent = new Intent();

                intent.putExtra("edit_result", data.getStringExtra("edit_result"));

                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (reqCode == 102)
        {
            onBackPressed();
        }
    }

    private void replaceMedia(MediaObject mObject)
    {

        // The old cover is taken before loadMedia replaces it, so RefreshBitmapTask can recycle it
        // afterwards.
        Bitmap lastBitmap = currentLayout.getBindGrid().getBitmap();
        layoutHelper.loadMedia(SpliceActivity.this, mObject, currentLayout.getBindGrid());

        mainHandler.post(new RefreshBitmapTask(lastBitmap, 0));
    }
    @Override
    public void onBackPressed()
    {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without the core library initialized the screen closes before any layout is set.
        if (!VECore.isInitialized())
        {
            Log.e(logTag2, "onCreate: VECore not initialized!");
            finish();
            return;
        }
        setContentView(R.layout.activity_splice_layout);

        // The blend controller and filter info must exist before initViews, because the loaders
        // and click handlers use them.
        blendController = new BlendController(this);
        filterInfo = blendController.createFilterInfo(this);
        initViews();
    }

    @Override
    protected void onDestroy()
    {
        // Clearing isActive first makes touch callbacks stop, and removing the handler callbacks
        // stops posted rebuilds from touching the released player or video.
        isActive = false;
        mainHandler.removeCallbacksAndMessages(null);
        if (null != player)
        {
            player.setOnPlaybackListener(null);
            player.stop();
            player.cleanUp();

        }
        if (null != virtualVideo)
        {
            virtualVideo.release();
            virtualVideo = null;
        }
        if (gridCells != null)
        {
            final int total = gridCells.size();
            for (int i = 0; i < total; i++)
            {
                // Each cell is recycled before the list is dropped.
                gridCells.get(i).recycle();
            }
            gridCells.clear();
            gridCells = null;
        }
        if (previewLayouts != null)
        {
            previewLayouts.clear();
            previewLayouts = null;
        }
        if (modeFragment != null)
        {
            modeFragment.release();
            modeFragment = null;
        }
        currentLayout = null;

        layoutHelper = null;
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The playing state is saved so that onResume can restart playback.
        wasPlayingBeforePause = player.isPlaying();
        if (wasPlayingBeforePause)
        {
            pause();
        }
    }



    @Override
    public void onProportionChanged(float newRatio)
    {
        if (player.isPlaying())
        {
            pause();
        }
        aspectRatio = newRatio;
        final int childCount = this.previewLayouts.size();
        for (int i = 0; i < childCount; i++)
        {
            VideoPreviewLayout<GridCell, DragZoomImageView> preview = this.previewLayouts.get(i);
            // Each old preview is flagged before every view is removed.
            preview.setIsFirst(true);
        }
        dragLayout.removeAllViews();
        previewFrame.setAspectRatio(newRatio);
        DialogUtils.showLoadingRes(this,R.string.isloading);
        // The 200 ms delay runs after the frame is given the new ratio; rebuildLayouts then reads
        // the frame's size.
        mainHandler.postDelayed(this::rebuildLayouts,200L);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Playback that was running before the pause restarts from 0, not from where it stopped.
        if (wasPlayingBeforePause)
        {
            player.seekTo(0.0F);
            start();
        }
    }




    private void onCloseClick(View v)
    {
        // Result code 2 is what the caller receives from the close button, as opposed to
        // RESULT_CANCELED from back.
        setResult(2);
        finish();
    }

    private void onExportClick(View v)
    {
        openTypesetting();
    }

    private void onPlayButtonClick(View v)
    {
        togglePlayback();
    }

    private void onPlayerClick(View v)
    {
        togglePlayback();
    }

    /**
     * Each tap both flips the touch grid's visibility and flips play and pause.
     */
    private void togglePlayback()
    {
        if(dragLayoutVisible) {
            dragLayoutVisible=false;
            dragLayout.setVisibility(View.GONE);
        }else{
            dragLayoutVisible=true;
            dragLayout.setVisibility(View.VISIBLE);
        }
            if (isPlaying())
        {
            pause();
        } else
        {
            start();
        }
    }

    @Override
    public float getAspectRatio()
    {
        return aspectRatio;
    }

    @Override
    public int getEditMode()
    {
        return editMode;
    }

    @Override
    public void clickView(View view)
    {
        // The three tabs map to fragment pages 0, 1 and 2; opening the blend page also pauses
        // playback.
        int id = view.getId();
        layoutTab.setSelected(id == R.id.btn_splice_layout);
        proportionTab.setSelected(id == R.id.btn_splice_proportion);
        blendTab.setSelected(id == R.id.btn_blend);
        if (id == R.id.btn_splice_layout)
        {
            modeFragment.switchTab(0);
        } else if (id == R.id.btn_splice_proportion)
        {
            modeFragment.switchTab(1);
        }else if (id == R.id.btn_blend)
        {
            modeFragment.switchTab(2);
            pause();
        }
    }

    @Override
    public void onReplaceMedia()
    {
        // The result returns through onActivityResult with albumRequestCode.
        SelectMediaActivity.startAlbumPicker(this,0,false,albumRequestCode,true);
    }

    // === 旋转 / 镜像 ===

    @Override
    public void onRotate()
    {
        // Adds a quarter turn that wraps at 360, so 270 becomes 0.
        final float angle = (currentLayout.getDragZoomImageView().getRotateAngle() + 90f) % 360;
        currentLayout.getDragZoomImageView().setRotateAngle(angle);
        mainHandler.postDelayed(this::applyClipFix, 300L);
    }

    @Override
    public void onMirrorHorizontal()
    {
        // The view's mirror flag is flipped for display, while the media object is mirrored
        // through the blend controller and then refreshed.
        currentLayout.getDragZoomImageView().onMirrorH(!currentLayout.getDragZoomImageView().getMirrorH());
        final MediaObject cell =   currentLayout.getBindGrid().getMediaObject();
        (blendController).mirror(true, cell);
        cell.refresh();
    }

    @Override
    public void onMirrorVertical()
    {
        currentLayout.getDragZoomImageView().onMirrorV(!currentLayout.getDragZoomImageView().getMirrorV());
        final MediaObject cell = currentLayout.getBindGrid().getMediaObject();
        (blendController).mirror(false, cell);
        cell.refresh();
    }

    // === 混合强度 ===

    private float blendStrength = 0.0f;

    @Override
    public float getBlendStrength()
    {
        return blendStrength;
    }

    /**
     * A zero strength drops all effects and rebuilds the preview; any other value updates or
     * creates the effects and re-pushes them to the player.
     */
    @Override
    public void onBlendChanged(float seekRatio)
    {
        pause();
        blendStrength = seekRatio;
        if(seekRatio==0){
            virtualVideo.clearEffects(player);
            effectInfos.clear();
            rebuildPreview();
        }else{
            applyBlendEffects();
            refreshEffects();
        }
    }

    private void applyBlendEffects()
    {
        // Existing effects are updated in place per cell; only when none exist yet are they built,
        // with bitmap creation on.
        if(effectInfos.size()>0){

            final int count = effectInfos.size();
            for (int i = 0; i < count; i++)
            {
                EffectInfo effect2 = effectInfos.get(i);
                GridCell gridCell = gridCells.get(i);
                GridLayoutSpec layoutSpec = gridCell.getLayoutSpec();
                Log.e("SpliceActivity", "applyBlend: ===>"+gridCell.getMediaObject());
                blendController.applyBlend(gridCell.getMediaObject(), effect2.getUniformParamList(), layoutSpec, blendStrength, true);
            }
        }else
            buildEffects(true);
    }
    /**
     * One effect is made for each PIP, covering 0 to totalDuration and bound to that PIP, and its
     * parameters are shaped by the blend strength and the cell's layout.
     */
    private void buildEffects(boolean createBitmap)
    {
        // 每个格子生成独立的特效实例
        final int total = pipObjects.size();
        for (int i = 0; i < total; i++)
        {
            GridCell gridCell = gridCells.get(i);
            GridLayoutSpec layoutSpec = gridCell.getLayoutSpec();
            // Each effect gets a copied filter and parameter list, so one cell's blend parameters
            // do not change the others'.
            EffectFilterInfo info = filterInfo.copy();
            MediaObject object = pipObjects.get(i);
            ExtEffectInfo effect = new ExtEffectInfo();
            effect.setFilterId(info.getCoreFilterId());
            effect.setTimelineRange(0, totalDuration);
            effect.setUniformParamList(info.getAllParamList());
            effect.setEffectRepeats(info.getEffectRepeats());
            EffectTagUtils.applyFilterInfo(effect, filterInfo);
            effect.setApplyRange(0);
            effect.setPIPMediaobject(object);
            blendController.applyBlend(gridCell.getMediaObject(), effect.getUniformParamList(), layoutSpec, blendStrength, createBitmap);
            effectInfos.add(effect);
        }
    }

    // === 播放 / 导出辅助 ===
    private void postDuration(final float durationSeconds)
    {
        // Posting to the main handler lets pool threads such as the loaders update the seek bar.
        mainHandler.post(() ->updateSeekRange(durationSeconds));
    }

    // === 其他 ===

    private void hideLoading()
    {
        DialogUtils.dismissLoading();
    }

    /**
     * Every touch view except the one in use is enabled or disabled together, so only one cell
     * reacts to touch at a time.
     */
    private void setOtherViewsEnabled(boolean enabled, DragZoomImageView currentView)
    {
        for (VideoPreviewLayout<GridCell, DragZoomImageView> videoLayout : previewLayouts)
        {
            final DragZoomImageView view = videoLayout.getDragZoomImageView();
            if (currentView != view)
                view.setEnabled(enabled);
        }
    }

    // ----------------------------------------------------------
    // 导出
    // ----------------------------------------------------------
    private void openTypesetting()
    {
        if (isPlaying())
        {
            pause();
        }
        ArrayList<Scene> scenes = new ArrayList<>();
        ArrayList<CollageInfo> pictureTexts = new ArrayList<>();
        final int total = gridCells.size();

        for (int i = 0; i < total; i++)
        {
            MediaObject obj = gridCells.get(i).getMediaObject();
            // The first cell becomes a scene with a 0 to 0 timeline; every later cell becomes a
            // collage item spanning its own duration, with its path and crop attached.
            if(i==0){
                Scene scene = VirtualVideo.createScene();
                obj.setTimelineRange(0,0);
                scene.addMedia(obj);
                scenes.add(scene);
            }else{
                obj.setTimelineRange(0,obj.getDuration());
                CollageInfo info = new CollageInfo(obj,null,null);
                info.setAddTextOriginalImageUrl(obj.getMediaPath());
                info.setAddTextCrop(obj.getClipRectF());
                pictureTexts.add(info);
            }
        }
        // The first effect is unbound from its PIP and set to apply range 1 before export, while
        // the others keep their PIP binding.
        if(effectInfos.size()>0){
            EffectInfo info = effectInfos.get(0);
            info.setApplyRange(1);
            info.setPIPMediaobject(null);
        }
        // The result comes back through onActivityResult under code 102.
        SdkEntry.editTypesetting(this, scenes,pictureTexts,effectInfos,aspectRatio, 102);
    }

    /** 最长视频时长（秒） */
    private float totalDuration;
    /** 所有视频时长之和（秒） */
    private float trackDuration;
    /**
     * The player is assigned in initViews, so callbacks and lifecycle methods that run before that
     * point find it null.
     */
    private VirtualVideoView player;
    private VirtualVideo virtualVideo = null;
}
