/*
 * Generic row adapter for items with an id and a start and end time; subclasses fill each row
 * through bind. setData replaces the list and then calls setChecked. setChecked stores the check
 * in the base adapter's checkedIndex, and also in lastCheck when it is a real row, then redraws
 * everything. Taps read the holder's current position, check that row and then report it. Several
 * methods under second names (addAll, updateAll, getIndexAt, getCountAt, setCheckedItem,
 * getChecked) run the same code as their pairs.
 */
package com.dalrivio.publik.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.utils.RecyclerAutoScroller;
import com.pelvovik.model.IPip;
import com.vecore.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The timed items of an editing panel (stickers, subtitles) in a row: the checked one is framed and
 * a tap checks it and reports it; the last checked one is remembered. It also tells which items
 * cover a time. Each row shows what {@link #bind} puts in it (a picture or a text).
 */
public abstract class PipListAdapter<E extends IPip> extends BaseRVAdapter<PipListAdapter.PipHolder>
        implements RecyclerAutoScroller.ItemTimes {

    /**
     * Protected so subclasses can read the items; this is the adapter's own copy, not the caller's
     * list.
     */
    protected final ArrayList<E> list = new ArrayList<>();
    /**
     * Only non-negative checks change it, so unchecking keeps the last real choice: check 3, then
     * -1, and getLastCheck still gives 3.
     */
    private int lastCheck = -1;

    /** Shows the items, the one at checked checked (-1: none). */
    public void setData(List<E> items, int checked) {
        list.clear();
        if (items != null) {
            list.addAll(items);
        }
        setChecked(checked);
    }

    public void addAll(List<E> items, int checked) {
        setData(items, checked);
    }

    public void updateAll(List<E> items, int checked) {
        setData(items, checked);
    }

    public void setChecked(int index) {
        if (index >= 0) {
            lastCheck = index;
        }
        // No range check: an index past the list marks no row but is still stored, and recorded in
        // lastCheck.
        checkedIndex = index;
        notifyDataSetChanged();
    }

    public int getChecked() {
        return checkedIndex;
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    /** The item checked last (-1: none yet). */
    public int getLastCheck() {
        return lastCheck;
    }

    public void checkItem(E item) {
        int at = -1;
        // A null item ends the loop at once and unchecks; items are matched by id.
        for (int i = 0; item != null && i < list.size(); i++) {
            if (list.get(i).getId() == item.getId()) {
                at = i;
                break;
            }
        }
        setChecked(at);
    }

    public void setCheckedItem(E item) {
        checkItem(item);
    }

    /** The first item that covers the time (ms), or -1. */
    public int indexAt(int time) {
        for (int i = 0; i < list.size(); i++) {
            // Both ends count: with items 500–1500 and 1000–2000, indexAt(1200) is 0 and
            // countAt(1200) is 2.
            if (list.get(i).getStart() <= time && time <= list.get(i).getEnd()) {
                return i;
            }
        }
        return -1;
    }

    public int getIndexAt(int time) {
        return indexAt(time);
    }

    /** How many items cover the time (ms). */
    public int countAt(int time) {
        int count = 0;
        for (E item : list) {
            if (item.getStart() <= time && time <= item.getEnd()) {
                count++;
            }
        }
        return count;
    }

    public int getCountAt(int time) {
        return countAt(time);
    }

    @Override
    public int getItemTime(int position) {
        // Each row is placed in time at its item's start (ms).
        return list.get(position).getStart();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /** Shows the item in its row. */
    protected abstract void bind(PipHolder holder, E item);

    @NonNull
    @Override
    public PipHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each row is a frame with an image and a text laid over each other, both 50 dp high. The
        // frame's width wraps its content, so a long text makes the row wider than the square
        // image.
        FrameLayout frame = new FrameLayout(parent.getContext());
        int size = CoreUtils.dpToPixel(50);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size);
        lp.rightMargin = CoreUtils.dpToPixel(4);
        frame.setLayoutParams(lp);
        int pad = CoreUtils.dpToPixel(2);
        frame.setPadding(pad, pad, pad, pad);
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        frame.addView(image, new FrameLayout.LayoutParams(size, size));
        TextView text = new TextView(parent.getContext());
        // White, centered, one-line text; bind decides what the image and the text show.
        text.setTextColor(0xFFFFFFFF);
        text.setGravity(Gravity.CENTER);
        text.setMaxLines(1);
        frame.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size));
        return new PipHolder(frame, image, text);
    }

    @Override
    public void onBindViewHolder(@NonNull PipHolder holder, int position) {
        // The frame's background shows through its 2 dp padding as the checked mark; other rows
        // are fully transparent.
        holder.itemView.setBackgroundColor(position == checkedIndex ? 0xFFFFD600 : 0x00000000);
        bind(holder, list.get(position));
        holder.itemView.setOnClickListener(v -> {
            // Uses the holder's position at tap time and ignores taps while it is -1 or past the
            // list; setChecked runs before the listener, so lastCheck is updated too.
            int at = holder.getAdapterPosition();
            if (at >= 0 && at < list.size()) {
                setChecked(at);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(at, list.get(at));
                }
            }
        });
    }

    public static class PipHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView text;

        PipHolder(View view, ImageView image, TextView text) {
            super(view);
            this.image = image;
            this.text = text;
        }
    }
}
