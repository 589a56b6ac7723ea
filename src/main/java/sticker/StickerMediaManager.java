package sticker;

import com.pelvovik.model.StyleInfo;

import store.StyleStore;

/**
 * Registers a sticker style the user made from a picture with the sticker styles kept on the
 * device (StyleStore), beside the in-memory list of ShelterMediaManager.
 */
public class StickerMediaManager {
    private static final StickerMediaManager INSTANCE = new StickerMediaManager();

    private StickerMediaManager() {
    }

    public static StickerMediaManager getInstance() {
        return INSTANCE;
    }

    public void addStyle(StyleInfo info) {
        if (info != null) {
            StyleStore.getInstance().save(info);
        }
    }
}
