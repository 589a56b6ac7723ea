/*
 * Shows music categories (ISortApi) as icon-and-name cells and reports the tapped category to the
 * item click listener. onCreateViewHolder picks a tablet or a phone layout by screen size.
 * updateItems replaces the whole list and the selected position in one step.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;

import app.imageloader2.ImageLoader2;

public class MusicSortAdapter extends BaseRVAdapter<MusicSortAdapter.MusicSortViewHolder> {
    private Context context;
    private final ArrayList<ISortApi> items = new ArrayList<>();
    private final RequestManager glideManager;

    public MusicSortAdapter(RequestManager glideManager, Context context) {
        this.context = context;
        this.glideManager = glideManager;
    }
    /**
     * Passes both the position and the item at that position, reading the list at click time.
     */
    private void onItemClick(int position, View v){
        if(itemClickListener != null){
            itemClickListener.onItemUpdated(position, items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null or empty list leaves the adapter empty. The position is stored as given, without a
     * range check.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void updateItems(ArrayList<ISortApi> items, int position) {
        this.items.clear();
        if(items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        this.currentPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MusicSortViewHolder holder, int position) {
        holder.nameView.setText(items.get(position).getName());
        ImageLoader2.loadUrlWithRadius(glideManager, holder.iconView, items.get(position).getIcon(), 0);
        // Only the icon is clickable, not the whole cell.
        holder.iconView.setOnClickListener(v -> onItemClick(position, v));
    }

    @NonNull
    @Override
    public MusicSortViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // The layout is chosen for each new holder, so all cells match as long as the screen class
        // stays the same.
        if(BaseRVAdapter.isLargeScreen(context)) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pad_sort_layout, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_sort_layout, parent, false);
        }
        return new MusicSortViewHolder(view);
    }

    static class MusicSortViewHolder extends RecyclerView.ViewHolder {
        private final ShapeableImageView iconView;
        private final TextView nameView;

        MusicSortViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.icon);
            nameView = view.findViewById(R.id.tv_name);
        }
    }
}
