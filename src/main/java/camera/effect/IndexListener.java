/*
 * Callback that receives a single integer index.
 */
package camera.effect;

public interface IndexListener {
    void onIndex(int index);
}
