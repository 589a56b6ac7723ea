/*
 * Shows image covers in a list, and a tap selects a cover and hands it to the click callback once
 * its file is on disk. The tap downloads the file if it is missing and reports it at once if it is
 * present. Downloads in progress and failed downloads are tracked by position strings in
 * downlaodingList and failureList, which drive the loading and retry overlays on each bind.
 * DownLoadUtils receives the position as its id, so the callbacks map results back to images by
 * index, and a finished download is reported only if that image is still selected.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.ImageBean;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.ui.loading.LoadingView;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.IndexedClickListener;

import app.imageloader2.ImageLoader2;

import app.media.PathUtils2;
import app.media.TimeUtils;

public class BooksStyleAdapter extends BaseRVAdapter<BooksStyleAdapter.BookViewHolder> {
    private final Context context;
    private final RequestManager requestManager;
    private final ArrayList<ImageBean> images = new ArrayList<>();
    /**
     * Keys are String.valueOf(position), so these entries follow positions rather than particular
     * images.
     */
    private final ArrayList<String> downlaodingList = new ArrayList<>();
    private final ArrayList<String> failureList = new ArrayList<>();

    public BooksStyleAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
    }

    public ImageBean getImage(int position) {
        return images.get(position);
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, int position) {
        // The click listener made in onCreateViewHolder lives in the view's tag; each bind updates
        // its index so a recycled view reports its new position.
        IndexedClickListener listener = (IndexedClickListener) holder.itemView.getTag();
        listener.setIndex(position);
        holder.borderView.setSelected(currentPosition == position);

        ImageBean imageBean = images.get(position);
        // A bundled resource cover takes precedence over the cover path.
        if (imageBean.getCoverId() != 0) {
            ImageLoader2.loadResource(requestManager, holder.iconView, imageBean.getCoverId());
        } else {
            ImageLoader2.loadUrl(requestManager, holder.iconView, imageBean.getCoverPath());
        }
        String key = String.valueOf(position);
        if (downlaodingList.contains(key)) {
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.retryView.setVisibility(View.GONE);
        } else {
            holder.loadingView.setVisibility(View.GONE);
            if (failureList.contains(key)) {
                holder.retryView.setVisibility(View.VISIBLE);
            } else {
                holder.retryView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BookViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only payload 101 does anything here, refreshing the selection border without
            // reloading the image; other payloads leave the row unchanged.
            Integer i = (Integer) payloads.get(0);
            // 仅刷新选中状态
            if (i == 101) {
                holder.borderView.setSelected(currentPosition == position);
            }
        }
    }

    @NonNull
    @Override
    public BookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(context).inflate(R.layout.item_books, parent, false);
        // When a callback is set, an image with no local file is downloaded and one with a file is
        // reported. The selection moves and all rows rebind even when no callback is set.
        final IndexedClickListener listener = new IndexedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (itemClickListener != null) {
                    ImageBean imageBean = getImage(index);
                    if (!FileUtils.isExist(imageBean.getLocalPath())) {
                        download(index);
                    } else {
                        itemClickListener.onItemUpdated(index, imageBean);
                    }
                }
                currentPosition = index;
                notifyDataSetChanged();
            }
        };
        itemView.setOnClickListener(listener);
        itemView.setTag(listener);
        return new BookViewHolder(itemView);
    }

    class BookViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        LoadingView loadingView; //加载中
        ExtListItemStyle borderView;
        ImageView retryView;

        BookViewHolder(View itemView) {
            super(itemView);
            borderView = itemView.findViewById(R.id.item_border);
            iconView = itemView.findViewById(R.id.icon);
            loadingView = itemView.findViewById(R.id.loading);
            retryView = TimeUtils.findView(itemView, R.id.iv_fail_again);

            // Rounding, border colour and the retry icon are set once per holder, since they are
            // the same for every position.
            borderView.setRoundRadius(3);
            borderView.setBackColor(ContextCompat.getColor(context, R.color.bg_gray));
            ImageLoader2.loadResourceWithRadius(requestManager, retryView, R.drawable.ic_fail_again, 3);
            loadingView.setRound(3f);
        }
    }

    public void download(final int index) {
        // Only warns when there is no network; the download is still attempted.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
        }
        String key = String.valueOf(index);
        // Repeated requests for a position already downloading, and out-of-range indexes, are
        // ignored.
        if (downlaodingList.contains(key) || index < 0 || index >= images.size()) {
            return;
        }
        // At most 10 downloads are tracked at a time; further requests return without feedback.
        if (downlaodingList.size() >= 10) {
            return;
        }
        downlaodingList.add(key);
        notifyDataSetChanged();
        ImageBean imageBean = getImage(index);
        if (imageBean == null)
            return;

        String url = imageBean.getFileUrl();
        // The file name is derived from the MD5 of the URL, so the same URL always maps to the
        // same file name.
        String file = PathUtils2.getFileName(MD5.getMD5(url));
        startDownload(index, url, file);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public void setImages(ArrayList<ImageBean> images, int index) {
        this.images.clear();
        if (images != null && images.size() > 0) {
            this.images.addAll(images);
        }
        currentPosition = index;
        notifyDataSetChanged();
    }

    /**
     * Clears the tracking list and cancels every DownLoadUtils download, but does not rebind, so
     * loading overlays stay until the next bind.
     */
    public void cancelAll() {
        downlaodingList.clear();
        DownLoadUtils.forceCancelAll();
    }

    private void startDownload(final int index, final String url, final String file) {
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, index, url, file);
        downLoadUtils.setConfig(0, 50, 100);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int progress) {

            }

            @Override
            public void Finished(long id, String path) {
                // If the image at this index now has a different URL, for example after setImages,
                // the result is dropped and only the loading marker is cleared.
                ImageBean item = id >= 0 && id < images.size() ? getImage((int) id) : null;
                if (item != null && !TextUtils.equals(url, item.getFileUrl())) {
                    clearDownloading((int) id);
                    return;
                }
                onDownloadFinished((int) id, path);
            }

            @Override
            public void Canceled(long id) {
                clearDownloading((int) id);
            }

            @Override
            public void onFailed(long id, int code) {
                // Recording the failure makes the retry overlay show on the next bind; contains()
                // keeps the key from being added twice.
                String key = String.valueOf(id);
                if (!failureList.contains(key)) {
                    failureList.add(key);
                }
                clearDownloading((int) id);
            }
        });
    }

    /**
     * Clears any earlier failure, stores the path on the image, and reports it only if it is still
     * the selected position.
     */
    private void onDownloadFinished(int id, String localPath) {
        String key = String.valueOf(id);
        failureList.remove(key);
        if (id >= 0 && id < images.size()) {
            ImageBean item = getImage(id);
            item.setLocalPath(localPath);
            if (this.currentPosition == id && itemClickListener != null) {
                itemClickListener.onItemUpdated(id, item);
            }
            clearDownloading(id);
        } else {
            clearDownloading(id);
        }
    }

    private void clearDownloading(int id) {
        String key = String.valueOf(id);
        downlaodingList.remove(key);
        notifyDataSetChanged();
    }
}
