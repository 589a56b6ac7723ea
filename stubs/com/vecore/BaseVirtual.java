// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.vecore.models.VideoConfig;

import java.util.List;

/** What the video and the audio have in common: result codes, sizes, music, media info and snapshots. */
public class BaseVirtual {
    public static final int RESULT_SUCCESS = 0;
    public static final int WHAT_EXPORT_CANCEL = -1;
    public static final int RESULT_ERROR = -2;

    public static Music createMusic(String path) throws InvalidArgumentException {
        return new Music(path);
    }

    /**
     * Reads a media's duration (seconds) and, into the config where one is given, its size. Returns -1 when the
     * file cannot be read.
     */
    public static float getMediaInfo(String path, VideoConfig config) {
        return getMediaInfo(path, config, false);
    }

    public static float getMediaInfo(String path, VideoConfig config, boolean withRotation) {
        if (path == null) {
            return -1;
        }
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (config != null) {
                int w = toInt(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int h = toInt(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                int angle = toInt(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                if (withRotation && angle % 180 != 0) {
                    config.setVideoSize(h, w);
                } else {
                    config.setVideoSize(w, h);
                }
                config.enableAudio("yes".equals(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)));
            }
            return d == null ? -1 : toInt(d) / 1000f;
        } catch (RuntimeException e) {
            return -1;
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
    }

    static int toInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The output size for the scenes: the given aspect ratio (or the first media's, where it is 0) fitted in the
     * larger side that out holds (or the media's own larger side). Returns the aspect ratio used.
     */
    public static float getMediaObjectOutSize(List<Scene> scenes, float aspectRatio, Size out) {
        MediaObject first = null;
        if (scenes != null) {
            for (Scene s : scenes) {
                if (s != null && !s.getAllMedia().isEmpty()) {
                    first = s.getAllMedia().get(0);
                    break;
                }
            }
        }
        int mw = 0, mh = 0;
        if (first != null) {
            boolean turned = first.checkIsLandRotate();
            mw = turned ? first.getHeight() : first.getWidth();
            mh = turned ? first.getWidth() : first.getHeight();
        }
        float ratio = aspectRatio > 0 ? aspectRatio : (mw > 0 && mh > 0 ? mw / (float) mh : 1f);
        int maxSide = Math.max(out.width, out.height);
        if (maxSide <= 0) {
            maxSide = Math.max(mw, mh);
        }
        if (maxSide <= 0) {
            return ratio;
        }
        if (ratio >= 1) {
            out.set(maxSide, Math.round(maxSide / ratio));
        } else {
            out.set(Math.round(maxSide * ratio), maxSide);
        }
        return ratio;
    }

    /** Draws the frame at that time (seconds) into the bitmap; a base virtual has no picture. */
    public boolean getSnapshot(Context context, float time, Bitmap bitmap, boolean fast) {
        return false;
    }

    /** Draws the media at that time (seconds) into the bitmap; false when there is none or no frame is read. */
    static boolean drawSnapshot(MediaObject media, float time, Bitmap out) {
        if (media == null || out == null || media.getMediaPath() == null) {
            return false;
        }
        Bitmap frame = null;
        if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            frame = BitmapFactory.decodeFile(media.getMediaPath());
        } else {
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            try {
                r.setDataSource(media.getMediaPath());
                float at = media.getTrimStart() + Math.max(0, time - media.getTimelineFrom()) * media.getSpeed();
                frame = r.getFrameAtTime((long) (at * 1000000), MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (RuntimeException e) {
                frame = null;
            } finally {
                try {
                    r.release();
                } catch (Exception ignored) {
                }
            }
        }
        if (frame == null) {
            return false;
        }
        new Canvas(out).drawBitmap(frame, null, new Rect(0, 0, out.getWidth(), out.getHeight()), null);
        return true;
    }

    public static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public void set(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() { return width; }
        public int getHeight() { return height; }
    }

    public static class SizeF {
        private float width;
        private float height;

        public SizeF(float width, float height) {
            this.width = width;
            this.height = height;
        }

        public float getWidth() { return width; }
        public float getHeight() { return height; }
        public float max() { return Math.max(width, height); }
    }
}
