/*
 * Keeps one shared VirtualVideo built from the first media of each scene and answers thumbnail
 * requests from it. prepareVideoAsync rebuilds the video on a pool thread and swaps it in under
 * buildLock, counting rebuilds in flight in pending. getSnapshot refuses while any rebuild is
 * pending. The replaced video is released on another pool thread up to 200 ms after the listener
 * hears the new one is ready.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;

import app.edit.callback.ThumbReadyListener;

import com.vecore.VirtualVideo;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.util.ArrayList;
import java.util.List;

public class VideoSnapshotManager {
    private static volatile VideoSnapshotManager instance = null;

    private VirtualVideo video;

    /**
     * Counts rebuilds that were requested but not yet swapped in. It is changed only while holding
     * the manager's monitor.
     */
    private int pending = 0;

    private final Object buildLock = new Object();

    private VideoSnapshotManager() {
    }

    /**
     * The local video shadows the field: this method only builds a new instance, and the caller
     * swaps it in. Scenes with no media, or whose media raises InvalidArgumentException, are
     * skipped, so an empty list gives an empty video.
     */
    private VirtualVideo buildVideo(ArrayList<Scene> scenes, Context context) {
        VirtualVideo video = new VirtualVideo();
        if (scenes.size() > 0) {
            MediaObject for_object;
            for (int i = 0; i < scenes.size(); i++) {
                Scene scene = VirtualVideo.createScene();
                try {
                    List<MediaObject> objectList = scenes.get(i).getAllMedia();
                    if (objectList == null || objectList.size() <= 0)
                        continue;

                    MediaObject mediaObject = objectList.get(0);
                    // Only the first media of each scene is used, rebuilt from its path as a new
                    // MediaObject rather than reusing the scene's object.
                    for_object = new MediaObject(context, mediaObject.getMediaPath());
                    if (TimeUtils.isImage(for_object)) {
                        // Images get a range of 0 to 3 and an intrinsic duration of 3, which gives
                        // each image scene a fixed length.
                        for_object.setTimeRange(0, 3);
                        for_object.setIntrinsicDuration(3);
                    }
                    scene.addMedia(for_object);
                    video.addScene(scene);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return video;
    }

    public static VideoSnapshotManager getInstance() {
        if (instance == null) {
            synchronized (VideoSnapshotManager.class) {
                if (instance == null) {
                    instance = new VideoSnapshotManager();
                }
            }
        }
        return instance;
    }

    public void prepareVideoAsync(Context context, List<Scene> mCoreWorkSpace, ThumbReadyListener thumbReadyListener) {

        if (mCoreWorkSpace == null)
            return;
        synchronized (this) {
            pending++;
        }

        // The list is copied on the caller's thread, so later changes to mCoreWorkSpace do not
        // affect this build.
        ArrayList<Scene> scenes = new ArrayList<Scene>(mCoreWorkSpace);
        ThreadPoolUtils.ThreadPoolRunnable threadPoolRunnable = new ThreadPoolUtils.ThreadPoolRunnable() {
            VirtualVideo bgVideo;
            Object lock = new Object();

            private void waitAndRelease() {
                synchronized (lock) {
                    try {
                        // Nothing notifies this lock, so this is a plain timed wait of up to 200
                        // ms before the old video is released.
                        lock.wait(200);
                    } catch (InterruptedException e) {
                    }

                }
                if (bgVideo != null) {
                    bgVideo.release();
                    bgVideo = null;
                }
            }

            @Override
            public void onBackground() {
                // buildLock serialises rebuilds, so overlapping calls swap in turn, and each keeps
                // the instance it replaced in its own bgVideo.
                synchronized (buildLock) {
                    bgVideo = video;
                    video = buildVideo(scenes, context);
                    synchronized (VideoSnapshotManager.this) {
                        pending--;
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();

                if (thumbReadyListener != null)
                    thumbReadyListener.onThumbReady();
                ThreadPoolUtils.executeEx(() -> waitAndRelease());
            }
        };
        ThreadPoolUtils.executeEx(threadPoolRunnable);


    }

    public boolean getSnapshot(Context context, int progressIndex, Bitmap bm, boolean b) {

        // Returns false when there is no video yet or while a rebuild is pending.
        if (video == null || pending > 0)
            return false;
        return video.getSnapshot(context, TimeUtils.toSeconds(progressIndex), bm, b);
    }

    public void release() {
        if (video != null) {
            video.release();
            video = null;
        }
    }

}
