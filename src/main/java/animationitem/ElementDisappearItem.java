package animationitem;

import com.valnero.animation.widget.handdraw.ElementDisappearAnimationType;

/** A row of the hand-draw element disappear animation list. */
public class ElementDisappearItem extends AnimationListItem<ElementDisappearAnimationType> {

    public ElementDisappearItem(ElementDisappearAnimationType type, int gif, String title, String description) {
        super(type, gif, title, description);
    }
}
