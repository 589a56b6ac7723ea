/*
 * Renders a row of aspect-ratio options from two parallel lists of resource ids: background
 * drawables and string labels. The selected label is tinted orange. A click sets the selection,
 * notifies a separate IndexedCallback and rebinds all rows.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;

import java.util.ArrayList;

import app.edit.callback.IndexedCallback;

public class ProportionAdapter extends BaseRVAdapter<ProportionAdapter.ViewHolder> {

    private int normalColor;
    private int selectedColor;
    private ArrayList<Integer> backgroundIds = new ArrayList<>();
    private ArrayList<Integer> textIds = new ArrayList<>();
    private IndexedCallback itemClickListener2;

    /**
     * Keeps the caller's lists by reference, so later edits by the caller change what is shown.
     * textIds needs at least as many entries as backgroundIds, because the item count comes from
     * backgroundIds alone.
     */
    public ProportionAdapter(Context context, ArrayList<Integer> backgroundIds, ArrayList<Integer> textIds) {

        this.backgroundIds.clear();
        this.textIds.clear();

        this.backgroundIds = backgroundIds;
        this.textIds = textIds;

        // Both colors are resolved once, so binding only switches between two ints.
        normalColor = ContextCompat.getColor(context, R.color.pad_btn_text_color);
        selectedColor = ContextCompat.getColor(context, R.color.main_orange);
    }
    /**
     * The callback receives null as the item, so only the position carries meaning.
     */
    private void onItemClick(int position, View v) {
        this.currentPosition = position;
        if (itemClickListener2 != null)
            itemClickListener2.onItemUpdated(position, null);
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return backgroundIds.size();
    }

    /**
     * Stores the listener in its own field, so clicks in this adapter go to itemClickListener2
     * instead of the base listener.
     */
    @Override
    public void setOnItemClickListener(IndexedCallback listener) {
        this.itemClickListener2 = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.iconView.setBackgroundResource(backgroundIds.get(position));
        holder.nameView.setText(textIds.get(position));
        holder.iconView.setSelected(currentPosition == position);
        holder.nameView.setTextColor(currentPosition == position ? selectedColor : normalColor);
        // Only the icon is clickable.
        holder.iconView.setOnClickListener(v -> onItemClick(position, v));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_proportion, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.name);
        }
    }
}
