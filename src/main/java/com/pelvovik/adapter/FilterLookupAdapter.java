/*
 * Drives a grid of filter thumbnails backed by a list of FilterItem, and shows a single prompt
 * cell in place of the grid when the list is empty. A tap selects an item and tells the listener.
 * setCurrentPosition downloads the selected item's file into a cache path named by the MD5 of its
 * URL. Download state is kept as position strings in two lists, one for downloads in progress and
 * one for failures, which onBindViewHolder reads to show a spinner or a retry icon. Each state
 * change ends in a full notifyDataSetChanged, and a long press adds the item to or removes it from
 * the favorites.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.ui.ExtCircleSimpleDraweeView;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.ui.loading.LoadingView;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.CoreUtils;
import com.dalrivio.camera.model.FilterItem;

import java.util.ArrayList;
import java.util.List;

import store.ContentModel;

import app.media.TimeUtils;
import app.media.PathUtils2;
import app.media.CollectManager;

import app.imageloader2.ImageLoader2;

@SuppressLint("NotifyDataSetChanged")
public class FilterLookupAdapter extends BaseRVAdapter<FilterLookupAdapter.FilterBaseViewHolder> {
    private final Context context;
    private final RequestManager imageLoader;
    /**
     * Four dp converted to pixels; it rounds the thumbnails, the loading view and the fail icon
     * alike.
     */
    private final int cornerRadius;
    private final List<FilterItem> items = new ArrayList<>();
    /**
     * Positions, as strings, of downloads in progress; startDownload stops adding at 10. Because
     * they are strings, remove(String) removes by value rather than by index.
     */
    private final ArrayList<String> downloadingPositions = new ArrayList<>();
    /**
     * Positions, as strings, whose last download failed; each is added once and dropped when a
     * download for that position finishes.
     */
    private final ArrayList<String> failedIds = new ArrayList<>();
    /**
     * Read only in the FilterItemViewHolder constructor, so a change through setTitleBgColor
     * reaches only holders created afterwards.
     */
    private int titleBgColor;

    public FilterLookupAdapter(Context context, RequestManager imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        cornerRadius = CoreUtils.dip2px(context, 4f);

        titleBgColor = ContextCompat.getColor(context, R.color.vecamera_filter_title_bg);
    }

    /**
     * The list position is passed as the download id, so every callback gets the position back as
     * its id argument.
     */
    private void downloadFile(int position, String fileUrl, String cachePath) {
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, position, fileUrl, cachePath);
        downLoadUtils.setConfig(0, 50, 100);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int progress) {

            }

            @Override
            public void Finished(long id, String FileName) {
                // The item at this position must still be the one whose URL was downloaded.
                if (id >= 0 && id < items.size() && !fileUrl.equals(items.get((int) id).getUrl())) {
                    // The list was replaced while downloading, so the file is not attached to the
                    // new item; only the spinner is cleared. Ids outside the list fall through to
                    // onDownloadFinished, which clears them there.
                    removeDownloading((int) id);
                    return;
                }
                onDownloadFinished((int) id, FileName);
            }

            @Override
            public void onFailed(long id, int result) {
                // Failures are keyed by position string, so the retry icon appears on whatever
                // item sits at that position when the list is next bound.
                String iid = id + "";
                if (!failedIds.contains(iid))
                    failedIds.add(iid);
                // Drops the selection when the failed item was selected, so it is no longer drawn
                // as checked.
                if (currentPosition == id)
                    currentPosition = -1;
                removeDownloading((int) id);
            }

            @Override
            public void Canceled(long id) {
                removeDownloading((int) id);
            }
        });
    }

    /**
     * Records the downloaded path on the item and saves it through ContentModel. The listener is
     * told again only if the item is still selected.
     */
    private void onDownloadFinished(int position, String FileName) {
        // Runs before the range check, so the failure mark is cleared even when the position no
        // longer exists.
        failedIds.remove(position + "");
        if (position < 0 || position >= items.size()) {
            removeDownloading(position);
            return;
        }
        FilterItem item = items.get(position);
        item.setLocalPath(FileName);
        ContentModel.getInstance().update(item);
        if (currentPosition == position && itemClickListener != null)
            itemClickListener.onItemUpdated(position, null);
        removeDownloading(position);
    }

    /**
     * Each way a download can end passes through here: success, failure, cancel or URL mismatch.
     * It drops the spinner and redraws the list.
     */
    private void removeDownloading(int position) {
        downloadingPositions.remove(position + "");
        notifyDataSetChanged();
    }

    /**
     * The filter directory plus the MD5 of the URL, so the same URL always maps to the same cache
     * file.
     */
    private String buildCachePath(FilterItem item) {
        return PathUtils2.getFilterPath() + "/" + MD5.getMD5(item.getUrl());
    }

    private void onItemClick(int position, View v) {
        // Tapping the item that is already selected is ignored only while enabled is false.
        if (currentPosition == position && !enabled)
            return;
        currentPosition = position;
        notifyDataSetChanged();
        if (null != itemClickListener)
            itemClickListener.onItemUpdated(position, null);
    }

    /**
     * selectedPosition is not checked against the new list size. The download and failure lists
     * keep their position keys, which now refer to the new list.
     */
    public void setData(List<FilterItem> list, int selectedPosition) {
        items.clear();
        if (list != null && list.size() > 0)
            items.addAll(list);
        currentPosition = selectedPosition;   //当前选中位置
        notifyDataSetChanged();
    }

    /**
     * Calls no notifyDataSetChanged, so visible spinners stay until the next redraw or a Canceled
     * callback.
     */
    public void cancelDownloads() {
        downloadingPositions.clear();
        DownLoadUtils.forceCancelAll();
    }

    public FilterItem getItem(int position) {
        int size = items.size();
        // Returns null for an empty list or a position past the end.
        if (size > 0 && position <= size - 1)
            return items.get(position);
        return null;
    }

    /**
     * 根据资源 ID 查找 npos
     *
     * @param resouceId 资源ID
     * @return npos
     */
    public int findPositionByResourceId(String resouceId) {
        // A null or empty ID returns -1 without scanning the list.
        if (TextUtils.isEmpty(resouceId))
            return -1;
        int res = -1;
        // With no items getItemCount is 1, but getItem(0) returns null, so the loop finds nothing
        // and -1 is returned.
        for (int i = 0, count = getItemCount(); i < count; i++) {
            FilterItem wmi = getItem(i);
            if (wmi != null && resouceId.equals(wmi.getResourceId())) {
                res = i;
                break;
            }
        }
        return res;
    }

    @Override
    public void onBindViewHolder(FilterBaseViewHolder holder, int position) {
        if (holder instanceof FilterItemViewHolder) {
            FilterItemViewHolder tempHolder = (FilterItemViewHolder) holder;
            FilterItem item = items.get(position);
            // The click and long-press handlers capture the position at bind time; they are
            // replaced at each bind.
            tempHolder.icon.setOnClickListener(v -> onItemClick(position, v));
            tempHolder.icon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final FilterItem wmi = items.get(position);
                    // A long press toggles the favorite. Only on removal is the listener called,
                    // with position -1.
                    if (!CollectManager.isFilter(wmi)) {
                        CollectManager.addFilter(wmi);
                        showToast(context, context.getString(R.string.vemultitrack_collection_successful));
                    } else {
                        CollectManager.removeFilter(wmi);
                        showToast(context, context.getString(R.string.vemultitrack_cancel_favorite));
                        if (itemClickListener != null)
                            itemClickListener.onItemUpdated(-1, null);
                    }
                    CollectManager.vibrate();
                    notifyDataSetChanged();
                    return true;
                }
            });
            tempHolder.favoriteIcon.setVisibility(CollectManager.isFilter(item) ? View.VISIBLE : View.GONE);

            // coverImage stays hidden, but its checked state is still set below.
            tempHolder.coverImage.setVisibility(View.GONE);
            tempHolder.icon.setVisibility(View.VISIBLE);

            String cover = item.getCover();
            // A remote cover is loaded by URL; otherwise the bundled resource id is used.
            if (!TextUtils.isEmpty(cover))
                ImageLoader2.loadUrlWithRadius(imageLoader, tempHolder.icon, cover, cornerRadius);
            else
                ImageLoader2.loadResourceWithRadius(imageLoader, tempHolder.icon, item.getCoverResId(), cornerRadius);

            tempHolder.title.setText(item.getName());
            tempHolder.coverImage.setChecked(currentPosition == position);
            tempHolder.border.setSelected(currentPosition == position);
            // Download state is looked up by position string. A download in progress hides the
            // fail icon even when the position also failed before.
            String positionStr = String.valueOf(position);
            if (downloadingPositions.contains(positionStr)) {
                tempHolder.loadingView.setVisibility(View.VISIBLE);
                tempHolder.failIcon.setVisibility(View.GONE);
            } else {
                tempHolder.loadingView.setVisibility(View.GONE);
                if (failedIds.contains(positionStr)) {
                    tempHolder.failIcon.setVisibility(View.VISIBLE);
                } else {
                    tempHolder.failIcon.setVisibility(View.GONE);
                }
            }
        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder tempHolder = (EmptyViewHolder) holder;
            // This holder is created only while the list is empty, so the hide branch applies only
            // to a recycled holder bound after items arrive.
            if (items.size() > 0) {
                tempHolder.promptView.setVisibility(View.GONE);
            } else {
                tempHolder.promptView.setVisibility(View.VISIBLE);
                // The filter menu label is passed twice, as both format arguments of the prompt
                // string.
                tempHolder.promptView.setText(context.getString(R.string.collect_tipss, context.getString(R.string.edit_menu_filter), context.getString(R.string.edit_menu_filter)));
            }
        }
    }

    @Override
    public @NonNull
    FilterBaseViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // 0: data item, 1: empty prompt
        if (viewType == 0) {
            // Uses the tablet layout when the SDK UI config reports a pad.
            View view = SdkEntry.getSdkService().getUIConfig().isPad() ? LayoutInflater.from(parent.getContext()).inflate(R.layout.pad_fresco_list_item, parent, false)
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.fresco_list_item, parent, false);
            return new FilterItemViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collect_foot, parent, false);
            return new EmptyViewHolder(view);
        }
        // getItemViewType returns only 0 or 1, so this plain holder is a fallback for any other
        // view type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collect_foot, parent, false);
        return new FilterBaseViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull FilterBaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams staggeredLP = (StaggeredGridLayoutManager.LayoutParams) lp;
            // In a staggered grid the empty prompt (type 1) spans every column; data cells span
            // one.
            staggeredLP.setFullSpan(holder.getItemViewType() == 1);
            holder.itemView.setLayoutParams(staggeredLP);
        }
    }

    class FilterBaseViewHolder extends RecyclerView.ViewHolder {
        FilterBaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class FilterItemViewHolder extends FilterBaseViewHolder {
        TextView title;
        ExtListItemStyle border;
        ImageView icon;
        ImageView favoriteIcon;
        ExtCircleSimpleDraweeView coverImage;
        LoadingView loadingView;
        ImageView failIcon;

        FilterItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvItemCaption);
            // The title background must be a GradientDrawable or the cast throws. Its colour is
            // titleBgColor as it stands when the holder is created.
            GradientDrawable gradientDrawable = (GradientDrawable) title.getBackground();
            gradientDrawable.setColor(titleBgColor);

            favoriteIcon = itemView.findViewById(R.id.iv_collect);
            border = itemView.findViewById(R.id.ivBorder);
            icon = itemView.findViewById(R.id.icon);
            coverImage = itemView.findViewById(R.id.ivItemImage);
            loadingView = itemView.findViewById(R.id.loading);
            failIcon = (ImageView) TimeUtils.findView(itemView, R.id.iv_fail_again);

            loadingView.setRound(cornerRadius);
            ImageLoader2.loadResourceWithRadius(imageLoader, failIcon,
                    R.drawable.ic_fail_again, cornerRadius);
        }
    }

    class EmptyViewHolder extends FilterBaseViewHolder {
        TextView promptView;

        EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
            promptView = (TextView) itemView.findViewById(R.id.tv_prompt);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty. When it is empty the only position,
        // 0, is the prompt (type 1).
        return items.size() == 0 ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        int count = items.size();
        // An empty list still yields one cell for the prompt: 0 items gives 1, and 5 items gives
        // 5.
        return count == 0 ? 1 : count;
    }

    /**
     * 根据 file 匹配
     *
     * @param filePath 路径
     */
    public void selectByFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) return;
        for (int i = 0; i < items.size(); i++) {
            // A null file becomes the text "null", so it matches only the path "null". The first
            // match wins; with no match the selection is unchanged.
            if (("" + items.get(i).getFile()).equals(filePath)) {
                currentPosition = i;
                notifyDataSetChanged();
                return;
            }
        }
    }

    public void setTitleBgColor(int titleBgColor) {
        this.titleBgColor = titleBgColor;
    }

    public void startDownload(int position) {
        // With no network a toast is shown, but the method still goes on to the checks and the
        // download attempt.
        if (CoreUtils.checkNetworkInfo(context) == 0)
            TimeUtils.toast(context, R.string.please_check_network);
        // Skips a position that is already downloading or is out of range.
        if (downloadingPositions.contains(String.valueOf(position)) || (position < 0 || position >= items.size()))
            return;
        // At 10 downloads in progress, further requests are dropped, not queued.
        if (downloadingPositions.size() >= 10)
            return;

        FilterItem tempItem = getItem(position);
        // Skips the item when its file already exists or it has no URL.
        if (tempItem == null || tempItem.isExistFile() || tempItem.getUrl() == null)
            return;
        // Marked before the download starts, so the redraw shows the spinner at once.
        downloadingPositions.add(String.valueOf(position));
        notifyDataSetChanged();
        String cachePath = buildCachePath(tempItem);
        downloadFile(position, tempItem.getUrl(), cachePath);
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
                    // Cells past the data, which is only the empty prompt at position 0, take the
                    // whole row. For example, with no items and 4 spans, position 0 gets span 4.
                    return position >= items.size() ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * 设置选中
     *
     * @param position npos
     */
    @Override
    public void setCurrentPosition(int position) {
        super.setCurrentPosition(position);
        // Selecting a valid position always calls startDownload, which returns early if the file
        // is already there.
        if (currentPosition >= 0 && currentPosition < items.size())
            startDownload(currentPosition);
    }
}
