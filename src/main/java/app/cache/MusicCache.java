package app.cache;

import android.content.Context;

import com.dalrivio.publik.model.EffectItem;
import com.pelvovik.model.StyleInfo;
import com.vecore.models.MediaObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import style.ShelterMediaManager;

/**
 * The editing session's cache of materials: the sticker styles (kept by ShelterMediaManager) and
 * the effects fetched during the session.
 */
public class MusicCache {

    private static final MusicCache INSTANCE = new MusicCache();

    private final List<EffectItem> items = new ArrayList<>();

    private MusicCache() {
    }

    public static MusicCache getInstance() {
        return INSTANCE;
    }

    /** The live list of the session's effects. */
    public List<EffectItem> getItems() {
        return items;
    }

    public StyleInfo getStyle(int styleId) {
        return ShelterMediaManager.getInstance().findStyle(styleId, null);
    }

    public void addStyle(StyleInfo style) {
        ShelterMediaManager.getInstance().put(style);
    }

    /** A style of the media's picture, copied into dir; not added until addStyle. */
    public StyleInfo createLocalStyle(Context context, MediaObject media, File dir) {
        return ShelterMediaManager.getInstance().createStyle(context, media, dir);
    }

    public void clear() {
        items.clear();
    }
}
