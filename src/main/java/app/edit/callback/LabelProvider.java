/*
 * Supplies a text label.
 */
package app.edit.callback;

public interface LabelProvider {
    String getLabel();
}
