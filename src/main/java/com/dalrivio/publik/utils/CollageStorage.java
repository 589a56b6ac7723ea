package com.dalrivio.publik.utils;

import com.pelvovik.model.CollageInfo;
import com.vecore.VirtualVideo;
import com.vecore.models.MediaObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The collages (pictures-in-picture) that the editor video plays: each collage's media is kept in the
 * video last handed in (addToVideo, updateCollage), by collage id, so that saving, updating, deleting
 * and releasing a collage act on what plays.
 */
public final class CollageStorage {

    private static VirtualVideo sVideo;
    private static final Map<Integer, MediaObject> sApplied = new HashMap<>();

    private CollageStorage() {
    }

    /** Puts every collage into the video, which the later calls then act on. */
    public static void addToVideo(VirtualVideo video, List<CollageInfo> collages) {
        if (sVideo != video) {
            sVideo = video;
            sApplied.clear();
        }
        if (collages != null) {
            for (CollageInfo info : collages) {
                save(info);
            }
        }
    }

    /** Puts the collage's current media into the video in place of its old one. */
    public static void updateCollage(VirtualVideo video, CollageInfo info) {
        if (sVideo != video) {
            sVideo = video;
            sApplied.clear();
        }
        save(info);
    }

    public static void add(CollageInfo info) {
        save(info);
    }

    public static void update(CollageInfo info) {
        save(info);
    }

    /** Adds the collage's media to the video, or puts it in place of the one saved before. */
    public static void save(CollageInfo info) {
        if (sVideo == null || info == null || info.getMediaObject() == null) {
            return;
        }
        MediaObject media = info.getMediaObject();
        MediaObject old = sApplied.put(info.getId(), media);
        if (old == media) {
            sVideo.updatePIPMediaObject(media, false);
            return;
        }
        if (old != null) {
            sVideo.deletePIPMediaObject(old, false);
        }
        sVideo.addPIPMediaObject(media);
    }

    /** Takes the collage's media out of the video. */
    public static void delete(CollageInfo info) {
        if (info == null) {
            return;
        }
        MediaObject old = sApplied.remove(info.getId());
        if (old != null && sVideo != null) {
            sVideo.deletePIPMediaObject(old, false);
        }
    }

    public static void remove(CollageInfo info) {
        delete(info);
    }

    /** Lets go of a collage that is no longer edited: it leaves the video. */
    public static void release(CollageInfo info) {
        delete(info);
    }
}
