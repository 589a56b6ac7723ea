package com.pelvovik.mvp.model;

import android.content.Context;
import android.text.TextUtils;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.RegisteredInfo;
import com.pelvovik.model.template.TemplateUtils;

import java.util.HashMap;

/**
 * Gives the animations of a restored project their engine ids again once their packages are on
 * the device: each package is registered once, and every animation of that package gets its id.
 */
public class AnimRecoverHelper {

    private final HashMap<String, RegisteredInfo> registered = new HashMap<>();

    public AnimRecoverHelper(Context context) {
    }

    /** False when the animation has no package or the engine refuses it. */
    public boolean recoverAnim(AnimInfo info) {
        if (info == null || TextUtils.isEmpty(info.getLocalFilePath())) {
            return false;
        }
        RegisteredInfo result = registered.get(info.getLocalFilePath());
        if (result == null) {
            result = TemplateUtils.getRegisteredAnim(info);
            if (result == null) {
                return false;
            }
            registered.put(info.getLocalFilePath(), result);
        }
        info.setAnimId(result.getRegisterId(), result.isKok());
        return true;
    }
}
