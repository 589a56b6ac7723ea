package app.manager;

import com.pelvovik.model.StyleInfo;

/** Remembers the downloaded stickers: each style's package url and update time, and where it was unpacked. */
public class StickerManager {

    private static volatile StickerManager instance;
    private final StyleStore store = new StyleStore("sticker_download");

    private StickerManager() {
    }

    public static StickerManager getInstance() {
        if (instance == null) {
            synchronized (StickerManager.class) {
                if (instance == null) {
                    instance = new StickerManager();
                }
            }
        }
        return instance;
    }

    /** Saves a style that was downloaded and unpacked (its mlocalpath set). */
    public void saveSticker(StyleInfo info) {
        store.put(info);
    }
}
