package animationitem;

import com.valnero.animation.widget.handdraw.SceneDisappearAnimationType;

/** A row of the hand-draw scene disappear animation list: the animation, its preview GIF, title, description and whether it is picked. */
public class SceneDisappearItem {
    private final SceneDisappearAnimationType type;
    private final int gif;
    private final String title;
    private final String description;
    private boolean selected;

    public SceneDisappearItem(SceneDisappearAnimationType type, int gif, String title, String description) {
        this.type = type;
        this.gif = gif;
        this.title = title;
        this.description = description;
    }

    public SceneDisappearAnimationType getType() {
        return type;
    }

    public int getGif() {
        return gif;
    }

    /** The preview's drawable, as the list loads it. */
    public int getGifUrl() {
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
