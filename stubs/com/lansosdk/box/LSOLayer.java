// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.lansosdk.LanSongFilter.ImageFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer of the edit player: a picture, a video (joined in sequence or laid over) or a video
 * effect. It keeps its time in the composition, opacity, volume, looping and filters.
 */
public class LSOLayer {
    public static final int TYPE_BITMAP = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_VIDEO_EFFECT = 3;
    private static final int THUMBNAIL_COUNT = 10;

    private final int type;
    private final boolean concat;
    private final LSOAsset asset;
    private final Bitmap bitmap;
    private final int width;
    private final int height;
    private final long originalDurationUs;
    private long durationUs;
    private long startTimeOfComp;
    private float opacityPercent = 1.0f;
    private float audioVolume = 1.0f;
    private boolean looping;
    private final List<ImageFilter> filters = new ArrayList<>();
    private LSOSize sizeInView;
    private final float[] cropRectPercent = {0f, 0f, 1f, 1f};

    public LSOLayer(LSOAsset asset, boolean concat, boolean effect, long startTimeOfComp) {
        this.type = effect ? TYPE_VIDEO_EFFECT : (asset.isVideo() ? TYPE_VIDEO : TYPE_BITMAP);
        this.concat = concat;
        this.asset = asset;
        this.bitmap = null;
        this.width = asset.getWidth();
        this.height = asset.getHeight();
        this.originalDurationUs = asset.getDurationUs();
        this.durationUs = originalDurationUs;
        this.startTimeOfComp = startTimeOfComp;
    }

    public LSOLayer(Bitmap bitmap, long startTimeOfComp, long durationUs) {
        this.type = TYPE_BITMAP;
        this.concat = false;
        this.asset = null;
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.originalDurationUs = durationUs;
        this.durationUs = durationUs;
        this.startTimeOfComp = startTimeOfComp;
    }

    public int getType() {
        return type;
    }

    public boolean isBitmapLayer() {
        return type == TYPE_BITMAP;
    }

    public boolean isVideoLayer() {
        return type == TYPE_VIDEO;
    }

    public boolean isVideoEffectLayer() {
        return type == TYPE_VIDEO_EFFECT;
    }

    public boolean isConcatLayer() {
        return concat;
    }

    /** The file the layer shows, or null for a picture given as a Bitmap. */
    public String getPath() {
        return asset != null ? asset.getPath() : null;
    }

    public int getLayerWidth() {
        return width;
    }

    public int getLayerHeight() {
        return height;
    }

    public long getStartTimeOfComp() {
        return startTimeOfComp;
    }

    public void setStartTimeOfComp(long timeUs) {
        this.startTimeOfComp = Math.max(0, timeUs);
    }

    public long getDurationUs() {
        return durationUs;
    }

    public void setDurationUs(long durationUs) {
        this.durationUs = durationUs;
    }

    public long getOriginalDurationUs() {
        return originalDurationUs;
    }

    public float getOpacityPercent() {
        return opacityPercent;
    }

    public void setOpacityPercent(float percent) {
        this.opacityPercent = Math.max(0f, Math.min(1f, percent));
    }

    public float getAudioVolume() {
        return audioVolume;
    }

    public void setAudioVolume(float volume) {
        this.audioVolume = volume;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /** Replaces every filter with this one (none for null). */
    public void setFilter(ImageFilter filter) {
        synchronized (filters) {
            filters.clear();
            if (filter != null) {
                filters.add(filter);
            }
        }
    }

    public void addFilter(ImageFilter filter) {
        synchronized (filters) {
            filters.add(filter);
        }
    }

    public void removeAllFilter() {
        synchronized (filters) {
            filters.clear();
        }
    }

    public List<ImageFilter> getFilters() {
        synchronized (filters) {
            return new ArrayList<>(filters);
        }
    }

    public void setSizeInView(LSOSize size) {
        this.sizeInView = size;
    }

    /** The layer's size as the player's view shows it. */
    public LSOSize getScaleSizeInView() {
        return sizeInView != null ? sizeInView : new LSOSize(width, height);
    }

    /**
     * Reads the layer's thumbnails on a worker thread: each one goes to onThumbnailBitmap, then
     * onCompleted, on the main thread.
     */
    public void getThumbnailAsync(OnBridaTixSDKThumbnailBitmapListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            List<Bitmap> thumbnails = readThumbnails();
            main.post(() -> {
                for (Bitmap b : thumbnails) {
                    listener.onThumbnailBitmap(b);
                }
                listener.onCompleted(true);
            });
        }, "LSOLayerThumbnails").start();
    }

    private List<Bitmap> readThumbnails() {
        List<Bitmap> out = new ArrayList<>();
        if (bitmap != null) {
            out.add(bitmap);
            return out;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(asset.getPath());
            int count = isVideoLayer() || isVideoEffectLayer() ? THUMBNAIL_COUNT : 1;
            for (int i = 0; i < count; i++) {
                Bitmap frame = retriever.getFrameAtTime(originalDurationUs * i / count);
                if (frame != null) {
                    out.add(frame);
                }
            }
        } catch (RuntimeException e) {
            LSOLog.e("thumbnail read error: " + e.getMessage());
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
        return out;
    }

    /** The part of the picture shown, as fractions of its size: left, top, width, height. */
    public void setCropRectPercent(float left, float top, float width, float height) {
        cropRectPercent[0] = left;
        cropRectPercent[1] = top;
        cropRectPercent[2] = width;
        cropRectPercent[3] = height;
    }
}
