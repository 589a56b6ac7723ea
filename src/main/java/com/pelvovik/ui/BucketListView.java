package com.pelvovik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The media buckets' drop-down list: as tall as its rows, but no taller than half the screen (it
 * scrolls beyond that).
 */
public class BucketListView extends ListView {

    public BucketListView(Context context) {
        super(context);
    }

    public BucketListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = getResources().getDisplayMetrics().heightPixels / 2;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
