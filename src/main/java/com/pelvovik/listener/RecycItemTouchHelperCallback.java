/*
 * Connects RecyclerView's ItemTouchHelper to an ItemTouchCallback listener. It decides which drag
 * and swipe directions a row allows, then forwards moves, selection changes, swipes and the end of
 * each interaction to the listener. Grids get four-way drag and no swipe, while lists drag on one
 * axis and swipe on the other. Without a listener, long-press drag and swipe are both off.
 */
package com.pelvovik.listener;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.edit.callback.ItemTouchCallback;

public class RecycItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final ItemTouchCallback listener;
    private final boolean horizontal;
    /**
     * Starts true and is never changed here; it gates both the list swipe flags and
     * isItemViewSwipeEnabled.
     */
    private boolean swipeEnabled = true;

    /**
     * @param horizontal true 横向滑动；false 竖向滑动
     */
    public RecycItemTouchHelperCallback(ItemTouchCallback listener, boolean horizontal) {
        this.listener = listener;
        this.horizontal = horizontal;
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The super call resets the view's drag and swipe drawing before the listener is told the
        // interaction has ended.
        super.clearView(recyclerView, viewHolder);
        if (listener != null) {
            listener.onItemClear(viewHolder);
        }
    }


    /**
     * 网格四向拖拽；列表沿一个方向拖拽，沿另一个方向滑动
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        final int dragFlags;
        final int swipeFlags;
        // Example: a LinearLayoutManager list with horizontal true drags UP|DOWN and swipes
        // LEFT|RIGHT, while any GridLayoutManager drags all four ways and has swipe flags of 0.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = 0;
        } else if (horizontal) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            swipeFlags = swipeEnabled ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
        } else {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = swipeEnabled ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
        }

        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swipe needs all three to be true: a listener exists, the local flag is on and the
        // listener allows it.
        return listener != null && swipeEnabled && listener.isSwipeEnabled();
    }


    @Override
    public boolean isLongPressDragEnabled() {
        return listener == null ? false : listener.isDragEnabled();
    }


    /**
     * 当移动的时候会回调这个方法，长按拖拽时也会回调
     *
     * @param source       source，原始数据 ，刚开始拖拽的item
     * @param target       ，目标数据，动态改变的
     */
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Rows of different view types never swap; returning false tells ItemTouchHelper that no
        // move happened.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        if (listener != null) {
            // The listener's boolean decides whether ItemTouchHelper treats the move as done,
            // using adapter positions read at the moment of the callback.
            return listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        }
        // With no listener the move is reported as done, although no data is changed.
        return true;
    }

    /**
     * 当滑动的时候会回调这个方法，不仅如此，长按拖拽时也会回调
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (listener != null) {
            // The viewHolder can be null when ItemTouchHelper returns to the idle state, so the
            // listener must handle null.
            listener.onBindItem(viewHolder, actionState);
        }
    }

    /**
     * 滑动结束时候会回调这个方法，滑动监听
     */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (listener != null) {
            // The swipe direction i is not passed on, only the position, which is NO_POSITION if
            // the item is already gone from the adapter.
            listener.canSwipe(viewHolder.getAdapterPosition());
        }
    }


}
