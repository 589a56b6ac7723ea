/*
 * Shows covers as an image with an optional caption and marks the selected one with an orange
 * stroke. Clicks on the image or anywhere on the row go through onItemClick. That method ignores
 * any click within 600 ms of the last accepted one, then selects the row and reports its position
 * with a null item. Row 0 always shows a fixed placeholder drawable instead of its cover path.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.model.CoverInfo;

import java.util.ArrayList;

import app.imageloader2.ImageLoader2;

public class ImageTextAdapter extends BaseRVAdapter<ImageTextAdapter.ImageTextViewHolder> {
    private final ArrayList<CoverInfo> covers = new ArrayList<>();
    private RequestManager requestManager;
    /**
     * Time of the last accepted click in milliseconds. Starting at 0 lets the first click through.
     */
    private long lastClickTime = 0L;
    private final ColorStateList selectedColor;
    private final ColorStateList normalColor;
    /**
     * When true, every caption is hidden whatever its name.
     */
    private boolean hideText = false;

    public ImageTextAdapter(Context context, RequestManager requestManager) {
        this.requestManager = requestManager;
        selectedColor = AppCompatResources.getColorStateList(context, R.color.main_orange);
        normalColor = AppCompatResources.getColorStateList(context, R.color.transparent);
    }

    private void onImageClicked(int position, View view) {
        onItemClick(position);
    }

    private void onCaptionClicked(int position, View view) {
        onItemClick(position);
    }

    /**
     * Without a listener a click changes nothing, not even the selection. With one, clicks at
     * 1000, 1500 and 1700 ms go like this: the first is accepted, the second is dropped (500 ms
     * gap), and the third is accepted (700 ms measured from 1000).
     */
    private void onItemClick(int position) {
        if (itemClickListener != null) {
            // Ignore clicks that follow the previous one within 600 ms
            if (System.currentTimeMillis() - lastClickTime > 600) {
                setCurrentPosition(position);
                // The item passed is null, so the listener must look up the cover by its position.
                itemClickListener.onItemUpdated(position, null);
                lastClickTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public int getItemCount() {
        return covers.size();
    }

    @Override
    public void setCurrentPosition(int index) {
        currentPosition = index;
        notifyDataSetChanged();
    }

    /**
     * Copies the given covers; null or empty input gives an empty list, and position is used
     * without a range check.
     */
    public void setCovers(ArrayList<CoverInfo> models, int position) {
        covers.clear();
        if (models != null && models.size() > 0) {
            covers.addAll(models);
        }
        currentPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ImageTextViewHolder holder, int position) {
        final CoverInfo coverInfo = covers.get(position);

        holder.image.setStrokeColor(currentPosition != position ? normalColor : selectedColor);

        // Row 0 draws the none_gray drawable with no corner radius instead of loading its path.
        if (position == 0) {
            ImageLoader2.loadResourceWithRadius(requestManager, holder.image, R.drawable.none_gray, 0);
        } else {
            ImageLoader2.loadUrl(requestManager, holder.image, coverInfo.getPath());
        }

        holder.image.setOnClickListener(v -> onImageClicked(position, v));

        if (hideText || TextUtils.isEmpty(coverInfo.getName())) {
            holder.caption.setVisibility(View.GONE);
        } else {
            holder.caption.setVisibility(View.VISIBLE);
            holder.caption.setText(coverInfo.getName());
        }

        // The caption's selected state lets its selector style the chosen row.
        holder.caption.setSelected(currentPosition == position);

        // Clicks anywhere on the row go to the same handler as image clicks.
        holder.itemView.setOnClickListener(v -> onCaptionClicked(position, v));
    }


    @NonNull
    @Override
    public ImageTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_text, parent, false);
        return new ImageTextViewHolder(view);
    }


    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    class ImageTextViewHolder extends RecyclerView.ViewHolder {
        public ImageTextViewHolder(View itemView) {
            super(itemView);
            caption = itemView.findViewById(R.id.tvItemCaption);
            image = itemView.findViewById(R.id.ivItemImage2);
        }

        TextView caption;
        ShapeableImageView image;
    }
}
