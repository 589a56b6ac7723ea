package callback;

import com.pelvovik.model.AnimInfo;

import java.util.ArrayList;

/** Gets the animations picked at random, one a scene, to lay on the scenes. */
public interface AnimCallback {

    void applyAnimations(ArrayList<AnimInfo> animations);

    default void onRandomAnims(ArrayList<AnimInfo> animations) {
        applyAnimations(animations);
    }
}
