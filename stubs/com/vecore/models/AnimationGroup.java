// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

import java.util.ArrayList;
import java.util.List;

/** A list of animation frames; valid when it holds one. */
public class AnimationGroup {
    private final List<AnimationObject> animationObjectList;

    public AnimationGroup(List<AnimationObject> list) {
        animationObjectList = list == null ? new ArrayList<>() : list;
    }

    public List<AnimationObject> getAnimationObjectList() { return animationObjectList; }
    public boolean isValid() { return !animationObjectList.isEmpty(); }
}
