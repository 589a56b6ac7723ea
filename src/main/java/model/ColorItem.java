package model;

/** A colour of a colour list (ARGB, 0 for none) and whether it is the selected one. */
public class ColorItem {
    public int color;
    public boolean selected;

    public ColorItem() {
    }

    public ColorItem(int color) {
        this.color = color;
    }
}
