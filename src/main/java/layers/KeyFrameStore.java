package layers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.text.TextUtils;

import com.lansosdk.LanSongFilter.TwoInputFilter;
import com.lansosdk.LanSongFilter.AlphaMaskFilter;
import com.lansosdk.box.LSOLayer;
import com.valnero.animation.data.KeyFrame;
import com.valnero.animation.utils.BitmapUtils;
import com.valnero.animation.utils.PicFilterUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import app.resource.ResourceUtils;

/**
 * What the editor knows of one player layer beyond the engine itself: its source file(s), name,
 * crop, filter, blend picture, trim and key frames. Instances are saved in a draft (EditCache);
 * the static side keeps one instance per live layer until {@link #clear()}.
 * Config types: 1 a joined (concat) layer, 2 a laid-over video, 3 a picture, 4 a masked video
 * effect.
 */
public class KeyFrameStore {
    public static final int TYPE_CONCAT = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_BITMAP = 3;
    public static final int TYPE_VIDEO_EFFECT = 4;

    private static final Map<LSOLayer, KeyFrameStore> CACHE = new IdentityHashMap<>();

    private int type;
    private String path;
    private String maskPath;
    private String name;
    private boolean loop;
    private RectF cropPercent;
    private int filterIndex = -1;
    private String rongtu;
    private long startTimeOfComp;
    private long durationUs;
    private long cutStartUs;
    private long cutEndUs = -1;
    private float opacity = 1f;
    private float volume = 1f;
    private ArrayList<KeyFrame> keyFrames = new ArrayList<>();

    private static KeyFrameStore of(LSOLayer layer) {
        synchronized (CACHE) {
            KeyFrameStore store = CACHE.get(layer);
            if (store == null) {
                store = new KeyFrameStore();
                store.type = typeOf(layer);
                store.cutEndUs = layer.getOriginalDurationUs();
                CACHE.put(layer, store);
            }
            return store;
        }
    }

    private static int typeOf(LSOLayer layer) {
        if (layer.isConcatLayer()) {
            return TYPE_CONCAT;
        } else if (layer.isBitmapLayer()) {
            return TYPE_BITMAP;
        } else if (layer.isVideoEffectLayer()) {
            return TYPE_VIDEO_EFFECT;
        }
        return TYPE_VIDEO;
    }

    public static void clear() {
        synchronized (CACHE) {
            CACHE.clear();
        }
    }

    public static void removeFromCache(LSOLayer layer) {
        synchronized (CACHE) {
            CACHE.remove(layer);
        }
    }

    /** Binds a saved config to the layer that was rebuilt from it. */
    public static void save2Cache(LSOLayer layer, KeyFrameStore config) {
        synchronized (CACHE) {
            CACHE.put(layer, config);
        }
    }

    /** The layer's config, a new one when none was kept. */
    public static KeyFrameStore getFromCache(LSOLayer layer) {
        return of(layer);
    }

    /** True once the config has been bound to a layer through {@link #save2Cache}. */
    public static boolean isConfigSet2Layer(KeyFrameStore config) {
        synchronized (CACHE) {
            return CACHE.containsValue(config);
        }
    }

    /** The layer's config with its current time, opacity, volume and looping, ready to save. */
    public static KeyFrameStore getLsoLayerConfig(LSOLayer layer) {
        KeyFrameStore store = of(layer);
        store.type = typeOf(layer);
        store.startTimeOfComp = layer.getStartTimeOfComp();
        store.durationUs = layer.getDurationUs();
        store.opacity = layer.getOpacityPercent();
        store.volume = layer.getAudioVolume();
        store.loop = layer.isLooping();
        return store;
    }

    public static void savePath(LSOLayer layer, String path) {
        of(layer).path = path;
    }

    public static void saveMaskPath(LSOLayer layer, String maskPath) {
        of(layer).maskPath = maskPath;
    }

    public static void saveName(LSOLayer layer, String name) {
        of(layer).name = name;
    }

    public static String getName(LSOLayer layer) {
        return of(layer).name;
    }

    public static void saveLoop(LSOLayer layer, boolean loop) {
        of(layer).loop = loop;
    }

    public static void saveCrop(LSOLayer layer, RectF percent) {
        of(layer).cropPercent = percent == null ? null : new RectF(percent);
    }

    public static void saveFilterIndex(LSOLayer layer, int filterIndex) {
        of(layer).filterIndex = filterIndex;
    }

    public static void saveRongtu(LSOLayer layer, String rongtu) {
        of(layer).rongtu = rongtu;
    }

    public static void saveCutRange(LSOLayer layer, long startUs, long endUs) {
        KeyFrameStore store = of(layer);
        store.cutStartUs = startUs;
        store.cutEndUs = endUs;
    }

    public static long getCutStartUs(LSOLayer layer) {
        return of(layer).cutStartUs;
    }

    public static long getCutEndUs(LSOLayer layer) {
        KeyFrameStore store = of(layer);
        return store.cutEndUs < 0 ? layer.getOriginalDurationUs() : store.cutEndUs;
    }

    public static ArrayList<KeyFrame> getKeyFrames(LSOLayer layer) {
        return of(layer).keyFrames;
    }

    public static void saveKeyFrames(LSOLayer layer, ArrayList<KeyFrame> keyFrames) {
        ArrayList<KeyFrame> sorted = new ArrayList<>(keyFrames);
        Collections.sort(sorted);
        of(layer).keyFrames = sorted;
    }

    /** Adds a key frame, replacing one at the same time, keeping them in time order. */
    public static void addKeyFrame(LSOLayer layer, KeyFrame keyFrame) {
        ArrayList<KeyFrame> list = of(layer).keyFrames;
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getTUs() == keyFrame.getTUs()) {
                list.remove(i);
            }
        }
        list.add(keyFrame);
        Collections.sort(list);
    }

    public static void onRemoveKeyFrame(LSOLayer layer, KeyFrame keyFrame) {
        of(layer).keyFrames.remove(keyFrame);
    }

    /** Keeps the key frames in time order and drops those past the layer's (new) length. */
    public static void refreshKeyFrames(LSOLayer layer) {
        ArrayList<KeyFrame> list = of(layer).keyFrames;
        Collections.sort(list);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getTUs() > layer.getDurationUs()) {
                list.remove(i);
            }
        }
    }

    /**
     * The layer's state at timeUs (from the layer's start): the key frames interpolated, the
     * first's before it and the last's after it; null with no key frame.
     */
    public static KeyFrame getFrameAtTime(LSOLayer layer, long timeUs) {
        ArrayList<KeyFrame> list = of(layer).keyFrames;
        if (list == null || list.isEmpty()) {
            return null;
        }
        KeyFrame first = list.get(0);
        if (timeUs <= first.getTUs()) {
            return KeyFrame.between(first, first, timeUs);
        }
        for (int i = 1; i < list.size(); i++) {
            KeyFrame next = list.get(i);
            if (timeUs <= next.getTUs()) {
                return KeyFrame.between(list.get(i - 1), next, timeUs);
            }
        }
        KeyFrame last = list.get(list.size() - 1);
        return KeyFrame.between(last, last, timeUs);
    }

    /** Applies this saved config to a layer rebuilt from it, and binds the two. */
    public void setLsoLayer(Context context, LSOLayer layer) {
        layer.setStartTimeOfComp(startTimeOfComp);
        if (durationUs > 0) {
            layer.setDurationUs(durationUs);
        }
        layer.setOpacityPercent(opacity);
        layer.setAudioVolume(volume);
        layer.setLooping(loop);
        if (filterIndex >= 0) {
            layer.setFilter(PicFilterUtils.getFilter(context, filterIndex));
        }
        if (!TextUtils.isEmpty(rongtu)) {
            int resId = ResourceUtils.getDrawableId(rongtu);
            Bitmap bitmap = resId == 0 ? null
                    : BitmapFactory.decodeResource(context.getResources(), resId);
            if (bitmap != null) {
                TwoInputFilter blendFilter = new AlphaMaskFilter();
                blendFilter.setBitmap(BitmapUtils.alphaInvert(bitmap));
                layer.addFilter(blendFilter);
            }
        }
        save2Cache(layer, this);
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public String getName() {
        return name;
    }

    public boolean isLoop() {
        return loop;
    }

    public RectF getCropPercent() {
        return cropPercent;
    }

    public int getFilterIndex() {
        return filterIndex;
    }

    public String getRongtu() {
        return rongtu;
    }

    public long getStartTimeOfComp() {
        return startTimeOfComp;
    }

    public long getDurationUs() {
        return durationUs;
    }
}
