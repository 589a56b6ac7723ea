/*
 * Told to refresh, told of a new title, and told to reset.
 */
package app.edit.callback;

public interface TimelineCallback {
    void onRefresh2();

    void onTitleChanged(String title);

    void onReset();
}
