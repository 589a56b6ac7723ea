package model;

/** A stroke style of the cut-out outline: its icon, its type and whether it is selected. */
public class StrokeItem {
    public enum StrokeType {
        NONE, TYPE_1, TYPE_2, TYPE_3, TYPE_4, TYPE_5, TYPE_6
    }

    public int iconRes;
    public StrokeType type;
    public boolean selected;

    public StrokeItem(int iconRes, StrokeType type, boolean selected) {
        this.iconRes = iconRes;
        this.type = type;
        this.selected = selected;
    }
}
