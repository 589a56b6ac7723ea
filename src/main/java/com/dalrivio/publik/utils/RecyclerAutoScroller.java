package com.dalrivio.publik.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns a drag of a timeline list into a time: while the user scrolls the list, the item at its
 * centre gives the time (ms) that the listener receives. The adapter tells the time of each item
 * by implementing {@link ItemTimes}; a list whose adapter doesn't report nothing.
 */
public class RecyclerAutoScroller {

    /** The start time (ms) of the item at a position of a timeline list. */
    public interface ItemTimes {
        int getItemTime(int position);
    }

    public interface OnProgressListener {
        void onProgress(int progress);
    }

    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final RecyclerView.Adapter<?> adapter;
    private final OnProgressListener listener;
    private boolean byUser;
    private int lastPosition = RecyclerView.NO_POSITION;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                byUser = true;
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                byUser = false;
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            if (byUser) {
                reportCentre();
            }
        }
    };

    public RecyclerAutoScroller(RecyclerView recyclerView, LinearLayoutManager layoutManager,
                                RecyclerView.Adapter<?> adapter, OnProgressListener listener) {
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
        this.adapter = adapter;
        this.listener = listener;
    }

    public void start() {
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void stop() {
        recyclerView.removeOnScrollListener(scrollListener);
        byUser = false;
    }

    public void attach() {
        start();
    }

    public void detach() {
        stop();
    }

    /** Reports the time of the item nearest the list's centre, when it changed. */
    void reportCentre() {
        if (!(adapter instanceof ItemTimes) || listener == null) {
            return;
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            return;
        }
        int position = first + (last - first) / 2;
        if (position != lastPosition && position < adapter.getItemCount()) {
            lastPosition = position;
            listener.onProgress(((ItemTimes) adapter).getItemTime(position));
        }
    }
}
