/*
 * Callback that receives an index paired with a value of type T.
 */
package camera.effect;

public interface ValueListener<T> {
    void onValue(int index, T value);
}
