package style;

import com.pelvovik.model.StyleInfo;

import java.util.ArrayList;

/** The sticker styles as the data-selection screen lists them: ShelterMediaManager's live list. */
public class HostUtils {
    private static final HostUtils INSTANCE = new HostUtils();

    private HostUtils() {
    }

    public static HostUtils getInstance() {
        return INSTANCE;
    }

    public ArrayList<StyleInfo> getStyleList() {
        return ShelterMediaManager.getInstance().getStyleList();
    }
}
