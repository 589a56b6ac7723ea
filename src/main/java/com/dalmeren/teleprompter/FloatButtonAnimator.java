package com.dalmeren.teleprompter;

import android.view.View;
import android.view.ViewGroup;

/** Slides a floating button below the screen's edge while a list is dragged, and back when it rests. */
public class FloatButtonAnimator {

    public static void hide(View view, long duration) {
        int margin = 0;
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            margin = ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin;
        }
        view.animate().cancel();
        view.animate().translationY(view.getHeight() + margin).setDuration(duration).start();
    }

    public static void show(View view, long duration) {
        view.animate().cancel();
        view.animate().translationY(0).setDuration(duration).start();
    }

    private FloatButtonAnimator() {
    }
}
