/*
 * An option with an index, label, hint and icon that are fixed at construction, plus selection as
 * its only mutable field. Unlike the icon item types, it has no base class and no no-arg
 * constructor.
 */
package app.editor.model;

public class LabeledOption {
    private int index;
    private String label;
    private String hint;
    private int iconResId;//drawable资源
    private boolean selected;

    public int getIndex() {
        return index;
    }

    public String getHint() {
        return hint;
    }

    public String getLabel() {
        return label;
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

    /**
     * Delegates with an empty hint, so options built this way never return a null hint.
     */
    public LabeledOption(int index, String label, int iconResId) {
        this(index, label, "", iconResId);
    }

    public LabeledOption(int index, String label, String hint, int iconResId) {
        this.index = index;
        this.label = label;
        this.hint = hint;
        this.iconResId = iconResId;
    }
}
