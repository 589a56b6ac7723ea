package animationitem;

import com.valnero.animation.widget.handdraw.ElementDisappearAnimationType;

/** A row of the hand-draw element disappear animation list: the animation, its preview GIF, title, description and whether it is picked. */
public class ElementDisappearItem {
    private final ElementDisappearAnimationType type;
    private final int gif;
    private final String title;
    private final String description;
    private boolean selected;

    public ElementDisappearItem(ElementDisappearAnimationType type, int gif, String title, String description) {
        this.type = type;
        this.gif = gif;
        this.title = title;
        this.description = description;
    }

    public ElementDisappearAnimationType getType() {
        return type;
    }

    public int getGif() {
        return gif;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
