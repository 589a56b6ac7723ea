/*
 * Shows category entries with an icon and a name. Only the icon is clickable; a tap reports the
 * position and MenuItem to onItemClickListener. setItems replaces the contents and stores the
 * given checked position.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.dalrivio.publik.R;
import com.dalrivio.publik.model.MenuItem;

import java.util.ArrayList;
import java.util.List;

import app.imageloader2.ImageLoader2;

public class MusicSortAdapter extends BaseRVAdapter<MusicSortAdapter.SortViewHolder> {

    private Context context;
    private ArrayList<MenuItem> items = new ArrayList<>();
    private final RequestManager imageLoader;

    public MusicSortAdapter(Context context, RequestManager imageLoader) {
        this.imageLoader = imageLoader;
        this.context = context;
    }

    private MenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null or empty list leaves the adapter empty. selected is stored as given, without a range
     * check.
     */
    public void setItems(ArrayList<MenuItem> newItems, int selected) {
        items.clear();
        if (newItems != null && newItems.size() > 0) {
            items.addAll(newItems);
        }
        checkedPosition = selected;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SortViewHolder holder, final int position) {
        final MenuItem item = getItem(position);
        // Icons load through ImageLoader2 with the Glide RequestManager given to the constructor.
        ImageLoader2.loadImage(imageLoader, holder.iconView, item.getIcon());
        holder.nameView.setText(item.getMenu());
        // The lambda captures this bind's position; it is replaced on the next bind.
        holder.iconView.setOnClickListener(v -> onItemClick(position, v));
    }

    private void onItemClick(int position, View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(position, getItem(position));
        }
    }

    /**
     * A non-empty payload leaves the row as it is.
     */
    @Override
    public void onBindViewHolder(SortViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.vepub_music_sort_layout, parent, false);
        return new SortViewHolder(itemView);
    }

    class SortViewHolder extends RecyclerView.ViewHolder {
        private ShapeableImageView iconView;
        private TextView nameView;

        public SortViewHolder(View v) {
            super(v);
            iconView = (ShapeableImageView) v.findViewById(R.id.iv_icon);
            nameView = (TextView) v.findViewById(R.id.tv_name);
        }
    }
}
