/*
 * Lists dialog options as text rows with a leading drawable, and reports a click on a different
 * row to itemClickListener. Each holder keeps one IndexedClickListener in its view tag.
 * onBindViewHolder updates that listener's index, so a recycled view reports the row it now shows.
 */
package com.pelvovik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.ui.SelectDialog;

import java.util.ArrayList;

import app.edit.callback.IndexedClickListener;

import app.media.TimeUtils;

/**
 * 选项适配器
 */
public class DialogOptionAdapter extends BaseRVAdapter<DialogOptionAdapter.OptionViewHolder> {
    private final ArrayList<SelectDialog.SelectOption> options = new ArrayList<>();

    @Override
    public int getItemCount() {
        return options.size();
    }

    public void setOptions(ArrayList<SelectDialog.SelectOption> inputs) {
        this.options.clear();
        if (inputs != null && inputs.size() > 0) {
            this.options.addAll(inputs);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        // The listener created in onCreateViewHolder is reused; only its index changes on each
        // bind.
        IndexedClickListener l = (IndexedClickListener) holder.itemView.getTag();
        l.setIndex(position);
        SelectDialog.SelectOption option = options.get(position);
        holder.textView.setText(option.name);
        // The drawable goes on the left side; the other three sides are cleared.
        holder.textView.setCompoundDrawables(option.drawable, null, null, null);
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_option, parent, false);
        OptionViewHolder holder = new OptionViewHolder(view);
        IndexedClickListener l = new IndexedClickListener() {

            @Override
            protected void onSafeClick(View v) {
                // Clicking the current row does nothing; a new row updates currentPosition,
                // reports the index with a null item, then redraws all rows.
                if (currentPosition != index) {
                    currentPosition = index;
                    itemClickListener.onItemUpdated(index, null);
                    notifyDataSetChanged();
                }
            }
        };
        holder.itemView.setOnClickListener(l);
        holder.itemView.setTag(l);
        return holder;
    }

    static class OptionViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        OptionViewHolder(View itemView) {
            super(itemView);
            textView = TimeUtils.findView(itemView, R.id.tv_select);
        }
    }
}
