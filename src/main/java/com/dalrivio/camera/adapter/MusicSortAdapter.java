/*
 * Shows music categories as an icon with a name under it, filled from ISortApi items. A tap on the
 * icon reports the row position and its item to the inherited listener. setItems replaces the
 * contents and sets the selected position, but binding itself does not read the selection.
 */
package com.dalrivio.camera.adapter;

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
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseRVAdapter;
import app.imageloader2.ImageLoader2;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;

public class MusicSortAdapter extends BaseRVAdapter<MusicSortAdapter.MusicSortViewHolder> {
    private Context context;
    private final ArrayList<ISortApi> items = new ArrayList<>();

    private final RequestManager requestManager;

    public MusicSortAdapter(RequestManager requestManager, Context context) {
        this.context = context;
        this.requestManager = requestManager;
    }

    /**
     * Reports both the index and the ISortApi at that index. The index comes from bind time, so
     * the list must not have shrunk since.
     */
    private void onItemClicked(int pos, View v) {
        if (listener != null) {
            listener.onValue(pos, items.get(pos));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies the given items into this adapter's own list, and null or empty input clears it. The
     * selected position is stored and every row is redrawn.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setItems(ArrayList<ISortApi> list, int position) {
        items.clear();
        if (list != null && list.size() > 0) {
            items.addAll(list);
        }
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MusicSortViewHolder viewHolder, int i) {
        viewHolder.nameView.setText(items.get(i).getName());
        ImageLoader2.loadCorner(requestManager, viewHolder.iconView, items.get(i).getIcon(), 0);
        // A new lambda is set on each bind, capturing this bind's index. Only the icon reacts to
        // taps, not the whole row.
        viewHolder.iconView.setOnClickListener(view -> onItemClicked(i, view));
    }

    @NonNull
    @Override
    public MusicSortViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vecamera_item_music_sort_layout, parent, false);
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
