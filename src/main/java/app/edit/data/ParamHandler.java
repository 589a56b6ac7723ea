package app.edit.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvovik.model.AudioInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.PipSortList;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.UndoInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.theme.ThemeData;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.model.timedata.TimeDataExtWord;
import com.pelvovik.model.timedata.TimeDataMOInfo;
import com.pelvovik.model.timedata.TimeDataSticker;
import com.pelvovik.model.timedata.TimeDataWordTemplate;
import java.util.Iterator;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.models.DewatermarkObject;
import com.vecore.models.MediaObject;
import com.vecore.models.MusicFilterType;
import com.vecore.models.Scene;
import com.vecore.models.caption.CaptionLiteObject;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToIntFunction;

import app.media.TimeUtils;

/**
 * The edit data of one editor: the texts, text templates, stickers, picture-in-picture collages, sounds and masks
 * laid over the scenes, the edit mode, the ending's length, and the undo steps. An edit begins
 * (beginEdit and its other names) with a snapshot of the data; committing it keeps the snapshot as
 * an undo step, cancelling it puts the snapshot back. The editor screen is told through its
 * EditorListener.
 */
public class ParamHandler {

    /**
     * The editor screen as the edit data and the timeline items see it: its player, video and
     * preview container, the playing position, and the changes it is told of. Each screen overrides
     * the names it knows; the others hand on to them.
     */
    public interface EditorListener {

        FrameLayout getContainer();

        VirtualVideoView getEditor();

        VirtualVideo getEditorVideo();

        List<Scene> getSceneList();

        default VirtualVideoView getPlayer() {
            return getEditor();
        }

        default VirtualVideo getVirtualVideo() {
            return getEditorVideo();
        }

        /** The playing position, ms. */
        default int getCurrentPosition() {
            return getPositionMs();
        }

        default int getPositionMs() {
            return getCurrentTime();
        }

        default int getCurrentTime() {
            return getTimelinePosition();
        }

        default int getTimelinePosition() {
            VirtualVideoView player = getEditor();
            return player == null ? 0 : TimeUtils.s2ms(player.getCurrentPosition());
        }

        /** A timeline item (word, filter, mask...) made by an edit of another one; select shows it chosen. */
        default void addData(Object data, boolean select) {
        }

        /** The preview is to be drawn again. */
        default void onRefresh() {
            onUpdate();
        }

        default void onUpdate() {
            onRefreshRequested();
        }

        default void onRefreshRequested() {
            onInvalidateData();
        }

        default void onInvalidateData() {
        }

        /** A timeline item changed (index below 0: all of them). */
        default void onRefresh(Object data, int index) {
            onTimeDataChanged(data instanceof TimeDataInfo ? (TimeDataInfo) data : null, index);
        }

        default void onTimeDataChanged(TimeDataInfo info, int index) {
            onTimeData(info, index);
        }

        default void onTimeData(TimeDataInfo info, int index) {
            onDataItemChanged(info, index);
        }

        default void onDataItemChanged(TimeDataInfo info, int index) {
        }

        default void onSeekTo(int position, boolean flag) {
        }

        default boolean isEditing() {
            return false;
        }

        default boolean isLocked() {
            return false;
        }

        default boolean isMenuHidden() {
            return false;
        }

        default int getSelectedIndex() {
            return -1;
        }

        default void onAction(int action, boolean flag) {
        }

        default void onDataGroupChanged(boolean reDraw) {
        }

        default void onDataRemoved(int loopBg, boolean restart) {
        }

        default void onEditFinished() {
        }

        default void onEditModeChanged(boolean isEdit) {
        }

        default void onEditorChanged() {
        }

        default void onIndexChanged(int index) {
        }

        default void onInvalidateTimeline() {
        }

        default void onLoading(boolean showLoading) {
        }

        default void onLockChanged(boolean lock) {
        }

        default void onLoopChanged(boolean loop) {
        }

        default void onMediaTypeChanged(boolean isVideo) {
        }

        default void onPositionChanged(int position) {
        }

        default void onProgressStop(float timestamp) {
        }

        default void onRatioChanged(float ratio) {
        }

        default void onReload() {
        }

        default void onReset() {
        }

        default void onReset(int resetType, boolean isHttpMedia) {
        }

        default void onScaleChanged(float scale) {
        }

        default void onSceneListChanged(ArrayList<Scene> list) {
        }

        default void onSceneListRestored(ArrayList<Scene> list) {
        }

        default void onScenesChanged(ArrayList<Scene> list) {
        }

        default void onSceneSelected(int position, boolean flag) {
        }

        default void onShow(boolean show) {
        }

        default void onStateChanged(boolean timeData) {
        }

        default void onTimeChanged(float position) {
        }

        default void onTrackChanged(int lastPosition) {
        }

        default void onTrackSelected(int index, boolean selected) {
        }

        default void onTypeSelected(int type) {
        }

        default void onVisibilityChanged(boolean flag) {
        }

        default void refresh(boolean flag) {
        }

        default void selectScene(int index) {
        }

        default void setScale(float scale) {
        }

        default void setSelectedScenes(ArrayList<Scene> scenes) {
        }
    }

    private EditorListener listener;

    private final ArrayList<WordInfoExt> wordList = new ArrayList<>();
    private final ArrayList<WordTemplateInfo> templateList = new ArrayList<>();
    private final ArrayList<StickerInfo> stickerList = new ArrayList<>();
    private final ArrayList<CollageInfo> collageList = new ArrayList<>();
    private final ArrayList<SoundInfo> soundList = new ArrayList<>();
    private final ArrayList<MOInfo> moList = new ArrayList<>();
    private final ArrayList<FilterInfo> filterList = new ArrayList<>();
    private final ArrayList<ExtEffectInfo> effectList = new ArrayList<>();
    private final ArrayList<DoodleInfo> doodleList = new ArrayList<>();
    private final ArrayList<ParticleInfo> particleList = new ArrayList<>();
    private final ArrayList<GraffitiInfo> graffitiList = new ArrayList<>();
    private final PipList pipSortList = new PipList();
    /** The action last chosen. */
    private int lastAction;
    private int activeMode;
    private boolean filterAdjusting;
    /** The proportion the video had before a theme changed it. */
    private float originalProportion;
    private CollageInfo watermark;
    /** The theme laid over the video, or null. */
    private ThemeData themeData;
    /** 10: the video is made without the watermark. */
    private int watermarkMode;
    /** The caption over the whole video; null when there is none. */
    private WordInfo captionInfo;
    /** The length of the edited video, ms. */
    private int duration;
    /** Speech that stands in for the sound of the video (same-voice translation) and the virtual dubbing. */
    private final ArrayList<SoundInfo> audioInfoList = new ArrayList<>();
    private final ArrayList<SoundInfo> soundInfos = new ArrayList<>();
    private final ArrayList<SoundInfo> fictitiousCvInfos = new ArrayList<>();
    /** The voice filter of the music (a MusicFilterType ordinal) and its pitch, for the custom one. */
    private int soundEffectId = MusicFilterType.MUSIC_FILTER_NORMAL.ordinal();
    private float musicPitch;
    /** The sound added last, taken back by revokeAudio. */
    private SoundInfo lastSound;
    /** A sticker kept as it was before an edit, for cancelEdit. */
    private StickerInfo stickerBackup;

    private final ArrayList<UndoInfo> undoList = new ArrayList<>();
    /** The data as it was when the open edit began; null when no edit is open. */
    private UndoInfo pending;
    private boolean changed;

    /** The edit mode, or type (1: a clip, 5: a picture-in-picture item, ...), set by setMode, setEditMode, setEditType, setMenuMode, setMenuType, setMenuState and afterEdit. */
    private int mode;
    private int currentFunction;
    private float proportion;
    private int toningCount;
    /** The length of the ending (trailer) at the end of the video, ms: none is added to these edits. */
    private final int tailDuration = 0;

    private final Context context;
    /** The screen's undo and reduction (redo) buttons, or null: enabled while there is a step to take. */
    private final View undoButton;
    private final View reductionButton;
    private final ArrayList<UndoInfo> redoList = new ArrayList<>();
    private int selectedIndex = -1;

    public ParamHandler(Context context, View undoButton, View reductionButton) {
        this.context = context;
        this.undoButton = undoButton;
        this.reductionButton = reductionButton;
        if (undoButton != null) {
            undoButton.setOnClickListener(v -> undo());
        }
        if (reductionButton != null) {
            reductionButton.setOnClickListener(v -> reduction());
        }
        updateUndoButtons();
    }

    /** Takes the last kept step back: the data returns to what it was before it, and the step can be redone. */
    public void undo() {
        if (!undoList.isEmpty()) {
            UndoInfo step = undoList.remove(undoList.size() - 1);
            redoList.add(new UndoInfo(step.getMode(), step.getName(), snapshot()));
            restore(step.getList());
            refresh();
        }
        updateUndoButtons();
    }

    /** Does again the step undo took back last. */
    public void reduction() {
        if (!redoList.isEmpty()) {
            UndoInfo step = redoList.remove(redoList.size() - 1);
            undoList.add(new UndoInfo(step.getMode(), step.getName(), snapshot()));
            restore(step.getList());
            refresh();
        }
        updateUndoButtons();
    }

    private void updateUndoButtons() {
        if (undoButton != null) {
            undoButton.setEnabled(!undoList.isEmpty());
        }
        if (reductionButton != null) {
            reductionButton.setEnabled(!redoList.isEmpty());
        }
    }

    /**
     * The edit data for a throwaway preview (a snapshot or a picker): its own copies of the
     * picture-in-picture items, so that the preview's video never holds the editor's objects.
     */
    public ParamHandler getPreviewInfo(Context context) {
        ParamHandler preview = new ParamHandler(context, null, null);
        for (CollageInfo c : collageList) {
            preview.collageList.add(c.copy());
        }
        preview.captionInfo = captionInfo == null ? null : captionInfo.copy();
        for (MOInfo m : moList) {
            preview.moList.add(m.copy());
        }
        preview.watermark = watermark == null ? null : watermark.copy();
        preview.watermarkMode = watermarkMode;
        preview.duration = duration;
        preview.soundList.addAll(soundList);
        preview.audioInfoList.addAll(audioInfoList);
        return preview;
    }

    public ParamHandler getPreviewConfig(Context context) {
        return getPreviewInfo(context);
    }

    public ParamHandler getEditData(Context context) {
        return getPreviewInfo(context);
    }

    private MediaObject ending;
    private WordInfo endingWord;
    private ShortVideoInfoImp shortVideoInfo;

    /** Takes the draft's data in place of what the handler holds: its collages, words, text templates, stickers, effects, filters, masks, doodles, particles, watermark, sounds and settings. */
    public void setShortVideoInfo(ShortVideoInfoImp info) {
        shortVideoInfo = info;
        if (info == null) {
            return;
        }
        collageList.clear();
        collageList.addAll(info.getCollageInfos());
        moList.clear();
        moList.addAll(info.getMOInfos());
        wordList.clear();
        wordList.addAll(info.getWordInfos());
        templateList.clear();
        templateList.addAll(info.getWordTemplateInfos());
        stickerList.clear();
        stickerList.addAll(info.getStickerInfos());
        effectList.clear();
        effectList.addAll(info.getEffectInfos());
        filterList.clear();
        filterList.addAll(info.getFilterInfos());
        doodleList.clear();
        doodleList.addAll(info.getDoodleInfos());
        particleList.clear();
        particleList.addAll(info.getParticleInfos());
        watermark = info.getWatermark();
        audioInfoList.clear();
        audioInfoList.addAll(info.getAudioInfoList());
        soundInfos.clear();
        soundInfos.addAll(info.getSoundInfos());
        fictitiousCvInfos.clear();
        fictitiousCvInfos.addAll(info.getFictitiousCvInfos());
        setMusicList(info.getMusicInfos());
        soundEffectId = info.getSoundEffectId();
        musicPitch = info.getMusicPitch();
        duration = TimeUtils.s2ms(info.getDuration());
        coverInfo = info.getCoverInfo();
        endingWord = info.getEndingText();
        undoList.clear();
        redoList.clear();
        updateUndoButtons();
        refresh();
    }

    public ShortVideoInfoImp getShortVideoInfo() {
        return shortVideoInfo;
    }

    /** The ending clip laid after the last scene, or null. */
    public MediaObject getEnding() {
        return ending;
    }

    public void setEnding(MediaObject ending) {
        this.ending = ending;
        if (ending == null) {
            endingWord = null;
        }
    }

    public MediaObject getEndingInfo() {
        return ending;
    }

    public MediaObject getTrailer() {
        return ending;
    }

    public MediaObject getCurrentMedia() {
        return ending;
    }

    /** The ending's text, shown over the ending clip; null without one. */
    public WordInfo getEndingWord() {
        return endingWord;
    }

    public WordInfo getEndingCaption() {
        return endingWord;
    }

    public WordInfo getTrailerWord() {
        return endingWord;
    }

    public void setEndingMedia(MediaObject ending) {
        setEnding(ending);
    }

    public VirtualVideoView getPlayer() {
        return listener == null ? null : listener.getPlayer();
    }

    public VirtualVideo getVirtualVideo() {
        return listener == null ? null : listener.getVirtualVideo();
    }

    // ---- the main editor's settings ----

    private boolean muted;
    private boolean recognizing;
    private float previewRatio;
    private float aspectRatio;
    private MediaCoverInfo coverInfo;

    /** All sound muted: the scenes, and what is added while it lasts. */
    public void setMuteAll(boolean mute) {
        muted = mute;
    }

    public void setMuted(boolean mute) {
        setMuteAll(mute);
    }

    public boolean isMute() {
        return muted;
    }

    public boolean isSilentMode() {
        return muted;
    }

    public boolean isMuteOnAdd() {
        return muted;
    }

    /** The preview's aspect (width / height) the user chose; 0 while it follows the media. */
    public float getPreviewRatio() {
        return previewRatio;
    }

    public void setPreviewRatio(float previewRatio) {
        this.previewRatio = previewRatio;
    }

    /** The aspect of the video as laid out (width / height). */
    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /** The export's aspect: the preview's, which the user chose (the same value as getPreviewRatio). */
    public float getRatio() {
        return previewRatio;
    }

    public void setRatio(float ratio) {
        previewRatio = ratio;
    }

    public MediaCoverInfo getCoverInfo() {
        return coverInfo;
    }

    public void setCoverInfo(MediaCoverInfo coverInfo) {
        this.coverInfo = coverInfo;
    }

    public MediaCoverInfo getCover() {
        return coverInfo;
    }

    /** The draft's cover and title. */
    public MediaCoverInfo getTitleInfo() {
        return coverInfo;
    }

    /** The folder of the template the draft was made from, null for a draft of its own. */
    public String getTemplateData() {
        return shortVideoInfo != null && shortVideoInfo.isTemplate() ? shortVideoInfo.getTemplateDir() : null;
    }

    /** The cover's text, or null. */
    public CaptionLiteObject getCoverCaption() {
        return coverInfo == null ? null : coverInfo.getCover();
    }

    public CaptionLiteObject getCoverObject() {
        return getCoverCaption();
    }

    public float getCoverTime() {
        return coverInfo == null ? 0 : coverInfo.getCoverTime();
    }

    /** The cover shown ahead of the video lengthens it by seconds (negative takes it off again). */
    public void addCoverDuration(float seconds) {
        duration += TimeUtils.s2ms(seconds);
    }

    public void showTitle(String name, int mode) {
        beginEdit(name, mode);
    }

    public boolean hasChanged() {
        return changed;
    }

    public boolean hasFilter() {
        return !filterList.isEmpty();
    }

    /** Whether some filter carries toning adjustments. */
    public boolean hasAdjust() {
        for (FilterInfo filter : filterList) {
            if (filter.getMediaParamImp() != null) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<ExtEffectInfo> getPipEffects() {
        return effectList;
    }

    public ArrayList<WordInfoExt> getWordInfoExts() {
        return wordList;
    }

    public ArrayList<WordTemplateInfo> getWordTemplateInfos() {
        return templateList;
    }

    public ArrayList<StickerInfo> getStickerInfos() {
        return stickerList;
    }

    public ArrayList<MOInfo> getMosaicInfos() {
        return moList;
    }

    public void addWordInfos(ArrayList<WordInfoExt> words) {
        addWords(words);
    }

    public WordInfoExt getWordInfo(int index) {
        return getWord(index);
    }

    /** The stickers shown at the position, ms. */
    public ArrayList<StickerInfo> getStickersAt(int position) {
        ArrayList<StickerInfo> list = new ArrayList<>();
        for (StickerInfo sticker : stickerList) {
            if (sticker.getStart() <= position && position <= sticker.getEnd()) {
                list.add(sticker);
            }
        }
        return list;
    }

    public CollageInfo getCollageById(int id) {
        int index = getCollageIndex(id);
        return index < 0 ? null : collageList.get(index);
    }

    public int getCollageIndex(int id) {
        for (int i = 0; i < collageList.size(); i++) {
            if (collageList.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    public void setShortInfo(ShortVideoInfoImp info) {
        setShortVideoInfo(info);
    }

    public void restoreInfo(ShortVideoInfoImp info) {
        setShortVideoInfo(info);
    }

    public void loadShortInfo(ShortVideoInfoImp info) {
        setShortVideoInfo(info);
    }

    /** The effects laid over the pictures in picture, as the media copies take them. */
    public ArrayList<ExtEffectInfo> getEditInfo() {
        return getPipEffects();
    }

    public void deleteWord(WordInfoExt word) {
        removeWord(word);
    }

    public void removeTemplate(WordTemplateInfo template) {
        if (templateList.remove(template)) {
            refresh();
        }
    }

    public void deleteWordTemplate(WordTemplateInfo template) {
        removeTemplate(template);
    }

    public void beforeEdit(String name, int mode) {
        beginEdit(name, mode);
    }

    public void beforeSceneEdit(String name) {
        beginEdit(name, currentFunction);
    }

    public void startAction(String name) {
        beginEdit(name, currentFunction);
    }

    public void startActionWithType(String name, int mode) {
        beginEdit(name, mode);
    }

    public void setActionName(String name) {
        beginEdit(name, currentFunction);
    }

    /** Closes the open edit, which leaves the editor in that mode. */
    public void afterEdit(int mode) {
        this.mode = mode;
        commitEdit(mode);
    }

    /** Keeps the data as it is now as an undo step of that type. */
    public void saveUndoType(int mode) {
        saveStep(null, mode);
    }

    /** The screen is closing: it hears nothing more, and the undo steps go. */
    public void release() {
        listener = null;
        pending = null;
        undoList.clear();
        redoList.clear();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        if (listener != null) {
            listener.onIndexChanged(index);
        }
    }

    public void clearSelectionState() {
        setSelectedIndex(-1);
    }

    /** After sounds were added without a refresh: redraws once, delayMs later, and selects the last one if asked. */
    public void finishBatchAdd(int delayMs, boolean select) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            refresh();
            if (select && lastSound != null && listener != null) {
                listener.onRefresh(lastSound, soundList.indexOf(lastSound));
            }
        }, delayMs);
    }

    /** Adds an adjusting filter over the track; returns the item it goes before in the stacking order, null for the top. */
    public IPip createPip(FilterInfo filter, boolean select) {
        addFilter(filter);
        if (select) {
            setSelectedIndex(filterList.indexOf(filter));
        }
        return null;
    }

    public void addGraffiti(GraffitiInfo graffiti, boolean select) {
        addItem(graffitiList, graffiti);
        if (select) {
            setSelectedIndex(graffitiList.indexOf(graffiti));
        }
    }

    public void updateGraffiti(GraffitiInfo graffiti) {
        replaceItem(graffitiList, graffiti, GraffitiInfo::getId, true);
    }

    public void setListener(EditorListener listener) {
        this.listener = listener;
    }

    /**
     * The screen's listener as the timeline items get it: an item that an edit adds (addData)
     * goes into this edit data, the rest is handed on to the screen.
     */
    public EditorListener getListener() {
        final EditorListener screen = listener;
        if (screen == null) {
            return null;
        }
        return new EditorListener() {
            @Override
            public FrameLayout getContainer() {
                return screen.getContainer();
            }

            @Override
            public VirtualVideoView getEditor() {
                return screen.getEditor();
            }

            @Override
            public VirtualVideo getEditorVideo() {
                return screen.getEditorVideo();
            }

            @Override
            public List<Scene> getSceneList() {
                return screen.getSceneList();
            }

            @Override
            public int getCurrentPosition() {
                return screen.getCurrentPosition();
            }

            @Override
            public void addData(Object data, boolean select) {
                ParamHandler.this.addData(data, select);
                // A copy or split half gets its block on the shown data track.
                screen.onDataGroupChanged(true);
            }

            @Override
            public void onRefresh() {
                screen.onRefresh();
            }

            @Override
            public void onRefresh(Object data, int index) {
                screen.onRefresh(data, index);
            }

            @Override
            public void onSeekTo(int position, boolean flag) {
                screen.onSeekTo(position, flag);
            }

            @Override
            public void onIndexChanged(int index) {
                screen.onIndexChanged(index);
            }

            @Override
            public void onInvalidateTimeline() {
                screen.onInvalidateTimeline();
            }

            @Override
            public boolean isEditing() {
                return screen.isEditing();
            }
        };
    }

    /** Adds a timeline item of any kind to its list. */
    public void addData(Object data, boolean select) {
        if (data instanceof WordInfoExt) {
            addWord((WordInfoExt) data, select);
        } else if (data instanceof WordTemplateInfo) {
            addWordTemplate((WordTemplateInfo) data, select);
        } else if (data instanceof StickerInfo) {
            addSticker((StickerInfo) data, select);
        } else if (data instanceof CollageInfo) {
            addCollage((CollageInfo) data, select);
        } else if (data instanceof MOInfo) {
            addMo((MOInfo) data, select);
        } else if (data instanceof SoundInfo) {
            addSound((SoundInfo) data, select);
        } else if (data instanceof FilterInfo) {
            addFilter((FilterInfo) data);
        } else if (data instanceof ExtEffectInfo) {
            addEffect((ExtEffectInfo) data, select);
        }
    }

    /** Removes a timeline item of any kind from its list (a block deleted on the data track). */
    public void removeData(Object data) {
        if (data instanceof WordInfoExt) {
            removeWord((WordInfoExt) data);
        } else if (data instanceof WordTemplateInfo) {
            removeTemplate((WordTemplateInfo) data);
        } else if (data instanceof StickerInfo) {
            removeSticker((StickerInfo) data);
        } else if (data instanceof CollageInfo) {
            removeCollage((CollageInfo) data, true);
        } else if (data instanceof MOInfo) {
            removeMo((MOInfo) data);
        } else if (data instanceof SoundInfo) {
            removeSound((SoundInfo) data);
        } else if (data instanceof FilterInfo) {
            removeFilter((FilterInfo) data);
        } else if (data instanceof ExtEffectInfo) {
            removeEffect((ExtEffectInfo) data, true);
        } else if (data instanceof ParticleInfo && particleList.remove(data)) {
            refresh();
        }
    }

    private void refresh() {
        changed = true;
        getPipSortList();
        if (listener != null) {
            listener.onRefresh();
        }
    }

    // ---- modes ----

    public int getEditMode() {
        return mode;
    }

    public void setEditMode(int editMode) {
        mode = editMode;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The menu (function) whose edit is open: the mode of the open edit, else the last one. */
    public int getCurrentFunction() {
        return currentFunction;
    }

    public float getProportion() {
        return proportion;
    }

    public void setProportion(float proportion) {
        this.proportion = proportion;
    }

    /** The number of the next toning filter (1, 2, ...), for its default name. */
    public int getToningIndex() {
        return ++toningCount;
    }

    // ---- the ending at the end of the video ----


    public int getTailDuration() {
        return tailDuration;
    }

    public int getTailOffset() {
        return tailDuration;
    }

    public int getTailLimit() {
        return tailDuration;
    }

    public int getEndMargin() {
        return tailDuration;
    }

    public int getEndDuration() {
        return tailDuration;
    }

    /** Items start at 0 at the earliest: the video has no opening of its own. */
    public int getHeadLimit() {
        return 0;
    }

    // ---- words ----

    public ArrayList<WordInfoExt> getWordList() {
        return wordList;
    }

    public ArrayList<WordInfoExt> getWordInfoList() {
        return wordList;
    }

    public ArrayList<WordInfoExt> getWordInfos() {
        return wordList;
    }

    /** The place of the word of that id in the word list; -1 when it is not there. */
    public int getWordIndex(int id) {
        for (int i = 0; i < wordList.size(); i++) {
            if (wordList.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /** The word at that place; null outside the list. */
    public WordInfoExt getWord(int index) {
        return index >= 0 && index < wordList.size() ? wordList.get(index) : null;
    }

    public ArrayList<WordTemplateInfo> getWordTemplateList() {
        return templateList;
    }

    public ArrayList<WordTemplateInfo> getWordTemplates() {
        return templateList;
    }

    public int getWordTemplateIndex(int id) {
        for (int i = 0; i < templateList.size(); i++) {
            if (templateList.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    public WordTemplateInfo getWordTemplate(int index) {
        return index >= 0 && index < templateList.size() ? templateList.get(index) : null;
    }

    public ArrayList<WordInfoExt> getWordInfoExtList() {
        return wordList;
    }

    public void addWord(WordInfoExt word, boolean select) {
        if (word != null && !wordList.contains(word)) {
            wordList.add(word);
            refreshWordList();
        }
        refresh();
    }

    public void removeWord(WordInfoExt word) {
        if (wordList.remove(word)) {
            refresh();
        }
    }

    /** The word shown at the position (ms), the one that began last if several are. */
    public WordInfoExt findWordAt(int position) {
        return findAt(wordList, position);
    }

    /** Keeps the words in the order of their start. */
    public void refreshWordList() {
        Collections.sort(wordList, START_ORDER);
    }

    // ---- text templates ----

    public ArrayList<WordTemplateInfo> getTemplateList() {
        return templateList;
    }

    /** Adds the template in the order of the starts; its index in the list. */
    public int addWordTemplate(WordTemplateInfo template, boolean select) {
        if (template != null && !templateList.contains(template)) {
            templateList.add(template);
            Collections.sort(templateList, START_ORDER);
        }
        refresh();
        return templateList.indexOf(template);
    }

    /** The template shown at the position (ms), the one that began last if several are. */
    public WordTemplateInfo findTemplateAt(int position) {
        return findAt(templateList, position);
    }

    // ---- stickers ----

    public ArrayList<StickerInfo> getStickers() {
        return stickerList;
    }

    public ArrayList<StickerInfo> getStickerList() {
        return stickerList;
    }

    /** The stickers shown within the range {start, end} (ms). */
    public ArrayList<StickerInfo> getStickerList(int[] range) {
        if (range == null || range.length < 2) {
            return new ArrayList<>(stickerList);
        }
        ArrayList<StickerInfo> list = new ArrayList<>();
        for (StickerInfo info : stickerList) {
            if (info.getEnd() >= range[0] && info.getStart() <= range[1]) {
                list.add(info);
            }
        }
        return list;
    }

    /** The stickers that follow a face (face tracking on). */
    public ArrayList<StickerInfo> getFaceStickers() {
        ArrayList<StickerInfo> list = new ArrayList<>();
        for (StickerInfo info : stickerList) {
            if (info.isEnableTracking()) {
                list.add(info);
            }
        }
        return list;
    }

    /** Adds the sticker; returns its id, which the screens use to find it on the timeline. */
    public int addSticker(StickerInfo sticker, boolean select) {
        if (sticker != null && !stickerList.contains(sticker)) {
            stickerList.add(sticker);
        }
        refresh();
        return sticker == null ? -1 : sticker.getId();
    }

    /** Redraws the timeline's line of the given data type (3: stickers) after its items changed outside an edit. */
    public void updateLine(int type) {
        if (listener != null) {
            listener.onInvalidateTimeline();
        }
    }

    public boolean removeSticker(StickerInfo sticker) {
        boolean removed = stickerList.remove(sticker);
        if (removed) {
            refresh();
        }
        return removed;
    }

    public void deleteSticker(StickerInfo sticker) {
        removeSticker(sticker);
    }

    /** Keeps a copy of the sticker as it is, which cancelEdit puts back. */
    public void backupSticker(StickerInfo sticker) {
        stickerBackup = sticker == null ? null : sticker.copy();
    }

    public void refreshStickers() {
        Collections.sort(stickerList, START_ORDER);
        refresh();
    }

    public void notifyStickersChanged() {
        refreshStickers();
    }

    // ---- collages (picture in picture) ----

    public ArrayList<CollageInfo> getCollages() {
        return collageList;
    }

    public ArrayList<CollageInfo> getCollageInfoList() {
        return collageList;
    }

    public ArrayList<CollageInfo> getCollageList() {
        return collageList;
    }

    /** The objects over the main track in drawing order, as it stands (kept by each change). */
    public PipList getPipList() {
        return pipSortList;
    }

    /** The collages an effect can be laid on, besides the main track. */
    public ArrayList<CollageInfo> getRoleList() {
        return collageList;
    }

    public CollageInfo getCollage(int index) {
        return index >= 0 && index < collageList.size() ? collageList.get(index) : null;
    }

    public IPip addCollage(CollageInfo info, boolean select) {
        if (info != null && !collageList.contains(info)) {
            collageList.add(info);
        }
        refresh();
        return info;
    }

    /** The second half of a split collage, placed right after the first. */
    public void addSplitCollage(CollageInfo info) {
        addCollage(info, false);
    }

    public void addCollageList(List<CollageInfo> infos) {
        if (infos != null) {
            for (CollageInfo info : infos) {
                if (!collageList.contains(info)) {
                    collageList.add(info);
                }
            }
        }
        refresh();
    }

    public void removeCollage(CollageInfo info, boolean refresh) {
        if (collageList.remove(info) && refresh) {
            refresh();
        }
    }

    public ThemeData getThemeData() {
        return themeData;
    }

    public void setThemeData(ThemeData themeData) {
        this.themeData = themeData;
    }

    /**
     * Every item laid over the scenes, in one collection of its own: removing an item from it
     * leaves the typed lists as they are.
     */
    public AbstractCollection<Object> getAllCollection() {
        ArrayList<Object> all = new ArrayList<>();
        all.addAll(collageList);
        all.addAll(effectList);
        all.addAll(filterList);
        all.addAll(wordList);
        all.addAll(templateList);
        all.addAll(stickerList);
        all.addAll(particleList);
        all.addAll(moList);
        all.addAll(doodleList);
        all.addAll(soundList);
        return new AbstractCollection<Object>() {
            @Override
            public java.util.Iterator<Object> iterator() {
                return all.iterator();
            }

            @Override
            public int size() {
                return all.size();
            }
        };
    }

    /** The scenes are about to change: the data as it is now becomes an undo step. */
    public void prepareSceneChange() {
        beginEdit(null, currentFunction);
    }

    /** The scenes changed: the step that prepareSceneChange opened is kept. */
    public void applySceneChange(int mode) {
        commitEdit(mode);
    }

    /** The stickers over the video, in drawing order. */
    public ArrayList<StickerInfo> getOverlayStickerList() {
        return stickerList;
    }

    /** The toning panel's name for createPip: its new adjustment is added over the track (selected when select is set). */
    public IPip getNextPip(FilterInfo pip, boolean select) {
        return createPip(pip, select);
    }

    /** The filters changed: the screen redraws. */
    public void refreshFilters() {
        refresh();
    }

    /** A speech recognition of the video's sounds is running. */
    public boolean isRecognizing() {
        return recognizing;
    }

    /** Subtitles can be recognized from the scenes' sound when there are scenes. */
    public boolean isSubtitleEnabled() {
        List<Scene> scenes = listener == null ? null : listener.getSceneList();
        return scenes != null && !scenes.isEmpty();
    }

    /** Lyrics can be recognized when there is music. */
    public boolean isLyricsEnabled() {
        return !soundList.isEmpty();
    }

    public CollageInfo getWatermark() {
        return watermark;
    }

    public void setWatermark(CollageInfo watermark, boolean refresh) {
        this.watermark = watermark;
        if (refresh) {
            refresh();
        }
    }

    // ---- sounds ----

    public ArrayList<SoundInfo> getSoundList() {
        return soundList;
    }

    public void addSound(SoundInfo sound, boolean refresh) {
        if (sound != null && !soundList.contains(sound)) {
            soundList.add(sound);
            lastSound = sound;
        }
        if (refresh) {
            refresh();
        }
    }

    public void addSoundInfo(SoundInfo sound, boolean refresh) {
        addSound(sound, refresh);
    }

    public void addAudio(SoundInfo sound) {
        addSound(sound, true);
    }

    /** A recording becomes a sound at its record times. */
    public void addAudio(AudioInfo audio) {
        SoundInfo sound = new SoundInfo();
        sound.setId(audio.getId());
        sound.setPath(audio.getmMusic() == null ? null : audio.getmMusic().getMusicPath());
        sound.setLineTime(audio.getStartRecordTime(), audio.getEndRecordTime());
        addAudio(sound);
    }

    /** Puts the sound in the place of the one with its id (or adds it). */
    public void updateSound(SoundInfo sound, boolean refresh) {
        if (sound == null) {
            return;
        }
        for (int i = 0; i < soundList.size(); i++) {
            if (soundList.get(i).getId() == sound.getId()) {
                soundList.set(i, sound);
                if (refresh) {
                    refresh();
                }
                return;
            }
        }
        addSound(sound, refresh);
    }

    public void removeSound(SoundInfo sound) {
        if (soundList.remove(sound)) {
            refresh();
        }
    }

    /** Takes back the sound added last; null when there is none. */
    public SoundInfo revokeAudio() {
        SoundInfo sound = lastSound;
        if (sound != null) {
            soundList.remove(sound);
            lastSound = null;
            refresh();
        }
        return sound;
    }

    /** Begins an edit of the sound's volume or range: its undo step is the sound list as it is. */
    public void startSoundAdjust(SoundInfo sound, boolean refresh) {
        beginEdit(null, 4);
    }

    /** The music of the video: the sound list. */
    public ArrayList<SoundInfo> getMusicList() {
        return soundList;
    }

    public ArrayList<SoundInfo> getMusicInfos() {
        return soundList;
    }

    /** The video's one music in place of the list; refresh tells the listener. */
    public void setMusic(SoundInfo music, boolean refresh) {
        setMusicList(music == null ? null : new ArrayList<>(java.util.Collections.singletonList(music)));
        if (refresh) refresh();
    }

    public void setMusicList(ArrayList<SoundInfo> list) {
        soundList.clear();
        if (list != null) {
            soundList.addAll(list);
        }
    }

    public ArrayList<SoundInfo> getAudioInfoList() {
        return audioInfoList;
    }

    public ArrayList<SoundInfo> getSoundInfos() {
        return soundInfos;
    }

    /** The text-reading sounds the screen was started with: the export mixes them after the audio infos. */
    public void setTextSounds(ArrayList<SoundInfo> sounds) {
        soundInfos.clear();
        if (sounds != null) {
            soundInfos.addAll(sounds);
        }
    }

    public ArrayList<SoundInfo> getFictitiousCvInfos() {
        return fictitiousCvInfos;
    }

    public int getSoundEffectId() {
        return soundEffectId;
    }

    public void setSoundEffectId(int soundEffectId) {
        this.soundEffectId = soundEffectId;
    }

    public float getMusicPitch() {
        return musicPitch;
    }

    public void setMusicPitch(float musicPitch) {
        this.musicPitch = musicPitch;
    }

    public ArrayList<SoundInfo> getSounds() {
        return soundList;
    }

    /** The sound of that id; null when there is none. */
    public SoundInfo findSoundInfo(int id) {
        for (SoundInfo sound : soundList) {
            if (sound.getId() == id) {
                return sound;
            }
        }
        return null;
    }

    // ---- the other timeline items (live lists): filters, effects, doodles, particles ----

    public ArrayList<FilterInfo> getFilterList() {
        return filterList;
    }

    public ArrayList<FilterInfo> getFilters() {
        return filterList;
    }

    public ArrayList<ExtEffectInfo> getEffectList() {
        return effectList;
    }

    public ArrayList<ExtEffectInfo> getExtEffects() {
        return effectList;
    }

    public ArrayList<DoodleInfo> getDoodleList() {
        return doodleList;
    }

    public ArrayList<ParticleInfo> getParticleList() {
        return particleList;
    }

    public void addFilter(FilterInfo filter) {
        addItem(filterList, filter);
    }

    public void updateFilter(FilterInfo filter, boolean refresh) {
        replaceItem(filterList, filter, FilterInfo::getId, refresh);
    }

    public void removeFilter(FilterInfo filter) {
        if (filterList.remove(filter)) {
            refresh();
        }
    }

    public void addEffect(ExtEffectInfo effect) {
        addItem(effectList, effect);
    }

    /** Adds the effect on top; returns the pip above it in the pip list, null when none. */
    public IPip addEffect(ExtEffectInfo effect, boolean select) {
        addItem(effectList, effect);
        int index = pipSortList.indexOf(effect);
        return index >= 0 && index < pipSortList.size() - 1 ? pipSortList.get(index + 1) : null;
    }

    public void updateExtEffect(ExtEffectInfo effect, boolean refresh) {
        replaceItem(effectList, effect, ExtEffectInfo::getId, refresh);
    }

    public void removeEffect(ExtEffectInfo effect, boolean refresh) {
        if (effectList.remove(effect) && refresh) {
            refresh();
        }
    }

    public void addDoodle(DoodleInfo doodle, boolean select) {
        addItem(doodleList, doodle);
    }

    public void removeDoodle(DoodleInfo doodle) {
        if (doodleList.remove(doodle)) {
            refresh();
        }
    }

    public void addParticle(ParticleInfo particle, boolean select) {
        addItem(particleList, particle);
    }

    public void addParticleList(List<ParticleInfo> particles, boolean select) {
        for (ParticleInfo particle : particles) {
            if (particle != null && !particleList.contains(particle)) {
                particleList.add(particle);
            }
        }
        refresh();
    }

    /** Adds the item to the list (once) and has the preview drawn again. */
    private <T> void addItem(List<T> list, T item) {
        if (item != null && !list.contains(item)) {
            list.add(item);
        }
        refresh();
    }

    /** Puts the item in the place of the one with its id, or adds it. */
    private <T> void replaceItem(List<T> list, T item, ToIntFunction<T> id, boolean refresh) {
        if (item == null) {
            return;
        }
        int index = -1;
        for (int i = 0; i < list.size() && index < 0; i++) {
            if (id.applyAsInt(list.get(i)) == id.applyAsInt(item)) {
                index = i;
            }
        }
        if (index >= 0) {
            list.set(index, item);
        } else {
            list.add(item);
        }
        if (refresh) {
            refresh();
        }
    }

    public void addWordInfo(WordInfoExt word, boolean select) {
        addWord(word, select);
    }

    public void updateWordInfo(WordInfoExt word, boolean refresh) {
        replaceItem(wordList, word, WordInfoExt::getId, refresh);
    }

    public void updateWordTemplate(WordTemplateInfo template, boolean refresh) {
        replaceItem(templateList, template, WordTemplateInfo::getId, refresh);
    }

    public void updateSticker(StickerInfo sticker, boolean refresh) {
        replaceItem(stickerList, sticker, StickerInfo::getId, refresh);
    }

    public void updateCollage(CollageInfo collage, boolean refresh) {
        replaceItem(collageList, collage, CollageInfo::getId, refresh);
    }

    public void addMoInfo(MOInfo info, boolean select) {
        addMo(info, select);
    }

    /** Replaces the collages (picture in picture) with these. */
    public void setCollageList(ArrayList<CollageInfo> collages) {
        collageList.clear();
        if (collages != null) {
            collageList.addAll(collages);
        }
        refresh();
    }

    public void setCollages(ArrayList<CollageInfo> collages) {
        setCollageList(collages);
    }

    public ArrayList<GraffitiInfo> getGraffitiList() {
        return graffitiList;
    }

    public void removeGraffiti(GraffitiInfo graffiti) {
        if (graffitiList.remove(graffiti)) {
            refresh();
        }
    }

    public void refreshGraffiti() {
        refresh();
    }

    public ArrayList<MOInfo> getMoList() {
        return moList;
    }

    public ArrayList<MOInfo> getMosaicList() {
        return moList;
    }

    /** Replaces the words with these. */
    public void setWordList(ArrayList<WordInfoExt> words) {
        wordList.clear();
        if (words != null) {
            wordList.addAll(words);
        }
        refreshWordList();
        refresh();
    }

    /** Appends the words (the list is not cleared first). */
    public void setWordInfoList(ArrayList<WordInfoExt> words) {
        addWords(words);
    }

    public void addWords(List<WordInfoExt> words) {
        if (words != null) {
            for (WordInfoExt word : words) {
                addItem(wordList, word);
            }
        }
    }

    /** Appends the stickers (the list is not cleared first). */
    public void setStickerInfoList(ArrayList<StickerInfo> stickers) {
        if (stickers != null) {
            for (StickerInfo sticker : stickers) {
                addItem(stickerList, sticker);
            }
        }
    }

    /** Copies of the words, to be saved or handed out while the editor keeps its own. */
    public ArrayList<WordInfoExt> getWordListForSave() {
        ArrayList<WordInfoExt> words = new ArrayList<>();
        for (WordInfoExt word : wordList) {
            words.add(word.copy());
        }
        return words;
    }

    /** The pips whose media set the frame rate when the scenes give none: the same as getPipList. */
    public ArrayList<IPip> getFrameRateSetting() {
        return getPipList();
    }

    /**
     * The objects over the main track in drawing order, as the level panel reorders them: new
     * objects go on top, removed ones leave it.
     */
    public PipSortList getPipSortList() {
        ArrayList<IPip> now = new ArrayList<>();
        now.addAll(collageList);
        now.addAll(effectList);
        now.addAll(filterList);
        now.addAll(wordList);
        now.addAll(templateList);
        now.addAll(stickerList);
        now.addAll(moList);
        pipSortList.retainAll(now);
        for (IPip pip : now) {
            if (!pipSortList.contains(pip)) {
                pipSortList.add(pip);
            }
        }
        return pipSortList;
    }

    public CollageInfo getCollageInfo(int index) {
        return getCollage(index);
    }

    public CollageInfo getCollageAt(int index) {
        return getCollage(index);
    }

    // ---- the editor's menu state ----

    public int getEditType() {
        return mode;
    }

    public void setEditType(int editType) {
        mode = editType;
    }

    public int getCurrentMode() {
        return getMode();
    }

    public int getMenuState() {
        return mode;
    }

    public void setMenuState(int menuState) {
        mode = menuState;
    }

    public int getMenuType() {
        return mode;
    }

    public void setMenuType(int menuType) {
        mode = menuType;
    }

    public int getMenuMode() {
        return mode;
    }

    public void setMenuMode(int menuMode) {
        mode = menuMode;
    }

    public void setLastAction(int lastAction) {
        this.lastAction = lastAction;
    }

    public void setActiveMode(int activeMode) {
        this.activeMode = activeMode;
    }

    public void setFilterAdjusting(boolean filterAdjusting) {
        this.filterAdjusting = filterAdjusting;
    }

    public float getOriginalProportion() {
        return originalProportion;
    }

    public void setOriginalProportion(float originalProportion) {
        this.originalProportion = originalProportion;
    }

    // ---- the whole video: length, caption, watermark mode ----

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public WordInfo getCaptionInfo() {
        return captionInfo;
    }

    /** The same as getCaptionInfo. */
    public WordInfo getCaptionData() {
        return captionInfo;
    }

    public void setCaptionInfo(WordInfo captionInfo) {
        this.captionInfo = captionInfo;
    }

    public int getWatermarkMode() {
        return watermarkMode;
    }

    public void setWatermarkMode(int watermarkMode) {
        this.watermarkMode = watermarkMode;
    }

    // ---- masks (mosaic, blur, de-watermark) ----

    public ArrayList<MOInfo> getMOInfoList() {
        return moList;
    }

    /** The de-watermark objects of the masks, in their order. */
    public ArrayList<DewatermarkObject> getDewatermarkList() {
        ArrayList<DewatermarkObject> list = new ArrayList<>();
        for (MOInfo info : moList) {
            if (info.getObject() != null) {
                list.add(info.getObject());
            }
        }
        return list;
    }

    public void addMo(MOInfo info, boolean select) {
        if (info != null && !moList.contains(info)) {
            moList.add(info);
        }
        refresh();
    }

    public void removeMo(MOInfo info) {
        if (moList.remove(info)) {
            refresh();
        }
    }

    public void updateOsd(MOInfo info) {
        for (int i = 0; i < moList.size(); i++) {
            if (moList.get(i).getId() == info.getId()) {
                moList.set(i, info);
                break;
            }
        }
        refresh();
    }

    // ---- edits and undo ----

    /** Opens an edit of the given mode: the data as it is now becomes its undo step. */
    public void beginEdit(String name, int mode) {
        currentFunction = mode;
        pending = new UndoInfo(mode, name, snapshot());
    }

    public void saveStep(String name, int mode) {
        beginEdit(name, mode);
        commitEdit(mode);
    }

    public void addUndoStep(String name, int mode) {
        saveStep(name, mode);
    }

    public void addStep(String name) {
        saveStep(name, currentFunction);
    }

    public void recordEvent(int mode) {
        saveStep(null, mode);
    }

    public void prepareUndo(String name, int mode) {
        beginEdit(name, mode);
    }

    public void setAdjustPrompt(String name, int mode) {
        beginEdit(name, mode);
    }

    public void showAdjustPrompt(String name, int mode) {
        beginEdit(name, mode);
    }

    public void setPrompt(String name, int mode) {
        beginEdit(name, mode);
    }

    public void showPrompt(String name, int mode) {
        beginEdit(name, mode);
    }

    public void startAdjust(String name, int mode) {
        beginEdit(name, mode);
    }

    public void openMenu(String name) {
        beginEdit(name, currentFunction);
    }

    public void openMenu(String name, int mode) {
        beginEdit(name, mode);
    }

    /** Closes the open edit: its snapshot is kept as an undo step, and the screen redraws. */
    public void commitEdit(int mode) {
        if (pending != null) {
            undoList.add(pending);
            redoList.clear();
            pending = null;
        }
        updateUndoButtons();
        refresh();
    }

    public void endEdit(int mode) {
        commitEdit(mode);
    }

    public void endAdjust(int mode) {
        commitEdit(mode);
    }

    public void commitUndo(int mode) {
        commitEdit(mode);
    }

    public void onEditChanged(int mode) {
        commitEdit(mode);
    }

    public void notifyChanged(int mode) {
        commitEdit(mode);
    }

    public void markChanged(boolean changed) {
        this.changed = changed;
    }


    /** Cancels the open edit: the data goes back to what it was when the edit began. */
    public void cancelEdit() {
        if (pending != null) {
            restore(pending.getList());
            pending = null;
        }
        if (stickerBackup != null) {
            for (int i = 0; i < stickerList.size(); i++) {
                if (stickerList.get(i).getId() == stickerBackup.getId()) {
                    stickerList.set(i, stickerBackup);
                }
            }
            stickerBackup = null;
        }
        refresh();
    }

    public void cancelUndo() {
        cancelEdit();
    }

    /** Closes the open edit with no change: no undo step is kept. */
    public void onUnchanged() {
        pending = null;
    }

    public void onEffectUnchanged() {
        onUnchanged();
    }

    /** Drops the undo step kept last. */
    public void removeUndoStep() {
        if (!undoList.isEmpty()) {
            undoList.remove(undoList.size() - 1);
        }
        updateUndoButtons();
    }

    public void popUndoStep() {
        removeUndoStep();
    }



    private ArrayList<Object> snapshot() {
        ArrayList<Object> state = new ArrayList<>();
        ArrayList<WordInfoExt> words = new ArrayList<>();
        for (WordInfoExt w : wordList) {
            words.add(w.copy());
        }
        ArrayList<WordTemplateInfo> templates = new ArrayList<>();
        for (WordTemplateInfo t : templateList) {
            templates.add(t.copy());
        }
        ArrayList<StickerInfo> stickers = new ArrayList<>();
        for (StickerInfo s : stickerList) {
            stickers.add(s.copy());
        }
        ArrayList<CollageInfo> collages = new ArrayList<>();
        for (CollageInfo c : collageList) {
            collages.add(c.copy());
        }
        ArrayList<SoundInfo> sounds = new ArrayList<>();
        for (SoundInfo s : soundList) {
            sounds.add(s.copy());
        }
        ArrayList<MOInfo> mos = new ArrayList<>();
        for (MOInfo m : moList) {
            mos.add(m.copy());
        }
        ArrayList<FilterInfo> filters = new ArrayList<>();
        for (FilterInfo f : filterList) {
            filters.add(f.copy());
        }
        ArrayList<ExtEffectInfo> effects = new ArrayList<>();
        for (ExtEffectInfo e : effectList) {
            effects.add(e.copy());
        }
        ArrayList<DoodleInfo> doodles = new ArrayList<>();
        for (DoodleInfo d : doodleList) {
            doodles.add(d.copy());
        }
        state.add(words);
        state.add(stickers);
        state.add(collages);
        state.add(sounds);
        state.add(mos);
        state.add(watermark);
        state.add(templates);
        state.add(filters);
        state.add(effects);
        state.add(doodles);
        return state;
    }

    @SuppressWarnings("unchecked")
    private void restore(ArrayList state) {
        if (state == null || state.size() < 10) {
            return;
        }
        wordList.clear();
        wordList.addAll((List<WordInfoExt>) state.get(0));
        stickerList.clear();
        stickerList.addAll((List<StickerInfo>) state.get(1));
        collageList.clear();
        collageList.addAll((List<CollageInfo>) state.get(2));
        soundList.clear();
        soundList.addAll((List<SoundInfo>) state.get(3));
        moList.clear();
        moList.addAll((List<MOInfo>) state.get(4));
        watermark = (CollageInfo) state.get(5);
        templateList.clear();
        templateList.addAll((List<WordTemplateInfo>) state.get(6));
        filterList.clear();
        filterList.addAll((List<FilterInfo>) state.get(7));
        effectList.clear();
        effectList.addAll((List<ExtEffectInfo>) state.get(8));
        doodleList.clear();
        doodleList.addAll((List<DoodleInfo>) state.get(9));
    }

    /**
     * Media of added ms was inserted on the main track at position at (ms); the timeline data
     * that starts there or later moves back by added, so it stays with the scenes it was on.
     * oldDuration is the total length before the insert.
     */
    public void insertDuration(int at, int oldDuration, int added) {
        shiftFrom(at, added, true);
    }

    private void shiftFrom(int at, int added, boolean collages) {
        if (added == 0) {
            return;
        }
        for (WordInfoExt info : wordList) if (info.getStart() >= at) info.offset(added);
        for (WordTemplateInfo info : templateList) if (info.getStart() >= at) info.offset(added);
        for (StickerInfo info : stickerList) if (info.getStart() >= at) info.offset(added);
        if (collages) for (CollageInfo info : collageList) if (info.getStart() >= at) info.offset(added);
        for (SoundInfo info : soundList) if (info.getStart() >= at) info.offset(added);
        for (MOInfo info : moList) if (info.getStart() >= at) info.offset(added);
        for (FilterInfo info : filterList) if (info.getStart() >= at) info.offset(added);
        for (DoodleInfo info : doodleList) if (info.getStart() >= at) info.offset(added / 1000f);
        for (ExtEffectInfo info : effectList) {
            if (info.getStart() >= at) {
                info.setTimelineRange(info.getStartTime() + added / 1000f, info.getEndTime() + added / 1000f);
            }
        }
        refresh();
    }

    /**
     * The main track's time from start to end (ms) was cut out: the timeline data lying wholly in
     * it goes, and what starts at from or later moves by offset (negative, the cut length).
     * duration is the total length before the cut.
     */
    public void removeTimeRange(int start, int end, int from, int duration, int offset) {
        collageList.removeIf(info -> info.getStart() >= start && info.getEnd() <= end);
        for (CollageInfo info : collageList) if (info.getStart() >= from) info.offset(offset);
        removeRange(start, end, from, duration, offset);
    }

    /** As removeTimeRange, but the collages stay where they are (the book moves them with their pages). */
    public void removeRange(int start, int end, int from, int duration, int offset) {
        for (List<? extends IPip> list : java.util.Arrays.asList(wordList, templateList, stickerList, moList, filterList, effectList, doodleList)) {
            list.removeIf(info -> info.getStart() >= start && info.getEnd() <= end);
        }
        soundList.removeIf(info -> info.getStart() >= start && info.getEnd() <= end);
        shiftFrom(from, offset, false);
    }

    private static final Comparator<IPip> START_ORDER = (a, b) -> Integer.compare(a.getStart(), b.getStart());

    private static <T extends IPip> T findAt(List<T> list, int position) {
        T found = null;
        for (T item : list) {
            if (item.getStart() <= position && position <= item.getEnd()
                    && (found == null || item.getStart() >= found.getStart())) {
                found = item;
            }
        }
        return found;
    }

    // ---- the scenes' ranges move: the timeline data goes with them ----

    /** Moves an item by offset ms (doodles keep seconds, effects their own range). */
    private static void shiftItem(Object item, int offset) {
        if (item instanceof WordInfoExt) ((WordInfoExt) item).offset(offset);
        else if (item instanceof WordTemplateInfo) ((WordTemplateInfo) item).offset(offset);
        else if (item instanceof StickerInfo) ((StickerInfo) item).offset(offset);
        else if (item instanceof CollageInfo) ((CollageInfo) item).offset(offset);
        else if (item instanceof SoundInfo) ((SoundInfo) item).offset(offset);
        else if (item instanceof MOInfo) ((MOInfo) item).offset(offset);
        else if (item instanceof FilterInfo) ((FilterInfo) item).offset(offset);
        else if (item instanceof DoodleInfo) ((DoodleInfo) item).offset(offset / 1000f);
        else if (item instanceof ExtEffectInfo) {
            ExtEffectInfo info = (ExtEffectInfo) item;
            info.setTimelineRange(info.getStartTime() + offset / 1000f, info.getEndTime() + offset / 1000f);
        }
    }

    private static int startOf(Object item) {
        if (item instanceof IPip) return ((IPip) item).getStart();
        if (item instanceof SoundInfo) return ((SoundInfo) item).getStart();
        return item instanceof DoodleInfo ? ((DoodleInfo) item).getStart() : 0;
    }

    private static int endOf(Object item) {
        if (item instanceof IPip) return ((IPip) item).getEnd();
        if (item instanceof SoundInfo) return ((SoundInfo) item).getEnd();
        return item instanceof DoodleInfo ? ((DoodleInfo) item).getEnd() : 0;
    }

    private List<? extends List<?>> allLists() {
        return java.util.Arrays.asList(wordList, templateList, stickerList, collageList, soundList, moList,
                filterList, doodleList, effectList);
    }

    /**
     * The items that start in [start, end) move by offset; the others that start in [from, to]
     * move by restOffset.
     */
    public void shiftData(int start, int end, int offset, int from, int to, int restOffset) {
        for (List<?> list : allLists()) {
            for (Object item : list) {
                int at = startOf(item);
                if (at >= start && at < end) {
                    shiftItem(item, offset);
                } else if (at >= from && at <= to) {
                    shiftItem(item, restOffset);
                }
            }
        }
        refresh();
    }

    /** The same as removeTimeRange, kept as an undo step: the items in [start, end) move by offset first. */
    public void recordRemove(int start, int end, int offset, int from, int to, int restOffset) {
        beginEdit(null, currentFunction);
        if (offset != 0) {
            shiftData(start, end, offset, 0, -1, 0);
        }
        removeTimeRange(start, end, from, to, restOffset);
        commitEdit(currentFunction);
    }

    /**
     * The scene [start, end) moved by offset ms: its items go with it, and the items of the
     * scenes it passed move the other way by its length (from, to and length as the caller
     * computed them name the same move).
     */
    public void moveSceneRange(int start, int end, int offset, int from, int to, int length) {
        int size = end - start;
        if (offset > 0) {
            shiftData(start, end, offset, end, end + offset - 1, -size);
        } else {
            shiftData(start, end, offset, start + offset, start - 1, size);
        }
    }

    /** Copies the selected item at position: it was added by the item itself, this keeps the step. */
    public void pasteAt(int position) {
        saveStep(null, currentFunction);
    }

    // ---- the rest of the screen's state ----

    /** The face stickers over the video. */
    public ArrayList<StickerInfo> getFaceList() {
        return getFaceStickers();
    }

    /** The proportion that media copied into a scene is fitted to. */
    public float getEditConfig() {
        return proportion;
    }

    /** The edit that is open (not yet kept as an undo step), or null. */
    public UndoInfo getPendingData() {
        return pending;
    }

    /** The background collage laid under the scenes: the watermark collage. */
    public CollageInfo getBackgroundMedia() {
        return watermark;
    }

    public CollageInfo getCollageInfo() {
        return watermark;
    }

    /** The volume of the selected scene changed (0 mutes it). */
    public void setVolume(int volume) {
        muted = volume == 0;
        refresh();
    }

    public void setTaskState(int state) {
        recognizing = state != 0;
    }

    public void setMediaProportion(float proportion) {
        setOriginalProportion(proportion);
    }

    /** Back to an upper menu level: the mode it had. */
    public void switchMode(int mode) {
        setMode(mode);
    }

    /** An edit of a timeline item of the given type begins. */
    public void beforeTypeEdit(int type) {
        beginEdit(null, type);
    }

    /** The playhead moved to position while a level is edited: the pip there is selected. */
    public void updateAt(int position) {
        IPip pip = findAt(getPipList(), position);
        setSelectedIndex(pip == null ? -1 : getPipList().indexOf(pip));
    }

    /** Editing stops (false) or goes on: an open edit is kept when it stops. */
    public void setEditing(boolean editing) {
        if (!editing && pending != null) {
            commitEdit(currentFunction);
        }
    }

    /** The texts bound to the scenes. */
    public ArrayList<WordInfoExt> getSceneDataList() {
        return wordList;
    }

    /** Every text, sticker, text template and mask as a timeline block. */
    @SuppressWarnings("unchecked")
    public ArrayList<TimeDataInfo> getDataList() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        int i = 0;
        for (WordInfoExt w : wordList) list.add(new TimeDataExtWord(context, w, i++));
        i = 0;
        for (StickerInfo s : stickerList) list.add(new TimeDataSticker(context, s, i++));
        i = 0;
        for (WordTemplateInfo t : templateList) list.add(new TimeDataWordTemplate(context, t, i++));
        i = 0;
        for (MOInfo m : moList) list.add(new TimeDataMOInfo(context, m, "", i++, 9));
        return list;
    }

    public List<TimeDataInfo> getTimeDataList() {
        return getDataList();
    }

    /** Index in its own list of the item with that id, -1 if none. */
    public int getMediaIndex(int id) {
        for (TimeDataInfo info : getDataList()) {
            if (info.getId() == id) {
                return info.getIndex();
            }
        }
        return -1;
    }
}
