/*
 * A grid of categories that inflates item_category_name instead of the parent's item layout, then
 * fills the name under each cover after the parent's binding. The public methods pass straight
 * through to protected members of CategoryAdapter, so outside code can set items, start a
 * download, find an item by id and cancel downloads.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ICategoryApi;

import java.util.List;

/**
 * The category grid of {@link CategoryAdapter} with each item's name under its cover (used when the
 * config does not hide names).
 */
public class CategoryNameAdapter extends CategoryAdapter {

    public CategoryNameAdapter(Context context, CategoryConfig config, RequestManager requestManager) {
        super(context, config, requestManager);
    }

    /**
     * Public entry points; each only calls the CategoryAdapter method of matching purpose, with
     * the same arguments.
     */
    public void setData(List<ICategoryApi> items, int index) {
        setItems(items, index);
    }

    public void startDownload(int index) {
        download(index);
    }

    public int findPosition(String id) {
        return indexOfId(id);
    }

    public void cancelAllDownloads() {
        cancelAll();
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_name, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // The parent binds the cover first; only the name is added here.
        super.onBindViewHolder(holder, position);
        TextView name = holder.itemView.findViewById(R.id.tv_name);
        name.setText(getItem(position).getName());
        // The name is marked selected only on the item at the parent's currentPosition, so its
        // text style can follow the selection.
        name.setSelected(currentPosition == position);
    }
}
