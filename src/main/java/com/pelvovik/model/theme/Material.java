/*
 * Applies one theme's material templates to an editing project held in a ParamHandler. theme lays
 * head, body and foot packs over the scenes, and addScene, deleteScene, modifyScene and splitScene
 * keep the theme's items in step when scenes change. The items this class puts into the handler
 * carry themeId, or an EffectsTag holding it, and that id is how later calls find, remove, cut or
 * rescale them. Each public scene method except splitScene ends by calling addGlobalMaterial,
 * which removes this theme's global items and adds fresh copies sized to the current track length.
 * The templates and packs are written to and read from a Parcel in one fixed, versioned order.
 */
package com.pelvovik.model.theme;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.doodle.DoodleInfo;
import com.vecore.models.EffectInfo;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.edit.data.ParamHandler;

import app.media.TimeUtils;

/**
 * Templates and packs are filled in through the add methods before theme is called, and list order
 * matters: packs are applied in the order they were added.
 */
public class Material implements Parcelable {
    /**
     * Marker written before the version, so readFromParcel can tell the current layout from an
     * older one that begins directly with themeDuration.
     */
    private static final String VER_TAG = "Material";
    private static final int VER = 1;
    /**
     * Length in seconds of one theme cycle. addGlobalMaterial repeats body collages every
     * themeDuration and shifts foot collages to themeDuration before the track end.
     */
    private float themeDuration;
    /**
     * Written onto every item this class inserts, and the key later used to find, remove, cut or
     * rescale those items.
     */
    private int themeId;
    /**
     * Body packs, applied to the scenes in rotation by theme and addScene.
     */
    private ArrayList<MaterialPackItem> packList = new ArrayList<>();
    /**
     * Collage templates that are repeated once per theme cycle across the body of the track,
     * stopping where the foot section begins.
     */
    private ArrayList<CollageInfo> collageList = new ArrayList<>();

    /**
     * Templates that keep their own start and are stretched to the track end. Effects keep their
     * theme id inside an EffectsTag, not on the item itself.
     */
    private ArrayList<ExtEffectInfo> effectList = new ArrayList<>();
    private ArrayList<FilterInfo> filterList = new ArrayList<>();
    private ArrayList<StickerInfo> stickerList = new ArrayList<>();
    private ArrayList<WordInfoExt> wordInfoList = new ArrayList<>();

    /**
     * Sound templates that are looped back to back until the track end.
     */
    private ArrayList<SoundInfo> soundList = new ArrayList<>();
    /**
     * The summed timeline durations of the head and foot packs give the head and foot times that
     * the public scene methods pass to addGlobalMaterial. The matching collage lists are placed
     * once, at the start and near the end.
     */
    private ArrayList<MaterialPackItem> headPackList = new ArrayList<>();
    private ArrayList<CollageInfo> headCollageList = new ArrayList<>();
    private ArrayList<MaterialPackItem> footPackList = new ArrayList<>();
    private ArrayList<CollageInfo> footCollageList = new ArrayList<>();

    public Material(float duration, int id) {
        this.themeDuration = duration;
        this.themeId = id;
    }

    /**
     * 添加主题的全局素材
     *
     * @param fromTime 片头时长
     * @param duration 片尾时长
     * @param toTime   轨道总时长
     */
    private void addGlobalMaterial(ParamHandler paramHandler, float fromTime, float duration, float toTime) {
        // Collage copies are gathered here so that body, head and foot collages are all handed to
        // paramHandler together, after the removal pass below.
        ArrayList<CollageInfo> collageInfos = new ArrayList<>();
        // Every kind follows the same pattern: remove whatever carries this themeId, then add
        // fresh copies. Calling this again after a length change therefore replaces the earlier
        // items instead of stacking duplicates.
        Iterator<CollageInfo> iterator = paramHandler.getCollageList().iterator();
        while (iterator.hasNext()) {
            CollageInfo next = iterator.next();
            if (next.getThemeId() == this.themeId) {
                iterator.remove();
            }
        }
        if (collageList.size() > 0) {
            for (CollageInfo info : collageList) {
                int count = 0;
                // Worked case: themeDuration 10, a template starting at 1 s, fromTime 2, duration
                // 3 and toTime 35 give a limit of 32. Counts 0, 1 and 2 test 3, 13 and 23 and
                // pass, while count 3 tests 33 and stops. The result is three copies offset by 2,
                // 12 and 22 s.
                while (themeDuration * count + TimeUtils.msToSeconds(info.getStart()) + fromTime < toTime - duration) {
                    CollageInfo copyInfo = info.copy();
                    copyInfo.setThemeId(themeId);
                    // Each repeat gets its own id so the copies can be told apart, while the
                    // shared themeId lets the removal pass collect all of them later.
                    copyInfo.setId(TimeUtils.generateId());
                    copyInfo.offset(fromTime + themeDuration * count);
                    // A repeat that would run past the start of the foot section is cut to end
                    // there. toTime - duration is that boundary in seconds, converted to
                    // milliseconds for the comparison.
                    if (copyInfo.getEnd() > TimeUtils.secondsToMs(toTime - duration)) {
                        copyInfo.updateLineTime(TimeUtils.msToSeconds(copyInfo.getStart()), toTime - duration);
                    }

                    collageInfos.add(copyInfo);
                    count++;
                }
            }
        }
//字幕
        Iterator<WordInfoExt> wordInfoIterator = paramHandler.getWordInfoList().iterator();
        while (wordInfoIterator.hasNext()) {
            WordInfoExt wordInfo = wordInfoIterator.next();
            if (wordInfo.getThemeId() == this.themeId) {
                wordInfoIterator.remove();
            }
        }
        if (wordInfoList.size() > 0) {
            for (WordInfoExt wordInfo : wordInfoList) {
                WordInfoExt copy = wordInfo.copy();
                copy.setThemeId(themeId);
                copy.setId(TimeUtils.nextId());
                // Only the end changes. The subtitle keeps its template start and now lasts to the
                // end of the whole track, foot included, with toTime converted to milliseconds.
                copy.setTimeline(copy.getTimeLineFrom(), TimeUtils.secondsToMs(toTime));
                paramHandler.addWordInfo(copy, false);
            }
        }
//贴纸
        Iterator<StickerInfo> iteratorSticker = paramHandler.getStickerList().iterator();
        while (iteratorSticker.hasNext()) {
            StickerInfo stickerInfo = iteratorSticker.next();
            if (stickerInfo.getThemeId() == this.themeId) {
                iteratorSticker.remove();
            }
        }
        if (stickerList.size() > 0) {
            for (StickerInfo sticker : stickerList) {
                // Stickers, like subtitles and filters, keep their start and are stretched to
                // toTime.
                StickerInfo copy = sticker.copy();
                copy.setThemeId(themeId);
                copy.setId(TimeUtils.nextId());
                copy.setTimelineRange(copy.getTimeLineFrom(), TimeUtils.secondsToMs(toTime));
                paramHandler.addSticker(copy, false);
            }
        }
//滤镜
        Iterator<FilterInfo> filterInfoIterator = paramHandler.getFilterList().iterator();

        while (filterInfoIterator.hasNext()) {
            FilterInfo filterInfo = filterInfoIterator.next();
            if (filterInfo.getThemeId() == this.themeId) {
                filterInfoIterator.remove();
            }
        }
        if (filterList.size() > 0) {
            for (FilterInfo filter : filterList) {
                FilterInfo copy = filter.copy();
                copy.setThemeId(themeId);
                copy.setId(TimeUtils.nextId());
                copy.setLineTime(copy.getStartTime(), TimeUtils.secondsToMs(toTime));
                paramHandler.addFilter(copy);
            }
        }
//特效
        Iterator<ExtEffectInfo> effectInfoIterator = paramHandler.getEffectList().iterator();
        while (effectInfoIterator.hasNext()) {
            ExtEffectInfo effectInfo = effectInfoIterator.next();
            // Effects have no themeId field of their own. Only an effect whose tag is an
            // EffectsTag can belong to a theme, and effects with any other tag are left alone.
            EffectsTag effectsTag = null;
            if (effectInfo.getTag() instanceof EffectsTag) {
                effectsTag = (EffectsTag) effectInfo.getTag();
            }
            if (effectsTag != null && effectsTag.getThemeId() == this.themeId) {
                effectInfoIterator.remove();
            }
        }
        if (effectList.size() > 0) {
            for (ExtEffectInfo effect : effectList) {
                ExtEffectInfo copy = effect.copy();
                EffectsTag tag;
                // A template without an EffectsTag gets a new one here, because the theme id must
                // live in the tag for this method and for delete, split and modify to find the
                // copy later.
                if (copy.getTag() instanceof EffectsTag) {
                    tag = (EffectsTag) copy.getTag();
                } else {
                    tag = new EffectsTag("", "无效果", null, TimeUtils.generateId());
                    copy.setTag(tag);
                }
                tag.setThemeId(themeId);
                tag.setId(TimeUtils.nextId());
                // Unlike the other kinds, the effect range is given in seconds, so toTime is
                // passed without conversion.
                copy.setTimelineRange(copy.getStartTime(), toTime);
                paramHandler.addEffect(copy);
            }
        }
//片头贴画
        if (headCollageList.size() > 0) {
            for (CollageInfo collageInfo : headCollageList) {
                // Head collages are added once, at the times the template already holds.
                CollageInfo copy = collageInfo.copy();
                copy.setThemeId(themeId);
                copy.setId(TimeUtils.generateId());
                collageInfos.add(copy);
            }
        }
//片尾贴画
        if (footCollageList.size() > 0) {
            for (CollageInfo collageInfo : footCollageList) {
                CollageInfo copy = collageInfo.copy();
                copy.setThemeId(themeId);
                copy.setId(TimeUtils.generateId());
                // Foot collages are shifted by toTime minus themeDuration. With a 30 s track and a
                // 10 s theme cycle, a template at 1 s lands at 21 s.
                copy.offset(toTime - this.themeDuration);
                collageInfos.add(copy);
            }
        }
        // All collage copies go in at this point, after the removal pass at the top, so this
        // theme's body, head and foot collages are replaced together.
        if (collageInfos.size() > 0) {
            for (CollageInfo info : collageInfos) {
                paramHandler.addCollage(info, false);
            }
        }

        Iterator<SoundInfo> iteratorSound = paramHandler.getSoundList().iterator();
        while (iteratorSound.hasNext()) {
            SoundInfo sound = iteratorSound.next();
            if (sound.getThemeId() == this.themeId) {
                iteratorSound.remove();
            }
        }
        // Copies are appended directly to the handler's own sound list rather than through an add
        // method on the handler.
        ArrayList<SoundInfo> list = paramHandler.getSoundList();
        if (soundList.size() > 0) {
            for (SoundInfo sound : soundList) {
                float duration1 = sound.getDuration();
                // The template's own range is reset to one duration from its start before copying,
                // so every copy begins with the same single-loop length.
                sound.setLineTime(sound.getStart(), sound.getStart() + TimeUtils.secondsToMs(duration1));
                int time = 0;
                // Worked case: a 4 s sound starting at 0 with toTime 10 tests 0, 4 and 8 and
                // passes each time, then stops at 12. This makes three copies offset by 0, 4 and 8
                // s, and the third is clipped from 12 s down to 10 s below.
                while (TimeUtils.msToSeconds(sound.getStart()) + time * duration1 < toTime) {
                    SoundInfo copySound = sound.copy();
                    copySound.setThemeId(themeId);
                    copySound.offset(TimeUtils.secondsToMs(time * duration1));
                    copySound.setId(TimeUtils.generateId());
                    if (copySound.getEnd() > TimeUtils.secondsToMs(toTime)) {
                        copySound.setLineTime(copySound.getStart(), TimeUtils.secondsToMs(toTime));
                    }

                    list.add(copySound);
                    time++;
                }
            }
        }
    }


    /**
     * Removes every effect, collage, subtitle, sticker, filter, doodle, MO and particle whose
     * theme id equals the given one. Effects are matched through their EffectsTag only, and sounds
     * are left in place.
     */
    private void delete(ParamHandler paramHandler, int themeId) {
        Iterator<ExtEffectInfo> effectInfoIterator = paramHandler.getEffectList().iterator();
        while (effectInfoIterator.hasNext()) {
            ExtEffectInfo effectInfo = effectInfoIterator.next();
            Object tag = effectInfo.getTag();
            if (tag instanceof EffectsTag) {
                if (((EffectsTag) tag).getThemeId() == themeId) {
                    effectInfoIterator.remove();
                }
            }
        }
        Iterator<CollageInfo> collageInfoIterator = paramHandler.getCollageList().iterator();
        while (collageInfoIterator.hasNext()) {
            CollageInfo collageInfo = collageInfoIterator.next();
            if (collageInfo.getThemeId() == themeId) {
                collageInfoIterator.remove();
            }
        }
        Iterator<WordInfoExt> wordInfoIterator = paramHandler.getWordInfoList().iterator();
        while (wordInfoIterator.hasNext()) {
            WordInfoExt wordInfo = wordInfoIterator.next();
            if (wordInfo.getThemeId() == themeId) {
                wordInfoIterator.remove();
            }
        }
        Iterator<StickerInfo> stickerInfoIterator = paramHandler.getStickerList().iterator();
        while (stickerInfoIterator.hasNext()) {
            StickerInfo stickerInfo = stickerInfoIterator.next();
            if (stickerInfo.getThemeId() == themeId) {
                stickerInfoIterator.remove();
            }
        }
        Iterator<FilterInfo> filterInfoIterator = paramHandler.getFilterList().iterator();
        while (filterInfoIterator.hasNext()) {
            FilterInfo filterInfo = filterInfoIterator.next();
            if (filterInfo.getThemeId() == themeId) {
                filterInfoIterator.remove();
            }
        }
        Iterator<DoodleInfo> doodleInfoIterator = paramHandler.getDoodleList().iterator();
        while (doodleInfoIterator.hasNext()) {
            DoodleInfo doodleInfo = doodleInfoIterator.next();
            if (doodleInfo.getThemeId() == themeId) {
                doodleInfoIterator.remove();
            }
        }
        Iterator<MOInfo> moInfoIterator = paramHandler.getMOInfoList().iterator();
        while (moInfoIterator.hasNext()) {
            MOInfo moInfo = moInfoIterator.next();
            if (moInfo.getThemeId() == themeId) {
                moInfoIterator.remove();
            }
        }
        Iterator<ParticleInfo> particleInfoIterator = paramHandler.getParticleList().iterator();
        while (particleInfoIterator.hasNext()) {
            ParticleInfo particleInfo = particleInfoIterator.next();
            if (particleInfo.getThemeId() == themeId) {
                particleInfoIterator.remove();
            }
        }


    }

    /**
     * Cuts each item of theme fromId that spans time in two, at time in seconds. The first part
     * keeps fromId and the second part is a copy tagged toId. For example, an item running from 2
     * s to 8 s split at 5 s keeps 2–5 s under fromId, and its copy starts at 5 s under toId.
     */
    private void split(ParamHandler paramHandler, int fromId, int toId, float time) {
        ArrayList<ExtEffectInfo> effectInfos = new ArrayList<>();
        Iterator<ExtEffectInfo> effectInfoIterator = paramHandler.getEffectList().iterator();
        while (effectInfoIterator.hasNext()) {
            ExtEffectInfo effectInfo = effectInfoIterator.next();
            Object tag = effectInfo.getTag();
            if (tag instanceof EffectsTag) {
                if (((EffectsTag) tag).getThemeId() == fromId) {
                    // An effect that starts or ends exactly at time is not split. Effect times are
                    // compared in seconds as given.
                    if (effectInfo.getStartTime() < time && effectInfo.getEndTime() > time) {

                        ExtEffectInfo copyOLD = effectInfo.copy();
                        EffectsTag effectsTag;
                        if (copyOLD.getTag() instanceof EffectsTag) {
                            effectsTag = (EffectsTag) copyOLD.getTag();
                        } else {
                            effectsTag = new EffectsTag("", "无效果", null, TimeUtils.generateId());
                            copyOLD.setTag(effectsTag);
                        }
                        effectsTag.setThemeId(toId);
                        effectsTag.setId(TimeUtils.nextId());
                        // The original keeps its start and is cut to end at time. The copy is
                        // moved to begin at time and carries toId, so it follows the new scene's
                        // theme.
                        effectInfo.setTimelineRange(effectInfo.getStartTime(), time);
                        copyOLD.setTimelineRange(time, effectInfo.getEndTime());
                        effectInfos.add(copyOLD);
                    }
                }
            }
        }
        // Copies are added only after the loop, so the list being walked is never changed while
        // its iterator is open.
        paramHandler.getEffectList().addAll(effectInfos);

        ArrayList<CollageInfo> collageInfos = new ArrayList<>();
        for (CollageInfo collageInfo : paramHandler.getCollageList()) {
            if (collageInfo.getThemeId() == fromId) {

                // Like the other kinds, collages split only when their start is strictly earlier
                // than `time`.
                if (collageInfo.getStart() < TimeUtils.secondsToMs(time) && collageInfo.getEnd() > TimeUtils.secondsToMs(time)) {
                    CollageInfo copyOLD = collageInfo.copy();
                    copyOLD.setThemeId(toId);
                    copyOLD.setId(TimeUtils.generateId());
                    collageInfo.updateLineTime(TimeUtils.msToSeconds(collageInfo.getStart()), time);
                    copyOLD.updateLineTime(time, TimeUtils.msToSeconds(copyOLD.getEnd()));
                    collageInfos.add(copyOLD);
                }
            }
        }
        // The replacement collage list holds the split copies first, then every existing collage,
        // including the shortened originals.
        collageInfos.addAll(paramHandler.getCollageList());
        paramHandler.setCollageList(collageInfos);


        Iterator<WordInfoExt> wordInfoIterator = paramHandler.getWordInfoList().iterator();
        ArrayList<WordInfoExt> wordInfoExts = new ArrayList<>();
        while (wordInfoIterator.hasNext()) {
            WordInfoExt wordInfo = wordInfoIterator.next();
            if (wordInfo.getThemeId() == fromId) {
                // Subtitles, stickers and filters store milliseconds, so time in seconds is
                // converted before comparing and setting.
                if (wordInfo.getStart() < TimeUtils.secondsToMs(time) && wordInfo.getEnd() > TimeUtils.secondsToMs(time)) {
                    WordInfoExt copyOLD = wordInfo.copy();
                    copyOLD.setThemeId(toId);
                    copyOLD.setId(TimeUtils.nextId());
                    wordInfo.setTimeline(wordInfo.getStart(), TimeUtils.secondsToMs(time));
                    copyOLD.setTimeline(TimeUtils.secondsToMs(time), copyOLD.getEnd());
                    wordInfoExts.add(copyOLD);
                }
            }
        }
        paramHandler.getWordInfoList().addAll(wordInfoExts);

        ArrayList<StickerInfo> stickerInfos = new ArrayList<>();
        Iterator<StickerInfo> stickerInfoIterator = paramHandler.getStickerList().iterator();
        while (stickerInfoIterator.hasNext()) {
            StickerInfo stickerInfo = stickerInfoIterator.next();
            if (stickerInfo.getThemeId() == fromId) {
                if (stickerInfo.getStart() < TimeUtils.secondsToMs(time) && stickerInfo.getEnd() > TimeUtils.secondsToMs(time)) {
                    StickerInfo copyOLD = stickerInfo.copy();
                    copyOLD.setThemeId(toId);
                    copyOLD.setId(TimeUtils.nextId());
                    stickerInfo.setTimelineRange(stickerInfo.getStart(), TimeUtils.secondsToMs(time));
                    copyOLD.setTimelineRange(TimeUtils.secondsToMs(time), copyOLD.getEnd());
                    stickerInfos.add(copyOLD);
                }
            }
        }
        paramHandler.getStickerList().addAll(stickerInfos);

        ArrayList<FilterInfo> filterInfos = new ArrayList<>();
        Iterator<FilterInfo> filterInfoIterator = paramHandler.getFilterList().iterator();
        while (filterInfoIterator.hasNext()) {
            FilterInfo filterInfo = filterInfoIterator.next();
            if (filterInfo.getThemeId() == fromId) {
                if (filterInfo.getStartTime() < TimeUtils.secondsToMs(time) && filterInfo.getEndTime() > TimeUtils.secondsToMs(time)) {
                    FilterInfo copyOLD = filterInfo.copy();
                    copyOLD.setThemeId(toId);
                    copyOLD.setId(TimeUtils.nextId());
                    filterInfo.setLineTime(filterInfo.getStartTime(), TimeUtils.secondsToMs(time));
                    copyOLD.setLineTime(TimeUtils.secondsToMs(time), copyOLD.getEndTime());
                    filterInfos.add(copyOLD);
                }
            }
        }
        paramHandler.getFilterList().addAll(filterInfos);

        ArrayList<DoodleInfo> doodleInfos = new ArrayList<>();
        Iterator<DoodleInfo> doodleInfoIterator = paramHandler.getDoodleList().iterator();
        while (doodleInfoIterator.hasNext()) {
            DoodleInfo doodleInfo = doodleInfoIterator.next();
            if (doodleInfo.getThemeId() == fromId) {
                // Doodle and particle timelines are compared in seconds as given. MO timelines are
                // stored in milliseconds and converted to seconds for the test.
                if (doodleInfo.getTimeLineStart() < time && doodleInfo.getTimeLineEnd() > time) {
                    DoodleInfo copyOLD = doodleInfo.copy();
                    copyOLD.setThemeId(toId);
                    copyOLD.setId();
                    doodleInfo.setTimeLine(doodleInfo.getTimeLineStart(), time);
                    copyOLD.setTimeLine(time, copyOLD.getTimeLineEnd());
                    doodleInfos.add(copyOLD);
                }
            }
        }
        paramHandler.getDoodleList().addAll(doodleInfos);

        ArrayList<MOInfo> moInfos = new ArrayList<>();
        Iterator<MOInfo> moInfoIterator = paramHandler.getMOInfoList().iterator();
        while (moInfoIterator.hasNext()) {
            MOInfo moInfo = moInfoIterator.next();
            if (moInfo.getThemeId() == fromId) {
                if (TimeUtils.msToSeconds(moInfo.getTimeLineFrom()) < time && TimeUtils.msToSeconds(moInfo.getTimeLineTo()) > time) {
                    MOInfo copyOLD = moInfo.copy();
                    copyOLD.setThemeId(toId);
                    copyOLD.setId(TimeUtils.generateId());
                    moInfo.setTimelineRange(moInfo.getTimeLineFrom(), TimeUtils.secondsToMs(time));
                    copyOLD.setTimelineRange(TimeUtils.secondsToMs(time), copyOLD.getTimeLineTo());
                    moInfos.add(copyOLD);
                }
            }
        }
        paramHandler.getMOInfoList().addAll(moInfos);


        ArrayList<ParticleInfo> particleInfos = new ArrayList<>();
        Iterator<ParticleInfo> particleInfoIterator = paramHandler.getParticleList().iterator();
        while (particleInfoIterator.hasNext()) {
            ParticleInfo particleInfo = particleInfoIterator.next();
            if (particleInfo.getThemeId() == fromId) {
                if (particleInfo.getTimelineStart() < time && particleInfo.getTimelineEnd() > time) {
                    ParticleInfo copyOLD = particleInfo.copy();
                    copyOLD.setThemeId(toId);
                    copyOLD.setId(TimeUtils.generateId());
                    particleInfo.setTimeline(particleInfo.getTimelineStart(), time);
                    copyOLD.setTimeline(time, copyOLD.getTimelineEnd());
                    particleInfos.add(copyOLD);
                }
            }
        }
        paramHandler.getParticleList().addAll(particleInfos);
    }


    /**
     * Rescales every item of the theme in place: the start stays, and the end becomes start plus
     * the old duration times sacle. For example, an item starting at 2 s and lasting 4 s, with
     * sacle 0.5, ends at 4 s. Sounds are not touched.
     */
    private void modify(ParamHandler paramHandler, int themeId, float sacle) {
        for (EffectInfo effectInfo : paramHandler.getEffectList()) {
            Object tag = effectInfo.getTag();
            if (tag instanceof EffectsTag) {
                if (((EffectsTag) tag).getThemeId() == themeId) {
                    float time = effectInfo.getStartTime() + (effectInfo.getEndTime() - effectInfo.getStartTime()) * sacle;
                    effectInfo.setTimelineRange(effectInfo.getStartTime(), time);
                }
            }
        }
        for (CollageInfo collageInfo : paramHandler.getCollageList()) {
            if (collageInfo.getThemeId() == themeId) {
                MediaObject mediaObject = collageInfo.getMediaObject();
                // Collage times are taken from the collage's media object, in seconds.
                float time = mediaObject.getTimelineFrom() + mediaObject.getDuration() * sacle;
                collageInfo.updateLineTime(mediaObject.getTimelineFrom(), time);
            }
        }
//字幕
        Iterator<WordInfoExt> wordInfoIterator = paramHandler.getWordInfoList().iterator();
        while (wordInfoIterator.hasNext()) {
            WordInfoExt wordInfo = wordInfoIterator.next();
            if (wordInfo.getThemeId() == themeId) {
                // Subtitle, sticker and MO ends are milliseconds cast to int, so any fraction of a
                // millisecond is dropped.
                int time = wordInfo.getStart() + (int) (wordInfo.getDuration() * sacle);
                wordInfo.setTimeline(wordInfo.getStart(), time);
            }
        }
//贴纸
        Iterator<StickerInfo> iteratorSticker = paramHandler.getStickerList().iterator();
        while (iteratorSticker.hasNext()) {
            StickerInfo stickerInfo = iteratorSticker.next();
            if (stickerInfo.getThemeId() == themeId) {
                int time = (int) (stickerInfo.getDuration() * sacle + stickerInfo.getStart());
                stickerInfo.setTimelineRange(stickerInfo.getStart(), time);
            }
        }

//滤镜
        Iterator<FilterInfo> filterInfoIterator = paramHandler.getFilterList().iterator();
        while (filterInfoIterator.hasNext()) {
            FilterInfo filterInfo = filterInfoIterator.next();
            if (filterInfo.getThemeId() == themeId) {
                // The filter duration is in seconds and is converted to milliseconds before the
                // start, already in milliseconds, is added.
                int endTime = (int) (TimeUtils.secondsToMs(filterInfo.getDuration()) * sacle + filterInfo.getStartTime());
                filterInfo.setLineTime(filterInfo.getStartTime(), endTime);
            }
        }
        Iterator<DoodleInfo> doodleInfoIterator = paramHandler.getDoodleList().iterator();
        while (doodleInfoIterator.hasNext()) {
            DoodleInfo doodleInfo = doodleInfoIterator.next();
            if (doodleInfo.getThemeId() == themeId) {
                float endTime = doodleInfo.getTimeLineStart() + doodleInfo.getDuration() * sacle;
                doodleInfo.setTimeLine(doodleInfo.getTimeLineStart(), endTime);
            }
        }

        Iterator<MOInfo> moInfoIterator = paramHandler.getMOInfoList().iterator();
        while (moInfoIterator.hasNext()) {
            MOInfo moInfo = moInfoIterator.next();
            if (moInfo.getThemeId() == themeId) {
                int endTume = (int) (moInfo.getDuration() * sacle + moInfo.getTimeLineFrom());
                moInfo.setTimelineRange(moInfo.getTimeLineFrom(), endTume);
            }
        }

        Iterator<ParticleInfo> particleInfoIterator = paramHandler.getParticleList().iterator();
        while (particleInfoIterator.hasNext()) {
            ParticleInfo particleInfo = particleInfoIterator.next();
            if (particleInfo.getThemeId() == themeId) {
                float endTume = particleInfo.getTimelineStart() + particleInfo.getDuration() * sacle;
                particleInfo.setTimeline(particleInfo.getTimelineStart(), endTume);
            }
        }
    }

    /**
     * Returns the live list, not a copy, so a caller that adds to it changes this theme.
     */
    public ArrayList<MaterialPackItem> getHeadPackList() {
        return headPackList;
    }

    public ArrayList<MaterialPackItem> getFootPackList() {
        return footPackList;
    }

    public void addHeadPack(MaterialPackItem pack) {
        this.headPackList.add(pack);
    }

    /**
     * 添加整个主题
     */
    public void theme(ParamHandler paramHandler, List<Scene> scenes) {
        // Head and foot lengths are the sums of the pack timeline durations, in seconds. The same
        // sums are recomputed by each public scene method.
        float headTime = 0, footTime = 0;
        if (this.headPackList.size() > 0) {
            for (MaterialPackItem item : this.headPackList) {
                headTime += item.getTimeLine().getDuration();
            }
        }
        if (this.footPackList.size() > 0) {
            for (MaterialPackItem item : this.footPackList) {
                footTime += item.getTimeLine().getDuration();
            }
        }
        // Worked case: a 20 s track with 2 s of head packs and 3 s of foot packs gives currentTime
        // 25 s, and the handler duration is raised to match.
        float currentTime = TimeUtils.msToSeconds(paramHandler.getDuration()) + headTime + footTime;
        paramHandler.setDuration(TimeUtils.secondsToMs(currentTime));
        float offset = 0;
        if (this.packList.size() > 0) {
            // Body packs are applied in rotation: with three packs and five scenes, the scenes use
            // packs 0, 1, 2, 0 and 1. Each pack gets the body end, currentTime - footTime, and the
            // scene start shifted past the head.
            for (int index = 0; index < scenes.size(); index++) {

                Scene scene = scenes.get(index);
                this.packList.get(index % this.packList.size()).themeApply(paramHandler, scene, currentTime - footTime, offset + headTime);
                offset += scene.getDuration();
            }
        }
        // Head scenes are inserted only after the body loop, so that loop's indexes still point at
        // body scenes. Inserting at index keeps the head scenes at the front in pack order.
        if (headPackList.size() > 0) {
            for (int index = 0; index < headPackList.size(); index++) {
                scenes.add(index, headPackList.get(index).themeHead(paramHandler, currentTime));
            }
        }
        if (footPackList.size() > 0) {
            for (int index = 0; index < footPackList.size(); index++) {
                // Foot scenes are appended after every other scene.
                scenes.add(footPackList.get(index).themeFoot(paramHandler, currentTime, currentTime - footTime));
            }
        }
        // Global material is laid out last, against the lengthened track, with the head and foot
        // times marking where body collages start and stop.
        addGlobalMaterial(paramHandler, headTime, footTime, currentTime);
    }

    public void addScene(ParamHandler paramHandler, List<Scene> scenes, int index, float position) {
        float headTime = 0, footTime = 0;
        if (this.headPackList.size() > 0) {
            for (MaterialPackItem item : this.headPackList) {
                headTime += item.getTimeLine().getDuration();
            }
        }
        if (this.footPackList.size() > 0) {
            for (MaterialPackItem item : this.footPackList) {
                footTime += item.getTimeLine().getDuration();
            }
        }

        // Unlike theme, the handler duration is not lengthened here; it is taken as the current
        // total.
        float currentTime = TimeUtils.msToSeconds(paramHandler.getDuration());
        float offset = 0;
        if (this.packList.size() > 0) {
            // Turns index into the body pack to continue the rotation from. With index 4, one head
            // pack, one foot pack and three body packs, (4 + 1 - 1 - 1) % 3 is 0, so the first new
            // scene uses pack 0 and the next one pack 1.
            index = (index + 1 - this.headPackList.size() - this.footPackList.size()) % this.packList.size();
            for (int in = 0; in < scenes.size(); in++) {
                Scene scene = scenes.get(in);
                // New scenes are placed one after another, starting at position.
                this.packList.get((in + index) % this.packList.size()).themeApply(paramHandler, scene, currentTime - footTime, position + offset);
                offset += scene.getDuration();
            }
        }

        // Global material is then laid out again for the current length.
        addGlobalMaterial(paramHandler, headTime, footTime, currentTime);
    }

    public void deleteScene(ParamHandler paramHandler, Scene scene) {
        float headTime = 0, footTime = 0;
        if (this.headPackList.size() > 0) {
            for (MaterialPackItem item : this.headPackList) {
                headTime += item.getTimeLine().getDuration();
            }
        }
        if (this.footPackList.size() > 0) {
            for (MaterialPackItem item : this.footPackList) {
                footTime += item.getTimeLine().getDuration();
            }
        }


        // The removed scene's length comes off the handler duration first, so the global material
        // laid out at the end stops at the new total.
        float currentTime = TimeUtils.msToSeconds(paramHandler.getDuration()) - scene.getDuration();
        paramHandler.setDuration(TimeUtils.secondsToMs(currentTime));
        // Only a scene tagged as a theme scene has its theme items removed. For any other scene,
        // only the duration and the global material change.
        Object tag = scene.getTag();
        if (tag instanceof ExtSceneParam) {
            ExtSceneParam extSceneParam = (ExtSceneParam) tag;
            if (extSceneParam.isTheme()) {
                int id = extSceneParam.getThemeId();
                delete(paramHandler, id);
            }

        }

        addGlobalMaterial(paramHandler, headTime, footTime, currentTime);
    }

    public void modifyScene(ParamHandler paramHandler, Scene scene, float scale) {
        float headTime = 0, footTime = 0;
        if (this.headPackList.size() > 0) {
            for (MaterialPackItem item : this.headPackList) {
                headTime += item.getTimeLine().getDuration();
            }
        }
        if (this.footPackList.size() > 0) {
            for (MaterialPackItem item : this.footPackList) {
                footTime += item.getTimeLine().getDuration();
            }
        }

        // The handler duration is left unchanged. Only the items tied to the scene's theme are
        // rescaled by scale, and then the global material is laid out again.
        float currentTime = TimeUtils.msToSeconds(paramHandler.getDuration());
        Object tag = scene.getTag();
        if (tag instanceof ExtSceneParam) {
            ExtSceneParam extSceneParam = (ExtSceneParam) tag;
            if (extSceneParam.isTheme()) {
                int id = extSceneParam.getThemeId();
                modify(paramHandler, id, scale);
            }

        }

        addGlobalMaterial(paramHandler, headTime, footTime, currentTime);
    }

    public void splitScene(ParamHandler paramHandler, Scene scene, String sceneId, float position) {
        Object tag = scene.getTag();
        // fromId stays 0 when the scene carries no ExtSceneParam, and only a pack reporting theme
        // id 0 for that scene will then match.
        int fromId = 0;
        if (tag instanceof ExtSceneParam) {
            fromId = ((ExtSceneParam) tag).getThemeId();
        }
        for (MaterialPackItem packItem : this.packList) {
            // The first body pack whose theme id for the old scene matches supplies the theme id
            // for the new scene, and the search stops there. If no pack matches, nothing is split.
            if (packItem.getThemeId(scene.identifier) == fromId) {
                split(paramHandler, fromId, packItem.getThemeId(sceneId), position);
                break;
            }
        }
    }

    public void addPack(MaterialPackItem pack) {
        this.packList.add(pack);
    }

    /**
     * Collage, sound, effect, filter, sticker and subtitle templates reach the project only when
     * addGlobalMaterial next runs, which happens from theme, addScene, deleteScene or modifyScene.
     */
    public void addCollage(CollageInfo collageInfo) {
        this.collageList.add(collageInfo);
    }

    public void addSound(SoundInfo sound) {
        this.soundList.add(sound);
    }

    public void addFootPack(MaterialPackItem pack) {
        this.footPackList.add(pack);
    }

    public void addHeadCollage(CollageInfo collageInfo) {
        this.headCollageList.add(collageInfo);
    }

    public void addFootCollage(CollageInfo collageInfo) {
        this.footCollageList.add(collageInfo);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<MaterialPackItem> getPackList() {
        return packList;
    }


    public void addEffect(ExtEffectInfo effectInfo) {
        this.effectList.add(effectInfo);
    }

    public void addFilter(FilterInfo filterInfo) {
        this.filterList.add(filterInfo);
    }

    public void addSticker(StickerInfo stickerInfo) {
        this.stickerList.add(stickerInfo);
    }

    public void addWordInfo(WordInfoExt wordInfo) {
        this.wordInfoList.add(wordInfo);
    }

    /**
     * 返回时间所在的包索引：在片头返回{-1, 索引}，在片尾返回{-2, 索引}，否则返回{开始索引, 结束索引}
     */
    public int[] getIndex(float from, float to) {
        // Head and foot packs are matched on from alone. A from in the last 0.03 of a pack's range
        // does not match that pack.
        if (this.headPackList.size() > 0) {
            for (int i = 0; i < this.headPackList.size(); i++) {
                PackTimeLine timeLine = this.headPackList.get(i).getTimeLine();
                if (from >= timeLine.getLineFrom() && from < timeLine.getLineTo() - 0.03f) {
                    return new int[]{-1, i};
                }
            }
        }

        if (this.footPackList.size() > 0) {
            for (int i = 0; i < this.footPackList.size(); i++) {
                PackTimeLine timeLine = this.footPackList.get(i).getTimeLine();
                if (from >= timeLine.getLineFrom() && from < timeLine.getLineTo() - 0.03f) {
                    return new int[]{-2, i};
                }
            }
        }
        // These defaults cover a range that is not found: fromIndex 0, and toIndex the last body
        // pack, which is -1 when there are no body packs.
        int fromIndex = 0, toIndex = this.packList.size() - 1;
        // Worked case: packs covering [0,5), [5,10) and [10,15) with from 6 and to 12 set
        // fromIndex to 1 at i = 1, then set toIndex to 2 at i = 2, giving {1, 2}.
        for (int i = 0; i < this.packList.size(); i++) {
            PackTimeLine timeLine = this.packList.get(i).getTimeLine();
            if (from >= timeLine.getLineFrom() && from < timeLine.getLineTo()) {
                fromIndex = i;
            }
            if (to >= timeLine.getLineFrom() && to < timeLine.getLineTo()) {
                toIndex = i;
                // The loop stops at the first pack containing to, so a from lying in a later pack
                // is never reached and fromIndex keeps its default.
                break;
            }
        }

        return new int[]{fromIndex, toIndex};
    }

    /**
     * Used by CREATOR. Field initializers have already run, so lists absent from an older parcel
     * layout stay empty.
     */
    protected Material(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The tag and version go first, then the lists read only in the tagged layout, then the
        // fields of the older layout. readFromParcel must read them in exactly this order.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeTypedList(filterList);
        dest.writeTypedList(effectList);
        dest.writeTypedList(stickerList);
        dest.writeTypedList(wordInfoList);
        dest.writeTypedList(headCollageList);
        dest.writeTypedList(footCollageList);
        dest.writeFloat(this.themeDuration);
        dest.writeInt(this.themeId);
        dest.writeTypedList(this.packList);
        dest.writeTypedList(this.collageList);
        dest.writeTypedList(this.soundList);
        dest.writeTypedList(this.headPackList);
        dest.writeTypedList(this.footPackList);

    }

    public void readFromParcel(Parcel in) {
        // The position is remembered so that a parcel in the older layout, which has no tag, can
        // be rewound and read from its first value.
        int pos = in.dataPosition();
        String tag = in.readString();
        if (VER_TAG.equals(tag)) {
            int ver = in.readInt();

            // The version checks decide which lists are present, and both blocks run for the
            // current version 1.
            if (ver >= 1) {
                filterList = in.createTypedArrayList(FilterInfo.CREATOR);
                effectList = in.createTypedArrayList(ExtEffectInfo.CREATOR);
                stickerList = in.createTypedArrayList(StickerInfo.CREATOR);
                wordInfoList = in.createTypedArrayList(WordInfoExt.CREATOR);
            }
            if (ver >= 0) {
                headCollageList = in.createTypedArrayList(CollageInfo.CREATOR);
                footCollageList = in.createTypedArrayList(CollageInfo.CREATOR);
            }
        } else {
            // Without the tag, the parcel begins at themeDuration. The lists read only in the
            // tagged layout keep whatever they held before this call.
            in.setDataPosition(pos);
        }
        this.themeDuration = in.readFloat();
        this.themeId = in.readInt();
        this.packList = in.createTypedArrayList(MaterialPackItem.CREATOR);
        this.collageList = in.createTypedArrayList(CollageInfo.CREATOR);
        this.soundList = in.createTypedArrayList(SoundInfo.CREATOR);
        this.headPackList = in.createTypedArrayList(MaterialPackItem.CREATOR);
        this.footPackList = in.createTypedArrayList(MaterialPackItem.CREATOR);
    }

    /**
     * Lets Parcel-based code rebuild a Material through the protected Parcel constructor, and
     * create typed arrays of it.
     */
    public static final Creator<Material> CREATOR = new Creator<Material>() {
        @Override
        public Material createFromParcel(Parcel in) {
            return new Material(in);
        }

        @Override
        public Material[] newArray(int size) {
            return new Material[size];
        }
    };
}
