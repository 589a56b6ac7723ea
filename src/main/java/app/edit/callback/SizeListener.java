/*
 * Notified of a new width and height.
 */
package app.edit.callback;

public interface SizeListener {
    void onSizeChanged(int width, int height);
}
