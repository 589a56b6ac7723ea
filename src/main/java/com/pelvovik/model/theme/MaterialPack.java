/*
 * Holds a theme's material pack: template scenes, the overlays timed against them (collages,
 * filters, effects, stickers, text, doodles, MO items, particles) and the frame width and height
 * they were laid out for. themeApply pairs template scenes with the user's scenes by index, copies
 * each scene's look across, and records each pair's duration ratio; addResources then copies every
 * overlay into the ParamHandler with its timeline stretched by those ratios, shifted by
 * currentDuration and clipped to the total length. themeHeadOrFoot inserts the template scenes
 * themselves before or after the user's scenes and adds overlays without stretching. Stretching
 * goes through getTimeLine, which reads the scene spans cached by getTimeList. writeToParcel and
 * readFromParcel share one layout in which a tag, a version int and three lists come first.
 */
package com.pelvovik.model.theme;

import android.graphics.Color;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.doodle.DoodleInfo;
import com.vecore.models.EffectInfo;
import com.vecore.models.MaskObject;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.vecore.models.Transition;
import com.vecore.models.VisualFilterConfig;
import com.vecore.models.internal.SimpleAnimation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.edit.data.ParamHandler;

import static app.media.TimeUtils.ms2s;
import static app.media.TimeUtils.newId;
import static app.media.TimeUtils.nextId;
import static app.media.TimeUtils.s2ms;

/**
 * 一个完成视频的素材包
 */
public class MaterialPack implements Parcelable {
    //场景列表
    private List<Scene> sceneList = new ArrayList<>();
    //画中画
    private ArrayList<CollageInfo> collageList = new ArrayList();
    //滤镜
    private ArrayList<FilterInfo> filterList = new ArrayList<>();
    //特效
    private ArrayList<ExtEffectInfo> effectList = new ArrayList();
    //贴纸
    private ArrayList<StickerInfo> stickerList = new ArrayList<>();
    //文字
    private ArrayList<WordInfoExt> wordInfoList = new ArrayList<>();
    //涂鸦包
    private ArrayList<DoodleInfo> doodleList = new ArrayList<>();
    /**
     * Timelines here are integer milliseconds: addResources converts them with ms2s before
     * comparing against the duration in seconds.
     */
    private ArrayList<MOInfo> moList = new ArrayList<>();
    //粒子包
    private ArrayList<ParticleInfo> particleList = new ArrayList<>();

    //场景时间轴列表
    private ArrayList<PackTimeLine> timeLineList = null;
    //画面比例
    private float width;
    private float height;

    /**
     * @param width  画面宽
     * @param height 画面高
     */
    public MaterialPack(float width, float height) {
        // Only the ratio of these two matters; sceneResources multiplies them with a normalized
        // show rectangle to get the template's on-screen aspect ratio.
        this.width = width;
        this.height = height;
    }

    //粒子，涂鸦，MO 包版本号
    private static final String VER_TAG = "221202MaterialPack";
    //素材包版本号
    private static final int VER = 0;

    /**
     * Parcels that begin with VER_TAG carry the doodle, MO and particle lists ahead of the rest.
     * Any other parcel is rewound and read from width onward, and those three lists keep the
     * values they already had (empty when reached from the Parcel constructor).
     */
    public void readFromParcel(Parcel in) {
        int dataPosition = in.dataPosition();
        String verTag = in.readString();
        if (VER_TAG.equals(verTag)) {
            // The version int is consumed to stay aligned with writeToParcel but is not checked.
            in.readInt();
            doodleList = in.createTypedArrayList(DoodleInfo.CREATOR);
            moList = in.createTypedArrayList(MOInfo.CREATOR);
            particleList = in.createTypedArrayList(ParticleInfo.CREATOR);
        } else {
            // readString has already advanced the position, so without this rewind width would be
            // read from the wrong offset.
            in.setDataPosition(dataPosition);
        }
        width = in.readFloat();
        height = in.readFloat();
        this.sceneList = in.createTypedArrayList(Scene.CREATOR);
        this.collageList = in.createTypedArrayList(CollageInfo.CREATOR);
        this.filterList = in.createTypedArrayList(FilterInfo.CREATOR);
        this.effectList = in.createTypedArrayList(ExtEffectInfo.CREATOR);
        this.stickerList = in.createTypedArrayList(StickerInfo.CREATOR);
        this.wordInfoList = in.createTypedArrayList(WordInfoExt.CREATOR);
    }

    public ArrayList<CollageInfo> getCollageList() {
        return collageList;
    }

    public ArrayList<DoodleInfo> getDoodleList() {
        return doodleList;
    }

    /**
     * Sum of the template scene durations in seconds; 0 when the pack has no scenes.
     */
    public float getDuration() {
        float duration = 0;
        if (sceneList.size() > 0) {
            for (int i = 0; i < sceneList.size(); i++) {
                duration += (sceneList.get(i).getDuration());
            }
        }
        return duration;
    }

    public ArrayList<ExtEffectInfo> getEffectList() {
        return effectList;
    }

    public ArrayList<FilterInfo> getFilterList() {
        return filterList;
    }

    public ArrayList<MOInfo> getMoList() {
        return moList;
    }

    //场景数量
    public int getNum() {
        return sceneList.size();
    }

    public ArrayList<ParticleInfo> getParticleList() {
        return particleList;
    }

    public List<Scene> getSceneList() {
        return sceneList;
    }

    public ArrayList<StickerInfo> getStickerList() {
        return stickerList;
    }

    /**
     * This is built once and cached. Because timeLineList is never reset, scenes changed
     * afterwards are not reflected. Starts and ends accumulate as floats. For example, durations
     * 2.5 and 3.0 give (0, 2.5) and (2.5, 5.5).
     */
    public ArrayList<PackTimeLine> getTimeList() {
        if (timeLineList == null) {
            timeLineList = new ArrayList<>();
            //起点按浮点累计
            float time = 0;
            for (Scene scene : sceneList) {
                // Entry i mirrors sceneList entry i, and getTimeLine depends on that index
                // alignment to pair each span with its scale.
                timeLineList.add(new PackTimeLine(time, time + scene.getDuration()));
                time = time + scene.getDuration();
            }
        }
        return timeLineList;
    }

    public ArrayList<WordInfoExt> getWordInfoList() {
        return wordInfoList;
    }

    /**
     * 应用一个素材集到当前媒体内容上面
     */
    public float themeApply(ParamHandler paramHandler, int themeId, List<Scene> current, float currentDuration) {
        //根据时长应用特效
        float duration = 0;
        // Scenes are paired by index up to the shorter list: extra template scenes are ignored and
        // extra user scenes are left unchanged.
        int count = Math.min(sceneList.size(), current.size());
        // The array is sized to the template list, not to count, so addResources' length check
        // passes. Unpaired template scenes keep scale 1 and their spans are not stretched.
        float[] scales = new float[sceneList.size()];
        Arrays.fill(scales, 1.0f);
        for (int index = 0; index < count; index++) {
            Scene scene = sceneList.get(index);
            Scene currentScene = current.get(index);
            // The returned duration covers only the paired user scenes.
            duration += currentScene.getDuration();
            sceneResources(scene, currentScene, themeId);
            // Ratio of user to template duration, e.g. a 2 s template scene paired with a 3 s user
            // scene gives 1.5.
            scales[index] = currentScene.getDuration() / scene.getDuration();
            // After sceneResources, a null transition on the last paired scene means its template
            // scene had none, so a copy of the first template scene's transition is used, tagged
            // with themeId.
            if (index == count - 1 && currentScene.getTransition() == null) {
                Transition transition = sceneList.get(0).getTransition();
                if (transition != null) {
                    transition = transition.copy();
                    TransitionTagInfo tag;
                    if (transition.getTag() instanceof TransitionTagInfo) {
                        tag = (TransitionTagInfo) transition.getTag();
                    } else {
                        tag = new TransitionTagInfo();
                        transition.setTag(tag);
                    }
                    tag.setThemeId(themeId);
                    currentScene.setTransition(transition);
                }
            }
        }
        // Overlays are shifted by currentDuration and clipped to the handler's total length,
        // converted from ms to seconds.
        addResources(paramHandler, current, ms2s(paramHandler.getDuration()), themeId, currentDuration, scales);
        return duration;
    }

    /**
     * 应用头 或者 尾素材包 到当前媒体内容上面
     */
    public float themeHeadOrFoot(ParamHandler paramHandler, List<Scene> current, int themeId, float currentDuration) {
        float duration = 0;
        if (sceneList.size() > 0) {
            for (int i = 0; i < sceneList.size(); i++) {
                Scene scene = sceneList.get(i);
                Object tag = scene.getTag();
                // Each inserted scene is tagged with themeId; a non-null tag of another type is
                // left as it is.
                if (tag == null) {
                    tag = new ExtSceneParam();
                    scene.setTag(tag);
                    ((ExtSceneParam) tag).setThemeId(themeId);
                } else if (tag instanceof ExtSceneParam) {
                    ((ExtSceneParam) tag).setThemeId(themeId);
                }

                // A non-positive currentDuration places the pack as a head: inserting at i keeps
                // the pack's order at the front. Otherwise the scenes are appended as a foot. The
                // pack's own Scene objects are inserted, not copies.
                if (currentDuration <= 0) {
                    current.add(i, scene);
                } else {
                    current.add(scene);
                }
                duration += (scene.getDuration());
            }
        }
        // The clip limit is the handler's existing length plus the added scenes. Null scales leave
        // overlay timelines at their authored positions, shifted only by currentDuration.
        float totalDuration = ms2s(paramHandler.getDuration()) + duration;
        addResources(paramHandler, current, totalDuration, themeId, currentDuration, null);
        return duration;
    }

    /**
     * Copies one template scene's background, transition, first-media animations, mask, chroma
     * key, alpha, effects and framing onto the paired user scene.
     */
    private void sceneResources(Scene scene, Scene currentScene, int themeId) {
        MediaObject background = scene.getBackground();
        if (background != null) {
            // The background is copied and tagged with themeId, so the template's own MediaObject
            // is not placed into the user's scene.
            MediaObject backgroundCopy = background.copy();
            VideoOb tag;
            if (backgroundCopy.getTag() instanceof VideoOb) {
                tag = (VideoOb) backgroundCopy.getTag();
            } else {
                tag = VideoOb.createVideoOb(backgroundCopy.getMediaPath());
                backgroundCopy.setTag(tag);
            }
            tag.setThemeId(themeId);
            currentScene.setBackground(backgroundCopy);
        } else {
            int backgroundColor = scene.getBackgroundColor();
            // With no background media, only a black background colour is carried over; any other
            // colour leaves the user's background unchanged.
            if (Color.BLACK == backgroundColor) {
                currentScene.setBackground(backgroundColor);
            }
        }
        Transition sceneTransition = scene.getTransition(); //转场特效
        if (sceneTransition != null) {
            Transition transition = sceneTransition.copy();
            TransitionTagInfo tag;
            if (transition.getTag() instanceof TransitionTagInfo) {
                tag = (TransitionTagInfo) transition.getTag();
            } else {
                tag = new TransitionTagInfo();
                transition.setTag(tag);
            }
            tag.setThemeId(themeId);
            currentScene.setTransition(transition);
        }

        // Only the first media of each scene is themed.
        MediaObject from = scene.getAllMedia().get(0);
        MediaObject to = currentScene.getAllMedia().get(0);
        if (from != null && to != null) {
            VideoOb tag;
            if (to.getTag() instanceof VideoOb) {
                tag = (VideoOb) to.getTag();
            } else {
                // When the user's media has no VideoOb tag, one is built from its current trim
                // points so the animation info below has somewhere to go.
                tag = new VideoOb(to.getTrimStart(), to.getTrimEnd(),
                        to.getTrimStart(), to.getTrimEnd(),
                        to.getTrimStart(), to.getTrimEnd(),
                        0, null, 1);
                to.setTag(tag);
            }
            VideoOb fromTag = null;
            if (from.getTag() instanceof VideoOb) {
                fromTag = (VideoOb) from.getTag();
            }
            // Slot 1 holds the in animation and slot 2 the out animation, matching getInAnimInfo
            // and getOutAnimInfo below.
            SimpleAnimation inAnim = from.getAnimation(1);
            if (inAnim != null) {
                if (fromTag != null) {
                    AnimInfo inAnimInfo = fromTag.getInAnimInfo();
                    if (inAnimInfo != null) {
                        // The themeId is set on the template's own AnimInfo before it is copied,
                        // so the template tag is changed as well.
                        inAnimInfo.setThemeId(themeId);
                        tag.setInAnimInfo(inAnimInfo.copy());
                    }
                    AnimInfo groupAnimInfo = fromTag.getGroupAnimInfo();
                    if (groupAnimInfo != null) {
                        groupAnimInfo.setThemeId(themeId);
                        tag.setGroupAnimInfo(groupAnimInfo.copy());
                    }
                }
                // The animation is applied by id and duration whether or not the template carries
                // an AnimInfo tag.
                to.setAnimation_2(1, inAnim.getAnimId(), inAnim.getDuration());
            }
            SimpleAnimation outAnim = from.getAnimation(2);
            if (outAnim != null) {
                if (fromTag != null) {
                    AnimInfo outAnimInfo = fromTag.getOutAnimInfo();
                    if (outAnimInfo != null) {
                        outAnimInfo.setThemeId(themeId);
                        tag.setOutAnimInfo(outAnimInfo.copy());
                    }
                }
                to.setAnimation_2(2, outAnim.getAnimId(), outAnim.getDuration());
            }
            MaskObject maskObject = from.getMaskObject();
            if (maskObject != null) {
                to.setMaskObject(maskObject.copy());
            }
            //alpha chroma effect
            VisualFilterConfig.ChromaKey chromaKey = from.getChromaKey();
            if (chromaKey != null) {
                to.setChromaKey(chromaKey.copy());
            }
            // Alpha is copied unconditionally, unlike the mask and chroma key, which are only
            // copied when present.
            to.setAlpha(from.getAlpha());

            ArrayList<EffectInfo> effectInfos = from.getEffectInfos();
            // When the template media has no effects, the user's existing effects are kept.
            if (effectInfos.size() > 0) {
                ArrayList<EffectInfo> infos = new ArrayList<>();
                for (EffectInfo effectInfo : effectInfos) {
                    EffectInfo info = effectInfo.copy();
                    infos.add(info);
                }
                to.setEffectInfos(infos);
            }
            RectF showRectF = from.getShowRectF();
            // Template aspect in pixels: frame size times the normalized show rectangle. For
            // example, a 1080x1920 frame with a full-frame rectangle gives 0.5625.
            float fromAspectRatio = width * showRectF.width() / (height * showRectF.height());
            RectF clipRectF = to.getClipRectF();
            float targetAspectRatio;
            if (clipRectF.isEmpty()) {
                targetAspectRatio = to.getWidth() * 1.0f / to.getHeight();
            } else {
                targetAspectRatio = clipRectF.width() / clipRectF.height();
            }
            // These locals shadow the width and height fields; from here on the names mean the
            // half-size of the new show rectangle.
            float width;
            float height;
            // The new rectangle covers the template rectangle and keeps the user media's aspect.
            // With template aspect 0.5625 and 16:9 media (1.778), the width becomes 1.778/0.5625 ≈
            // 3.16 and the height stays 1. After halving, the rectangle centred at 0.5 is about
            // (-1.08, 0, 2.08, 1), so the media overflows sideways.
            if (targetAspectRatio > fromAspectRatio) {  //target偏宽
                width = targetAspectRatio / fromAspectRatio * showRectF.width();
                height = showRectF.height();
            } else {   //target比较狭长
                width = showRectF.width();
                height = fromAspectRatio / targetAspectRatio * showRectF.height();
            }
            width = width / 2;
            height = height / 2;
            to.setShowRectF(new RectF(
                    showRectF.centerX() - width,
                    showRectF.centerY() - height,
                    showRectF.centerX() + width,
                    showRectF.centerY() + height
            ));
            to.setShowAngle(from.getShowAngle());
        }
    }

    //画中画,滤镜,特效到时间轴
    private void addResources(ParamHandler paramHandler, List<Scene> afterSceneList, float duration, int themeId, float currentDuration, float[] scalesGroup) {
        //特效添加
        ArrayList effectInfos = new ArrayList<>();
        // Each effect copy gets themeId and a new id, and is stretched when scales match the
        // template scene count. The category compared below selects the non-proportional mode of
        // getTimeLine, which shifts the effect without stretching its length.
        for (ExtEffectInfo extEffectInfo : effectList) {
            EffectInfo effectInfo = extEffectInfo.copy();
            EffectsTag tag;
            if (effectInfo.getTag() instanceof EffectsTag) {
                tag = (EffectsTag) effectInfo.getTag();
            } else {
                tag = new EffectsTag("", "无效果", null, nextId());
                effectInfo.setTag(tag);
            }
            tag.setThemeId(themeId);
            tag.setId(newId());
            //时间线改变
            if (scalesGroup != null && scalesGroup.length == sceneList.size()) {
                float start = extEffectInfo.getStartTime();
                float end = extEffectInfo.getEndTime();
                float[] timeLines = getTimeLine(scalesGroup, !"59827403".equals(tag.getCategory()), start, end);
                effectInfo.setTimelineRange(timeLines[0], timeLines[1]);
            }

            // Shifting by currentDuration follows stretching, so stretching works on times
            // relative to the template's own start.
            float start = currentDuration;
            effectInfo.offset(start);
            // In order: drop effects starting at or past the limit, clip the end to the limit,
            // then drop anything shorter than 0.01 s.
            if (duration <= effectInfo.getStartTime()) {
                //需要的时长不足就不添加
                continue;
            }
            if (effectInfo.getEndTime() > duration) {
                effectInfo.setTimelineRange(effectInfo.getStartTime(), duration);
            }
            if (effectInfo.getEndTime() - effectInfo.getStartTime() < 0.01f) {
                //小于0.01秒不添加
                continue;
            }
            // Kept effects are also collected here so the collage loop can point effects that
            // referenced a template collage at its copies.
            effectInfos.add(effectInfo);
            ((ArrayList) paramHandler.getEffectList()).add(effectInfo);
        }
        //画中画添加
        ArrayList<CollageInfo> collageInfos = new ArrayList<>();
        // Each template collage becomes one copy, or, for stretched video, a run of full-length
        // repeats plus a trimmed remainder. Every kept copy is bound to the paired user scene and
        // to its effects.
        for (CollageInfo extPipInfo : collageList) {
            CollageInfo pipMediaInfo = extPipInfo.copy();
            pipMediaInfo.setThemeId(themeId);
            pipMediaInfo.setId(nextId());
            if (scalesGroup != null && scalesGroup.length == sceneList.size()) {
                //时间线改变
                MediaObject mediaObject = extPipInfo.getMediaObject();
                float start = mediaObject.getTimelineFrom();
                float end = mediaObject.getTimelineTo();
                float[] scales = getTimeLine(scalesGroup, start, end);
                int videoCount = 0;
                // Stretched video is tiled rather than slowed. For example, with a remapped span
                // 1..8.5 and a 3 s clip, videoCount is 2. The repeats land at 1..4 and 4..7, and
                // the remainder item below gets 7..8.5, all plus currentDuration.
                if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    float extendTimeLine = mediaObject.getTimelineFrom() - scales[0];
                    float newDuration = scales[1] - scales[0];
                    videoCount = (int) (newDuration / mediaObject.getDuration());
                    for (int index = 0; index < videoCount; index++) {
                        CollageInfo pipMediaInfoCopy = extPipInfo.copy();
                        pipMediaInfoCopy.setThemeId(themeId);
                        pipMediaInfoCopy.setId(nextId());
                        // extendTimeLine cancels the template start, so the repeat starts at the
                        // remapped start plus whole clip lengths: F + offset - (F - s0) = s0 +
                        // currentDuration + d*index.
                        pipMediaInfoCopy.offset(currentDuration + mediaObject.getDuration() * index - extendTimeLine);
                        if (pipMediaInfoCopy.getMediaObject().getTimelineTo() > duration) {
                            pipMediaInfoCopy.updateLineTime(pipMediaInfoCopy.getMediaObject().getTimelineFrom(), duration);
                        }
                        if (pipMediaInfoCopy.getMediaObject().getDuration() <= 0.01f) {
                            continue;
                        }
                        collageInfos.add(pipMediaInfoCopy);
                        //绑定片段
                        pipMediaInfoCopy.setBindScene(getBindScene(pipMediaInfoCopy.getBindSceneId(), afterSceneList));
                        //绑定特效关系
                        effectBindCollage(extPipInfo.getId(), pipMediaInfoCopy, effectInfos);
                    }
                }
                // When the repeats already fill the remapped span, the remainder item is skipped.
                // For non-video media videoCount is 0, so the whole remapped span is used.
                if (scales[1] - videoCount * mediaObject.getDuration() <= scales[0]) {
                    continue;
                }
                pipMediaInfo.updateLineTime(scales[0], scales[1] - videoCount * mediaObject.getDuration());
                pipMediaInfo.offset(currentDuration + videoCount * mediaObject.getDuration());
            } else {
                pipMediaInfo.offset(currentDuration);
            }
            if (duration <= pipMediaInfo.getMediaObject().getTimelineFrom()) {
                //需要的时长不足就不添加
                continue;
            }
            if (pipMediaInfo.getMediaObject().getTimelineTo() > duration) {
                pipMediaInfo.updateLineTime(pipMediaInfo.getMediaObject().getTimelineFrom(), duration);
            }
            if (pipMediaInfo.getMediaObject().getDuration() <= 0.01f) {
                //小于0.01秒不添加
                continue;
            }
            //绑定片段
            effectBindCollage(extPipInfo.getId(), pipMediaInfo, effectInfos);
            collageInfos.add(pipMediaInfo);
            pipMediaInfo.setBindScene(getBindScene(pipMediaInfo.getBindSceneId(), afterSceneList));
        }
        // New theme collages come first, followed by collages already in the handler.
        collageInfos.addAll(paramHandler.getCollageList());
        paramHandler.setCollageList(collageInfos);

        //文字
        for (WordInfoExt wordInfo : wordInfoList) {
            WordInfoExt wordInfoExt = wordInfo.copy();
            wordInfoExt.setThemeId(themeId);
            wordInfoExt.setId(newId());
            //时间轴
            if (scalesGroup != null && scalesGroup.length == sceneList.size()) {
                // Text timelines are in ms, so the int overload is used; it round-trips through
                // seconds.
                int[] lines = getTimeLine(scalesGroup, wordInfo.getStart(), wordInfo.getEnd());
                wordInfoExt.setTimeline(lines[0], lines[1]);
            }
            wordInfoExt.offset(currentDuration);
            if (duration <= ms2s(wordInfoExt.getStart())) {
                //需要的时长不足就不添加
                continue;
            }
            if (ms2s(wordInfoExt.getEnd()) > duration) {
                wordInfoExt.setTimeline(wordInfoExt.getStart(), s2ms(duration));
            }

            // Text, sticker and MO items shorter than 10 (their ms units) are dropped.
            if (wordInfoExt.getDuration() < 10) {
                continue;
            }
            paramHandler.getWordList().add(wordInfoExt);
        }

        //贴纸
        for (StickerInfo stickerInfo : stickerList) {
            StickerInfo stickerClip = stickerInfo.copy();
            stickerClip.setThemeId(themeId);
            stickerClip.setId(newId());
            if (scalesGroup != null && scalesGroup.length == sceneList.size()) {
                //时间轴 ms
                int start = stickerInfo.getStart();
                int end = stickerInfo.getEnd();
                int[] times = getTimeLine(scalesGroup, start, end);
                stickerClip.setTimelineRange(times[0], times[1]);
            }
            // Sticker times are in ms, so currentDuration is converted before shifting.
            stickerClip.offset(s2ms(currentDuration));
            if (duration <= ms2s(stickerClip.getStart())) {
                //需要的时长不足就不添加
                continue;
            }
            if (ms2s(stickerClip.getEnd()) > duration) {
                stickerClip.setTimelineRange(stickerClip.getStart(), s2ms(duration));
            }
            if (stickerClip.getDuration() < 10) {
                continue;
            }
            paramHandler.getStickerList().add(stickerClip);
        }

        //滤镜
        for (FilterInfo filterInfo : filterList) {
            FilterInfo filterInfoCopy = filterInfo.copy();
            filterInfoCopy.setThemeId(themeId);
            filterInfoCopy.setId(newId());
            if (scalesGroup != null && scalesGroup.length == sceneList.size()) {
                //时间轴 ms
                int start = filterInfo.getStartTime();  //ms
                int end = filterInfo.getEndTime(); //ms
                int[] scales = getTimeLine(scalesGroup, start, end);
                filterInfoCopy.setLineTime(scales[0], scales[1]);
            }
            // Filter times are ms and are shifted by currentDuration in ms.
            filterInfoCopy.offset(s2ms(currentDuration));
            if (duration <= ms2s(filterInfoCopy.getStartTime())) {
                //需要的时长不足就不添加
                continue;
            }
            if (ms2s(filterInfoCopy.getEndTime()) > duration) {
                filterInfoCopy.setLineTime(filterInfoCopy.getStartTime(), s2ms(duration));
            }
            if (filterInfoCopy.getDuration() < 0.01f) {
                continue;
            }
            paramHandler.getFilterList().add(filterInfoCopy);
        }

        //涂鸦
        for (DoodleInfo doodleInfo : doodleList) {
            DoodleInfo copy = doodleInfo.copy();
            copy.setThemeId(themeId);
            copy.setId();
            if (scalesGroup != null && scalesGroup.length == sceneList.size()) {
                // Doodle timelines are in seconds and use the float overload directly.
                float start = doodleInfo.getTimeLineStart(); //s
                float end = doodleInfo.getTimeLineEnd(); //s
                float[] scales = getTimeLine(scalesGroup, start, end);
                copy.setTimeLine(scales[0], scales[1]);
            }
            copy.offset(currentDuration);
            if (duration <= copy.getTimeLineStart()) {
                //需要的时长不足就不添加
                continue;
            }
            if (copy.getTimeLineEnd() > duration) {
                copy.setTimeLine(copy.getTimeLineStart(), duration);
            }
            if (copy.getDuration() < 0.01f) {
                //小于10ms不添加
                continue;
            }
            paramHandler.getDoodleList().add(copy);
        }

        //MO
        for (MOInfo moInfo : moList) {
            MOInfo copy = moInfo.copy();
            copy.setThemeId(themeId);
            copy.setId(nextId());
            if (scalesGroup != null && scalesGroup.length == sceneList.size()) {
                // MO timelines are int ms, remapped through the int overload.
                int start = moInfo.getTimeLineFrom();
                int end = moInfo.getTimeLineTo();
                int[] scales = getTimeLine(scalesGroup, start, end);
                copy.setTimelineRange(scales[0], scales[1]);
            }
            copy.offset(s2ms(currentDuration));
            if (duration <= ms2s(copy.getTimeLineFrom())) {
                //需要的时长不足就不添加
                continue;
            }
            if (ms2s(copy.getTimeLineTo()) > duration) {
                copy.setTimelineRange(copy.getTimeLineFrom(), s2ms(duration));
            }

            if (copy.getDuration() < 10) {
                continue;
            }
            paramHandler.getMoList().add(copy);
        }

        //粒子
        for (ParticleInfo particleInfo : particleList) {
            ParticleInfo copy = particleInfo.copy();
            copy.setThemeId(themeId);
            copy.setId(nextId());
            if (scalesGroup != null && scalesGroup.length == sceneList.size()) {
                // Particle timelines are taken as floats and remapped through the float overload.
                float start = particleInfo.getTimelineStart();
                float end = particleInfo.getTimelineEnd();
                float[] scales = getTimeLine(scalesGroup, start, end);
                copy.setTimeline(scales[0], scales[1]);
            }
            copy.offset(s2ms(currentDuration));
            if (duration <= copy.getTimelineStart()) {
                //需要的时长不足就不添加
                continue;
            }
            if (copy.getTimelineEnd() > duration) {
                copy.setTimeline(copy.getTimelineStart(), duration);
            }
            if (copy.getDuration() < 0.01f) {
                continue;
            }
            paramHandler.getParticleList().add(copy);
        }
    }

    //特效任意资源绑定画中画
    private void effectBindCollage(int id, CollageInfo pipMediaInfo, ArrayList<ExtEffectInfo> effectInfos) {
        // Finds the first effect whose pipId equals the template collage id and whose start falls
        // in [start, end) of the copy. It points that effect at the copy's media and sets pipId to
        // the copy's id. Because pipId changes, each effect is rebound to at most one copy.
        for (EffectInfo effectInfo : effectInfos) {
            MediaObject pipMediaobject = effectInfo.getPIPMediaobject();
            if (pipMediaobject == null) {
                continue;
            }
            Object tag = effectInfo.getTag();
            if (!(tag instanceof EffectsTag)) {
                continue;
            }
            EffectsTag effectsTag = (EffectsTag) tag;
            if (effectsTag.getPipId() != id) {
                continue;
            }
            if (!(effectInfo.getStartTime() >= ms2s(pipMediaInfo.getStart()) && effectInfo.getStartTime() < ms2s(pipMediaInfo.getEnd()))) {
                continue;
            }
            effectInfo.setPIPMediaobject(pipMediaInfo.getMediaObject());
            effectsTag.setPipId(pipMediaInfo.getId());
            break;
        }
    }

    /**
     * Looks up the template scene whose identifier matches and returns the user scene at the same
     * index; null for an empty id, no match, or an index past the user's list.
     */
    private Scene getBindScene(String id, List<Scene> afterSceneList) {
        if (TextUtils.isEmpty(id) || afterSceneList == null || sceneList == null) {
            return null;
        }
        for (int index = 0; index < sceneList.size(); index++) {
            if (index >= afterSceneList.size()) {
                break;
            }
            if (id.equals(sceneList.get(index).identifier)) {
                return afterSceneList.get(index);
            }
        }
        return null;
    }

    /**
     * @param ms 各场景时长比例
     * @param s  开始 ms
     * @param e  结束 ms
     * @return 调整后的时间轴 ms
     */
    private int[] getTimeLine(float[] ms, int s, int e) {
        // Converts ms to seconds, remaps, and converts back, so results pass through s2ms.
        float start = ms2s(s);
        float end = ms2s(e);
        float[] timeLines = getTimeLine(ms, start, end);
        return new int[]{s2ms(timeLines[0]), s2ms(timeLines[1])};
    }

    /**
     * @param ms 各场景时长比例
     * @param s  s
     * @param e  s
     * @return 调整后的时间轴 s
     */
    private float[] getTimeLine(float[] ms, float s, float e) {
        // Defaults to proportional mode, where offsets inside a scene are multiplied by its scale.
        return getTimeLine(ms, true, s, e);
    }

    /**
     * @param ms       各场景时长比例
     * @param isScales true：特效时间轴按照比例调整
     * @param s        s
     * @param e        s
     * @return 调整后的时间轴 s
     */
    private float[] getTimeLine(float[] ms, boolean isScales, float s, float e) {
        // When the cached spans and scales differ in length, the range is returned unchanged.
        ArrayList<PackTimeLine> timeLine = getTimeList();
        if (timeLine.size() != ms.length) {
            return new float[]{s, e};
        }
        float start = s;
        float end = e;
        // perDuration is the stretched start of scene i: the sum of earlier scene durations times
        // their scales.
        float perDuration = 0;
        float sTime = -1;
        float eTime = -1;
        for (int i = 0; i < timeLine.size(); i++) {
            PackTimeLine packTimeLine = timeLine.get(i);
            float scale = ms[i];
            // The start maps into the first scene that ends after it. For example, spans
            // (0,2),(2,5) with scales 1.5 and 2 and start 1 give 0 + 1*1.5 = 1.5. In the other
            // mode the offset is kept and shifted by the scene's growth: 1 + 2*0.5 = 2.
            if (sTime < 0 && packTimeLine.getLineTo() > start) {
                if (isScales) {
                    sTime = perDuration + (start - packTimeLine.getLineFrom()) * scale;
                } else {
                    sTime = perDuration + start - packTimeLine.getLineFrom() + packTimeLine.getDuration() * (scale - 1);
                }
            }
            // The end maps into the first scene that ends after it. Continuing the example, end 3
            // gives 3 + (3-2)*2 = 5 in proportional mode, or 3 + 1 = 4 in the other mode.
            if (packTimeLine.getLineTo() > end) {
                if (isScales) {
                    eTime = perDuration + (end - packTimeLine.getLineFrom()) * scale;
                } else {
                    eTime = perDuration + end - packTimeLine.getLineFrom();
                }
                break;
            }
            perDuration += packTimeLine.getDuration() * scale;
        }
        // An end at or past the last template scene maps to the total stretched length. A start at
        // or past it leaves sTime at -1.
        if (eTime < 0) {
            eTime = perDuration;
        }
        return new float[]{sTime, eTime};
    }

    /**
     * Field initializers run before this body, so lists absent from a parcel without the version
     * tag stay empty.
     */
    protected MaterialPack(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<MaterialPack> CREATOR = new Creator<MaterialPack>() {
        public MaterialPack createFromParcel(Parcel source) {
            return new MaterialPack(source);
        }

        public MaterialPack[] newArray(int size) {
            return new MaterialPack[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The tag and version go first so readFromParcel can tell this layout from one that starts
        // with width. The write order below must match the read order exactly.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeTypedList(doodleList);
        dest.writeTypedList(moList);
        dest.writeTypedList(particleList);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeTypedList(sceneList);
        dest.writeTypedList(collageList);
        dest.writeTypedList(filterList);
        dest.writeTypedList(effectList);
        dest.writeTypedList(stickerList);
        dest.writeTypedList(wordInfoList);
    }
}
