/*
 * Shows category tabs from TypeBean names, colouring the selected tab with the second color and
 * the rest with the first. Tapping another tab selects it, redraws the list and reports the tab;
 * setSelected moves the highlight without reporting.
 */
package com.dalrivio.lite.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.lite.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.model.bean.TypeBean;

import java.util.ArrayList;

public class SortAdapter extends BaseRVAdapter<SortAdapter.TypeViewHolder> {
    private final ArrayList<TypeBean> types = new ArrayList<>();
    /**
     * Hex strings for Color.parseColor: index 0 colours normal tabs and index 1 the selected one.
     */
    private String[] colors = new String[]{"#A3B0B9", "#FD4274"};

    public SortAdapter() {

    }

    /**
     * Falls back to the defaults unless exactly two colors are given; each must parse, or
     * Color.parseColor throws during bind.
     */
    public SortAdapter( String[] colors) {
        if( colors == null || colors.length != 2)
        {
            colors = new String[]{"#A3B0B9", "#FD4274"};
        }
        this.colors = colors;
    }

    @Override
    public int getItemCount() {
        return types.size();

    }

    @SuppressLint("NotifyDataSetChanged")
    public void setTypes(ArrayList<TypeBean> newMenu, int selected) {
        this.types.clear();
        if (newMenu != null && newMenu.size() > 0) {
            this.types.addAll(newMenu);
        }
        this.selectedPosition = selected;
        notifyDataSetChanged();
    }

    /** Highlights the tab at position without reporting a click. */
    @SuppressLint("NotifyDataSetChanged")
    public void setSelected(int position) {
        if (selectedPosition != position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * No bounds check, so an index outside the list throws.
     */
    public TypeBean getType(int index) {
        return types.get(index);
    }

    @Override
    public void onBindViewHolder(TypeViewHolder holder, int position) {
        // The listener was stored in the tag by onCreateViewHolder; only its position changes
        // here.
        ItemClickHolder holder1 = (ItemClickHolder) holder.itemView.getTag();
        holder1.setPosition(position);

        holder.label.setText(getType(position).getName());
        holder.label.setSelected(selectedPosition == position);
        if (selectedPosition == position) {
            holder.label.setTextColor(Color.parseColor(colors[1]));
        } else {
            holder.label.setTextColor(Color.parseColor(colors[0]));
        }
    }

    @NonNull
    @Override
    public TypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.velite_item_sort_layout, parent, false);
        // One listener per view, stored in the tag so that binds can update its position.
        SelectClickListener listener = new SelectClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new TypeViewHolder(view);
    }

    /**
     * Ignores taps on the tab that is already selected. The redraw is requested before the
     * listener runs, and the report is skipped when no listener is set.
     */
    class SelectClickListener extends ItemClickHolder {
        @Override
        public void onClick(View v) {
            if (selectedPosition != position) {
                selectedPosition = position;
                notifyDataSetChanged();
                if (itemClickListener != null)
                    itemClickListener.onItemClick(position, getType(position));
            }
        }
    }

    static class TypeViewHolder extends RecyclerView.ViewHolder {


        private final TextView label;

        TypeViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_name);
        }
    }
}
