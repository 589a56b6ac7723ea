/*
 * Reports that the item at an index was updated with new data.
 */
package app.edit.callback;

public interface IndexedCallback<T> {
    void onItemUpdated(int index, T data);
}
