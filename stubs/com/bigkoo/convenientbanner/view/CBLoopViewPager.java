// Stand-in for com.bigkoo.convenientbanner.view.CBLoopViewPager (ConvenientBanner 2.x, not served by a
// registry): the banner's pager is a RecyclerView whose adapter repeats its pages.
package com.bigkoo.convenientbanner.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class CBLoopViewPager extends RecyclerView {
    public CBLoopViewPager(Context context) {
        super(context);
    }

    public CBLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
