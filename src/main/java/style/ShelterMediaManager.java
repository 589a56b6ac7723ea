package style;

import android.content.Context;
import android.text.TextUtils;

import com.pelvovik.model.FrameInfo;
import com.pelvovik.model.StyleInfo;
import com.vecore.models.MediaObject;

import java.io.File;
import java.util.ArrayList;

import store.StyleStore;

/**
 * The sticker and shelter styles in use: those the server lists and those made from the user's own
 * pictures, found by their id (pid) or resource id. A picture's style is one frame, its size the
 * picture's, kept with the local styles of StyleStore.
 */
public class ShelterMediaManager {

    private static final ShelterMediaManager INSTANCE = new ShelterMediaManager();

    private final ArrayList<StyleInfo> styles = new ArrayList<>();
    private boolean localLoaded;

    private ShelterMediaManager() {
    }

    public static ShelterMediaManager getInstance() {
        return INSTANCE;
    }

    public ArrayList<StyleInfo> getStyleList() {
        loadLocal();
        return styles;
    }

    /** Adds the style in place of the one with its pid. */
    public synchronized void put(StyleInfo info) {
        for (int i = 0; i < styles.size(); i++) {
            if (styles.get(i).pid == info.pid) {
                styles.set(i, info);
                return;
            }
        }
        styles.add(info);
    }

    private synchronized void loadLocal() {
        if (!localLoaded) {
            localLoaded = true;
            for (StyleInfo info : StyleStore.getInstance().getAll(false)) {
                put(info);
            }
        }
    }

    /** The style of that id, else the one of that resource id; null when neither is known. */
    public synchronized StyleInfo findStyle(int styleId, String resourceId) {
        loadLocal();
        for (StyleInfo info : styles) {
            if (info.pid == styleId) {
                return info;
            }
        }
        if (!TextUtils.isEmpty(resourceId)) {
            for (StyleInfo info : styles) {
                if (resourceId.equals(info.resourceId)) {
                    return info;
                }
            }
        }
        return null;
    }

    public StyleInfo getStyle(int styleId, String resourceId) {
        return findStyle(styleId, resourceId);
    }

    /** A one-frame local style showing the media's picture; dir is the folder it belongs to. */
    public StyleInfo createStyle(Context context, MediaObject mediaObject, File dir) {
        StyleInfo info = new StyleInfo(false, false);
        info.setLocal(true);
        String path = mediaObject.getMediaPath();
        info.code = new File(path).getName();
        info.caption = path;
        info.pid = path.hashCode();
        info.index = info.pid;
        info.nTime = System.currentTimeMillis();
        info.srcWidth = mediaObject.getWidth();
        info.srcHeight = mediaObject.getHeight();
        FrameInfo frame = new FrameInfo();
        frame.time = 0;
        frame.pic = path;
        info.frameArray.put(0, frame);
        if (dir != null) {
            dir.mkdirs();
            info.mlocalpath = dir.getPath();
        }
        info.isdownloaded = true;
        return info;
    }

    /** Keeps the style in use and among the stored local styles. */
    public void saveStyle(StyleInfo info) {
        put(info);
        StyleStore.getInstance().save(info);
    }
}
