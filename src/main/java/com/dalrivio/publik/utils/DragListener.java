package com.dalrivio.publik.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.vecore.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;

public class DragListener {
    /**
     * Placeholder sizes used until getInstance runs. The constructor then overwrites these static
     * fields with pixel values.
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
     * Runs once per process. Later getInstance calls with another context do not recompute sizes
     * or colours. Every colour field is read from the same theme colour.
     */
    private DragListener(Context context) {
        // These two use the context-free conversion; the sizes below convert through the given
        // context.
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

    private static volatile DragListener instance = null;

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
     * Keeps EditorConfig.scale in step with this value.
     */
    public static void setScale(float scale) {
        DragListener.scale = scale;
        EditorConfig.scale = scale;
    }
}
