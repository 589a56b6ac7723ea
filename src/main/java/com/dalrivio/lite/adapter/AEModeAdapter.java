/*
 * Lists effect templates as cover cards, followed by a footer row, in a paged adapter.
 * onCreateViewHolder builds a card or the footer by view type and gives each card one click
 * listener, kept in the view's tag. bindItem points that listener at the current position and
 * draws the cover and title from dataList. A click records selectedPosition and reports the
 * template to onItemClickListener. The two layout hooks make the footer span the full row in grid
 * and staggered layouts.
 */
package com.dalrivio.lite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.RequestManager;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.dalrivio.lite.R;
import com.dalrivio.publik.model.particle.MideTorInfo;

import app.imageloader2.ImageLoader2;

import java.util.List;

public class AEModeAdapter extends BasePageAdapter<MideTorInfo> {
    private final RequestManager requestManager;

    public AEModeAdapter(Context context, RequestManager requestManager) {
        this.requestManager = requestManager;

    }

    private String tag = "AEModeAdapter";

    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        if (holder instanceof ModeViewHolder) {
            bindItem((ModeViewHolder) holder, position);
        } else if (holder instanceof FooterViewHolder) {
            // The footer is drawn from footerState, not from dataList.
            bindFooter((FooterViewHolder) holder, footerState);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With a non-empty payload, cards rebind fully. The footer is redrawn only when the first
        // payload is the integer 3; other values leave it as it is.
        if (payloads != null && !payloads.isEmpty()) {
            if (holder instanceof ModeViewHolder) {
                bindItem((ModeViewHolder) holder, position);
            } else if (holder instanceof FooterViewHolder) {
                FooterViewHolder rightViewHolder = (FooterViewHolder) holder;
                int n;
                if (payloads.size() > 0) {
                    n = (int) payloads.get(0);
                    if (n == 3)
                        bindFooter(rightViewHolder, footerState);
                }
            }

        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 is a card and type 1 is the footer; any other type returns null.
        if (viewType == 0) {
            if (inflater == null)
                inflater = LayoutInflater.from(parent.getContext());
            View item_layout = inflater.inflate(R.layout.veliteuisdk_item_ae_mode_layout, parent, false);
            ItemClickListener clickHolder = new AEModeAdapter.ItemClickListener();
            // The listener is created once per view and stored in its tag, so bindItem can
            // retarget it when the view is recycled instead of allocating a new one on each bind.
            item_layout.setOnClickListener(clickHolder);
            item_layout.setTag(clickHolder);
            PageViewHolder modeViewHolder = new ModeViewHolder(item_layout);
            return modeViewHolder;
        } else if (viewType == 1) {
            return createFooterHolder(parent);
        }
        return null;
    }

    /**
     * Returns dataList itself, not a copy.
     */
    public List<MideTorInfo> getItems() {
        return dataList;
    }

    private void bindItem(final ModeViewHolder holder, int position) {

        ItemClickListener clickHolder = (ItemClickListener) holder.itemView.getTag();

        // Updating the shared listener's position makes a recycled card report the item it now
        // shows.
        clickHolder.setPosition(position);
        MideTorInfo rcItem = dataList.get(position);

        // The frame takes the cover's aspect ratio, and the icon is requested at half the cover
        // size; for example, a 720x1280 cover is loaded at 360x640.
        holder.previewFrame.setAspectRatio(rcItem.getCoverAsp());
        ImageLoader2.loadScaledImage(requestManager, holder.thumbnail, rcItem.getIconPath(), false, rcItem.getCoverWidth() / 2, rcItem.getCoverHeight() / 2, 2);
        holder.titleView.setText(rcItem.getName());

    }


    @Override
    public void onViewAttachedToWindow(@NonNull PageViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            // In a staggered layout the footer spans every column, while cards take a single
            // column.
            if (holder.getItemViewType() == 1) {
                p.setFullSpan(true);
                holder.itemView.setLayoutParams(p);
            } else {
                p.setFullSpan(false);
                holder.itemView.setLayoutParams(p);
            }
        }
    }

    class ItemClickListener extends ItemClickHolder {

        @Override
        public void onClick(View v) {
            // The selection is stored even when no listener is set.
            selectedPosition = position;
            if (onItemClickListener != null) {
                // getItem returns null for out-of-range positions, so the listener can receive
                // null.
                onItemClickListener.onItemClick(position, getItem(position));
            }
        }
    }

    static class ModeViewHolder extends BasePageAdapter.PageViewHolder {

        PreviewFrameLayout previewFrame;
        TextView titleView;
        ImageView thumbnail;

        ModeViewHolder(View view) {
            super(view);
            previewFrame = view.findViewById(R.id.previewFrame);
            titleView = (TextView) view.findViewById(R.id.tvTitle);
            thumbnail = view.findViewById(R.id.ivItemImage);
        }
    }

    public void clear() {
        dataList.clear();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Any position past the data items, which is the footer, fills all columns.
                    // With 3 columns and 10 items, position 10 gets a span of 3 and each item gets
                    // 1.
                    if (position >= dataList.size()) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    /**
     * Returns null outside the range 0 to getItemCount() - 1.
     */
    public MideTorInfo getItem(int position) {
        if (position < 0 || position > getItemCount() - 1) {
            return null;
        }
        return dataList.get(position);
    }
}
