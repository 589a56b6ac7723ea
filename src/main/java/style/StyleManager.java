package style;

import android.text.TextUtils;

import com.pelvovik.model.StyleInfo;

import store.SubtitleStore;

/**
 * The subtitle (bubble) styles by resource id: those of the server's lists and the local ones that
 * the subtitle store keeps.
 */
public class StyleManager {

    private static final StyleManager INSTANCE = new StyleManager();

    private StyleManager() {
    }

    public static StyleManager getInstance() {
        return INSTANCE;
    }

    /** The style with this resource id, or null. */
    public StyleInfo getStyle(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            return null;
        }
        for (boolean online : new boolean[]{true, false}) {
            for (StyleInfo info : SubtitleStore.getInstance().getAll(online)) {
                if (resourceId.equals(info.resourceId)) {
                    return info;
                }
            }
        }
        return null;
    }
}
