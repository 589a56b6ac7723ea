package callback;

import com.pelvovik.model.AnimInfo;

import java.util.ArrayList;

/**
 * Takes the animations that AnimRandomizer picked, one for each scene, to apply them. The
 * randomizer hands them on through onRandomAnims.
 */
public interface AnimCallback {
    void applyAnimations(ArrayList<AnimInfo> anims);

    default void onRandomAnims(ArrayList<AnimInfo> anims) {
        applyAnimations(anims);
    }
}
