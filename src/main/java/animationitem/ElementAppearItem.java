package animationitem;

import com.valnero.animation.widget.handdraw.ElementAppearAnimationType;

/** A row of the hand-draw element appear animation list. */
public class ElementAppearItem extends AnimationListItem<ElementAppearAnimationType> {

    public ElementAppearItem(ElementAppearAnimationType type, int gif, String title, String description) {
        super(type, gif, title, description);
    }
}
