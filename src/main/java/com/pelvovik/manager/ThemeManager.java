/*
 * Applies a template-based theme to an editing project, removes it again, and keeps it in step
 * with scene edits; a single shared instance is used through getInstance. setTheme works on the
 * thread pool. It builds a Material from the current TemplateManager template once per ThemeData,
 * then lets that Material apply itself to the ParamHandler and scene list, and finally calls the
 * callback's onEnd. buildMaterial splits template scenes into head, body and foot packs laid end
 * to end on a timeline. It then attaches each overlay, sound, sticker, filter, particle, mosaic,
 * doodle, word and effect either to the whole Material or to the packs its time range touches.
 * cancelTheme strips every item flagged as theme from the scenes and from the ParamHandler's
 * lists. The scene-edit methods signal changes through applySceneChange or prepareSceneChange.
 */
package com.pelvovik.manager;

import android.graphics.RectF;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.template.bean.TemplateDoodleInfo;
import com.pelvovik.model.template.bean.TemplateEffect;
import com.pelvovik.model.template.bean.TemplateFilter;
import com.pelvovik.model.template.bean.TemplateMosaics;
import com.pelvovik.model.template.bean.TemplateMusics;
import com.pelvovik.model.template.bean.TemplateOverlay;
import com.pelvovik.model.template.bean.TemplateParticle;
import com.pelvovik.model.template.bean.TemplateScenes;
import com.pelvovik.model.template.bean.TemplateSticker;
import com.pelvovik.model.template.bean.TemplateWordExt;
import com.pelvovik.model.theme.Material;
import com.pelvovik.model.theme.MaterialPackItem;
import com.pelvovik.model.theme.PackTimeLine;
import com.pelvovik.model.theme.ThemeData;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.EffectInfo;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.vecore.models.Transition;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.edit.data.ParamHandler;

import app.media.TimeUtils;

public class ThemeManager {
    /**
     * Volatile so that a thread reading a non-null value in the unsynchronized check of
     * getInstance also sees the fully constructed object.
     */
    private static volatile ThemeManager instance;



    /**
     * Private, so the only instance is the one created inside getInstance.
     */
    private ThemeManager() {
    }


    /**
     * 获取实例
     */
    public static ThemeManager getInstance() {
        // The outer check skips locking once the instance exists. The inner check under the class
        // lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;

    }


    /**
     * 设置主题
     *
     * @param callback
     */
    public void setTheme(final OnThemeCallback callback) {
        // Building and applying the material run in onBackground, and the caller is notified only
        // from the runnable's onEnd hook, after super.onEnd.
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

            @Override
            public void onBackground() {
                // Without theme data nothing is built or applied.
                ThemeData themeData = callback.getParamHandler().getThemeData();
                if (null == themeData)
                    return;
                // buildMaterial returns at once when themeData already holds a Material, so
                // repeated calls reuse the stored one instead of rebuilding it from the template.
                buildMaterial(themeData);
                Material material = themeData.getMaterial();
                // The material can still be null here when buildMaterial found no template info.
                if (null != material) {
                    material.theme(callback.getParamHandler(), callback.getSceneList());
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                callback.onEnd();
            }
        });

    }

    /**
     * 取消主题;
     * <p>
     * 需要保留 非主题的动画;
     */
    public void cancelTheme(ParamHandler paramHandler, List<Scene> sceneList) {

        // Scene-level cleanup runs only for a non-empty scene list. totalDuration starts from the
        // handler's stored duration and shrinks by each head or foot scene removed below.
        if (null != sceneList && sceneList.size() > 0) {
            int totalDuration = paramHandler.getDuration();
            Transition tag;
            for (Scene scene : sceneList) {
                tag = scene.getTransition();
                // Only transitions tagged with a TransitionTagInfo that reports isTheme are
                // dropped; untagged or user transitions stay on the scene.
                if (null != tag && tag.getTag() instanceof TransitionTagInfo) {
                    if (((TransitionTagInfo) tag.getTag()).isTheme()) {
                        scene.setTransition(null);
                    }
                }
                MediaObject mediaObject = scene.getBackground();
                // A background counts as theme only through a VideoOb tag with isTheme; other
                // backgrounds are kept.
                if (null != mediaObject && mediaObject.getTag() instanceof VideoOb) {
                    VideoOb videoOb = (VideoOb) mediaObject.getTag();
                    if (null != videoOb) {
                        if (videoOb.isTheme()) {
                            scene.setBackground(null);
                        }
                    }
                }
                //直接取第一个;
                MediaObject media = scene.getAllMedia().get(0);
                // Only the first media object of each scene is inspected, and its animations are
                // touched only when its tag is a VideoOb.
                if (media.getTag() instanceof VideoOb) {
                    VideoOb videoOb = (VideoOb) media.getTag();
                    AnimInfo animInfo = videoOb.getAnimInfo();
                    if (null != animInfo) {
                        // Each of the three animation slots is cleared only when it came from the
                        // theme. The in and group slots are reset on the media with first argument
                        // 1, and the out slot with 2.
                        if (animInfo.isTheme()) {
                            videoOb.setInAnimInfo(null);
                            media.setAnimation_2(1, 0, 0);
                        }
                    }
                   animInfo = videoOb.getOutAnimInfo();
                    if (null != animInfo) {
                        if (animInfo.isTheme()) {
                            videoOb.setOutAnimInfo(null);
                            media.setAnimation_2(2, 0, 0);
                        }
                    }
                    animInfo = videoOb.getGroupAnimInfo();
                    if (null != animInfo) {
                        if (animInfo.isTheme()) {
                            videoOb.setGroupAnimInfo(null);
                            media.setAnimation_2(1, 0, 0);
                        }
                    }
                }
                // Unlike the animations, the effect list and filter list of the first media are
                // cleared whatever their origin.
                media.setEffectInfos(null);
                // A rejected filter change is only logged; the shape reset below still runs for
                // this scene and the loop continues.
                try {
                    media.changeFilterList(null);
                } catch (InvalidArgumentException e) {
                    Log.e("cancelTheme", "cancelTheme: " + e);
                }
                //取消形状

                media.setShowRectF(new RectF(0, 0, 0, 0));
                // Shape state is reset with an all-zero show rectangle and a zero angle.
                media.setShowAngle(0);
            }
            // A second pass with an explicit iterator is used, because removing from the list
            // inside the for-each above would throw ConcurrentModificationException;
            // iterator.remove is the permitted way to delete while iterating.
            Iterator<Scene> sceneIterator = sceneList.iterator();
            Scene scene;
            while (sceneIterator.hasNext()) {
                scene = sceneIterator.next();
                if (scene.getTag() instanceof ExtSceneParam) {
                    ExtSceneParam sceneParam = (ExtSceneParam) scene.getTag();
                    // Head and foot scenes are removed along with their time. For example, a total
                    // of 20000 and a removed scene whose duration toMillis turns into 3000 leaves
                    // 17000.
                    if (null != sceneParam && (sceneParam.isHead() || sceneParam.isFoot())) {
                        sceneIterator.remove();
                        totalDuration -= TimeUtils.toMillis(scene.getDuration());
                    }
                }
            }

            // The reduced total is written back once, after all removals.
            paramHandler.setDuration(totalDuration);



        }
        // List cleanup runs even when the scene list was null or empty.
        if (null != paramHandler) {
            // Each removed theme item is taken out of both its typed list and this aggregate
            // collection, so the two stay consistent.
            AbstractCollection mAllCollection = paramHandler.getAllCollection();
            //CollageInfo;
            Iterator<CollageInfo> collageIterator = paramHandler.getCollageList().iterator();
            CollageInfo collageInfo;
            while (collageIterator.hasNext()) {
                collageInfo = collageIterator.next();
                if (collageInfo.isTheme()) {
                    mAllCollection.remove(collageInfo);
                    collageIterator.remove();
                }
            }
            //Effect
            Iterator<ExtEffectInfo> effectIterator = paramHandler.getEffectList().iterator();
            EffectInfo effectInfo;
            EffectsTag tag;
            while (effectIterator.hasNext()) {
                effectInfo = effectIterator.next();
                // An effect is treated as theme only when its tag is an EffectsTag reporting
                // isTheme; effects without such a tag are kept.
                if (effectInfo.getTag() instanceof EffectsTag) {
                    tag = (EffectsTag) effectInfo.getTag();
                    if (null != tag && tag.isTheme()) {
                        mAllCollection.remove(effectInfo);
                        effectIterator.remove();
                    }
                }
            }
            //滤镜效果;
            Iterator<FilterInfo> filterInfoIterator = paramHandler.getFilterList().iterator();
            FilterInfo filterInfo;
            while (filterInfoIterator.hasNext()) {
                filterInfo = filterInfoIterator.next();
                if (filterInfo.isTheme()) {
                    mAllCollection.remove(filterInfo);
                    filterInfoIterator.remove();
                }
            }
            //文字贴纸;
            Iterator<WordInfoExt> wordInfoExtIterator = paramHandler.getWordList().iterator();
            WordInfoExt wordInfoExt;
            while (wordInfoExtIterator.hasNext()) {
                wordInfoExt = wordInfoExtIterator.next();
                if (wordInfoExt.isTheme()) {
                    mAllCollection.remove(wordInfoExt);
                    wordInfoExtIterator.remove();
                }
            }
            //贴图
            Iterator<StickerInfo> stickerInfoIterator = paramHandler.getStickerList().iterator();
            StickerInfo stickerInfo;
            while (stickerInfoIterator.hasNext()) {
                stickerInfo = stickerInfoIterator.next();
                if (stickerInfo.isTheme()) {
                    mAllCollection.remove(stickerInfo);
                    stickerInfoIterator.remove();
                }
            }
            //粒子效果
            Iterator<ParticleInfo> particleInfoIterator = paramHandler.getParticleList().iterator();
            ParticleInfo particleInfo;
            while (particleInfoIterator.hasNext()) {
                particleInfo = particleInfoIterator.next();
                if (particleInfo.isTheme()) {
                    mAllCollection.remove(particleInfo);
                    particleInfoIterator.remove();
                }
            }
            //摩赛克效果;
            Iterator<MOInfo> moInfoIterator = paramHandler.getMosaicList().iterator();
            MOInfo moInfo;
            while (moInfoIterator.hasNext()) {
                moInfo = moInfoIterator.next();
                if (moInfo.isTheme()) {
                    mAllCollection.remove(moInfo);
                    moInfoIterator.remove();
                }
            }
            //涂鸦;
            Iterator<DoodleInfo> doodleInfoIterator = paramHandler.getDoodleList().iterator();
            DoodleInfo doodleInfo;
            while (doodleInfoIterator.hasNext()) {
                doodleInfo = doodleInfoIterator.next();
                if (doodleInfo.isTheme()) {
                    mAllCollection.remove(doodleInfo);
                    doodleInfoIterator.remove();
                }
            }
            //音乐效果
            Iterator<SoundInfo> soundInfoIterator = paramHandler.getSoundList().iterator();
            SoundInfo soundInfo;
            while (soundInfoIterator.hasNext()) {
                // Theme sounds are removed only from the sound list, not from the aggregate
                // collection as the other kinds are.
                if (soundInfoIterator.next().isTheme()) {
                    soundInfoIterator.remove();
                }
            }

        }


    }

    /**
     * 修改单条scene
     */
    public void modifyScene(@NonNull ParamHandler paramHandler, Scene scene, int[] lineTime, int[] time) {
        // Only signals a scene change to the handler; no theme material is recomputed for the
        // edited scene.
        beginUpdate(paramHandler);

    }

    /**
     * scene  分割
     */
    public void splitScene(@NonNull ParamHandler paramHandler, Scene scene, String path, float pos) {
        // As with modifyScene, only the scene-change signal is sent; the material is left as it
        // is.
        beginUpdate(paramHandler);


    }

    /**
     * scene 删除;
     *
     * @param scene
     */
    public void deleteScene(Scene scene, @NonNull OnThemeCallback callback) {
        // Signals the change and then calls onEnd synchronously on the caller's thread.
        beginUpdate(callback.getParamHandler());
        callback.onEnd();
    }


    /**
     * 增加场景
     *
     * @param sceneList
     */
    public void addSceneList(List<Scene> sceneList, final float addTime, @NonNull final OnThemeCallback callback) {
        // Without theme data there is nothing to extend, so the callback completes at once on the
        // calling thread. Otherwise completion comes from the pool runnable's onEnd.
        ThemeData themeData = callback.getParamHandler().getThemeData();
        if (null != themeData) {
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

                @Override
                public void onBackground() {
                    Material material = themeData.getMaterial();
                    if (null != material) {
                        // prepareSceneChange runs before the material inserts the new scenes and
                        // applySceneChange after it. Keep this bracket order around any change to
                        // the scene set.
                        endUpdate(callback.getParamHandler());
                        // The index argument is the callback's current scene count, read on the
                        // background thread at this moment.
                        material.addScene(callback.getParamHandler(), sceneList, callback.getSceneList().size(), addTime);
                        beginUpdate(callback.getParamHandler());
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    callback.onEnd();
                }
            });
        } else {
            callback.onEnd();
        }
    }

    /**
     * Both update helpers do nothing for a null handler; beginUpdate always passes 1 to
     * applySceneChange.
     */
    private void beginUpdate(ParamHandler paramHandler) {
        if (null != paramHandler) {
            paramHandler.applySceneChange(1);
        }
    }

    private void endUpdate(ParamHandler paramHandler) {
        if (null != paramHandler) {
            paramHandler.prepareSceneChange();
        }

    }


    /**
     * Returns without building when a material already exists or no template is loaded; in the
     * latter case themeData keeps a null material.
     */
    private void buildMaterial(ThemeData themeData) {
        if (null == themeData || null != themeData.getMaterial())
            return;
        Material material;
        TemplateInfo templateInfo = TemplateManager.getInstance().getTemplateInfo();
        if (null == templateInfo)
            return;
        // Effects recovered from the template are placed last, after the template's own effect
        // beans.
        ArrayList<ExtEffectInfo> extEffectList = templateInfo.recoverEffect();
        String path = templateInfo.getPath();
        ArrayList<TemplateOverlay> collageList = templateInfo.getOverlayList();
        ArrayList<TemplateFilter> filterList = templateInfo.getFilterList();
        ArrayList<TemplateEffect> effectList = templateInfo.getEffectList();
        ArrayList<TemplateWordExt> wordList = templateInfo.getWordExtList();
        ArrayList<TemplateSticker> stickerList = templateInfo.getStickerList();
        ArrayList<TemplateParticle> particleList = templateInfo.getParticleList();
        ArrayList<TemplateDoodleInfo> doodleList = templateInfo.getDoodleNewList();
        ArrayList<TemplateMosaics> mosaicsList = templateInfo.getMosaicsList();
        ArrayList<TemplateScenes> sceneList = templateInfo.getScenesList();
        ArrayList<TemplateMusics> musicList = templateInfo.getMusicsList();
        // The material spans the template's full duration and carries the theme id; packs and
        // items are added to it below.
        material = new Material(templateInfo.getDuration(), themeData.getId());
        ///分包
        float start = 0;
        // headMax sums only head-pack durations. Video overlays later use it to shift their times
        // from the template timeline to one that starts after the head.
        float headMax = 0;
        // start advances by each kept scene's duration, so packs sit end to end. Scenes whose
        // replace info or Scene is null are skipped and do not advance start.
        for (int i = 0; i < sceneList.size(); i++) {
            TemplateScenes templateScene = sceneList.get(i);
            ReplaceMedia replaceMedia = templateScene.getReplace(i, path);
            if (null != replaceMedia) {
                Scene scene = templateScene.getScene(path);
                if (null != scene) {
                    // Java evaluates arguments left to right, so the pack starts at the old start
                    // and ends at the advanced one. Durations 2, 3 and 4 give [0,2], [2,5] and
                    // [5,9].
                    PackTimeLine timeLine = new PackTimeLine(start, start += scene.getDuration());
                    MaterialPackItem packItem = new MaterialPackItem(scene, timeLine, templateInfo.getWidth(), templateInfo.getHeight());
                    // Locked scenes become head packs until the first unlocked scene has been
                    // added as a body pack; after that, locked scenes become foot packs. For
                    // locked 2, unlocked 3, locked 1 the packs are head [0,2], body [2,5] and foot
                    // [5,6], with headMax = 2.
                    if (replaceMedia.isLocking()) {
                        if (material.getPackList().size() > 0) {                       //末尾...
                            material.addFootPack(packItem);
                            scene.getDuration();
                        } else {
                            material.addHeadPack(packItem);
                            headMax += scene.getDuration();
                        }
                    } else {
                        material.addPack(packItem);
                    }
                }
            }
        }
        CollageInfo collageInfo;
        for (TemplateOverlay overlay : collageList) {
            collageInfo = overlay.getCollage(path);
            if (null == collageInfo)
                continue;
            // themeType 1 and 2 attach the overlay to the material's head or foot set as a whole.
            // Any other value places it by its time range.
            if (overlay.themeType == 1) {
                material.addHeadCollage(collageInfo);
            } else if (overlay.themeType == 2) {
                material.addFootCollage(collageInfo);
            } else {
                // As used here and below, getIndex returns a pair. A first value of -1 means the
                // range falls in the head pack at the second index, and -2 the foot pack at the
                // second index. Otherwise the two values are the first and last body pack indices,
                // inclusive.
                int[] lineTime = material.getIndex(TimeUtils.toSeconds(collageInfo.getStart()), TimeUtils.toSeconds(collageInfo.getEnd()));
                if (lineTime[0] == -1) {
                    // Head-pack items are added with their times unchanged, while foot-pack items
                    // are first shifted by minus the pack's start.
                    MaterialPackItem item = material.getHeadPackList().get(lineTime[1]);
                    item.addCollage(collageInfo);
                } else if (lineTime[0] == -2) {
                    MaterialPackItem item = material.getFootPackList().get(lineTime[1]);
                    // The shift makes times relative to the foot pack. With a pack starting at 5,
                    // an overlay from 5.5 to 6 becomes 0.5 to 1; overlays use the raw line value
                    // rather than a toMillis conversion.
                    collageInfo.offset(-item.getTimeLine().getLineFrom());
                    item.addCollage(collageInfo);
                } else {
                    //先不管视频之间;
                    if (collageInfo.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                        collageInfo.offset(-headMax);
                        material.addCollage(collageInfo);
                    } else {
                        // Other overlays get one copy per body pack they touch, clipped to the
                        // overlap and made pack-relative. With packs [2,5] and [5,9] and an
                        // overlay from 4 to 7, the first copy is 4 to 5, stored as 2 to 3, and the
                        // second is 5 to 7, stored as 0 to 2.
                        ArrayList<MaterialPackItem> packItems = material.getPackList();
                        MaterialPackItem pack;
                        for (int i = lineTime[0], k = lineTime[1]; i <= k; i++) {
                            pack = packItems.get(i);
                            PackTimeLine timeLine = pack.getTimeLine();
                            CollageInfo info = collageInfo.copy();
                            info.updateLineTime(Math.max(timeLine.getLineFrom(), collageInfo.getMediaObject().getTimelineFrom()),
                                    Math.min(timeLine.getLineTo(), collageInfo.getMediaObject().getTimelineTo()));
                            info.offset(-timeLine.getLineFrom());
                            pack.addCollage(info);
                        }
                    }
                }
            }
        }
        for (TemplateMusics templateMusics : musicList) {
            SoundInfo soundInfo = templateMusics.getData(path);
            if (null != soundInfo) {
                // A sound that starts at or before zero with no leading trim gets its trim end
                // reset and is laid from 0 for its whole converted duration. Every non-null sound
                // is then added to the material as a whole, never split by pack.
                if (soundInfo.getStart() <= 0 && soundInfo.getTrimStart() <= 0) {
                    soundInfo.getMusic();
                    soundInfo.setTrimEnd(0);
                    soundInfo.setLineTime(0, TimeUtils.toMillis(soundInfo.getDuration()));
                }
                material.addSound(soundInfo);
            }
        }

        StickerInfo stickerInfo;
        for (TemplateSticker templateSticker : stickerList) {
            stickerInfo = templateSticker.getData(path);
            if (null == stickerInfo) continue;
            // A sticker lasting within 0.1 of the template's duration counts as theme-wide. With a
            // 10-second template, a sticker of 9.95 after toSeconds stays whole on the material.
            if (Math.abs(TimeUtils.toSeconds(stickerInfo.getDuration()) - templateInfo.getDuration()) < 0.1f) {
                material.addSticker(stickerInfo);
            } else {
                // The range is converted to seconds for the pack lookup, while clipping and
                // offsets below work on toMillis of the pack's line times.
                int[] lineTime = material.getIndex(TimeUtils.toSeconds(stickerInfo.getTimeLineFrom()), TimeUtils.toSeconds(stickerInfo.getTimeLineTo()));
                if (lineTime[0] == -1) {
                    MaterialPackItem item = material.getHeadPackList().get(lineTime[1]);
                    item.addSticker(stickerInfo);
                } else if (lineTime[0] == -2) {
                    MaterialPackItem item = material.getFootPackList().get(lineTime[1]);
                    stickerInfo.offset(-TimeUtils.toMillis(item.getTimeLine().getLineFrom()));
                    item.addSticker(stickerInfo);
                } else {
                    ArrayList<MaterialPackItem> packItems = material.getPackList();
                    MaterialPackItem pack;
                    for (int i = lineTime[0], k = lineTime[1]; i <= k; i++) {
                        pack = packItems.get(i);
                        PackTimeLine timeLine = pack.getTimeLine();
                        StickerInfo info = stickerInfo.copy();
                        // Each copy keeps only the overlap of the pack and the sticker. With pack
                        // lines in seconds 2 to 5 and a sticker from 4000 to 7000, the range is
                        // 4000 to 5000, shifted by minus 2000 to 2000 to 3000.
                        info.setTimelineRange(Math.max(TimeUtils.toMillis(timeLine.getLineFrom()), stickerInfo.getTimeLineFrom()),
                                Math.min(TimeUtils.toMillis(timeLine.getLineTo()), stickerInfo.getTimeLineTo()));
                        info.offset(-TimeUtils.toMillis(timeLine.getLineFrom()));
                        pack.addSticker(info);
                    }
                }
            }
        }

        FilterInfo filterInfo;
        for (TemplateFilter templateFilter : filterList) {
            filterInfo = templateFilter.getData(path);
            if (null == filterInfo) continue;
            // Here the filter duration is converted with toSeconds before it is compared with the
            // template duration, as for stickers and words.
            if (Math.abs(TimeUtils.toSeconds(filterInfo.getDuration()) - templateInfo.getDuration()) < 0.1f) {
                material.addFilter(filterInfo);
            } else {
                // Filters that do not span the template are placed by their start and end time,
                // using the same head, foot and body rules as stickers.
                int[] lineTime = material.getIndex(TimeUtils.toSeconds(filterInfo.getStartTime()), TimeUtils.toSeconds(filterInfo.getEndTime()));
                if (lineTime[0] == -1) {
                    MaterialPackItem item = material.getHeadPackList().get(lineTime[1]);
                    item.addFilter(filterInfo);
                } else if (lineTime[0] == -2) {
                    MaterialPackItem item = material.getFootPackList().get(lineTime[1]);
                    filterInfo.offset(-TimeUtils.toMillis(item.getTimeLine().getLineFrom()));
                    item.addFilter(filterInfo);
                } else {
                    ArrayList<MaterialPackItem> packItems = material.getPackList();
                    MaterialPackItem pack;
                    for (int i = lineTime[0], k = lineTime[1]; i <= k; i++) {
                        pack = packItems.get(i);
                        PackTimeLine timeLine = pack.getTimeLine();
                        FilterInfo info = filterInfo.copy();
                        info.setLineTime(Math.max(TimeUtils.toMillis(timeLine.getLineFrom()), filterInfo.getStartTime()),
                                Math.min(TimeUtils.toMillis(timeLine.getLineTo()), filterInfo.getEndTime()));
                        info.offset(-TimeUtils.toMillis(timeLine.getLineFrom()));
                        pack.addFilter(info);
                    }
                }
            }
        }
        ParticleInfo particleInfo;
        for (TemplateParticle templateParticle : particleList) {
            particleInfo = templateParticle.getData(path);
            if (null == particleInfo)
                continue;
            // Particles have no theme-wide check and are always placed by range. Their timeline
            // values go to getIndex and the clipping unconverted, while the offset uses toMillis
            // of the pack start.
            float particleStart = particleInfo.getTimelineStart();
            float particleEnd = particleInfo.getTimelineEnd();
            int[] lineTime = material.getIndex(particleStart, particleEnd);
            if (lineTime[0] == -1) {
                MaterialPackItem item = material.getHeadPackList().get(lineTime[1]);
                item.addParticle(particleInfo);
            } else if (lineTime[0] == -2) {
                MaterialPackItem item = material.getFootPackList().get(lineTime[1]);
                particleInfo.offset(-TimeUtils.toMillis(item.getTimeLine().getLineFrom()));
                item.addParticle(particleInfo);
            } else {
                ArrayList<MaterialPackItem> packItems = material.getPackList();
                MaterialPackItem pack;
                for (int i = lineTime[0], k = lineTime[1]; i <= k; i++) {
                    pack = packItems.get(i);
                    PackTimeLine timeLine = pack.getTimeLine();
                    ParticleInfo info = particleInfo.copy();
                    info.setTimeline(Math.max(timeLine.getLineFrom(), particleStart), Math.min(timeLine.getLineTo(), particleEnd));
                    info.offset(-TimeUtils.toMillis(timeLine.getLineFrom()));
                    pack.addParticle(info);
                }
            }

        }

        MOInfo moInfo;
        for (TemplateMosaics templateMosaics : mosaicsList) {
            moInfo = templateMosaics.getData(path);
            if (null == moInfo)
                continue;
            // Mosaics likewise have no theme-wide check; every non-null one is attached to a head,
            // foot or body pack.
            int[] lineTime = material.getIndex(TimeUtils.toSeconds(moInfo.getStart()), TimeUtils.toSeconds(moInfo.getEnd()));
            if (lineTime[0] == -1) {
                MaterialPackItem item = material.getHeadPackList().get(lineTime[1]);
                item.addMoInfo(moInfo);
            } else if (lineTime[0] == -2) {
                MaterialPackItem item = material.getFootPackList().get(lineTime[1]);
                moInfo.offset(-TimeUtils.toMillis(item.getTimeLine().getLineFrom()));
                item.addMoInfo(moInfo);
            } else {
                ArrayList<MaterialPackItem> packItems = material.getPackList();
                MaterialPackItem pack;
                for (int i = lineTime[0], k = lineTime[1]; i <= k; i++) {
                    pack = packItems.get(i);
                    PackTimeLine timeLine = pack.getTimeLine();
                    MOInfo info = moInfo.copy();
                    info.setTimelineRange(Math.max(TimeUtils.toMillis(timeLine.getLineFrom()), moInfo.getTimeLineFrom()),
                            Math.min(TimeUtils.toMillis(timeLine.getLineTo()), moInfo.getTimeLineTo()));
                    info.offset(-TimeUtils.toMillis(timeLine.getLineFrom()));
                    pack.addMoInfo(info);
                }
            }
        }

        for (TemplateDoodleInfo templateDoodleInfo : doodleList) {
            DoodleInfo doodleInfo = templateDoodleInfo.getData(path);
            if (null == doodleInfo)
                continue;
            // Doodles are always placed by range. Foot placement shifts by the raw pack start,
            // while body copies are clipped in raw units and shifted by its toMillis value.
            float doodleStart = doodleInfo.getTimeLineStart();
            float doodleEnd = doodleInfo.getTimeLineEnd();
            int[] lineTime = material.getIndex(doodleStart, doodleEnd);
            if (lineTime[0] == -1) {
                MaterialPackItem item = material.getHeadPackList().get(lineTime[1]);
                item.addDoodle(doodleInfo);
            } else if (lineTime[0] == -2) {
                MaterialPackItem item = material.getFootPackList().get(lineTime[1]);
                doodleInfo.offset(-item.getTimeLine().getLineFrom());
                item.addDoodle(doodleInfo);
            } else {
                ArrayList<MaterialPackItem> packItems = material.getPackList();
                MaterialPackItem pack;
                for (int i = lineTime[0], k = lineTime[1]; i <= k; i++) {
                    pack = packItems.get(i);
                    PackTimeLine timeLine = pack.getTimeLine();
                    DoodleInfo info = doodleInfo.copy();
                    info.setTimeLine(Math.max(timeLine.getLineFrom(), doodleStart), Math.min(timeLine.getLineTo(), doodleEnd));
                    info.offset(-TimeUtils.toMillis(timeLine.getLineFrom()));
                    pack.addDoodle(info);
                }
            }
        }

        WordInfoExt wordInfoExt;
        for (TemplateWordExt templateWordExt : wordList) {
            wordInfoExt = templateWordExt.getData(path);
            if (null == wordInfoExt)
                continue;
            // Words use the same 0.1 theme-wide test as stickers. Their foot shift and body-copy
            // shift use the raw pack start, while body clipping compares against toMillis of the
            // pack's line times.
            if (Math.abs(TimeUtils.toSeconds(wordInfoExt.getDuration()) - templateInfo.getDuration()) < 0.1f) {
                material.addWordInfo(wordInfoExt);
            } else {
                int[] lineTime = material.getIndex(TimeUtils.toSeconds(wordInfoExt.getTimeLineFrom()), TimeUtils.toSeconds(wordInfoExt.getTimeLineTo()));
                if (lineTime[0] == -1) {
                    MaterialPackItem item = material.getHeadPackList().get(lineTime[1]);
                    item.addWordInfo(wordInfoExt);
                } else if (lineTime[0] == -2) {
                    MaterialPackItem item = material.getFootPackList().get(lineTime[1]);
                    wordInfoExt.offset(-item.getTimeLine().getLineFrom());
                    item.addWordInfo(wordInfoExt);
                } else {
                    ArrayList<MaterialPackItem> packItems = material.getPackList();
                    MaterialPackItem pack;
                    for (int i = lineTime[0], k = lineTime[1]; i <= k; i++) {
                        pack = packItems.get(i);
                        PackTimeLine timeLine = pack.getTimeLine();
                        WordInfoExt info = wordInfoExt.copy();
                        info.setTimeline(Math.max(TimeUtils.toMillis(timeLine.getLineFrom()), wordInfoExt.getTimeLineFrom()),
                                Math.min(TimeUtils.toMillis(timeLine.getLineTo()), wordInfoExt.getTimeLineTo()));
                        info.offset(-timeLine.getLineFrom());
                        pack.addWordInfo(info);
                    }
                }
            }
        }


        ExtEffectInfo extEffectInfo;
        for (TemplateEffect templateEffectInfo : effectList) {
            extEffectInfo = templateEffectInfo.getData(path);
            if (null == extEffectInfo)
                continue;
            // For effects the span is end minus start, taken without unit conversion, and is
            // compared with the template duration.
            if (Math.abs(extEffectInfo.getEndTime() - extEffectInfo.getStartTime() - templateInfo.getDuration()) < 0.1f) {
                material.addEffect(extEffectInfo);
            } else {
                float effectStart = extEffectInfo.getStartTime();
                float effectEnd = extEffectInfo.getEndTime();
                int[] lineTime = material.getIndex(effectStart, effectEnd);
                if (lineTime[0] == -1) {
                    MaterialPackItem item = material.getHeadPackList().get(lineTime[1]);
                    item.addEffect(extEffectInfo);
                } else if (lineTime[0] == -2) {
                    MaterialPackItem item = material.getFootPackList().get(lineTime[1]);
                    extEffectInfo.offset(-item.getTimeLine().getLineFrom());
                    item.addEffect(extEffectInfo);
                } else {
                    ArrayList<MaterialPackItem> packItems = material.getPackList();
                    MaterialPackItem pack;
                    ExtEffectInfo info;
                    for (int i = lineTime[0], k = lineTime[1]; i <= k; i++) {
                        pack = packItems.get(i);
                        PackTimeLine timeLine = pack.getTimeLine();
                         // Each body pack gets a new ExtEffectInfo built from the original, so
                         // per-pack clipping and offsets do not change the source effect.
                         info = new ExtEffectInfo(extEffectInfo);
                        info.setTimelineRange(Math.max(timeLine.getLineFrom(), effectStart), Math.min(timeLine.getLineTo(), effectEnd));
                        info.offset(-TimeUtils.toMillis(timeLine.getLineFrom()));
                        pack.addEffect(info);
                    }
                }
            }
        }
        // Recovered effects skip the theme-wide test and are always distributed by time range,
        // with the same head, foot and body handling as the effects above.
        for (ExtEffectInfo effectInfo : extEffectList) {
            float effectStart = effectInfo.getStartTime();
            float effectEnd = effectInfo.getEndTime();
            int[] lineTime = material.getIndex(effectStart, effectEnd );
            if (lineTime[0] == -1) {
                MaterialPackItem item = material.getHeadPackList().get(lineTime[1]);
                item.addEffect(effectInfo);
            } else if (lineTime[0] == -2) {
                MaterialPackItem item = material.getFootPackList().get(lineTime[1]);
                effectInfo.offset(-item.getTimeLine().getLineFrom());
                item.addEffect(effectInfo);
            } else {
                ArrayList<MaterialPackItem> packItems = material.getPackList();
                MaterialPackItem pack;
                ExtEffectInfo info;
                for (int i = lineTime[0], k = lineTime[1]; i <= k; i++) {
                    pack = packItems.get(i);
                    PackTimeLine timeLine = pack.getTimeLine();
                    info = new ExtEffectInfo(effectInfo);
                    info.setTimelineRange(Math.max(timeLine.getLineFrom(), effectStart), Math.min(timeLine.getLineTo(), effectEnd));
                    info.offset(-TimeUtils.toMillis(timeLine.getLineFrom()));
                    pack.addEffect(info);
                }
            }
        }
        // The template manager's recycler is called after all template data has been read here.
        // The material is stored only after every item is placed, so getMaterial gives either null
        // or the finished material from this method.
        TemplateManager.getInstance().recycler();
        themeData.setMaterial(material);

    }

    /**
     * Supplies the handler and scene list used by the background work. onEnd is the completion
     * signal sent by setTheme, addSceneList and deleteScene.
     */
    public interface OnThemeCallback {
        ParamHandler getParamHandler();

        List<Scene> getSceneList();

        void onEnd();
    }

}
