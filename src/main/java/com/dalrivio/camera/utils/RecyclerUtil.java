/*
 * Scrolls a LinearLayoutManager to an adapter position, either at once or with an animation that
 * ends with the item aligned to the list's start edge.
 */
package com.dalrivio.camera.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerUtil {
    public static void smoothScrollToPosition(int index, LinearLayoutManager layoutManager, Context context) {
        scrollToPosition(index, layoutManager, context, true);
    }

    public static void scrollToPosition(int index, LinearLayoutManager layoutManager, Context context, boolean isSmooth) {
        // -1 is treated as no selection and leaves the list where it is.
        if (index != -1) {
            if (isSmooth) {
                RecyclerView.SmoothScroller smoothScroller = new TopSmoothScroller(context);
                smoothScroller.setTargetPosition(index);
                layoutManager.startSmoothScroll(smoothScroller);
            } else {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Snapping to start on both axes places the target at the top or left edge, where a default
     * LinearSmoothScroller stops once the item is fully visible.
     */
    public static class TopSmoothScroller extends LinearSmoothScroller {
        TopSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getHorizontalSnapPreference() {
            return SNAP_TO_START;
        }

        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }
    }
}
