package app.manager;

import com.pelvovik.model.StyleInfo;

/** Remembers the downloaded subtitle styles: each style's package url and update time, and where it was unpacked. */
public class SubtitleManager {

    private static volatile SubtitleManager instance;
    private final StyleStore store = new StyleStore("subtitle_download");

    private SubtitleManager() {
    }

    public static SubtitleManager getInstance() {
        if (instance == null) {
            synchronized (SubtitleManager.class) {
                if (instance == null) {
                    instance = new SubtitleManager();
                }
            }
        }
        return instance;
    }

    /** Saves a style that was downloaded and unpacked (its mlocalpath set). */
    public void saveSubtitle(StyleInfo info) {
        store.put(info);
    }
}
