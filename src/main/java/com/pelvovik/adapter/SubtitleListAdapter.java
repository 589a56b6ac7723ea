/*
 * Shows a list of strings as one-character labels in a RecyclerView and tracks one selected row in
 * the inherited currentPosition. Each row gets a click listener when it is created, stored as the
 * row's tag. Binding refreshes that listener's index. A click on an unselected row moves the
 * selection, passes that row's string to itemClickListener and redraws all rows, and
 * updateSelectedItem replaces the selected row's string in place.
 */
package com.pelvovik.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;

import java.util.ArrayList;

import app.edit.callback.IndexedClickListener;

public class SubtitleListAdapter extends BaseRVAdapter<SubtitleListAdapter.SubtitleViewHolder> {
    private final ArrayList<String> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The caller's list is copied into the adapter's own list, so later changes to it do not reach
     * the adapter; null or an empty list leaves the adapter empty.
     */
    public void setItems(ArrayList<String> items1) {
        items.clear();
        if (items1 != null && items1.size() > 0) {
            items.addAll(items1);
        }
        notifyDataSetChanged();
    }

    public void updateSelectedItem(String item) {
        // With no selection (-1) or a stale index beyond the list, the update is ignored rather
        // than throwing from set.
        if (currentPosition < 0 || currentPosition >= items.size()) {
            return;
        }
        items.set(currentPosition, item);
        notifyDataSetChanged();
    }

    /**
     * The tag holds the listener created in onCreateViewHolder, and its index must be reset here
     * because recycled rows move between positions.
     */
    @Override
    public void onBindViewHolder(@NonNull SubtitleViewHolder holder, int position) {
        ((IndexedClickListener) holder.itemView.getTag()).setIndex(position);

        String text = items.get(position);
        // An empty or null string falls back to the 1-based position, so an empty entry at
        // position 0 shows "1".
        if (TextUtils.isEmpty(text)) {
            holder.nameView.setText(String.valueOf(position + 1));
        } else {
            // Only the first character is shown: "Hello" becomes "H".
            text = text.substring(0, 1);
            holder.nameView.setText(text);
        }
        holder.nameView.setSelected(position == currentPosition);
    }

    @NonNull
    @Override
    public SubtitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subtitle_list, parent, false);
        SubtitleViewHolder holder = new SubtitleViewHolder(rootView);
        IndexedClickListener listener = new IndexedClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // Tapping the row that is already selected does nothing: there is no callback and
                // no redraw.
                if (currentPosition == index) {
                    return;
                }
                currentPosition = index;
                itemClickListener.onItemUpdated(index, items.get(index));
                notifyDataSetChanged();
            }
        };
        rootView.setOnClickListener(listener);
        rootView.setTag(listener);
        return holder;
    }

    static class SubtitleViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;

        public SubtitleViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }
}
