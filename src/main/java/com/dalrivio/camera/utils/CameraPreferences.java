package com.dalrivio.camera.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The camera module's preferences (its saved network and camera configurations), opened once when the
 * module is set up.
 */
public final class CameraPreferences {
    private static final String NAME = "vecamera_configuration";
    private static SharedPreferences preferences;

    private CameraPreferences() {
    }

    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** The preferences, or null before {@link #init(Context)}. */
    public static SharedPreferences get() {
        return preferences;
    }
}
