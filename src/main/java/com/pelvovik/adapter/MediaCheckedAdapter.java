/*
 * Keeps the list of media the user picked and shows each as a thumbnail, with a length label for
 * videos unless albumOnly or singleType is set. A tap reports the item's position to
 * ItemActionListener. The delete mark removes the item from the list and then reports its old
 * index. Dragging reorders mediaList in place on every move, and one onMove report is sent when
 * the drag ends. getMediaList returns the live list, so callers see each add, delete and move.
 */
package com.pelvovik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.ItemTouchCallback;

/**
 * The picked media at the bottom of the album: a thumbnail each (with a video's length), a tap
 * opens it for editing, the delete mark removes it, a drag changes the order.
 */
public class MediaCheckedAdapter extends RecyclerView.Adapter<MediaCheckedAdapter.MediaHolder> implements ItemTouchCallback {

    /** Reports a tap on an item, a removal and a change of order. */
    public interface ItemActionListener {
        void onMove();

        void onDelete(int location);

        void onItemClick(int location);
    }

    private final RequestManager requestManager;
    /**
     * The adapter's list; getMediaList returns this same list, not a copy.
     */
    private final ArrayList<MediaObject> mediaList = new ArrayList<>();
    private ItemActionListener listener;
    private boolean albumOnly;
    private boolean singleType;

    public MediaCheckedAdapter(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public void setOnItemClickListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /** Album only: items are picked, not edited, so no length is shown on them. */
    public void setAlbumOnly(boolean albumOnly) {
        // Both flags only change what is shown, so every row is rebound.
        this.albumOnly = albumOnly;
        notifyDataSetChanged();
    }

    /** Single type: all items are of one kind, so the video mark is left out. */
    public void setSingleType(boolean singleType) {
        this.singleType = singleType;
        notifyDataSetChanged();
    }

    public void addMedia(MediaObject mediaObject) {
        mediaList.add(mediaObject);
        notifyItemInserted(mediaList.size() - 1);
    }

    public void replaceMedia(int index, MediaObject mediaObject) {
        // An index outside the list is ignored.
        if (index >= 0 && index < mediaList.size()) {
            mediaList.set(index, mediaObject);
            notifyItemChanged(index);
        }
    }

    public MediaObject getMedia(int index) {
        // Returns null instead of throwing for an index outside the list.
        return index >= 0 && index < mediaList.size() ? mediaList.get(index) : null;
    }

    public List<MediaObject> getMediaList() {
        return mediaList;
    }

    public void clearMedia() {
        mediaList.clear();
        notifyDataSetChanged();
    }

    /** Drops the items and the listener when the screen goes. */
    public void recycle() {
        // Clears the list without notifying the view.
        mediaList.clear();
        listener = null;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Remove then insert shifts the others: moving 0 to 2 in [A, B, C] gives [B, C, A].
        mediaList.add(toPosition, mediaList.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onBindItem(RecyclerView.ViewHolder holder, int position) {
    }

    /** The drag has ended: the new order is reported once. */
    @Override
    public void onItemClear(RecyclerView.ViewHolder holder) {
        if (listener != null) {
            listener.onMove();
        }
    }

    @Override
    public boolean isDragEnabled() {
        return true;
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public boolean canSwipe(int position) {
        return false;
    }

    @NonNull
    @Override
    public MediaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MediaHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_checked, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MediaHolder holder, int position) {
        MediaObject media = mediaList.get(position);
        requestManager.load(media.getMediaPath()).into(holder.cover);
        boolean video = media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE;
        // The length label appears only for a video when neither albumOnly nor singleType is set.
        if (video && !albumOnly && !singleType) {
            holder.duration.setVisibility(View.VISIBLE);
            holder.duration.setText(String.format(java.util.Locale.US, "%.1fs", media.getDuration()));
        } else {
            holder.duration.setVisibility(View.GONE);
        }
        holder.cover.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
        holder.delete.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            // A holder that is no longer bound has position -1, so the tap is ignored.
            if (index < 0) {
                return;
            }
            // The item is removed before the listener hears of it, so the listener sees the list
            // without it; the reported location is the old index.
            mediaList.remove(index);
            notifyItemRemoved(index);
            if (listener != null) {
                listener.onDelete(index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    static class MediaHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final ImageView delete;
        final TextView duration;

        MediaHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            delete = itemView.findViewById(R.id.iv_delete);
            duration = itemView.findViewById(R.id.tv_time);
        }
    }
}
