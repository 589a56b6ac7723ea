/*
 * Shows a material library as a grid that mixes section titles with downloadable video materials.
 * Title rows (view type 2) span 3 grid columns and get no click listener, which is also how
 * binding tells them apart; material rows get a tagged listener that reports the item once its
 * file is on disk or starts a download otherwise. The local path comes from the material URL, and
 * download state lives in two string lists keyed by position, which setData clears. Download
 * callbacks compare the URL they started with to the material now at that position, so results for
 * a replaced list are ignored.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.model.MaterialLibrary;
import com.pelvovik.ui.loading.LoadingView;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;

import java.util.ArrayList;

import app.edit.callback.IndexedClickListener;

import app.media.PathUtils2;
import app.media.TimeFormatter;
import app.media.TimeUtils;

import app.imageloader2.ImageLoader2;

/**
 * 素材库的adapter
 */
public class MaterialLibraryAdapter extends BaseRVAdapter<MaterialLibraryAdapter.ItemHolder> {
    private final ArrayList<MaterialLibrary> materials = new ArrayList<>();
    /**
     * At most 10 entries are held; a listed row shows only the loading view.
     */
    private final ArrayList<String> downloadingKeys = new ArrayList<>();//记录下载中的素材，下载完了会移除，防止已经下载完的素材也正在下载的情况

    /**
     * Positions whose last download failed, one entry each; a success at the same position removes
     * the entry.
     */
    private final ArrayList<String> failedKeys = new ArrayList<>();
    private final Context context;
    private final RequestManager glide;

    public MaterialLibraryAdapter(Context context, RequestManager glide) {
        this.context = context;
        this.glide = glide;
    }

    /**
     * 下载文件
     *
     * @param position 列表位置
     * @param url      素材的下载url
     * @param output   输出路径
     */
    private void downloadFile(int position, String url, String output) {
        // The position doubles as the download id, and each callback casts the returned id back to
        // an int position.
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, position, url, output);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void onProgress(long downloadId, int progress) {
            }

            @Override
            public void Finished(long downloadId, String filePth) {
                // A list set since then may hold another material at this position.
                if (isReplaced((int) downloadId, url))
                    return;
                onDownloadFinished((int) downloadId);
            }

            @Override
            public void Canceled(long downloadId) {
                // Cancellation is not checked against a replaced list; it only drops the key and
                // refreshes.
                removeDownloading((int) downloadId);
            }

            @Override
            public void onFailed(long downloadId, int error) {
                if (isReplaced((int) downloadId, url))
                    return;
                String key = String.valueOf(downloadId);
                if (!failedKeys.contains(key)) {
                    failedKeys.add(key);
                }
                // Clearing the selection means a failed row is not reported as chosen.
                if (currentPosition == downloadId) {
                    currentPosition = -1;
                }
                removeDownloading((int) downloadId);
            }
        });
    }

    /**
     * True only when a material exists at the position and its URL differs from the one
     * downloaded. Example: a download for url A starts at position 4, setData puts url B there,
     * then Finished arrives: isReplaced(4, A) is true and the result is dropped. An out-of-range
     * position gives false, and onDownloadFinished then only clears the key.
     */
    private boolean isReplaced(int position, String url) {
        MaterialLibrary info = getLibrary(position);
        return info != null && !TextUtils.equals(url, info.getUrl());
    }

    /**
     * 下载完成
     */
    private void onDownloadFinished(int downloadId) {
        failedKeys.remove(String.valueOf(downloadId));
        if (downloadId >= 0 && downloadId < materials.size()) {
            MaterialLibrary info = getLibrary(downloadId);
            // Reports only if the finished row is still selected, so a download started by a tap
            // completes that pick.
            if (currentPosition == downloadId && itemClickListener != null) {
                itemClickListener.onItemUpdated(downloadId, info);
            }
            removeDownloading(downloadId);
        } else {
            removeDownloading(downloadId);
        }

    }

    /**
     * 移除下载中的状态
     *
     * @param downloadId 下载的id 其实就是position
     */
    private void removeDownloading(int downloadId) {
        downloadingKeys.remove(String.valueOf(downloadId));
        // The refresh switches the row from the loading view to its file, failure or download
        // icon.
        notifyDataSetChanged();
    }

    /**
     * 播放或下载素材
     *
     * @param position item position
     * @param view     点击的图标view
     */
    private void onItemClick(int position, View view) {
        // Preview path: with the file present it opens the trim screen through
        // SelectMediaActivity's launcher; in any other context the click only records the
        // selection.
        currentPosition = position;
        String mp4 = PathUtils2.getFilePathByUrl(materials.get(position).getUrl());
        if (!PathUtils2.fileExists(mp4)) {
            startDownload(position);
            return;
        }
        Context context = this.context;
        if (context instanceof SelectMediaActivity) {
            ActivityResultLauncher<MediaObject> trimLauncher = ((SelectMediaActivity) context).getTrimLauncher();
            if (trimLauncher != null) {
                try {
                    trimLauncher.launch(new MediaObject(mp4));
                } catch (InvalidArgumentException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * 获取素材
     *
     * @param position 下标
     * @return MaterialLibrary
     */
    public MaterialLibrary getLibrary(int position) {
        // Returns null for out-of-range positions, which isReplaced relies on.
        if (position >= 0 && position < materials.size())
            return materials.get(position);
        return null;
    }

    /**
     * 绑定数据
     *
     * @param holder   holder
     * @param position position
     */
    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, final @SuppressLint("RecyclerView") int position) {
        MaterialLibrary library = materials.get(position);
        IndexedClickListener tag = (IndexedClickListener) holder.itemView.getTag();
        // Only material holders get a tag in onCreateViewHolder, so a null tag marks a title row,
        // where only titleText is set.
        if (tag == null) {
            //说明是标题
            holder.titleText.setText(library.getTitle());
        } else {
            //说明是素材
            holder.nameText.setText(library.getTitle());
            tag.setIndex(position);

            ImageLoader2.loadUrlWithRadius(glide, holder.coverImage, library.getCoverUrl(), 0);
            holder.durationText.setText(TimeFormatter.formatDuration(library.getDuration()));

            // The lambda captures the bind-time position and is replaced on every bind.
            holder.previewButton.setOnClickListener((view) -> onItemClick(position, view));
            // Precedence: a download in flight shows only the loading view; otherwise an existing
            // file hides both icons, a recorded failure shows the retry icon, and anything else
            // shows the download icon.
            boolean contains = downloadingKeys.contains(String.valueOf(position));
            holder.loadingView.setVisibility(contains ? View.VISIBLE : View.GONE);
            if (contains) {
                //说明正在下载中
                holder.loadingView.setVisibility(View.VISIBLE);
                holder.downIcon.setVisibility(View.GONE);
                holder.failIcon.setVisibility(View.GONE);
            } else {
                holder.loadingView.setVisibility(View.GONE);
                String output = PathUtils2.getFilePathByUrl(library.getUrl());
                if (PathUtils2.fileExists(output)) {
                    holder.downIcon.setVisibility(View.GONE);
                    holder.failIcon.setVisibility(View.GONE);
                } else {
                    if (failedKeys.contains(String.valueOf(position))) {
                        holder.downIcon.setVisibility(View.GONE);
                        holder.failIcon.setVisibility(View.VISIBLE);
                    } else {
                        //显示下载icon
                        holder.downIcon.setVisibility(View.VISIBLE);
                        holder.failIcon.setVisibility(View.GONE);
                    }
                }
            }

        }
    }

    /**
     * 创建ViewHolder
     *
     * @param parent   parent
     * @param viewType viewType
     * @return ItemHolder
     */
    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemHolder itemHolder;
        // The value 2 must match what getItemViewType returns for titles.
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_material_title, parent, false);
            itemHolder = new TitleHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vemultitrack_item_material, parent, false);
            itemHolder = new VideoHolder(view);
            IndexedClickListener indexClickListener = new IndexedClickListener() {
                @Override
                protected void onSafeClick(@NonNull View view) {
                    // Selection is recorded before the file check, so a download started here is
                    // reported on completion if this row is still current.
                    currentPosition = index;
                    MaterialLibrary info = materials.get(index);
                    String mp4 = PathUtils2.getFilePathByUrl(info.getUrl());
                    if (!PathUtils2.fileExists(mp4)) {
                        startDownload(index);
                        return;
                    }
                    itemClickListener.onItemUpdated(index, info);
                    notifyDataSetChanged();
                }
            };
            itemHolder.itemView.setOnClickListener(indexClickListener);
            itemHolder.itemView.setTag(indexClickListener);
        }
        return itemHolder;
    }

    /**
     * 开始下载
     *
     * @param position item position
     */
    public void startDownload(int position) {
        // The toast is only a notice; the method continues and still queues the download.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
        }
        if (downloadingKeys.contains(String.valueOf(position)))
            return;

        if (position < 0 || position >= materials.size())
            return;
        // No more than 10 downloads are tracked; extra requests are dropped without feedback.
        if (downloadingKeys.size() >= 10) return;
        downloadingKeys.add(String.valueOf(position));
        notifyDataSetChanged();
        MaterialLibrary info = getLibrary(position);
        if (null == info)
            return;
        String output = PathUtils2.getFilePathByUrl(info.getUrl());
        downloadFile(position, info.getUrl(), output);
    }

    @Override
    public int getItemCount() {
        return materials.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Titles are type 2 and every other material is type 1.
        MaterialLibrary library = materials.get(position);
        if (library.isTitle()) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // The cast requires a GridLayoutManager; with no layout manager, span sizes keep their
        // defaults.
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    MaterialLibrary library = materials.get(position);
                    if (library.isTitle()) {
                        // A title takes 3 spans, so it fills a whole row when the grid has three
                        // spans.
                        return 3;
                    }
                    return 1;
                }
            });
        }
    }

    /**
     * 设置数据
     *
     * @param data data
     */
    public void setData(ArrayList<MaterialLibrary> data) {
        // Position-keyed state is dropped with the old list; running downloads are not cancelled,
        // and their results are filtered by isReplaced.
        downloadingKeys.clear();
        failedKeys.clear();
        currentPosition = -1;
        materials.clear();
        if (data != null && data.size() > 0) {
            materials.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Static base holding every view field; each subclass fills only the fields its layout has and
     * leaves the rest null.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        TextView titleText, nameText, durationText;
        ImageView coverImage, downIcon, previewButton;
        LoadingView loadingView;
        ImageView failIcon;

        ItemHolder(View view) {
            super(view);
        }
    }

    static class TitleHolder extends ItemHolder {

        TitleHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.tv_title);
        }
    }

    /**
     * Inner rather than static so it can reach the adapter's Glide manager for the failure icon.
     */
    class VideoHolder extends ItemHolder {
        VideoHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.iv_cover);
            durationText = view.findViewById(R.id.tv_time);
            downIcon = view.findViewById(R.id.iv_down);
            previewButton = view.findViewById(R.id.btn_preview);
            loadingView = view.findViewById(R.id.loading);
            loadingView.setRound(0f);
            nameText = view.findViewById(R.id.tvName);
            failIcon = TimeUtils.findView(view, R.id.iv_fail_again);
            ImageLoader2.loadResourceWithRadius(glide, failIcon, R.drawable.ic_fail_again_big, 0);
        }
    }


    public void cancelAllDownloads() {
        // Keys are cleared without a refresh, so visible rows keep the loading view until rebound;
        // failed keys are kept.
        downloadingKeys.clear();
        DownLoadUtils.forceCancelAll();
    }
}
