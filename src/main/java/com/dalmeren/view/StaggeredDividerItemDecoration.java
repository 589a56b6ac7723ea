/*
 * Gives each item left, right and bottom offsets from its column so that every gap between
 * columns, and both outer edges, come out equal.
 */
package com.dalmeren.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Even gaps of interval dp between the columns of a staggered grid of spanCount columns and
 * below each item; the outer edges keep the same gap.
 */
public class StaggeredDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int interval;
    private final int spanCount;

    public StaggeredDividerItemDecoration(Context context, float interval, int spanCount) {
        // Converts dp to pixels, rounded to the nearest pixel.
        this.interval = (int) (interval * context.getResources().getDisplayMetrics().density + 0.5f);
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int column = 0;
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        } else {
            // Outside a staggered grid the column comes from the position; a view with no adapter
            // position (negative) gets column 0.
            int position = parent.getChildAdapterPosition(view);
            column = position < 0 ? 0 : position % spanCount;
        }
        // Example: 12 px and two columns give column 0 left 12 and right 6, and column 1 left 6
        // and right 12, so every gap is 12.
        outRect.left = interval - column * interval / spanCount;
        outRect.right = (column + 1) * interval / spanCount;
        outRect.bottom = interval;
    }
}
