/*
 * Generates timeline thumbnails for a list of clips on a thread pool and caches each bitmap under
 * its key. init must run first, because it sets the context that start and enqueueThumb require.
 * start chains every clip into one shared video and gives each clip its sample times, then queues
 * snapshot tasks. Tasks capture a frame into a bitmap, store it and notify the listener. A
 * read-write lock lets snapshot tasks share the video while start rebuilds it exclusively. The
 * busy flag makes enqueueThumb drop requests during that rebuild.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.utils.cache.CacheManager2;
import com.vecore.VirtualVideo;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.edit.callback.ThumbReadyListener;

public class ThumbnailLoader {

    private Context context;
    private VirtualVideo virtualVideo;

    /**
     * True only while start tears down and rebuilds. enqueueThumb returns without queuing anything
     * while it is set.
     */
    private boolean busy = false;

    private ThreadPoolExecutor executor;

    private ThumbReadyListener listener;

    private final boolean verbose = false;
    private final int corePoolSize = 5;
    private final int maxPoolSize = 10;
    private final int keepAliveSeconds = 20;

    /**
     * Hands tasks to the pool in their priority order, as defined by RunnablePriority's ordering.
     */
    private BlockingQueue<Runnable> taskQueue = new PriorityBlockingQueue<>();

    /**
     * Snapshots hold the read lock; start() holds the write lock while it resets and rebuilds the video.
     */
    private final ReentrantReadWriteLock videoLock = new ReentrantReadWriteLock();

    private ThumbnailLoader() {
    }

    private static volatile ThumbnailLoader instance = null;

    /**
     * Double-checked locking: the volatile field makes the instance created inside the lock
     * visible to threads that skip it.
     */
    public static ThumbnailLoader getInstance() {
        if (instance == null) {
            synchronized (ThumbnailLoader.class) {
                if (instance == null) {
                    instance = new ThumbnailLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Runs on a pool thread. The cache is checked again because an earlier task may have stored
     * the same key after this one was queued.
     */
    private void captureSnapshot(String key, final int currentTime) {

        if (null == virtualVideo) {
            virtualVideo = new VirtualVideo();
        }

        Bitmap cacheBmp = loadCachedBitmap(key);

        if (null == cacheBmp || cacheBmp.isRecycled()) {
            Bitmap bmActionBitmap = Bitmap.createBitmap(TimelineConstants.thumbWidth, TimelineConstants.thumbHeight, Bitmap.Config.ARGB_8888);
            try {
                // start's shutdownNow interrupts pool threads, so a task waiting here during a
                // rebuild gives up instead of snapshotting the reset video.
                videoLock.readLock().lockInterruptibly();
            } catch (InterruptedException e) {
                return;
            }
            try {
                // Only a successful snapshot is cached and announced. On failure the key stays
                // missing and can be queued again later.
                if (virtualVideo.getSnapshot(context, TimeUtils.msToSeconds(currentTime), bmActionBitmap, false)) {
                    cacheBitmap(key, bmActionBitmap);
                    if (null != this.listener) {
                        this.listener.onThumbReady();
                    }
                }
            } finally {
                videoLock.readLock().unlock();
            }
        }
    }

    /**
     * 为图片分配时间
     */
    private void assignTimes(CollageInfo item, MediaObject mediaObject) {

        ArrayList<Integer> times = new ArrayList<>();
        // Sample times fall in the middle of each thumbnail-wide slot. For example, with one
        // second as 1000 ms, a 160px thumbnail at 80px per second gives a 2000 ms step and a 1000
        // ms midpoint.
        int midTimes = (int) (TimeUtils.secondsToMs(1) * (1f * TimelineConstants.thumbWidth / TimelineConstants.pixelsPerSecond));
        midTimes = midTimes / 2;

        // An image looks the same at every time, so one sample at the first midpoint is enough.
        if (TimeUtils.isImage(mediaObject)) {
            times.add(midTimes);
        } else {
            int index = 0;

            int time = TimeUtils.secondsToMs(mediaObject.getIntrinsicDuration());

            int step = (int) (TimeUtils.secondsToMs(1) * (1f * TimelineConstants.thumbWidth / TimelineConstants.pixelsPerSecond));

            // A 5000 ms clip with a 2000 ms step yields samples at 1000 and 3000. The 1000 ms left
            // over adds a final sample at 5000 - 500 = 4500.
            while ((time / step) > index) {
                times.add(index * step + midTimes);
                index++;
            }

            int left = time % step;

            if (left > 0) {
                times.add(time - (int) (left * 0.5));
            }
        }

        item.setTime(times);
    }

    /**
     * 开始生成缩略图
     */
    public synchronized void start(Context context, List<CollageInfo> list, int position, ThumbReadyListener listener) {

        // The listener is replaced even when start returns early below.
        this.listener = listener;

        // The context parameter is not stored. start does nothing until init has set this.context.
        if (null == this.context) {
            return;
        }

        if (null == list || list.size() <= 0) {
            return;
        }

        busy = true;

        if (null != taskQueue) {
            taskQueue.clear();
            taskQueue = null;
        }

        if (null != executor) {
            // Interrupts running snapshot tasks and drops queued ones, so none of them outlive the
            // video they were built for.
            executor.shutdownNow();
            executor = null;
        }

        // Waits for snapshots already holding the read lock to finish before the video is reset
        // and rebuilt.
        videoLock.writeLock().lock();
        try {
        if (null != virtualVideo) {
            virtualVideo.reset();
        } else {
            virtualVideo = new VirtualVideo();
        }

        taskQueue = new PriorityBlockingQueue<>();

        // The priority queue is unbounded, so the pool never grows past its five core threads.
        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS, taskQueue, new ThreadPoolExecutor.DiscardOldestPolicy());

        if (null != virtualVideo) {
            for (int i = 0; i < list.size(); i++) {
                Scene scene = VirtualVideo.createScene();
                try {
                    CollageInfo item = list.get(i);
                    // Set before this clip's scene is added, so it records where the clip starts
                    // in the combined video.
                    item.setThumbTime(TimeUtils.secondsToMs(virtualVideo.getDuration()));
                    MediaObject mediaObject = new MediaObject(context, item.getMediaObject().getMediaPath());
                    scene.addMedia(mediaObject);
                    virtualVideo.addScene(scene);
                    assignTimes(item, mediaObject);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        } finally {
            videoLock.writeLock().unlock();
        }

        busy = false;

        // A valid position queues only that clip's thumbnails; any other value queues every clip.
        if (position >= 0 && position < list.size()) {
            generateThumbs(list.get(position));
        } else {
            for (int i = 0; i < list.size(); i++) {
                generateThumbs(list.get(i));
            }
        }
    }

    /**
     * Queues snapshots for one clip. An image gets a single sample at priority 5. A video gets its
     * last sample at priority 5, then each sample within its trim range at priority 2.
     */
    public void generateThumbs(CollageInfo item) {
        if (item == null) {
            return;
        }
        ArrayList<Integer> times = item.getTime();

        if (null == times) {
            return;
        }

        if (TimeUtils.isImage(item.getMediaObject())) {
            if (times.size() > 0) {
                enqueueThumb(item.getThumbTime(times.get(0)), item.getKey(times.get(0)), 5);
            }
        } else {

            int lastIndex = times.size() - 1;
            enqueueThumb(item.getThumbTime(times.get(lastIndex)), item.getKey(times.get(lastIndex)), 5);

            // The trim range is widened by 2 seconds on each side. This also covers frames just
            // outside the trimmed part.
            int startTime = TimeUtils.secondsToMs(item.getMediaObject().getTrimStart() - 2);
            int endTime = TimeUtils.secondsToMs(item.getMediaObject().getTrimEnd() + 2);
            for (int i = 0; i < times.size(); i++) {
                int time = times.get(i);
                if (time < startTime || time > endTime) {
                    continue;
                }
                enqueueThumb(item.getThumbTime(time), item.getKey(time), 2);
            }
        }
    }

    private void cacheBitmap(String filePath, Bitmap bmp) {
        CacheManager2.getInstance().putBitmap(filePath, bmp);
    }

    private Bitmap loadCachedBitmap(String filePath) {
        return CacheManager2.getInstance().getBitmap(filePath);
    }

    /**
     * Silently drops the request when init has not run, during a rebuild, when the key is already
     * cached, or when no pool exists.
     */
    public void enqueueThumb(int time, String key, int priority) {
        if (context == null) {
            return;
        }
        if (busy) {
            return;
        }
        Bitmap cacheBmp = loadCachedBitmap(key);
        boolean isExist = !(null == cacheBmp || cacheBmp.isRecycled());
        if (isExist) {
            return;
        }
        if (executor == null) {
            return;
        }
        // The pool feeds the queued time back into the task, which snapshots at that time and
        // caches the frame under the captured key.
        executor.execute(new RunnablePriority(priority, time, thumbtime -> captureSnapshot(key, thumbtime)));
    }

    /**
     * Each missing piece is created, so repeated calls keep existing ones. Only the application
     * context is kept, not the caller's context.
     */
    public void init(Context context) {

        if (null == virtualVideo) {
            virtualVideo = new VirtualVideo();
        }

        if (null == taskQueue) {
            taskQueue = new PriorityBlockingQueue<>();
        }

        if (null == executor) {
            executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS, taskQueue, new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        this.context = context.getApplicationContext();
    }

    /**
     * The context is kept. A later start can therefore rebuild the video and pool without another
     * init.
     */
    public void release() {
        if (null != virtualVideo) {
            virtualVideo.release();
            virtualVideo = null;
        }
        if (null != taskQueue) {
            taskQueue.clear();
            taskQueue = null;
        }

        if (null != executor) {
            executor.shutdownNow();
            executor = null;
        }

    }
}
