/*
 * Lists directories with a thumbnail, name and size, marking at most one as selected.
 * setDirectories copies the entries into the adapter's own list and picks the initial selection by
 * name. Clicks go through an IndexedClickListener stored in each view's tag. It reports a new
 * selection, or, on the selected row, the pair -1 and null.
 */
package com.pelvovik.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.DirectoryInfo;
import com.vecore.base.cache.GalleryImageFetcher;

import java.util.ArrayList;

import app.edit.callback.IndexedClickListener;

public class DirectoryAdapter extends BaseRVAdapter<DirectoryAdapter.DirectoryViewHolder> {

    private final ArrayList<DirectoryInfo> directories = new ArrayList<>();
    private final GalleryImageFetcher imageFetcher;

    public DirectoryAdapter(GalleryImageFetcher fetcher) {
        imageFetcher = fetcher;
    }

    @Override
    public int getItemCount() {
        return directories.size();
    }

    /**
     * Set a list of folders
     */
    public void setDirectories(ArrayList<DirectoryInfo> inputs, String dirName) {
        this.directories.clear();
        // Reset first so that nothing is selected when no name matches.
        currentPosition = -1;

        if (inputs != null) {
            int length = inputs.size();
            for (int i = 0; i < length; i++) {
                DirectoryInfo info = inputs.get(i);
                // Only the first match is taken: names A, B, B with dirName B select index 1. An
                // empty or null dirName selects nothing.
                if (currentPosition == -1 && !TextUtils.isEmpty(dirName) && dirName.equals(info.getName())) {
                    currentPosition = i;
                }
                directories.add(info);
            }
        }

        notifyDataSetChanged();
    }

    public DirectoryInfo getDirectory(int position) {
        return directories.get(position);
    }

    @Override
    public void onBindViewHolder(DirectoryViewHolder holder, int position) {
        IndexedClickListener l = (IndexedClickListener) holder.itemView.getTag();
        l.setIndex(position);
        DirectoryInfo info = directories.get(position);
        imageFetcher.loadImage(info.getImage(), holder.thumbView);
        holder.nameView.setText(info.getName());
        holder.sizeView.setText(info.getSize());
        // The check mark shows only on currentPosition.
        holder.selectedView.setVisibility(currentPosition == position ? View.VISIBLE : View.GONE);
    }

    @NonNull
    @Override
    public DirectoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_directory, parent, false);
        IndexedClickListener l = new IndexedClickListener() {

            @Override
            protected void onSafeClick(View v) {
                // A new row becomes current and is reported; clicking the current row reports -1
                // and null and leaves currentPosition unchanged. Neither branch redraws rows here.
                if (currentPosition != index) {
                    currentPosition = index;
                    if (itemClickListener != null) {
                        itemClickListener.onItemUpdated(index, getDirectory(index));
                    }
                } else {
                    if (itemClickListener != null) {
                        itemClickListener.onItemUpdated(-1, null);
                    }
                }
            }
        };
        view.setOnClickListener(l);
        view.setTag(l);
        return new DirectoryViewHolder(view);
    }

    static class DirectoryViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        TextView nameView;
        TextView sizeView;
        ImageView selectedView;

        DirectoryViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.sdv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            sizeView = itemView.findViewById(R.id.tv_size);
            selectedView = itemView.findViewById(R.id.iv_selected);
        }
    }
}
