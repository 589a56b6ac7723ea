package com.pelvovik.model.template.bean;

import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.util.ArrayList;

/** One scene of a template's draft, with the group it is bound to. */
public class TemplateScenes {
    public String identifier;
    public int groupId;
    /** A locked scene keeps its media when the template is used. */
    public boolean locking;
    private final Scene scene;

    public TemplateScenes(Scene scene) {
        this.scene = scene;
        identifier = scene.identifier;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public ArrayList<TemplateMedia> getMediaList() {
        ArrayList<TemplateMedia> list = new ArrayList<>();
        for (MediaObject media : scene.getAllMedia()) {
            TemplateMedia templateMedia = new TemplateMedia(media);
            if (locking) {
                templateMedia.replaceType = LockingType.Locking;
            }
            list.add(templateMedia);
        }
        return list;
    }

    /** A copy of the scene; its media paths are those the draft of the folder path resolved. */
    public Scene getData(String path) {
        return scene.copy();
    }

    public Scene getScene(String path) {
        return getData(path);
    }

    /** The slot the scene's first media fills, null when the scene has none. */
    public ReplaceMedia getReplace(int index, String path) {
        if (scene.getAllMedia().isEmpty()) {
            return null;
        }
        ReplaceMedia replace = new ReplaceMedia(identifier, ReplaceType.TypeScene);
        MediaObject media = scene.getAllMedia().get(0);
        replace.setMediaObject(media);
        replace.setCover(media.getMediaPath());
        replace.setPosition(index);
        replace.setLocking(locking);
        replace.setGroup(groupId);
        return replace;
    }
}
