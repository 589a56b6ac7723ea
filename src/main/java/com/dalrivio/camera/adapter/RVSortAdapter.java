/*
 * Presents sort categories as text-only tabs, with the selected tab in bold and marked as
 * selected. setItems, setChecked and selectById change selectedPosition and redraw the list. Taps
 * go through the separate RVSortClickListener, which is attached to each row as its tag and given
 * the row position on every bind.
 */
package com.dalrivio.camera.adapter;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseRVAdapter;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;
import java.util.List;

public class RVSortAdapter extends BaseRVAdapter<RVSortAdapter.RVSortViewHolder> {
    private final ArrayList<ISortApi> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<ISortApi> list, int position) {
        items.clear();
        if (list != null && list.size() > 0) {
            items.addAll(list);
        }
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * A position outside 0 to size-1 returns null rather than throwing.
     */
    public ISortApi getItemOrNull(int pos) {
        if (pos >= 0 && pos < items.size()) {
            return items.get(pos);
        }
        return null;
    }

    /**
     * Throws IndexOutOfBoundsException for an invalid position. Callers must range-check it or use
     * getItemOrNull.
     */
    public ISortApi getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public void onBindViewHolder(RVSortViewHolder viewHolder, int i) {
        ((RVSortClickListener) viewHolder.itemView.getTag()).setPosition(i);
        viewHolder.nameView.setText(getItem(i).getName());
        // Both branches set 14 as the text size, so only the typeface and the selected state tell
        // the chosen tab apart.
        viewHolder.nameView.setSelected(selectedPosition == i);
        if (selectedPosition == i) {
            //选中
            viewHolder.nameView.setTypeface(Typeface.DEFAULT_BOLD);
            viewHolder.nameView.setTextSize(14);
        } else {
            viewHolder.nameView.setTypeface(null);
            viewHolder.nameView.setTextSize(14);
        }
    }

    @NonNull
    @Override
    public RVSortViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vecamera_item_sort_layout_2, parent, false);
        RVSortClickListener clickListener = new RVSortClickListener(this);
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);
        return new RVSortViewHolder(view);
    }

    /** The sort list's check is its selection. */
    @Override
    public void setChecked(int position) {
        setSelectedPosition(position);
    }

    /**
     * Reports the same value that setChecked writes, keeping the checked and selected state as one
     * field.
     */
    @Override
    public int getCheckedPosition() {
        return selectedPosition;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void selectById(String id) {
        // A null or empty id changes nothing and redraws nothing. If no item matches, the old
        // selection stays but the list is still redrawn.
        if (!TextUtils.isEmpty(id)) {
            for (int i = 0; i < items.size(); i++) {
                if (id.equals(items.get(i).getId())) {
                    selectedPosition = i;
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    static class RVSortViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;

        RVSortViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_name);
        }
    }
}
