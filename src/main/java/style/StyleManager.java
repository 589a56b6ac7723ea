package style;

import com.pelvovik.model.StyleInfo;

/**
 * The subtitle editor's way into the style list that ShelterMediaManager keeps: a style looked up by
 * its resource id alone.
 */
public class StyleManager {
    private static final StyleManager INSTANCE = new StyleManager();

    private StyleManager() {
    }

    public static StyleManager getInstance() {
        return INSTANCE;
    }

    /** The style with this resource id, or null when none is known. */
    public StyleInfo getStyle(String resourceId) {
        return ShelterMediaManager.getInstance().findStyle(Integer.MIN_VALUE, resourceId);
    }
}
