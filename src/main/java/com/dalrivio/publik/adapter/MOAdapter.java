/*
 * Keeps a copy of the areas and shows each one as a square icon, which the IconProvider picks by
 * style id and Glide loads. checkedPosition, inherited from the base adapter, marks one row by its
 * background. update, setChecked and taps all end in setCheckedPosition, which redraws the whole
 * list. The time lookups read the same list, and getItemTime places each row at its start.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.dalrivio.publik.utils.RecyclerAutoScroller;
import com.pelvovik.model.MOInfo;
import com.vecore.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The mosaic, blur and watermark areas of the OSD screen in a row, one icon each (the icon of its
 * style, from the provider); the checked one is framed and a tap reports it. It also tells which
 * areas cover a time.
 */
public class MOAdapter extends BaseRVAdapter<MOAdapter.MOHolder> implements RecyclerAutoScroller.ItemTimes {

    /**
     * Maps a style id to a drawable resource id, which is handed to Glide as the image to load.
     */
    public interface IconProvider {
        int getIcon(int styleId);
    }

    private final Context context;
    private final RequestManager requestManager;
    private final ArrayList<MOInfo> list = new ArrayList<>();
    /**
     * Null until set, and then no icon load starts; setting it redraws every row.
     */
    private IconProvider iconProvider;

    public MOAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
    }

    public void setIconProvider(IconProvider provider) {
        iconProvider = provider;
        notifyDataSetChanged();
    }

    /** Shows the areas, the one at checked checked (-1: none). */
    public void update(List<MOInfo> items, int checked) {
        list.clear();
        if (items != null) {
            list.addAll(items);
        }
        // The check is set after the list is replaced, so its redraw also covers the new list.
        setCheckedPosition(checked);
    }

    public void setCheckedPosition(int position) {
        // Not range-checked: a position past the list simply marks no row.
        checkedPosition = position;
        notifyDataSetChanged();
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    public void setChecked(MOInfo info) {
        int at = -1;
        // A null info ends the loop at once and gives -1, unchecking every row; ids are compared,
        // not references.
        for (int i = 0; info != null && i < list.size(); i++) {
            if (list.get(i).getId() == info.getId()) {
                at = i;
                break;
            }
        }
        setCheckedPosition(at);
    }

    /** The first area that covers the time (ms), or -1. */
    public int getPositionAt(int time) {
        for (int i = 0; i < list.size(); i++) {
            // Both ends count: with areas 0–2000 and 2000–4000, getPositionAt(2000) is 0 while
            // getCountAt(2000) is 2.
            if (list.get(i).getStart() <= time && time <= list.get(i).getEnd()) {
                return i;
            }
        }
        return -1;
    }

    /** How many areas cover the time (ms). */
    public int getCountAt(int time) {
        int count = 0;
        for (MOInfo info : list) {
            if (info.getStart() <= time && time <= info.getEnd()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getItemTime(int position) {
        return list.get(position).getStart();
    }

    @NonNull
    @Override
    public MOHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A 44 dp square with a 4 dp right margin; its 4 dp padding lets the checked background
        // show as a frame.
        ImageView image = new ImageView(context);
        int size = CoreUtils.dpToPixel(44);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
        lp.rightMargin = CoreUtils.dpToPixel(4);
        image.setLayoutParams(lp);
        int pad = CoreUtils.dpToPixel(4);
        image.setPadding(pad, pad, pad, pad);
        return new MOHolder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull MOHolder holder, int position) {
        MOInfo info = list.get(position);
        holder.image.setBackgroundColor(position == checkedPosition ? 0xFFFFD600 : 0x00000000);
        if (iconProvider != null) {
            requestManager.load(iconProvider.getIcon(info.getStyleId())).into(holder.image);
        }
        holder.image.setOnClickListener(v -> {
            // Uses the holder's position at tap time and ignores taps while it is -1 or past the
            // list; the check is set before the listener is called.
            int at = holder.getAdapterPosition();
            if (at >= 0 && at < list.size()) {
                setCheckedPosition(at);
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

    static class MOHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        MOHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
