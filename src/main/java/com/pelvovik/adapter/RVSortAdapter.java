/*
 * Shows sort category names as text tabs and bolds the selected one. One click listener is created
 * for each holder and given the current position at every bind. A click on a different tab moves
 * the selection, rebinds the rows, then informs the item click listener.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;

import app.edit.callback.IndexedClickListener;

public class RVSortAdapter extends BaseRVAdapter<RVSortAdapter.RVSortViewHolder> {

    private final ArrayList<ISortApi> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * No range check, so a position outside the list throws.
     */
    public ISortApi getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(RVSortViewHolder holder, int position) {
        ((IndexedClickListener) holder.itemView.getTag()).setIndex(position);
        holder.nameView.setText(getItem(position).getName());
        holder.nameView.setSelected(currentPosition == position);

        // Both branches use size 14, so only the typeface marks the selection.
        if(currentPosition == position){
            holder.nameView.setTypeface(Typeface.DEFAULT_BOLD);
            holder.nameView.setTextSize(14);
        }else {
            holder.nameView.setTypeface(null);
            holder.nameView.setTextSize(14);
        }

    }

    @NonNull
    @Override
    public RVSortViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vemultitrack_item_sort_layout, parent, false);
        IndexedClickListener listener = new IndexedClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void onSafeClick(View v) {
                // Clicking the tab that is already selected is ignored. Rows are rebound before
                // the callback runs, so the bold state already shows the new tab, and the callback
                // receives null as the item.
                if(currentPosition != index){
                    currentPosition = index;
                    notifyDataSetChanged();
                    if(itemClickListener != null)
                        itemClickListener.onItemUpdated(index, null);
                }
            }
        };
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new RVSortViewHolder(view);
    }

    static class RVSortViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;

        RVSortViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_name);
        }
    }
}
