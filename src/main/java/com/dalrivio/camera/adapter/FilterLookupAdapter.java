/*
 * Drives a RecyclerView strip of filter covers. Each row shows a highlight, a download icon or a
 * progress ring, depending on whether the filter's local file exists and whether that row is the
 * one downloading. The shared state is the item list, the inherited selectedPosition,
 * downloadingPosition and downloadProgress. A caller drives a download by calling startDownload,
 * then setDownloadProgress for each update, then refreshSelection when it ends. Those calls send a
 * string payload, so only the affected row is rebound through bindItem rather than the whole list.
 */
package com.dalrivio.camera.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseRVAdapter;
import com.dalrivio.camera.model.FilterItem;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import app.imageloader2.ImageLoader2;
import com.dalrivio.publik.ui.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜
 */
public class FilterLookupAdapter extends BaseRVAdapter<FilterLookupAdapter.FilterItemViewHolder> {
    private LayoutInflater inflater;
    private List<FilterItem> items = new ArrayList<>();
    private final RequestManager requestManager;
    private String TAG = FilterLookupAdapter.class.getSimpleName();
    /**
     * -1 means nothing is downloading. Any other value makes the click listener ignore every tap,
     * and makes that row show the progress ring if its file is missing.
     */
    private int downloadingPosition = -1;
    /**
     * Value handed to the downloading row's progress bar. refreshSelection and setItems reset it
     * to 0.
     */
    private int downloadProgress = 0;
    private int textColorNormal;
    private int textColorSelected;
    private final int coverSizeLarge;
    private final int coverSizeSmall;
    private int titleBgColor;
    private boolean showTitle = true;

    public FilterLookupAdapter(Context context, RequestManager requestManager) {
        this.requestManager = requestManager;
        this.textColorNormal = ContextCompat.getColor(context, R.color.white);
        this.textColorSelected = ContextCompat.getColor(context, R.color.white);
        // Half of 56dp in pixels. For example, if dpToPixel(56) returns 168, the size passed to
        // loadDefaultCover is 84.
        coverSizeLarge = CoreUtils.dpToPixel(56) / 2;
        coverSizeSmall = CoreUtils.dpToPixel(35) / 2;
        this.titleBgColor = ContextCompat.getColor(context, R.color.vecamera_filter_title_bg);
    }

    /**
     * Shared by the full bind and the payload bind, so both paths produce the same row state. File
     * existence is checked first; selection or download state is only consulted after that.
     */
    private void bindItem(FilterItemViewHolder holder, int position) {
        FilterItem item = items.get(position);
        if (item != null) {
            holder.captionView.setText(item.getName());
            holder.captionView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
            // Without a cover URL, the default cover is drawn at a size picked by view type.
            // Otherwise the URL is loaded with a corner value of 4.
            if (TextUtils.isEmpty(item.getCover())) {
                // getItemViewType returns 0 for every position, so this always takes
                // coverSizeLarge.
                int size = getItemViewType(position) == 0 ? coverSizeLarge : coverSizeSmall;
                ImageLoader2.loadDefaultCover(requestManager, holder.coverView, item.getDefaultCover(), size);
            } else { // url图片
                ImageLoader2.loadCorner(requestManager, holder.coverView, item.getCover(), 4);
            }
            
            // A filter counts as downloaded when its local path exists. Such rows hide both the
            // progress and download views and are highlighted only when they are the selected row.
            if (FileUtils.isExist(item.getLocalPath())) {
                holder.progressLayout.setVisibility(View.GONE);
                holder.downIcon.setVisibility(View.GONE);
                if (position == selectedPosition) {
                    holder.coverView.setChecked(true);
                    holder.styleView.setSelected(true);
                    holder.captionView.setTextColor(textColorSelected);
                } else {
                    holder.coverView.setChecked(false);
                    holder.captionView.setTextColor(textColorNormal);
                    holder.styleView.setSelected(false);
                }
            } else {
                // A row without a local file is never drawn as checked, even when selectedPosition
                // points at it. This is the case during a download, where the progress ring
                // replaces the highlight.
                if (downloadingPosition == position) {
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(downloadProgress);
                    holder.downIcon.setVisibility(View.GONE);
                } else {
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.downIcon.setVisibility(View.VISIBLE);
                }
                holder.coverView.setChecked(false);
                holder.styleView.setSelected(false);
                holder.captionView.setTextColor(textColorNormal);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Nullable
    public FilterItem getItemAt(int position) {
        // Accepts 0 through count-1. With an empty list every index fails, so the method returns
        // null instead of throwing.
        if (position >= 0 && position <= getItemCount() - 1) {
            return items.get(position);
        }
        return null;
    }

    /**
     * The click listener is stored as the view's tag, so its position is refreshed here before
     * every full bind. Recycled views therefore report their current row.
     */
    @Override
    public void onBindViewHolder(FilterItemViewHolder holder, final int position) {
        ((FilterItemClickListener) holder.itemView.getTag()).setPosition(position);
        bindItem(holder, position);
    }

    @Override
    public void onBindViewHolder(FilterItemViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a full rebind and go to the superclass. Any string payload sent by
        // the download methods rebinds the row directly through bindItem.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            bindItem(holder, position);
        }
    }

    @Override
    public FilterItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created once, from the first parent, and reused for every later row.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View view = inflater.inflate(R.layout.vecamera_fresco_list_item, parent, false);
        // One listener is made per view and kept as its tag, so onBindViewHolder can update its
        // position.
        FilterItemClickListener listener = new FilterItemClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new FilterItemViewHolder(view);
    }

    /**
     * 设置选中
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /** Shows the filter's name under its cover. */
    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        notifyDataSetChanged();
    }

    /**
     * Only holders created after this call pick up the color, because it is applied in the holder
     * constructor and no refresh is triggered here.
     */
    public void setTitleBgColor(int titleBgColor) {
        this.titleBgColor = titleBgColor;
    }

    /**
     * Clears the download marker without touching downloadProgress, then redraws every row under
     * the new selection.
     */
    public void selectAndResetDownload(int selectedPosition) {
        this.downloadingPosition = -1;
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * 清除下载状态并选中
     */
    public void refreshSelection(int result) {
        downloadingPosition = -1;
        downloadProgress = 0;
        // If the finished item is already selected, only that row is rebound. For example, with
        // selected 3 and result 3, row 3 redraws; with result 5, the selection moves and the whole
        // list redraws so both rows update.
        if (selectedPosition == result) { //立即刷新
            notifyItemRangeChanged(result, 1, result + "");
        } else {
            selectedPosition = result;
            notifyDataSetChanged();
        }
    }

    /**
     * 设置下载进度，并选中下载项
     *
     * @param progress    下载进度
     * @param downloadPos 下载项
     */
    public void setDownloadProgress(int downloadPos, int progress) {
        // The selection follows the downloading row. Only that row is notified, with its position
        // as a string payload, so repeated progress updates avoid a full refresh.
        downloadingPosition = downloadPos;
        selectedPosition = downloadingPosition;
        downloadProgress = progress;
        notifyItemRangeChanged(downloadingPosition, 1, downloadingPosition + "");
    }

    /**
     * 标记开始下载，并选中下载项
     */
    public void startDownload(int position) {
        downloadingPosition = position;
        // Progress starts at 1 rather than 0. The same-row and different-row cases are handled as
        // in refreshSelection.
        downloadProgress = 1;
        if (selectedPosition == position) { //立即刷新
            notifyItemRangeChanged(position, 1, position + "");
        } else {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The caller's elements are copied into this adapter's own list, and null or empty input
     * leaves it empty. The selection is set to the given position, and downloadingPosition is left
     * as it was.
     */
    public void setItems(List<FilterItem> items, int position) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        selectedPosition = position;
        downloadProgress = 0;
        notifyDataSetChanged();
    }

    class FilterItemViewHolder extends RecyclerView.ViewHolder {
        TextView captionView;
        ExtRoundRectSimpleDraweeView coverView;
        RoundProgressBar progressBar;
        View progressLayout;
        View downIcon;
        ExtListItemStyle styleView;

        FilterItemViewHolder(View itemView) {
            super(itemView);
            captionView = (TextView) itemView.findViewById(R.id.tvItemCaption);
            // The caption's background must be a GradientDrawable, or this cast throws. The holder
            // is an inner class, so it reads the adapter's titleBgColor at the moment it is
            // created.
            GradientDrawable drawable = (GradientDrawable) captionView.getBackground();
            drawable.setColor(titleBgColor);
            coverView = (ExtRoundRectSimpleDraweeView) itemView.findViewById(R.id.ivItemImage2);
            progressBar = (RoundProgressBar) itemView.findViewById(R.id.progressBar);
            progressLayout = itemView.findViewById(R.id.progressLayout);
            downIcon = itemView.findViewById(R.id.ivDown);
            styleView = (ExtListItemStyle) itemView.findViewById(R.id.extList);
        }
    }

    class FilterItemClickListener extends BaseRVAdapter<FilterItemViewHolder>.ItemClickListener {
        @Override
        public void onClick(View view) {
            // Taps are ignored while any download is in progress. Tapping the already selected row
            // re-fires only when allowReselect is set.
            if (downloadingPosition == -1 && (selectedPosition != position || allowReselect)) {
                int old = selectedPosition;
                selectedPosition = position;
                // A negative old value means nothing was selected, so only the new row is redrawn.
                // The listener then receives the position and the item from getItemAt.
                if (old >= 0) {
                    notifyItemRangeChanged(old, 1);
                }
                notifyItemRangeChanged(selectedPosition, 1);
                if (listener != null) {
                    listener.onValue(position, getItemAt(position));
                }
            }
        }
    }
}
