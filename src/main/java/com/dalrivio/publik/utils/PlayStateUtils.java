package com.dalrivio.publik.utils;

import android.app.Activity;
import android.view.View;

/**
 * The play icon over a preview: when playback starts it fades out and hides, ready to show again at
 * the next pause.
 */
public class PlayStateUtils {

    private static final long FADE_MS = 300;

    private PlayStateUtils() {
    }

    public static void onStartPlay(Activity activity, final View icon) {
        if (icon == null || activity == null || activity.isFinishing()) {
            return;
        }
        icon.animate().cancel();
        icon.animate().alpha(0f).setDuration(FADE_MS).withEndAction(() -> {
            icon.setVisibility(View.GONE);
            icon.setAlpha(1f);
        }).start();
    }
}
