package com.dalrivio.publik.utils;

import android.app.Activity;
import android.view.View;

/** Animations of the lite screens: the play icon's fade when playback starts. */
public class AnimationUtils {

    private AnimationUtils() {
    }

    public static void animatePlayState(Activity activity, View icon) {
        PlayStateUtils.onStartPlay(activity, icon);
    }
}
