package com.dalrivio.publik.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list that reports its scrolling: the start of a drag, each move, each new first visible item while
 * it moves, reaching either end of the list, and the end when it comes to rest.
 */
public class ParallaxRecyclerView extends RecyclerView {

    /** Each list listens to the moments it needs. */
    public interface ScrollStateListener {
        default void onScrollStart() {
        }

        default void onScrolled(int dx) {
        }

        default void onItemSelected(int position) {
        }

        /** The list was dragged against its start. */
        default void onScrollToStart() {
        }

        /** The list was dragged against its end. */
        default void onScrollToEnd() {
        }

        default void onScrollEnd() {
        }
    }

    private ScrollStateListener listener;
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
                    if (!canScrollHorizontally(-1) && !canScrollVertically(-1)) {
                        listener.onScrollToStart();
                    } else if (!canScrollHorizontally(1) && !canScrollVertically(1)) {
                        listener.onScrollToEnd();
                    }
                    listener.onScrollEnd();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (listener == null) {
                    return;
                }
                listener.onScrolled(dx);
                if (getScrollState() == SCROLL_STATE_IDLE || !(getLayoutManager() instanceof LinearLayoutManager)) {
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

    public void setListener(ScrollStateListener listener) {
        this.listener = listener;
    }
}
