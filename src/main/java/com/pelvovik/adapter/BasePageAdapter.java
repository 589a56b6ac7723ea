/*
 * Base for paged lists that always end with one footer row after the items, whose progress bar and
 * text reflect a LoadState. Items get view type 0 and the footer gets 1; subclasses build the
 * footer with createFooter and fill it with bindFooter. appendItems adds a page and inserts only
 * the new range when items were already present, while resetItems replaces the whole list.
 */
package com.pelvovik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;

import java.util.ArrayList;
import java.util.List;

import app.media.TimeUtils;

public abstract class BasePageAdapter<T> extends BaseRVAdapter<BasePageAdapter.PageViewHolder> {
    /**
     * Starts as LOADING, so the footer shows its load-more prompt before any page arrives.
     */
    LoadState loadState = LoadState.LOADING;
    List<T> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        // The extra slot is the footer, so an empty list still reports one row.
        return items.size() + 1;
    }

    /**
     * Example: with 3 items getItemCount is 4; positions 0 to 2 return 0 and position 3, the
     * footer, returns 1.
     */
    @Override
    public int getItemViewType(int position) {
        // 最后一项为底部加载更多
        return (position + 1 < getItemCount()) ? 0 : 1;
    }

    /**
     * Example: with 5 items, appending 3 inserts positions 5 to 7 and pushes the footer to 8,
     * which setLoadState then refreshes. From an empty list the state is set directly and
     * everything is rebound.
     */
    public void appendItems(List<T> items, LoadState mLoadState) {
        int count = this.items.size();
        this.items.addAll(items);
        if (count > 0) {
            notifyItemRangeInserted(count,
                    items.size());
            setLoadState(mLoadState);
        } else {
            loadState = mLoadState;
            notifyDataSetChanged();
        }
    }

    FooterViewHolder createFooter(ViewGroup parent) {
        View foot = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_foot, parent, false);
        return new FooterViewHolder(foot);
    }

    public void resetItems(List<T> items, LoadState mLoadState) {
        loadState = mLoadState;
        // Keeps the caller's list itself rather than a copy, so later appendItems calls add into
        // that same list.
        this.items = items;
        notifyDataSetChanged();
    }


    public void setLoadState(LoadState loadState) {
        this.loadState = loadState;
        // The footer sits at index items.size(); the change is sent with payload 3 so that a
        // subclass can update only the footer.
        notifyItemChanged(items.size(), 3);
    }

    /**
     * Each state picks the progress bar visibility and a prompt string; a state outside the three
     * leaves the holder unchanged.
     */
    void bindFooter(FooterViewHolder holder, BasePageAdapter.LoadState loadState) {
        if (loadState == BasePageAdapter.LoadState.LOADING) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.promptText.setText(R.string.up_load_more);
        } else if (loadState == BasePageAdapter.LoadState.LOADING_ING) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.promptText.setText(R.string.loading);
        } else if (loadState == BasePageAdapter.LoadState.LOADING_NO) {
            holder.progressBar.setVisibility(View.GONE);
            holder.promptText.setText(R.string.already_bottom);
        }
    }

    public enum LoadState {
        LOADING,
        LOADING_ING,
        LOADING_NO
    }

    static class FooterViewHolder extends PageViewHolder {
        TextView promptText;
        ProgressBar progressBar;

        FooterViewHolder(View itemView) {
            super(itemView);
            promptText = TimeUtils.findView(itemView, R.id.tv_prompt);
            progressBar = TimeUtils.findView(itemView, R.id.progress);
        }
    }

    static class PageViewHolder extends RecyclerView.ViewHolder {
        public PageViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
