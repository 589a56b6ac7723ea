/*
 * Shows pages of TemplateShowInfo items as cards, with a trailing footer row drawn by the
 * inherited bindFooter from loadState. View type 0 builds a card; any other type goes to
 * createFooter. The footer spans the full width in a GridLayoutManager through a span lookup and
 * in a StaggeredGridLayoutManager through full-span layout params on attach. Outside edit mode a
 * card tap selects it and reports to TemplateListener.onItemClick; in edit mode each card shows a
 * delete icon that reports onDelete. An item whose id is "-1" is drawn as the add-new card.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.template.TemplateShowInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.vecore.base.lib.ui.ExtTextView;
import com.vecore.base.lib.ui.PreviewFrameLayout;

import java.util.List;

import app.edit.callback.IndexedClickListener;
import app.imageloader2.ImageLoader2;

public class TemplateAdapter extends BasePageAdapter<TemplateShowInfo> {
    /**
     * When true, cards show the delete icon. Toggling it redraws every row.
     */
    private boolean editMode;
    /**
     * Hides names and descriptions on every card. Changing it does not redraw by itself.
     */
    private boolean hideText = false;
    private TemplateListener listener;

    public interface TemplateListener {
        void onItemClick(int position, TemplateShowInfo item);
        void onDelete(int position);
    }

    private final RequestManager requestManager;

    public TemplateAdapter(Context context, RequestManager requestManager) {
        super();
        this.requestManager = requestManager;
    }

    private void onDeleteClicked(int postion, View view) {
        if (listener != null) {
            listener.onDelete(postion);
        }
    }

    /**
     * Edit mode sets a delete handler that captures this position. Normal mode instead refreshes
     * the index of the row listener kept in the item's tag.
     */
    private void bindItem(TemplateViewHolder holder, int position) {
        if (editMode) {
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.deleteView.setOnClickListener(view -> onDeleteClicked(position, view));
        } else {
            holder.deleteView.setVisibility(View.GONE);
            IndexedClickListener listener = (IndexedClickListener) holder.itemView.getTag();
            listener.setIndex(position);
        }

        TemplateShowInfo item = items.get(position);
        // An id of "-1" marks the add-new entry. Its name and description stay hidden whatever
        // hideText says.
        if ("-1".equals(item.getId())) {
            holder.addNewView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.GONE);
            holder.descView.setVisibility(View.GONE);
        } else {
            holder.addNewView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.descView.setVisibility(View.VISIBLE);
        }
        // A non-empty name with an empty description keeps the name visible and hides only the
        // description view.
        if (hideText || "-1".equals(item.getId())) {
            holder.nameView.setVisibility(View.GONE);
            holder.descView.setVisibility(View.GONE);
        } else {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.descView.setVisibility(View.VISIBLE);
            holder.nameView.setText(item.getName());
            holder.descView.setText(item.getDescription());
            if (TextUtils.isEmpty(item.getDescription())) {
                holder.descView.setVisibility(View.GONE);
            }
        }
        // The preview frame takes its aspect ratio from the item's getAsp(), so card shapes can
        // differ across the list.
        holder.previewFrame.setAspectRatio(item.getAsp());
        String icon = item.getCover();
        // The check for "webp" anywhere in the cover URL is case-sensitive; any other cover, empty
        // included, goes to the plain loader.
        if (!TextUtils.isEmpty(icon) && icon.contains("webp")) {
            ImageLoader2.loadWebp(requestManager, holder.iconView, icon);
        } else {
            ImageLoader2.load(requestManager, holder.iconView, icon);
        }
        // setText(null) clears any time left on a recycled view.
        if (TextUtils.isEmpty(item.getCreateTime())) {
            holder.createTimeView.setText(null);
        } else {
            holder.createTimeView.setText(item.getCreateTime());
        }
    }

    /**
     * Returns the adapter's own list reference, not a copy.
     */
    public List<TemplateShowInfo> getTemplates() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
        if (holder instanceof TemplateViewHolder) {
            bindItem((TemplateViewHolder) holder, position);
        } else if (holder instanceof FooterViewHolder) {
            bindFooter(((FooterViewHolder) holder), loadState);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payloads the full bind runs through super. A card with payloads is fully
        // rebound. A footer rebinds only when the first payload is the Integer 3, and other footer
        // payloads are ignored.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else if (holder instanceof TemplateViewHolder) {
            bindItem((TemplateViewHolder) holder, position);
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            int type = (int) payloads.get(0);
            if (type == 3) {
                bindFooter(footerHolder, loadState);
            }
        }
    }

    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 is a template card; every other type is built as the footer.
        if (viewType == 0) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vemultitrack_item_template, parent, false);
            IndexedClickListener listener = new IndexedClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    // The card is selected before the listener is told. getTemplate returns null
                    // for an index outside the list.
                    setCurrentPosition(index);
                    if (TemplateAdapter.this.listener != null) {
                        TemplateAdapter.this.listener.onItemClick(index, getTemplate(index));
                    }
                }
            };
            rootView.setOnClickListener(listener);
            rootView.setTag(listener);

            return new TemplateViewHolder(rootView);
        } else {
            return createFooter(parent);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull PageViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            // Only view type 1 spans all columns; every other row takes a single column.
            p.setFullSpan(holder.getItemViewType() == 1);
            holder.itemView.setLayoutParams(p);
        }
    }

    public void setEditMode(boolean editMode) {
        // Redraws only when the mode really changes.
        if (this.editMode != editMode) {
            this.editMode = editMode;
            notifyDataSetChanged();
        }
    }

    public void setHideText(boolean hide) {
        this.hideText = hide;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setTemplates(List<TemplateShowInfo> showInfos) {
        // Loading a new list resets loadState to LOADING_NO. The caller's list is kept by
        // reference, so later edits to it show after the next notify.
        this.loadState = LoadState.LOADING_NO;

        this.items = showInfos;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Positions past the items are footer rows and take the full span. With a span
                    // count of 2 and 6 items, position 6 gets 2 spans and positions 0 to 5 get 1.
                    return position >= items.size() ? gridLayoutManager.getSpanCount() : 1;
                }
            };
            gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        }
    }

    public void setListener(TemplateListener listener) {
        this.listener = listener;
    }

    /**
     * Bounds-checked access: -1, or any index at or past the list size, returns null.
     */
    public TemplateShowInfo getTemplate(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }

        return items.get(position);
    }

    static class TemplateViewHolder extends PageViewHolder {
        ImageView iconView;
        ExtTextView createTimeView;
        ExtTextView nameView;
        ExtTextView descView;
        PreviewFrameLayout previewFrame;
        ImageView deleteView;
        ExtListItemStyle borderView;
        RelativeLayout addNewView;

        TemplateViewHolder(View itemView) {
            super(itemView);
            deleteView = itemView.findViewById(R.id.iv_delete);
            previewFrame = itemView.findViewById(R.id.preview_frame);
            iconView = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.tv_name);
            descView = itemView.findViewById(R.id.tv_desc);
            createTimeView = itemView.findViewById(R.id.btn_create_time);
            borderView = itemView.findViewById(R.id.item_border);
            addNewView = itemView.findViewById(R.id.rlAddNew);
            // Every card border gets a black back color when the holder is created.
            borderView.setBackColor(Color.BLACK);
        }
    }
}
