/*
 * Holds a list of gallery items that grows page by page through updateData. Each item is bound to
 * a row whose thumbnail comes from the gallery image fetcher. Only a video adapter fills in a
 * duration. A tap goes straight to the base adapter's click listener with the GalleryMedia itself.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.R;
import com.dalrivio.publik.model.GalleryMedia;
import com.dalrivio.publik.utils.TimeUtils;
import com.vecore.base.cache.GalleryImageFetcher;
import com.vecore.base.gallery.IVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media as a list of thumbnails (with their length when they are videos); a tap hands the
 * item to the click listener.
 */
public class GalleryAdapter extends BaseRVAdapter<GalleryAdapter.MediaHolder> {
    private final Context context;
    /**
     * Whether this list is of videos; it decides if the duration text is filled.
     */
    private final boolean video;
    private final GalleryImageFetcher imageFetcher;
    private final List<GalleryMedia> items = new ArrayList<>();

    public GalleryAdapter(Context context, boolean video, GalleryImageFetcher imageFetcher) {
        this.context = context;
        this.video = video;
        this.imageFetcher = imageFetcher;
    }

    /** Replaces the items (clear) or adds them after those shown. */
    public void updateData(boolean clear, List<GalleryMedia> list) {
        // With clear false the list is appended: a second page of 30 after 30 shown gives 60 rows.
        if (clear) {
            items.clear();
        }
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public MediaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MediaHolder(LayoutInflater.from(context).inflate(R.layout.vepub_item_video_select, parent, false));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull MediaHolder holder, int position) {
        GalleryMedia media = items.get(position);
        imageFetcher.loadImage(media.item, holder.thumb);
        // The duration is shown only when the adapter is for video and the item really is an
        // IVideo. Otherwise the text is emptied, which also wipes a recycled row's old duration.
        holder.duration.setText(video && media.item instanceof IVideo
                ? TimeUtils.formatDuration(((IVideo) media.item).getDuration()) : "");
        // The layout's selection mark is not used by this adapter, so every bind hides it.
        holder.select.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position, media);
            }
        });
    }

    static class MediaHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView duration;
        final View select;

        MediaHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.ivVideoThumb);
            duration = view.findViewById(R.id.tvVideoDuration);
            select = view.findViewById(R.id.tvVideoSelect);
        }
    }
}
