/*
 * Shows a grid of media thumbnails, downloads each item's file when needed, and reports selected
 * items to the item click listener. Download state is kept as String.valueOf(position) keys in two
 * lists, one for running downloads and one for failures, and onBindViewHolder reads them to show
 * the loading view or the retry icon. Selection goes through setCurrentPosition, which redraws the
 * old and new cells with payload 101 and then starts the download. The download callbacks clear
 * the running state and, if the finished item is still selected, notify the listener.
 */
package com.pelvovik.demo.live.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.ui.loading.LoadingView;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.DebouncedClickListener;
import app.imageloader2.ImageLoader2;
import app.media.TimeUtils;

import media.MediaItem;

@SuppressLint("NotifyDataSetChanged")
public class MediaDataAdapter extends BaseRVAdapter<MediaDataAdapter.MediaViewHolder> {

    private final RequestManager requestManager;
    private final Context context;
    private final ArrayList<MediaItem> mediaList = new ArrayList<>();
    /**
     * Keys are String.valueOf(position), so every lookup and removal must use the same conversion;
     * downloadItem never adds a key that is already present.
     */
    private final ArrayList<String> downloadingPositions = new ArrayList<>();
    /**
     * Positions whose last download failed; a key is added at most once and removed only when a
     * later download of that position finishes.
     */
    private final ArrayList<String> failedPositions = new ArrayList<>();

    public MediaDataAdapter(Context context, RequestManager requestManager) {
        currentPosition = 0;
        this.context = context;
        this.requestManager = requestManager;

    }

    private void startDownload(int pos, String url, String destinationPath) {
        // The adapter position serves as the download id; each callback gets it back as its long
        // param and casts it to int to find the item.
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, pos, url, destinationPath);
        downLoadUtils.setConfig(0, 50, 100);
        downLoadUtils.DownFile(new IDownListener() {

            @Override
            public void Canceled(long param) {
                onDownloadDone((int) param);
            }

            @Override
            public void onProgress(long arg1, int progress) {

            }

            @Override
            public void onFailed(long param, int val) {
                // A failure marks the cell for the retry icon and clears the selection if it was
                // the selected cell, so no cell stays selected for a file that was never written.
                String posKey = String.valueOf(param);
                if (!failedPositions.contains(posKey))
                    failedPositions.add(posKey);
                // 重置选中项（如果需要）
                if (currentPosition == param) {
                    currentPosition = -1;
                }
                onDownloadDone((int) param);
            }

            @Override
            public void Finished(long param, String path) {
                onDownloadFinished((int) param, path);
            }
        });
    }

    /**
     * 下载完成后的通用处理逻辑
     */
    private void onDownloadFinished(int param, String path) {
        // Success clears any earlier failure. The listener is told only when the position is in
        // range, a file exists at the returned path, and the item is still selected, so a download
        // for an item the user has since left is not applied.
        failedPositions.remove(String.valueOf(param));
        if (param >= 0 && param < mediaList.size()) {
            MediaItem item = mediaList.get(param);
            if (FileUtils.isExist(path)) {
                if (param == currentPosition) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemUpdated(param, item);
                    }
                }
            }
            onDownloadDone(param);
        } else {
            onDownloadDone(param);
        }
    }

    /**
     * 下载完成或取消的通用处理逻辑
     */
    private void onDownloadDone(int position) {
        // 移除下载中状态
        downloadingPositions.remove(String.valueOf(position));
        // A full redraw, because the loading view, the retry icon and possibly the selection
        // border all change.
        notifyDataSetChanged();
    }

    /**
     * Bound to the thumbnail in onBindViewHolder. An item whose file is already on disk is
     * reported at once; otherwise it is reported later by onDownloadFinished. Either way it
     * becomes the selected cell.
     */
    private void onItemClicked(int position, View view) {
        MediaItem mediaItem = getMediaItem(position);

        // 判断本地是否存在
        if (FileUtils.isExist(mediaItem.getLocalPath())) {
            if (itemClickListener != null) {
                itemClickListener.onItemUpdated(position, mediaItem);
            }
        } else {
            downloadItem(position);
        }

        // 更新选中状态
        currentPosition = position;
        notifyDataSetChanged();
    }


    public void setMediaList(ArrayList<MediaItem> list, int selectedPos) {
        this.currentPosition = selectedPos;
        mediaList.clear();
        if (null != list && list.size() > 0) {
            mediaList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void cancelDownloads() {
        downloadingPositions.clear();
        DownLoadUtils.forceCancelAll();
    }

    /**
     * Returns null for any out-of-range position, including -1 when nothing is selected.
     */
    public MediaItem getMediaItem(int position) {
        if (position < 0 || position >= mediaList.size())
            return null;
        return mediaList.get(position);
    }


    @Override
    public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
        holder.iconView.setOnClickListener(view -> onItemClicked(position, view));
        holder.borderView.setSelected(currentPosition == position);

        MediaItem item = mediaList.get(position);
        if (item != null) {
            ImageLoader2.loadUrl(requestManager, holder.iconView, item.getCoverUrl());
        }

        // A running download takes precedence: while a retry is in progress the loading view shows
        // and the retry icon is hidden, even though the key is still in failedPositions.
        String posKey = String.valueOf(position);

        // 更新 UI 状态
        if (downloadingPositions.contains(posKey)) {
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.failIconView.setVisibility(View.GONE); // 下载中隐藏失败图标
        } else {
            holder.loadingView.setVisibility(View.GONE);
            // 只有当该位置确实在失败列表中时，才显示刷新图标
            if (failedPositions.contains(posKey)) {
                holder.failIconView.setVisibility(View.VISIBLE);
            } else {
                holder.failIconView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MediaViewHolder holder, int position, List<Object> payloads) {
        // Payload 101 comes from setCurrentPosition and redraws only the selection border, leaving
        // the image and overlays as they are; an empty payload list means a full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            int type = (int) payloads.get(0);
            if (type == 101) {
                holder.borderView.setSelected(currentPosition == position);
            }
        }
    }


    @NonNull
    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_layout, parent, false);


        DebouncedClickListener listener = new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The index is read at click time rather than captured at bind time, so it follows
                // list changes; NO_POSITION means the view is no longer bound to an item.
                int index = ((RecyclerView) parent).getChildAdapterPosition(v);
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }
                // When enabled is false, a click on the cell that is already selected does
                // nothing; otherwise a repeat click notifies the listener again and retries the
                // download.
                if (!enabled && currentPosition == index) {
                    return;
                }
                setCurrentPosition(index);
                if (null != itemClickListener) {
                    itemClickListener.onItemUpdated(index, getMediaItem(index));
                }
            }
        };
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new MediaViewHolder(view);
    }


    class MediaViewHolder extends RecyclerView.ViewHolder {
        ExtListItemStyle borderView;
        ImageView iconView;
        ImageView failIconView;
        LoadingView loadingView;

        MediaViewHolder(View itemView) {
            super(itemView);
            borderView = itemView.findViewById(R.id.item_border);
            iconView = itemView.findViewById(R.id.icon);
            loadingView = itemView.findViewById(R.id.loading);
            failIconView=TimeUtils.findView(itemView, R.id.iv_fail_again);
            borderView.setRoundRadius(3);
            borderView.setBackColor(ContextCompat.getColor(context, R.color.bg_gray));
            ImageLoader2.loadResourceWithRadius(requestManager, failIconView, R.drawable.ic_fail_again, 3);
            loadingView.setRound(3);
        }
    }

    // ========================================================================
    // 核心下载逻辑
    // ========================================================================

    public void downloadItem(int position) {
        // The network check only shows a toast; it does not stop the steps below.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
        }

        String posKey = String.valueOf(position);

        // 1. 校验状态
        if (downloadingPositions.contains(posKey)) {
            return;
        }

        if (position < 0 || position >= mediaList.size()) return;
        // At most 10 downloads run at once; further requests are dropped, not queued, so the item
        // must be selected again later.
        if (downloadingPositions.size() >= 10) return;

        // 2. 获取数据
        MediaItem mediaItem = getMediaItem(position);
        if (null == mediaItem) return;

        // 3. 判断是否需要下载
        if (FileUtils.isExist(mediaItem.getLocalPath())) {
            return;
        }

        // 4. 更新状态并开始下载
        downloadingPositions.add(posKey);
        // Redraws first so the cell shows its loading view while the download starts.
        notifyDataSetChanged();

        startDownload(position, mediaItem.getDownloadUrl(), mediaItem.getLocalPath());
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    @Override
    public void setCurrentPosition(int position) {
        // Moving the selection from 2 to 5 notifies cells 2 and 5 with payload 101, so only their
        // borders redraw.
        int pos = currentPosition;
        if (position != pos) {
            currentPosition = position;
            notifyItemChanged(pos, 101);
            notifyItemChanged(currentPosition, 101);
        }

        // 点击后自动开始下载
        if (currentPosition >= 0 && currentPosition < mediaList.size()) {
            // This runs even when the position did not change, so selecting a failed item again
            // retries it; -1 starts nothing.
            downloadItem(currentPosition);
        }
    }
}
