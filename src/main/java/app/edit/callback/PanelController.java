/*
 * Takes a boolean through setEnabled2 and a reset notice for a panel.
 */
package app.edit.callback;

public interface PanelController {
    void setEnabled2(boolean b);

    void onPanelReset();
}
