/*
 * Shows gallery folders as thumbnails with a name and an image count, and reports a clicked folder
 * to itemClickListener. Each view keeps one IndexedClickListener in its tag, whose index is
 * refreshed on every bind so recycled views report the folder they now show.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.ImageItem;
import com.vecore.base.cache.GalleryImageFetcher;
import com.vecore.base.lib.ui.PreviewFrameLayout;

import java.util.List;

import app.edit.callback.IndexedClickListener;
import app.edit.callback.ImageSource;

public class DirAdapter extends BaseRVAdapter<DirAdapter.DirViewHolder> {
    private LayoutInflater inflater;
    private GalleryImageFetcher imageFetcher;

    /**
     * Held by reference, not copied; null counts as an empty list.
     */
    private List<ImageSource> dirs;

    public DirAdapter(Context context, List<ImageSource> dirs, GalleryImageFetcher imageFetcher) {
        this.inflater = LayoutInflater.from(context);
        this.dirs = dirs;
        this.imageFetcher = imageFetcher;
    }

    private ImageSource getDir(int pos) {
        return dirs.get(pos);
    }

    @Override
    public int getItemCount() {
        return dirs == null ? 0 : dirs.size();
    }

    @Override
    public void onBindViewHolder(DirViewHolder holder, int position) {
        IndexedClickListener l = (IndexedClickListener) holder.itemView.getTag();
        l.setIndex(position);
        ImageSource dir = getDir(position);
        holder.nameView.setText(dir.getTitle());

        List<ImageItem> images = dir.getImages();
        // A null image list counts as zero images, for both the count text and the thumbnail check
        // below.
        int imgSize = images != null ? images.size() : 0;
        holder.countView.setText(String.valueOf(imgSize));

        // The thumbnail is the folder's first image when that image is valid; an empty folder or
        // an invalid first image shows the failed-image drawable.
        if (imgSize > 0 && images.get(0).image.isValid()) {
            imageFetcher.loadImage(images.get(0).image, holder.thumbView);
        } else {
            holder.thumbView.setImageResource(R.drawable.gallery_image_failed);
        }
    }

    @NonNull
    @Override
    public DirViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_gallery_dir_layout, parent, false);
        IndexedClickListener l = new IndexedClickListener() {


            @Override
            protected void onSafeClick(View v) {
                // When enabled is false, clicking the selected folder again is ignored; otherwise
                // the selection moves, all rows redraw, and then the listener gets the folder.
                if (enabled || currentPosition != index) {
                    currentPosition = index;
                    notifyDataSetChanged();
                    if (itemClickListener != null)
                        itemClickListener.onItemUpdated(index, getDir(index));
                }
            }
        };
        view.setOnClickListener(l);
        view.setTag(l);
        return new DirViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    static class DirViewHolder extends RecyclerView.ViewHolder {
        PreviewFrameLayout previewFrame;
        ImageView thumbView;
        TextView nameView;
        TextView countView;

        DirViewHolder(View itemView) {
            super(itemView);
            previewFrame = itemView.findViewById(R.id.aspDir);
            // The frame is given an aspect ratio of 1.0.
            previewFrame.setAspectRatio(1.0d);
            thumbView = itemView.findViewById(R.id.ivPhotoListThumbnail);
            nameView = itemView.findViewById(R.id.tvDirName);
            countView = itemView.findViewById(R.id.tvDirNum);
        }
    }
}
