package touch;

/** A list adapter that lets its items be dragged to another place and swiped away. */
public interface ItemTouchAdapter {
    /** Moves the item; true when it moved. */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
