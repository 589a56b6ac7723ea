package animationitem;

import com.valnero.animation.widget.handdraw.SceneDisappearAnimationType;

/** A row of the hand-draw scene disappear animation list. */
public class SceneDisappearItem extends AnimationListItem<SceneDisappearAnimationType> {

    public SceneDisappearItem(SceneDisappearAnimationType type, int gif, String title, String description) {
        super(type, gif, title, description);
    }

    /** The preview's drawable, as the list loads it. */
    public int getGifUrl() {
        return getGif();
    }
}
