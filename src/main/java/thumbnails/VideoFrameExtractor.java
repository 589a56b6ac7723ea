package thumbnails;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import tasks.BackgroundTasks;

/**
 * Takes evenly spaced frames of a video for a timeline strip, on a background task (tag "", which
 * the screens cancel when they close), and hands each frame over with the video's path.
 */
public class VideoFrameExtractor {

    public interface FrameListener {
        void onFrame(Bitmap frame, String videoPath);
    }

    /** @param startTime the first frame's time, s; @param endTime the last frame's time, s */
    public static void extractFrames(final String videoPath, final int frameCount, final long startTime,
                                     final long endTime, final FrameListener listener) {
        if (frameCount <= 0) return;
        BackgroundTasks.submit(new BackgroundTasks.FrameTask("", 0, "") {
            @Override
            public void execute() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoPath);
                    long startUs = startTime * 1_000_000L;
                    long stepUs = frameCount > 1 ? (endTime - startTime) * 1_000_000L / (frameCount - 1) : 0;
                    for (int i = 0; i < frameCount && !Thread.currentThread().isInterrupted(); i++) {
                        Bitmap frame = retriever.getFrameAtTime(startUs + stepUs * i,
                                MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        listener.onFrame(frame, videoPath);
                    }
                } catch (RuntimeException e) {
                    listener.onFrame(null, videoPath);
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                        // nothing more to free
                    }
                }
            }
        });
    }

    private VideoFrameExtractor() {
    }
}
