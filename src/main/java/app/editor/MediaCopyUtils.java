/*
 * Copies editing state from one MediaObject onto another, so a replacement clip keeps the effects,
 * audio and speed settings, animations and tag data of the clip it replaces. copyProperties and
 * copyPropertiesWithClip run the same sequence: effects, visual and audio settings, filters, a
 * trim range rebased to start at zero, the show region, then a fresh VideoOb tag built from dest's
 * new trim range. copyPropertiesWithClip also sets a centered clip rectangle from computeClipRect
 * when isCapture is true, and does not copy the import-morph flag. copyCollageMedia uses it to
 * swap a collage item's media and repoint matching picture-in-picture effects to the copy.
 */
package app.editor;

import android.graphics.RectF;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.VideoObjectPack;
import com.pelvovik.model.template.TemplateUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.AnimationGroup;
import com.vecore.models.EffectInfo;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;

import java.util.ArrayList;
import java.util.List;

import app.media.TimeUtils;

public class MediaCopyUtils {

    //根据裁剪区域或显示比例计算居中的裁剪区域
    private static RectF computeClipRect(int width, int height, RectF clipRectF, RectF showRectF, float ratio) {
        // Source aspect, width over height; each branch compares the wanted aspect with it to
        // decide which sides get cropped.
        float srcRatio = 1.0f * width / height;

        // A non-empty clip rectangle wins: only its aspect is kept, and the result is centered
        // over the full frame, ignoring showRectF and ratio.
        if (null != clipRectF && !clipRectF.isEmpty()) {

            float ratioRRF = clipRectF.width() / clipRectF.height();

            final RectF drc;
            // Wanted aspect wider than the source: keep the full width and trim top and bottom
            // equally. For 1920x1080 and a 2:1 clip, tmp is 960 and t is 60, giving (0, 60, 1920,
            // 1020).
            if (ratioRRF > srcRatio) {
                float tmp = width / ratioRRF;
                float t = (height - tmp) / 2;
                drc = new RectF(0, t, width,
                        tmp + t);

            } else {
                // Narrower or equal aspect: keep the full height and trim both sides. For
                // 1920x1080 and a 1:1 clip, tmp is 1080 and l is 420, giving (420, 0, 1500, 1080).
                float tmp = height * ratioRRF;
                float l = (width - tmp) / 2;
                drc = new RectF(l, 0, tmp + l,
                        height);
            }
            return drc;
        }


        if (showRectF != null && !showRectF.isEmpty()) {
            // The requested ratio is scaled by the show rectangle's aspect; a ratio of 1 with a
            // 200x100 show rectangle becomes 2.
            ratio *= showRectF.width() / showRectF.height();
        }

        if (ratio > 0) {
            final RectF drc;
            if (ratio > srcRatio) {
                // Half the excess height, (height - width / ratio) / 2, written in terms of
                // srcRatio; for 1920x1080 and ratio 2 it gives t = 60.
                float t = (ratio - srcRatio) * width / (ratio * srcRatio * 2);
                drc = new RectF(0, t, width, height - t);
            } else {
                // Half the excess width, (width - height * ratio) / 2; for 1920x1080 and ratio 1
                // it gives l = 420.
                float l = (srcRatio - ratio) * height / 2;
                drc = new RectF(l, 0, width - l, height);
            }
            return drc;

        }
        // With no clip rectangle and a ratio not above zero, the result is an empty rectangle at
        // the origin.
        return new RectF();
    }

    /**
     * 将一个媒体数据的中的属性复制给另一个
     */
    public static void copyProperties(MediaObject dest, MediaObject src) {
        // Either side null makes the call a no-op.
        if (dest == null || src == null) return;
        // Taken from dest, not src, and used later to set the intrinsic duration only for images.
        final boolean isPicture = dest.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;

        //复制Effect
        dest.setEffectInfos(src.getEffectInfos());

        // The list edited below is the one dest returns after the set, and it is set back on dest
        // once the edits finish.
        ArrayList<EffectInfo> effectInfos = dest.getEffectInfos();
        if (effectInfos != null && effectInfos.size() > 0) {
            for (int pos = 0; pos < effectInfos.size(); pos++) {
                EffectInfo effectInfo = effectInfos.get(pos);
                EffectsTag effectsTag = (EffectsTag) effectInfo.getTag();
                if (effectsTag != null) {
                    final String effectType = effectsTag.getEffectType();
                    // Effects of type 定格 are re-registered from their local path; a returned id of
                    // zero means nothing was registered, and the effect is dropped.
                    if ("定格".equals(effectType)) {
                        //根据本地的ID
                        int i = TemplateUtils.registeredEffect(effectsTag.getLocalPath());
                        if (i != 0) {
                            effectInfo.setFilterId(i);
                        } else {
                            effectInfos.remove(pos);
                            // Stepping back after a removal keeps the element that shifted into
                            // this slot from being skipped.
                            pos--;
                        }
                    }
                }
            }
            dest.setEffectInfos(effectInfos);

        }
        //复制属性
        dest.setAlpha(src.getAlpha());
        dest.setShowAngle(src.getShowAngle());
        dest.setFlipType(src.getFlipType());
        dest.setMusicNsLevel(src.getMusicNsLevel());
        dest.setMixFactor(src.getMixFactor());
        dest.setMusicFilterType(src.getMusicFilterType(), src.getPitch());
        dest.setAudioFadeIn(src.getAudioFadeIn());
        dest.setAudioFadeOut(src.getAudioFadeOut());
        // Constant speed with its pitch flag is set first, then the speed curve points.
        dest.setSpeed(src.getSpeed(), src.getSpeedHoldPitch());
        dest.setSpeed(src.getSpeedCurvePoints()); //设置变速属性
        dest.setMaskObject(src.getMaskObject()); // 设置遮罩
        dest.setBlendParameters(src.getBlendParameters()); // 设置混合参数
        dest.setChromaKey(src.getChromaKey()); // 设置色度键参数
        dest.setBlendEnabled(src.isBlendEnabled()); // 设置是否启用混合

        //动画复制
        List<AnimationGroup> animationGroups = src.getAnimGroupList();
        if (animationGroups != null && animationGroups.size() > 0) {
            // Only the first animation group's objects are copied.
            dest.setAnimationList_2(animationGroups.get(0).getAnimationObjectList());
        }
        //滤镜复制
        try {
            dest.changeFilterList(src.getFilterList());
        } catch (InvalidArgumentException e) {
            // A rejected filter list is only logged; the remaining properties are still copied.
            e.printStackTrace();
        }
        //Trim时间
        {
            // Trimmed length of the source; zero or less means no trim, so the full un-sped
            // duration is used. A trim of 2 to 5 gives dest the range 0 to 3.
            float duration = src.getTrimEnd() - src.getTrimStart();
            dest.setTimeRange(0, duration <= 0 ? src.getDurationNoneSpeed() : duration);

            if (isPicture) {
                // Images also take the source's un-sped duration as their intrinsic length.
                dest.setIntrinsicDuration(src.getDurationNoneSpeed());
            }

        }


        if (src.isShowByRectF()) {
            // new RectF copies the rectangle, so dest does not hold src's instance.
            dest.setShowRectF(new RectF(src.getShowRectF()));
        } else {
            // Otherwise the show area is given by its four corner points.
            dest.setShowPointFs(src.getLt(), src.getRt(), src.getLb(), src.getRb());
        }


        //设置TAG
        VideoOb smallVo = (VideoOb) src.getTag();

        // Only a source carrying a VideoOb tag gets one on dest; it is built from dest's trim
        // range as just set, and the source's tag fields are copied onto it.
        if (smallVo != null) {
            VideoOb newVideoOb = new VideoOb(dest.getTrimStart(), dest.getTrimEnd(), dest.getTrimStart(),
                    dest.getTrimEnd(), dest.getTrimStart(), dest.getTrimEnd(), 0, null, 1);
            dest.setTag(newVideoOb);

            newVideoOb.setMediaParamImp(smallVo.getMediaParamImp());
            newVideoOb.setCurveInfo(smallVo.getCurveInfo());
            newVideoOb.setImportMorph(smallVo.isImportMorph());
            newVideoOb.setInAnimInfo(smallVo.getInAnimInfo());
            newVideoOb.setOutAnimInfo(smallVo.getOutAnimInfo());
            newVideoOb.setGroupAnimInfo(smallVo.getGroupAnimInfo());
            newVideoOb.setSegment(smallVo.getSegment());
            newVideoOb.setFaceAdjust(smallVo.getBigEyes(), smallVo.getFaceLift());
            newVideoOb.setBeautyFaceInfo(smallVo.getBeautyFaceInfo());//设置美肤
            {
                AnimInfo groupAnimInfo = newVideoOb.getGroupAnimInfo();
                // A group animation is applied alone, as type 1; only without one are the in
                // animation (type 1) and out animation (type 2) applied.
                if (null != groupAnimInfo) {
                    // 和出入场动画是互相排斥
                    dest.setAnimation_2(1, groupAnimInfo.getAnimId(), groupAnimInfo.getAnimDuration());
                } else {
                    //动画复制
                    {
                        AnimInfo inAnimInfo = newVideoOb.getInAnimInfo();
                        if (null != inAnimInfo) {
                            dest.setAnimation_2(1, inAnimInfo.getAnimId(), inAnimInfo.getAnimDuration());
                        }
                    }
                    {
                        AnimInfo outAnimInfo = newVideoOb.getOutAnimInfo();
                        if (null != outAnimInfo) {
                            dest.setAnimation_2(2, outAnimInfo.getAnimId(), outAnimInfo.getAnimDuration());
                        }
                    }
                }
            }
            //复制倒放
            VideoObjectPack smallPk = smallVo.getVideoObjectPack();
            // A reversed source gets a new reversed pack over dest's trim range with the same
            // type; otherwise no pack is set here.
            if (smallPk != null && smallPk.isReverse) {
                VideoObjectPack pk = new VideoObjectPack(null, true, dest.getTrimStart(), dest.getTrimEnd());
                pk.setType(smallPk.type);
                newVideoOb.setVideoObjectPack(pk);
            }
        }
    }


    public static MediaObject copyCollageMedia(MediaObject target, CollageInfo
            collageInfo, boolean isCapture, float captureRatio, ArrayList<ExtEffectInfo> pipList) {
        // The media the collage item holds now is the source of the copied properties.
        MediaObject source = collageInfo.getMediaObject();
        copyPropertiesWithClip(target, source, isCapture, captureRatio);

        // Overrides the range set during the copy with the shorter of the source's duration and
        // target's intrinsic length; 5 against 3 gives 0 to 3.
        target.setTimeRange(0, Math.min(source.getDuration(), target.getIntrinsicDuration()));

        if (target.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            target.setClearImageDefaultAnimation(true);
        }

        // The collage item stores this copy, and the caller receives it, not target.
        MediaObject newMedia = target.copy();
        // The item's times are read before setMedia and reapplied after it, converted with
        // TimeUtils.toLineTime.
        long oldStart = collageInfo.getStart();
        long oldEnd = collageInfo.getEnd();
        collageInfo.setMedia(newMedia, null);

        collageInfo.updateLineTime(TimeUtils.toLineTime(oldStart), TimeUtils.toLineTime(oldEnd));

        if (pipList != null && pipList.size() > 0) {
            for (EffectInfo pip : pipList) {
                ExtEffectInfo info = (ExtEffectInfo) pip;
                // Only effects with apply range 0 whose picture-in-picture media has the old
                // source's path are considered.
                if (info.getApplyRange() == 0 && pip.getPIPMediaobject() != null && pip.getPIPMediaobject().getMediaPath().equals(source.getMediaPath())) {
                    EffectsTag tag = (EffectsTag) pip.getTag();
                    // An untagged effect is claimed for this collage item by tagging it with the
                    // item's id; a tagged one is repointed only when the id matches, so effects
                    // tied to other items stay as they are.
                    if (tag == null) {
                        tag = new EffectsTag();
                        tag.setPipId(collageInfo.getId());
                        pip.setTag(tag);
                        pip.setPIPMediaobject(newMedia);
                    } else if (collageInfo.getId() == tag.getPipId()) {
                        pip.setPIPMediaobject(newMedia);
                    }
                }
            }
        }
        return newMedia;

    }

    /**
     * Same sequence as copyProperties plus an optional clip rectangle; unlike copyProperties, it
     * does not copy the import-morph flag to the new tag.
     */
    public static void copyPropertiesWithClip(MediaObject dest, MediaObject src, boolean isCapture, float captureRatio) {
        if (dest == null || src == null) return;
        final boolean isPicture = dest.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;

        //复制Effect
        dest.setEffectInfos(src.getEffectInfos());

        ArrayList<EffectInfo> effectInfos = dest.getEffectInfos();
        if (effectInfos != null && effectInfos.size() > 0) {
            for (int pos = 0; pos < effectInfos.size(); pos++) {
                EffectInfo effectInfo = effectInfos.get(pos);
                EffectsTag effectsTag = (EffectsTag) effectInfo.getTag();
                if (effectsTag != null) {
                    final String effectType = effectsTag.getEffectType();
                    if ("定格".equals(effectType)) {
                        //根据本地的ID
                        int i = TemplateUtils.registeredEffect(effectsTag.getLocalPath());
                        if (i != 0) {
                            effectInfo.setFilterId(i);
                        } else {
                            effectInfos.remove(pos);
                            pos--;
                        }
                    }
                }
            }
            dest.setEffectInfos(effectInfos);

        }
        //复制属性
        dest.setAlpha(src.getAlpha());
        dest.setShowAngle(src.getShowAngle());
        dest.setFlipType(src.getFlipType());
        dest.setMusicNsLevel(src.getMusicNsLevel());
        dest.setMixFactor(src.getMixFactor());
        dest.setMusicFilterType(src.getMusicFilterType(), src.getPitch());
        dest.setAudioFadeIn(src.getAudioFadeIn());
        dest.setAudioFadeOut(src.getAudioFadeOut());
        dest.setSpeed(src.getSpeed(), src.getSpeedHoldPitch());
        dest.setSpeed(src.getSpeedCurvePoints()); //设置变速属性
        dest.setMaskObject(src.getMaskObject()); // 设置遮罩
        dest.setBlendParameters(src.getBlendParameters()); // 设置混合参数
        dest.setChromaKey(src.getChromaKey()); // 设置色度键参数
        dest.setBlendEnabled(src.isBlendEnabled()); // 设置是否启用混合

        //动画复制
        List<AnimationGroup> animationGroups = src.getAnimGroupList();
        if (animationGroups != null && animationGroups.size() > 0) {
            dest.setAnimationList_2(animationGroups.get(0).getAnimationObjectList());
        }
        //滤镜复制
        try {
            dest.changeFilterList(src.getFilterList());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        //Trim时间
        {
            float duration = src.getTrimEnd() - src.getTrimStart();
            dest.setTimeRange(0, duration <= 0 ? src.getDurationNoneSpeed() : duration);

            if (isPicture) {
                dest.setIntrinsicDuration(src.getDurationNoneSpeed());
            }

        }

        // In capture mode the clip is computed from dest's own size, with src's clip and show
        // rectangles and captureRatio.
        if (isCapture) {
            RectF clipRectF = computeClipRect(dest.getWidth(), dest.getHeight(), src.getClipRectF(), src.getShowRectF(), captureRatio);
            dest.setClipRectF(clipRectF);
        }


        if (src.isShowByRectF()) {
            dest.setShowRectF(new RectF(src.getShowRectF()));
        } else {
            dest.setShowPointFs(src.getLt(), src.getRt(), src.getLb(), src.getRb());
        }


        //设置TAG
        VideoOb smallVo = (VideoOb) src.getTag();

        if (smallVo != null) {
            VideoOb newVideoOb = new VideoOb(dest.getTrimStart(), dest.getTrimEnd(), dest.getTrimStart(),
                    dest.getTrimEnd(), dest.getTrimStart(), dest.getTrimEnd(), 0, null, 1);
            dest.setTag(newVideoOb);

            newVideoOb.setMediaParamImp(smallVo.getMediaParamImp());
            newVideoOb.setCurveInfo(smallVo.getCurveInfo());
            newVideoOb.setInAnimInfo(smallVo.getInAnimInfo());
            newVideoOb.setOutAnimInfo(smallVo.getOutAnimInfo());
            newVideoOb.setGroupAnimInfo(smallVo.getGroupAnimInfo());
            newVideoOb.setSegment(smallVo.getSegment());
            newVideoOb.setFaceAdjust(smallVo.getBigEyes(), smallVo.getFaceLift());
            newVideoOb.setBeautyFaceInfo(smallVo.getBeautyFaceInfo());//设置美肤
            {
                AnimInfo groupAnimInfo = newVideoOb.getGroupAnimInfo();
                if (null != groupAnimInfo) {
                    // 和出入场动画是互相排斥
                    dest.setAnimation_2(1, groupAnimInfo.getAnimId(), groupAnimInfo.getAnimDuration());
                } else {
                    //动画复制
                    {
                        AnimInfo inAnimInfo = newVideoOb.getInAnimInfo();
                        if (null != inAnimInfo) {
                            dest.setAnimation_2(1, inAnimInfo.getAnimId(), inAnimInfo.getAnimDuration());
                        }
                    }
                    {
                        AnimInfo outAnimInfo = newVideoOb.getOutAnimInfo();
                        if (null != outAnimInfo) {
                            dest.setAnimation_2(2, outAnimInfo.getAnimId(), outAnimInfo.getAnimDuration());
                        }
                    }
                }
            }
            //复制倒放
            VideoObjectPack smallPk = smallVo.getVideoObjectPack();
            if (smallPk != null && smallPk.isReverse) {
                VideoObjectPack pk = new VideoObjectPack(null, true, dest.getTrimStart(), dest.getTrimEnd());
                pk.setType(smallPk.type);
                newVideoOb.setVideoObjectPack(pk);
            }
        }
    }

}
