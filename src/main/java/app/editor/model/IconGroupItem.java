/*
 * Model for one icon entry in a group list: position index, title, drawable id and selection flag,
 * all plain fields behind getters and setters. The three-argument constructor fills everything
 * except selection. The no-arg one leaves an empty title and icon id 0.
 */
package app.editor.model;

import com.dalmeren.common.BaseObject;

public class IconGroupItem extends BaseObject {
    private int index;
    private String title = "";
    private int iconResId = 0;//drawable资源
    /**
     * Starts false and changes only through setSelected.
     */
    private boolean isSelected = false;

    public int getIconResId() {
        return iconResId;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public IconGroupItem() {
        super();
    }

    public IconGroupItem(int index, String title, int iconResId) {
        this.index = index;
        this.title = title;
        this.iconResId = iconResId;
    }
}
