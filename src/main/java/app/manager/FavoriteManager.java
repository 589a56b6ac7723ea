package app.manager;

import com.pelvovik.model.StyleInfo;

/** The styles the user marked as favorites (a long click on a sticker), kept across restarts. */
public class FavoriteManager {

    private static volatile FavoriteManager instance;
    private final StyleStore store = new StyleStore("style_favorite");

    private FavoriteManager() {
    }

    public static FavoriteManager getInstance() {
        if (instance == null) {
            synchronized (FavoriteManager.class) {
                if (instance == null) {
                    instance = new FavoriteManager();
                }
            }
        }
        return instance;
    }

    public void addFavorite(StyleInfo info) {
        store.put(info);
    }

    public void removeFavorite(String caption, long nTime) {
        store.remove(caption, nTime);
    }
}
