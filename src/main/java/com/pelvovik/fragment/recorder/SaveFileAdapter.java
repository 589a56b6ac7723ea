/*
 * Shows saved file paths as a RecyclerView of thumbnails, each with a delete icon. setFiles
 * replaces the list and redraws it. onCreateViewHolder gives each item view one
 * IndexedClickListener and stores it as the view's tag, so onBindViewHolder only has to move its
 * index on rebind. A tap on an item reports it through SaveListener.onSelect, and a tap on the
 * delete icon reports SaveListener.onDelete; the adapter itself removes nothing.
 */
package com.pelvovik.fragment.recorder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;

import app.edit.callback.IndexedClickListener;
import app.imageloader2.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class SaveFileAdapter extends BaseRVAdapter<SaveFileAdapter.FileViewHolder> {

    private SaveListener saveListener;

    private RequestManager requestManager;

    public SaveFileAdapter(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    private final ArrayList<String> files = new ArrayList<>();

    /**
     * A null or empty argument leaves the list empty. The entries are copied in, so later changes
     * to the caller's list do not show here until setFiles is called again.
     */
    public void setFiles(final List<String> files) {
        this.files.clear();
        if (files != null && files.size() > 0) {
            this.files.addAll(files);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        // The tag is set in onCreateViewHolder, so every holder this adapter creates carries its
        // listener, and rebinding only updates the index it reports.
        IndexedClickListener indexedClickListener = (IndexedClickListener) holder.itemView.getTag();
        indexedClickListener.setIndex(position);

        String file = files.get(position);
        loadCover(holder.coverView, file);

        // The position is captured when the item is bound. It stays correct because setFiles
        // notifies a full data change, which rebinds every visible item.
        holder.deleteView.setOnClickListener(v -> onItemDelete(position, v));
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recorder_save, parent, false);

        IndexedClickListener clickListener = new IndexedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // index is the position bound to this item view
                if (currentPosition != index) {
                    // A full refresh redraws both the previously selected item and the new one.
                    // Tapping the item that is already selected does nothing and does not notify
                    // the listener.
                    currentPosition = index;
                    notifyDataSetChanged();

                    if (saveListener != null) {
                        saveListener.onSelect(index);
                    }
                }
            }
        };
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);
        return new FileViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public void setSaveListener(SaveListener saveListener) {
        this.saveListener = saveListener;
    }

    public interface SaveListener {
        void onSelect(int position);

        void onDelete(int position);
    }

    private void onItemDelete(int position, View view) {
        if (saveListener != null) {
            saveListener.onDelete(position);
        }
    }

    /**
     * The file path is passed to ImageLoader2 as the image source, together with the fixed size
     * and option values shown.
     */
    private void loadCover(ImageView view, String file) {
        ImageLoader2.loadUrlWithOptions(requestManager, view, file, true,
                150, 150, 10, R.drawable.ve_default);
    }

    static class FileViewHolder extends RecyclerView.ViewHolder {

        ImageView coverView, deleteView;

        FileViewHolder(View itemView) {
            super(itemView);

            coverView = itemView.findViewById(R.id.iv_cover);
            deleteView = itemView.findViewById(R.id.iv_delete);
        }
    }
}
