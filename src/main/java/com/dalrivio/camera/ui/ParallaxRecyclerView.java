package com.dalrivio.camera.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list that reports its scrolling: the start of a drag, each new first visible item while it
 * moves, and the end when it comes to rest.
 */
public class ParallaxRecyclerView extends RecyclerView {

    public interface ScrollListener {
        void onScrollStart();

        void onItemSelected(int position);

        void onScrollEnd();
    }

    private ScrollListener listener;
    private int lastFirst = RecyclerView.NO_POSITION;

    public ParallaxRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public ParallaxRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (listener == null) {
                    return;
                }
                if (newState == SCROLL_STATE_DRAGGING) {
                    listener.onScrollStart();
                } else if (newState == SCROLL_STATE_IDLE) {
                    listener.onScrollEnd();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (listener == null || getScrollState() == SCROLL_STATE_IDLE
                        || !(getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                int first = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                if (first != RecyclerView.NO_POSITION && first != lastFirst) {
                    lastFirst = first;
                    listener.onItemSelected(first);
                }
            }
        });
    }

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }
}
