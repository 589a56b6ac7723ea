package com.dalrivio.lite.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.lite.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged template list: the items, then one footer row that shows whether more can be loaded, is
 * loading, or all are there. View type 0 is an item and 1 the footer.
 */
public abstract class BasePageAdapter<T> extends BaseRVAdapter<BasePageAdapter.PageViewHolder> {

    protected List<T> dataList = new ArrayList<>();
    protected LoadState footerState = LoadState.LOADING;

    @Override
    public int getItemCount() {
        return dataList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < dataList.size() ? 0 : 1;
    }

    /** Replaces the items; hasMore tells whether another page can be loaded. */
    public void setData(List<T> items, boolean hasMore) {
        dataList.clear();
        if (items != null) {
            dataList.addAll(items);
        }
        footerState = hasMore ? LoadState.LOADING : LoadState.LOADING_NO;
        notifyDataSetChanged();
    }

    /** Adds a page after the items. */
    public void addData(List<T> items, boolean hasMore) {
        int start = dataList.size();
        if (items != null) {
            dataList.addAll(items);
            notifyItemRangeInserted(start, items.size());
        }
        setState(hasMore ? LoadState.LOADING : LoadState.LOADING_NO);
    }

    public void setState(LoadState state) {
        footerState = state;
        // Payload 3 rebinds the footer only.
        notifyItemChanged(dataList.size(), 3);
    }

    protected FooterViewHolder createFooterHolder(ViewGroup parent) {
        return new FooterViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.velite_item_foot, parent, false));
    }

    protected void bindFooter(FooterViewHolder holder, LoadState state) {
        if (state == LoadState.LOADING) {
            holder.progressBar.setVisibility(View.GONE);
            holder.promptText.setText(R.string.up_load_more);
        } else if (state == LoadState.LOADING_ING) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.promptText.setText(R.string.loading);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.promptText.setText(R.string.already_bottom);
        }
    }

    public enum LoadState {
        /** More can be loaded. */
        LOADING,
        /** A page is loading. */
        LOADING_ING,
        /** All items are there. */
        LOADING_NO
    }

    public static class PageViewHolder extends RecyclerView.ViewHolder {
        public PageViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends PageViewHolder {
        final TextView promptText;
        final ProgressBar progressBar;

        FooterViewHolder(View itemView) {
            super(itemView);
            promptText = itemView.findViewById(R.id.tv_prompt);
            progressBar = itemView.findViewById(R.id.progress);
        }
    }
}
