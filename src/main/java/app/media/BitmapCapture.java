package app.media;

import android.content.Context;
import android.graphics.Bitmap;

import com.vecore.VirtualVideo;

import app.edit.callback.VideoCallback;

/**
 * Takes one frame of a video that the caller builds: the callback adds the scenes to a new
 * VirtualVideo, whose snapshot at the given time becomes a bitmap, or a JPEG file in the temp folder.
 */
public final class BitmapCapture {

    /** The long side of a frame captured by aspect ratio, px. */
    private static final int CAPTURE_SIZE = 720;

    private BitmapCapture() {
    }

    /** The first frame at the given size; null when the size is empty or no frame is drawn. */
    public static Bitmap capture(Context context, int width, int height, VideoCallback callback) {
        return snapshot(context, width, height, 0f, callback);
    }

    /** The first frame, as a cover picture. */
    public static Bitmap captureCover(Context context, int width, int height, VideoCallback callback) {
        return capture(context, width, height, callback);
    }

    /**
     * The frame at the time (s) with the given aspect ratio (width / height), saved as a JPEG;
     * the file's path, or null when none could be made.
     */
    public static String capture(Context context, float aspectRatio, float time, VideoCallback callback) {
        if (aspectRatio <= 0) {
            aspectRatio = 1f;
        }
        int width = aspectRatio >= 1 ? CAPTURE_SIZE : Math.round(CAPTURE_SIZE * aspectRatio);
        int height = aspectRatio >= 1 ? Math.round(CAPTURE_SIZE / aspectRatio) : CAPTURE_SIZE;
        Bitmap bitmap = snapshot(context, width, height, time, callback);
        if (bitmap == null) {
            return null;
        }
        String path = PathUtils2.joinPath(PathUtils2.getTempDir(), "capture_" + System.currentTimeMillis() + ".jpg");
        boolean saved = BitmapSaver.saveBitmap(bitmap, path, false);
        bitmap.recycle();
        return saved ? path : null;
    }

    public static String captureToFile(Context context, float aspectRatio, float time, VideoCallback callback) {
        return capture(context, aspectRatio, time, callback);
    }

    private static Bitmap snapshot(Context context, int width, int height, float time, VideoCallback callback) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        VirtualVideo video = new VirtualVideo();
        try {
            if (callback != null) {
                callback.onVideoReady(video);
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (video.getSnapshot(context, time, bitmap)) {
                return bitmap;
            }
            bitmap.recycle();
            return null;
        } finally {
            video.release();
        }
    }
}
