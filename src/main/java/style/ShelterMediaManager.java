package style;

import android.content.Context;
import android.text.TextUtils;

import com.pelvovik.model.FrameInfo;
import com.pelvovik.model.StyleInfo;
import com.vecore.models.MediaObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import store.StyleStore;

/**
 * The styles (stickers and shelters) the editor can draw: those of the server's lists as they are
 * loaded, and those the user makes from a picture (kept among StyleStore's local styles, read back
 * on first use). A sticker names its style by the style's pid and resource id.
 */
public class ShelterMediaManager {

    private static ShelterMediaManager instance;

    private final ArrayList<StyleInfo> styles = new ArrayList<>();
    private boolean localLoaded;

    public static synchronized ShelterMediaManager getInstance() {
        if (instance == null) {
            instance = new ShelterMediaManager();
        }
        return instance;
    }

    /** The live list. */
    public ArrayList<StyleInfo> getStyleList() {
        loadLocal();
        return styles;
    }

    private synchronized void loadLocal() {
        if (!localLoaded) {
            localLoaded = true;
            for (StyleInfo info : StyleStore.getInstance().getAll(false)) {
                put(info);
            }
        }
    }

    /** downloadedOnly: only the styles whose files are on the device. */
    public synchronized ArrayList<StyleInfo> getStyleList(boolean downloadedOnly) {
        loadLocal();
        if (!downloadedOnly) return styles;
        ArrayList<StyleInfo> list = new ArrayList<>();
        for (StyleInfo info : styles) {
            if (info.isdownloaded) list.add(info);
        }
        return list;
    }

    /** Adds the style, or replaces the one with the same resource id (or, without one, the same pid). */
    public synchronized void put(StyleInfo info) {
        if (info == null) return;
        for (int i = 0; i < styles.size(); i++) {
            StyleInfo old = styles.get(i);
            boolean same = TextUtils.isEmpty(info.resourceId)
                    ? TextUtils.isEmpty(old.resourceId) && old.pid == info.pid
                    : info.resourceId.equals(old.resourceId);
            if (same) {
                styles.set(i, info);
                return;
            }
        }
        styles.add(info);
    }

    /** Keeps the style in use and among the stored local styles. */
    public void saveStyle(StyleInfo info) {
        put(info);
        StyleStore.getInstance().save(info);
    }

    /** The style with this resource id, or with this pid when the resource id is empty or unknown. */
    public synchronized StyleInfo findStyle(int styleId, String resourceId) {
        loadLocal();
        if (!TextUtils.isEmpty(resourceId)) {
            for (StyleInfo info : styles) {
                if (resourceId.equals(info.resourceId)) return info;
            }
        }
        for (StyleInfo info : styles) {
            if (info.pid == styleId) return info;
        }
        return null;
    }

    public StyleInfo getStyle(int styleId, String resourceId) {
        return findStyle(styleId, resourceId);
    }

    /**
     * A one-frame local style of the media's picture, copied into dir: its pid is new, its size the
     * picture's, and it is ready to draw. It is not registered until put or saveStyle.
     */
    public StyleInfo createStyle(Context context, MediaObject media, File dir) {
        String source = media.getMediaPath();
        String path = copyInto(source, dir);
        StyleInfo info = new StyleInfo(false, false);
        info.setLocal(true);
        info.pid = newPid(path);
        info.caption = path;
        info.icon = path;
        info.mlocalpath = path;
        info.nTime = new File(path).lastModified();
        info.srcWidth = media.getWidth();
        info.srcHeight = media.getHeight();
        info.isdownloaded = true;
        FrameInfo frame = new FrameInfo();
        frame.time = 0;
        frame.pic = path;
        info.frameArray.put(0, frame);
        return info;
    }

    private synchronized int newPid(String path) {
        int pid = path.hashCode();
        while (findStyle(pid, null) != null) pid++;
        return pid;
    }

    /** The copy of the file in dir (the file itself when it is there already or cannot be copied). */
    private static String copyInto(String source, File dir) {
        if (source == null || dir == null) return source;
        File from = new File(source);
        if (dir.equals(from.getParentFile())) return source;
        if (!dir.exists() && !dir.mkdirs()) return source;
        File to = new File(dir, System.currentTimeMillis() + "_" + from.getName());
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return to.getPath();
        } catch (IOException e) {
            return source;
        }
    }
}
