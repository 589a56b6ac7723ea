/*
 * Builds or updates the tag on an effect from a filter description, so name, type, category and
 * resource identifiers can be read back from the effect later.
 */
package app.editor;

import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;

import app.media.TimeUtils;

public class EffectTagUtils {

    /**
     * create and apply EffectTag to Effect
     */
    public static void applyFilterInfo(ExtEffectInfo effectInfo, EffectFilterInfo info) {
        // A null filter leaves any existing tag untouched.
        if (info == null) {
            return;
        }
        EffectsTag effectsTag = (EffectsTag) effectInfo.getTag();
        // An existing tag is reused so its generated id survives; only a missing tag gets a new
        // one.
        if (null == effectsTag) {
            effectsTag = new EffectsTag(
                    info.getFile(), info.getName(), info.getType(), TimeUtils.generateId());
        }
        effectsTag.setEffectType(info.getType());
        effectsTag.setName(info.getName());
        effectsTag.setUrl(info.getUrl());
        effectsTag.setCategory(info.getCategory());
        effectsTag.setResourceId(info.getResourceId());
        effectsTag.setDataId(info.getId());
        effectInfo.setTag(effectsTag);
    }

    public static void applyFilterInfoWithCategory(ExtEffectInfo effectInfo, String category, EffectFilterInfo info) {
        // Always replaces any existing tag with a new one and a new id; the category comes from
        // the caller and the duration is converted through TimeUtils.
        EffectsTag effectsTag = new EffectsTag(
                info.getFile(), info.getName(), info.getType(), TimeUtils.generateId());
        effectsTag.setCategory(category);
        effectsTag.setResourceId(info.getResourceId());
        effectsTag.setDataId(info.getId());
        effectsTag.setDuration(TimeUtils.convertDuration(info.getDuration()));
        effectInfo.setTag(effectsTag);
    }


}
