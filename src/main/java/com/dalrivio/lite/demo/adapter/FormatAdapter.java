/*
 * Shows a list of names as centred text rows, with the checked row drawn in amber and the others
 * in light grey. setData replaces the names and the checked index together. A tap moves the check
 * to the tapped row, redraws every row and then passes the row's index and name to the click
 * listener inherited from BaseRVAdapter.
 */
package com.dalrivio.lite.demo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.adapter.BaseRVAdapter;

import java.util.ArrayList;
import java.util.List;

/** The transcode screen's output formats: one text row each, the checked one highlighted. */
public class FormatAdapter extends BaseRVAdapter<FormatAdapter.Holder> {

    private final Context context;
    private final List<String> names = new ArrayList<>();

    public FormatAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<String> list, int checked) {
        names.clear();
        names.addAll(list);
        // No range check is made: an index that matches no position, such as -1, leaves every row
        // grey.
        checkedIndex = checked;
        notifyDataSetChanged();
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // Converts 12 dp to pixels: at density 2 this gives 24 px at the sides and 12 px at the
        // top and bottom.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setGravity(Gravity.CENTER);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TextView view = (TextView) holder.itemView;
        view.setText(names.get(position));
        boolean checked = position == checkedIndex;
        view.setSelected(checked);
        view.setTextColor(checked ? Color.rgb(255, 183, 0) : Color.LTGRAY);
        view.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind time, because rows may
            // have moved since. NO_POSITION means the row is no longer laid out for this data.
            int index = holder.getAdapterPosition();
            if (index == RecyclerView.NO_POSITION) {
                return;
            }
            checkedIndex = index;
            // Every row is redrawn so the previously checked row also loses its highlight.
            notifyDataSetChanged();
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(index, names.get(index));
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }
}
