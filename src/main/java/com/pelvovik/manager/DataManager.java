/*
 * Copies an edit session's state from a ParamHandler or a ShortVideoInfoImp into a VirtualVideo
 * for export or preview: picture-in-picture layers, captions, dewatermark regions, a watermark,
 * music tracks and a music filter, plus scenes for the copy-preview and short-video paths. Collage
 * layers are registered with AnalyzerManager alongside adding their media, and the small add,
 * remove, update and watermark helpers keep that registration in step when a single layer changes.
 * Music is gathered from four SoundInfo lists in a fixed order into one list before being added to
 * the video. The preview-copy path works on copy() results and remaps scene identifiers, so layers
 * bound to a scene attach to the matching copied scene.
 */
package com.pelvovik.manager;

import android.text.TextUtils;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.vecore.Music;
import com.vecore.VirtualVideo;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.LogUtil;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.DewatermarkObject;
import com.vecore.models.EffectInfo;
import com.vecore.models.MediaObject;
import com.vecore.models.MusicFilterType;
import com.vecore.models.Scene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.edit.data.ParamHandler;

import app.media.TimeUtils;
import app.media.PathUtils2;

/**
 * Holds only static helpers and no state; most entry points return early when the VirtualVideo or
 * the data holder passed in is null.
 */
public class DataManager {

    /**
     * Adds each layer's pip to the video in list order. With convert set, a particle layer is
     * added through the pip of its copy() rather than its own pip. Every other layer, and a
     * particle when convert is false, is skipped with a warning when getPip() returns null.
     */
    private static void addPipsToVideo(VirtualVideo vvCompile, List<IPip> pipList, boolean convert){
        for (int i = 0; i < pipList.size(); i++) {
            IPip iPip = pipList.get(i);
            LogUtil.e("DataManager", "addSeo: " + i + "/" + pipList.size() + " " + iPip);
            if (iPip instanceof ParticleInfo) {
                if (convert) {
                    vvCompile.addPip(((ParticleInfo) iPip).copy().getPip());
                } else {
                    if (iPip.getPip() != null) {
                        vvCompile.addPip(iPip.getPip());
                    } else {
                        LogUtil.w("DataManager","addSeo: null ,"+iPip);
                    }
                }
            } else {
                if (iPip.getPip() != null) {
                    vvCompile.addPip(iPip.getPip());
                } else {
                    LogUtil.w("DataManager","addSeo: null >"+iPip);
                }
            }
        }
    }

    /**
     * Adds the copy() of each layer rather than the list's own layers, and re-binds scene-bound
     * layers to the copied scenes. hashMap maps an original scene identifier to its copy's
     * identifier, as built by copySceneList. findSceneByIdentifier then resolves that identifier
     * to the copied Scene, or to null when nothing matches. Collage copies are collected and
     * registered with AnalyzerManager only after every layer has been added.
     */
    private static void addPipsWithScenes(VirtualVideo vvCompile, List<IPip> pipList, List<Scene> compileSceneList,
                                          HashMap<String, String> hashMap, boolean convert) {
        List<CollageInfo> collageInfoList = new ArrayList<>();
        for (int i = 0; i < pipList.size(); i++) {
            IPip iPip = pipList.get(i);
            if (iPip instanceof CollageInfo) {
                CollageInfo _certian = (CollageInfo) iPip;
                CollageInfo certian = _certian.copy();
                // The binding is read from the original (_certian) but applied to the copy. An id
                // missing from hashMap yields null, which findSceneByIdentifier never matches, so
                // the copy ends up bound to a null scene.
                if (!TextUtils.isEmpty(_certian.getBindSceneId())) {
                    String idtMirror = hashMap.get(_certian.getBindSceneId());
                    Scene scene = findSceneByIdentifier(idtMirror, compileSceneList);
                    certian.setBindScene(scene);
                }
                if (certian.getPip() != null) {
                    vvCompile.addPip(certian.getPip());
                }
                collageInfoList.add(certian);
            } else if (iPip instanceof WordInfoExt) {
                WordInfoExt _certian = (WordInfoExt) iPip;
                WordInfoExt certian = _certian.copy();
                // The text copy gets a fresh id. Only when it is bound to a scene is its
                // identifier rebuilt from that id, for example id 42 gives "text_42".
                certian.setId(TimeUtils.createId());
                if (!TextUtils.isEmpty(_certian.getIdentifierScene())) {
                    certian.setIdentifier("text_" + certian.getId());
                    String idtMirror = hashMap.get(_certian.getIdentifierScene());
                    Scene scene = findSceneByIdentifier(idtMirror, compileSceneList);
                    certian.setApplyScene(scene, true);
                }
                if (certian.getPip() != null) {
                    vvCompile.addPip(certian.getPip());
                }
            } else if (iPip instanceof WordTemplateInfo) {
                WordTemplateInfo _certian = (WordTemplateInfo) iPip;
                WordTemplateInfo certian = _certian.copy();
                certian.setId(TimeUtils.createId());
                if (!TextUtils.isEmpty(_certian.getIdentifierScene())) {
                    String idtMirror = hashMap.get(_certian.getIdentifierScene());
                    Scene scene = findSceneByIdentifier(idtMirror, compileSceneList);
                    certian.setApplyScene(scene, true);
                }
                if (certian.getPip() != null) {
                    vvCompile.addPip(certian.getPip());
                }
            } else if (iPip instanceof ParticleInfo) {
                // Both branches add the pip of a copy(). The convert flag only decides whether the
                // original's pip is checked for null first.
                if (convert) {
                    vvCompile.addPip(((ParticleInfo) iPip).copy().getPip());
                } else {
                    if (iPip.getPip() != null) {
                        vvCompile.addPip(iPip.copy().getPip());
                    }
                }
            } else {
                if (iPip.getPip() != null) {
                    vvCompile.addPip(iPip.copy().getPip());
                }
            }
        }

        // Here registration happens after the media was added to the video, while the load methods
        // register collages before adding them.
        AnalyzerManager.getInstance().extraCollage(collageInfoList, true);
    }

    /**
     * Linear search that returns the first scene whose non-empty identifier equals the one given.
     * A null or empty identifier can never match, so the result is then null.
     */
    private static Scene findSceneByIdentifier(String identifier, List<Scene> sceneList) {
        for (Scene scene : sceneList) {
            if (!TextUtils.isEmpty(scene.identifier) && TextUtils.equals(scene.identifier, identifier)) {
                return scene;
            }
        }
        return null;
    }

    /**
     * Each copy gets an identifier of "scene_" plus its hashCode, is appended to compileSceneList,
     * and its new id is recorded in map under the original's identifier. If two originals share an
     * identifier, only the last mapping survives in map.
     */
    private static void copySceneList(List<Scene> scenes, List<Scene> compileSceneList, HashMap<String, String> map) {
        for (Scene scene : scenes) {
            Scene compileScene = scene.copy();
            compileScene.identifier = "scene_" + compileScene.hashCode();
            compileSceneList.add(compileScene);
            map.put(scene.identifier, compileScene.identifier);
        }
    }

    /**
     * 合成
     */
    public static void loadExport(VirtualVideo vvExport, ParamHandler paramHandler, float opctiy) {

        if (vvExport == null || paramHandler == null)
            return;

        vvExport.enablePIPMode(true);
        //加入视频
        List<IPip> pipList = paramHandler.getPipList();

        // Collages are registered with AnalyzerManager using the handler's own objects. All layers
        // are then added with convert=true, so particle layers go in through their copy's pip.
        List<CollageInfo> cList = new ArrayList<>();
        for (IPip iPip : pipList) {
            if (iPip instanceof CollageInfo)
                cList.add((CollageInfo) iPip);
        }
        AnalyzerManager.getInstance().extraCollage(cList, true);

        addPipsToVideo(vvExport, paramHandler.getPipList(), true);

        //加入字幕
        if (paramHandler.getCaptionData() != null) {
            // A caption is added only when both the caption data and the caption info are
            // non-null.
            if (paramHandler.getCaptionInfo() != null) {
                vvExport.addCaption(paramHandler.getCaptionInfo().getCaptionObject());
            }
        }
        //去水印
        ArrayList<DewatermarkObject> mes = paramHandler.getDewatermarkList();
        if (mes != null && mes.size() > 0) {
            for (DewatermarkObject mo : mes) {
                vvExport.addDewatermark(mo);
            }
        }
        //加贴纸
        if (paramHandler.getWatermarkMode() != 10) {//10无水印模式
            // The watermark's media line is fixed to the whole project duration, which
            // TimeUtils.toTimelineTime converts to timeline units.
            CollageInfo info = paramHandler.getWatermark();
            if (info != null) {
                info.fixMediaLine(opctiy, TimeUtils.toTimelineTime(paramHandler.getDuration()));
                vvExport.setWatermark(info.getMediaObject());
            }

        }
        //加音乐
        vvExport.clearMusic();

        // Tracks are collected after the video's existing music is cleared. They come from four
        // lists in a fixed order: audio infos, sound infos, fictitious CV infos, then music infos.
        // The order of this list is the order in which tracks reach addMusic.
        List<Music> musicList = new ArrayList<>();
        List<SoundInfo> dList = paramHandler.getAudioInfoList();
        for (SoundInfo info : dList) {
            Music music = info.getMusic();
            if (music != null)
                musicList.add(music);
        }

        List<SoundInfo> tList = paramHandler.getSoundInfos();
        for (SoundInfo info : tList) {
            Music music = info.getMusic();
            if (music != null)
                musicList.add(music);
        }

        List<SoundInfo> fakeList = paramHandler.getFictitiousCvInfos();
        for (SoundInfo info : fakeList) {
            Music music = info.getMusic();
            musicList.add(music);//虚拟配音不处理
        }

        List<SoundInfo> rArrayList = paramHandler.getMusicInfos();
        for (SoundInfo info : rArrayList) {
            Music music = info.getMusic();
            if (music != null)
                musicList.add(music);
        }

        // Each track is added in its own try block, so an InvalidArgumentException for one track
        // is printed and the remaining tracks are still added.
        for (int i = 0, size = musicList.size(); i < size; i++) {
            try {
                vvExport.addMusic(musicList.get(i));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        // A filter is set only when the stored id differs from the ordinal of MUSIC_FILTER_NORMAL.
        // valueOf maps the id back to a type, and a null result sets nothing. Pitch comes from the
        // handler only for MUSIC_FILTER_CUSTOM and is 0 for any other type.
        int sort = paramHandler.getSoundEffectId();
        if (sort != MusicFilterType.MUSIC_FILTER_NORMAL.ordinal()) {
            MusicFilterType filterType = MusicFilterType.valueOf(sort);
            if (filterType != null) {
                float pitch = 0f;
                if (filterType == MusicFilterType.MUSIC_FILTER_CUSTOM)
                    pitch = paramHandler.getMusicPitch();
                vvExport.setMusicFilter(filterType, pitch);
            }
        }
        //加音乐
    }

    /**
     * Builds a preview from copy() results instead of the handler's own objects. Scenes are copied
     * and re-identified, layers go through addPipsWithScenes, and the caption, dewatermark regions
     * and watermark media are each passed through copy(). The opacity flag only decides whether
     * the watermark is added at all.
     */
    public static void loadPreviewCopy(VirtualVideo vvPreview, List<Scene> sceneList, ParamHandler paramHandler, boolean opacity) {

        if (vvPreview == null || paramHandler == null)
            return;

        List<Scene> compileSceneList = new ArrayList<>();
        HashMap<String, String> idtList = new HashMap<>();
        // compileSceneList and idtList have to be filled before addPipsWithScenes runs, because
        // that method resolves layer bindings through them.
        copySceneList(sceneList, compileSceneList, idtList);
        // The copied scenes are added before any layer, so the scenes that layers bind to are
        // already in the video.
        for (Scene scene : compileSceneList) {
            vvPreview.addScene(scene);
        }

        vvPreview.enablePIPMode(true);
        //加入视频
        List<IPip> pipList = paramHandler.getPipList();
        addPipsWithScenes(vvPreview, pipList, compileSceneList, idtList, false);
        //加入字幕
        if (paramHandler.getCaptionData() != null) {
            if (paramHandler.getCaptionInfo() != null) {
                vvPreview.addCaption(paramHandler.getCaptionInfo().copy().getCaptionObject());
            }
        }
        //去水印
        ArrayList<DewatermarkObject> mes = paramHandler.getDewatermarkList();
        if (mes != null && mes.size() > 0) {
            for (DewatermarkObject mo : mes) {
                vvPreview.addDewatermark(mo.copy());
            }
        }
        //加贴纸
        if (opacity && paramHandler.getWatermarkMode() != 10) {//10无水印模式
            CollageInfo info = paramHandler.getWatermark();
            if (info != null) {
                info.fixMediaLine(0, TimeUtils.toTimelineTime(paramHandler.getDuration()));
                vvPreview.setWatermark(info.getMediaObject().copy());
            }

        }
        //加贴纸
    }

    /**
     * 加载到预览区
     */
    public static void loadPreview(VirtualVideo vvPreview, ParamHandler paramHandler, int sort, boolean middle) {

        // sort chooses what gets loaded. A value of 2 loads only the music section, 1 loads only
        // the visual section, and any other value, such as 0, loads both. middle decides whether
        // the watermark is added.
        if (vvPreview == null || paramHandler == null)
            return;

        vvPreview.enablePIPMode(true);
        if (sort != 2) {
            //加入视频
            List<IPip> pipList = paramHandler.getPipList();
            List<CollageInfo> cList = new ArrayList<>();
            for (IPip iPip : pipList) {
                if (iPip instanceof CollageInfo)
                    cList.add((CollageInfo) iPip);
            }
            // Collages are registered before the layers are added, as in loadExport.
            AnalyzerManager.getInstance().extraCollage(cList, true);

            // convert=false here, so particle layers go in through their own pip, and any layer
            // whose pip is null is skipped with a warning.
            addPipsToVideo(vvPreview, paramHandler.getPipList(), false);
            //加入视频

            //加入字幕
            if (paramHandler.getCaptionData() != null) {
                if (paramHandler.getCaptionInfo() != null) {
                    vvPreview.addCaption(paramHandler.getCaptionInfo().getCaptionObject());
                }
            }
            //去水印
            ArrayList<DewatermarkObject> mes = paramHandler.getDewatermarkList();
            if (mes != null && mes.size() > 0) {
                for (DewatermarkObject mo : mes) {
                    vvPreview.addDewatermark(mo);
                }
            }
            //加贴纸
            if (middle && paramHandler.getWatermarkMode() != 10) {//10无水印模式
                CollageInfo info = paramHandler.getWatermark();
                if (info != null) {
                    info.fixMediaLine(0, TimeUtils.toTimelineTime(paramHandler.getDuration()));
                    // The handler's own watermark media is set directly here, while
                    // loadPreviewCopy hands a copy() to the video.
                    vvPreview.setWatermark(info.getMediaObject());
                }

            }
            //加贴纸
        }

        if (sort != 1) {
            //加音乐
            vvPreview.clearMusic();

            // Tracks are gathered only after the existing music is cleared, using the same
            // four-list order as loadExport.
            List<Music> musicList = new ArrayList<>();
            List<SoundInfo> dList = paramHandler.getAudioInfoList();
            for (SoundInfo info : dList) {
                Music music = info.getMusic();
                if (music != null) {
                    musicList.add(music);
                }

            }

            List<SoundInfo> tList = paramHandler.getSoundInfos();
            for (SoundInfo info : tList) {
                Music music = info.getMusic();
                if (music != null)
                    musicList.add(music);
            }

            List<SoundInfo> fakeList = paramHandler.getFictitiousCvInfos();
            for (SoundInfo info : fakeList) {
                Music music = info.getMusic();//虚拟配音不处理
                musicList.add(music);
            }

            List<SoundInfo> rList = paramHandler.getMusicInfos();
            for (SoundInfo info : rList) {
                Music music = info.getMusic();
                if (music != null)
                    musicList.add(music);
            }

            // Each track is tried separately, so one rejected track does not stop the others from
            // being added.
            for (int i = 0, size = musicList.size(); i < size; i++) {
                try {
                    vvPreview.addMusic(musicList.get(i));
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
            // The filter is applied the same way as in loadExport, with pitch used only for the
            // custom type.
            int id = paramHandler.getSoundEffectId();
            if (id != MusicFilterType.MUSIC_FILTER_NORMAL.ordinal()) {
                MusicFilterType filterType = MusicFilterType.valueOf(id);
                if (filterType != null) {
                    float pitch = 0f;
                    if (filterType == MusicFilterType.MUSIC_FILTER_CUSTOM)
                        pitch = paramHandler.getMusicPitch();
                    vvPreview.setMusicFilter(filterType, pitch);
                }
            }
            //加音乐
        }
    }

    public static void loadEffects(VirtualVideo vvPreview, ArrayList<EffectInfo> list) {
        // Does nothing for an empty list. All effects share one try block, so an
        // InvalidArgumentException stops the rest of the list from being added.
        if (vvPreview == null || list == null || list.size() <= 0)
            return;
        try {
            for (EffectInfo info : list) {
                vvPreview.addEffect(info);
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    public static void removeCollage(VirtualVideo vvPreview, CollageInfo collageInfo) {
        // Passes true, so a collage bound to a scene also has that binding flag passed through on
        // deletion.
        removeCollage(vvPreview, collageInfo, true);
    }


    /**
     * 删除（更新）某个PIP
     *
     * @param updateScenePIPHash 是否需要移除绑定Scene的PIP, false时强制不需要
     */
    public static void removeCollage(VirtualVideo vvPreview, CollageInfo collageInfo, boolean updateScenePIPHash) {
        // The collage is unregistered from AnalyzerManager before its media is deleted. The flag
        // passed to deletePIPMediaObject is true only when the collage is bound to a scene and
        // updateScenePIPHash is also true. For example, a bound collage with false passes false.
        if (collageInfo == null || vvPreview == null)
            return;
        AnalyzerManager.getInstance().extraCollageRemove(collageInfo);
        vvPreview.deletePIPMediaObject(collageInfo.getMediaObject(), (collageInfo.isBindScene() && updateScenePIPHash));
    }


    /**
     * 删除（更新）某个PIP集合
     *
     * @param pipList 集合
     */
    public static void removeCollage(VirtualVideo vvPreview, ArrayList<CollageInfo> pipList) {
        // Each collage is unregistered and then deleted through the one-argument
        // deletePIPMediaObject, so no scene-binding flag is passed, unlike the single-collage
        // overload.
        if (vvPreview == null || pipList == null || pipList.size() <= 0)
            return;
        for (CollageInfo collageInfo : pipList) {
            AnalyzerManager.getInstance().extraCollageRemove(collageInfo);
            vvPreview.deletePIPMediaObject(collageInfo.getMediaObject());
        }
    }

    /**
     * @deprecated {@link #upInsertCollage(VirtualVideo, CollageInfo, IPip)}
     */
    @Deprecated
    public static void upInsertCollage(VirtualVideo vvPreview, CollageInfo collageInfo) {
        vvPreview.updatePip(collageInfo.getMediaObject());
    }


    public static void upInsertCollage(VirtualVideo vvPreview, CollageInfo promote, IPip topIpip) {
        // Registers the collage with AnalyzerManager, then passes its media, topIpip's pip (or
        // null when topIpip is null) and true to updatePIPInsertAt.
        if (promote == null || vvPreview == null)
            return;
        AnalyzerManager.getInstance().extraCollageInsert(promote);
        vvPreview.updatePIPInsertAt(promote.getMediaObject(),
                topIpip != null ? topIpip.getPip() : null,
                true
        );
    }


    /**
     * 更新PIP集合
     */
    public static void updateCollage(VirtualVideo vvPreview, ArrayList<CollageInfo> promotePips) {
        if (promotePips == null || promotePips.size() <= 0 || vvPreview == null)
            return;

        // For three collages, i=0 and 1 pass false and i=2 passes true, so only one refresh is
        // requested for the whole batch. Every collage is still registered before its update.
        int last = promotePips.size() - 1;
        for (int i = 0; i <= last; i++) {
            CollageInfo info = promotePips.get(i);
            AnalyzerManager.getInstance().extraCollageInsert(info);

            // 只在最后一个刷新
            vvPreview.updatePIPMediaObject(info.getMediaObject(), i >= last);
        }
    }


    public static void insertWatermark(VirtualVideo vvPreview, CollageInfo collageInfo) {
        if (collageInfo == null || vvPreview == null)
            return;
        // Sets the collage's media as the video's watermark, the same call that updateWatermark
        // makes.
        vvPreview.setWatermark(collageInfo.getMediaObject());
    }

    public static void removeWatermark(VirtualVideo vvPreview, CollageInfo collageInfo) {
        if (collageInfo == null || vvPreview == null)
            return;
        // collageInfo is only checked for null. The watermark is cleared whatever the collage
        // holds.
        vvPreview.setWatermark((MediaObject) null);
    }

    public static void updateWatermark(VirtualVideo vvPreview, CollageInfo collageInfo) {
        if (collageInfo == null || vvPreview == null)
            return;
        // Replaces the watermark with the collage's current media object.
        vvPreview.setWatermark(collageInfo.getMediaObject());
    }

    public static void upInsertGraffiti(VirtualVideo vvPreview, GraffitiInfo graffitiInfo) {
        if (vvPreview == null || graffitiInfo == null) {
            return;
        }

        // Delegates to the graffiti info, which updates its subtitle object against this video.
        graffitiInfo.updateSubtitleObject(vvPreview);
    }

    public static void loadShort(VirtualVideo vvPreview, ShortVideoInfoImp shortVideoInfo, boolean convert) throws InvalidArgumentException {
        // Unlike the other loaders, this one adds the draft's own scenes, optionally an ending
        // scene with its caption, then layers, dewatermark regions, watermark, end cover, music
        // and filter. Existing music is not cleared first.
        if (vvPreview == null || shortVideoInfo == null) {
            return;
        }
        vvPreview.enablePIPMode(true);
        // The flag is read before DraftManager.update and the exception is thrown after it, so the
        // draft is updated even when loading then aborts.
        boolean exit = shortVideoInfo.isNoExit();
        DraftManager.getInstance().update(shortVideoInfo);
        if (exit)
            throw new InvalidArgumentException("MediaObject is deleted...");
        // The scene media is registered with AnalyzerManager before the scenes are added. The
        // scenes themselves, not copies, go into the video.
        AnalyzerManager.getInstance().extraMedia(shortVideoInfo.getSceneList(), true);
        //先加载所有Scene
        for (Scene scene : shortVideoInfo.getSceneList()) {
            vvPreview.addScene(scene);
        }
        //加入片尾
        if (shortVideoInfo.isEnding()) {
            // The ending clip comes from the "ending" .mp4 path when that file exists, and
            // otherwise from the bundled asset. A muted draft sets its mix factor to 0. The clip
            // is appended as its own scene after every draft scene.
            String fileName = PathUtils2.getFilePath("ending", ".mp4");
            if (FileUtils.isExist(fileName)) {
                MediaObject mo = new MediaObject(fileName);
                if (shortVideoInfo.isMute())
                    mo.setMixFactor(0);
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(mo);
                vvPreview.addScene(scene);
            } else {
                MediaObject mo = new MediaObject("asset:///ending.mp4");
                if (shortVideoInfo.isMute())
                    mo.setMixFactor(0);
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(mo);
                vvPreview.addScene(scene);
            }
            // The ending caption is added only inside the ending branch, so a draft without an
            // ending never adds it.
            WordInfo textInfo = shortVideoInfo.getEndingText();
            if (textInfo != null) {
                vvPreview.addCaption(textInfo.getCaptionObject());
            }
        }
        //加入视频
        List<IPip> pipList = shortVideoInfo.getPipList();
        List<CollageInfo> cList = new ArrayList<>();
        for (IPip iPip : pipList) {
            if (iPip instanceof CollageInfo)
                cList.add((CollageInfo) iPip);
        }
        // Collages are registered before their layers are added, with the caller's convert flag
        // deciding how particle layers are added.
        AnalyzerManager.getInstance().extraCollage(cList, true);

        addPipsToVideo(vvPreview, shortVideoInfo.getPipList(), convert);
        //加入视频


        //去水印
        ArrayList<MOInfo> mes = shortVideoInfo.getMOInfos();
        if (mes != null && mes.size() > 0) {
            for (MOInfo mo : mes) {
                vvPreview.addDewatermark(mo.getObject());
            }
        }

        //加贴纸
        CollageInfo info = shortVideoInfo.getWatermark();
        if (info != null) {
            vvPreview.setWatermark(info.getMediaObject());
        }
        // The end cover is set only when a cover exists and isChange() is true. It is built for
        // the draft's current proportion.
        if (shortVideoInfo.getCoverInfo() != null && shortVideoInfo.getCoverInfo().isChange()) {
            vvPreview.setEndMedia(shortVideoInfo.getCoverInfo().getMediaCover(shortVideoInfo.getCurProportion()));
        }

        //加音乐
        List<Music> musicList = new ArrayList<>();

        //单选
        ArrayList<SoundInfo> dList = shortVideoInfo.getAudioInfoList();
        // Each of the four lists may be null and is skipped when it is. Null tracks are left out,
        // and the lists follow the same order as in the other loaders.
        if (dList != null) {
            for (SoundInfo info1 : dList) {
                Music music = info1.getMusic();
                if (music != null) {
                    musicList.add(music);
                }
            }
        }
        //单选

        //同音转译音乐
        ArrayList<SoundInfo> tList = shortVideoInfo.getSoundInfos();
        if (tList != null) {
            for (SoundInfo info1 : tList) {
                Music music = info1.getMusic();
                if (music != null)
                    musicList.add(music);
            }
        }
        //同音转译音乐

        //虚拟配音音乐
        ArrayList<SoundInfo> rList = shortVideoInfo.getFictitiousCvInfos();
        if (rList != null) {
            for (SoundInfo info1 : rList) {
                Music music = info1.getMusic();
                if (music != null)
                    musicList.add(music);
            }
        }
        //虚拟配音音乐

        //多选
        ArrayList<SoundInfo> rArrayList = shortVideoInfo.getMusicInfos();
        if (rArrayList != null) {
            for (SoundInfo info1 : rArrayList) {
                Music music = info1.getMusic();
                if (music != null)
                    musicList.add(music);
            }
        }
        //多选

        for (Music music : musicList) {
            // addMusic is not wrapped in a try block here. An InvalidArgumentException leaves
            // loadShort, so later tracks and the music filter are not set.
            vvPreview.addMusic(music);
        }


        //音乐特效
        if (shortVideoInfo.getSoundEffectId() != MusicFilterType.MUSIC_FILTER_NORMAL.ordinal()) {
            // Pitch is read from the draft only for the custom filter type and is 0 for every
            // other type.
            MusicFilterType filterType = MusicFilterType.valueOf(shortVideoInfo.getSoundEffectId());
            if (filterType != null) {
                float pitch = 0f;
                if (filterType == MusicFilterType.MUSIC_FILTER_CUSTOM)
                    pitch = shortVideoInfo.getMusicPitch();
                vvPreview.setMusicFilter(filterType, pitch);
            }

        }
        //加音乐
    }
}
