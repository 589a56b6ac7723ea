/*
 * Holds a template scene plus lists of overlay materials and replays copies of them onto a
 * ParamHandler track and a target scene. themeHead and themeFoot copy the template scene, mark it
 * with a theme id and theme type, and keep material times at their template values; themeApply
 * instead reuses an existing scene and stretches material times by the ratio of the two scene
 * durations. Every copy gets a theme id from getThemeId, built from markId and the scene
 * identifier, plus a fresh item id. Each copy is shifted by the offset, clipped at tailTime, and
 * dropped when it ends up shorter than about 10 ms. The add methods fill the lists before any of
 * these calls, and writeToParcel and readFromParcel must keep the same field order.
 */
package com.pelvovik.model.theme;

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
import com.vecore.base.http.MD5;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.EffectInfo;
import com.vecore.models.MaskObject;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.Transition;
import com.vecore.models.VisualFilterConfig;
import com.vecore.models.internal.SimpleAnimation;

import java.util.ArrayList;
import java.util.List;

import app.edit.data.ParamHandler;

import app.media.TimeUtils;

/**
 * theme
 */

public class MaterialPackItem implements Parcelable {


    /**
     * Template scene; themeHead and themeFoot copy it, sceneResources reads its background,
     * transition and first media, and its duration is the divisor in themeApply.
     */
    private Scene scene;
    /**
     * Used here only as input to markId and through getTimeLine.
     */
    private PackTimeLine timeLine;

    /**
     * Pack size; sceneResources uses width/height with the show rect to get the scene aspect ratio
     * when fitting the main media.
     */
    private float width;
    private float height;

    /**
     * 自动生成
     */
    private String markId;

    /**
     * 主题需要的素材
     */
    private ArrayList<CollageInfo> collageList = new ArrayList<>();
    /**
     * Each list holds template items whose times are relative to the template scene; addResources
     * never changes them and only adds modified copies to the track.
     */
    private ArrayList<FilterInfo> filterList = new ArrayList<>();
    private ArrayList<ExtEffectInfo> effectList = new ArrayList<>();
    private ArrayList<StickerInfo> stickerList = new ArrayList<>();
    private ArrayList<WordInfoExt> wordInfoList = new ArrayList<>();
    private ArrayList<DoodleInfo> doodleList = new ArrayList<>();
    private ArrayList<MOInfo> moList = new ArrayList<>();
    private ArrayList<ParticleInfo> particleList=new ArrayList<>();

    /**
     * markId is the MD5 of the summed hash codes (int overflow just wraps), so it stays fixed for
     * this instance; a null scene or timeLine throws here.
     */
    public MaterialPackItem(Scene scene, PackTimeLine timeLine, float width, float height) {
        this.width = width;
        this.height = height;
        this.scene = scene;
        this.timeLine = timeLine;
        markId = MD5.getMD5(String.valueOf(scene.hashCode() + timeLine.hashCode()));
    }


    /**
     * 添加道具素材到轨道
     */
    private void addResources(ParamHandler mAddTrackData, Scene targetScene, float tailTime, float offsetTime, float duration) {
        // The generated identifier is written back onto the target scene, so later getThemeId
        // calls for the same scene give the same theme id.
        if (TextUtils.isEmpty(targetScene.identifier))
            targetScene.identifier = "scene_" + TimeUtils.generateIdentifier();
        int themeId = getThemeId(targetScene.identifier);
        sceneResources(this.scene, targetScene, themeId);

        // Collects only the effect copies that survive clipping, so effectBindCollage can move
        // their PIP binding to the copied collages below.
        ArrayList<ExtEffectInfo> exts = new ArrayList<>();
        for (ExtEffectInfo source : effectList) {
            ExtEffectInfo target = source.copy();
            EffectsTag effectsTag;
            // Effects without an EffectsTag get a new one so the theme id and new id have
            // somewhere to live.
            Object o = target.getTag();
            if (o instanceof EffectsTag)
                effectsTag = (EffectsTag) o;
            else {
                effectsTag = new EffectsTag("", "无效果", null, TimeUtils.generateId());
                target.setTag(effectsTag);
            }
            effectsTag.setThemeId(themeId);
            //新的ID
            effectsTag.setId(TimeUtils.generateEffectId());
            // Times are in seconds: a source range of 1 to 2 s with duration 1.5 and offset 10
            // becomes 1.5 to 3 s, then 11.5 to 13 s.
            target.setTimelineRange(source.getStartTime() * duration, source.getEndTime() * duration);
            target.offset(offsetTime);
            // A copy starting at or after tailTime is skipped; one that crosses it is cut, so with
            // tailTime 12.5 the range above becomes 11.5 to 12.5 s.
            if (tailTime <= target.getStartTime()) {
                continue;
            }
            if (target.getEndTime() > tailTime)
                target.setTimelineRange(target.getStartTime(), tailTime);
            // Ranges shorter than 0.01 s are dropped before they reach the track.
            if ((target.getEndTime() - target.getStartTime()) < 10f / 1000f)
                continue;
            exts.add(target);
            // The same object stays in exts, so the rebinding done later in the collage loop
            // changes the effect already handed to the track.
            mAddTrackData.addEffect(target);

        }

        // Collage times come from the source media object's timeline; the copy is not clipped at
        // tailTime, and the length test uses <= rather than <.
        for (CollageInfo source : collageList) {
            CollageInfo colTarget = source.copy();
            colTarget.setThemeId(themeId);
            colTarget.setId(TimeUtils.generateId());
            MediaObject mediaObject = source.getMediaObject();
            colTarget.updateLineTime(mediaObject.getTimelineFrom() * duration, mediaObject.getTimelineTo() * duration);
            colTarget.offset(offsetTime);
            if (colTarget.getMediaObject().getDuration() <= 10f / 1000f)
                continue;
            // Must run before addCollage so that effects bound to the original collage point at
            // this copy's media object and id.
            effectBindCollage(source.getId(), colTarget, exts);
            mAddTrackData.addCollage(colTarget, false);

            // Only collages bound to a scene are snapped and rebound to the target scene.
            if (TextUtils.isEmpty(source.getBindSceneId()))
                continue;
            float sceneDuration = targetScene.getDuration();
            // When the scaled length is within 10 ms of the target scene length, the collage is
            // stretched to exactly cover the scene from offsetTime.
            if (Math.abs(colTarget.getMediaObject().getDuration() - sceneDuration) < 10f / 1000f) {
                colTarget.updateLineTime(offsetTime, sceneDuration + offsetTime);
            }
            colTarget.setBindScene(targetScene);
        }

        // Word times are whole milliseconds (the int cast drops fractions), which is why they are
        // compared through toSeconds and the minimum length is 10.
        for (WordInfoExt source : wordInfoList) {
            WordInfoExt target = source.copy();
            target.setThemeId(themeId);
            target.setId(TimeUtils.generateEffectId());
            target.setTimeline((int) (source.getStart() * duration), (int) (source.getEnd() * duration));
            target.offset(offsetTime);

            if (tailTime <= TimeUtils.toSeconds(target.getStart())) {
                continue;
            }
            if (TimeUtils.toSeconds(target.getEnd()) > tailTime)
                target.setTimeline(target.getStart(), TimeUtils.toMillis(tailTime));
            int targetDuration = target.getDuration();
            //小于10ms 过滤
            if (targetDuration < 10)
                continue;
            mAddTrackData.addWordInfo(target, Boolean.FALSE);
        }

        // Sticker times are in milliseconds, so the offset is converted with toMillis before
        // shifting.
        for (StickerInfo source : stickerList) {
            StickerInfo target = source.copy();
            target.setThemeId(themeId);
            target.setId(TimeUtils.generateEffectId());
            target.setTimelineRange((long) (source.getStart() * duration), (long) (source.getEnd() * duration));
            target.offset(TimeUtils.toMillis(offsetTime));


            if (tailTime <= TimeUtils.toSeconds(target.getStart())) {
                continue;
            }
            if (TimeUtils.toSeconds(target.getEnd()) > tailTime)
                target.setTimelineRange(target.getStart(), TimeUtils.toMillis(tailTime));
            long targetDuration = target.getDuration();
            //小于10ms 过滤
            if (targetDuration < 10)
                continue;
            mAddTrackData.addSticker(target, false);
        }

        // Filter start and end are set as milliseconds, but the length test compares getDuration
        // against 0.01, the same limit as the seconds-based items.
        for (FilterInfo source : filterList) {
            FilterInfo target = source.copy();
            target.setThemeId(themeId);
            target.setId(TimeUtils.generateEffectId());
            target.setLineTime((int) (source.getStartTime() * duration), (int) (source.getEndTime() * duration));
            target.offset(TimeUtils.toMillis(offsetTime));


            if (tailTime <= TimeUtils.toSeconds(target.getStartTime())) {
                continue;
            }
            if (TimeUtils.toSeconds(target.getEndTime()) > tailTime)
                target.setLineTime(target.getStartTime(), TimeUtils.toMillis(tailTime));
            float targetDuration = target.getDuration();
            //小于10ms 过滤
            if (targetDuration < 10f / 1000f)
                continue;
            mAddTrackData.addFilter(target);
        }

        // Doodle times stay in seconds like the effects, so offset and tailTime are used
        // unconverted.
        for (DoodleInfo source : doodleList) {
            DoodleInfo target = source.copy();
            target.setThemeId(themeId);
            target.setId();
            target.setTimeLine(source.getTimeLineStart() * duration, source.getTimeLineEnd() * duration);
            target.offset(offsetTime);


            if (tailTime <= target.getTimeLineStart()) {
                continue;
            }
            if (target.getTimeLineEnd() > tailTime)
                target.setTimeLine(target.getTimeLineStart(), tailTime);
            float targetDuration = target.getDuration();
            //小于10ms 过滤
            if (targetDuration < 10f / 1000f)
                continue;
            mAddTrackData.addDoodle(target, false);
        }

        // MO items follow the sticker steps, with millisecond long times and a 10 ms minimum
        // length.
        for (MOInfo source : moList) {
            MOInfo target = source.copy();
            target.setThemeId(themeId);
            target.setId(TimeUtils.generateId());
            target.setTimelineRange((long) (source.getTimeLineFrom() * duration), (long) (source.getTimeLineTo() * duration));
            target.offset(TimeUtils.toMillis(offsetTime));


            if (tailTime <= TimeUtils.toSeconds(target.getTimeLineFrom())) {
                continue;
            }
            if (TimeUtils.toSeconds(target.getTimeLineTo()) > tailTime)
                target.setTimelineRange(target.getTimeLineFrom(), TimeUtils.toMillis(tailTime));
            long targetDuration = target.getDuration();
            //小于10ms 过滤
            if (targetDuration < 10)
                continue;
            mAddTrackData.addMoInfo(target, false);
        }

        // Particles go through the same copy, scale, shift, clip and minimum-length steps as the
        // other lists.
        for (ParticleInfo source : particleList) {
            ParticleInfo target = source.copy();
            target.setThemeId(themeId);
            target.setId(TimeUtils.generateId());
            target.setTimeline(source.getTimelineStart() * duration, source.getTimelineEnd() * duration);
            target.offset(TimeUtils.toMillis(offsetTime));


            if (tailTime <= target.getTimelineStart()) {
                continue;
            }
            if (target.getTimelineEnd() > tailTime)
                target.setTimeline(target.getTimelineStart(), tailTime);
            float targetDuration = target.getDuration();
            //小于10ms 过滤
            if (targetDuration < 10f / 1000f)
                continue;
            mAddTrackData.addParticle(target, false);
        }
    }

    /**
     * 把绑定在原画中画上的特效改绑到复制后的画中画
     */
    private void effectBindCollage(int source, CollageInfo newCol, ArrayList<ExtEffectInfo> exts) {
        // Rebinds at most one effect per call: the first kept effect that has a PIP media object,
        // an EffectsTag whose pipId equals the original collage id, and a start within the copy's
        // [start, end) range in seconds.
        for (ExtEffectInfo ext : exts) {
            if (ext.getPIPMediaobject() == null)
                continue;
            Object tag = ext.getTag();
            if (!(tag instanceof EffectsTag))
                continue;
            EffectsTag effectsTag = (EffectsTag) tag;
            if (effectsTag.getPipId() != source)
                continue;

            if (ext.getStartTime() >= TimeUtils.toSeconds(newCol.getStart()) &&
                    ext.getStartTime() < TimeUtils.toSeconds(newCol.getEnd())) {

                // After this the effect's pipId holds the new collage id, so the original id no
                // longer matches it for later collages.
                ext.setPIPMediaobject(newCol.getMediaObject());
                effectsTag.setPipId(newCol.getId());
                break;
            }
        }
    }

    /**
     * Copies scene-level settings (tag theme id, background, transition) and the first media's
     * animation, mask, chroma key, alpha, effects, filters, placement and angle from the template
     * scene onto the target.
     */
    private void sceneResources(Scene source, Scene target, int themeId) {
        Object tag = target.getTag();
        // A target tag of some other type is left as it is and gets no theme id.
        if (tag == null) {
            ExtSceneParam extSceneParam = new ExtSceneParam();
            target.setTag(extSceneParam);
            extSceneParam.setThemeId(themeId);
        } else if (tag instanceof ExtSceneParam) {
            ((ExtSceneParam) tag).setThemeId(themeId);
        }


        // A background media is copied, and its VideoOb tag carries the theme id; a missing tag is
        // replaced by a VideoOb built from the media path.
        MediaObject bgSource = source.getBackground();
        if (bgSource != null) {

            MediaObject background = bgSource.copy();
            VideoOb videoOb;
            if (background.getTag() instanceof VideoOb)
                videoOb = (VideoOb) background.getTag();
            else {
                videoOb = VideoOb.createVideoOb(background.getMediaPath());
                background.setTag(videoOb);
            }
            videoOb.setThemeId(themeId);
            target.setBackground(background);


        } else {
            // With no background media, the colour is copied only when it equals -0x1000000; any
            // other value leaves the target background unchanged.
            int color = source.getBackgroundColor();
            if (-0x1000000 == color) {
                target.setBackground(color);
            }
        }

        // The transition is copied and tagged with the theme id, creating a TransitionTagInfo when
        // the copy has none.
        Transition transitionSource = source.getTransition();
        if (transitionSource != null) {
            Transition transitionTarget = transitionSource.copy();
            TransitionTagInfo transitionTagInfo;
            if (transitionTarget.getTag() instanceof TransitionTagInfo)
                transitionTagInfo = (TransitionTagInfo) transitionTarget.getTag();
            else {
                transitionTagInfo = new TransitionTagInfo();
                transitionTarget.setTag(transitionTagInfo);
            }
            transitionTagInfo.setThemeId(themeId);
            target.setTransition(transitionTarget);
        }


        // Both scenes must have at least one media; the null check returns early only when a first
        // entry is null.
        MediaObject mainMediaSource = source.getAllMedia().get(0);
        MediaObject mainMediaTarget = target.getAllMedia().get(0);
        if (null == mainMediaSource || null == mainMediaTarget)
            return;
        VideoOb targetVideoOb;
        if (mainMediaTarget.getTag() instanceof VideoOb)
            targetVideoOb = (VideoOb) mainMediaTarget.getTag();
        else {
            // Fallback tag built from the target's trim start and end, passed three times.
            targetVideoOb = new VideoOb(mainMediaTarget.getTrimStart(), mainMediaTarget.getTrimEnd(),
                    mainMediaTarget.getTrimStart(), mainMediaTarget.getTrimEnd(),
                    mainMediaTarget.getTrimStart(), mainMediaTarget.getTrimEnd(),
                    0, null, 1);
            mainMediaTarget.setTag(targetVideoOb);
        }

        VideoOb sourceVideoOb = null;
        if (mainMediaSource.getTag() instanceof VideoOb) {
            sourceVideoOb = (VideoOb) mainMediaSource.getTag();
        }
        // Slot 1 pairs with the in-animation info and slot 2 with the out-animation info.
        SimpleAnimation inV = mainMediaSource.getAnimation(1);

        if (inV != null) {
            if (null != sourceVideoOb) {
                AnimInfo source1 = sourceVideoOb.getInAnimInfo();
                if (source1 != null) {
                    // The theme id is written onto the template's own AnimInfo before it is
                    // copied, so the template object changes too.
                    source1.setThemeId(themeId);
                    targetVideoOb.setInAnimInfo(source1.copy());

                }
                AnimInfo groupAnimInfo = sourceVideoOb.getGroupAnimInfo();
                if (groupAnimInfo != null) {
                    groupAnimInfo.setThemeId(themeId);
                    targetVideoOb.setGroupAnimInfo(groupAnimInfo.copy());
                }
            }
            // The animation id and duration are applied even when the source has no VideoOb to
            // copy info from.
            mainMediaTarget.setAnimation_2(1, inV.getAnimId(), inV.getDuration());
        }

        SimpleAnimation outV = mainMediaSource.getAnimation(2);
        if (outV != null) {
            if (null != sourceVideoOb) {
                AnimInfo source1 = sourceVideoOb.getOutAnimInfo();
                if (source1 != null) {
                    source1.setThemeId(themeId);
                    targetVideoOb.setOutAnimInfo(source1.copy());

                }
            }
            mainMediaTarget.setAnimation_2(2, outV.getAnimId(), outV.getDuration());
        }


        MaskObject maskObject = mainMediaSource.getMaskObject();
        if (maskObject != null) {
            mainMediaTarget.setMaskObject(maskObject.copy());
        }

        VisualFilterConfig.ChromaKey chromaKey = mainMediaSource.getChromaKey();
        if (chromaKey != null) {
            mainMediaTarget.setChromaKey(chromaKey.copy());
        }

        mainMediaTarget.setAlpha(mainMediaSource.getAlpha());

        ArrayList<EffectInfo> sourceEffectInfos = mainMediaSource.getEffectInfos();

        // Effects are deep-copied into a new list only when the source has some; an empty source
        // leaves the target's effects unchanged.
        if (sourceEffectInfos.size() > 0) {

            ArrayList<EffectInfo> effectInfos = new ArrayList<>();
            for (EffectInfo effectInfo : sourceEffectInfos) {
                effectInfos.add(effectInfo.copy());
            }
            mainMediaTarget.setEffectInfos(effectInfos);
        }

        List<VisualFilterConfig> filterList = mainMediaSource.getFilterList();

        if (filterList.size() > 0) {

            for (VisualFilterConfig visualFilterConfig : filterList) {
                // A filter rejected with InvalidArgumentException is skipped and the loop goes on
                // with the next one.
                try {
                    mainMediaTarget.changeFilter(visualFilterConfig.copy());
                } catch (InvalidArgumentException e) {
                }
            }
        }


        RectF showRectF = mainMediaSource.getShowRectF();

        // Aspect ratio of the show rect in pack pixels; with width 1080, height 1920 and a full
        // 0..1 rect, sceneRatio is 0.5625.
        float sceneRatio = (width * showRectF.width()) / (height * showRectF.height());
        //满裁
        RectF mediaClipRectF = mainMediaTarget.getClipRectF();
        float targetRatio;

        // The media's own width/height ratio is used when there is no clip rect; otherwise the
        // clip rect's ratio.
        if (mediaClipRectF.isEmpty()) {
            targetRatio = (mainMediaTarget.getWidth() * 1.0f) / mainMediaTarget.getHeight();
        } else {
            targetRatio = mediaClipRectF.width() / mediaClipRectF.height();
        }


        float wScale;//宽放大倍数
        float hScale;//高放大倍数
        // Scales the side where the media is relatively larger so it fills the rect: a 1920x1080
        // media (ratio 1.778) against 0.5625 gives wScale about 3.16 and hScale 1.
        if (targetRatio > sceneRatio) {
            wScale = targetRatio / sceneRatio;
            hScale = 1;

        } else {

            wScale = 1;
            hScale = sceneRatio / targetRatio;
        }

        float scaleW = showRectF.width() * wScale / 2f;
        float scaleH = showRectF.height() * hScale / 2f;

        // The rect keeps the source center, so the example gives about -1.08 to 2.08 horizontally
        // and 0 to 1 vertically, spilling past both sides.
        RectF targetRectF = new RectF(showRectF.centerX() - scaleW, showRectF.centerY() - scaleH,
                showRectF.centerX() + scaleW, showRectF.centerY() + scaleH);
        mainMediaTarget.setShowRectF(targetRectF);
        mainMediaTarget.setShowAngle(mainMediaSource.getShowAngle());

    }


    /**
     * The add methods append without checking for duplicates, and list order is the order
     * addResources sends items to the track.
     */
    public void addCollage(CollageInfo info) {
        collageList.add(info);
    }

    public void addFilter(FilterInfo info) {
        filterList.add(info);
    }

    public void addEffect(ExtEffectInfo info) {
        effectList.add(info);
    }

    public void addWordInfo(WordInfoExt wordInfoExt) {
        wordInfoList.add(wordInfoExt);
    }

    public void addSticker(StickerInfo info) {
        stickerList.add(info);
    }

    public void addDoodle(DoodleInfo info) {
        doodleList.add(info);
    }

    public void addMoInfo(MOInfo info) {
        moList.add(info);
    }

    public PackTimeLine getTimeLine() {
        return timeLine;
    }

    public void addParticle(ParticleInfo source) {
        particleList.add(source);
    }


    /**
     * The same markId and scene identifier always give the same int, so scenes copied from one
     * pack with the same identifier share a theme id.
     */
    public int getThemeId(String id) {

        return (markId + id).hashCode();
    }


    /**
     * 生成片尾场景
     */
    public Scene themeFoot(ParamHandler mAddTrackData, float tailTime, float offset) {

        // Ending scene: the template copy is tagged with theme type 2, and material times stay at
        // template values (scale 1) shifted by offset.
        Scene targetScene = scene.copy();

        if (TextUtils.isEmpty(targetScene.identifier))
            targetScene.identifier = "scene_" + TimeUtils.generateIdentifier();
        int id = getThemeId(targetScene.identifier);

        Object tag = targetScene.getTag();
        if (tag == null) {
            ExtSceneParam extSceneParam = new ExtSceneParam();
            targetScene.setTag(extSceneParam);
            extSceneParam.setThemeId(id);
            extSceneParam.setThemeType(2);
        } else if (tag instanceof ExtSceneParam) {
            ExtSceneParam extSceneParam = (ExtSceneParam) tag;
            extSceneParam.setThemeId(id);
            extSceneParam.setThemeType(2);
        }
        // addResources finds the identifier already set and runs sceneResources from the template
        // onto this copy.
        addResources(mAddTrackData, targetScene, tailTime, offset, 1);


        return targetScene;
    }


    /**
     * 生成片头场景
     */
    public Scene themeHead(ParamHandler mAddTrackData, float tailTime) {
        // Opening scene: like themeFoot but with theme type 1 and no offset, so materials start at
        // time zero.
        Scene targetScene = scene.copy();

        if (TextUtils.isEmpty(targetScene.identifier))
            targetScene.identifier = "scene_" + TimeUtils.generateIdentifier();
        int id = getThemeId(targetScene.identifier);

        Object tag = targetScene.getTag();
        if (tag == null) {
            ExtSceneParam extSceneParam = new ExtSceneParam();
            targetScene.setTag(extSceneParam);
            extSceneParam.setThemeId(id);
            extSceneParam.setThemeType(1);
        } else if (tag instanceof ExtSceneParam) {
            ExtSceneParam extSceneParam = (ExtSceneParam) tag;
            extSceneParam.setThemeId(id);
            extSceneParam.setThemeType(1);
        }


        addResources(mAddTrackData, targetScene, tailTime, 0, 1);


        return targetScene;
    }


    /**
     * Applies the pack to an existing scene; it does nothing when either scene is null.
     */
    public void themeApply(ParamHandler mAddTrackData, Scene targetScene, float tailTime, float offset) {
        if (null == scene || targetScene == null)
            return;
        if (TextUtils.isEmpty(targetScene.identifier))
            targetScene.identifier = "scene_" + TimeUtils.generateIdentifier();
        int themeId = getThemeId(targetScene.identifier);

        sceneResources(this.scene, targetScene, themeId);

        // Scale factor for material times: a 6 s target with a 3 s template gives 2, so an item at
        // 1 to 2 s is placed at 2 to 4 s before the offset.
        float duration = targetScene.getDuration() / this.scene.getDuration();
        addResources(mAddTrackData, targetScene, tailTime, offset, duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match readFromParcel exactly; adding a field means changing both
        // methods in the same position.
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);
        dest.writeString(this.markId);
        dest.writeParcelable(this.scene, flags);
        dest.writeParcelable(this.timeLine, flags);
        dest.writeTypedList(this.collageList);
        dest.writeTypedList(this.filterList);
        dest.writeTypedList(this.effectList);
        dest.writeTypedList(this.stickerList);
        dest.writeTypedList(this.wordInfoList);
        dest.writeTypedList(this.doodleList);
        dest.writeTypedList(this.moList);
        dest.writeTypedList(this.particleList);
    }

    /**
     * Replaces every list with a newly created one, dropping whatever the instance held before.
     */
    public void readFromParcel(Parcel source) {
        this.width = source.readFloat();
        this.height = source.readFloat();
        this.markId = source.readString();
        this.scene = source.readParcelable(Scene.class.getClassLoader());
        this.timeLine = source.readParcelable(PackTimeLine.class.getClassLoader());
        this.collageList = source.createTypedArrayList(CollageInfo.CREATOR);
        this.filterList = source.createTypedArrayList(FilterInfo.CREATOR);
        this.effectList = source.createTypedArrayList(ExtEffectInfo.CREATOR);
        this.stickerList = source.createTypedArrayList(StickerInfo.CREATOR);
        this.wordInfoList = source.createTypedArrayList(WordInfoExt.CREATOR);
        this.doodleList = source.createTypedArrayList(DoodleInfo.CREATOR);
        this.moList = source.createTypedArrayList(MOInfo.CREATOR);
        this.particleList = source.createTypedArrayList(ParticleInfo.CREATOR);

    }

    /**
     * Used only by CREATOR to rebuild an instance from a parcel.
     */
    protected MaterialPackItem(Parcel in) {
        readFromParcel(in);

    }

    /**
     * Required Parcelable factory; createFromParcel goes through the protected constructor and
     * readFromParcel.
     */
    public static final Creator<MaterialPackItem> CREATOR = new Creator<MaterialPackItem>() {
        @Override
        public MaterialPackItem createFromParcel(Parcel source) {
            return new MaterialPackItem(source);
        }

        @Override
        public MaterialPackItem[] newArray(int size) {
            return new MaterialPackItem[size];
        }
    };
}
