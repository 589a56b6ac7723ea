package dialog;

import android.content.Context;

import app.media.TimeUtils;

/** A short message at the bottom of the screen. */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static void show(Context context, String message) {
        TimeUtils.showToast(context, message);
    }
}
