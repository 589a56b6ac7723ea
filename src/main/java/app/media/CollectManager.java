/*
 * Keeps the user's favourite stickers, filters, effects, fonts and canvases as in-memory string
 * lists, and mirrors each list into the private preferences file "collect" under its own key. init
 * must run first, because it sets the context and preferences that every other method uses. Each
 * add or remove edits the list and then rewrites the whole list as a string set with apply. The
 * get*Infos methods rebuild favourite objects by matching the stored keys against catalogues held
 * by other singletons. The is* methods test membership by linear scan, and vibrate gives throttled
 * haptic feedback.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;

import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ImageBean;
import com.pelvovik.model.StyleInfo;
import com.dalrivio.camera.model.FilterItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import event.EffectEventBus;
import store.ContentModel;
import style.ShelterMediaManager;

public class CollectManager {

    /**
     * Set only by init and read by vibrate to get the vibrator service.
     */
    private static Context context;
    /**
     * Null until init runs, so any add, remove or load call made before init fails on this field.
     */
    private static SharedPreferences prefs;
    /**
     * Each list holds the identifying string of one kind of item: the sticker icon, the filter or
     * effect name, the font file or the canvas local path; the is*, add* and remove* methods for
     * one kind must all use the same string.
     */
    private static ArrayList<String> stickerPaths = new ArrayList<>(); // 贴图缓存
    private static ArrayList<String> filterPaths = new ArrayList<>(); // 滤镜缓存
    private static ArrayList<String> effectPaths = new ArrayList<>(); // 效果缓存
    private static ArrayList<String> fontPaths = new ArrayList<>(); // 字体缓存
    private static ArrayList<String> canvasPaths = new ArrayList<>(); // 画布缓存

    /**
     * 画布添加收藏
     */
    public static void addCanvas(ImageBean local) {
        SharedPreferences.Editor editor = prefs.edit();

        // No check for an existing entry is made, so the list can hold the same path twice while
        // the saved set keeps one copy.
        canvasPaths.add(local.getLocalPath());
        // The full list is written each time, replacing the stored set rather than merging into
        // it; a new HashSet is passed so later list changes do not alter the set handed to the
        // editor.
        editor.putStringSet("key_canvas", new HashSet<>(canvasPaths));
        editor.apply();

    }

    /**
     * 添加特效收藏
     */
    public static void addEffect(EffectFilterInfo entity) {
        SharedPreferences.Editor editor = prefs.edit();

        effectPaths.add(entity.getName());
        editor.putStringSet("key_effect", new HashSet<>(effectPaths));
        editor.apply();
    }

    /**
     * 添加滤镜收藏
     */
    public static void addFilter(FilterItem entity) {
        SharedPreferences.Editor editor = prefs.edit();

        filterPaths.add(entity.getName());
        editor.putStringSet("key_filter", new HashSet<>(filterPaths));
        editor.apply();

    }

    /**
     * 添加字体收藏
     */
    public static void addFont(ICategoryApi info) {
        SharedPreferences.Editor editor = prefs.edit();

        fontPaths.add(info.getFile());
        editor.putStringSet("key_font", new HashSet<>(fontPaths));
        editor.apply();

    }

    /**
     * 添加贴纸收藏
     */
    public static void addSticker(StyleInfo entity) {
        SharedPreferences.Editor editor = prefs.edit();

        stickerPaths.add(entity.icon);
        editor.putStringSet("key_sticker", new HashSet<>(stickerPaths));
        editor.apply();
    }



    /**
     * 画布取消收藏
     */
    public static void removeCanvas(ImageBean local) {
        SharedPreferences.Editor editor = prefs.edit();

        // List remove drops only the first matching entry, so if a path was added twice one copy
        // stays in memory but still appears in the rewritten set.
        canvasPaths.remove(local.getLocalPath());
        editor.putStringSet("key_canvas", new HashSet<>(canvasPaths));
        editor.apply();

    }

    /**
     * 效果取消收藏
     */
    public static void removeEffect(EffectFilterInfo entity) {
        SharedPreferences.Editor editor = prefs.edit();

        effectPaths.remove(entity.getName());
        editor.putStringSet("key_effect", new HashSet<>(effectPaths));
        editor.apply();

    }

    /**
     * 滤镜取消收藏
     */
    public static void removeFilter(FilterItem entity) {
        SharedPreferences.Editor editor = prefs.edit();

        filterPaths.remove(entity.getName());
        editor.putStringSet("key_filter", new HashSet<>(filterPaths));
        editor.apply();

    }

    /**
     * 字体取消收藏
     */
    public static void removeFont(ICategoryApi info) {
        SharedPreferences.Editor editor = prefs.edit();

        fontPaths.remove(info.getFile());
        editor.putStringSet("key_font", new HashSet<>(fontPaths));
        editor.apply();

    }

    /**
     * 贴纸取消收藏
     */
    public static void removeSticker(StyleInfo entity) {
        SharedPreferences.Editor editor = prefs.edit();

        stickerPaths.remove(entity.icon);
        editor.putStringSet("key_sticker", new HashSet<>(stickerPaths));
        editor.apply();

    }

    /**
     * 获取画布列表
     */
    public static ArrayList<String> loadCanvas() {

        // A null default separates a missing key from an empty favourites set.
        Set<String> set = prefs.getStringSet("key_canvas", null);
        // Unlike the other load methods, this one skips paths already present, so repeated calls
        // do not add duplicates; init does not call it, so canvas favourites stay empty in memory
        // until it runs.
        if (set != null)
            for (String path : set)
                if (!canvasPaths.contains(path))
                    canvasPaths.add(path);

        return canvasPaths;
    }

    /**
     * 获取特效列表
     */
    public static ArrayList<EffectFilterInfo> getEffectInfos() {
        // Returned items keep catalogue order, not the order in which they were marked as
        // favourites; an item is added once for each matching entry in effectPaths.
        ArrayList<EffectFilterInfo> list = (ArrayList<EffectFilterInfo>) EffectEventBus.getInstance().getEffectList();
        ArrayList<EffectFilterInfo> arrayList = new ArrayList<>();

        if (list != null) {
            for (int i = 0, size = list.size(); i < size; i++) {
                EffectFilterInfo item = list.get(i);
                for (int j = 0, count = effectPaths.size(); j < count; j++) {
                    // Matching is by name only, so two catalogue effects that share a name are
                    // both returned.
                    if (item.getName().equals(effectPaths.get(j))) {
                        arrayList.add(item);
                    }
                }
            }
        }
        return arrayList;
    }

    public static ArrayList<String> loadEffects() {

        Set<String> set = prefs.getStringSet("key_effect", null);
        if (set != null)
            effectPaths.addAll(set);

        return effectPaths;
    }

    /**
     * 获取滤镜列表
     */
    public static ArrayList<FilterItem> getFilterInfos() {
        // Unlike the effect and sticker lookups, this loop has no null check on the catalogue
        // list.
        ArrayList<FilterItem> list = ContentModel.getInstance().getFilterList();
        ArrayList<FilterItem> arrayList = new ArrayList<>();

        for (int i = 0, size = list.size(); i < size; i++) {
            FilterItem item = list.get(i);
            for (int j = 0, count = filterPaths.size(); j < count; j++) {
                if (item.getName().equals(filterPaths.get(j))) {
                    arrayList.add(item);
                }
            }
        }
        return arrayList;
    }

    public static ArrayList<String> loadFilters() {

        Set<String> set = prefs.getStringSet("key_filter", null);
        if (set != null)
            filterPaths.addAll(set);

        return filterPaths;
    }

    /**
     * 获取字体列表
     */
    public static ArrayList<String> loadFonts() {

        Set<String> set = prefs.getStringSet("key_font", null);
        if (set != null)
            fontPaths.addAll(set);

        return fontPaths;
    }

    /**
     * 获取贴纸列表
     */
    public static ArrayList<StyleInfo> getStickerInfos() {
        // The true argument is passed through to the style catalogue lookup, and stickers are
        // matched against that catalogue by their icon string.
        ArrayList<StyleInfo> list = ShelterMediaManager.getInstance().getStyleList(true);
        ArrayList<StyleInfo> arrayList = new ArrayList<>();

        if (list != null) {
            for (int i = 0, size = list.size(); i < size; i++) {
                StyleInfo item = list.get(i);
                for (int j = 0, count = stickerPaths.size(); j < count; j++) {
                    if (item.icon.equals(stickerPaths.get(j))) {
                        arrayList.add(item);
                    }
                }
            }
        }
        return arrayList;
    }

    public static ArrayList<String> loadStickers() {

        Set<String> set = prefs.getStringSet("key_sticker", null);
        if (set != null)
            stickerPaths.addAll(set);

        return stickerPaths;
    }

    /**
     * The load order does not matter, because each call fills a separate list from its own key.
     */
    public static void init(Context context) {
        CollectManager.context = context;
        prefs = context.getSharedPreferences("collect", Context.MODE_PRIVATE);
        loadStickers();
        loadFilters();
        loadEffects();
        loadFonts();
    }

    /**
     * 贴纸是否收藏
     */
    public static boolean isSticker(StyleInfo stickerItem) {
        for (int i = 0; i < stickerPaths.size(); i++) {
            if (stickerPaths.get(i).equals(stickerItem.icon)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 画布是否收藏
     */
    public static boolean isCanvas(ImageBean local) {
        for (int i = 0; i < canvasPaths.size(); i++) {
            if (canvasPaths.get(i).equals(local.getLocalPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 效果是否收藏
     */
    public static boolean isEffect(EffectFilterInfo infos) {
        for (int i = 0; i < effectPaths.size(); i++) {
            if (effectPaths.get(i).equals(infos.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 滤镜是否收藏
     */
    public static boolean isFilter(FilterItem infos) {
        for (int i = 0; i < filterPaths.size(); i++) {
            if (filterPaths.get(i).equals(infos.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 字体是否收藏
     */
    public static boolean isFont(ICategoryApi info) {
        // A null font counts as not favourited; TextUtils.equals also treats a null file as equal
        // only to a null stored entry.
        if (info == null)
            return false;

        String file = info.getFile();
        for (int i = 0; i < fontPaths.size(); i++) {
            if (TextUtils.equals(fontPaths.get(i), file)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts at zero, so the first call always vibrates, since the current time is far past the
     * 600 ms window.
     */
    private static long lastVibrateTime = 0;

    /**
     * 短震动，600毫秒内只触发一次
     */
    public static void vibrate() {
        // 800 - 200 gives a 600 ms window. For example, after a vibration at t=1000, a call at
        // t=1500 returns here (500 < 600), while a call at t=1700 vibrates (700 ≥ 600).
        if (System.currentTimeMillis() - lastVibrateTime < 800 - 200) {
            return;
        }
        // The timestamp is taken before the vibrator lookup, so a call on a device with no
        // vibrator still starts a new window.
        lastVibrateTime = System.currentTimeMillis();
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null)
            return;
        // VibrationEffect exists only from API 26; older versions use the long-duration overload
        // for the same 40 ms pulse.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(40);
        }
    }
}
