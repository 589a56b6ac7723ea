// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.utils;

import android.os.Handler;
import android.os.Looper;

import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.AEFragmentInfo;

import java.io.File;

/** Loads an animation template folder; the stand-in keeps its path and files and reads no animation from them. */
public class AEFragmentUtils {
    /** Hears the load: the template, or the failure. */
    public interface AEFragmentListener {
        void onLoadComplete(AEFragmentInfo info);

        void onLoadFailed(int code, String message);
    }

    private AEFragmentUtils() {
    }

    public static void load(String path, AEFragmentListener listener) throws InvalidArgumentException {
        if (listener == null) {
            throw new InvalidArgumentException("no listener");
        }
        File dir = path == null ? null : new File(path);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (dir == null || !dir.exists()) {
                listener.onLoadFailed(-1, "template not found: " + path);
            } else {
                listener.onLoadComplete(new AEFragmentInfo(dir.getAbsolutePath()));
            }
        });
    }
}
