package app.edit.data;

import android.graphics.RectF;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.vecore.Music;
import com.vecore.models.AnimationObject;
import com.vecore.models.BlurKeyframe;
import com.vecore.models.EffectInfo;
import com.vecore.models.EffectKeyFrame;
import com.vecore.models.MaskObject;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaRefreshType;
import com.vecore.models.VisualFilterConfig;
import com.vecore.models.caption.CaptionExtObject;
import com.vecore.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.EditorView;

/**
 * Puts an edited timeline item's data back into its engine objects: the range (ms) of a word,
 * template, sticker, sound or filter onto its caption, music or effect (in seconds), and a changed
 * media is drawn again. An instance does the same for the editor's key frames: an item that has
 * key frames keeps its new place and angle in the key frame at the playhead.
 */
public final class EditDataHelper {

    /** Two key frames closer than this (seconds) are one. */
    private static final float SAME_TIME = 0.01f;

    private final EditorView editor;

    public EditDataHelper(EditorView editor) {
        this.editor = editor;
    }

    /** The playhead in seconds from the item's start (ms). */
    private float timeInItem(int itemStart) {
        return Math.max(0, editor.getCurrentPosition() - itemStart) / 1000f;
    }

    /**
     * Sets the key frame at atTime to the rect and angle, adding one in time order where none is
     * there. An empty list stays empty: the item then has no key frames and its own place holds.
     */
    private static List<AnimationObject> putKeyframe(List<AnimationObject> list, float atTime, RectF rect, float angle) {
        if (list == null || list.isEmpty()) {
            return list;
        }
        List<AnimationObject> frames = new ArrayList<>(list);
        int index = 0;
        for (; index < frames.size(); index++) {
            AnimationObject frame = frames.get(index);
            if (Math.abs(frame.getAtTime() - atTime) < SAME_TIME) {
                frame.setRectPosition(rect).setRotate(angle);
                return frames;
            }
            if (frame.getAtTime() > atTime) {
                break;
            }
        }
        frames.add(index, new AnimationObject(atTime).setRectPosition(rect).setRotate(angle));
        return frames;
    }

    /**
     * The key frame button on a filter: each of its effects loses the key frame at the playhead, or
     * gets one there (with its current parameters) when it has none.
     */
    public void clearFilterKeyFrames(List<EffectInfo> effects, boolean refresh) {
        if (effects == null) {
            return;
        }
        for (EffectInfo effect : effects) {
            toggleKeyFrame(effect);
        }
        if (refresh) {
            editor.refreshPreview();
        }
    }

    /** The key frame button on an effect: as {@link #clearFilterKeyFrames} for the one effect. */
    public void clearEffectKeyFrames(ExtEffectInfo effect, boolean refresh) {
        toggleKeyFrame(effect);
        if (refresh) {
            editor.refreshPreview();
        }
    }

    /** Key frame times are seconds from the effect's start. */
    private void toggleKeyFrame(EffectInfo effect) {
        if (effect == null) {
            return;
        }
        float atTime = Math.max(0, editor.getCurrentPosition() / 1000f - effect.getStartTime());
        List<EffectKeyFrame> frames = new ArrayList<>(effect.getKeyFrames());
        int index = 0;
        for (; index < frames.size(); index++) {
            EffectKeyFrame frame = frames.get(index);
            if (Math.abs(frame.getAtTime() - atTime) < SAME_TIME) {
                frames.remove(index);
                effect.setKeyFrames(frames);
                return;
            }
            if (frame.getAtTime() > atTime) {
                break;
            }
        }
        EffectKeyFrame frame = new EffectKeyFrame(atTime);
        frame.setParam(effect);
        frames.add(index, frame);
        effect.setKeyFrames(frames);
    }

    /**
     * The key frame button on a main-track media (its scene over sceneRange, ms): the key frame at
     * the playhead is taken away, or one is added there with the media's show rect and angle. With
     * hasKeyframe the key frame at the playhead takes the media's place instead.
     */
    public void applyKeyframe(MediaObject media, int[] sceneRange, boolean hasKeyframe) {
        if (media == null || sceneRange == null || sceneRange.length < 2) {
            return;
        }
        float atTime = timeInItem(sceneRange[0]);
        List<AnimationObject> frames = media.getAnimationList() == null
                ? new ArrayList<>() : new ArrayList<>(media.getAnimationList());
        if (hasKeyframe) {
            frames = putKeyframe(frames, atTime, media.getShowRectF(), media.getShowAngle());
        } else {
            int index = 0;
            while (index < frames.size() && frames.get(index).getAtTime() < atTime - SAME_TIME) {
                index++;
            }
            if (index < frames.size() && Math.abs(frames.get(index).getAtTime() - atTime) < SAME_TIME) {
                frames.remove(index);
            } else {
                frames.add(index, new AnimationObject(atTime).setRectPosition(media.getShowRectF()).setRotate(media.getShowAngle()));
            }
        }
        media.setAnimationList_2(frames == null || frames.isEmpty() ? null : frames);
        media.refresh();
    }

    /** The collage's new show rect and angle go into its key frame at the playhead; refresh redraws it. */
    public void updateKeyframe(CollageInfo collage, boolean refresh) {
        if (collage == null || collage.getMediaObject() == null) {
            return;
        }
        MediaObject media = collage.getMediaObject();
        List<AnimationObject> frames = putKeyframe(media.getAnimationList(), timeInItem(collage.getStart()),
                media.getShowRectF(), media.getShowAngle());
        if (frames != null && !frames.isEmpty()) {
            media.setAnimationList_2(frames);
        }
        if (refresh) {
            media.refresh();
        }
    }

    /**
     * The mask panel's key frame: with no key frames it is the mask's own shape; else it goes into
     * the mask's frames at atTime, in time order, in place of one that is there.
     */
    private static void putMaskKeyframe(MaskObject mask, MaskObject.KeyFrame frame, float atTime) {
        if (mask == null) {
            return;
        }
        List<MaskObject.KeyFrame> frames = mask.getFrameList();
        if (frames.isEmpty()) {
            mask.setCenter(frame.getCenter()).setSize(frame.getSize()).setAngle(frame.getAngle())
                    .setCornerRadius(frame.getCornerRadius()).setPointFList(frame.getPointFList())
                    .setFeather(frame.getFeather()).setEdgeSize(frame.getEdgeSize())
                    .setEdgeColor(frame.getEdgeColor()).setInvert(frame.isInvert());
            return;
        }
        int index = 0;
        while (index < frames.size() && frames.get(index).getAtTime() < atTime - SAME_TIME) {
            index++;
        }
        if (index < frames.size() && Math.abs(frames.get(index).getAtTime() - atTime) < SAME_TIME) {
            frames.remove(index);
        }
        frames.add(index, frame.setAtTime(atTime));
    }

    public void updateCollageKeyFrame(CollageInfo collage, MaskObject.KeyFrame frame, boolean refresh) {
        putMaskKeyframe(collage.getMediaObject().getMaskObject(), frame, timeInItem(collage.getStart()));
        if (refresh) {
            collage.getMediaObject().refresh();
        }
    }

    /** location[0]: the media's start on the timeline (ms). */
    public void updateMediaKeyFrame(MediaObject media, MaskObject.KeyFrame frame, int[] location, boolean refresh) {
        putMaskKeyframe(media.getMaskObject(), frame, timeInItem(location[0]));
        if (refresh) {
            media.refresh();
        }
    }

    private void applyCaption(CaptionExtObject caption, int start, boolean refresh) {
        if (caption == null) {
            return;
        }
        List<AnimationObject> frames = putKeyframe(caption.getKeyFrameAnimateList(), timeInItem(start),
                caption.getShowRectF(), caption.getRotateCaption());
        if (frames != null && !frames.isEmpty()) {
            caption.setKeyAnimate(frames);
        }
        if (refresh) {
            caption.refresh(false, false);
        }
    }

    /** The word's caption keeps its new place and angle in its key frame at the playhead. */
    public void applyWord(WordInfoExt word, boolean refresh) {
        if (word != null) {
            applyCaption(word.getCaption(), word.getStart(), refresh);
        }
    }

    public void updateKeyFrames(WordInfoExt word, boolean refresh) {
        applyWord(word, refresh);
    }

    public void applyTemplate(WordTemplateInfo template, boolean refresh) {
        if (template != null) {
            applyCaption(template.getCaption(), template.getStart(), refresh);
        }
    }

    /** The keyframe's blur on the collage's media; null takes the blur off. */
    public void applyCollageBlur(CollageInfo collage, BlurKeyframe keyframe) {
        if (collage != null) {
            applyMediaBlur(collage.getMediaObject(), keyframe, editor.getCurrentPosition());
        }
    }

    /** The keyframe's blur (its type, intensity, inner radius and centre) on the media, at position (ms); null takes it off. */
    public void applyMediaBlur(MediaObject media, BlurKeyframe keyframe, int position) {
        if (media == null) {
            return;
        }
        if (keyframe == null) {
            media.setBlurConfig(null);
        } else {
            keyframe.setAtTime(position / 1000f);
            VisualFilterConfig.BlurConfig config = new VisualFilterConfig.BlurConfig(keyframe.getBlurType());
            config.setIntensity(keyframe.getIntensity());
            config.setInnerRadius(keyframe.getInnerRadius());
            config.setCenterPointF(keyframe.getCenterPointF());
            media.setBlurConfig(config);
        }
        media.refresh();
    }

    public static void updateWord(WordInfoExt word) {
        if (word != null) {
            word.setTimeline(word.getStart(), word.getEnd());
        }
    }

    public static void updateWordTemplate(WordTemplateInfo template) {
        if (template != null) {
            template.setTimeline(template.getStart(), template.getEnd());
        }
    }

    /** Each caption piece of the sticker takes the sticker's range. */
    public static void updateSticker(StickerInfo sticker) {
        if (sticker == null || sticker.getList() == null) {
            return;
        }
        for (CaptionLiteObject object : sticker.getList()) {
            object.setTimelineRange(sticker.getStart() / 1000f, sticker.getEnd() / 1000f);
        }
    }

    public static void refreshSticker(StickerInfo sticker) {
        updateSticker(sticker);
    }

    public static void updateSound(SoundInfo sound) {
        if (sound == null) {
            return;
        }
        Music music = sound.getMusic();
        if (music != null) {
            music.setTimelineRange(sound.getStart() / 1000f, sound.getEnd() / 1000f);
        }
    }

    public static void updateFilter(FilterInfo filter) {
        if (filter != null) {
            filter.setLineTime(filter.getStartTime(), filter.getEndTime());
        }
    }

    public static void updateCollage(MediaObject media) {
        refreshMedia(media);
    }

    public static void refreshMedia(MediaObject media) {
        if (media != null) {
            media.refresh();
        }
    }

    /** The media is drawn afresh, none of its earlier frames kept. */
    public static void clearMediaCache(MediaObject media) {
        if (media != null) {
            media.refresh(MediaRefreshType.ALL);
        }
    }

    // ---- the drag frame over the preview follows a media's key frames ----

    /**
     * The media's show rect (0..1 of the preview) and angle at time (ms on the timeline), its key
     * frames laid from sceneStart; between two key frames the rect and angle go linearly.
     */
    private static RectF rectAt(MediaObject media, int time, int sceneStart, float[] angle) {
        List<AnimationObject> frames = media.getAnimationList();
        angle[0] = media.getShowAngle();
        if (frames == null || frames.isEmpty()) {
            return new RectF(media.getShowRectF());
        }
        float at = Math.max(0, time - sceneStart) / 1000f;
        AnimationObject before = frames.get(0);
        AnimationObject after = frames.get(frames.size() - 1);
        for (AnimationObject frame : frames) {
            if (frame.getAtTime() <= at) before = frame;
            if (frame.getAtTime() >= at) { after = frame; break; }
        }
        if (before.getRectPosition() == null || after.getRectPosition() == null) {
            return new RectF(media.getShowRectF());
        }
        float span = after.getAtTime() - before.getAtTime();
        float f = span <= 0 ? 0 : Math.min(1, Math.max(0, (at - before.getAtTime()) / span));
        RectF a = before.getRectPosition(), b = after.getRectPosition();
        angle[0] = before.getRotate() + (after.getRotate() - before.getRotate()) * f;
        return new RectF(a.left + (b.left - a.left) * f, a.top + (b.top - a.top) * f,
                a.right + (b.right - a.right) * f, a.bottom + (b.bottom - a.bottom) * f);
    }

    /** The drag frame shows the media where its key frames put it at time (ms). */
    public void refreshDragView(int time, MediaObject media, int[] sceneRange, EditDragMediaView view) {
        if (media == null || view == null || sceneRange == null || sceneRange.length < 2) {
            return;
        }
        float[] angle = new float[1];
        RectF rect = rectAt(media, time, sceneRange[0], angle);
        view.setData(new RectF(rect.left * view.getWidth(), rect.top * view.getHeight(),
                rect.right * view.getWidth(), rect.bottom * view.getHeight()), -angle[0]);
    }

    public void refreshKeyframes(int time, MediaObject media, int[] sceneRange, EditDragMediaView view) {
        refreshDragView(time, media, sceneRange, view);
    }

    /** The playhead moved to time: a media with key frames shows its frame there. */
    public void updateKeyFrame(int time, MediaObject media, int[] sceneRange, EditDragMediaView view) {
        if (media != null && media.getAnimationList() != null && !media.getAnimationList().isEmpty()) {
            refreshDragView(time, media, sceneRange, view);
        }
    }

    /** The collage's drag frame follows its media's key frames at time (ms). */
    public void syncDragView(int time, CollageInfo collage, EditDragMediaView view) {
        if (collage != null) {
            refreshDragView(time, collage.getMediaObject(), new int[]{collage.getStart(), collage.getEnd()}, view);
        }
    }

    /** The media's new show rect and angle go into its key frame at the playhead; refresh redraws it. */
    public void updateKeyframes(MediaObject media, int[] sceneRange, boolean refresh) {
        if (media == null || sceneRange == null || sceneRange.length < 2) {
            return;
        }
        List<AnimationObject> frames = putKeyframe(media.getAnimationList(), timeInItem(sceneRange[0]),
                media.getShowRectF(), media.getShowAngle());
        if (frames != null && !frames.isEmpty()) {
            media.setAnimationList_2(frames);
        }
        if (refresh) {
            media.refresh();
        }
    }

    /** The collage's media was turned or cropped: its key frame at the playhead takes it. */
    public void refreshSceneData(CollageInfo collage, boolean refresh) {
        updateKeyframe(collage, refresh);
    }

    /** The key frame button on a sound: its volume point at the playhead goes, or one is added there. */
    public void clearSoundKeyFrames(SoundInfo sound, boolean refresh) {
        if (sound == null || sound.getMusic() == null) {
            return;
        }
        Music music = sound.getMusic();
        float atTime = timeInItem(sound.getStart());
        List<Music.MixFactorPoint> frames = music.getMixFactorPoints() == null ? new ArrayList<>() : new ArrayList<>(music.getMixFactorPoints());
        int index = 0;
        while (index < frames.size() && frames.get(index).getTime() < atTime - SAME_TIME) {
            index++;
        }
        if (index < frames.size() && Math.abs(frames.get(index).getTime() - atTime) < SAME_TIME) {
            frames.remove(index);
        } else {
            frames.add(index, new Music.MixFactorPoint(atTime, music.getMixFactor()));
        }
        music.setMixFactorPoints(frames);
        if (refresh) {
            editor.refreshPreview();
        }
    }

    /**
     * A media was trimmed or split into first and second: each keeps the key frames that fall in
     * its new length, the second's counted from its own start.
     */
    public void syncMedia(MediaObject first, MediaObject second) {
        if (first == null || first.getAnimationList() == null) {
            return;
        }
        List<AnimationObject> all = first.getAnimationList();
        float cut = first.getDuration();
        List<AnimationObject> head = new ArrayList<>();
        List<AnimationObject> tail = new ArrayList<>();
        for (AnimationObject frame : all) {
            if (frame.getAtTime() <= cut + SAME_TIME) head.add(frame);
            if (second != first && frame.getAtTime() >= cut - SAME_TIME) tail.add(frame.copy().setAtTime(frame.getAtTime() - cut));
        }
        first.setAnimationList_2(head.isEmpty() ? null : head);
        if (second != null && second != first) {
            second.setAnimationList_2(tail.isEmpty() ? null : tail);
        }
    }
}
