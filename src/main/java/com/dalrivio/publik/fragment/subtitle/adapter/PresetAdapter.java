/*
 * A RecyclerView adapter that shows CommentInfo presets as images. A click reports the position
 * and preset through the inherited onItemClickListener. setPresets replaces the list and stores
 * the given position in checkedIndex. Binding does not read checkedIndex, so rows look the same
 * whether selected or not.
 */
package com.dalrivio.publik.fragment.subtitle.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;

import app.imageloader2.ImageLoader2;

import java.util.ArrayList;

import com.dalmeren.moments.CommentInfo;

public class PresetAdapter extends BaseRVAdapter<PresetAdapter.PresetViewHolder> {
    private final RequestManager glide;
    private final ArrayList<CommentInfo> presets = new ArrayList<>();

    public PresetAdapter(RequestManager glide) {
        this.glide = glide;
    }

    /**
     * getPreset returns null for an out-of-range position, and that null is passed on to the
     * listener unchanged.
     */
    private void onItemClick(int position, View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(position, getPreset(position));
        }
    }

    @Override
    public int getItemCount() {
        return presets.size();
    }

    /**
     * The annotation silences Android lint's warning about refreshing the whole list.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setPresets(ArrayList<CommentInfo> presets, int position) {
        this.presets.clear();
        // A null or empty argument leaves the adapter empty; the position is still stored.
        if (presets != null && presets.size() > 0) {
            this.presets.addAll(presets);
        }
        checkedIndex = position;
        notifyDataSetChanged();
    }

    /**
     * Bounds-checked lookup; it returns null instead of throwing.
     */
    public CommentInfo getPreset(int position) {
        if (position >= 0 && position < presets.size()) {
            return presets.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(PresetViewHolder holder, int nPos) {
        // Rows without a preset keep whatever image the recycled view held before.
        CommentInfo commentInfo = getPreset(nPos);
        if (commentInfo != null) {
            ImageLoader2.displayImage(glide,holder.image, commentInfo.getImage(), 1);
        }
        // The lambda captures this bind's position, so each rebind replaces the listener with one
        // for the current row.
        holder.itemView.setOnClickListener(view -> onItemClick(nPos, view));
    }

    @NonNull
    @Override
    public PresetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vepub_subtitle_item_preset, parent, false);
        return new PresetViewHolder(view);
    }

    static class PresetViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        PresetViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.sdv_src);
        }
    }
}
