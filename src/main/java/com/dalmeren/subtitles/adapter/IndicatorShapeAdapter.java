/*
 * Shows shape options as a grid of icons. Each icon loads through Glide, and the row background
 * switches between a focused and a plain rounded shape according to the item's selected flag.
 * Tapping a row sends the bound position and item to the listener set through
 * setItemClickListener. The adapter never changes the selection; the caller updates the items'
 * flags and refreshes the list.
 */
package com.dalmeren.subtitles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.List;

import app.editor.model.IconOptionItem;

public class IndicatorShapeAdapter extends RecyclerView.Adapter<IndicatorShapeAdapter.ShapeViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<IconOptionItem> shapes;

    private ItemClickListener listener;

    public IndicatorShapeAdapter(Context context, List<IconOptionItem> shapes){
        this.context = context;
        this.shapes = shapes;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty grid.
        return shapes == null ? 0 : shapes.size();

    }

    @NonNull
    @Override
    public ShapeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate( R.layout.layout_setting_grid_indicator_shape, parent, false);
        return new ShapeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShapeViewHolder holder, int position) {
        final IconOptionItem shape = shapes.get(position);

        // Glide loads the drawable resource asynchronously into the recycled ImageView, replacing
        // any request an earlier bind left pending on it.
        com.bumptech.glide.Glide.with(context).load(shape.getIconResId()).into(holder.imageView);
        // Both branches set a background, so a recycled row never keeps the focused look of the
        // item it showed before.
        if(shape.isSelected()){
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_gray_focus);
        } else {
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_gray);
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(position, shape);
                }
            }
        });
    }

    class ShapeViewHolder extends RecyclerView.ViewHolder{
        View rootView;
        ImageView imageView;

        public ShapeViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }

    public void setItemClickListener(ItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // IDs equal positions, so they identify row slots, not shapes.
        return position;
    }
}
