/*
 * Shows a list of InscriptionItem rows, each with a name, details text, a use button and a
 * dropdown button. Taps on the two buttons are not handled here. They go to the itemClickListener
 * inherited from BaseRVAdapter as onItemUpdated with a command code (-1 for use, -3 for more) and
 * the bound item.
 */
package com.pelvovik.demo.text.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;

import java.util.ArrayList;

import model.InscriptionItem;

public class InscriptionAdapter extends BaseRVAdapter<InscriptionAdapter.ItemViewHolder> {

    /**
     * Starts empty, so getItemCount returns 0 before setItems is called. setItems replaces this
     * reference, so it must not be given null.
     */
    private ArrayList<InscriptionItem> items = new ArrayList<>();

    public InscriptionAdapter(Context context) {
    }

    /**
     * When no listener is registered the tap is dropped; the same holds for onMoreClicked.
     */
    private void onUseClicked(InscriptionItem item, View v) {
        if (null != itemClickListener) {
            itemClickListener.onItemUpdated(-1, item);
        }
    }

    private void onMoreClicked(InscriptionItem item, View v) {
        if (null != itemClickListener) {
            itemClickListener.onItemUpdated(-3, item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        InscriptionItem item = items.get(position);

        holder.nameView.setText(item.getName());
        holder.detailsView.setText(item.getDetails());
        // Listeners are set again on every bind because holders are reused. Each lambda captures
        // the item bound now, so a tap reports this row's current item, not one from an earlier
        // bind.
        holder.useView.setOnClickListener(v -> onUseClicked(item, v));
        holder.dropdownView.setOnClickListener(v -> onMoreClicked(item, v));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tts_item_text_layout, parent, false));
    }

    public void setItems(ArrayList<InscriptionItem> items) {
        this.items = items;
        // The whole list is redrawn, since the replaced list may differ in any row.
        notifyDataSetChanged();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView detailsView;
        View dropdownView;
        View useView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_anchor_name);
            detailsView = itemView.findViewById(R.id.tv_anchor_details);
            dropdownView = itemView.findViewById(R.id.iv_dropdown);
            useView = itemView.findViewById(R.id.tv_use);
        }
    }
}
