/*
 * Backs a RecyclerView of selectable images and fetches remote images to local files on demand.
 * Each view holder gets one click listener, kept as the item view's tag, and onBindViewHolder
 * refreshes its index. A click moves currentPosition and either reports the bean to
 * itemClickListener or starts a download. An in-flight download is marked by its position, as a
 * string, in downloadingPositions, which drives the loading view. The download callbacks clear the
 * mark, and a finished one stores the local path in the bean and reports it when that item is
 * still selected.
 */
package com.pelvovik.adapter;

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
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.ImageBean;
import com.pelvovik.ui.loading.LoadingView;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;

import java.util.ArrayList;

import app.edit.callback.IndexedClickListener;

import app.media.TimeUtils;
import app.media.PathUtils2;
import app.imageloader2.ImageLoader2;

public class ImageAdapter extends BaseRVAdapter<ImageAdapter.ImageViewHolder> {
    /**
     * The adapter's own copy of the shown beans. setImages replaces its contents rather than the
     * list itself, so positions handed to downloads index into this same list.
     */
    private final ArrayList<ImageBean> images = new ArrayList<>();
    private OnImageDeleteListener deleteListener;
    private final Context context;
    private final RequestManager requestManager;
    /**
     * Positions of in-flight downloads, stored as strings. With strings, remove(Object) removes
     * the value, where a List<Integer>'s remove(int) would treat the position as an index.
     * downloadImage adds no entry once 10 are held.
     */
    private final ArrayList<String> downloadingPositions = new ArrayList<>();


    public ImageAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
    }


    /**
     * Clears the mark and rebinds every row so the loading view for that position hides.
     */
    private void removeDownloading(int position) {
        downloadingPositions.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    /**
     * Selects the first item whose local path equals the argument and returns its index. It falls
     * back to 0 when the argument is empty or nothing matches. For local paths [null, "a", "b"],
     * selectByLocalPath("b") selects and returns 2, and selectByLocalPath("c") returns 0.
     */
    public int selectByLocalPath(String selectedImage) {
        currentPosition = 0;
        if (!TextUtils.isEmpty(selectedImage)) {
            for (int i = 0; i < images.size(); i++) {
                if (selectedImage.equals(images.get(i).getLocalPath())) {
                    currentPosition = i;
                    break;
                }
            }
        } else {
            currentPosition = 0;
        }
        notifyDataSetChanged();
        return currentPosition;
    }

    /**
     * Starts downloading the item at position unless it is already downloading, is out of range,
     * or 10 downloads are already in flight.
     */
    public void downloadImage(int position) {
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
        }

        if (downloadingPositions.contains(String.valueOf(position)))
            return;

        if (position < 0 || position >= images.size())
            return;

        // At most 10 downloads run at once
        if (downloadingPositions.size() >= 10)
            return;


        // The mark goes in and the rows rebind before the download starts. This shows the loading
        // view at once and makes a second click on this position return early above.
        downloadingPositions.add(String.valueOf(position));
        notifyDataSetChanged();

        ImageBean bean = getImageBean(position);

        if (bean == null)
            return;

        // The file name comes from the MD5 of the URL, so equal URLs pass the same hash to
        // getDownloadPath.
        String filePath = PathUtils2.getDownloadPath(MD5.getMD5(bean.getFileUrl()));
        startDownload(position, bean.getFileUrl(), filePath);
    }

    /**
     * Plain list access with no range check, so callers must pass a checked or bound position.
     */
    private ImageBean getImageBean(int position) {
        return images.get(position);
    }

    /**
     * deleteListener is set whenever this runs, because onBindViewHolder shows the delete button
     * only when a listener exists.
     */
    private void onDeleteClicked(int position, View view) {
        deleteListener.onDelete(position);
    }

    /**
     * The position doubles as the download id, and each callback casts its long id back to int to
     * find the row. Cancel and failure only clear the mark, and progress is ignored.
     */
    private void startDownload(int downloadPosition, String fileUrl, String filePath) {
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, downloadPosition, fileUrl, filePath);
        downLoadUtils.setConfig(0, 50, 100);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void onProgress(long local_id, int progress) {
            }

            @Override
            public void Canceled(long threadId) {
                removeDownloading((int) threadId);
            }

            @Override
            public void Finished(long threadId, String path) {
                // fileUrl is passed on so onDownloadFinished can check that the row still holds
                // the URL that was downloaded.
                onDownloadFinished((int) threadId, fileUrl, path);
            }

            @Override
            public void onFailed(long local_id, int e) {
                removeDownloading((int) local_id);
            }
        });
    }

    /**
     * The list may have been replaced while downloading, so only an in-range item that still has
     * the downloaded URL gets the path.
     * The mark is cleared either way. The listener hears only when the finished item is still the
     * selected one.
     */
    private void onDownloadFinished(int downloadPosition, String fileUrl, String path) {
        if (downloadPosition >= 0 && downloadPosition < images.size()
                && TextUtils.equals(fileUrl, getImageBean(downloadPosition).getFileUrl())) {
            ImageBean imageBean = getImageBean(downloadPosition);
            imageBean.setLocalPath(path);
            if (currentPosition == downloadPosition && itemClickListener != null) {
                itemClickListener.onItemUpdated(downloadPosition, imageBean);
            }
            removeDownloading(downloadPosition);
        } else {
            removeDownloading(downloadPosition);
        }
    }


    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        // The pad layout is used when the SDK's UI config reports a pad.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_image_layout_pad, parent, false);
        } else {
            itemView = LayoutInflater
                    .from(context).
                    inflate(R.layout.item_image_layout, parent, false);
        }

        IndexedClickListener indexedClickListener = new IndexedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // A click acts when it is on another item, on index 1, or when enabled is set.
                // Index 1 never becomes currentPosition, so it is reported while the earlier
                // selection stays highlighted.
                if (currentPosition != index || index == 1 || enabled) {
                    if (index != 1) {
                        currentPosition = index;
                    }
                    notifyDataSetChanged();
                    if (itemClickListener != null) {
                        ImageBean bean = getImageBean(index);
                        boolean exists = FileUtils.isExist(bean.getLocalPath());
                        // Items past the first two are downloaded before being reported
                        if (exists || index <= 1) {
                            itemClickListener.onItemUpdated(index, bean);
                        } else {
                            // For index 3 with no local file, currentPosition becomes 3, the rows
                            // rebind and downloadImage(3) runs. When the download finishes,
                            // onDownloadFinished sees that 3 is still selected and reports the
                            // bean with its new path.
                            downloadImage(index);
                        }
                    }
                }

            }
        };
        itemView.setOnClickListener(indexedClickListener);
        // Keeping the listener as the tag lets onBindViewHolder update its index when a holder is
        // reused, instead of making a new listener on each bind.
        itemView.setTag(indexedClickListener);
        return new ImageViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        IndexedClickListener clickListener = (IndexedClickListener) holder.itemView.getTag();
        clickListener.setIndex(position);

        // An orange stroke marks currentPosition. Other rows get a transparent stroke, which also
        // resets recycled holders.
        holder.image.setStrokeColor(AppCompatResources.getColorStateList(context, currentPosition == position ? R.color.main_orange : R.color.transparent));

        ImageBean imageBean = getImageBean(position);
        // The delete button shows only for items whose fileUrl starts with "/" (a filesystem path)
        // and only when a delete listener is set. getFileUrl must not return null here.
        boolean show = imageBean.getFileUrl().startsWith("/") && deleteListener != null;

        if (show) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        // The lambda captures the bound position. It stays correct because every list change here
        // goes through notifyDataSetChanged.
        holder.deleteButton.setOnClickListener(v -> onDeleteClicked(position, v));



        // A non-zero cover id is a drawable resource and takes precedence over the cover path.
        if (imageBean.getCoverId() != 0) {
            ImageLoader2.loadResource(requestManager, holder.image, imageBean.getCoverId());
        } else {
            ImageLoader2.loadUrl(requestManager, holder.image, imageBean.getCoverPath());
        }
        // Set on every bind so a recycled holder doesn't keep another row's loading view.
        holder.loadingView.setVisibility(downloadingPositions.contains(String.valueOf(position)) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public void setOnImAgeDeleteListener(OnImageDeleteListener imAgeDeleteListener) {
        this.deleteListener = imAgeDeleteListener;
    }

    /**
     * Copies the given beans, so later changes to models don't reach the adapter; null or empty
     * input gives an empty list. position is not range-checked, and existing marks in
     * downloadingPositions are kept.
     */
    public void setImages(ArrayList<ImageBean> models, int position) {
        images.clear();
        if (models != null && models.size() > 0) {
            images.addAll(models);
        }
        currentPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Clears the marks before cancelling, so any cancel callbacks that still arrive only remove
     * entries that are already gone.
     */
    public void cancelAllDownloads() {
        downloadingPositions.clear();
        DownLoadUtils.forceCancelAll();
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ShapeableImageView image;
        LoadingView loadingView;
        ImageView deleteButton;

        ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.sdv_src);
            loadingView = itemView.findViewById(R.id.loading);
            deleteButton = itemView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * The adapter does not change its own list on delete; it only passes the position to this
     * listener.
     */
    public interface OnImageDeleteListener {
        void onDelete(int pos);
    }

}
