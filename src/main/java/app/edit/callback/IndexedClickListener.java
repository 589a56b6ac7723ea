/*
 * Debounced click listener that carries an index, set through setIndex, for onSafeClick to read.
 */
package app.edit.callback;

public abstract class IndexedClickListener extends DebouncedClickListener {
    protected int index;

    public void setIndex(int index) {
        this.index = index;
    }
}
