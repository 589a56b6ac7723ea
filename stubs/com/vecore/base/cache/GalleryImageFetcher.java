// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.base.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.vecore.base.gallery.IImage;
import com.vecore.base.gallery.IVideo;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads thumbnails of gallery media (pictures, video frames, content URIs) into image views on a worker thread,
 * through a memory cache; work waits while paused, and stops early once told to.
 */
public class GalleryImageFetcher {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(2);
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final int width;
    private final int height;
    private final Object pauseLock = new Object();
    private ImageCache cache;
    private Bitmap loadingBitmap;
    private int loadingRes;
    private volatile boolean paused;
    private volatile boolean exitTasksEarly;

    public GalleryImageFetcher(Context context, int width, int height) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
    }

    public void addImageCache(Context context, ImageCache.ImageCacheParams params) {
        cache = new ImageCache(params);
    }

    public void setLoadingImage(Bitmap bitmap) {
        loadingBitmap = bitmap;
        loadingRes = 0;
    }

    public void setLoadingImage(int resId) {
        loadingRes = resId;
        loadingBitmap = null;
    }

    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            paused = pause;
            if (!pause) {
                pauseLock.notifyAll();
            }
        }
    }

    public void setExitTasksEarly(boolean exit) {
        exitTasksEarly = exit;
        setPauseWork(false);
    }

    public void flushCache() {
    }

    public void cleanUpCache() {
        if (cache != null) {
            cache.clear();
        }
    }

    private static String keyOf(Object data) {
        if (data instanceof IImage) {
            return ((IImage) data).getDataPath();
        }
        return String.valueOf(data);
    }

    public void loadImage(Object data, ImageView view) {
        if (data == null || view == null) {
            return;
        }
        String key = keyOf(data);
        Bitmap cached = cache == null ? null : cache.get(key);
        view.setTag(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (loadingRes != 0) {
            view.setImageResource(loadingRes);
        } else {
            view.setImageBitmap(loadingBitmap);
        }
        POOL.execute(() -> {
            synchronized (pauseLock) {
                while (paused && !exitTasksEarly) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            if (exitTasksEarly) {
                return;
            }
            Bitmap bitmap = decode(data);
            if (bitmap == null) {
                return;
            }
            if (cache != null) {
                cache.put(key, bitmap);
            }
            main.post(() -> {
                if (key.equals(view.getTag()) && !exitTasksEarly) {
                    view.setImageBitmap(bitmap);
                }
            });
        });
    }

    private Bitmap decode(Object data) {
        try {
            if (data instanceof IVideo) {
                MediaMetadataRetriever r = new MediaMetadataRetriever();
                try {
                    r.setDataSource(((IVideo) data).getDataPath());
                    Bitmap frame = r.getFrameAtTime(0);
                    return frame == null ? null : scale(frame);
                } finally {
                    r.release();
                }
            }
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            decodeStream(data, o);
            o.inSampleSize = 1;
            while (o.outWidth / (o.inSampleSize * 2) >= width && o.outHeight / (o.inSampleSize * 2) >= height) {
                o.inSampleSize *= 2;
            }
            o.inJustDecodeBounds = false;
            return decodeStream(data, o);
        } catch (Exception e) {
            return null;
        }
    }

    private Bitmap decodeStream(Object data, BitmapFactory.Options o) throws Exception {
        if (data instanceof IImage) {
            return BitmapFactory.decodeFile(((IImage) data).getDataPath(), o);
        }
        Uri uri = data instanceof Uri ? (Uri) data : Uri.parse(String.valueOf(data));
        if (uri.getScheme() == null) {
            return BitmapFactory.decodeFile(uri.toString(), o);
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, o);
        }
    }

    private Bitmap scale(Bitmap b) {
        float s = Math.max(width / (float) b.getWidth(), height / (float) b.getHeight());
        if (s >= 1) {
            return b;
        }
        return Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * s)), Math.max(1, Math.round(b.getHeight() * s)), true);
    }
}
