/*
 * Copies one media object's editing state onto another and links word items to scenes.
 * copyProperties copies effects, audio, speed, mask, blend, filters, trim length, placement and
 * the VideoOb tag from source to target. Along the way it re-registers effects of one fixed type
 * and can refit the crop rectangle through computeClipRect. bindScenes matches each word item's
 * scene identifier against a scene list.
 */
package app.editor;

import android.graphics.RectF;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.VideoObjectPack;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.template.TemplateUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.AnimationGroup;
import com.vecore.models.EffectInfo;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;

import java.util.ArrayList;
import java.util.List;

public class MediaCopyHelper {

    /**
     * Returns at once on a null or empty word list; a null scene list leaves every item untouched.
     * Items that are not bound to a scene, or whose identifier is null, are skipped.
     */
    public static void bindScenes(ArrayList<WordInfoExt> wordInfoExts, List<Scene> scenes) {
        if (wordInfoExts == null || wordInfoExts.size() <= 0) {
            return;
        }

        for (WordInfoExt bindInfoExt : wordInfoExts) {
            if (bindInfoExt.isBindScene() && scenes != null) {
                String scene = bindInfoExt.getIdentifierScene();
                if (scene == null) {
                    continue;
                }
                for (Scene scene1 : scenes) {
                    // Only the first scene with an equal identifier is applied, even if later
                    // scenes share it.
                    if (scene.equals(scene1.identifier)) {
                        bindInfoExt.setApplyScene(scene1, true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Does nothing if either object is null; the rest of the work writes only to target and to a
     * fresh VideoOb tag, apart from the effect list handled below.
     */
    public static void copyProperties(MediaObject target, MediaObject source, final float presetRatio, boolean keepClipSetting) {
        if (target == null || source == null) {
            return;
        }

        // Read from target before any copying, so the intrinsic-duration step below depends on the
        // target's own type.
        boolean isImage = target.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;

        target.setEffectInfos(source.getEffectInfos());

        // The list is read back from target and may be the same list held by source, so removals
        // here can show up in both.
        ArrayList<EffectInfo> effectInfos = target.getEffectInfos();
        if (effectInfos != null && effectInfos.size() > 0) {
            for (int i = 0; i < effectInfos.size(); i++) {
                EffectInfo effectInfo = effectInfos.get(i);
                EffectsTag effectsTag = (EffectsTag) effectInfo.getTag();
                // Effects tagged with this fixed type string are re-registered from their local
                // file. A returned id of 0 drops the effect, and i-- keeps the index on the
                // element that slid into slot i.
                if (effectsTag != null && "\u5b9a\u683c".equals(effectsTag.getEffectType())) {
                    int id = TemplateUtils.registeredEffect(effectsTag.getLocalPath());
                    if (id != 0) {
                        effectInfo.setFilterId(id);
                    } else {
                        effectInfos.remove(i);
                        i--;
                    }
                }
            }
            target.setEffectInfos(effectInfos);
        }

        target.setAlpha(source.getAlpha());

        target.setShowAngle(source.getShowAngle());
        target.setFlipType(source.getFlipType());
        target.setMusicNsLevel(source.getMusicNsLevel());
        target.setMixFactor(source.getMixFactor());
        target.setMusicFilterType(source.getMusicFilterType(), source.getPitch());
        target.setAudioFadeIn(source.getAudioFadeIn());
        target.setAudioFadeOut(source.getAudioFadeOut());
        target.setSpeed(source.getSpeed(), source.getSpeedHoldPitch());
        target.setSpeed(source.getSpeedCurvePoints());
        target.setMaskObject(source.getMaskObject());
        target.setBlendParameters(source.getBlendParameters());
        target.setChromaKey(source.getChromaKey());
        target.setBlendEnabled(source.isBlendEnabled());
        List<AnimationGroup> group = source.getAnimGroupList();
        // Only the first animation group's object list is copied; any other groups are ignored.
        if (group != null && group.size() > 0) {
            target.setAnimationList_2(group.get(0).getAnimationObjectList());
        }

        // A rejected filter list is only printed, and the copy carries on with the remaining
        // properties.
        try {
            target.changeFilterList(source.getFilterList());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        // Example: trim 2.0 to 5.0 gives a target range of 0 to 3.0; an empty or inverted trim
        // falls back to the unspeeded full duration.
        float duration = source.getTrimEnd() - source.getTrimStart();
        target.setTimeRange(0, duration <= 0 ? source.getDurationNoneSpeed() : duration);
        if (isImage) {
            target.setIntrinsicDuration(source.getDurationNoneSpeed());
        }
        // The crop is recomputed for the target's own pixel size instead of copying the source
        // crop as is.
        if (keepClipSetting) {
            RectF clipRectF = source.getClipRectF();
            RectF showRectF = source.getShowRectF();
            RectF showRect = computeClipRect(target.getWidth(), target.getHeight(), clipRectF, showRectF, presetRatio);
            target.setClipRectF(showRect);
        }
        // Placement is copied either as a rectangle, through a new RectF, or as four corner
        // points, following the source's mode.
        if (source.isShowByRectF()) {
            target.setShowRectF(new RectF(source.getShowRectF()));
        } else {
            target.setShowPointFs(source.getLt(), source.getRt(), source.getLb(), source.getRb());
        }

        // The tag is rebuilt from the target's trim values as they stand after the range was set
        // above, and copies only the listed fields from the source tag.
        VideoOb videoOb = (VideoOb) source.getTag();
        if (videoOb != null) {
            VideoOb newv = new VideoOb(target.getTrimStart(), target.getTrimEnd(), target.getTrimStart(),
                    target.getTrimEnd(), target.getTrimStart(), target.getTrimEnd(), 0, null, 1);
            target.setTag(newv);
            newv.setMediaParamImp(videoOb.getMediaParamImp());
            newv.setCurveInfo(videoOb.getCurveInfo());
            newv.setInAnimInfo(videoOb.getInAnimInfo());
            newv.setOutAnimInfo(videoOb.getOutAnimInfo());
            newv.setGroupAnimInfo(videoOb.getGroupAnimInfo());
            newv.setSegment(videoOb.getSegment());
            newv.setFaceAdjust(videoOb.getBigEyes(), videoOb.getFaceLift());
            newv.setBeautyFaceInfo(videoOb.getBeautyFaceInfo());

            // A group animation takes precedence and fills slot 1 alone; otherwise the in and out
            // animations go to slots 1 and 2 when present.
            AnimInfo animInfo = newv.getGroupAnimInfo();
            if (animInfo != null) {
                target.setAnimation_2(1, animInfo.getAnimId(), animInfo.getAnimDuration());
            } else {
                AnimInfo in = newv.getInAnimInfo();
                if (in != null) {
                    target.setAnimation_2(1, in.getAnimId(), in.getAnimDuration());
                }
                AnimInfo out = newv.getOutAnimInfo();
                if (out != null) {
                    target.setAnimation_2(2, out.getAnimId(), out.getAnimDuration());
                }
            }

            // A reverse pack is recreated only when the source pack is reversed, keeping its type
            // and taking the target's trim bounds.
            VideoObjectPack pack = videoOb.getVideoObjectPack();
            if (pack != null && pack.isReverse) {
                VideoObjectPack videoObjectPack = new VideoObjectPack(null, true, target.getTrimStart(), target.getTrimEnd());
                videoObjectPack.setType(pack.type);
                newv.setVideoObjectPack(videoObjectPack);
            }
        }
    }

    /**
     * A non-empty crop is fitted centred inside destW x destH. Example: 1000x500 (ratio 2) with a
     * 400x400 crop (ratio 1) gives width 500 and offset 250, so the result is (250, 0, 750, 500).
     */
    private static RectF computeClipRect(int destW, int destH, RectF cropRect, RectF showRect, float presetRatio) {
        float viewRatio = (float) destW / destH;
        if (cropRect != null && !cropRect.isEmpty()) {
            float ratio = cropRect.width() / cropRect.height();
            if (ratio > viewRatio) {
                float height = destW / ratio;
                float offset = (destH - height) / 2;
                return new RectF(0, offset, destW, offset + height);
            } else {
                float width = destH * ratio;
                float offset = (destW - width) / 2;
                return new RectF(offset, 0, offset + width, destH);
            }
        }
        // With no usable crop, the ratio comes from presetRatio, scaled by the show rectangle's
        // aspect when that rectangle is non-empty.
        float ratio;
        if (showRect == null || showRect.isEmpty()) {
            ratio = presetRatio;
        } else {
            ratio = presetRatio * (showRect.width() / showRect.height());
        }

        if (ratio > 0) {
            if (ratio > viewRatio) {
                // Example: 1000x1000 (ratio 1) with ratio 2 gives 1000 * 1 / (2 * 1 * 2) = 250, so
                // the result is (0, 250, 1000, 750), which is 500 high, or 1000 / 2.
                float scaledHeight = destW * (ratio - viewRatio);
                float blackBar = scaledHeight / (ratio * viewRatio * 2);
                return new RectF(0, blackBar, destW, destH - blackBar);
            } else {
                // Example: 1000x500 (ratio 2) with ratio 1 gives 500 * 1 / 2 = 250, so the result
                // is (250, 0, 750, 500).
                float scaledWidth = destH * (viewRatio - ratio);
                float blackBar = scaledWidth / 2;
                return new RectF(blackBar, 0, destW - blackBar, destH);
            }
        }
        // A ratio of zero or below yields an empty rectangle.
        return new RectF();
    }
}
