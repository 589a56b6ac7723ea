/*
 * Shows sticker StyleInfo items in a grid. It downloads a tapped item that is not yet on disk and
 * tracks each item's download and failure state, which drives the loading and retry overlays. A
 * click goes through onItemClick to requestDownload, which passes the URL held in the item's
 * caption to downloadFile. Its callbacks look up the item's current index and call
 * onDownloadFinished, which unzips a package on a pool thread or uses a png or gif file directly,
 * then clears the downloading mark. downloadingPositions and failedPositions store positions as
 * decimal strings, and shiftMarks keeps them in step when an item is deleted. In editor mode a
 * trailing footer row is added, and long-press collects, uncollects or deletes items.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.ui.loading.LoadingView;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.media.TimeUtils;
import app.media.PathUtils2;
import app.media.CollectManager;
import common.StyleUtils;

import app.manager.FavoriteManager;
import app.manager.StickerManager;

import app.imageloader2.ImageLoader2;

public class StickerDataAdapter extends BaseRVAdapter<StickerDataAdapter.BaseHolder> {
    private final Context context;
    private final ArrayList<StyleInfo> styles = new ArrayList<>();
    /**
     * Positions with a download in flight, stored as strings such as "3". An entry shows the
     * loading overlay in onBindViewHolder, and requestDownload starts nothing once 10 entries
     * exist.
     */
    private final ArrayList<String> downloadingPositions = new ArrayList<>();
    /**
     * Positions whose last download or unzip failed, in the same string form. They show the retry
     * icon while not downloading, and the mark is dropped when a later download of that position
     * finishes.
     */
    private final ArrayList<String> failedPositions = new ArrayList<>();
    /**
     * Only changes how icons are loaded in onBindViewHolder.
     */
    private final boolean fromLocalSource;
    private final RequestManager requestManager;
    /**
     * Set by setEditorMode. It adds one trailing footer item to the count, enables long-press and
     * shows the collect icon.
     */
    private boolean importEnabled = false;

    public StickerDataAdapter(Context ctx, boolean fromLocalSource, RequestManager requestManager) {
        // The first item starts out selected.
        this.currentPosition = 0;
        this.fromLocalSource = fromLocalSource;
        this.context = ctx;
        this.requestManager = requestManager;
    }

    /**
     * The adapter position doubles as the download id, and the callbacks look up the item's
     * current position in the list.
     */
    private void downloadFile(int position, String url, String savePath) {
        // The item is captured now because the list can change before a callback runs. Each
        // callback looks it up with indexOf, which gives -1 once no matching item remains.
        final StyleInfo target = getItem(position);
        new DownLoadUtils(this.context, position, url, savePath).DownFile(new IDownListener() {
            public void onProgress(long id, int progress) {
            }

            public void Canceled(long id) {
                removeDownloading(styles.indexOf(target));
            }

            public void Finished(long id, String localPath) {
                // A -1 index is handled by the range check in onDownloadFinished.
                onDownloadFinished(styles.indexOf(target), localPath);
            }

            public void onFailed(long id, int code) {
                int pos = styles.indexOf(target);
                // The failure is marked before the downloading mark is removed, so the rebind in
                // removeDownloading already shows the retry icon.
                markFailed(pos);
                removeDownloading(pos);
            }
        });
    }

    /**
     * Adds the position at most once. If it is the selection, the selection becomes -1, so no
     * border is highlighted.
     */
    private void markFailed(int pos) {
        String key = String.valueOf(pos);
        if (!failedPositions.contains(key)) {
            failedPositions.add(key);
        }
        if (currentPosition == pos) {
            currentPosition = -1;
        }
    }

    /**
     * Keeps marks aligned after the item at removed is deleted: its mark is dropped and every
     * higher position moves down by one. For example, ["2","5"] with removed 2 becomes ["4"].
     */
    private void shiftMarks(ArrayList<String> marks, int removed) {
        marks.remove(String.valueOf(removed));
        for (int j = 0; j < marks.size(); j++) {
            int p = Integer.parseInt(marks.get(j));
            if (p > removed) {
                marks.set(j, String.valueOf(p - 1));
            }
        }
    }

    private void onDownloadFinished(int i, final String localPath) {
        // Clearing the failure mark first means a successful retry hides the retry icon.
        failedPositions.remove(String.valueOf(i));
        // The item is no longer in the list, so only the downloading mark is cleared.
        if (i < 0 || i >= styles.size()) {
            removeDownloading(i);
            return;
        }
        final int position = i;
        // The unzip and config read run off the calling thread. onEnd runs after onBackground and
        // does the bookkeeping.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Set in onBackground and read in onEnd to mark the position as failed.
            private boolean unzipFailed;

            public void onBackground() {
                StyleInfo styleInfo = styles.get(position);
                // png and gif stickers are used as-is, anything else is a zip package
                if (styleInfo.caption.indexOf("png") == -1 && styleInfo.caption.indexOf("gif") == -1) {
                    File file = new File(localPath);
                    if (FileUtils.isExist(file)) {
                        try {
                            // Each package is unzipped into its own folder under the sticker
                            // directory, named by the hash of the downloaded file's path.
                            String unzip = FileUtils.unzip(PathUtils2.getFileUri(file), PathUtils2.joinPath(PathUtils2.getStickerDir(), String.valueOf(localPath.hashCode())));
                            if (!TextUtils.isEmpty(unzip)) {
                                File configFile = new File(unzip, "config.json");
                                // mlocalpath becomes the unzipped folder, the one that holds
                                // config.json.
                                styleInfo.mlocalpath = configFile.getParent();
                                StyleUtils.readConfig(configFile.getParentFile(), styleInfo);
                                styleInfo.isdownloaded = true;
                                // The zip is deleted only after a successful unzip and config
                                // read.
                                FileUtils.deleteAll(file);
                                // Only an item that is still selected is saved with StickerManager
                                // and announced by a local broadcast carrying its position. Other
                                // items are only flagged as downloaded.
                                if (position == currentPosition) {
                                    Intent intent = new Intent("Sticker_download_success");
                                    StickerManager.getInstance().saveSticker(styleInfo);
                                    styleInfo.isdownloaded = true;
                                    intent.putExtra("downloaded_item_position", position);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            unzipFailed = true;
                        }
                    }
                } else {
                    // A png or gif needs no unpacking: the downloaded file itself becomes the
                    // local path.
                    styleInfo.mlocalpath = localPath;
                    styleInfo.isdownloaded = true;
                    if (position == currentPosition) {
                        Intent intent2 = new Intent("Sticker_download_success");
                        StickerManager.getInstance().saveSticker(styleInfo);
                        styleInfo.isdownloaded = true;
                        intent2.putExtra("downloaded_item_position", position);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
                    }
                }
            }

            public void onEnd() {
                super.onEnd();
                if (unzipFailed) {
                    markFailed(position);
                }
                // This runs on success and on failure, and its full rebind refreshes the overlays.
                removeDownloading(position);
            }
        });
    }

    @SuppressLint({"NotifyDataSetChanged"})
    private void removeDownloading(int i) {
        downloadingPositions.remove(String.valueOf(i));
        notifyDataSetChanged();
    }

    private void onItemClick(int i, View view) {
        // Acts only when the selection changes. Local and already downloaded items go straight to
        // the listener. A remote item that is not on disk starts a download instead, and the
        // listener is not told.
        if (this.currentPosition != i) {
            if (getItem(i).isLocal()) {
                itemClickListener.onItemUpdated(i, getItem(i));
            } else if (!getItem(i).isdownloaded) {
                // The selection is set before the download starts so that onDownloadFinished sees
                // the item as current and saves and broadcasts it.
                this.currentPosition = i;
                requestDownload(i);
            } else {
                itemClickListener.onItemUpdated(i, getItem(i));
            }
        }

        this.currentPosition = i;
        notifyDataSetChanged();
    }

    /**
     * Local items are deleted from disk and from the list, and the selection index is shifted. For
     * example, a selection of 5 becomes 4 when item 2 is deleted, and -1 when item 5 is deleted.
     * Other items toggle their collected state. Always returns true, so the long press is
     * consumed.
     */
    private boolean onItemLongClick(int i, View view) {
        StyleInfo item = getItem(i);
        if (item.isLocal()) {
            PathUtils2.deleteLocal(item.mlocalpath);
            styles.remove(i);
            if (currentPosition > i) {
                currentPosition--;
            } else if (currentPosition == i) {
                currentPosition = -1;
            }
            shiftMarks(downloadingPositions, i);
            shiftMarks(failedPositions, i);
            CollectManager.vibrate();
            notifyDataSetChanged();
            return true;
        }
        if (!CollectManager.isSticker(item)) {
            FavoriteManager.getInstance().addFavorite(item);
            CollectManager.addSticker(item);
            showToast(context, context.getString(R.string.vemultitrack_collection_successful));
        } else {
            FavoriteManager.getInstance().removeFavorite(item.caption, item.nTime);
            CollectManager.removeSticker(item);
            showToast(context, context.getString(R.string.vemultitrack_cancel_favorite));
            if (itemClickListener != null) {
                // The listener is told with (-1, null) after an item is uncollected.
                itemClickListener.onItemUpdated(-1, null);
            }
        }
        CollectManager.vibrate();
        notifyDataSetChanged();
        return true;
    }

    /**
     * Like onItemClick, but it only notifies the listener and never downloads.
     */
    private void onImportClick(int i, View view) {
        if (this.currentPosition != i) {
            itemClickListener.onItemUpdated(i, getItem(i));
        }
        this.currentPosition = i;
        notifyDataSetChanged();
    }

    @SuppressLint({"NotifyDataSetChanged"})
    public void setData(ArrayList<StyleInfo> arrayList, int i) {
        this.currentPosition = i;
        this.styles.clear();
        downloadingPositions.clear();
        failedPositions.clear();

        if (arrayList != null && arrayList.size() > 0) {
            styles.addAll(arrayList);
        }

        notifyDataSetChanged();
    }

    /**
     * Only forgets the marks. It triggers no rebind, and downloads already running still deliver
     * their callbacks.
     */
    public void clearDownloading() {
        downloadingPositions.clear();
    }

    /**
     * Returns null for any position outside the list, including the footer position in editor
     * mode.
     */
    public StyleInfo getItem(int i) {
        if (i < 0 || i >= styles.size()) {
            return null;
        }

        return styles.get(i);
    }

    /**
     * Linear scan for the first item whose resourceId equals the argument. An empty id, or no
     * match, returns -1. The footer position yields null and is skipped.
     */
    public int findPositionByResourceId(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            return -1;
        }

        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            StyleInfo item = getItem(i);
            if (item != null) {
                String itemResourceId = item.resourceId;
                if (itemResourceId != null && resourceId.equals(itemResourceId)) {
                    return i;
                }
            }
        }

        return -1;
    }

    public void onBindViewHolder(@NonNull final BaseHolder baseHolder, final int i) {
        if (baseHolder instanceof StickerHolder) {
            StickerHolder stickerHolder = (StickerHolder) baseHolder;
            // The listeners capture the bound position i. The long-press listener is only set in
            // editor mode.
            stickerHolder.iconView.setOnClickListener(view -> StickerDataAdapter.this.onItemClick(i, view));
            if (importEnabled) {
                stickerHolder.iconView.setOnLongClickListener(view -> StickerDataAdapter.this.onItemLongClick(i, view));
            }
            // The selected row's selectIcon gets the highlight stroke, and the other rows get a
            // transparent one.
            stickerHolder.selectIcon.setStrokeColor(AppCompatResources.getColorStateList(context, currentPosition == i ? R.color.progress_between : R.color.transparent));
            StyleInfo styleInfo = styles.get(i);
            stickerHolder.collectIcon.setVisibility(importEnabled && CollectManager.isSticker(styleInfo) ? View.VISIBLE : View.GONE);
            if (styleInfo != null) {
                // The audio icon shows when the item has audio or when showAudioIcon forces it on
                // for every row.
                stickerHolder.audioIcon.setVisibility((!styleInfo.hasAudio() && !showAudioIcon) ? View.GONE : View.VISIBLE);
                // Local items load their icon directly. Remote items load with a radius of 0, but
                // outside a local source the icon is treated as a file path and loaded only if
                // that file exists.
                if (fromLocalSource) {
                    if (styleInfo.isLocal()) {
                        ImageLoader2.loadUrl(requestManager, stickerHolder.iconView, styleInfo.icon);
                    } else {
                        ImageLoader2.loadUrlWithRadius(requestManager, stickerHolder.iconView, styleInfo.icon, 0);
                    }
                } else if (styleInfo.isLocal()) {
                    ImageLoader2.loadUrl(requestManager, stickerHolder.iconView, styleInfo.icon);
                } else {
                    String icon = styleInfo.icon;
                    File file = new File(icon);
                    if (file.exists()) {
                        ImageLoader2.loadUrlWithRadius(requestManager, stickerHolder.iconView, PathUtils2.getFileUri(file), 0);
                    }
                }
            }
            String key = String.valueOf(i);
            // The loading overlay takes precedence over the retry icon. The retry icon shows only
            // when the position is not downloading and is marked as failed.
            if (downloadingPositions.contains(key)) {
                stickerHolder.loadingView.setVisibility(View.VISIBLE);
                stickerHolder.retryIcon.setVisibility(View.GONE);
            } else {
                stickerHolder.loadingView.setVisibility(View.GONE);
                if (failedPositions.contains(key)) {
                    stickerHolder.retryIcon.setVisibility(View.VISIBLE);
                } else {
                    stickerHolder.retryIcon.setVisibility(View.GONE);
                }
            }
        } else if (baseHolder instanceof FooterHolder) {
            // the footer needs no binding
        } else if (baseHolder instanceof ImportHolder) {
            baseHolder.itemView.setOnClickListener(view -> onImportClick(i, view));
        }

    }

    /**
     * An empty payload list triggers a full bind. If the first payload is the Integer 101, only
     * the iconView stroke is updated from the selection. Any other payload leaves the row as it
     * is.
     */
    public void onBindViewHolder(@NonNull BaseHolder baseHolder, int i, @NonNull List<Object> list) {
        if (list.isEmpty()) {
            onBindViewHolder(baseHolder, i);
        } else if (baseHolder instanceof StickerHolder && ((Integer) list.get(0)).intValue() == 101) {
            ((StickerHolder) baseHolder).iconView.setStrokeColor(AppCompatResources.getColorStateList(context, currentPosition == i ? R.color.progress_between : R.color.transparent));
        }
    }

    @NonNull
    public BaseHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate;
        if (i == 0) {
            inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vemultitrack_item_sticker, viewGroup, false);
            return new StickerHolder(inflate);
        } else if (i == -1) {
            inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vemultitrack_item_import, viewGroup, false);
            return new ImportHolder(inflate);
        } else {
            inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_collect_foot, viewGroup, false);
            return new FooterHolder(inflate);
        }
    }

    public void onViewAttachedToWindow(@NonNull BaseHolder baseHolder) {
        super.onViewAttachedToWindow(baseHolder);
        ViewGroup.LayoutParams layoutParams = baseHolder.itemView.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams2 = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            // In a staggered grid the footer row spans every column.
            layoutParams2.setFullSpan(baseHolder.getItemViewType() == 1);
            baseHolder.itemView.setLayoutParams(layoutParams2);
        }
    }

    public void setShowAudioIcon(boolean show) {
        this.showAudioIcon = show;
    }

    /**
     * When true, every sticker row shows the audio icon.
     */
    public boolean showAudioIcon;

    /**
     * Selects the item whose icon equals the argument exactly. If several match, the last one ends
     * up selected. The listener is not notified.
     */
    public void selectByIcon(String icon) {
        if (!TextUtils.isEmpty(icon)) {
            for (int i = 0; i < styles.size(); i++) {
                if (styles.get(i).icon.equals(icon)) {
                    currentPosition = i;
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Changes the item count and the view types without a notify, so the caller must refresh the
     * list.
     */
    public void setEditorMode(boolean enabled) {
        importEnabled = enabled;
    }

    @SuppressLint({"NotifyDataSetChanged"})
    public void requestDownload(int i) {
        // With no network this only shows a toast and still goes on to the checks below.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
        }
        // at most 10 downloads run at the same time
        if (!downloadingPositions.contains(String.valueOf(i)) &&
                i >= 0 && i < styles.size() &&
                downloadingPositions.size() < 10) {
            StyleInfo item = getItem(i);
            // Nothing is started for a missing item, an item already downloaded, or one whose pid
            // is 100.
            if (!(item == null || item.isdownloaded || item.pid == 100)) {
                downloadingPositions.add(String.valueOf(i));
                notifyDataSetChanged();
                // The save path is chosen by the caption's content: "png" gives a hash-named .png
                // file, otherwise "gif" gives a .gif, otherwise the file is named from the MD5 of
                // the caption. A caption containing both "png" and "gif" is saved as .png.
                String savePath = item.caption.indexOf("png") != -1 ? PathUtils2.getFileByName(item.caption.hashCode() + ".png") : item.caption.indexOf("gif") != -1 ? PathUtils2.getFileByName(item.caption.hashCode() + ".gif") : PathUtils2.getFileByMd5(MD5.getMD5(item.caption));
                downloadFile(i, item.caption, savePath);
            }
        }
    }

    public int getItemCount() {
        // Editor mode adds one trailing position for the footer.
        return this.importEnabled ? this.styles.size() + 1 : this.styles.size();
    }

    public int getItemViewType(int i) {
        if (this.importEnabled) {
            // In editor mode the last position gives type 1 (footer). Otherwise an item whose pid
            // is 100 gives -1 (import row), and every other item gives 0.
            return i + 1 >= getItemCount() ? 1 : getItem(i).pid == 100 ? -1 : 0;
        } else {
            if (getItem(i).pid == 100) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                public int getSpanSize(int i) {
                    // Positions past the end of the list, which means the footer, take the full
                    // span count in a GridLayoutManager.
                    return i >= styles.size() ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    public void setCurrentPosition(int i) {
        // Rebinds only on a change, but a download of an in-range selection is always requested;
        // requestDownload returns early for items already downloaded or downloading.
        if (i != this.currentPosition) {
            this.currentPosition = i;
            notifyDataSetChanged();
        }

        if (this.currentPosition >= 0 && this.currentPosition < styles.size()) {
            requestDownload(this.currentPosition);
        }

    }

    class BaseHolder extends RecyclerView.ViewHolder {
        BaseHolder(View view) {
            super(view);
        }
    }

    class StickerHolder extends BaseHolder {
        /**
         * iconView gets click listeners and the icon image. selectIcon shows the selection stroke.
         */
        ShapeableImageView iconView, selectIcon;
        ImageView collectIcon, deleteIcon, audioIcon, retryIcon;
        LoadingView loadingView;

        StickerHolder(View view) {
            super(view);
            collectIcon = view.findViewById(R.id.iv_collect);
            iconView = view.findViewById(R.id.icon);
            selectIcon = view.findViewById(R.id.ic_select);
            loadingView = view.findViewById(R.id.loading);
            retryIcon = (ImageView) TimeUtils.findViewById(view, R.id.iv_fail_again);
            audioIcon = (ImageView) TimeUtils.findViewById(view, R.id.ic_audio);
            deleteIcon = (ImageView) TimeUtils.findViewById(view, R.id.iv_delete);
            // The retry drawable is loaded once per holder, and binding only toggles its
            // visibility.
            ImageLoader2.loadResourceWithRadius(requestManager, retryIcon, R.drawable.ic_fail_again, 3);
            loadingView.setRound(3);
        }
    }

    class FooterHolder extends BaseHolder {
        FooterHolder(View view) {
            super(view);
        }
    }

    class ImportHolder extends BaseHolder {
        View importLayout;

        ImportHolder(View view) {
            super(view);
            importLayout = TimeUtils.findViewById(view, R.id.importLayout);
        }
    }
}
