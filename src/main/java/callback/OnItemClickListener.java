package callback;

/** Told which item of a list was clicked: its position and the item. */
public interface OnItemClickListener<T> {

    void onItemClick(int position, T item);
}
