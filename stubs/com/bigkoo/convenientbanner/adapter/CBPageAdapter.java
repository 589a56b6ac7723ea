// Stand-in for com.bigkoo.convenientbanner.adapter.CBPageAdapter (ConvenientBanner 2.x, not served by a
// registry): a RecyclerView adapter over the real pages; when it loops it shows them three times over.
package com.bigkoo.convenientbanner.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class CBPageAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected final List<T> data;
    private final boolean canLoop;

    protected CBPageAdapter(List<T> data, boolean canLoop) {
        this.data = data;
        this.canLoop = canLoop;
    }

    /** The number of distinct pages. */
    public int getRealCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemCount() {
        return getRealCount() == 0 ? 0 : (canLoop ? getRealCount() * 3 : getRealCount());
    }
}
