package app.layer;

import java.util.ArrayList;
import java.util.List;

import app.transform.AnimatableValue;

/** A drawn layer and the animations that move it; its progress moves them all. */
public class ContentLayer {

    private final List<AnimatableValue<?, ?>> animations = new ArrayList<>();

    public void addAnimation(AnimatableValue<?, ?> animation) {
        if (animation != null) {
            animations.add(animation);
        }
    }

    public void setProgress(float progress) {
        for (AnimatableValue<?, ?> animation : animations) {
            animation.setProgress(progress);
        }
    }
}
