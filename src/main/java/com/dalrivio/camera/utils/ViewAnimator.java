/*
 * Static helpers that treat a null view as a no-op and cancel the view's running animation before
 * starting their own.
 */
package com.dalrivio.camera.utils;

import android.view.View;

/** Shows a menu by fading and sliding it in, and hides it by fading it out. */
public class ViewAnimator {

    private static final long DURATION_MS = 250;

    private ViewAnimator() {
    }

    public static void show(View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setAlpha(0f);
        // The view starts a quarter of its height below its place (a 200 px view starts 50 px
        // lower) and slides up.
        view.setTranslationY(view.getHeight() / 4f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).translationY(0f).setDuration(DURATION_MS).start();
    }

    public static void hide(final View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(DURATION_MS).withEndAction(() -> {
            view.setVisibility(View.GONE);
            // Alpha returns to 1 so that a view later made visible directly is not transparent.
            view.setAlpha(1f);
        }).start();
    }
}
