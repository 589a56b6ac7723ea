package com.pelvovik.manager;

import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.model.template.TemplateInfo;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the template being used: reads it from its folder, lists the media the user replaces (the
 * first media of each draft scene) and puts the picked media into the draft.
 */
public class TemplateManager {
    private static volatile TemplateManager instance;

    private TemplateInfo templateInfo;
    private final ArrayList<ReplaceMedia> allMediaList = new ArrayList<>();
    private boolean book;

    /** Called on the main thread with the read template, or null when it cannot be read. */
    public interface OnTemplateLoadListener {
        void onLoaded(TemplateInfo templateInfo);
    }

    private TemplateManager() {
    }

    public static TemplateManager getInstance() {
        if (instance == null) {
            synchronized (TemplateManager.class) {
                if (instance == null) {
                    instance = new TemplateManager();
                }
            }
        }
        return instance;
    }

    public TemplateInfo getTemplateInfo() {
        return templateInfo;
    }

    public boolean isBook() {
        return book;
    }

    public void setBook(boolean book) {
        this.book = book;
    }

    /** Reads the template folder now; false when it holds no readable template. */
    public boolean setLocalPath(String path) {
        read(path);
        return templateInfo != null;
    }

    /** Reads the template folder on a pool thread and hands the result on. */
    public void setLocalPath(final String path, final OnTemplateLoadListener listener) {
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                read(path);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (listener != null) {
                    listener.onLoaded(templateInfo);
                }
            }
        });
    }

    /** Makes the template in dir the current one and lists its replaceable media. */
    public void read(String dir) {
        templateInfo = TemplateInfo.read(dir);
        allMediaList.clear();
        if (templateInfo != null) {
            allMediaList.addAll(buildReplaceList(templateInfo.getShortInfoImp()));
        }
    }

    /** A draft made from the template holds the media already chosen: they become the list. */
    public void restoreMediaList(String dir, ShortVideoInfoImp shortInfo) {
        allMediaList.clear();
        allMediaList.addAll(buildReplaceList(shortInfo));
    }

    private static List<ReplaceMedia> buildReplaceList(ShortVideoInfoImp draft) {
        List<ReplaceMedia> list = new ArrayList<>();
        if (draft == null) {
            return list;
        }
        for (Scene scene : draft.getSceneList()) {
            if (scene.getAllMedia().isEmpty()) {
                continue;
            }
            MediaObject media = scene.getAllMedia().get(0);
            ReplaceMedia replace = new ReplaceMedia(scene.identifier, ReplaceType.TypeScene);
            replace.setCover(media.getMediaPath());
            replace.setMediaObject(media);
            replace.setTag(scene);
            replace.setDuration(app.media.TimeUtils.toInt(media.getDuration()));
            if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                replace.setLockingType(LockingType.LockingImage);
            } else if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                replace.setLockingType(LockingType.LockingVideo);
            }
            list.add(replace);
        }
        return list;
    }

    public ArrayList<ReplaceMedia> getAllMediaList() {
        return allMediaList;
    }

    /** The media the user must pick: those not locked in the template. */
    public ArrayList<ReplaceMedia> getReplaceMediaList() {
        ArrayList<ReplaceMedia> list = new ArrayList<>();
        for (ReplaceMedia media : allMediaList) {
            if (!media.isLocking()) {
                list.add(media);
            }
        }
        return list;
    }

    /** Puts the picked media, in order, into the replaceable slots and their draft scenes. */
    public void setMediaList(List<MediaObject> mediaList) {
        if (templateInfo == null || mediaList == null) {
            return;
        }
        List<ReplaceMedia> slots = getReplaceMediaList();
        for (int i = 0; i < slots.size() && i < mediaList.size(); i++) {
            ReplaceMedia slot = slots.get(i);
            MediaObject media = mediaList.get(i);
            slot.setMediaObject(media);
            slot.setCover(media.getMediaPath());
            if (slot.getTag() instanceof Scene) {
                ((Scene) slot.getTag()).getAllMedia().set(0, media);
            }
        }
    }

    public void recycler() {
        templateInfo = null;
        allMediaList.clear();
        book = false;
    }
}
