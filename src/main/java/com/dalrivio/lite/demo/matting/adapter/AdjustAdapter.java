/*
 * Shows adjustment items as a name above a seek bar, mapping each item's value to a fraction of
 * the bar's maximum. Dragging writes the new value into the item and reports it with isFinish
 * false; releasing reports it again with isFinish true.
 */
package com.dalrivio.lite.demo.matting.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.lite.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.pelvovik.ui.ExtSeekBar2;

import adjust.AdjustItem;

import java.util.ArrayList;

public class AdjustAdapter extends BaseRVAdapter<AdjustAdapter.AdjustViewHolder> {
    private final ArrayList<AdjustItem> items = new ArrayList<>();
    private final AdjustListener listener;

    public AdjustAdapter(AdjustListener adjustListener) {
        this.listener = adjustListener;
    }

    /**
     * Upper-cases only the first character, so "contrast" becomes "Contrast"; a one-character
     * string is fully upper-cased, and null or empty input is returned unchanged.
     */
    private String capitalize(String s) {
        if (!TextUtils.isEmpty(s)) {
            if (s.length() > 1) {
                String first = s.substring(0, 1);
                String more = s.substring(1);
                return first.toUpperCase() + more;
            }

            return s.toUpperCase();
        }

        return s;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface AdjustListener {
        void onAdjustChanged(AdjustItem ob, boolean isFinish);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void replaceItems(ArrayList<AdjustItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull AdjustViewHolder holder, int position) {
        AdjustItem item = items.get(position);
        holder.label.setText(capitalize(item.getName()));
        // Example: a value of 0.5 on a bar whose maximum is 100 gives progress 50.
        holder.seekBar.setProgress((int) (item.getValue() * holder.seekBar.getMax()));
        // A new listener is set on every bind, so a recycled holder reports for the item it now
        // shows.
        holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check stops the setProgress call above from writing a rounded value
                // back into the item.
                if (fromUser) {
                    item.setValue(progress * 1f / seekBar.getMax());
                    listener.onAdjustChanged(item, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onAdjustChanged(item, true);
            }
        });
    }

    @NonNull
    @Override
    public AdjustViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.velite_item_adjust, parent, false);
        return new AdjustViewHolder(view);
    }

    static class AdjustViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        ExtSeekBar2 seekBar;

        AdjustViewHolder(View itemView) {
            super(itemView);

            label = itemView.findViewById(R.id.tvName);
            seekBar = itemView.findViewById(R.id.seekBar);
            seekBar.setProportion(100);
        }
    }
}
