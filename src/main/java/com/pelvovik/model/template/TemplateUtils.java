package com.pelvovik.model.template;

import android.text.TextUtils;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.RegisteredInfo;
import com.vecore.VECoreHelper;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.models.VisualFilterConfig;
import com.vecore.models.customfilter.IAnimation;
import com.vecore.models.customfilter.IEffect;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the template files: where a template's resource lies, the filter types written in a
 * template (11 and 13 the two lookup kinds, 12 the mosaic), and the registration of its
 * animation and effect packages with the engine.
 */
public class TemplateUtils {

    private TemplateUtils() {
    }

    /** A resource folder of a template: as given when absolute, else inside the template's folder. */
    public static String getPath(String templateDir, String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("/") || TextUtils.isEmpty(templateDir)) {
            return path;
        }
        return new File(templateDir, path).getPath();
    }

    /** The config of a built-in filter type (12: the mosaic), or null for any other type. */
    public static VisualFilterConfig filterTypeToId(int type) {
        if (type == 12) {
            return new VisualFilterConfig.Pixelate(false);
        }
        return null;
    }

    /** The type written in a template for the config: 12 mosaic, 11 and 13 the lookups, 0 other. */
    public static int getFilterType(VisualFilterConfig config) {
        if (config instanceof VisualFilterConfig.Pixelate) {
            return 12;
        }
        if (config != null && config.getId() == 65537) {
            return 11;
        }
        if (config != null && config.getId() == 65538) {
            return 13;
        }
        return 0;
    }

    /**
     * Registers the animation package of the info (its unpacked folder) with the engine, and gives
     * the info the engine id; false when there is no package or the engine refuses it.
     */
    public static boolean registeredAnim(AnimInfo info) {
        RegisteredInfo registered = getRegisteredAnim(info);
        if (registered == null) {
            return false;
        }
        info.setAnimId(registered.getRegisterId(), registered.isKok());
        info.setPaintMode(registered.isPaintMode());
        return true;
    }

    /**
     * What registering the animation package of the info gives: its engine id, and a paint (write)
     * animation when its config.json says "paint"; null when it fails.
     */
    public static RegisteredInfo getRegisteredAnim(AnimInfo info) {
        if (info == null || TextUtils.isEmpty(info.getLocalFilePath())) {
            return null;
        }
        IAnimation animation = VECoreHelper.registerAnim(info.getLocalFilePath());
        if (animation == null) {
            return null;
        }
        return new RegisteredInfo(animation.getId(), info.isKok(), info.isPaintMode() || isPaint(info.getLocalFilePath()));
    }

    private static boolean isPaint(String dir) {
        String config = FileUtils.readTxtFile(new File(dir, "config.json"));
        try {
            return !TextUtils.isEmpty(config) && new JSONObject(config).optBoolean("paint");
        } catch (JSONException e) {
            return false;
        }
    }

    /** Registers the effect package at that path; its engine id, or 0 when it fails. */
    public static int registeredEffect(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        IEffect effect = VECoreHelper.registerEffect(path);
        return effect == null ? 0 : effect.getId();
    }
}
