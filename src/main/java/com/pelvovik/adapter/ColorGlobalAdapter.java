package com.pelvovik.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.pelvovik.R;

/**
 * Grid of the app's colours. With showNone, position 0 is a "no colour" cell (colour 0) before
 * the palette; round draws the cells as circles.
 */
public class ColorGlobalAdapter extends BaseRVAdapter<ColorAdapter.ColorHolder> {

    private final boolean round;
    private final int[] colors;

    public ColorGlobalAdapter(boolean round, boolean showNone) {
        this.round = round;
        int offset = showNone ? 1 : 0;
        colors = new int[ColorAdapter.COLORS.length + offset];
        System.arraycopy(ColorAdapter.COLORS, 0, colors, offset, ColorAdapter.COLORS.length);
    }

    public int getColorAt(int position) {
        return colors[position];
    }

    /** Checks the cell of the given colour, or none when the palette does not hold it. */
    public void selectColor(int color) {
        int position = -1;
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                position = i;
                break;
            }
        }
        setCurrentPosition(position);
    }

    @NonNull
    @Override
    public ColorAdapter.ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorAdapter.ColorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ColorAdapter.ColorHolder holder, int position) {
        holder.bind(colors[position], position == currentPosition, round);
        holder.itemView.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            setCurrentPosition(index);
            if (itemClickListener != null) {
                itemClickListener.onItemUpdated(index, colors[index]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }
}
