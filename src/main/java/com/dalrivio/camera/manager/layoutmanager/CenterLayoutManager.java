package com.dalrivio.camera.manager.layoutmanager;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A linear layout whose smooth scroll brings the item to the middle of the list, as the category
 * tabs do when one is chosen. With centering off it scrolls like a plain linear layout.
 */
public class CenterLayoutManager extends LinearLayoutManager {

    private final boolean center;

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this(context, orientation, reverseLayout, true);
    }

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout, boolean center) {
        super(context, orientation, reverseLayout);
        this.center = center;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (!center) {
            super.smoothScrollToPosition(recyclerView, state, position);
            return;
        }
        RecyclerView.SmoothScroller scroller = new CenterSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {

        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }
    }
}
