/*
 * Converts between the engine's float seconds and the timelines' int milliseconds, and holds small
 * helpers that the editing screens share: view lookups, toasts, vibration, gallery inserts, flip
 * cycling, filter lists, ids and searches of timeline item lists. Many public methods only forward
 * to one implementation, so a change of behaviour belongs in secondsToMs, ms2s, nextId, indexOfId
 * or findAt. The timeline searches dispatch on the item's class through idOf and contains. Ids
 * come from one process-wide counter.
 */
package com.dalrivio.publik.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.vecore.models.EffectInfo;
import com.vecore.models.FlipType;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.VisualFilterConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helpers of the editing screens: time unit conversion (the engine counts seconds as float, the
 * timelines milliseconds as int), lookups of timeline items, ids, flips, toasts and small device jobs.
 */
public class TimeUtils {

    /**
     * Seeded from the low 20 bits of the clock, so the start value lies in 0..1,048,575 and
     * differs between runs; the AtomicInteger keeps the ids distinct across threads.
     */
    private static final AtomicInteger ID = new AtomicInteger((int) (System.currentTimeMillis() & 0xFFFFF));

    private TimeUtils() {
    }

    // ---- seconds -> milliseconds

    public static int secondsToMs(float seconds) {
        // Rounds to the nearest millisecond, so 1.2345 s gives 1234.5 and then 1235. Math.round on
        // a float clamps to the int range instead of overflowing.
        return Math.round(seconds * 1000);
    }

    public static int s2ms(float seconds) {
        return secondsToMs(seconds);
    }

    public static int toMillis(float seconds) {
        return secondsToMs(seconds);
    }

    public static int toMs(float seconds) {
        return secondsToMs(seconds);
    }

    public static int secondsToMillis(float seconds) {
        return secondsToMs(seconds);
    }

    public static int toTime(float seconds) {
        return secondsToMs(seconds);
    }

    // ---- milliseconds -> seconds

    public static float ms2s(long ms) {
        // Float division, so 1500 ms gives 1.5f.
        return ms / 1000f;
    }

    public static float msToSeconds(long ms) {
        return ms2s(ms);
    }

    public static float toSeconds(long ms) {
        return ms2s(ms);
    }

    public static float millisToSeconds(long ms) {
        return ms2s(ms);
    }

    public static float longMs2s(long ms) {
        return ms2s(ms);
    }

    /** A timeline time (ms) as the engine's seconds, on whole milliseconds. */
    public static float align(long ms) {
        // A negative time is clamped to 0, so -20 gives 0f.
        return Math.max(0, ms) / 1000f;
    }

    /** Milliseconds that one thumbnail of the timeline covers at the given scale (seconds a thumbnail). */
    public static int getItemDuration(float scale) {
        // A scale of 0.0004 s rounds to 0 ms and is raised to 1, so the result is never below 1; a
        // scale of 0.5 gives 500.
        return Math.max(1, secondsToMs(scale));
    }

    /** "mm:ss" of a length in milliseconds. */
    public static String formatDuration(long ms) {
        // Minutes are not wrapped at an hour and the milliseconds are truncated: 3,700,000 ms
        // gives "61:40", and 1999 ms gives "00:01".
        long s = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    // ---- views

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
        // at the caller's assignment, not here.
        return (T) parent.findViewById(id);
    }

    public static <T extends View> T findViewById(View parent, int id) {
        return findView(parent, id);
    }

    /** The direct child of parent whose id is id, or null. */
    public static View findChild(View parent, int id) {
        if (parent == null) {
            return null;
        }
        // Direct children are scanned first, so a direct child wins over a deeper view with the
        // same id; a parent that is not a group goes straight to the fallback.
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getId() == id) {
                    return child;
                }
            }
        }
        // The fallback searches the whole subtree, the parent included, so a deeper match can be
        // returned where no direct child matched.
        return parent.findViewById(id);
    }

    /** crop given from photo's top left corner. */
    public static RectF getRelativeRect(RectF crop, RectF photo) {
        // Works on a copy, so crop is left unchanged. The rect is only translated, never scaled: a
        // crop of (110,60,210,160) in a photo with its left at 100 and its top at 50 gives
        // (10,10,110,110).
        RectF r = new RectF(crop);
        r.offset(-photo.left, -photo.top);
        return r;
    }

    // ---- messages and device

    public static void showToast(Context context, int resId) {
        // A null context shows nothing and raises no error.
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showMessage(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showMessage(Context context, String message) {
        // A null or empty message shows nothing.
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void vibrate(Context context) {
        if (context == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        // Gives a 30 ms pulse: from API 26 through a one-shot VibrationEffect at the default
        // amplitude, and before that through the duration overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(30);
        }
    }

    /** A short tick when a dragged item snaps to a guide. */
    public static void snapFeedback(android.app.Activity activity) {
        // Uses the window's decor view, so the caller needs no particular view; whether the tick
        // is felt still depends on the system's haptic settings.
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    /** Adds a saved picture or video to the system gallery; returns its uri or null. */
    public static Uri insertToGallery(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        File file = new File(path);
        String lower = path.toLowerCase(Locale.US);
        // The kind is chosen by extension alone, ignoring case. "clip.MOV" becomes video/quicktime
        // in the video table; any other extension is treated as a picture, PNG for ".png" and JPEG
        // for the rest.
        boolean video = lower.endsWith(".mp4") || lower.endsWith(".mov") || lower.endsWith(".3gp");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, video
                ? (lower.endsWith(".mov") ? "video/quicktime" : (lower.endsWith(".3gp") ? "video/3gpp" : "video/mp4"))
                : (lower.endsWith(".png") ? "image/png" : "image/jpeg"));
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        Uri table = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // A failing insert gives null, the same as a missing file.
        try {
            return context.getContentResolver().insert(table, values);
        } catch (Exception e) {
            return null;
        }
    }

    /** A content uri is used as it is; a file uri or a plain path becomes the file's path. */
    public static String toLocalPath(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        if (path.startsWith("file://")) {
            return Uri.parse(path).getPath();
        }
        return path;
    }

    // ---- media

    public static boolean isImage(MediaObject mediaObject) {
        return mediaObject != null && mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
    }

    /** The flip after one more vertical flip of the media. */
    public static FlipType nextVerticalFlipType(MediaObject media) {
        // media must not be null. Toggles the vertical part only: none and vertical swap,
        // horizontal and both swap, and any other value becomes vertical.
        FlipType type = media.getFlipType();
        if (type == FlipType.FLIP_TYPE_VERTICAL) {
            return FlipType.FLIP_TYPE_NONE;
        } else if (type == FlipType.FLIP_TYPE_HORIZONTAL) {
            return FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        } else if (type == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
            return FlipType.FLIP_TYPE_HORIZONTAL;
        }
        return FlipType.FLIP_TYPE_VERTICAL;
    }

    /** The flip after one more horizontal flip of the media. */
    public static FlipType nextHorizontalFlipType(MediaObject media) {
        // Mirrors the vertical cycle on the horizontal axis: none and horizontal swap, vertical
        // and both swap, and any other value becomes horizontal.
        FlipType type = media.getFlipType();
        if (type == FlipType.FLIP_TYPE_HORIZONTAL) {
            return FlipType.FLIP_TYPE_NONE;
        } else if (type == FlipType.FLIP_TYPE_VERTICAL) {
            return FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        } else if (type == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
            return FlipType.FLIP_TYPE_VERTICAL;
        }
        return FlipType.FLIP_TYPE_HORIZONTAL;
    }

    public static FlipType getFlipVertical(MediaObject media) {
        return nextVerticalFlipType(media);
    }

    public static FlipType getFlipHorizontal(MediaObject media) {
        return nextHorizontalFlipType(media);
    }

    /** The filters a media gets from its adjustment params: the lookup filter, then the skin beauty. */
    public static List<VisualFilterConfig> getFilterList(com.dalrivio.camera.utils.IMediaParamImp param) {
        List<VisualFilterConfig> list = new ArrayList<>();
        if (param == null) {
            return list;
        }
        // A new list is built on each call, with the lookup filter first and the beauty second;
        // null parts are skipped, and a null param gives an empty list.
        if (param.getLookupConfig() != null) {
            list.add(param.getLookupConfig());
        }
        if (param.getBeauty() != null) {
            list.add(param.getBeauty());
        }
        return list;
    }

    // ---- ids

    public static int nextId() {
        // Increments before returning, so the first id is the seed plus one.
        return ID.incrementAndGet();
    }

    public static int newId() {
        return nextId();
    }

    public static int generateId() {
        return nextId();
    }

    public static int createId() {
        return nextId();
    }

    // ---- timeline items (start and end in ms)

    private static int idOf(Object item) {
        // Any other type, EffectInfo included, gives Integer.MIN_VALUE, so it matches only a
        // search for that id.
        if (item instanceof StickerInfo) return ((StickerInfo) item).getId();
        if (item instanceof MOInfo) return ((MOInfo) item).getId();
        if (item instanceof CollageInfo) return ((CollageInfo) item).getId();
        if (item instanceof WordInfoExt) return ((WordInfoExt) item).getId();
        return Integer.MIN_VALUE;
    }

    private static boolean contains(Object item, long ms) {
        long start;
        long end;
        // These four types keep their times in ms; the cast to long drops any fraction.
        if (item instanceof StickerInfo) {
            start = (long) ((StickerInfo) item).getStart();
            end = (long) ((StickerInfo) item).getEnd();
        } else if (item instanceof MOInfo) {
            start = (long) ((MOInfo) item).getStart();
            end = (long) ((MOInfo) item).getEnd();
        } else if (item instanceof CollageInfo) {
            start = (long) ((CollageInfo) item).getStart();
            end = (long) ((CollageInfo) item).getEnd();
        } else if (item instanceof WordInfoExt) {
            start = (long) ((WordInfoExt) item).getStart();
            end = (long) ((WordInfoExt) item).getEnd();
        } else if (item instanceof EffectInfo) {
            // EffectInfo times are seconds and are rounded to ms, so an effect from 1.5 s to 3.0 s
            // covers 1500..3000.
            start = secondsToMs(((EffectInfo) item).getStartTime());
            end = secondsToMs(((EffectInfo) item).getEndTime());
        } else {
            return false;
        }
        // Both ends are inclusive, so at 3000 ms an item ending at 3000 and one starting at 3000
        // both contain the time; unrecognized types never contain a time.
        return ms >= start && ms <= end;
    }

    /** Index of the item with this id, or -1. */
    public static int indexOfId(List<?> items, int id) {
        if (items != null) {
            // A linear scan, so with duplicate ids the first match wins.
            for (int i = 0; i < items.size(); i++) {
                if (idOf(items.get(i)) == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static int indexOf(List<?> items, int id) {
        return indexOfId(items, id);
    }

    /**
     * The item whose range holds the time: the one at preferIndex when it does, else the first one.
     * Null when none does.
     */
    public static Object findAt(List<?> items, long ms, int preferIndex) {
        if (items == null) {
            return null;
        }
        // Lets the current selection win when ranges overlap. With A at 0..2000, B at 1000..3000
        // and a time of 1500, preferIndex 1 gives B, while -1 or an index out of range gives A.
        if (preferIndex >= 0 && preferIndex < items.size() && contains(items.get(preferIndex), ms)) {
            return items.get(preferIndex);
        }
        for (Object item : items) {
            if (contains(item, ms)) {
                return item;
            }
        }
        return null;
    }

    public static Object findItemAt(List<?> items, long ms, int preferIndex) {
        return findAt(items, ms, preferIndex);
    }

    public static Object findItem(List<?> items, long ms, int preferIndex) {
        return findAt(items, ms, preferIndex);
    }

    public static EffectInfo findEffectAt(List<EffectInfo> effects, long ms, int preferIndex) {
        // The cast holds because the list only has EffectInfo items; the result is null when no
        // effect covers the time.
        return (EffectInfo) findAt(effects, ms, preferIndex);
    }
}
