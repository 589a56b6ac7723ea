/*
 * Handles taps on RVSortAdapter rows by moving the selection to the tapped row, redrawing the list
 * and notifying the adapter's listener with only the position.
 */
package com.dalrivio.camera.adapter;

import android.view.View;

import com.dalrivio.camera.base.BaseRVAdapter;

class RVSortClickListener extends BaseRVAdapter<RVSortAdapter.RVSortViewHolder>.ItemClickListener {
    final RVSortAdapter adapter;
    RVSortClickListener(RVSortAdapter adapter){
        // ItemClickListener is an inner class of BaseRVAdapter, so its constructor needs an
        // enclosing adapter instance, supplied with the qualified super call.
        adapter.super();
        this.adapter=adapter;
    }
    @Override
    public void onClick(View view) {
        // A tap on the already selected row is ignored. The listener gets null as the item, so it
        // must look the item up by position.
        if (adapter.selectedPosition != position) {
            adapter.selectedPosition = position;
            adapter.notifyDataSetChanged();
            if (adapter.listener != null) {
                adapter.listener.onValue(position, null);
            }
        }
    }
}
