/*
 * Like the index-based icon items, but identifies the entry by an int value instead of a position.
 * It stores that value, a title, a drawable id and a selection flag, all mutable.
 */
package app.editor.model;

import com.dalmeren.common.BaseObject;

public class IconValueItem extends BaseObject {
    /**
     * Zero when the no-arg constructor is used, and no range is enforced.
     */
    private int value;
    private String title = "";
    private int iconResId = 0;//drawable资源
    private boolean isSelected = false;

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }

    public int getValue() {
        return value;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public IconValueItem() {
        super();
    }

    /**
     * Leaves selection false and stores the value as given.
     */
    public IconValueItem(int value, String title, int iconResId) {
        this.value = value;
        this.title = title;
        this.iconResId = iconResId;
    }
}
