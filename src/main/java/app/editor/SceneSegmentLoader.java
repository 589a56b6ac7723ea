package app.editor;

import androidx.annotation.WorkerThread;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.VideoOb;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.util.List;
import java.util.concurrent.Semaphore;

public class SceneSegmentLoader {

    /**
     * Blocks the calling thread until each item with segment 2 has reported back from its reverse
     * job, one item at a time; never call it on the main thread.
     */
    @WorkerThread
    public void waitForSegments(List<Scene> sceneList, List<CollageInfo> collageInfos) {
        // A release that comes before acquire is kept, so a reverse job that answers at once is
        // not missed.
        final Semaphore waiter = new Semaphore(0);


        for (Scene scene : sceneList) {
            // Only the first media of each scene is checked; a scene with no media throws.
            reverseAndWait(scene.getAllMedia().get(0), waiter);
        }


        if (collageInfos != null && collageInfos.size() > 0) {
            for (CollageInfo collageInfo : collageInfos) {
                reverseAndWait(collageInfo.getMediaObject(), waiter);
            }
        }

    }

    /** For an item with segment 2, starts its reverse job and blocks until the job answers. */
    private static void reverseAndWait(MediaObject mediaObject, Semaphore waiter) {
        final VideoOb videoOb = VideoObTags.getOrCreateVideoOb(mediaObject);
        if (videoOb.getSegment() == 2) {
            SegmentReverseHelper.startSegmentReverse(mediaObject, isOk -> releaseWaiter(videoOb, waiter, isOk));
            try {
                waiter.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On failure the segment is set back to 0 before the loader is woken, so a failed item no
     * longer has segment 2.
     */
    private static void releaseWaiter(final VideoOb videoOb, Semaphore sLock, boolean b) {

        if (!b) {
            videoOb.setSegment(0);
        }
        sLock.release();
    }
}
