// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
// A virtual video keeps its scenes, sounds, pictures-in-picture, captions and effects; it plays through the
// view it is built on and exports a copy of its first media.
package com.vecore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.vecore.exception.InvalidArgumentException;
import com.vecore.exception.InvalidStateException;
import com.vecore.listener.ExportListener;
import com.vecore.models.BlendEffectObject;
import com.vecore.models.CustomDrawObject;
import com.vecore.models.DewatermarkObject;
import com.vecore.models.DoodleObject;
import com.vecore.models.EffectInfo;
import com.vecore.models.MediaObject;
import com.vecore.models.MusicFilterType;
import com.vecore.models.Pip;
import com.vecore.models.Scene;
import com.vecore.models.Trailer;
import com.vecore.models.VideoConfig;
import com.vecore.models.caption.CaptionExtObject;
import com.vecore.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

public class VirtualVideo extends BaseVirtual {
    private final List<Scene> scenes = new ArrayList<>();
    private final List<Music> musics = new ArrayList<>();
    private final List<MediaObject> pipMedia = new ArrayList<>();
    private final List<Pip> pips = new ArrayList<>();
    private final List<CaptionLiteObject> subtitles = new ArrayList<>();
    private final List<EffectInfo> effects = new ArrayList<>();
    private final List<DewatermarkObject> dewatermarks = new ArrayList<>();
    private final List<BlendEffectObject> mvEffects = new ArrayList<>();
    private final List<CustomDrawObject> customDraws = new ArrayList<>();
    private final List<DoodleObject> doodles = new ArrayList<>();
    private MediaObject watermark;
    private MediaObject endMedia;
    private final List<CaptionExtObject> captions = new ArrayList<>();
    private Trailer trailer;
    private float previewAspectRatio;
    private int originalMixFactor = 100;
    private int musicMixFactor = 50;
    private MusicFilterType musicFilter = MusicFilterType.MUSIC_FILTER_NORMAL;
    private float musicFilterValue;
    private boolean pipMode;
    private VirtualVideoView view;
    private Exporter exporter;

    public VirtualVideo() {
    }

    public static Scene createScene() {
        return new Scene();
    }

    public void addScene(Scene scene) {
        if (scene != null) {
            scenes.add(scene);
        }
    }

    public List<Scene> getSceneList() {
        return scenes;
    }

    /** Puts the changed scene (the one with its identifier or the same object) in place. */
    public void updateScene(Scene scene) {
        for (int i = 0; i < scenes.size(); i++) {
            Scene s = scenes.get(i);
            if (s == scene || (scene.identifier != null && scene.identifier.equals(s.identifier))) {
                scenes.set(i, scene);
                break;
            }
        }
        refreshView();
    }

    public void updateSceneTimeline(Scene scene, boolean refresh) {
        updateScene(scene);
    }

    /** The scenes one after another, less half of each transition between them. */
    public float getDuration() {
        float d = 0;
        for (int i = 0; i < scenes.size(); i++) {
            Scene s = scenes.get(i);
            d += s.getDuration();
            if (i > 0 && s.getTransition() != null) {
                d -= Math.min(s.getTransition().getDuration(), s.getDuration()) / 2f;
            }
        }
        return Math.max(0, d);
    }

    public void addMusic(Music music) throws InvalidArgumentException {
        if (music == null) {
            throw new InvalidArgumentException("music is null");
        }
        musics.add(music);
    }

    public void clearMusic() {
        musics.clear();
    }

    public List<Music> getMusicList() {
        return musics;
    }

    public void updateMusic(VirtualVideoView view) {
        if (view != null) {
            view.setDuration(getDuration());
        }
    }

    public void setOriginalMixFactor(int factor) { originalMixFactor = factor; }
    public int getOriginalMixFactor() { return originalMixFactor; }
    public void setMusicMixFactor(int factor) { musicMixFactor = factor; }
    public int getMusicMixFactor() { return musicMixFactor; }
    public void setMusicFilter(MusicFilterType type, float value) {
        musicFilter = type;
        musicFilterValue = value;
    }
    public void setPreviewAspectRatio(float ratio) { previewAspectRatio = ratio; }
    public float getPreviewAspectRatio() { return previewAspectRatio; }
    public void setWatermark(MediaObject watermark) { this.watermark = watermark; }
    public void setTrailer(Trailer trailer) { this.trailer = trailer; }
    /** The picture shown at the end of the video (its cover). */
    public void setEndMedia(MediaObject media) { endMedia = media; }

    public void addCaption(CaptionExtObject caption) {
        if (caption != null) {
            captions.add(caption);
        }
    }

    /** Keeps the caption in the video (adding it where it is missing). */
    public void updateCaption(CaptionExtObject caption) {
        if (caption != null && !captions.contains(caption)) {
            captions.add(caption);
        }
    }

    /** Adds a text caption built from a template. */
    public void addSubTemplate(CaptionExtObject caption) {
        addCaption(caption);
    }
    public void enablePIPMode(boolean enable) { pipMode = enable; }

    public void addPIPMediaObject(MediaObject media) { addPIPMediaObject(media, null); }

    /** Adds the picture-in-picture above the given one (at the top where it is null or absent). */
    public void addPIPMediaObject(MediaObject media, MediaObject below) {
        if (media == null) {
            return;
        }
        int at = below == null ? -1 : pipMedia.indexOf(below);
        pipMedia.add(at < 0 ? pipMedia.size() : at + 1, media);
    }

    public void updatePIPMediaObject(MediaObject media) { updatePIPMediaObject(media, true); }

    public void updatePIPMediaObject(MediaObject media, boolean refresh) {
        for (int i = 0; i < pipMedia.size(); i++) {
            if (pipMedia.get(i).getId() == media.getId()) {
                pipMedia.set(i, media);
                return;
            }
        }
    }

    /** Moves the picture-in-picture above the given one; false when it is not in the video. */
    public boolean updatePIPMediaInsertAt(MediaObject media, MediaObject below, boolean refresh) {
        if (!pipMedia.remove(media)) {
            return false;
        }
        addPIPMediaObject(media, below);
        return true;
    }

    /** Moves the layer in front of the given one (to the end where it is null or absent); false when it is not in the video. */
    public boolean updatePIPInsertAt(Pip pip, Pip before, boolean refresh) {
        if (!pips.remove(pip)) {
            return false;
        }
        addPip(pip, before);
        return true;
    }

    /** Moves the picture-in-picture to the top of the pictures-in-picture; false when it is not in the video. */
    public boolean updatePIPInsertAt(MediaObject media, Pip above, boolean refresh) {
        return updatePIPMediaInsertAt(media, null, refresh);
    }

    public void deletePIPMediaObject(MediaObject media) { deletePIPMediaObject(media, true); }

    public void deletePIPMediaObject(MediaObject media, boolean refresh) {
        pipMedia.remove(media);
    }

    public List<MediaObject> getPIPMediaObjects() {
        return pipMedia;
    }

    public void addPip(Pip pip, Object userData, boolean refresh) {
        if (pip != null && !pips.contains(pip)) {
            pips.add(pip);
        }
    }

    public void addPip(Pip pip) { addPip(pip, null, true); }

    /** Adds the layer in front of the given one (at the end where it is null or absent). */
    public void addPip(Pip pip, Pip before) {
        if (pip == null || pips.contains(pip)) {
            return;
        }
        int at = before == null ? -1 : pips.indexOf(before);
        pips.add(at < 0 ? pips.size() : at, pip);
    }

    /** Adds the effect's layer in front of the given one. */
    public void addPip(EffectInfo info, Pip before) {
        if (info != null) {
            addPip(info.getPip(), before);
        }
    }

    public void deletePIP(Pip pip, boolean refresh) {
        pips.remove(pip);
    }

    /** Puts the effect's picture-in-picture media back in place. */
    public void updatePip(EffectInfo info) {
        if (info != null && info.getPIPMediaobject() != null) {
            updatePIPMediaObject(info.getPIPMediaobject());
        }
    }

    /** Keeps the effect's layer in the video and its picture-in-picture media in place. */
    public void updatePip(EffectInfo info, boolean refresh) {
        if (info != null) {
            addPip(info.getPip(), null, refresh);
            updatePip(info);
        }
    }

    public void updatePip(Pip pip, boolean refresh) {
        addPip(pip, null, refresh);
    }

    public void updatePip(MediaObject media) {
        updatePIPMediaObject(media);
    }

    /** Keeps the layer in the video (adding it where it is missing). */
    public void updatePip(Pip pip) {
        addPip(pip, null, true);
    }

    /** Keeps a sticker's object in the video (adding it where it is missing). */
    public void updatePip(CaptionLiteObject object) {
        updateSubtitleObject(object);
    }

    public void addSubtitle(CaptionLiteObject object) {
        if (object != null) {
            subtitles.add(object);
        }
    }

    public void updateSubtitleObject(CaptionLiteObject object) {
        if (object != null && !subtitles.contains(object)) {
            subtitles.add(object);
        }
    }

    /** Puts the object at that rectangle and angle. */
    public void syncRendererData(CaptionLiteObject object, RectF rect, int angle, float alpha) {
        if (object != null) {
            object.setShowRectF(rect);
            object.setAngle(angle);
        }
    }

    public void addEffect(EffectInfo info) throws InvalidArgumentException {
        if (info == null) {
            throw new InvalidArgumentException("effect is null");
        }
        effects.add(info);
    }

    public void clearEffects(VirtualVideoView view) {
        effects.clear();
    }

    public void updateEffects(VirtualVideoView view) {
        refreshView();
    }

    public List<EffectInfo> getEffects() {
        return effects;
    }

    public void addDewatermark(DewatermarkObject object) {
        if (object != null && !dewatermarks.contains(object)) {
            dewatermarks.add(object);
        }
    }

    public void deleteDewatermark(DewatermarkObject object) {
        dewatermarks.remove(object);
    }

    /** Keeps the doodle in the video (adding it where it is missing). */
    public void updateDoodle(DoodleObject doodle) {
        if (doodle != null && !doodles.contains(doodle)) {
            doodles.add(doodle);
        }
    }

    public void deleteDoodle(DoodleObject doodle) {
        doodles.remove(doodle);
    }

    public void addMVEffect(BlendEffectObject object) {
        if (object != null) {
            mvEffects.add(object);
        }
    }

    public void addCustomDraw(CustomDrawObject object) {
        if (object != null) {
            customDraws.add(object);
        }
    }

    /** Binds the video to its player view: the view takes the video's duration and becomes prepared. */
    public void build(VirtualVideoView view) throws InvalidStateException {
        if (view == null) {
            throw new InvalidStateException("no player view");
        }
        this.view = view;
        view.load(this);
    }

    /** Builds the video on the view and puts the player at the start time (seconds). */
    public void build(VirtualVideoView view, float startTime) throws InvalidStateException {
        build(view);
        view.seekTo(startTime);
    }

    private void refreshView() {
        if (view != null) {
            view.setDuration(getDuration());
        }
    }

    /** Draws the frame at that time (seconds) into the bitmap. */
    public boolean getSnapshot(Context context, float time, Bitmap bitmap) {
        return getSnapshot(context, time, bitmap, false);
    }

    @Override
    public boolean getSnapshot(Context context, float time, Bitmap bitmap, boolean fast) {
        float start = 0;
        for (Scene s : scenes) {
            float d = s.getDuration();
            if (time < start + d || s == scenes.get(scenes.size() - 1)) {
                if (s.getAllMedia().isEmpty()) {
                    return false;
                }
                MediaObject m = s.getAllMedia().get(0);
                return drawSnapshot(m, time - start + m.getTimelineFrom(), bitmap);
            }
            start += d;
        }
        return false;
    }

    /** Writes the video to the path: a copy of its first media. */
    public void export(Context context, String path, VideoConfig config, ExportListener listener) {
        MediaObject first = null;
        for (Scene s : scenes) {
            if (!s.getAllMedia().isEmpty()) {
                first = s.getAllMedia().get(0);
                break;
            }
        }
        exporter = new Exporter(context);
        exporter.run(first == null ? null : first.getMediaPath(), path, (int) (getDuration() * 1000), listener);
    }

    public void cancelExport() {
        if (exporter != null) {
            exporter.cancel();
        }
    }

    /** Empties the video. */
    public void reset() {
        scenes.clear();
        musics.clear();
        pipMedia.clear();
        pips.clear();
        subtitles.clear();
        effects.clear();
        dewatermarks.clear();
        mvEffects.clear();
        customDraws.clear();
        doodles.clear();
        watermark = null;
        endMedia = null;
        captions.clear();
        trailer = null;
    }

    public void release() {
        cancelExport();
        reset();
        view = null;
    }
}
