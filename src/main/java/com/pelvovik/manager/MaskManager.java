package com.pelvovik.manager;

import android.content.Context;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.MaskConfig;
import com.pelvovik.model.MaskInfo;
import com.pelvovik.ui.mask.MaskRender;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.models.MaskObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import app.media.PathUtils2;

/**
 * The masks the editor offers and the engine ids they are registered under. A mask is registered
 * by its name the first time init puts it on a media; ids start at 1, 0 means not registered.
 */
public class MaskManager {

    private static final String NONE = "none";
    private static MaskManager instance;
    private final HashMap<String, Integer> registered = new HashMap<>();

    public static synchronized MaskManager getInstance() {
        if (instance == null) {
            instance = new MaskManager();
        }
        return instance;
    }

    private MaskManager() {
    }

    /** The list in the panel's order: none first; 5 is the text mask. */
    public ArrayList<MaskInfo> getMaskList(Context context, boolean pad) {
        ArrayList<MaskInfo> list = new ArrayList<>();
        list.add(new MaskInfo(context.getString(R.string.vemultitrack_none), NONE, R.drawable.mask_none, null));
        list.add(new MaskInfo(context.getString(R.string.mask_line), "Line", R.drawable.mask_line, new MaskRender(MaskRender.LINE)));
        list.add(new MaskInfo(context.getString(R.string.mask_mirror), "Mirror", R.drawable.mask_mirror, new MaskRender(MaskRender.MIRROR)));
        list.add(new MaskInfo(context.getString(R.string.mask_circle), "Circle", R.drawable.mask_circle, new MaskRender(MaskRender.CIRCLE)));
        list.add(new MaskInfo(context.getString(R.string.mask_rectangle), "Rectangle", R.drawable.mask_rectangle, new MaskRender(MaskRender.RECTANGLE)));
        list.add(new MaskInfo(context.getString(R.string.mask_text), "text", R.drawable.mask_text, new MaskRender(MaskRender.RECTANGLE)));
        list.add(new MaskInfo(context.getString(R.string.mask_quadrilateral), "Quadrilateral", R.drawable.mask_quadrilateral, new MaskRender(MaskRender.QUADRILATERAL)));
        list.add(new MaskInfo(context.getString(R.string.mask_shape), "shape", R.drawable.mask_shape, new MaskRender(MaskRender.RECTANGLE)));
        list.add(new MaskInfo(context.getString(R.string.mask_portrait), "portrait", R.drawable.mask_portrait, null));
        return list;
    }

    public String getNoneName() {
        return NONE;
    }

    /** The id the mask is registered under, 0 when it is not yet. */
    public synchronized int getRegistered(String name) {
        Integer id = name == null ? null : registered.get(name);
        return id == null ? 0 : id;
    }

    /** Registers the mask by its name and gives its id to maskObject; false without a name. */
    public synchronized boolean init(Context context, String name, MaskObject maskObject) {
        if (TextUtils.isEmpty(name) || maskObject == null) {
            return false;
        }
        int id = getRegistered(name);
        if (id == 0) {
            id = registered.size() + 1;
            registered.put(name, id);
        }
        maskObject.setMaskId(id);
        return true;
    }

    /**
     * The shape of the server list as downloaded: the list keeps its archive as one file, which is
     * unpacked once into the shape's folder; the folder's config.json names the picture ("media")
     * and whether it repeats ("repeat"); a folder without one gives its first picture. Null when
     * the shape is not downloaded or holds no picture.
     */
    public MaskConfig parsing(ICategoryApi shapeInfo) {
        String dir = shapeInfo.getLocalPath();
        if (!TextUtils.isEmpty(shapeInfo.getFile()) && (TextUtils.isEmpty(dir) || new File(dir).isFile())) {
            String unzipped = PathUtils2.getUnzipDir(shapeInfo.getFile());
            if (!new File(unzipped).isDirectory() && !TextUtils.isEmpty(dir)) {
                try {
                    FileUtils.unzip(dir, unzipped);
                } catch (IOException e) {
                    return null;
                }
            }
            dir = unzipped;
        }
        File folder = dir == null ? null : new File(dir);
        if (folder == null || !folder.isDirectory()) {
            return null;
        }
        File config = new File(folder, "config.json");
        if (config.exists()) {
            try {
                JSONObject jo = new JSONObject(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
                File media = new File(folder, jo.optString("media"));
                return media.isFile() ? new MaskConfig(media.getPath(), jo.optBoolean("repeat")) : null;
            } catch (IOException | JSONException e) {
                return null;
            }
        }
        File[] files = folder.listFiles((d, n) -> n.toLowerCase().endsWith(".png") || n.toLowerCase().endsWith(".jpg"));
        return files == null || files.length == 0 ? null : new MaskConfig(files[0].getPath(), false);
    }
}
