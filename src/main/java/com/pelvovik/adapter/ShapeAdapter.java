/*
 * Shows a list of shape icons with exactly one highlighted, tracked in the inherited
 * currentPosition. Loading a new list resets the highlight to the first shape. Tapping a different
 * shape moves the highlight, reports the index and its ShapeInfo to itemClickListener, and
 * redraws. Each holder's click listener lives in the item view's tag, and onBindViewHolder updates
 * its index, so a recycled view reports the row it currently shows.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.model.doodle.ShapeInfo;

import java.util.ArrayList;

import app.edit.callback.IndexedClickListener;
import app.imageloader2.ImageLoader2;
import app.media.TimeUtils;

//形状的adapter
public class ShapeAdapter extends BaseRVAdapter<ShapeAdapter.ShapeViewHolder> {

    private final RequestManager requestManager;

    /**
     * The adapter's own copy, filled by setShapes.
     */
    private final ArrayList<ShapeInfo> shapes = new ArrayList<>();

    private final Context context;


    public ShapeAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
    }

    @Override
    public int getItemCount() {
        return shapes.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setShapes(ArrayList<ShapeInfo> shapes) {
        this.shapes.clear();
        // Resets the highlight to the first shape, even when the new list is empty.
        currentPosition = 0;
        if (shapes != null && shapes.size() > 0) {
            this.shapes.addAll(shapes);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ShapeViewHolder holder, int position) {
        // Fetches the listener stored by onCreateViewHolder and points it at this row, since the
        // view may have been recycled from another position.
        IndexedClickListener tag = (IndexedClickListener) holder.itemView.getTag();
        tag.setIndex(position);
        ShapeInfo shape = shapes.get(position);
        ImageLoader2.loadResource(requestManager, holder.iconView, shape.getIcon());
        // The selected shape gets a main_orange stroke; all others get a transparent stroke, so
        // only the color changes between states.
        holder.iconView.setStrokeColor(currentPosition == position ? AppCompatResources.getColorStateList(context, R.color.main_orange) : AppCompatResources.getColorStateList(context, R.color.transparent));
    }

    @NonNull
    @Override
    public ShapeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shape, parent, false);
        ShapeViewHolder viewHolder = new ShapeViewHolder(view);

        IndexedClickListener indexedClickListener = new IndexedClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void onSafeClick(View v) {
                // Tapping the already selected shape does nothing.
                if (currentPosition != index) {
                    currentPosition = index;
                    // itemClickListener is called without a null check, so it has to be set before
                    // the first tap.
                    itemClickListener.onItemUpdated(index, shapes.get(index));
                    // A full refresh, so the stroke leaves the old row and appears on the new one.
                    notifyDataSetChanged();
                }
            }
        };

        viewHolder.itemView.setOnClickListener(indexedClickListener);
        // The tag carries the listener so onBindViewHolder can update its index.
        viewHolder.itemView.setTag(indexedClickListener);
        return viewHolder;
    }

    static class ShapeViewHolder extends RecyclerView.ViewHolder {

        ShapeableImageView iconView;

        ShapeViewHolder(View itemView) {
            super(itemView);
            iconView = TimeUtils.findView(itemView, R.id.iv_icon);
        }
    }

}
