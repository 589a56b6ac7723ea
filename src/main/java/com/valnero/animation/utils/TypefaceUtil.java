/*
 * Turns font file paths into Typeface objects, keeping one per path in a static map that the
 * synchronized method guards.
 */
package com.valnero.animation.utils;

import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

/** Typefaces from font files, loaded once each; a missing or empty path gives the default. */
public class TypefaceUtil {

    private static final HashMap<String, Typeface> CACHE = new HashMap<>();

    public static synchronized Typeface createTypeface(String fontPath) {
        // The file check runs before the cache lookup, so a cached path whose file has since gone
        // yields the default.
        if (TextUtils.isEmpty(fontPath) || !new File(fontPath).exists()) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = CACHE.get(fontPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromFile(fontPath);
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
            CACHE.put(fontPath, typeface);
        }
        return typeface;
    }
}
