/*
 * Holds the slots of a template, each holding a ReplaceMedia that takes one MediaObject, and
 * tracks which slot is current. addMedia puts a pick into the current slot if it is empty,
 * otherwise into the first empty slot. It then moves current to the next empty slot, searching
 * forward and then from the start. Deleting empties a slot and makes it current, so the next pick
 * fills it again. A tap on a cover reports the slot index and its media, possibly null; a delete
 * reports -1 with null.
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

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.template.ReplaceMedia;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;

import java.util.ArrayList;

import app.edit.callback.IndexedCallback;

/**
 * The slots of a template at the bottom of the album: each slot takes one picked media. One empty
 * slot is current and takes the next pick; the delete mark empties a slot again. Taps report the
 * slot and its media; -1 reports a change of the filled slots.
 */
public class MediaCheckedTemplateAdapter extends RecyclerView.Adapter<MediaCheckedTemplateAdapter.SlotHolder> {

    private final Context context;
    private final RequestManager requestManager;
    /**
     * setData keeps the caller's list, not a copy, and getReplaceMediaList hands the same list
     * back.
     */
    private ArrayList<ReplaceMedia> slots = new ArrayList<>();
    private int currentPosition = -1;
    private IndexedCallback<MediaObject> listener;

    public MediaCheckedTemplateAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
    }

    public void setOnItemClickListener(IndexedCallback<MediaObject> listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<ReplaceMedia> list, int current) {
        // A null list is replaced by an empty one, so the count and binding code never see null.
        slots = list != null ? list : new ArrayList<>();
        currentPosition = current;
        notifyDataSetChanged();
    }

    public ArrayList<ReplaceMedia> getReplaceMediaList() {
        return slots;
    }

    public int getCheckedCount() {
        int count = 0;
        for (ReplaceMedia r : slots) {
            if (r.getMediaObject() != null) {
                count++;
            }
        }
        return count;
    }

    public ReplaceMedia getCurrentMedia() {
        return currentPosition >= 0 && currentPosition < slots.size() ? slots.get(currentPosition) : null;
    }

    public void selectItem(int position) {
        currentPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Puts the media into the current slot (or the first empty one) and makes the next empty slot
     * current. With needEditVideo a video longer than its slot is cut to the slot's length.
     *
     * @return the filled slot, or -1 when every slot is full
     */
    public int addMedia(MediaObject mediaObject, boolean needEditVideo) {
        int position = currentPosition;
        // The current slot is used only if it is in range and empty; otherwise the search starts
        // from the first slot.
        if (position < 0 || position >= slots.size() || slots.get(position).getMediaObject() != null) {
            position = nextEmpty(0);
        }
        if (position < 0) {
            return -1;
        }
        ReplaceMedia slot = slots.get(position);
        // The cut keeps the video's trim start: for a 5s slot and an 8s video trimmed from 2s, the
        // range becomes 2s to 7s. A slot duration of 0 or less means no cut.
        if (needEditVideo && mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE
                && slot.getDuration() > 0 && mediaObject.getDuration() > slot.getDuration()) {
            mediaObject.setTimeRange(mediaObject.getTrimStart(), mediaObject.getTrimStart() + slot.getDuration());
        }
        slot.setMediaObject(mediaObject);
        // Searches after the filled slot, then wraps: with four slots, filling slot 2 while slot 3
        // is full moves the search to the first empty slot from 0. With no empty slot left,
        // current becomes -1.
        currentPosition = nextEmpty(position + 1);
        if (currentPosition < 0) {
            currentPosition = nextEmpty(0);
        }
        notifyDataSetChanged();
        return position;
    }

    private int nextEmpty(int from) {
        for (int i = from; i < slots.size(); i++) {
            if (slots.get(i).getMediaObject() == null) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public SlotHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SlotHolder(LayoutInflater.from(context).inflate(R.layout.item_media_checked, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SlotHolder holder, int position) {
        ReplaceMedia slot = slots.get(position);
        MediaObject media = slot.getMediaObject();
        // Marks the current slot, the one the next pick will fill.
        holder.cover.setSelected(position == currentPosition);
        holder.number.setVisibility(View.VISIBLE);
        // Slot numbers start at 1 and are shown in the tv_time view of the shared item layout.
        holder.number.setText(String.valueOf(position + 1));
        if (media != null) {
            requestManager.load(media.getMediaPath()).into(holder.cover);
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            // An empty slot's image is cleared, so a recycled view does not keep another slot's
            // cover.
            holder.cover.setImageDrawable(null);
            holder.delete.setVisibility(View.GONE);
        }
        holder.cover.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            if (listener != null) {
                listener.onItemUpdated(index, slots.get(index).getMediaObject());
            }
        });
        holder.delete.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            // The emptied slot becomes current, so the next pick refills it.
            slots.get(index).setMediaObject(null);
            currentPosition = index;
            notifyDataSetChanged();
            if (listener != null) {
                listener.onItemUpdated(-1, null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return slots.size();
    }

    static class SlotHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final ImageView delete;
        final TextView number;

        SlotHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            delete = itemView.findViewById(R.id.iv_delete);
            number = itemView.findViewById(R.id.tv_time);
        }
    }
}
