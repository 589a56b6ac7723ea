package com.pelvovik.model.template.group;

import java.util.ArrayList;
import java.util.List;

/**
 * One piece of a template group: its time (seconds), the cover picture, the scene it belongs to
 * and the overlays and texts it holds. The default fragment is the one a group opens on.
 */
public class GroupFragment {

    public float timelineFrom;
    public float timelineTo;
    public String coverPath;
    public String sceneId;
    public List<String> overlayIds;
    public List<String> textIds;
    public boolean isDefaultFragment;

    public GroupFragment(float timelineFrom, float timelineTo, String coverPath, String sceneId,
                         List<String> overlayIds, List<String> textIds) {
        this.timelineFrom = timelineFrom;
        this.timelineTo = timelineTo;
        this.coverPath = coverPath;
        this.sceneId = sceneId;
        this.overlayIds = overlayIds == null ? new ArrayList<>() : overlayIds;
        this.textIds = textIds == null ? new ArrayList<>() : textIds;
    }

    public void setDefaultFragment(boolean defaultFragment) {
        isDefaultFragment = defaultFragment;
    }
}
