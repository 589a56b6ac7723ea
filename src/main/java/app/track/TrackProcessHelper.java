/*
 * Runs object tracking over a clip's timeline on background threads and reports the per-frame
 * results to a listener. startTrack resets the shared state, shows the progress dialog and hands
 * trackFrames to a pool thread. trackFrames first snapshots the start frame to locate the target
 * through the tracker. It then walks the clip's timeline, snapshotting each sample and queueing
 * one TrackTask per frame on a single-thread executor, so frames are tracked strictly in
 * submission order. After startTrack resets them, results, lastProgress and lastRect are written
 * only by tasks on that executor, while the loading dialog is touched on the UI thread; cancel,
 * wired to the dialog, stops the executor and drops queued tasks.
 */
package app.track;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.pelvovik.R;
import com.pelvovik.ui.LoadingDialog;
import com.vecore.VirtualVideo;
import com.vecore.base.lib.utils.LogUtil;
import com.vecore.base.lib.utils.ThreadPoolUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import app.media.TimeUtils;
import app.tracking.KeyFrameTracker;
import app.tracking.TrackFrameParam;

/**
 * 跟踪调用帮助类
 */
public class TrackProcessHelper {
    /**
     * Set by cancel and startTrack and read by the scanning loop and the executor tasks on other
     * threads, hence volatile.
     */
    private volatile boolean cancelled = false;
    private Context context;
    private KeyFrameTracker clip;//原始片段
    private TrackResultListener listener;
    /**
     * Must stay declared above executor: field initializers run in textual order, and executor's
     * initializer passes this factory.
     */
    private final ThreadFactory threadFactory = TrackProcessHelper.this::newThread;

    /**
     * A single worker keeps TrackTasks in submission order, which the time check in TrackTask.run
     * and the ordered results list depend on; startTrack replaces it after cancel has shut it
     * down.
     */
    private ExecutorService executor =
            Executors.newSingleThreadExecutor(threadFactory);
    private LoadingDialog loadingDialog;
    private TrackingProcessing tracker;//跟踪实现器

    /**
     * Cleared by startTrack and filled by TrackTask on the executor thread; this same list
     * instance is what the listener receives.
     */
    private List<TrackFrameParam> results = new ArrayList<>();//集合结果

    private Activity getActivity() {
        return (Activity) context;
    }

    private final AtomicInteger threadCount = new AtomicInteger();

    /**
     * Names each worker "Track thread pool-N", with N counting up from 0 over this helper's
     * lifetime.
     */
    private Thread newThread(Runnable r) {
        return new Thread(r, "Track thread pool-" + threadCount.getAndIncrement());
    }

    /**
     * 取消处理进度框
     */
    private void cancel() {
        // shutdownNow interrupts the running task and discards queued TrackTasks; the flag also
        // ends the scanning loop and suppresses the final callback.
        cancelled = true;
        executor.shutdownNow();
        loadingDialog.dismiss();
        loadingDialog = null;
    }

    public TrackProcessHelper(Context context, KeyFrameTracker other, TrackResultListener listener, TrackingProcessing tracker) {
        this.context = context;
        clip = other;
        this.listener = listener;
        this.tracker = tracker;
    }

    /**
     * 跟踪结果回调
     */
    public interface TrackResultListener {
        void onTrackResult(List<TrackFrameParam> params);
    }

    /**
     * Holds the timeline time in seconds of the last accepted frame, not a percentage; startTrack
     * sets it to -1 so the first frame at time 0 is accepted.
     */
    private float lastProgress = 0;
    /**
     * Rectangle from the last successful track result, passed to the tracker so it can fall back
     * on it when a frame fails.
     */
    private RectF lastRect;

    /**
     * 取抽帧跟踪信息
     */
    private void trackFrames(int width, int height,final VirtualVideo veVideo
            , final float from, final RectF baseRect, float fStep) {
        final float offsetScaleX;
        final float offsetScaleY;
        {
            final Bitmap bmp =
                    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            // The start-frame snapshot goes through the tracker's getTrackRect, which also
            // initializes an armed tracker; a failed snapshot or null rect aborts the run, closing
            // the dialog and resetting the video without any callback.
            final Rect trackRect = veVideo.getSnapshot(context,from, bmp, true) ? findTrackRect(bmp) : null;
            if (trackRect == null) {
                bmp.recycle();
                getActivity().runOnUiThread(() -> {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                });
                veVideo.reset();
                return;
            }

            // Offset of the found rectangle's center from baseRect's center, in fractions of the
            // snapshot size: center x 360 in a 720-wide bitmap gives 0.5, so with baseRect
            // centered at 0.4 the offset is 0.1.
            offsetScaleX = trackRect.centerX() * 1f / bmp.getWidth() - baseRect.centerX();
            offsetScaleY = trackRect.centerY() * 1f / bmp.getHeight() - baseRect.centerY();

            bmp.recycle();
        }
        //初始默认为0
        postProgress(0);
        long time = System.currentTimeMillis();
        // Samples the clip's own timeline range in seconds, not the from time used for the start
        // snapshot.
        float du = TimeUtils.toSeconds(clip.getTimeLineFrom());
        final float fromTime = du;
        final float to = TimeUtils.toSeconds(clip.getTimeLineTo());
        float total = to - fromTime;
        // Samples at twice the given step but never closer than 0.1 s apart: 0.03 becomes 0.1 and
        // 0.2 becomes 0.4.
        fStep = Math.max(0.1f, fStep * 2);
        while (du <= to && !cancelled) {
            long time1 = System.currentTimeMillis();
            Bitmap bmp =
                    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Each successful snapshot hands its bitmap to a TrackTask, which recycles it; execute
            // throws a RuntimeException once cancel has shut the executor down, which is caught so
            // the loop ends on the cancelled flag.
            if (veVideo.getSnapshot(context,du, bmp, true)) {
                try {
                    // Percentage of the range covered: from 2 s to 6 s with du at 3 s gives 25.
                    final float progress = (du - fromTime) * 100 / total;
                    executor.execute(new TrackTask(bmp, du, baseRect, offsetScaleX, offsetScaleY, du >= to, progress));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            } else if (du >= to && !cancelled) {
                bmp.recycle();
                try {
                    executor.execute(() -> {
                        if (!cancelled) {
                            getActivity().runOnUiThread(() -> {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            });
                            listener.onTrackResult(results);
                        }
                    });
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            // Clamps the last step so du lands exactly on to: from 0 to 1.0 with step 0.4 samples
            // 0, 0.4, 0.8 and 1.0, then du1 is 0 and the loop breaks.
            float du1 = to - du;
            LogUtil.i("TrackProcessHelper", "startTrack: " + du + "  " + (System.currentTimeMillis() - time1) + "ms");
            if (du1 > 0) {
                du += Math.min(fStep, du1);
            } else {
                break;
            }
        }

        LogUtil.i("TrackProcessHelper", "startTrack: " + total + "S,  du:" + (System.currentTimeMillis() - time) + " ms");

        // Runs as soon as all frames are queued, while TrackTasks may still be running on the
        // executor.
        veVideo.reset();
    }

    /**
     * One queued frame: tracks its bitmap on the executor thread, records the result and reports
     * progress; the task marked last also closes the dialog and fires the listener.
     */
    class TrackTask implements Runnable {
        private Bitmap bitmap;
        private float time;
        private RectF rect;
        private float offsetX;
        private float offsetY;
        private boolean last;
        private float progress;

        public TrackTask(Bitmap bitmap, float time, RectF rect, float offsetX, float offsetY, boolean last, float progress) {
            this.bitmap = bitmap;
            this.time = time;
            this.rect = rect;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.last = last;
            this.progress = progress;
        }

        private void dismissLoading() {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        @Override
        public void run() {
            // lastRect is the value left by the previous task, which on the single worker has
            // already finished.
            TrackFrameParam param = tracker.track(clip, bitmap, time, rect, offsetX, offsetY, lastRect);
            LogUtil.i("TrackProcessHelper", "run: --------------->" + time + " nLast:" + lastProgress + last + "<>" + param);
            // Accepts only frames later than the last accepted one, so results stay in increasing
            // time order; a failed track still advances lastProgress but keeps the previous
            // lastRect.
            if (time > lastProgress) {
                lastProgress = time;
                if (param != null) {
                    lastRect = param.trackRect;
                    results.add(param);
                }
                bitmap.recycle();
                postProgress(progress);
                if (last && !cancelled) {
                    getActivity().runOnUiThread(this::dismissLoading);//移除加载框
                    // The listener runs on the executor thread, not the UI thread, and receives
                    // the live results list.
                    listener.onTrackResult(results);//跟踪结果回调
                }
            } else {
                Log.e("TrackProcessHelper", "run: error......." + time + " " + param);
            }
        }
    }

    /**
     * Rounds half up to two decimals, so 33.3333 becomes 33.33; skipped after cancel because
     * showProgress would otherwise build and show a new dialog.
     */
    private void updateProgress(float progress) {
        if (!cancelled) {
            showProgress(new BigDecimal(progress).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
        }
    }

    private Rect findTrackRect(Bitmap snapshot) {
        return tracker.getTrackRect(snapshot);
    }

    /**
     * Progress comes from worker threads, so the dialog update is posted to the UI thread.
     */
    private void postProgress(final float progress) {
        getActivity().runOnUiThread(() -> updateProgress(progress));
    }

    /**
     * Builds the dialog lazily because cancel and the finish paths null it out; its listener calls
     * cancel. startTrack calls this on its own thread, other paths reach it through postProgress.
     */
    public void showProgress(final float progress) {
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog.Builder(context)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(true)
                    .setListener(()->cancel())
                    .create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setProgress(context.getString(R.string.vemultitrack_tracking_processing, progress));
    }

    /**
     * 开始跟踪处理
     * @param video VirtualVideo
     * @param inPoint 首帧截图的时间
     * @param viewWidth 画面宽度
     * @param viewHeight 画面高度
     * @param rect 缩放后的矩形
     * @param fStep 跟踪步长
     */
    public void startTrack(VirtualVideo video, final float inPoint
            , int viewWidth, int viewHeight, RectF rect, final float fStep){
        // Everything is reset before the scanning thread starts: the executor is rebuilt if a
        // previous cancel shut it down, and results, lastProgress and lastRect are cleared so a
        // new run never sees old frames.
        cancelled = false;
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor(threadFactory);
        }
        showProgress(0);
        results.clear();
        lastProgress = -1f;
        lastRect = null;
        //异步线程池执行
        ThreadPoolUtils.executeEx(() -> trackFrames(viewWidth, viewHeight, video, inPoint,rect, fStep));
    }
}
