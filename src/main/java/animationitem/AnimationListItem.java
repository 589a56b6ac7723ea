package animationitem;

/**
 * A row of a hand-draw animation list: the animation of type T, its preview GIF, title, description
 * and whether it is picked.
 */
public class AnimationListItem<T> {
    private final T type;
    private final int gif;
    private final String title;
    private final String description;
    private boolean selected;

    public AnimationListItem(T type, int gif, String title, String description) {
        this.type = type;
        this.gif = gif;
        this.title = title;
        this.description = description;
    }

    public T getType() {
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
