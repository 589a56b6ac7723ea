package app.editor.model;

/**
 * One title animation in a picker: its group (0 entrance, 1 exit, 2 loop), its id within the
 * group (-1 for none), the name shown and the icon, and whether it is the selected one.
 */
public class AnimationItem {

    private final int type;
    private final int id;
    private final String name;
    private final int iconResId;
    private boolean selected;

    public AnimationItem(int type, int id, String name, int iconResId) {
        this.type = type;
        this.id = id;
        this.name = name;
        this.iconResId = iconResId;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    /** The animation's index in its group, the same number as its id. */
    public int getIndex() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
