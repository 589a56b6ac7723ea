/*
 * Keeps its own copy of the collages and draws each one as a square thumbnail. The checked
 * position is marked by a background color that shows around the picture. Every change of data or
 * check ends in setCheckedIndex, which refreshes the count hint, the "n/total" title and the whole
 * list. A tap checks the tapped row first and then reports it to the click listener. The time
 * lookups read the same list, so they answer for what is shown now.
 */
package com.dalrivio.publik.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.dalrivio.publik.utils.RecyclerAutoScroller;
import com.pelvovik.model.CollageInfo;
import com.vecore.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The collages (pictures-in-picture) of the collage screen in a row of thumbnails: the checked one
 * is framed, a tap reports it; the hint tells how many there are and the title which one is
 * checked. It also tells which collages cover a time.
 */
public class CollageAdapter extends BaseRVAdapter<CollageAdapter.CollageHolder> implements RecyclerAutoScroller.ItemTimes {

    /**
     * Glide loader for the thumbnails; its clear() is used so a recycled row drops an earlier
     * collage's picture.
     */
    private final RequestManager requestManager;
    private final TextView addedHint;
    /**
     * Set after construction, so updateTexts checks it for null; setTitleView fills it at once.
     */
    private TextView titleView;
    private final ArrayList<CollageInfo> list = new ArrayList<>();

    public CollageAdapter(RequestManager requestManager, TextView addedHint, List<CollageInfo> collages) {
        this.requestManager = requestManager;
        this.addedHint = addedHint;
        // A null list leaves the adapter empty instead of failing.
        if (collages != null) {
            list.addAll(collages);
        }
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
        updateTexts();
    }

    /** Shows the collages, with the one at checkedIndex checked (-1: none). */
    public void addAll(List<CollageInfo> collages, int checkedIndex) {
        list.clear();
        if (collages != null) {
            list.addAll(collages);
        }
        // Setting the check also refreshes both texts and redraws the list, so no separate notify
        // is needed here.
        setCheckedIndex(checkedIndex);
    }

    public void update(List<CollageInfo> collages, int checkedIndex) {
        addAll(collages, checkedIndex);
    }

    public void setCheckedIndex(int index) {
        // checkedIndex is inherited from the base adapter and is not range-checked here; an index
        // outside the list checks no row and blanks the title.
        checkedIndex = index;
        updateTexts();
        notifyDataSetChanged();
    }

    public void setCheckedItem(CollageInfo collage) {
        setCheckedIndex(indexOf(collage));
    }

    public void setCurrent(CollageInfo collage) {
        setCheckedItem(collage);
    }

    private int indexOf(CollageInfo collage) {
        if (collage != null) {
            for (int i = 0; i < list.size(); i++) {
                // Rows are matched by id, not by reference, so an equal collage held elsewhere
                // still finds its row; a null or unknown collage gives -1, which unchecks.
                if (list.get(i).getId() == collage.getId()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** How many collages cover the time (ms). */
    public int getCountAt(int time) {
        int count = 0;
        for (CollageInfo info : list) {
            // Both ends count: with collages 1000–3000 and 3000–5000, getCountAt(3000) is 2, while
            // getIndexAt(3000) gives 0, the earlier one in list order.
            if (info.getStart() <= time && time <= info.getEnd()) {
                count++;
            }
        }
        return count;
    }

    /** The first collage that covers the time (ms), or -1. */
    public int getIndexAt(int time) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getStart() <= time && time <= list.get(i).getEnd()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemTime(int position) {
        // Places each row in time at its collage's start (ms).
        return list.get(position).getStart();
    }

    private void updateTexts() {
        if (addedHint != null) {
            addedHint.setText(String.valueOf(list.size()));
        }
        if (titleView != null) {
            // The title is 1-based: checkedIndex 2 of 5 collages reads "3/5"; -1 or an index past
            // the end leaves it empty.
            titleView.setText(checkedIndex >= 0 && checkedIndex < list.size()
                    ? (checkedIndex + 1) + "/" + list.size() : "");
        }
    }

    @NonNull
    @Override
    public CollageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        int size = CoreUtils.dpToPixel(50);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
        lp.rightMargin = CoreUtils.dpToPixel(4);
        image.setLayoutParams(lp);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int pad = CoreUtils.dpToPixel(2);
        image.setPadding(pad, pad, pad, pad);
        return new CollageHolder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull CollageHolder holder, int position) {
        CollageInfo info = list.get(position);
        // The checked row's background shows through the 2 dp padding as its frame; other rows get
        // a fully transparent color (alpha 0).
        holder.image.setBackgroundColor(position == checkedIndex ? 0xFFFFD600 : 0x00000000);
        // Falls back from the thumbnail path to the media's own path; with neither, Glide's load
        // is cleared and the image emptied so the recycled view shows nothing old.
        String thumb = info.getThumbPath() != null ? info.getThumbPath()
                : info.getMediaObject() != null ? info.getMediaObject().getMediaPath() : null;
        if (thumb != null) {
            requestManager.load(thumb).into(holder.image);
        } else {
            requestManager.clear(holder.image);
            holder.image.setImageDrawable(null);
        }
        holder.image.setOnClickListener(v -> {
            // Reads the holder's position at tap time, not the bound one, and ignores taps while
            // it is -1 or past the list.
            int at = holder.getAdapterPosition();
            if (at >= 0 && at < list.size()) {
                // The check and texts are updated before the listener is called, so the listener
                // already sees the new checked index.
                setCheckedIndex(at);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(at, list.get(at));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class CollageHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        CollageHolder(View view) {
            super(view);
            image = (ImageView) view;
        }
    }
}
