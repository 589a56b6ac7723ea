/*
 * Loads, edits and saves one template in its folder, made of a head file (template.json, through
 * Gson) and a draft file (draft.json, through ShortVideoInfoImp). read() parses both and returns
 * null when the head or the working draft fails, and writeInfo() writes both back to path. The
 * bean lists for scenes and overlays are built from the working draft on first use and cached
 * until setShortVideo swaps the draft. The replace list is kept apart from the draft and marks
 * which scenes are locked when the scene list is built.
 */
package com.pelvovik.model.template;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.template.bean.TemplateBase;
import com.pelvovik.model.template.bean.TemplateDoodleInfo;
import com.pelvovik.model.template.bean.TemplateEffect;
import com.pelvovik.model.template.bean.TemplateFilter;
import com.pelvovik.model.template.bean.TemplateMosaics;
import com.pelvovik.model.template.bean.TemplateMusics;
import com.pelvovik.model.template.bean.TemplateOverlay;
import com.pelvovik.model.template.bean.TemplateParticle;
import com.pelvovik.model.template.bean.TemplateScenes;
import com.pelvovik.model.template.bean.TemplateSticker;
import com.pelvovik.model.template.bean.TemplateSubtitle;
import com.pelvovik.model.template.bean.TemplateWordExt;
import com.pelvovik.model.template.bean.TemplateWordTemplate;
import com.pelvovik.model.template.group.GroupInfo;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.models.Scene;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.media.PathUtils2;

/**
 * One template: its head (template.json) and the draft it was made from (draft.json), both in the
 * template's folder, with the replaceable media the draft holds.
 */
public class TemplateInfo {
    public static final String TEMPLATE_NAME = "template.json";
    public static final String DRAFT_NAME = "draft.json";
    /**
     * One shared Gson instance, used both to read and to write the head.
     */
    private static final Gson GSON = new Gson();

    @SerializedName("base")
    private TemplateBase base = new TemplateBase();
    @SerializedName("groups")
    private ArrayList<GroupInfo> groupInfoList = new ArrayList<>();
    @SerializedName("writeGroup")
    private boolean writeGroup;
    /**
     * Gson skips transient fields, so only base, groups and writeGroup go into template.json; the
     * path and the drafts are set again after each read.
     */
    private transient String path;
    private transient ShortVideoInfoImp shortInfoImp;
    /** The draft as read from the folder, before any media were replaced. */
    private transient ShortVideoInfoImp srcShortInfoImp;
    /**
     * Final and only refilled by setReplaceList, so callers holding the list from getReplaceList
     * see later changes.
     */
    private transient final ArrayList<ReplaceMedia> replaceList = new ArrayList<>();
    /** The draft's scenes and overlays as template beans; made once a draft, so group ids set on them stay. */
    private transient ArrayList<TemplateScenes> scenesList;
    /**
     * Cached like scenesList, and cleared together with it by setShortVideo.
     */
    private transient ArrayList<TemplateOverlay> overlayList;

    /** A new template, staged in its own folder under the template directory. */
    public TemplateInfo() {
        this(0);
    }

    /** type 1 stages it in the cache (an upload), else in the local template folder. */
    public TemplateInfo(int type) {
        String root = type == 1 ? PathUtils2.getCachePath() : PathUtils2.getTemplateDir();
        // The folder is named after the current time in milliseconds, and ScanModel sorts folders
        // with this prefix into the user's own list.
        path = new File(root, "template_" + System.currentTimeMillis()).getPath();
    }

    /** Reads the template in dir; null when its files are missing or unreadable. */
    public static TemplateInfo read(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        String text = PathUtils2.readFileText(dir, TEMPLATE_NAME);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        TemplateInfo info;
        try {
            // Malformed JSON throws a RuntimeException in Gson, so a broken head is reported as
            // null like a missing one.
            info = GSON.fromJson(text, TemplateInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
        if (info == null) {
            return null;
        }
        info.path = dir;
        // A head without these keys leaves the fields null, so they are filled with empty values
        // and later calls need no null checks.
        if (info.base == null) {
            info.base = new TemplateBase();
        }
        if (info.groupInfoList == null) {
            info.groupInfoList = new ArrayList<>();
        }
        // The draft text is parsed once for the working copy and again for srcShortInfoImp, the
        // draft kept as read.
        info.shortInfoImp = ShortVideoInfoImp.toShortVideo(PathUtils2.readFileText(dir, DRAFT_NAME));
        info.srcShortInfoImp = ShortVideoInfoImp.toShortVideo(PathUtils2.readFileText(dir, DRAFT_NAME));
        // Only the working draft is required; srcShortInfoImp may still be null when this returns
        // a template.
        if (info.shortInfoImp == null) {
            return null;
        }
        // Marks the loaded draft as a template and records its folder, most likely so that
        // relative resource paths can be found through TemplateUtils.getPath.
        info.shortInfoImp.setTemplate(true);
        info.shortInfoImp.setTemplateDir(dir);
        return info;
    }

    /** Writes template.json and draft.json into the folder; returns an error text, null on success. */
    public String writeInfo() {
        // Writing needs a draft, because draft.json cannot be made without one.
        if (shortInfoImp == null) {
            return "no draft";
        }
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            return "cannot create " + path;
        }
        // The || stops at the first failed write, so when template.json fails, draft.json is not
        // written either.
        if (!FileUtils.writeText2File(GSON.toJson(this), new File(dir, TEMPLATE_NAME))
                || !FileUtils.writeText2File(shortInfoImp.toGSONString(), new File(dir, DRAFT_NAME))) {
            return "cannot write " + path;
        }
        return null;
    }

    public TemplateBase getBase() {
        return base;
    }

    public String getPath() {
        return path;
    }

    public void setLocalPath(String localPath) {
        path = localPath;
    }

    public int getWidth() {
        return base.mWidth;
    }

    public int getHeight() {
        return base.mHeight;
    }

    /** In seconds. */
    public float getDuration() {
        return shortInfoImp == null ? 0 : shortInfoImp.getDuration();
    }

    public ShortVideoInfoImp getShortInfoImp() {
        return shortInfoImp;
    }

    public ShortVideoInfoImp getSrcShortInfoImp() {
        return srcShortInfoImp;
    }

    public void setShortVideo(ShortVideoInfoImp shortVideo) {
        this.shortInfoImp = shortVideo;
        // Both caches are built from the draft, so they are dropped here and rebuilt from the new
        // draft on their next call.
        scenesList = null;
        overlayList = null;
    }

    public ArrayList<TemplateScenes> getScenesList() {
        // The locking flags are decided only when the cache is first built, so the replace list
        // must be set before the first call, or before setShortVideo resets the cache.
        if (scenesList == null) {
            scenesList = new ArrayList<>();
            if (shortInfoImp != null) {
                for (Scene scene : shortInfoImp.getSceneList()) {
                    TemplateScenes scenes = new TemplateScenes(scene);
                    for (ReplaceMedia media : replaceList) {
                        // A scene is locked when any locked replace item carries the scene's
                        // identifier; several matches set the same flag.
                        if (media.isLocking() && TextUtils.equals(media.getIdentifier(), scene.identifier)) {
                            scenes.locking = true;
                        }
                    }
                    scenesList.add(scenes);
                }
            }
        }
        return scenesList;
    }

    public ArrayList<TemplateOverlay> getOverlayList() {
        if (overlayList == null) {
            overlayList = new ArrayList<>();
            if (shortInfoImp != null) {
                for (CollageInfo collage : shortInfoImp.getCollageInfos()) {
                    overlayList.add(new TemplateOverlay(collage));
                }
            }
        }
        return overlayList;
    }

    public ArrayList<TemplateMosaics> getMosaicsList() {
        // Unlike the scene and overlay lists, this list is built anew on every call, so edits to
        // its beans are not kept.
        ArrayList<TemplateMosaics> list = new ArrayList<>();
        if (shortInfoImp != null) {
            for (MOInfo info : shortInfoImp.getMOInfos()) {
                list.add(new TemplateMosaics(info));
            }
        }
        return list;
    }

    /** The draft's music and sounds. */
    public ArrayList<TemplateMusics> getMusicsList() {
        ArrayList<TemplateMusics> list = new ArrayList<>();
        if (shortInfoImp != null) {
            // Music entries come first, then sound entries, in draft order; the list is also
            // rebuilt on every call.
            for (SoundInfo info : shortInfoImp.getMusicInfos()) {
                list.add(new TemplateMusics(info));
            }
            for (SoundInfo info : shortInfoImp.getSoundInfos()) {
                list.add(new TemplateMusics(info));
            }
        }
        return list;
    }

    /** The template's music entry with the sound's identifier now plays the sound's file. */
    public void updateMusic(SoundInfo soundInfo) {
        if (shortInfoImp == null || soundInfo == null) {
            return;
        }
        // Both lists are searched, so the sound replaces a matching entry in either one.
        replaceSound(shortInfoImp.getMusicInfos(), soundInfo);
        replaceSound(shortInfoImp.getSoundInfos(), soundInfo);
    }

    private static void replaceSound(ArrayList<SoundInfo> list, SoundInfo soundInfo) {
        for (int i = 0; i < list.size(); i++) {
            // Every entry with the same identifier is replaced, not only the first;
            // TextUtils.equals treats two nulls as equal, so a sound with no identifier replaces
            // entries that have none.
            if (TextUtils.equals(list.get(i).getIdentifier(), soundInfo.getIdentifier())) {
                list.set(i, soundInfo);
            }
        }
    }

    /** The slot with this identifier shows the picture at path. */
    public void updateMedia(String identifier, String path) {
        for (ReplaceMedia media : replaceList) {
            // Every replace item with a matching identifier gets the new cover; no match changes
            // nothing.
            if (TextUtils.equals(media.getIdentifier(), identifier)) {
                media.setCover(path);
            }
        }
    }

    // The draft (ShortVideoInfoImp) holds no subtitles, texts, stickers, filters, particles,
    // doodles or effects of its own, so a template carries none of them.

    public ArrayList<TemplateSubtitle> getSubtitleList() {
        return new ArrayList<>();
    }

    public ArrayList<TemplateWordExt> getWordExtList() {
        return new ArrayList<>();
    }

    public ArrayList<TemplateWordExt> getSpeechWordExtList() {
        return new ArrayList<>();
    }

    public ArrayList<TemplateWordTemplate> getWordTemplateList() {
        return new ArrayList<>();
    }

    public ArrayList<TemplateFilter> getFilterList() {
        return new ArrayList<>();
    }

    public ArrayList<TemplateEffect> getEffectList() {
        return new ArrayList<>();
    }

    public ArrayList<TemplateSticker> getStickerList() {
        return new ArrayList<>();
    }

    public ArrayList<TemplateParticle> getParticleList() {
        return new ArrayList<>();
    }

    public ArrayList<TemplateDoodleInfo> getDoodleNewList() {
        return new ArrayList<>();
    }

    /** Effects bound to scenes, placed by time. */
    public ArrayList<ExtEffectInfo> recoverEffect() {
        return new ArrayList<>();
    }

    public void setDraft(boolean draft) {
        base.mIsDraft = draft;
    }

    public void enabledReverse(boolean reverse) {
        base.mReverse = reverse;
    }

    public void setGroupInfoList(List<GroupInfo> groups) {
        // The groups are copied into the existing list, and null simply empties it.
        groupInfoList.clear();
        if (groups != null) {
            groupInfoList.addAll(groups);
        }
    }

    public ArrayList<GroupInfo> getGroupInfoList() {
        return groupInfoList;
    }

    public void setWriteGroup(boolean writeGroup) {
        this.writeGroup = writeGroup;
    }

    public void setReplaceList(List<ReplaceMedia> list) {
        replaceList.clear();
        if (list != null) {
            replaceList.addAll(list);
        }
    }

    public ArrayList<ReplaceMedia> getReplaceList() {
        return replaceList;
    }

    /** The cover file lies in the folder under the name the head keeps. */
    public void setCoverPath(String coverPath) {
        if (!TextUtils.isEmpty(coverPath)) {
            // Only the file name is kept, for example "/a/b/cover.jpg" becomes "cover.jpg", so the
            // cover must lie in the template's folder; an empty or null path leaves the old cover.
            base.mCover = new File(coverPath).getName();
        }
    }
}
