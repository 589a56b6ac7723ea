/*
 * Builds a row of thumbnails from a list of picture views, setting each one to the bitmap its
 * picture view returns at that moment. selectedIndex is kept alongside, and mark() turns it into
 * an amber background on one thumbnail and transparent on the rest. items is a separate list
 * matched by position: a tap on thumbnail i passes items[i], or null when items is null or too
 * short. Calling setImageViews again rebuilds the whole row.
 */
package com.dalmeren.effect.subviews;

import android.content.Context;
import android.graphics.Color;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalmeren.view.ItemClickListener;
import com.dalmeren.view.TouchImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * [图片] The template's pictures as a row of thumbnails, each showing its picture as edited; a tap
 * marks that picture and tells the listener its position and template item.
 */
public class ImageEditView extends HorizontalScrollView {
    private final LinearLayout row;
    private final List<?> items;
    private final List<ImageView> thumbs = new ArrayList<>();
    /**
     * Comes from the constructor and may point past the thumbnails, in which case none is marked.
     */
    private int selectedIndex;
    private ItemClickListener listener;

    public ImageEditView(Context context, int selectedIndex, List<?> items) {
        super(context);
        this.selectedIndex = selectedIndex;
        this.items = items;
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    /** Shows one thumbnail a picture view, in their order. */
    public void setImageViews(List<TouchImageView> imageViews) {
        row.removeAllViews();
        thumbs.clear();
        // Cells are 64 dp square; at density 3 that is 192 px, with 192 / 16 = 12 px of padding
        // and margin.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        // Each side of a thumbnail gets this padding, so the amber background shows as a frame
        // around the picture.
        int pad = size / 16;
        for (int i = 0; i < imageViews.size(); i++) {
            final int position = i;
            ImageView thumb = new ImageView(getContext());
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumb.setPadding(pad, pad, pad, pad);
            thumb.setImageBitmap(imageViews.get(i).getBitmap());
            thumb.setOnClickListener(v -> select(position));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(pad, pad, pad, pad);
            row.addView(thumb, params);
            thumbs.add(thumb);
        }
        // Marks the selection from the constructor or from the last tap once the new row exists.
        mark();
    }

    @SuppressWarnings("unchecked")
    private void select(int position) {
        selectedIndex = position;
        mark();
        if (listener != null) {
            // A position beyond items yields null rather than an index exception.
            listener.onItemClick(position, items != null && position < items.size() ? items.get(position) : null);
        }
    }

    private void mark() {
        for (int i = 0; i < thumbs.size(); i++) {
            // Every thumbnail is repainted, so the previous selection loses its highlight.
            thumbs.get(i).setBackgroundColor(i == selectedIndex ? Color.parseColor("#FFC107") : Color.TRANSPARENT);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
