/*
 * Opens the owning adapter's delete confirmation for the path and position held by the thumbnail
 * listener that installed this click handler.
 */
package com.dalmeren.handdraw.adapter;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final ThumbnailLoadListener listener;

    DeleteClickListener(ThumbnailLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.adapter.showDeleteDialog(listener.path, listener.position);
    }
}
