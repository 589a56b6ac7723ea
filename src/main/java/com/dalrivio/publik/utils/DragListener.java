/*
 * Holds UI sizes, a scale factor and theme colors as static fields, and lists the device's audio
 * files as WebMusicInfo objects. The size fields start with fixed values and the colors start at
 * 0. The first getInstance call overwrites them with values converted from dp and with the theme
 * color. setScale keeps this class's scale equal to EditorConfig.scale. queryLocalMusic does not
 * depend on the instance and needs only a Context.
 */
package com.dalrivio.publik.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import com.vecore.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;
import com.pelvovik.model.WebMusicInfo;

import java.io.File;
import java.util.ArrayList;

public class DragListener {
    /**
     * These are the starting values used before getInstance runs; the constructor replaces all
     * five size fields.
     */
    public static int itemWidth = 60;
    public static int itemHeight = 60;
    public static int smallWidth = 40;
    public static int smallHeight = 40;
    public static int largeWidth = 80;

    public static float scale = 1.0f;
    public static float alpha = 0.3f;
    public static final float[][] levelTable = {{4f, 4.5f, 5f, 5.5f, 6f},
            {8, 9, 10, 13, 14}, {14, 15, 16, 20, 23}, {20, 21, 25, 30, 35}};

    /**
     * Each color stays 0 until getInstance first runs; the constructor then fills every one of
     * them from the same theme_color resource.
     */
    public static int colorPrimary;
    public static int colorAccent;
    public static int colorText;
    public static int colorBorder;
    public static int colorSelected;
    public static int colorNormal;
    public static int colorDisabled;
    public static int colorBackground;
    public static int colorHighlight;

    /**
     * Writes only static fields, so the object serves as the record that this setup has run.
     * itemWidth and itemHeight use the helper that takes no Context, and the other sizes go
     * through the context.
     */
    private DragListener(Context context) {
        itemWidth = CoreUtils.dpToPixel(36.0f);
        itemHeight = CoreUtils.dpToPixel(54.0f);
        smallWidth = CoreUtils.dip2px(context, 40.0f);
        smallHeight = CoreUtils.dip2px(context, 40.0f);
        largeWidth = CoreUtils.dip2px(context, 84.0f);
        int themeColor = R.color.theme_color;
        colorPrimary = ContextCompat.getColor(context, themeColor);
        colorAccent = ContextCompat.getColor(context, themeColor);
        colorText = ContextCompat.getColor(context, themeColor);
        colorBorder = ContextCompat.getColor(context, themeColor);
        colorSelected = ContextCompat.getColor(context, themeColor);
        colorNormal = ContextCompat.getColor(context, themeColor);
        colorDisabled = ContextCompat.getColor(context, themeColor);
        colorBackground = ContextCompat.getColor(context, themeColor);
        colorHighlight = ContextCompat.getColor(context, themeColor);
    }

    /**
     * The field is volatile so that a thread that sees a non-null instance in the unlocked check
     * also sees the static fields the constructor wrote before the assignment.
     */
    private static volatile DragListener instance = null;

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the second
     * check stops two racing threads from both running the constructor. Only the creating call
     * uses its context; later calls ignore theirs.
     */
    public static DragListener getInstance(Context context) {
        if (instance == null) {
            synchronized (DragListener.class) {
                if (instance == null) {
                    instance = new DragListener(context);
                }
            }
        }
        return instance;
    }

    /**
     * Sets both fields together; assigning DragListener.scale directly would leave
     * EditorConfig.scale unchanged.
     */
    public static void setScale(float scale) {
        DragListener.scale = scale;
        EditorConfig.scale = scale;
    }

    /** The device's audio files that still exist, by title: id, name, path and duration (ms). */
    public static ArrayList<WebMusicInfo> queryLocalMusic(Context context) {
        ArrayList<WebMusicInfo> list = new ArrayList<>();
        // try-with-resources closes the cursor even when getColumnIndexOrThrow throws. The null
        // projection fetches every column, and TITLE_KEY gives title order.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, MediaStore.Audio.AudioColumns.TITLE_KEY)) {
            // A null cursor skips the loop, so a failed query returns an empty list rather than
            // throwing.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                // Rows whose path is null or whose file is no longer on disk are dropped, so stale
                // media entries never reach the list.
                if (path != null && new File(path).exists()) {
                    WebMusicInfo info = new WebMusicInfo();
                    info.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
                    info.setMusicName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                    info.setLocalPath(path);
                    info.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
                    info.checkExists();
                    list.add(info);
                }
            }
        }
        return list;
    }
}
