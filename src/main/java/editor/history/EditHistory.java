/*
 * Keeps the editor's live lists of collages, effects, filters, graffiti, text, stickers, overlays
 * and sounds in one shared instance, and records a bounded undo history of copies taken before
 * each change. Each add, remove, replace or update method first calls recordSnapshot, which copies
 * the data chosen by a numeric type code and hands it to push. push puts an EditRecord at the
 * front of undoStack, drops the oldest once 30 are held, clears the redo side and appends a
 * matching text from describe to undoDescriptions. The mutator then edits the live list and stores
 * the item it touched as the extra of the newest record, read with peekFirst, so the snapshot must
 * be pushed before the edit and before any other push. getInstance must first get a non-null
 * Context, and setListener must run before any snapshot that copies scenes.
 */
package editor.history;

import android.content.Context;
import android.view.View;

import com.vecore.models.EffectInfo;
import com.vecore.models.Scene;
import com.dalrivio.publik.R;
import com.pelvovik.model.AudioInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.dalrivio.camera.utils.IMediaParamImp;
import record.EditRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 撤销/重做数据管理
 */
public class EditHistory {
    /**
     * Built on the first getInstance call and then reused; Context arguments passed to later calls
     * are ignored.
     */
    private static EditHistory instance;

    /**
     * Upper bound on undo records. push evicts the oldest once undoStack holds this many, and both
     * deques are created with the same bound of 30, so offerFirst also refuses a 31st entry.
     */
    private final int capacity = 30;
    /**
     * The newest record sits at the front: push uses offerFirst, the mutators read peekFirst, undo
     * uses pollFirst, and eviction takes pollLast, which is the oldest.
     */
    private Deque<EditRecord> undoStack = new LinkedBlockingDeque<>(30);
    /**
     * Cleared by every push and checked by refreshButtons.
     */
    private Deque<EditRecord> redoStack = new LinkedBlockingDeque<>(30);

    /**
     * Holds one text per record in undoStack, but in the opposite order: push appends at the end,
     * eviction removes index 0 (the oldest) and undo removes the last entry (the newest).
     */
    private ArrayList<String> undoDescriptions = new ArrayList<>();
    private ArrayList<String> redoDescriptions = new ArrayList<>();
    private boolean dirty = false;
    /** The end that getGraffitis fits the graffiti to; Integer.MAX_VALUE leaves them all whole. */
    private int timelinePosition = Integer.MAX_VALUE;

    private Context context;
    /**
     * Written by the constructor from string resources and used as record labels by the add,
     * remove and adjust methods. They stay null if the instance was built with a null Context.
     */
    public static String deleteLabel;
    public static String addLabel;
    public static String adjustLabel;
    public static String replaceLabel;

    /**
     * Used as the comparator in getGraffitis; while it is null, Collections.sort falls back to the
     * natural ordering of GraffitiInfo.
     */
    private Comparator graffitiOrder = null;

    /**
     * Saved as a boxed Float in a one-element list by a type 2 snapshot.
     */
    private float proportion = 0f;
    private Scene scene = null;

    /**
     * Copied by type 13 snapshots, giving zero or one element.
     */
    private MediaCoverInfo coverInfo = null;
    private ArrayList<EffectInfo> effects = new ArrayList<>();
    private IMediaParamImp mediaParam = null;
    private ArrayList<IMediaParamImp> filters = new ArrayList();

    private Float lastValue = Float.NaN;

    private ArrayList<CollageInfo> collages = new ArrayList<>();

    /**
     * Collages staged by updatePendingCollage and dropped by removePendingCollage, both matched by
     * id; neither method records them in the undo history.
     */
    private ArrayList<CollageInfo> pendingCollages = new ArrayList<>();
    private ArrayList collageSnapshot = null;

    private ArrayList<GraffitiInfo> graffitis = new ArrayList<>();

    private ArrayList<WordInfoExt> words = new ArrayList<>();
    /**
     * Set by snapshotWords and pushed as-is by replaceWord, so it holds the text state from before
     * an adjustment began; it is null until snapshotWords runs.
     */
    private ArrayList<WordInfoExt> wordSnapshot = null;

    private ArrayList<StickerInfo> stickers = new ArrayList<>();

    private ArrayList<MOInfo> mediaOverlays = new ArrayList<>();

    private ArrayList<SoundInfo> musicSounds = new ArrayList<>();

    private ArrayList<SoundInfo> sounds = new ArrayList<>();
    private ArrayList<AudioInfo> audios = new ArrayList<>();
    /**
     * Boxed as an Integer into the one-element record of a type 62 snapshot.
     */
    private int soundEffectId = 0;
    /**
     * Boxed as a Float into the one-element record of a type 61 snapshot.
     */
    private float soundEffectLevel = .5f;
    /**
     * Boxed as an Integer into the one-element record of a type 60 snapshot.
     */
    private int volume = 100;

    private boolean locked = false;

    /**
     * 历史记录变更监听
     */
    public static interface HistoryListener {
        /**
         * Called by notifyChanged, always with true.
         */
        void onChanged(boolean enableOperation);

        /**
         * Read by copyScenes for type 1, 36, 37, 38 and 39 snapshots; each Scene in the returned
         * list is copied, not stored.
         */
        List<Scene> getSceneList();
    }

    private HistoryListener listener;

    /**
     * Must be set before any snapshot that copies scenes, because copyScenes calls getSceneList
     * without a null check.
     */
    public void setListener(HistoryListener listener) {
        this.listener = listener;
    }

    private View undoButton = null;
    private View redoButton = null;

    private int counter = 0;

    private ArrayList cachedList = null;

    /**
     * Private, so instances come only through getInstance. With a null Context it returns before
     * storing anything, which leaves context and the static labels null, and describe, which every
     * successful push calls, then fails.
     */
    private EditHistory(Context context) {
        if (null == context)
            return;

        this.context = context;

        deleteLabel = context.getString(R.string.del);
        addLabel = context.getString(R.string.prompt_add);
        adjustLabel = context.getString(R.string.prompt_adjust);
        replaceLabel = context.getString(R.string.replace);
    }

    /**
     * Each copy helper builds a new ArrayList of per-element copies of one live list, so later
     * edits to the live objects do not reach the record. An empty source gives an empty list,
     * never null.
     */
    private ArrayList copyMediaOverlays() {
        ArrayList copies = new ArrayList();
        for (int i = 0; i < mediaOverlays.size(); i++) {
            copies.add(mediaOverlays.get(i).copy());
        }
        return copies;
    }

    private ArrayList copyMusicSounds() {
        ArrayList copies = new ArrayList();
        for (int i = 0; i < musicSounds.size(); i++) {
            copies.add(new SoundInfo(musicSounds.get(i)));
        }
        return copies;
    }

    /**
     * 复制场景列表
     *
     * @return 修改前的数据
     */
    private ArrayList copyScenes() {
        List<Scene> scenes = listener.getSceneList();
        ArrayList copies = new ArrayList();
        for (int i = 0; i < scenes.size(); i++) {
            Scene s = scenes.get(i).copy();
            // An ExtSceneParam tag is replaced on the copy by a new instance that carries color,
            // blur, background path, angle and media rect. Later changes to the live tag object
            // are then not seen through the record; tags of other types stay as copy() left them.
            if (s.getTag() != null) {
                Object tag = s.getTag();
                if (tag instanceof ExtSceneParam) {
                    ExtSceneParam info = (ExtSceneParam) tag;
                    ExtSceneParam ext = new ExtSceneParam();
                    ext.setColor(info.getColor());
                    ext.setBgBlur(info.getBgBlur());
                    ext.setBgPath(info.getBgPath());
                    ext.setAngle(info.getAngle());
                    ext.setMediaShowRectF(info.getMediaShowRectF());
                    s.setTag(ext);
                }
            }
            copies.add(s);
        }
        return copies;
    }

    private ArrayList copySounds() {
        ArrayList copies = new ArrayList();
        for (int i = 0; i < sounds.size(); i++) {
            copies.add(new SoundInfo(sounds.get(i)));
        }
        return copies;
    }

    private ArrayList copyStickers() {
        ArrayList copies = new ArrayList();
        for (int i = 0; i < stickers.size(); i++) {
            copies.add(stickers.get(i).copy());
        }
        return copies;
    }

    /**
     * Gives an empty list when mediaParam is null and one copy otherwise, so a type 16 record
     * holds zero or one element; copyCurrentCollage and copyCover follow the same rule.
     */
    private ArrayList copyMediaParam() {
        ArrayList copies = new ArrayList();
        if (mediaParam != null) {
            copies.add(mediaParam.copy());
        }
        return copies;
    }

    /**
     * Source of the zero-or-one-element copy taken by type 10 snapshots.
     */
    private CollageInfo currentCollage;

    private ArrayList copyCurrentCollage() {
        ArrayList copies = new ArrayList();
        if (currentCollage != null) {
            copies.add(currentCollage.copy());
        }
        return copies;
    }

    private ArrayList copyWords() {
        ArrayList copies = new ArrayList();
        for (int i = 0; i < words.size(); i++) {
            copies.add(words.get(i).duplicate());
        }
        return copies;
    }

    /**
     * Lazy singleton: the first call builds the instance from its Context, and later calls return
     * that instance whatever Context they pass.
     */
    public static EditHistory getInstance(Context context) {
        if (null == instance) {
            instance = new EditHistory(context);
        }
        return instance;
    }

    /**
     * 获取编辑记录描述
     *
     * @param record 操作记录
     * @return 对应的描述
     */
    private String describe(EditRecord record) {
        // The section name is chosen from the record type. Types 1, 36, 37 and 39 share the media
        // name, 5 and 38 share collage, 14 and 15 share ending, and 61 and 62 share sound effect.
        final int type = record.getType();
        StringBuilder sb = new StringBuilder();
        if (type == 1 ||
                type == 36 ||
                type == 37 ||
                type == 39) {
            sb.append(context.getString(R.string.media));
        } else if (type == 30) {
            sb.append(context.getString(R.string.edit_menu_text));
        } else if (type == 31) {
            sb.append(context.getString(R.string.sticker));
        } else if (type == 32) {
            sb.append(context.getString(R.string.matting_music));
        } else if (type == 33) {
            sb.append(context.getString(R.string.sound));
        } else if (type == 34) {
            sb.append(context.getString(R.string.audio));
        } else if (type == 5 || type == 38) {
            sb.append(context.getString(R.string.collage));
        } else if (type == 12) {
            sb.append(context.getString(R.string.edit_menu_doodle));
        } else if (type == 9) {
            sb.append(context.getString(R.string.mosaic));
        } else if (type == 11) {
            sb.append(context.getString(R.string.dewatermark));
        } else if (type == 6) {
            sb.append(context.getString(R.string.effect));
        } else if (type == 7) {
            sb.append(context.getString(R.string.filter));
        } else if (type == 13) {
            sb.append(context.getString(R.string.cover));
        } else if (type == 14) {
            sb.append(context.getString(R.string.edit_menu_ending));
        } else if (type == 15) {
            sb.append(context.getString(R.string.edit_menu_ending));
        } else if (type == 10) {
            sb.append(context.getString(R.string.watermark));
        } else if (type == 60) {
            sb.append(context.getString(R.string.volume));
        } else if (type == 2) {
            sb.append(context.getString(R.string.edit_menu_proportion));
        } else if (type == 8) {
            sb.append(context.getString(R.string.edit_menu_background));
        } else if (type == 61) {
            sb.append(context.getString(R.string.sound_effect));
        } else if (type == 62) {
            sb.append(context.getString(R.string.sound_effect));
        }
        // A type with no branch, such as 75 from duplicateCollage or 16, gets no name. For
        // example, a type 75 record labelled "Copy" is described as a tab followed by "Copy",
        // while a type 31 record gets the sticker name, a tab, then the label.
        return sb.append("\t").append(record.getLabel()).toString();
    }

    private void notifyChanged(int type, boolean typeValid) {
        // The type argument is not read. The listener hears onChanged(true) only when typeValid is
        // true and a listener is set, so calls that only replaced an existing item, which pass
        // false, stay silent.
        if (typeValid && listener != null) {
            listener.onChanged(true);
        }
    }

    private ArrayList copyAudios() {
        ArrayList copies = new ArrayList();
        for (int i = 0; i < audios.size(); i++) {
            copies.add(new AudioInfo(audios.get(i)));
        }
        return copies;
    }

    private ArrayList copyCollages() {
        ArrayList copies = new ArrayList();
        for (int i = 0; i < collages.size(); i++) {
            copies.add(new CollageInfo(collages.get(i), false));
        }
        return copies;
    }

    private ArrayList copyCover() {
        ArrayList copies = new ArrayList();
        if (coverInfo != null) {
            copies.add(coverInfo.duplicate());
        }
        return copies;
    }

    private ArrayList copyEffects() {
        ArrayList copies = new ArrayList();
        for (int i = 0; i < effects.size(); i++) {
            // Every effect's tag must be an EffectsTag or null, because the cast fails on any
            // other type.
            EffectInfo effectInfo = effects.get(i).copy();
            EffectsTag effectsTag = ((EffectsTag) effectInfo.getTag());
            if (effectsTag != null) {
                // Rebuilds the tag from url, name, effect type and id, then copies the index, so
                // the record's tag is a separate object from the live one.
                EffectsTag tag = new EffectsTag(effectsTag.getUrl(),
                        effectsTag.getName(),
                        effectsTag.getEffectType(),
                        effectsTag.getNId());
                tag.setIndex(effectsTag.getIndex());
                effectInfo.setTag(tag);
            }
            copies.add(effectInfo);
        }
        return copies;
    }

    private ArrayList copyFilters() {
        ArrayList copies = new ArrayList();
        for (int i = 0; i < filters.size(); i++) {
            // Snapshots are IMediaParamImp objects holding only the filter index, the sort id and a
            // copy of the lookup config. getLookupConfig must not return null.
            IMediaParamImp filterSetting = new IMediaParamImp();
            filterSetting.setFilterIndex(filters.get(i).getFilterIndex());
            filterSetting.setFilterSortId(filters.get(i).getFilterSortId());
            filterSetting.setLookupConfig((filters.get(i)).getLookupConfig().copy());
            copies.add(filterSetting);
        }
        return copies;
    }

    private ArrayList copyGraffitis() {
        ArrayList copies = new ArrayList();
        for (int i = 0; i < graffitis.size(); i++) {
            copies.add(graffitis.get(i).copy());
        }
        return copies;
    }

    /**
     * Returns the live list itself, so changes made through it are not recorded until the next
     * snapshot copies the list.
     */
    public ArrayList<CollageInfo> getCollages() {
        return collages;
    }

    public ArrayList<EffectInfo> getEffects() {
        return effects;
    }

    public ArrayList<IMediaParamImp> getFilters() {
        return filters;
    }

    public ArrayList<GraffitiInfo> getGraffitis() {
        // Sorts the live list in place, then returns a new list of the graffiti that start at or
        // before timelinePosition; one that spans that point is clipped on the live object through
        // setTimelineTo. Example at position 5000: start 3000 and end 8000 is clipped to 5000 and
        // returned, start 3000 and end 5000 is returned unchanged, and start 6000 is left out.
        int size = graffitis.size();
        ArrayList<GraffitiInfo> infos = new ArrayList<>();
        // Lists with zero or one item skip the sort.
        if (size >= 2)
            Collections.sort(graffitis, graffitiOrder);
        for (GraffitiInfo info : graffitis) {
            if (info.getStart() <= timelinePosition
                    && info.getEnd() > timelinePosition) {
                info.setTimelineTo(timelinePosition);
            }
            if (info.getStart() <= timelinePosition) {
                infos.add(info);
            }
        }
        return infos;
    }

    public ArrayList<MOInfo> getMediaOverlays() {
        return mediaOverlays;
    }

    public ArrayList<SoundInfo> getMusicSounds() {
        return musicSounds;
    }

    public IMediaParamImp getMediaParam() {
        return mediaParam;
    }

    /**
     * Each attached button is enabled only while its stack has at least one record.
     */
    public void refreshButtons() {
        if (undoButton != null) {
            undoButton.setEnabled(!undoStack.isEmpty());
        }
        if (redoButton != null) {
            redoButton.setEnabled(!redoStack.isEmpty());
        }
    }

    public void recordSnapshot(String label, int type) {
        // 将当前数据压入undo栈
        if (type == 38 ||
                type == 39) {
            // Types 38 and 39 store a list of six lists in fixed order: scenes, words, stickers,
            // effects, filters, collages. Code that reads such a record must index it in that
            // order.
            ArrayList copies = new ArrayList();
            copies.add(copyScenes());
            copies.add(copyWords());
            copies.add(copyStickers());
            copies.add(copyEffects());
            copies.add(copyFilters());
            copies.add(copyCollages());
            push(type, label, copies);
        } else if (type == 36) {
            // Type 36 stores the same first five lists, without collages.
            ArrayList copies = new ArrayList();
            copies.add(copyScenes());
            copies.add(copyWords());
            copies.add(copyStickers());
            copies.add(copyEffects());
            copies.add(copyFilters());
            push(type, label, copies);
        } else if (type == 1 ||
                type == 37) {
            // Types 1 and 37 store the scene copies directly, not wrapped in an outer list.
            push(type, label, copyScenes());
        } else if (type == 6) {
            push(type, label, copyEffects());
        } else if (type == 9 ||
                type == 11) {
            push(type, label, copyMediaOverlays());
        } else if (type == 12) {
            push(type, label, copyGraffitis());
        } else if (type == 30) {
            push(type, label, copyWords());
        } else if (type == 31) {
            push(type, label, copyStickers());
        } else if (type == 5 ||
                (type >= 63 && type <= 75)) {
            // Type 5 and every type from 63 to 75 store the collages list.
            push(type, label, copyCollages());
        } else if (type == 33) {
            push(type, label, copySounds());
        } else if (type == 34) {
            push(type, label, copyAudios());
        } else if (type == 32) {
            push(type, label, copyMusicSounds());
        } else if (type == 7 ||
                type == 35) {
            push(type, label, copyFilters());
        } else if (type == 60) {
            // Scalar settings are boxed into a one-element list: volume as an Integer here,
            // proportion as a Float for type 2, soundEffectLevel as a Float for 61 and
            // soundEffectId as an Integer for 62.
            ArrayList copies = new ArrayList();
            copies.add(volume);
            push(type, label, copies);
        } else if (type == 2) {
            ArrayList copies = new ArrayList();
            copies.add(proportion);
            push(type, label, copies);
        } else if (type == 8) {
            ArrayList copies = new ArrayList();
            // Type 8 pushes a list that holds one null, so a record exists for the background
            // change but carries no data.
            copies.add(null);
            push(type, label, copies);
        } else if (type == 61) {
            ArrayList copies = new ArrayList();
            copies.add(soundEffectLevel);
            push(type, label, copies);
        } else if (type == 62) {
            ArrayList copies = new ArrayList();
            copies.add(soundEffectId);
            push(type, label, copies);
        } else if (type == 16) {
            push(type, label, copyMediaParam());
        } else if (type == 13) {
            push(type, label, copyCover());
        } else if (type == 14) {
            // Type 14 stores nine lists in this order: words, stickers, effects, filters,
            // collages, overlays, sounds, audios, music sounds.
            ArrayList copies = new ArrayList();
            copies.add(copyWords());
            copies.add(copyStickers());
            copies.add(copyEffects());
            copies.add(copyFilters());
            copies.add(copyCollages());
            copies.add(copyMediaOverlays());
            copies.add(copySounds());
            copies.add(copyAudios());
            copies.add(copyMusicSounds());
            push(type, label, copies);
        } else if (type == 10) {
            // Type 10 keeps zero or one copy of currentCollage. A type that matches no branch
            // pushes nothing, which leaves the previous record at the front for the caller's
            // peekFirst.
            push(type, label, copyCurrentCollage());
        }
    }

    public void undo() {
        // Drops the newest record from the front of the deque and the newest description from the
        // end of the list. On an empty history both checks skip and only the buttons refresh.
        if (!undoStack.isEmpty()) {
            undoStack.pollFirst();
        }
        if (undoDescriptions.size() > 0) {
            undoDescriptions.remove(undoDescriptions.size() - 1);
        }
        refreshButtons();
    }

    public void snapshotWords() {
        // Must run before a text edit that ends in replaceWord, because replaceWord pushes this
        // copy rather than copying words at that time.
        wordSnapshot = copyWords();
    }

    public void removePendingCollage(CollageInfo collage) {
        if (null == collage)
            return;

        // Only the first entry with a matching id is removed; when nothing matches, index stays -1
        // and nothing changes.
        int index = -1;
        for (int i = 0; i < pendingCollages.size(); i++) {
            if (pendingCollages.get(i).getId() == collage.getId()) {
                index = i;
                break;
            }
        }
        if (index >= 0 && index < pendingCollages.size()) {
            pendingCollages.remove(index);
        }
    }

    public void updateCollage(CollageInfo collageInfo, String label, int type) {
        if (null == collageInfo)
            return;

        // The snapshot comes before the live list changes, so the record holds the old collage.
        // The first collage with the same id is replaced by the given object, and that id becomes
        // the record's extra; when no id matches, a record is still pushed and the listener is
        // still told.
        recordSnapshot(label, type);
        for (CollageInfo clg : collages) {
            if (clg.getId() == collageInfo.getId()) {
                collages.set(collages.indexOf(clg), collageInfo);
                break;
            }
        }
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().setExtra(collageInfo.getId());
        }
        notifyChanged(type, true);
    }

    public void updateEffect(EffectInfo effectInfo, int reverseId) {
        if (null == effectInfo) {
            return;
        }
        // Replaces every effect whose tag id equals reverseId, not only the first. The extra is
        // the pair {old id, new id} taken from the new effect's tag. Every live effect needs a
        // non-null EffectsTag, and unlike addEffect no listener is told.
        recordSnapshot(adjustLabel, 6);
        for (int j = 0; j < effects.size(); j++) {
            EffectsTag tag = ((EffectsTag) effects.get(j).getTag());
            if (tag.getNId() == reverseId) {
                effects.set(j, effectInfo);
            }
        }
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().setExtra(new int[]{reverseId,
                    ((EffectsTag) effectInfo.getTag()).getNId()});
        }
    }

    public void setCollages(ArrayList<CollageInfo> collages) {
        // No history record is made and null entries are skipped. The clear runs first, so passing
        // the list returned by getCollages leaves that list empty.
        this.collages.clear();
        if (collages == null || collages.size() <= 0)
            return;
        for (int i = 0; i < collages.size(); i++) {
            CollageInfo info = collages.get(i);
            if (info == null) {
                continue;
            }
            this.collages.add(info);
        }
    }

    public void addCollage(CollageInfo collageInfo) {
        if (null == collageInfo) {
            return;
        }
        // An id that is already present is replaced in place with no snapshot and no callback,
        // because notifyChanged gets false. Only a new id is recorded as a type 5 add, with a copy
        // made by the two-argument CollageInfo constructor kept as the extra.
        boolean replace = false;
        for (CollageInfo clg : collages) {
            if (clg.getId() == collageInfo.getId()) {
                collages.set(collages.indexOf(clg), collageInfo);
                replace = true;
                break;
            }
        }
        if (!replace) {
            recordSnapshot(addLabel, 5);
            collages.add(collageInfo);
            if (undoStack.peekFirst() != null) {
                undoStack.peekFirst().setExtra(new CollageInfo(collageInfo, false));
            }
        }
        notifyChanged(5, !replace);
    }

    public void setGraffitis(ArrayList<GraffitiInfo> graffitis) {
        // Like the other set methods: no history record is made, items are taken by reference, and
        // a null or empty argument only clears. Passing the live list returned by the getter
        // empties it.
        this.graffitis.clear();
        if (graffitis == null || graffitis.size() <= 0) {
            return;
        }
        this.graffitis.addAll(graffitis);
    }

    public void addEffect(EffectInfo info) {
        if (info == null)
            return;
        // The list gets a copy while the extra is the caller's object, so later changes to the
        // caller's object show in the extra but not in the list.
        recordSnapshot(addLabel, 6);
        effects.add(info.copy());
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().setExtra(info);
        }
        notifyChanged(6, true);
    }

    public void setDirty(boolean changed) {
        dirty = changed;
    }

    public void addGraffiti(GraffitiInfo doodleInfo) {
        if (null == doodleInfo) {
            return;
        }
        // The caller's object itself goes into both the list and the extra.
        recordSnapshot(addLabel, 12);
        graffitis.add(doodleInfo);
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().setExtra(doodleInfo);
        }
        notifyChanged(12, true);
    }

    public void setMediaOverlays(ArrayList<MOInfo> mediaOverlays) {
        this.mediaOverlays.clear();
        if (mediaOverlays == null || mediaOverlays.size() <= 0)
            return;
        this.mediaOverlays.addAll(mediaOverlays);
    }

    public void addMediaOverlay(MOInfo moInfo, boolean remove) {
        if (moInfo == null)
            return;
        // A true flag records type 9 and false records type 11, which describe shows under
        // different section names. The live list and the extra each get their own copy.
        if (remove) {
            recordSnapshot(addLabel, 9);
        } else {
            recordSnapshot(addLabel, 11);
        }
        mediaOverlays.add(moInfo.copy());
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().setExtra(moInfo.copy());
        }
        notifyChanged(9, true);
    }

    public void setMusicSounds(ArrayList<SoundInfo> musicSounds) {
        this.musicSounds.clear();
        if (musicSounds == null || musicSounds.size() <= 0)
            return;
        this.musicSounds.addAll(musicSounds);
    }

    public void addMusicSound(SoundInfo musicSound) {
        if (null == musicSound) {
            return;
        }
        recordSnapshot(addLabel, 32);
        // One copy is shared by the live list and the extra.
        SoundInfo info = new SoundInfo(musicSound);
        musicSounds.add(info);
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().setExtra(info);
        }
        notifyChanged(32, true);
    }

    public void setStickers(ArrayList<StickerInfo> stickers) {
        this.stickers.clear();
        if (stickers == null || stickers.size() <= 0) {
            return;
        }
        this.stickers.addAll(stickers);
    }

    public void addSticker(StickerInfo stickerInfo) {
        if (null == stickerInfo) {
            return;
        }
        recordSnapshot(addLabel, 31);
        stickers.add(stickerInfo);
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().setExtra(stickerInfo);
        }
        notifyChanged(31, true);
    }

    public void setWords(ArrayList<WordInfoExt> words) {
        this.words.clear();
        if (words == null || words.size() <= 0)
            return;
        this.words.addAll(words);
    }

    public void push(int type, String label, ArrayList record) {
        // A null list is ignored, which leaves the redo history as it was.
        if (record == null) {
            return;
        }
        // Any new record ends the redo chain.
        redoStack.clear();
        redoDescriptions.clear();

        // At 30 records the oldest record (the back of the deque) and the oldest description
        // (index 0) go before the new one is added, so a 31st push still leaves 30.
        if (undoStack.size() >= capacity) {
            undoStack.pollLast();
            undoDescriptions.remove(0);
        }

        EditRecord editRecord = new EditRecord(type, label, record);
        // offerFirst on the bounded deque returns false instead of blocking when full. The retry
        // evicts once more so the record still goes in, and a description is added only when a
        // record was added, which keeps the two in step.
        boolean offered = undoStack.offerFirst(editRecord);
        if (!offered) {
            undoStack.pollLast();
            undoDescriptions.remove(0);
            offered = undoStack.offerFirst(editRecord);
            if (offered) {
                undoDescriptions.add(describe(editRecord));
            }
        } else {
            undoDescriptions.add(describe(editRecord));
        }

        refreshButtons();
    }

    public void updatePendingCollage(CollageInfo collageInfo) {
        if (null == collageInfo) {
            return;
        }
        // Upserts by id: the first match is overwritten, otherwise the collage is appended.
        // Nothing is recorded in the history.
        int index = -1;
        for (int i = 0; i < pendingCollages.size(); i++) {
            if (pendingCollages.get(i).getId() == collageInfo.getId()) {
                index = i;
                pendingCollages.set(i, collageInfo);
                break;
            }
        }
        if (index < 0) {
            pendingCollages.add(collageInfo);
        }
    }

    public void addWord(WordInfoExt wordInfo) {
        if (null == wordInfo) {
            return;
        }
        // Same pattern as addCollage: a known id is swapped in place silently, while a new id is
        // recorded as type 30 and a duplicate is added, and that same duplicate also becomes the
        // extra.
        boolean replace = false;
        for (WordInfoExt word : words) {
            if (word.getId() == wordInfo.getId()) {
                words.set(words.indexOf(word), wordInfo);
                replace = true;
                break;
            }
        }
        if (!replace) {
            recordSnapshot(addLabel, 30);
            WordInfoExt word = wordInfo.duplicate();
            words.add(word);
            if (undoStack.peekFirst() != null) {
                undoStack.peekFirst().setExtra(word);
            }
        }
        notifyChanged(30, !replace);
    }

    public void duplicateCollage(CollageInfo collageInfo) {
        if (null == collageInfo) {
            return;
        }
        boolean replace = false;
        for (CollageInfo clg : collages) {
            if (clg.getId() == collageInfo.getId()) {
                collages.set(collages.indexOf(clg), collageInfo);
                replace = true;
                break;
            }
        }
        if (!replace) {
            // Type 75 falls in recordSnapshot's collage range, but describe has no name for it, so
            // the description is a tab followed by the preview_copy string. The given object
            // itself is stored in the list and as the extra.
            recordSnapshot(context.getResources().getString(R.string.preview_copy), 75);
            collages.add(collageInfo);
            if (undoStack.peekFirst() != null) {
                undoStack.peekFirst().setExtra(collageInfo);
            }
        }
        notifyChanged(75, !replace);
    }

    public void removeCollage(CollageInfo collageInfo) {
        if (null == collageInfo) {
            return;
        }
        recordSnapshot(deleteLabel, 5);
        // The extra is set before removal, so it points to the removed object. Only the first id
        // match is removed, no listener is notified, and a missing id still leaves a record.
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().setExtra(collageInfo);
        }
        int index = -1;
        for (int i = 0; i < collages.size(); i++) {
            if (collages.get(i).getId() == collageInfo.getId()) {
                index = i;
                break;
            }
        }
        if (index >= 0 && index < collages.size()) {
            collages.remove(index);
        }
    }

    public void removeEffect(EffectInfo effectInfo) {
        if (null == effectInfo) {
            return;
        }
        recordSnapshot(deleteLabel, 6);
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().setExtra(effectInfo);
        }
        // Removes every effect whose tag id equals the given one; the i-- re-examines the slot the
        // next element shifts into. Example: ids [4, 7, 7, 9] with id 7 lose the 7 at index 1, the
        // second 7 moves to index 1 and is removed on the next pass, leaving [4, 9].
        int id = ((EffectsTag) effectInfo.getTag()).getNId();
        for (int i = 0; i < effects.size(); i++) {
            EffectsTag tag = ((EffectsTag) effects.get(i).getTag());
            if (tag.getNId() == id) {
                effects.remove(i);
                i--;
            }
        }
    }

    public void removeGraffiti(GraffitiInfo doodleInfo) {
        if (null == doodleInfo) {
            return;
        }
        recordSnapshot(deleteLabel, 12);
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().setExtra(doodleInfo);
        }
        // Only the first graffiti with the id is removed, and no listener is told.
        int index = -1;
        for (int i = 0; i < graffitis.size(); i++) {
            if (graffitis.get(i).getId() == doodleInfo.getId()) {
                index = i;
                break;
            }
        }
        if (index >= 0 && index < graffitis.size()) {
            graffitis.remove(index);
        }
    }

    public void removeMediaOverlay(MOInfo moInfo, boolean remove) {
        if (null == moInfo) {
            return;
        }
        // The flag picks type 9 or 11 as in addMediaOverlay; only the first id match is removed.
        if (remove) {
            recordSnapshot(deleteLabel, 9);
        } else {
            recordSnapshot(deleteLabel, 11);
        }
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().setExtra(moInfo);
        }
        int index = -1;
        for (int i = 0; i < mediaOverlays.size(); i++) {
            if (mediaOverlays.get(i).getId() == moInfo.getId()) {
                index = i;
                break;
            }
        }
        if (index >= 0 && index < mediaOverlays.size()) {
            mediaOverlays.remove(index);
        }
    }

    public void removeMusicSound(SoundInfo musicSound) {
        if (null == musicSound) {
            return;
        }
        recordSnapshot(deleteLabel, 32);
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().setExtra(musicSound);
        }
        // Only the first music sound with the id is removed; the caller's object becomes the
        // extra.
        int index = -1;
        for (int i = 0; i < musicSounds.size(); i++) {
            if (musicSounds.get(i).getId() == musicSound.getId()) {
                index = i;
                break;
            }
        }
        if (index >= 0 && index < musicSounds.size()) {
            musicSounds.remove(index);
        }
    }

    public boolean removeSticker(StickerInfo stickerInfo) {
        // Returns false only for null input. It returns true whether or not a sticker with that id
        // was found, and a record is pushed either way.
        if (null == stickerInfo) {
            return false;
        }
        recordSnapshot(deleteLabel, 31);
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().setExtra(stickerInfo);
        }
        for (int i = 0; i < stickers.size(); i++) {
            if (stickers.get(i).getId() == stickerInfo.getId()) {
                stickers.remove(i);
                return true;
            }
        }
        return true;
    }

    public void removeWord(WordInfoExt word) {
        // There is no null check, so word must be non-null: its id is read against each live word,
        // and only an empty list skips that read. Only the first match is removed.
        recordSnapshot(deleteLabel, 30);
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().setExtra(word);
        }
        for (int i = 0; i < words.size(); i++) {
            if (words.get(i).getId() == word.getId()) {
                words.remove(i);
                return;
            }
        }
    }

    public void replaceMediaOverlay(MOInfo moInfo, boolean remove) {
        if (moInfo == null)
            return;

        // Records an adjustment of type 9 or 11 by the flag, then replaces the first overlay with
        // the same id.
        if (remove) {
            recordSnapshot(adjustLabel, 9);
        } else {
            recordSnapshot(adjustLabel, 11);
        }
        for (int i = 0; i < mediaOverlays.size(); i++) {
            if (mediaOverlays.get(i).getId() == moInfo.getId()) {
                mediaOverlays.set(i, moInfo);
                break;
            }
        }
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().setExtra(moInfo);
        }
        notifyChanged(9, true);
    }

    public void replaceMusicSound(SoundInfo musicSound, int[] nIds) {
        if (null == musicSound) {
            return;
        }
        recordSnapshot(adjustLabel, 32);
        for (int i = 0; i < musicSounds.size(); i++) {
            if (musicSounds.get(i).getId() == musicSound.getId()) {
                musicSounds.set(i, musicSound);
                break;
            }
        }
        if (undoStack.peekFirst() != null) {
            // The extra is the caller's nIds array rather than the sound.
            undoStack.peekFirst().setExtra(nIds);
        }
        notifyChanged(32, true);
    }

    public void replaceSticker(StickerInfo sticker, StickerInfo old) {
        if (null == sticker) {
            return;
        }
        recordSnapshot(adjustLabel, 31);
        for (int i = 0; i < stickers.size(); i++) {
            if (stickers.get(i).getId() == sticker.getId()) {
                stickers.set(i, sticker);
                break;
            }
        }
        // After the type 31 snapshot, the copy of the edited sticker inside the new record is
        // swapped for old, so the record holds the object the caller passes as the previous state
        // instead of the copy taken now. Every element of the record's data is cast to
        // StickerInfo, which holds because copyStickers built the record.
        EditRecord record = undoStack.peekFirst();
        if (record != null) {
            record.setExtra(sticker);
            for (int i = 0; i < record.getData().size(); i++) {
                if (((StickerInfo) record.getData().get(i)).getId() == sticker.getId()) {
                    record.getData().set(i, old);
                    break;
                }
            }
        }
        notifyChanged(31, true);
    }

    public void replaceWord(WordInfoExt word) {
        if (null == word) {
            return;
        }
        // Pushes wordSnapshot instead of a fresh copy, so the record holds the text as it was when
        // snapshotWords ran. If snapshotWords never ran, push ignores the null list and adds no
        // record. wordSnapshot is not reset, so a second call without a new snapshotWords pushes
        // the same list object again.
        push(30, adjustLabel, wordSnapshot);
        // Every word with the id is replaced, not only the first; calling set inside the for-each
        // loop is allowed because it does not change the list's size.
        for (WordInfoExt wi : words) {
            if (wi.getId() == word.getId()) {
                words.set(words.indexOf(wi), word);
            }
        }
        if (undoStack.peekFirst() != null) {
            undoStack.peekFirst().setExtra(word);
        }
        notifyChanged(30, true);
    }
}
