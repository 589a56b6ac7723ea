/*
 * Drives dragging and swiping in a RecyclerView list: it moves items between positions, binds and
 * clears holders, and says whether dragging, swiping and swiping at a given position are allowed.
 */
package app.edit.callback;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchCallback {

    boolean onItemMove(int fromPosition, int toPosition);

    void onBindItem(RecyclerView.ViewHolder holder, int position);

    void onItemClear(RecyclerView.ViewHolder holder);

    boolean isDragEnabled();

    boolean isSwipeEnabled();

    boolean canSwipe(int position);
}
