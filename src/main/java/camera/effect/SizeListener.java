/*
 * Callback that is told the new width and height when a size changes.
 */
package camera.effect;

public interface SizeListener {
    void onSizeChanged(int width, int height);
}
