/*
 * Glide listener created per item of ElementLocalAdapter: when the preview bitmap fails to load,
 * it relabels the item's button as delete and routes its clicks through DeleteClickListener to the
 * adapter's dialog for this path and position. Both callbacks return false, so Glide still updates
 * the image target itself.
 */
package com.dalmeren.handdraw.adapter;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.request.target.Target;

class ThumbnailLoadListener implements RequestListener<Bitmap> {
    final ElementLocalAdapter adapter;
    final ElementLocalAdapter.LocalViewHolder holder;
    final String path;
    final int position;

    ThumbnailLoadListener(ElementLocalAdapter adapter, ElementLocalAdapter.LocalViewHolder holder, String path, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.path = path;
        this.position = position;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        holder.useButton.setText("删除");
        holder.useButton.setOnClickListener(new DeleteClickListener(this));
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
