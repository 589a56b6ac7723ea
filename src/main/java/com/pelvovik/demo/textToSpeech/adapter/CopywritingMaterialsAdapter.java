/*
 * Shows NetworkMediaItem materials as rows, with the name as title and the extra data as the text
 * line, and forwards clicks to one listener. updateData copies the given list, treating null as
 * empty, and redraws all rows. release empties the list and drops the listener, after which clicks
 * reach nothing.
 */
package com.pelvovik.demo.textToSpeech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;

import java.util.ArrayList;
import java.util.List;

import tts.NetworkMediaItem;

/**
 * Ready-made texts to dub: each row shows the material's title and the start of its text; a click
 * hands the material on with its position.
 */
public class CopywritingMaterialsAdapter extends RecyclerView.Adapter<CopywritingMaterialsAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position, Object item);
    }

    private final Context context;
    private RequestManager glide;
    /**
     * This is the adapter's own copy of the materials, so the rows change only through updateData
     * or release.
     */
    private final List<NetworkMediaItem> items = new ArrayList<>();
    private OnItemClickListener listener;

    public CopywritingMaterialsAdapter(Context context, RequestManager glide) {
        this.context = context;
        this.glide = glide;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void updateData(ArrayList<NetworkMediaItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void release() {
        items.clear();
        glide = null;
        listener = null;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.vemultitrack_item_tts_copywriting, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        NetworkMediaItem item = items.get(position);
        holder.name.setText(item.getName());
        holder.text.setText(item.getExtraData());
        holder.itemView.setOnClickListener(v -> {
            // The position is taken when clicked, not when bound, so a moved row reports its
            // current index. A negative one means the holder is unbound, and the click is ignored.
            int pos = holder.getAdapterPosition();
            if (pos >= 0 && listener != null) {
                listener.onItemClick(pos, items.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the two text views, looked up once per inflated row so binding does no lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            text = itemView.findViewById(R.id.tv_info);
        }
    }
}
