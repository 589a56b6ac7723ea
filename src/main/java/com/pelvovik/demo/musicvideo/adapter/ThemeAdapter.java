/*
 * Shows one cover per TextPair, loading each pair's key through the given Glide RequestManager,
 * and tracks a single selected row. A click moves the selection and asks RecyclerView to rebind
 * the old and new rows so their selected state is redrawn. It then passes the row's TextPair and
 * position to the listener.
 */
package com.pelvovik.demo.musicvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;

import java.util.ArrayList;
import java.util.List;

import app.text.TextPair;

/**
 * The music video themes as cover images (each theme's key); the clicked theme is selected and
 * handed on with its position.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position, Object model);
    }

    private final Context context;
    private final RequestManager glide;
    private final List<TextPair> data = new ArrayList<>();
    /**
     * -1 means no theme is selected yet, so no row is drawn as selected.
     */
    private int selected = -1;
    private OnItemClickListener listener;

    public ThemeAdapter(Context context, RequestManager glide) {
        this.context = context;
        this.glide = glide;
    }

    /**
     * selected is left as it is, so the same index stays marked against the new list.
     */
    public void setData(ArrayList<TextPair> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_music_video_theme, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        glide.load(data.get(position).getKey()).into(holder.cover);
        // Set on every bind because holders are reused; without it a recycled view could keep
        // another row's highlight.
        holder.itemView.setSelected(position == selected);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos < 0) {
                return;
            }
            int old = selected;
            selected = pos;
            // The earlier row is rebound only when there was one; going from 2 to 5 rebinds rows 2
            // and 5, and clicking 5 again just rebinds row 5.
            if (old >= 0) {
                notifyItemChanged(old);
            }
            notifyItemChanged(pos);
            if (listener != null) {
                listener.onItemClick(pos, data.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;

        Holder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
        }
    }
}
