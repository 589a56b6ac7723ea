/*
 * Shows category items as covers from a resource or a URL, plus an entry with id "-1" that draws a
 * fixed "none" icon, and outlines currentPosition with an orange stroke. A tap selects the item
 * and reports it if its local file exists; otherwise download fetches it by URL or copies it from
 * assets on a background thread. Both paths end in onDownloadFinished or onDownloadFailed. Loading
 * and failure are tracked by position strings that drive the overlays, and CategoryConfig sets the
 * layout, the background colour and where the selection falls back after a failure.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.ui.loading.LoadingView;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

import app.imageloader2.ImageLoader2;

import app.media.PathUtils2;
import app.media.TimeUtils;

@SuppressLint("NotifyDataSetChanged")
public class CategoryAdapter extends BaseRVAdapter<CategoryAdapter.CategoryViewHolder> {

    private final List<ICategoryApi> items = new ArrayList<>();
    private final Context context;
    private final CategoryConfig config;
    private final RequestManager requestManager;
    /**
     * Keys are String.valueOf(position); entries here show the loading overlay, entries in
     * failureList the retry overlay.
     */
    private final ArrayList<String> downlaodingList = new ArrayList<>();
    private final ArrayList<String> failureList = new ArrayList<>();

    public CategoryAdapter(Context context, CategoryConfig config, RequestManager requestManager) {
        this.context = context;
        this.config = config;
        this.requestManager = requestManager;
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
                onDownloadFinished((int) id, path);
            }

            @Override
            public void Canceled(long id) {
                clearDownloading((int)id);
            }

            @Override
            public void onFailed(long id, int code) {
                onDownloadFailed((int) id);
            }
        });
    }

    private void onDownloadFailed(int id) {
        String key = String.valueOf(id);
        if (!failureList.contains(key)) {
            failureList.add(key);
        }
        if (currentPosition == id) {
            // A failed selected item moves the selection to position 0 when config.isNone is set,
            // otherwise to -1, meaning no selection.
            currentPosition = config.isNone ? 0 : -1;
        }
        clearDownloading(id);
    }

    private void onDownloadFinished(int id, String localPath) {
        String key = String.valueOf(id);
        failureList.remove(key);
        // The item must still hold the path download assigned to it; if the list was replaced and
        // a different item sits at this index, its path differs and only the marker is cleared.
        if (id >= 0 && id < items.size() && TextUtils.equals(items.get(id).getLocalPath(), localPath)) {
            ICategoryApi item = items.get(id);
            item.setLocalPath(localPath);
            if (this.currentPosition == id && itemClickListener != null) {
                itemClickListener.onItemUpdated(id, getItem(id));
            }
            clearDownloading(id);
        } else {
            clearDownloading(id);
        }
    }

    private void clearDownloading(int index) {
        String key = String.valueOf(index);
        downlaodingList.remove(key);
        notifyDataSetChanged();
    }

    private String computeLocalPath(ICategoryApi item) {
        return PathUtils2.toLocalPath(item.getFile());
    }

    /**
     * Selects the item first, then reports it when its local file exists or downloads it when it
     * does not; download also sets currentPosition.
     */
    private void onItemClick(int index, ICategoryApi item, View v) {
        currentPosition = index;
        if (item.getLocalPath() != null && FileUtils.isExist(item.getLocalPath())) {
            itemClickListener.onItemUpdated(index, item);
        } else {
            download(currentPosition);
        }
        notifyDataSetChanged();
    }


    class CategoryViewHolder extends RecyclerView.ViewHolder {
        ShapeableImageView iconView;
        LoadingView loadingView; //加载中
        ImageView retryView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            loadingView = itemView.findViewById(R.id.loading);
            retryView = TimeUtils.findView(itemView, R.id.iv_fail_again);
            ImageLoader2.loadResourceWithRadius(requestManager, retryView, R.drawable.ic_fail_again, 3);
            loadingView.setRound(3f);
        }
    }

    public void cancelAll() {
        downlaodingList.clear();
        DownLoadUtils.forceCancelAll();
    }


    public List<ICategoryApi> getItems() {
        return items;
    }


    /**
     * Returns null for any position outside 0 to size - 1 instead of throwing.
     */
    public ICategoryApi getItem(int position) {
        if (position < 0 || position > getItemCount() - 1)
            return null;
        return items.get(position);
    }

    /**
     * 根据id查找对应的索引
     */
    public int indexOfId(String index) {
        // Returns the first position whose id equals the given string, and -1 for a null or empty
        // id or when nothing matches.
        if (TextUtils.isEmpty(index)) {
            return -1;
        }

        int size = getItemCount();
        for (int i = 0; i < size; i++) {
            ICategoryApi item = getItem(i);
            if (index.equals(item.getId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        ICategoryApi item = items.get(position);
        // The id "-1" marks the none entry, which always draws the none drawable whatever cover it
        // has.
        if ("-1".equals(item.getId())) {
            ImageLoader2.loadResourceDefault(requestManager, holder.iconView, R.drawable.none);
        } else {
            if (item.getCoverId() != 0) {
                holder.iconView.setImageResource(item.getCoverId());
            } else {
                ImageLoader2.loadUrlDefault(requestManager, holder.iconView, item.getCover());
            }
        }
        holder.iconView.setBackgroundColor(config.backgroundColor);
        // The selected item gets an orange stroke and the others a transparent one, so the outline
        // moves without a change in layout.
        holder.iconView.setStrokeColor(currentPosition == position ? AppCompatResources.getColorStateList(context, R.color.main_orange) : AppCompatResources.getColorStateList(context, R.color.transparent));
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
        // The lambda captures position and item at bind time; each selection change rebinds all
        // rows, so they stay current.
        holder.iconView.setOnClickListener(v -> onItemClick(position, item, v));
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (config.isHorizontal) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_hor, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        }
        return new CategoryViewHolder(view);
    }

    public void download(final int index) {
        // The selection moves even when the request is rejected below.
        currentPosition = index;
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
        }
        String key = String.valueOf(index);
        // Repeated requests and out-of-range indexes are ignored; at most 10 downloads are tracked
        // at a time.
        if (downlaodingList.contains(key) || index < 0 || index >= items.size()) {
            return;
        }
        if (downlaodingList.size() >= 10) {
            return;
        }
        ICategoryApi item = getItem(index);
        if (item == null)
            return;

        // The target path is stored on the item before fetching, and onDownloadFinished checks it
        // to make sure the result still belongs to this item.
        String localPath = computeLocalPath(item);
        item.setLocalPath(localPath);
        String url = item.getFile();
        downlaodingList.add(key);
        // With no URL, or with the file already present, the item is reported at once and its
        // loading marker is removed straight away.
        if (url == null || FileUtils.isExist(localPath)) {
            if (itemClickListener != null) {
                itemClickListener.onItemUpdated(currentPosition, item);
            }
            downlaodingList.remove(String.valueOf(index));
            notifyDataSetChanged();
            return;
        }
        notifyDataSetChanged();

        // assets资源直接复制到本地
        if (url.startsWith("asset://")) {
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    CoreUtils.assetRes2File(context.getAssets(), url.substring(8), localPath);
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    // Runs after the copy and reports the item the same way a finished download
                    // does, or marks it failed when the file was not written.
                    if (FileUtils.isExist(localPath)) {
                        onDownloadFinished(index, localPath);
                        return;
                    }
                    onDownloadFailed(index);
                }
            });
        } else {
            // Network downloads write directly to the precomputed local path, using the position
            // as DownLoadUtils' id.
            startDownload(index, url, localPath);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies the given items into the adapter's own list; a null or empty input leaves the list
     * empty, and index becomes the selection.
     */
    public void setItems(List<ICategoryApi> items, int index) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        currentPosition = index;
        notifyDataSetChanged();
    }
}
