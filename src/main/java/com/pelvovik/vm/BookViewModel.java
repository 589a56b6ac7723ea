/*
 * Holds the state of a page-based editing session: the ParamHandler editor with its overlays
 * (text, text templates, stickers, collages, filters, effects, sounds), the list of scenes, a play
 * offset and one shared page-turn Transition. Scene timing is worked out by adding scene durations
 * in order, converting seconds to milliseconds with TimeUtils. Overlays bound to a scene
 * identifier are moved to that scene's span, and unbound ones are clamped to the total length.
 * Copying or deleting a scene carries its overlays along or drops them. setEditor and setScenes
 * must run before the methods that read those fields, and prepareTransition must run before
 * copySceneElements can attach a transition.
 */
package com.pelvovik.vm;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.manager.TransitionManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.PageInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.vecore.Music;
import com.vecore.VirtualAudio;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.listener.ExportListener;
import com.vecore.models.AudioConfig;
import com.vecore.models.EffectInfo;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.vecore.models.Transition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import app.edit.data.ParamHandler;

import app.media.TimeUtils;
import app.media.PathUtils2;

import app.editor.EndingVideoHolder;

public class BookViewModel extends ViewModel {
    /**
     * Written with postValue, so setLoadingState can be called from a background thread; observers
     * get the latest value on the main thread.
     */
    private final MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    private ParamHandler editor;
    private List<Scene> scenes;
    private int playOffset;//当前选择的slot面积的开始时间位置
    private Transition transition;//转场效果目前统一使用同一个
    /**
     * Snap distance in the same millisecond units that secondsToMillis produces; adjustPipTimeline
     * moves an edge onto a scene boundary when it lies within this many units of it.
     */
    private final int snapThreshold = 190;
    /**
     * Unpacks the bundled page-turn package into the temp folder, builds a TransitionInfo from it
     * and stores the resulting Transition; copySceneElements later gives a copy to the scene being
     * copied.
     */
    public void prepareTransition(Context context) {
        String mTransitionExtVid = "asset://turnPages.zip";
        int vid = -304685168;
        //解压
        String unZipPath = PathUtils2.joinPath(PathUtils2.getTempDir(), String.valueOf(vid));
        // An existing folder is reused, so the zip is unpacked only once per temp directory; if
        // unzip throws, unZipPath keeps the joined path and the TransitionInfo is still built from
        // it.
        if (!FileUtils.isExist(unZipPath)) {
            try {
                unZipPath = FileUtils.unzip(context, mTransitionExtVid, unZipPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        TransitionInfo info = new TransitionInfo(mTransitionExtVid, null, "翻页", unZipPath, 0L);
        info.setJson();
        Transition ts = TransitionManager.getInstance().fixTransition(context, info, info.getId());
        // A transition that reports an error is dropped, leaving the field null so
        // copySceneElements attaches none.
        if (ts.isIsError()) {
            ts = null;
        }
        transition = ts;
    }

    public void setEditor(ParamHandler editor) {
        this.editor = editor;
    }

    public void setLoadingState(boolean loading) {
        loadingState.postValue(loading);
    }

    public void setScenes(List<Scene> scenes) {
        this.scenes = scenes;
    }

    public int getPlayOffset() {
        return playOffset;
    }

    public void setPlayOffset(int playOffset) {
        this.playOffset = playOffset;
    }

    public ParamHandler getEditor() {
        return editor;
    }

    public MutableLiveData<Boolean> getLoadingState() {
        return loadingState;
    }

    public List<Scene> getScenes() {
        return scenes;
    }

    /**
     * Linear search of the editor's sounds; returns the first with a matching id, or null when
     * none matches or the list is empty.
     */
    public SoundInfo getSoundInfoById(int id) {
        ArrayList<SoundInfo> list = editor.getSounds();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                return list.get(i);
            }
        }
        return null;
    }

    /**
     * Adds the durations of all scenes before index, each truncated to whole milliseconds on its
     * own; durations 1.5 s and 2.25 s give 3750 for index 2. Index 0 or below gives 0, and an
     * index past the list size throws from scenes.get.
     */
    public int getSceneStartMillis(int index) {
        int time = 0;
        if (index > 0) {
            for (int i = 0; i < index; i++) {
                time += (int) (scenes.get(i).getDuration() * 1000F);
            }
        }

        return time;
    }

    /**
     * 进行分段
     */
    public ArrayList<PageInfo> buildPageInfoList(ArrayList<Scene> scenes, ParamHandler editor) {
        // Builds one PageInfo per scene, in scene order, using the editor passed in rather than
        // the field.
        ArrayList<PageInfo> pageInfoList = new ArrayList<>();
        for (Scene scene : scenes) {
            PageInfo pageInfo = new PageInfo(scene);
            // A scene with no identifier cannot own overlays, so its page is added without text or
            // templates.
            if (TextUtils.isEmpty(scene.identifier)) {
                pageInfoList.add(pageInfo);
                continue;
            }

            ArrayList<WordInfoExt> wordInfos = editor.getWordInfos();
            // addWordList is called only when the editor has any text at all, and then possibly
            // with an empty list if nothing matches this scene; the template block below follows
            // the same rule.
            if (wordInfos.size() > 0) {
                ArrayList<WordInfoExt> wordInfoExtArrayList = new ArrayList<>();
                for (WordInfoExt word : wordInfos) {
                    if (scene.identifier.equals(word.getIdentifierScene())) {
                        wordInfoExtArrayList.add(word);
                    }
                }
                pageInfo.addWordList(wordInfoExtArrayList);
            }

            ArrayList<WordTemplateInfo> wordTemplates = editor.getWordTemplates();
            if (wordTemplates.size() > 0) {
                ArrayList<WordTemplateInfo> templateInfos = new ArrayList<>();
                for (WordTemplateInfo word : wordTemplates) {
                    if (scene.identifier.equals(word.getIdentifierScene())) {
                        templateInfos.add(word);
                    }
                }
                pageInfo.addWordTemplateList(templateInfos);
            }
            pageInfoList.add(pageInfo);
        }
        return pageInfoList;
    }

    /**
     * Wraps the ending-video path from EndingVideoHolder in a MediaObject; returns null when the
     * constructor rejects the path.
     */
    public MediaObject createBlankMedia(Context context) {
        EndingVideoHolder endingVideoHolder = new EndingVideoHolder(context);
        String path = endingVideoHolder.getEndingVideoPath();
        MediaObject mediaObject = null;
        try {
            mediaObject = new MediaObject(context, path);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return mediaObject;
    }

    /**
     * Records where a scene came from; an existing non-empty source is never overwritten. The tag
     * must be null or an ExtSceneParam, otherwise the cast throws.
     */
    public void tagSceneSource(Scene mScene, String src) {
        ExtSceneParam mExtSceneParam = (ExtSceneParam) mScene.getTag();
        if (mExtSceneParam != null) {
            if (TextUtils.isEmpty(mExtSceneParam.getSrc())) {
                mExtSceneParam.setSrc(src);
            }
        } else {
            mExtSceneParam = new ExtSceneParam();
            mExtSceneParam.setSrc(src);
            mScene.setTag(mExtSceneParam);
        }
    }

    /**
     * Reads the length reported by a prepared MediaPlayer; any failure to load or prepare is
     * swallowed and gives 0. The player is released in every case, including after a successful
     * read.
     */
    public int getMediaDuration(String url) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            return mediaPlayer.getDuration();
        } catch (Exception e) {
        } finally {
            mediaPlayer.release();
        }
        return 0;
    }

    /**
     * 设置整个编辑调整为同时长
     */
    public void adjustSceneTimings(boolean reset, float duration, int defaultIndex) {
        // With reset, every scene gets the new duration; otherwise only the scene at defaultIndex
        // does. In both cases scene start and end times are accumulated in seconds so bound
        // overlays can be moved to their scene's new span.
        int count = scenes.size();
        float time = 0;
        if (reset) {
            for (int i = 0; i < count; i++) {
                Scene mScene = scenes.get(i);
                applySceneDuration(mScene, duration);
                float tempStart = time;
                time += mScene.getDuration();
                syncPipLineTimes(tempStart, time, mScene.identifier, editor.getPipList());
            }
        } else {
            // Scenes before defaultIndex keep their timing, so their durations only advance the
            // running time; from defaultIndex on, each scene's overlays are resynced because its
            // start may have shifted.
            for (int i = 0; i < count; i++) {
                Scene scene = scenes.get(i);
                if (i == defaultIndex) {
                    applySceneDuration(scene, duration);
                }

                if (i >= defaultIndex) {
                    float tempStart = time;
                    time += scene.getDuration();
                    syncPipLineTimes(tempStart, time, scene.identifier, editor.getPipList());
                } else {
                    time += scene.getDuration();
                }
            }
        }

        // From here time is the total length in milliseconds; overlays not bound to any scene are
        // clamped into it.
        time = TimeUtils.secondsToMillis(time);
        for (IPip pipBase : editor.getPipList()) {
            if (pipBase instanceof WordInfoExt) {
                WordInfoExt ext = (WordInfoExt) pipBase;
                if (TextUtils.isEmpty(ext.getIdentifierScene())) {
                    int from = ext.getStart();
                    int end = ext.getEnd();
                    // A start past the end is pulled to one unit before it and the end capped at
                    // the total; with a total of 8000, a text at 9000–9500 becomes 7999–8000.
                    if (from > time) from = (int) (time - 1);
                    end = (int) Math.min(time, end);
                    ext.setTimeline(from, end);

                    // The sound tied to this text starts with it and ends at the clamped end or at
                    // its own length after the start, whichever comes first.
                    SoundInfo mSoundInfo = editor.findSoundInfo(ext.getId());
                    if (mSoundInfo != null) {
                        mSoundInfo.setLineTime(from, Math.min(end, TimeUtils.secondsToMillis(mSoundInfo.getDuration()) + from));
                    }
                }
            } else if (pipBase instanceof WordTemplateInfo) {
                WordTemplateInfo ext = (WordTemplateInfo) pipBase;
                if (TextUtils.isEmpty(ext.getIdentifierScene())) {
                    int from = ext.getStart();
                    int end = ext.getEnd();
                    if (from > time) from = (int) (time - 1);
                    end = (int) Math.min(time, end);
                    ext.setTimeline(from, end);
                    SoundInfo mSoundInfo = editor.findSoundInfo(ext.getId());
                    if (mSoundInfo != null) {
                        mSoundInfo.setLineTime(from, Math.min(end, TimeUtils.secondsToMillis(mSoundInfo.getDuration()) + from));
                    }
                }
            } else if (pipBase instanceof CollageInfo) {
                CollageInfo ext = (CollageInfo) pipBase;
                if (TextUtils.isEmpty(ext.getBindSceneId())) {
                    int from = ext.getStart();
                    int end = ext.getEnd();
                    if (from > time) from = (int) (time - 1);
                    end = (int) Math.min(time, end);

                    // Collage times are held in seconds on the media object, so the clamped
                    // millisecond range is converted back.
                    ext.getMediaObject().setTimelineRange(TimeUtils.millisToSeconds(from), TimeUtils.millisToSeconds(end));
                }
            } else if (pipBase instanceof StickerInfo) {
                StickerInfo ext = (StickerInfo) pipBase;
                if (TextUtils.isEmpty(ext.getIdentifierScene())) {
                    int from = ext.getStart();
                    int end = ext.getEnd();
                    if (from > time) from = (int) (time - 1);
                    end = (int) Math.min(time, end);
                    ext.setTimelineRange(from, end);
                    ext.updateTimeLine();
                }
            }
        }
    }

    /**
     * Exports the start–end range of one audio file to outputAudioPath at normal speed, forwarding
     * export callbacks to the caller's listener.
     */
    public void exportMusicTrack(Context context, String inputAudioPath, String outputAudioPath, float start, float end, ExportListener listener) {
        //导出音频
        VirtualAudio audio = new VirtualAudio(context);
        Music music = null;
        try {
            music = audio.addMusic(inputAudioPath);
            music.setSpeed(1);
            music.setTimeRange(start, end);
            AudioConfig mConfig = new AudioConfig();
            mConfig.setAudioEncodingParameters(2, 44100, 128000);
            audio.addMusic(music);
            // The wrapper resets the VirtualAudio after the caller's onExportEnd has run.
            audio.export(context, outputAudioPath, mConfig, new ExportListener() {
                @Override
                public void onExportEnd(int what, int extra, String outputPath) {
                    listener.onExportEnd(what, extra, outputPath);
                    audio.reset();
                }

                @Override
                public void onExportStart() {
                    listener.onExportStart();
                }

                @Override
                public boolean onExporting(int what, int rate) {
                    return listener.onExporting(what, rate);
                }
            });
        } catch (InvalidArgumentException e) {
            // If the music cannot be added, the method returns without calling the listener at
            // all.
            e.printStackTrace();
        }
    }

    /**
     * Moves every overlay bound to identifier onto the scene span start–end, given in seconds and
     * converted to milliseconds.
     */
    private void syncPipLineTimes(float start, float end, String identifier, List<IPip> list) {
        Log.e("BookViewModel", "fixPipLineScene: " + start + "<>" + end);
        // Scenes without an identifier have no bound overlays, so there is nothing to move.
        if (TextUtils.isEmpty(identifier)) {
            return;
        }

        for (IPip pipBase : list) {
            if (pipBase instanceof WordInfoExt) {
                WordInfoExt ext = (WordInfoExt) pipBase;
                if (identifier.equals(ext.getIdentifierScene())) {
                    int from = TimeUtils.secondsToMillis(start);
                    int end0 = TimeUtils.secondsToMillis(end);
                    ext.setTimeline(from, end0);

                    SoundInfo mSoundInfo = editor.findSoundInfo(ext.getId());
                    if (mSoundInfo != null) {
                        // The cap is the new start plus the sound's length.
                        mSoundInfo.setLineTime(from, Math.min(end0, from + TimeUtils.secondsToMillis(mSoundInfo.getDuration())));
                    }
                }
            } else if (pipBase instanceof WordTemplateInfo) {
                WordTemplateInfo ext = (WordTemplateInfo) pipBase;
                if (identifier.equals(ext.getIdentifierScene())) {
                    int from = TimeUtils.secondsToMillis(start);
                    int end0 = TimeUtils.secondsToMillis(end);
                    ext.setTimeline(from, end0);
                    SoundInfo mSoundInfo = editor.findSoundInfo(ext.getId());
                    if (mSoundInfo != null) {
                        mSoundInfo.setLineTime(from, Math.min(end0, from + TimeUtils.secondsToMillis(mSoundInfo.getDuration())));
                    }
                }
            } else if (pipBase instanceof CollageInfo) {
                CollageInfo ext = (CollageInfo) pipBase;
                if (identifier.equals(ext.getBindSceneId())) {
                    // The span goes through whole milliseconds before being turned back into
                    // seconds, so collage times are rounded the same way as text times.
                    int from = TimeUtils.secondsToMillis(start);
                    int end0 = TimeUtils.secondsToMillis(end);
                    ext.getMediaObject().setTimelineRange(TimeUtils.millisToSeconds(from), TimeUtils.millisToSeconds(end0));
                }
            } else if (pipBase instanceof StickerInfo) {
                StickerInfo ext = (StickerInfo) pipBase;
                if (identifier.equals(ext.getIdentifierScene())) {
                    int from = TimeUtils.secondsToMillis(start);
                    int end0 = TimeUtils.secondsToMillis(end);
                    ext.setTimelineRange(from, end0);
                    ext.updateTimeLine();
                }
            }
        }
    }

    /**
     * Applies a new duration to the scene's first media object. An image simply gets the duration.
     * For video shorter than the source, trimStart 2 s in a 10 s clip with 5 s requested gives the
     * range 2–7 s. When the request is not shorter, for example 12 s, the whole 0–10 s source is
     * used and the timeline range is set to 0–12 s.
     */
    private void applySceneDuration(Scene scene, float duration) {
        MediaObject mediaObject = scene.getAllMedia().get(0);
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            mediaObject.setIntrinsicDuration(duration);
        } else {
            float start = mediaObject.getTrimStart();
            float initDuration = mediaObject.getIntrinsicDuration();
            if (duration < initDuration) {
                mediaObject.setTimeRange(start, Math.min(start + duration, initDuration));
                mediaObject.setTimelineRange(0, 0);
            } else {
                mediaObject.setTimeRange(0, initDuration);
                mediaObject.setTimelineRange(0, duration);
            }
        }
        // Writes the object back into slot 0 of the scene's media list; scenes with no media throw
        // at get(0).
        scene.getAllMedia().set(0, mediaObject);
    }

    /**
     * 把与场景边界相差不超过阈值的开始、结束时间吸附到场景边界
     */
    private void adjustPipTimeline(float newIndex, float oldIndex, String identifier, List<IPip> list) {
        // newIndex and oldIndex are the scene's start and end in seconds, as passed by
        // updatePipsForScenes.
        Log.e("BookViewModel", "fixPipDuration2: " + newIndex + "<>" + oldIndex);
        if (TextUtils.isEmpty(identifier))
            return;

        for (IPip pipBase : list) {
            if (pipBase instanceof WordInfoExt) {
                WordInfoExt ext = (WordInfoExt) pipBase;
                if (identifier.equals(ext.getIdentifierScene())) {
                    // Text is read from its timeline fields, while templates and collages below
                    // use getStart and getEnd.
                    int from = ext.getTimeLineFrom();
                    int end = ext.getTimeLineTo();

                    int newFrom = TimeUtils.secondsToMillis(newIndex);
                    // Example: a scene starting at 3.0 s gives 3000; a start of 3150 is within 190
                    // and snaps to 3000, while 3250 is left alone. The end edge is checked the
                    // same way against the scene end.
                    if (Math.abs(from - newFrom) <= snapThreshold) {
                        from = newFrom;
                    }
                    int time = TimeUtils.secondsToMillis(oldIndex);
                    if (Math.abs(end - time) <= snapThreshold) {
                        end = time;
                    }
                    ext.setTimeline(from, end);
                }
            } else if (pipBase instanceof WordTemplateInfo) {
                WordTemplateInfo ext = (WordTemplateInfo) pipBase;
                if (identifier.equals(ext.getIdentifierScene())) {
                    int from = ext.getStart();
                    int end = ext.getEnd();

                    int newFrom = TimeUtils.secondsToMillis(newIndex);
                    if (Math.abs(from - newFrom) <= snapThreshold) {
                        from = newFrom;
                    }
                    int time = TimeUtils.secondsToMillis(oldIndex);
                    if (Math.abs(end - time) <= snapThreshold) {
                        end = time;
                    }
                    ext.setTimeline(from, end);
                }
            } else if (pipBase instanceof CollageInfo) {
                CollageInfo ext = (CollageInfo) pipBase;
                if (identifier.equals(ext.getBindSceneId())) {
                    int from = ext.getStart();
                    int end = ext.getEnd();
                    int newFrom = TimeUtils.secondsToMillis(newIndex);
                    if (Math.abs(from - newFrom) <= snapThreshold) {
                        from = newFrom;
                    }

                    int time = TimeUtils.secondsToMillis(oldIndex);
                    if (Math.abs(end - time) <= snapThreshold) {
                        end = time;
                    }
                    ext.getMediaObject().setTimelineRange(TimeUtils.millisToSeconds(from), TimeUtils.millisToSeconds(end));
                }
            }
        }
    }

    /**
     * 复制卡片时，把旧场景上的文字、文字模板、贴纸、滤镜、特效和画中画复制到新场景
     *
     * @param oldScene 复制的场景
     * @param index    旧场景的开始和结束时间
     * @param newScene 新的场景
     */
    public void copySceneElements(ParamHandler editor, Scene oldScene, int[] index, Scene newScene) {
        // The shared transition is copied onto the source scene so each scene holds its own
        // instance.
        if (transition != null) {
            oldScene.setTransition(transition.copy());
        }
        // The source scene's length in seconds; bound copies are shifted by it so they land just
        // after the source.
        float newIndex = oldScene.getDuration();
        if (editor.getWordInfos().size() > 0) {
            Iterator<WordInfoExt> iterator = editor.getWordInfos().iterator();
            ArrayList<WordInfoExt> wordInfoExtArrayList = new ArrayList<>();
            // Copies are collected first and registered after the loop, so no editor update call
            // runs while the editor's own list is being iterated.
            while (iterator.hasNext()) {
                WordInfoExt mWordInfoExt = iterator.next();
                String sceneIdentifier = mWordInfoExt.getIdentifierScene();
                if (!TextUtils.isEmpty(sceneIdentifier) && sceneIdentifier.equals(oldScene.identifier)) {
                    WordInfoExt cloneWord = mWordInfoExt.copy();
                    // The copy gets a fresh id, caption id and text identifier so it is not
                    // confused with the original.
                    cloneWord.setId(TimeUtils.newId());
                    cloneWord.getCaption().setId(UUID.randomUUID().toString());
                    // Here offset takes seconds: with a 4.5 s source scene, a text at 1.0 s moves
                    // to 5.5 s.
                    cloneWord.offset(newIndex);
                    cloneWord.setIdentifier("text_" + cloneWord.getId());
                    cloneWord.setApplyScene(newScene, true);
                    wordInfoExtArrayList.add(cloneWord);
                }
            }

            if (wordInfoExtArrayList.size() > 0) {
                for (WordInfoExt mWordInfoExt : wordInfoExtArrayList) {
                    //先不选中
                    mWordInfoExt.setChecked(false);
                    // The copy is added unselected; the false flag is passed through to
                    // updateWordInfo as it stands.
                    editor.updateWordInfo(mWordInfoExt, false);
                }
            }
        }

        if (editor.getWordTemplates().size() > 0) {
            Iterator<WordTemplateInfo> iterator = editor.getWordTemplates().iterator();
            ArrayList<WordTemplateInfo> wordInfoExtArrayList = new ArrayList<>();
            while (iterator.hasNext()) {
                WordTemplateInfo it = iterator.next();
                String sceneIdentifier = it.getIdentifierScene();
                if (!TextUtils.isEmpty(sceneIdentifier) && sceneIdentifier.equals(oldScene.identifier)) {
                    WordTemplateInfo cloneWord = it.copy();
                    cloneWord.setId(TimeUtils.newId());
                    cloneWord.getCaption().setId(UUID.randomUUID().toString());
                    // Templates are placed from the source's end to the new scene's length after
                    // it; with index {2000, 6000} and a 4 s new scene the range is 6000–10000.
                    int endTime = index[1] + TimeUtils.secondsToMillis(newScene.getDuration());
                    cloneWord.setTimeline(index[1], endTime);
                    cloneWord.setApplyScene(newScene, true);
                    wordInfoExtArrayList.add(cloneWord);
                }
            }

            if (wordInfoExtArrayList.size() > 0) {
                for (WordTemplateInfo mWordInfoExt : wordInfoExtArrayList) {
                    //先不选中
                    mWordInfoExt.setChecked(false);
                    editor.updateWordTemplate(mWordInfoExt, false);
                }
            }
        }

        if (editor.getStickers().size() > 0) {
            ArrayList<StickerInfo> wordInfoExtArrayList = new ArrayList<>();
            for (StickerInfo stickerInfo : editor.getStickers()) {
                String sceneIdentifier = stickerInfo.getIdentifierScene();
                if (!TextUtils.isEmpty(sceneIdentifier) && sceneIdentifier.equals(oldScene.identifier)) {
                    StickerInfo cloneWord = stickerInfo.copy();
                    cloneWord.setId(TimeUtils.newId());
                    // Sticker offset is given in milliseconds, unlike the text and collage offsets
                    // in seconds.
                    cloneWord.offset(TimeUtils.secondsToMillis(newIndex));
                    cloneWord.setIdentifierScene(newScene.identifier);
                    wordInfoExtArrayList.add(cloneWord);
                }
            }

            if (wordInfoExtArrayList.size() > 0) {
                for (StickerInfo mWordInfoExt : wordInfoExtArrayList) {
                    editor.updateSticker(mWordInfoExt, false);
                }
            }
        }

        if (editor.getFilters().size() > 0) {
            ArrayList<FilterInfo> wordInfoExtArrayList = new ArrayList<>();
            for (FilterInfo stickerInfo : editor.getFilters()) {
                // Filters are not bound to scenes; each one starting within the source's span
                // [index[0], index[1]) is copied and shifted by the new scene's length in
                // milliseconds.
                if (stickerInfo.getStartTime() >= index[0] && stickerInfo.getStartTime() < index[1]) {
                    FilterInfo cloneWord = stickerInfo.copy();
                    cloneWord.offset(TimeUtils.secondsToMillis(newScene.getDuration()));
                    wordInfoExtArrayList.add(cloneWord);
                }
            }

            if (wordInfoExtArrayList.size() > 0) {
                for (FilterInfo mWordInfoExt : wordInfoExtArrayList) {
                    editor.updateFilter(mWordInfoExt, true);
                }
            }
        }

        if (editor.getExtEffects().size() > 0) {
            ArrayList<ExtEffectInfo> wordInfoExtArrayList = new ArrayList<>();
            for (ExtEffectInfo stickerInfo : editor.getExtEffects()) {
                // Effect start times are compared in seconds, so the millisecond bounds are
                // converted; the copy is shifted by the new scene's length in seconds.
                if (stickerInfo.getStartTime() >= TimeUtils.millisToSeconds(index[0]) && stickerInfo.getStartTime() < TimeUtils.millisToSeconds(index[1])) {
                    EffectInfo cloneWord = stickerInfo.copy();
                    cloneWord.offset(newScene.getDuration());
                    wordInfoExtArrayList.add((ExtEffectInfo) cloneWord);
                }
            }

            if (wordInfoExtArrayList.size() > 0) {
                for (ExtEffectInfo mWordInfoExt : wordInfoExtArrayList) {
                    editor.updateExtEffect(mWordInfoExt, false);
                }
            }
        }

        if (editor.getCollages().size() > 0) {
            Iterator<CollageInfo> iterator = editor.getCollages().iterator();
            ArrayList<CollageInfo> wordInfoExtArrayList = new ArrayList<>();
            while (iterator.hasNext()) {
                CollageInfo mWordInfoExt = iterator.next();
                // Collages are matched on their bound scene id field and rebound to the new scene
                // after copying.
                String sceneIdentifier = mWordInfoExt.mBindSceneId;
                if (!TextUtils.isEmpty(sceneIdentifier) && sceneIdentifier.equals(oldScene.identifier)) {
                    CollageInfo cloneWord = mWordInfoExt.copy();
                    cloneWord.setId(TimeUtils.newId());
                    cloneWord.identifier = "collage_" + cloneWord.getId();
                    cloneWord.offset(newIndex);
                    cloneWord.setBindScene(newScene);
                    wordInfoExtArrayList.add(cloneWord);
                }
            }

            if (wordInfoExtArrayList.size() > 0) {
                for (CollageInfo mWordInfoExt : wordInfoExtArrayList) {
                    editor.updateCollage(mWordInfoExt, false);
                }
            }
        }
    }

    /**
     * 删除卡片时操作
     */
    public int deleteScene(ParamHandler editor, ArrayList<Scene> scenes, int index, int[] timeOption, int sumDuration) {
        // Collages that start inside the deleted span [timeOption[0], timeOption[1]) are removed;
        // those starting after it and before sumDuration are pulled earlier by the span's length.
        // Then the scene is removed and its length in milliseconds is returned.
        ArrayList<CollageInfo> collageInfoArrayList = editor.getCollages();
        int removeTime = 0;
        if (collageInfoArrayList != null && collageInfoArrayList.size() > 0) {
            for (int i = 0; i < collageInfoArrayList.size(); i++) {
                CollageInfo mCollageInfo = collageInfoArrayList.get(i);
                if (mCollageInfo.getStart() >= timeOption[0] && mCollageInfo.getStart() < timeOption[1]) {
                    collageInfoArrayList.remove(mCollageInfo);
                    // Removing shifts later items down one slot, so the index steps back to avoid
                    // skipping the next collage.
                    i--;
                } else if (mCollageInfo.getStart() >= timeOption[1] && mCollageInfo.getStart() < sumDuration) {
                    // Negative shift: with span {2000, 5000}, a collage at 7000 gets -3000,
                    // applied as offset(-3.0) seconds.
                    removeTime = timeOption[0] - timeOption[1];
                    mCollageInfo.offset(TimeUtils.millisToSeconds(removeTime));
                }
            }
        }

        Scene scene = scenes.remove(index);
        // 0 is returned only when the removed slot held null.
        return scene != null ? TimeUtils.secondsToMillis(scene.getDuration()) : 0;
    }

    /**
     * Returns collages in the field editor's overlay list whose bound scene id matches the scene's
     * identifier, in list order.
     */
    public List<CollageInfo> getCollagesOfScene(Scene mScene) {
        List<IPip> pipList = editor.getPipList();
        int size = pipList.size();
        List<CollageInfo> collageList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            IPip selectPip = pipList.get(i);
            if (selectPip instanceof CollageInfo) {
                CollageInfo collageInfo = (CollageInfo) selectPip;
                if (!TextUtils.isEmpty(collageInfo.mBindSceneId) &&
                        TextUtils.equals(collageInfo.mBindSceneId, mScene.identifier)) {
                    collageList.add(collageInfo);
                }
            }
        }
        return collageList;
    }

    public void updatePipsForScenes(List<Scene> scenes, List<IPip> pipList) {
        // Walks the scenes adding durations so each scene gets its start and end; durations 2 s
        // and 3 s give the second scene 2–5 s. Then bound overlay edges near those boundaries are
        // snapped.
        int count = scenes.size();
        float time = 0;
        for (int i = 0; i < count; i++) {
            Scene mScene = scenes.get(i);
            float tempStart = time;
            time += mScene.getDuration();
            adjustPipTimeline(tempStart, time, mScene.identifier, pipList);
        }
    }
}
