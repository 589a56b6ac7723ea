/*
 * A horizontal row of twelve fixed colours, with exactly one index checked at a time. A tap moves
 * the check, redraws the old and the new cell, and passes the index and colour to the
 * IndexedCallback. The nested ColorHolder draws a cell's fill and border, and ColorGlobalAdapter
 * reuses it.
 */
package com.pelvovik.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;

import app.edit.callback.IndexedCallback;

/**
 * A row of paint colours with one checked; a tap checks the colour and reports it.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorHolder> {

    /**
     * Twelve ARGB colours starting with white and black; ColorGlobalAdapter copies this array too.
     */
    static final int[] COLORS = {Color.WHITE, Color.BLACK, 0xFFFF3B30, 0xFFFF9500, 0xFFFFCC00, 0xFF4CD964,
            0xFF5AC8FA, 0xFF007AFF, 0xFF5856D6, 0xFFFF2D55, 0xFF8E8E93, 0xFFA2845E};

    private final int[] colors;
    /**
     * Starts at 0, so the first colour, white, is checked before any tap.
     */
    private int checkedIndex;
    private IndexedCallback<Integer> listener;

    public ColorAdapter() {
        this.colors = COLORS;
    }

    public int getColor(int index) {
        return colors[index];
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    public void setOnItemClickListener(IndexedCallback<Integer> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
        // Cells here are always square: round is passed as false.
        holder.bind(colors[position], position == checkedIndex, false);
        holder.itemView.setOnClickListener(v -> {
            // Both the previously checked cell and the new one are redrawn, so only one border is
            // ever visible.
            int old = checkedIndex;
            // getAdapterPosition is read at tap time, not the position captured when the view was
            // bound.
            checkedIndex = holder.getAdapterPosition();
            notifyItemChanged(old);
            notifyItemChanged(checkedIndex);
            if (listener != null) {
                listener.onItemUpdated(checkedIndex, colors[checkedIndex]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    static class ColorHolder extends RecyclerView.ViewHolder {
        final View colorView;
        final View borderView;

        ColorHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.iv_color);
            borderView = itemView.findViewById(R.id.iv_border);
        }

        /** Fills the cell with the colour; the border shows only on the checked cell. */
        void bind(int color, boolean checked, boolean round) {
            GradientDrawable fill = new GradientDrawable();
            fill.setShape(round ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            fill.setColor(color);
            // A 1px grey outline keeps a white cell visible on a white background.
            fill.setStroke(1, Color.GRAY);
            colorView.setBackground(fill);
            borderView.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
