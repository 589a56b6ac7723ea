/*
 * Binds a list of mixed items to fixed-width image tiles. The list is held as given, so the caller
 * notifies the adapter after changing it. A Bitmap item shows its image. Any other item shows no
 * image and gets one of two background colours by position parity.
 */
package com.dalmeren.component.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The frames along a timeline, one for every two seconds (200 px at the progress bar's 100 px a
 * second). A Bitmap item shows that frame; any other item (an audio slot) shows a plain tile.
 */
public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.ThumbHolder> {
    /**
     * The width is in pixels, not dp, so it stays in step with the bar's pixel scale on any screen
     * density.
     */
    private static final int THUMB_WIDTH = 200;
    private final Context context;
    private final List<Object> thumbs;

    public ThumbAdapter(Context context, List<Object> thumbs) {
        this.context = context;
        this.thumbs = thumbs;
    }

    @NonNull
    @Override
    public ThumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The width is fixed and the height fills the list's height.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(THUMB_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ThumbHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbHolder holder, int position) {
        Object item = thumbs.get(position);
        if (item instanceof Bitmap) {
            holder.imageView.setImageBitmap((Bitmap) item);
        } else {
            // Clears any bitmap left from the holder's last item, since holders are reused.
            holder.imageView.setImageDrawable(null);
            // Even positions take one colour and odd positions the other, so neighbouring slots
            // stand apart.
            holder.imageView.setBackgroundColor(position % 2 == 0 ? 0xFF5C6BC0 : 0xFF7986CB);
        }
    }

    @Override
    public int getItemCount() {
        return thumbs.size();
    }

    /**
     * Keeps the tile's ImageView so that binding needs no lookup.
     */
    static class ThumbHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ThumbHolder(@NonNull ImageView itemView) {
            super(itemView);
            imageView = itemView;
        }
    }
}
