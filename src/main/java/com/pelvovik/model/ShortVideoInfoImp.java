/*
 * Holds all of a draft's editable state and moves it between memory and JSON files in the draft's
 * folder. One Gson, shared through gson(), writes the whole object; it skips fields whose types
 * only make sense in a running editor and rebuilds each MediaObject's tag as a VideoOb.
 * toShortVideo parses a draft, and fixLists then puts back any list the JSON set to null.
 * restoreData and reset2Snapshot parse a file into a second instance and pour its content into
 * this one with copyFrom, so identity, times and backup state stay this object's. basePath must be
 * set before save, saveSnapshot, restoreData or reset2Snapshot can touch a file, and
 * reset2Snapshot only works after a saveSnapshot.
 */
package com.pelvovik.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.pelvovik.api.IShortVideoInfo;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.ruler.RulerInfo;
import com.vecore.BaseVirtual;
import com.vecore.VirtualVideo;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.media.PathUtils2;

/**
 * A draft: the project's scenes, pips (collages, words, text templates, stickers, effects, filters,
 * masks, doodles and particles), watermark, cover, sound tracks and settings, with its folder (basePath) and its backup (upload) state. It is kept as JSON in
 * config.json inside its folder; snapshot.json holds the state saved when editing began, so that
 * leaving without saving can roll the draft back.
 */
public class ShortVideoInfoImp implements IShortVideoInfo {

    public static final String CONFIG_NAME = "config.json";
    /**
     * Written only by saveSnapshot and read only by reset2Snapshot; save never touches it.
     */
    private static final String SNAPSHOT_NAME = "snapshot.json";
    /** Drafts written by this version; an older one is upgraded when it opens. */
    private static final int VERSION = 1;

    /**
     * Kept as an int; setId narrows a long to it.
     */
    private int id;
    private String name;
    private String cover;
    /**
     * The draft's folder. Every file method resolves its JSON against it, and while it is empty
     * they get no file and do nothing.
     */
    private String basePath;
    /**
     * Gson builds drafts through the no-arg constructor, so a JSON without these times gets the
     * moment of loading. copyFrom never touches them.
     */
    private long createTime;
    private long updateTime;
    /**
     * These four are set by setBackup and setUpload and are left alone by copyFrom.
     */
    private String uBid;
    private String backupFile;
    private boolean backup;
    private boolean upload;
    private int extDraftType;
    /**
     * A JSON without this field keeps the initializer's value, because Gson uses the no-arg
     * constructor, so such a draft is not treated as older.
     */
    private int version = VERSION;
    /**
     * Refreshed from the folder's size on each save, before the JSON is written.
     */
    private long draftSize;

    private int previewWidth;
    private int previewHeight;
    private float proportionAsp;
    private float curProportion;
    /** Seconds. */
    private float duration;
    private boolean ending;
    private boolean mute;
    private boolean noExit;
    private WordInfo endingText;
    private boolean template;
    private boolean afreshApply;
    private boolean backupRecover;
    /**
     * Where a template draft's files came from; moveToDraft fills it with the old basePath when it
     * is empty.
     */
    private String templateDir;

    /**
     * Each list starts empty. The setters and fixLists keep them non-null, so the getters can be
     * used without null checks after loading.
     */
    private ArrayList<Scene> sceneList = new ArrayList<>();
    private ArrayList<CollageInfo> collageInfos = new ArrayList<>();
    private ArrayList<MOInfo> moInfos = new ArrayList<>();
    private ArrayList<WordInfoExt> wordInfos = new ArrayList<>();
    private ArrayList<WordTemplateInfo> wordTemplateInfos = new ArrayList<>();
    private ArrayList<StickerInfo> stickerInfos = new ArrayList<>();
    private ArrayList<ExtEffectInfo> effectInfos = new ArrayList<>();
    private ArrayList<FilterInfo> filterInfos = new ArrayList<>();
    private ArrayList<DoodleInfo> doodleInfos = new ArrayList<>();
    private ArrayList<ParticleInfo> particleInfos = new ArrayList<>();
    /**
     * May be null: there is no default watermark.
     */
    private CollageInfo watermark;
    private MediaCoverInfo coverInfo;
    /**
     * None of the four sound lists is part of getPipList.
     */
    private ArrayList<SoundInfo> audioInfoList = new ArrayList<>();
    private ArrayList<SoundInfo> soundInfos = new ArrayList<>();
    private ArrayList<SoundInfo> fictitiousCvInfos = new ArrayList<>();
    private ArrayList<SoundInfo> musicInfos = new ArrayList<>();
    private int soundEffectId;
    private float musicPitch;
    private RulerInfo rulerInfo;
    private UIConfiguration uiConfiguration;
    private ExportConfiguration exportConfiguration;

    /**
     * A new draft counts as updated at the moment it was made.
     */
    public ShortVideoInfoImp() {
        this.createTime = System.currentTimeMillis();
        this.updateTime = createTime;
    }

    /** A draft restored from a backup: its creation time and its length in seconds. */
    public ShortVideoInfoImp(long createTime, float duration) {
        // The chained assignment gives both times the backup's value.
        this.createTime = this.updateTime = createTime;
        this.duration = duration;
    }

    public ShortVideoInfoImp(int id, String basePath) {
        // Runs the no-arg constructor first so that the timestamps are set.
        this();
        this.id = id;
        this.basePath = basePath;
    }

    /**
     * Writes the project's data and leaves out what only a running editor holds: views, contexts,
     * players and the video being played, the engine's listeners (frame hooks), handlers, threads,
     * pictures in memory and errors. A value the engine leaves unset (NaN) is written as it is.
     */
    private static final Gson GSON = new GsonBuilder().serializeSpecialFloatingPointValues().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Drops a field whose declared class is runtime-only itself.
            if (isRuntimeOnly(f.getDeclaredClass())) {
                return true;
            }
            Type type = f.getDeclaredType();
            // Also drops a generic field whose direct type argument is runtime-only. For example,
            // an ArrayList<Bitmap> field is skipped even though ArrayList is data. Only arguments
            // that are plain classes are checked here.
            if (type instanceof ParameterizedType) {
                for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                    if (arg instanceof Class && isRuntimeOnly((Class<?>) arg)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // Gson asks this for whole types as well, for example a list's elements. It writes
            // null for such a value and skips it on reading, instead of walking into it.
            return isRuntimeOnly(clazz);
        }
    }).registerTypeAdapterFactory(new TypeAdapterFactory() {
        // A media's tag is the editor's VideoOb: it is read back as one, not as a map.
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            if (type.getRawType() != MediaObject.class) {
                // Returning null lets Gson pick its usual adapter for every other type.
                return null;
            }
            // The delegate is the adapter Gson would have used without this factory; asking for it
            // past this factory avoids this one calling itself.
            TypeAdapter<T> media = gson.getDelegateAdapter(this, type);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    // Writing is unchanged, so the tag goes out as whatever object it holds.
                    media.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    // The media is parsed to a tree first so that its JSON can be read twice: once
                    // whole by the delegate, then once more for the tag.
                    JsonElement json = JsonParser.parseReader(in);
                    JsonReader reader = new JsonReader(new StringReader(json.toString()));
                    // Lenient, because the tree's text can hold NaN, which this Gson writes for
                    // unset floats and which a strict reader rejects.
                    reader.setLenient(true);
                    T value = media.read(reader);
                    // Only a "tag" that is a JSON object is rebuilt; a missing or primitive tag
                    // keeps what the delegate read.
                    JsonElement tag = json.isJsonObject() ? json.getAsJsonObject().get("tag") : null;
                    if (value != null && tag != null && tag.isJsonObject()) {
                        ((MediaObject) value).setTag(gson.fromJson(tag, VideoOb.class));
                    }
                    return value;
                }
            };
        }
    }).create();

    /** The Gson that writes drafts; models are parcelled with it too. */
    public static Gson gson() {
        return GSON;
    }

    private static boolean isRuntimeOnly(Class<?> c) {
        // Primitives and a missing class are always kept.
        if (c == null || c.isPrimitive()) {
            return false;
        }
        if (c.isArray()) {
            // An array is judged by its element type, recursively, so a Bitmap[][] field is
            // dropped like a Bitmap one.
            return isRuntimeOnly(c.getComponentType());
        }
        // Checked by assignability, so every subclass counts too, such as any custom View or
        // Context.
        if (Throwable.class.isAssignableFrom(c) || Thread.class.isAssignableFrom(c)
                || View.class.isAssignableFrom(c) || Context.class.isAssignableFrom(c)
                || Bitmap.class.isAssignableFrom(c) || Handler.class.isAssignableFrom(c)
                || VirtualVideo.class.isAssignableFrom(c) || BaseVirtual.class.isAssignableFrom(c)) {
            return true;
        }
        String name = c.getName();
        // These packages are dropped by name because their types share no common supertype to
        // test.
        if (name.startsWith("java.util.concurrent") || name.startsWith("java.lang.ref")
                || name.startsWith("java.lang.reflect") || name.startsWith("com.vecore.listener.")) {
            return true;
        }
        // Of the framework's types, only the plain geometry values are data.
        return name.startsWith("android.") && !name.equals("android.graphics.RectF")
                && !name.equals("android.graphics.Rect") && !name.equals("android.graphics.PointF");
    }

    /**
     * Returns null for a null or empty string, for text Gson cannot parse, and for the JSON
     * literal null.
     */
    public static ShortVideoInfoImp toShortVideo(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            ShortVideoInfoImp info = GSON.fromJson(json, ShortVideoInfoImp.class);
            if (info != null) {
                // A JSON that holds an explicit null for a list overrides the field's initializer,
                // so the lists are repaired here.
                info.fixLists();
            }
            return info;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public String toGSONString() {
        // Uses the shared GSON, so runtime-only fields are left out of the text.
        return GSON.toJson(this);
    }

    /**
     * Also run after copyFrom, restoreData and onUpgrade, so any path that loads content leaves no
     * null list behind.
     */
    private void fixLists() {
        if (sceneList == null) sceneList = new ArrayList<>();
        if (collageInfos == null) collageInfos = new ArrayList<>();
        if (moInfos == null) moInfos = new ArrayList<>();
        if (wordInfos == null) wordInfos = new ArrayList<>();
        if (wordTemplateInfos == null) wordTemplateInfos = new ArrayList<>();
        if (stickerInfos == null) stickerInfos = new ArrayList<>();
        if (effectInfos == null) effectInfos = new ArrayList<>();
        if (filterInfos == null) filterInfos = new ArrayList<>();
        if (doodleInfos == null) doodleInfos = new ArrayList<>();
        if (particleInfos == null) particleInfos = new ArrayList<>();
        if (audioInfoList == null) audioInfoList = new ArrayList<>();
        if (soundInfos == null) soundInfos = new ArrayList<>();
        if (fictitiousCvInfos == null) fictitiousCvInfos = new ArrayList<>();
        if (musicInfos == null) musicInfos = new ArrayList<>();
    }

    /**
     * Copies the project content by reference, so lists and objects are shared with o rather than
     * duplicated. It leaves id, basePath, both times, uBid, backupFile, backup, upload,
     * extDraftType, draftSize, noExit, afreshApply and backupRecover as they are.
     */
    private void copyFrom(ShortVideoInfoImp o) {
        name = o.name;
        cover = o.cover;
        previewWidth = o.previewWidth;
        previewHeight = o.previewHeight;
        proportionAsp = o.proportionAsp;
        curProportion = o.curProportion;
        duration = o.duration;
        ending = o.ending;
        mute = o.mute;
        endingText = o.endingText;
        template = o.template;
        templateDir = o.templateDir;
        // The version is taken from the file, so isUpgrade afterwards reflects the draft as it was
        // stored.
        version = o.version;
        sceneList = o.sceneList;
        collageInfos = o.collageInfos;
        moInfos = o.moInfos;
        wordInfos = o.wordInfos;
        wordTemplateInfos = o.wordTemplateInfos;
        stickerInfos = o.stickerInfos;
        effectInfos = o.effectInfos;
        filterInfos = o.filterInfos;
        doodleInfos = o.doodleInfos;
        particleInfos = o.particleInfos;
        watermark = o.watermark;
        coverInfo = o.coverInfo;
        audioInfoList = o.audioInfoList;
        soundInfos = o.soundInfos;
        fictitiousCvInfos = o.fictitiousCvInfos;
        musicInfos = o.musicInfos;
        soundEffectId = o.soundEffectId;
        musicPitch = o.musicPitch;
        rulerInfo = o.rulerInfo;
        uiConfiguration = o.uiConfiguration;
        exportConfiguration = o.exportConfiguration;
        // Keeps the lists non-null whatever o holds.
        fixLists();
    }

    private File configFile(String fileName) {
        // Null while basePath is empty, and each caller treats that as a failure or does nothing.
        return TextUtils.isEmpty(basePath) ? null : new File(basePath, fileName);
    }

    /** Writes the draft to config.json in its folder. */
    public boolean save() {
        File file = configFile(CONFIG_NAME);
        if (file == null) {
            return false;
        }
        // The size is refreshed before serializing, so the written JSON carries it.
        draftSize = TextUtils.isEmpty(basePath) ? 0 : app.media.TimeUtils.folderSize(basePath);
        // The result is whatever the file write reports.
        return FileUtils.writeText2File(toGSONString(), file.getPath());
    }

    /**
     * Takes back the project as its folder holds it (config.json), so that what the last save
     * wrote is what the editor opens; a draft without that file keeps what it holds. Marks an
     * older draft upgraded.
     */
    public void restoreData(Context context) {
        File file = configFile(CONFIG_NAME);
        // A missing file, or one that does not parse, leaves the object's current content in
        // place.
        if (file != null && file.exists()) {
            ShortVideoInfoImp saved = toShortVideo(FileUtils.readTxtFile(file));
            if (saved != null) {
                copyFrom(saved);
            }
        }
        // Runs even when nothing was read, so a draft built in memory also ends with non-null
        // lists.
        fixLists();
        // Checked after copyFrom, because only then does version hold the stored value.
        if (isUpgrade()) {
            onUpgrade();
        }
    }

    /** As {@link #restoreData(Context)}; with template set, the draft is one made from a template. */
    public void restoreData(Context context, boolean template) {
        restoreData(context);
        // The flag can only be turned on here, never cleared.
        if (template) {
            this.template = true;
        }
    }

    /** Keeps the current state as the snapshot that {@link #reset2Snapshot()} goes back to. */
    public boolean saveSnapshot() {
        File file = configFile(SNAPSHOT_NAME);
        // False when there is no basePath or the write fails.
        return file != null && FileUtils.writeText2File(toGSONString(), file.getPath());
    }

    /**
     * Rolls the draft back to its snapshot and writes that back as the draft; false when there is
     * no snapshot.
     */
    public boolean reset2Snapshot() {
        File file = configFile(SNAPSHOT_NAME);
        if (file == null || !file.exists()) {
            return false;
        }
        // A snapshot that does not parse also gives false, and the draft stays as it was.
        ShortVideoInfoImp saved = toShortVideo(FileUtils.readTxtFile(file));
        if (saved == null) {
            return false;
        }
        copyFrom(saved);
        // Writing config.json makes the next restoreData open the rolled-back state. The snapshot
        // file stays, so it can be rolled back again.
        return save();
    }

    /**
     * Moves a draft whose files lie outside the draft folder (a template or a backup being
     * recovered) into a folder of its own there, and points its base path at it.
     */
    public void moveToDraft(Context context) {
        String draftRoot = getDraftRoot();
        // Returns early when basePath's parent folder, compared as a path string, is the draft
        // root, meaning the draft already has its own folder there.
        if (!TextUtils.isEmpty(basePath) && new File(basePath).getParent() != null
                && new File(basePath).getParentFile().getPath().equals(draftRoot)) {
            return;
        }
        // The new folder is named by the current time in ms.
        File dest = new File(draftRoot, "draft_" + System.currentTimeMillis());
        if (!TextUtils.isEmpty(basePath) && new File(basePath).isDirectory()) {
            // An existing folder is copied over with all its files; without one, an empty folder
            // is made.
            FileUtils.syncCopyFolder(new File(basePath), dest, null);
        } else {
            dest.mkdirs();
        }
        // Must come before basePath is replaced, so that templateDir records where the template
        // lived.
        if (TextUtils.isEmpty(templateDir) && template) {
            templateDir = basePath;
        }
        basePath = dest.getPath();
        // Writes config.json into the new folder; its result is not checked.
        save();
    }

    /** The folder that holds one folder a draft. */
    public static String getDraftRoot() {
        // A folder named "draft" under the app's base folder.
        return PathUtils2.getChildDir(PathUtils2.getBaseDir(), "draft");
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(long id) {
        // Keeps only the long's low 32 bits.
        this.id = (int) id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    @Override
    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    public void setTime(long createTime, long updateTime) {
        // Sets both times as given, with no check that update follows creation.
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    @Override
    public String getUBid() {
        return uBid;
    }

    public void setUBid(String uBid) {
        this.uBid = uBid;
    }

    @Override
    public String getBackupFile() {
        return backupFile;
    }

    /** A draft that has (or came from) a backup on the server. */
    public void setBackup(String basePath, String name, String uBid, String backupFile, String cover) {
        // Always marks the draft as a backup; no method here clears that flag.
        this.basePath = basePath;
        this.name = name;
        this.uBid = uBid;
        this.backupFile = backupFile;
        this.cover = cover;
        this.backup = true;
    }

    public boolean isBackup() {
        return backup;
    }

    @Override
    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    @Override
    public int getExtDraftType() {
        return extDraftType;
    }

    public void setExtDraftType(int extDraftType) {
        this.extDraftType = extDraftType;
    }

    @Override
    public boolean isUpgrade() {
        // For example, a draft stored with "version": 0 gives 0 < 1, so it is upgraded when
        // restored.
        return version < VERSION;
    }

    @Override
    public void onUpgrade() {
        // Stamps the current version in memory only; the next save writes it to the file.
        fixLists();
        version = VERSION;
    }

    public long getDraftSize() {
        return draftSize;
    }

    public void setDraftSize(long draftSize) {
        this.draftSize = draftSize;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public void setPreviewSize(int width, int height) {
        // Width and height are set together, as one size.
        this.previewWidth = width;
        this.previewHeight = height;
    }

    public float getProportionAsp() {
        return proportionAsp;
    }

    public void setProportionAsp(float proportionAsp) {
        this.proportionAsp = proportionAsp;
    }

    public float getCurProportion() {
        return curProportion;
    }

    public void setCurProportion(float curProportion) {
        this.curProportion = curProportion;
    }

    /** Seconds. */
    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public boolean isEnding() {
        return ending;
    }

    public void setEnding(boolean ending) {
        this.ending = ending;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    /** Set when a media object the draft needs has been deleted: the draft cannot open. */
    public boolean isNoExit() {
        return noExit;
    }

    public void setNoExit(boolean noExit) {
        this.noExit = noExit;
    }

    public WordInfo getEndingText() {
        return endingText;
    }

    public void setEndingText(WordInfo endingText) {
        this.endingText = endingText;
    }

    public boolean isTemplate() {
        return template;
    }

    public void setTemplate(boolean template) {
        this.template = template;
    }

    public boolean isAfreshApply() {
        return afreshApply;
    }

    public void setAfreshApply(boolean afreshApply) {
        this.afreshApply = afreshApply;
    }

    public boolean isBackupRecover() {
        return backupRecover;
    }

    public void setBackupRecover(boolean backupRecover) {
        this.backupRecover = backupRecover;
    }

    public String getTemplateDir() {
        return templateDir;
    }

    public void setTemplateDir(String templateDir) {
        this.templateDir = templateDir;
    }

    public List<Scene> getSceneList() {
        return sceneList;
    }

    public void setSceneList(List<Scene> scenes) {
        // Copies into a fresh list, so later changes to the caller's list do not reach the draft;
        // null gives an empty list.
        sceneList = new ArrayList<>();
        if (scenes != null) {
            sceneList.addAll(scenes);
        }
    }

    /** The pips over the main track of every kind: collages, effects, filters, words, text templates, stickers, masks, doodles and particles. */
    public List<IPip> getPipList() {
        // A new list on each call. Removing from it leaves the draft unchanged, but its elements
        // are the draft's own objects. Collages come first and particles last.
        List<IPip> list = new ArrayList<>(collageInfos);
        list.addAll(effectInfos);
        list.addAll(filterInfos);
        list.addAll(wordInfos);
        list.addAll(wordTemplateInfos);
        list.addAll(stickerInfos);
        list.addAll(moInfos);
        list.addAll(doodleInfos);
        list.addAll(particleInfos);
        return list;
    }

    public ArrayList<CollageInfo> getCollageInfos() {
        // Unlike the setters, the getters return the live list, so changes made through it change
        // the draft.
        return collageInfos;
    }

    public void setCollageInfos(List<CollageInfo> list) {
        // Every list setter here copies its argument and turns null into an empty list.
        collageInfos = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public ArrayList<MOInfo> getMOInfos() {
        return moInfos;
    }

    public void setMOInfos(List<MOInfo> list) {
        moInfos = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public ArrayList<WordInfoExt> getWordInfos() {
        return wordInfos;
    }

    public void setWordInfos(List<WordInfoExt> list) {
        wordInfos = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public ArrayList<WordTemplateInfo> getWordTemplateInfos() {
        return wordTemplateInfos;
    }

    public void setWordTemplateInfos(List<WordTemplateInfo> list) {
        wordTemplateInfos = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public ArrayList<StickerInfo> getStickerInfos() {
        return stickerInfos;
    }

    public void setStickerInfos(List<StickerInfo> list) {
        stickerInfos = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public ArrayList<ExtEffectInfo> getEffectInfos() {
        return effectInfos;
    }

    public void setEffectInfos(List<ExtEffectInfo> list) {
        effectInfos = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public ArrayList<FilterInfo> getFilterInfos() {
        return filterInfos;
    }

    public void setFilterInfos(List<FilterInfo> list) {
        filterInfos = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public ArrayList<DoodleInfo> getDoodleInfos() {
        return doodleInfos;
    }

    public void setDoodleInfos(List<DoodleInfo> list) {
        doodleInfos = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public ArrayList<ParticleInfo> getParticleInfos() {
        return particleInfos;
    }

    public void setParticleInfos(List<ParticleInfo> list) {
        particleInfos = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public CollageInfo getWatermark() {
        return watermark;
    }

    public void setWatermark(CollageInfo watermark) {
        this.watermark = watermark;
    }

    public MediaCoverInfo getCoverInfo() {
        return coverInfo;
    }

    public void setCoverInfo(MediaCoverInfo coverInfo) {
        this.coverInfo = coverInfo;
    }

    public ArrayList<SoundInfo> getAudioInfoList() {
        return audioInfoList;
    }

    public void setAudioInfoList(List<SoundInfo> list) {
        audioInfoList = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public ArrayList<SoundInfo> getSoundInfos() {
        return soundInfos;
    }

    public void setSoundInfos(List<SoundInfo> list) {
        soundInfos = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public ArrayList<SoundInfo> getFictitiousCvInfos() {
        return fictitiousCvInfos;
    }

    public void setFictitiousCvInfos(List<SoundInfo> list) {
        fictitiousCvInfos = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public ArrayList<SoundInfo> getMusicInfos() {
        return musicInfos;
    }

    public void setMusicInfos(List<SoundInfo> list) {
        musicInfos = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public int getMusicNum() {
        // Counts only musicInfos, not the other three sound lists.
        return musicInfos.size();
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

    public RulerInfo getRulerInfo() {
        return rulerInfo;
    }

    public void setRulerInfo(RulerInfo rulerInfo) {
        this.rulerInfo = rulerInfo;
    }

    public UIConfiguration getUIConfiguration() {
        return uiConfiguration;
    }

    public void setUIConfiguration(UIConfiguration uiConfiguration) {
        this.uiConfiguration = uiConfiguration;
    }

    public ExportConfiguration getExportConfiguration() {
        return exportConfiguration;
    }

    public void setExportConfiguration(ExportConfiguration exportConfiguration) {
        this.exportConfiguration = exportConfiguration;
    }
}
