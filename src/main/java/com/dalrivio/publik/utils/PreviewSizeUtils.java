package com.dalrivio.publik.utils;

import com.pelvovik.model.IPip;
import com.pelvovik.model.StyleInfo;

import java.io.File;
import java.util.List;

import common.StyleUtils;

/**
 * The size of the editor's preview area, set by the screen once it is laid out, and the check the
 * panels make before leaving: whether their list still holds the same items (ids and time ranges)
 * as the copy taken on entry.
 */
public class PreviewSizeUtils {

    private static int previewWidth;
    private static int previewHeight;

    private PreviewSizeUtils() {
    }

    public static void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public static void setSize(int width, int height) {
        setPreviewSize(width, height);
    }

    /** True when both lists hold items with the same ids and time ranges, in the same order. */
    public static boolean isSame(List<? extends IPip> list, List<? extends IPip> other) {
        if (list == null || other == null) {
            return list == other;
        }
        if (list.size() != other.size()) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            IPip a = list.get(i);
            IPip b = other.get(i);
            if (a == b) {
                continue;
            }
            if (a == null || b == null || a.getId() != b.getId()
                    || a.getStart() != b.getStart() || a.getEnd() != b.getEnd()) {
                return false;
            }
        }
        return true;
    }

    /** Reads a downloaded sticker's config.json (the given file) into its style; false when unreadable. */
    public static boolean parseConfig(File config, StyleInfo info) {
        return config != null && StyleUtils.readConfig(config.getParentFile(), info);
    }
}
