/*
 * Reports the selected index and can clear the selection.
 */
package app.edit.callback;

public interface SelectionProvider {
    void clearSelection();

    int getSelectedIndex();
}
