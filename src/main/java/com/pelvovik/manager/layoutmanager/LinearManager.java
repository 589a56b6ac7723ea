/*
 * Turns a linear RecyclerView layout into a pager that shows one item per page and reports page
 * events to a single listener. A PagerSnapHelper snaps each fling to one item. The helper and a
 * child-detach listener are bound in onAttachedToWindow and unbound in onDetachedFromWindow. Each
 * scroll call stores its delta in mDrift. When a child view is detached, the listener gets that
 * view's position and whether the last scroll went forward. When scrolling stops, the listener
 * gets the snapped view's position and whether it is the final item.
 */
package com.pelvovik.manager.layoutmanager;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.edit.callback.DualToggleListener;
import listener.OnViewPagerListener;

/**
 * A LinearLayoutManager that pages like a ViewPager (one item a page, snapping). The listener
 * hears onToggle(isNext, position) when a page leaves the screen, and onChange(position,
 * isLast) when the list settles on a page.
 */
public class LinearManager extends LinearLayoutManager {

    /**
     * Snaps scrolling so that one item settles in place after each fling; it is bound only while
     * this manager sits on a RecyclerView.
     */
    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    /**
     * The one receiver of page events; both setters replace it, and null silences every event.
     */
    private DualToggleListener mListener;
    /**
     * Sign of the last scroll: above 0 towards the next page.
     */
    private int mDrift;

    /**
     * Only detaches are acted on, since a detached child is the page that just left the screen.
     */
    private final RecyclerView.OnChildAttachStateChangeListener mAttachListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(@NonNull View view) {
                }

                @Override
                public void onChildViewDetachedFromWindow(@NonNull View view) {
                    if (mListener != null) {
                        // mDrift >= 0 counts a zero delta as forward: after a delta of 120 the
                        // detached view reports isNext true, and after -120 it reports false.
                        mListener.onToggle(mDrift >= 0, getPosition(view));
                    }
                }
            };

    public LinearManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Stored as is; null stops the events.
     */
    public void setOnViewPagerListener(DualToggleListener listener) {
        mListener = listener;
    }

    /** The same events as onPageRelease(isNext, position) and onPageSelected(position, isLast). */
    public void setOnViewPagerListener(OnViewPagerListener listener) {
        // Adapts the older listener type to DualToggleListener, so the rest of the class deals
        // with one listener type; a null argument clears the listener.
        mListener = listener == null ? null : new DualToggleListener() {
            @Override
            public void onToggle(boolean isNext, int position) {
                listener.onPageRelease(isNext, position);
            }

            @Override
            public void onChange(int position, boolean isLast) {
                listener.onPageSelected(position, isLast);
            }
        };
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mSnapHelper.attachToRecyclerView(view);
        // The same instance is added here and removed in onDetachedFromWindow, which is why it is
        // a field and not created per call.
        view.addOnChildAttachStateChangeListener(mAttachListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        // Undoes both steps of onAttachedToWindow, so attaching to another RecyclerView leaves
        // neither the listener nor the snap helper on the old one.
        view.removeOnChildAttachStateChangeListener(mAttachListener);
        mSnapHelper.attachToRecyclerView(null);
        super.onDetachedFromWindow(view, recycler);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // A page is reported only once scrolling has fully stopped; the dragging and settling
        // states report nothing.
        if (state == RecyclerView.SCROLL_STATE_IDLE && mListener != null) {
            // Null when there is nothing to snap to, for example with no children, and then no
            // event is sent.
            View snapView = mSnapHelper.findSnapView(this);
            if (snapView != null) {
                int position = getPosition(snapView);
                // With 5 items, position 4 gives isLast true.
                mListener.onChange(position, position == getItemCount() - 1);
            }
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Stores the requested delta, not the amount actually scrolled, so a scroll at the end of
        // the list that moves nothing still records its direction.
        mDrift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // dx plays the same role for a horizontal list.
        mDrift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }
}
