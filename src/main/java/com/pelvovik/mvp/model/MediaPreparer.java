package com.pelvovik.mvp.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vecore.models.MediaObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Checks the picked media off the main thread before they are handed on: each must have a
 * readable file. The callback runs on the main thread with the media in their order, or onFailed
 * when one of them can't be read.
 */
public class MediaPreparer {

    public interface PreparedCallback {
        void onPrepared(List<MediaObject> list);

        void onFailed();
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public MediaPreparer(Context context) {
    }

    /** preloading: the picker is still loading the album; the check is the same. */
    public void prepare(List<MediaObject> medias, PreparedCallback callback, boolean preloading) {
        final List<MediaObject> list = medias == null ? new ArrayList<>() : new ArrayList<>(medias);
        EXECUTOR.execute(() -> {
            boolean ok = true;
            for (MediaObject media : list) {
                if (media == null || !isReadable(media.getMediaPath())) {
                    ok = false;
                    break;
                }
            }
            final boolean success = ok;
            handler.post(() -> {
                if (callback == null) return;
                if (success) callback.onPrepared(list);
                else callback.onFailed();
            });
        });
    }

    private boolean isReadable(String path) {
        if (path == null || path.isEmpty()) return false;
        // content:// and asset paths are opened by the player itself.
        if (path.contains("://")) return true;
        File file = new File(path);
        return file.isFile() && file.canRead();
    }
}
