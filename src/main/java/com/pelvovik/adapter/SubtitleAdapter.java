/*
 * Lists subtitle style items and downloads and unzips a tapped item's package, keeping the loading
 * and retry overlays in sync. A tap goes through ItemClickListener to setCurrentPosition and
 * requestDownload. downloadFile uses the position as the download id, and its callbacks read that
 * id back as a position. A finished package is unzipped and its config read inside the Finished
 * callback. The item is then saved with SubtitleManager, and the listener is told if the item is
 * still selected. Positions are tracked in downloadingPositions and failedPositions as decimal
 * strings.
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
import com.pelvovik.model.StyleInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.ui.loading.LoadingView;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.media.TimeUtils;
import app.media.PathUtils2;
import common.StyleUtils;

import app.manager.SubtitleManager;

import app.imageloader2.ImageLoader2;

public class SubtitleAdapter extends BaseRVAdapter<SubtitleAdapter.SubtitleHolder> {

    private final boolean useLocalIcon;
    private final Context context;
    /**
     * Row background colors for the selected and unselected state, read once in the constructor.
     */
    private final int selectedBgColor;
    private final int normalBgColor;
    private RequestManager requestManager;
    private final ArrayList<StyleInfo> styles = new ArrayList<>();
    private final ArrayList<String> downloadingPositions = new ArrayList<>();
    private final ArrayList<String> failedPositions = new ArrayList<>();

    public SubtitleAdapter(Context context, boolean fromLocal, RequestManager requestManager) {
        useLocalIcon = fromLocal;
        this.context = context;
        this.requestManager = requestManager;
        normalBgColor = ContextCompat.getColor(context, R.color.vemultitrack_item_bg);
        selectedBgColor = ContextCompat.getColor(context, R.color.fragment_titlebar_bg);
    }

    private void removeDownloading(int i) {
        downloadingPositions.remove(String.valueOf(i));
        notifyDataSetChanged();
    }

    private void downloadFile(int position, String url, String path) {
        // The adapter position is passed as the download id, which is what the callbacks cast back
        // to an int.
        DownLoadUtils downloadUtils = new DownLoadUtils(context, position, url, path);
        downloadUtils.setConfig(0L, 50, 100);
        downloadUtils.DownFile(new IDownListener() {
            public void onProgress(long id, int progress) {
            }

            public void Canceled(long id) {
                removeDownloading((int) id);
            }

            public void Finished(long id, String localPath) {
                StyleInfo info = getItem((int) id);
                // If the position now holds a different item, because its caption no longer
                // matches the URL, the file is ignored and only the downloading mark is cleared.
                if (info == null || !TextUtils.equals(url, info.caption)) {
                    removeDownloading((int) id);
                    return;
                }
                onDownloadFinished((int) id, localPath);
            }

            public void onFailed(long id, int code) {
                // Marks the failure at most once. A failed selected item becomes unselected before
                // the rebind.
                String key = String.valueOf(id);
                if (!failedPositions.contains(key)) {
                    failedPositions.add(key);
                }

                if (currentPosition == id) {
                    currentPosition = -1;
                }

                removeDownloading((int) id);
            }
        });
    }

    /** Called only from Finished, for a position whose item is still the downloaded one. */
    private void onDownloadFinished(int i, String localPath) {
        // The failure mark is cleared first.
        failedPositions.remove(String.valueOf(i));

        // The index is valid here because Finished already matched the item at this position.
        StyleInfo styleInfo = styles.get(i);
        File file = new File(localPath);
        if (FileUtils.isExist(file)) {
            try {
                // Each package gets its own folder under the subtitle directory, named by the hash
                // of the downloaded file's path.
                String unzip = FileUtils.unzip(PathUtils2.getFileUri(file), PathUtils2.joinPath(PathUtils2.getSubtitleDir(), String.valueOf(localPath.hashCode())));
                if (!TextUtils.isEmpty(unzip)) {
                    File configFile = new File(unzip, "config.json");
                    styleInfo.mlocalpath = configFile.getParent();
                    StyleUtils.readConfig(configFile.getParentFile(), styleInfo);
                    styleInfo.isdownloaded = true;
                    FileUtils.deleteAll(file);
                    SubtitleManager.getInstance().saveSubtitle(styleInfo);
                    // The listener only hears about an item that is still selected once its files
                    // are ready.
                    if (i == currentPosition && itemClickListener != null) {
                        itemClickListener.onItemUpdated(i, getItem(i));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // An unzip error marks the position as failed, so the retry icon shows after the
                // rebind below.
                if (!failedPositions.contains(String.valueOf(i))) {
                    failedPositions.add(String.valueOf(i));
                }
            }
        }

        // The downloading mark is cleared on every path, including when the file is missing.
        removeDownloading(i);
    }

    public StyleInfo getItem(int i) {
        if (i < 0 || i >= styles.size()) {
            return null;
        }

        return styles.get(i);
    }

    /**
     * Returns the first position whose item has the given resourceId, or -1 for an empty id or no
     * match. The count equals the list size, so getItem never returns null inside this loop.
     */
    public int findPositionByResourceId(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            return -1;
        }

        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            if (resourceId.equals(getItem(i).resourceId)) {
                return i;
            }
        }

        return -1;
    }

    public void onBindViewHolder(@NonNull SubtitleHolder holder, int position) {
        // A new listener is made on every bind so that it holds the position being bound.
        ItemClickListener clickListener = new ItemClickListener();
        clickListener.setPosition(position);
        holder.iconView.setOnClickListener(clickListener);
        // The selected row gets the selected state and the highlight background, and every other
        // row gets the normal color.
        holder.itemBorder.setSelected(currentPosition == position);
        holder.itemBorder.setBackColor(currentPosition == position ? selectedBgColor : normalBgColor);
        StyleInfo styleInfo = this.getItem(position);
        if(styleInfo!=null){
            // With local icons the icon is loaded directly. Otherwise it is treated as a file path
            // and loaded only if that file exists.
            if (useLocalIcon) {
                ImageLoader2.loadUrlWithRadius(requestManager, holder.iconView, styleInfo.icon,3);
            } else {
                String icon = styleInfo.icon;
                File file = new File(icon);
                if (file.exists()) {
                    ImageLoader2.loadUrlWithRadius(requestManager,holder.iconView, icon,3);
                }
            }
        }
        String key = String.valueOf(position);
        if (downloadingPositions.contains(key)) {
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.retryIcon.setVisibility(View.GONE);
        } else {
            holder.loadingView.setVisibility(View.GONE);
            if (failedPositions.contains(key)) {
                holder.retryIcon.setVisibility(View.VISIBLE);
            } else {
                holder.retryIcon.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    public SubtitleHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_subtitle, viewGroup, false);
        return new SubtitleHolder(inflate);
    }

    public void requestDownload(int i) {
        // With no network this only shows a toast and still goes on to the checks below.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
        }

        // at most 10 downloads run at the same time
        if (downloadingPositions.contains(String.valueOf(i)) || i < 0 || i >= styles.size() || downloadingPositions.size() >= 10) {
            return;
        }

        StyleInfo styleInfo = getItem(i);
        if (styleInfo == null || styleInfo.isdownloaded) {
            return;
        }

        downloadingPositions.add(String.valueOf(i));
        notifyDataSetChanged();
        // The package is saved under a name built from the MD5 of its caption URL.
        String fileByMd5 = PathUtils2.getFileByMd5(MD5.getMD5(styleInfo.caption));
        downloadFile(i, styleInfo.caption, fileByMd5);
    }

    public int getItemCount() {
        return styles.size();
    }

    public void setCurrentPosition(int i) {
        // After the base class handles the position, a download of the in-range selection is
        // requested; requestDownload skips items already downloaded or downloading.
        super.setCurrentPosition(i);
        if (currentPosition >= 0) {
            if (currentPosition < styles.size()) {
                requestDownload(currentPosition);
            }
        }
    }

    /**
     * The list is replaced first, so the new selection indexes the new items. The download and
     * failure marks of the old items are dropped.
     */
    public void setData(ArrayList<StyleInfo> arrayList, int i) {
        styles.clear();
        downloadingPositions.clear();
        failedPositions.clear();
        if (arrayList != null && arrayList.size() > 0) {
            styles.addAll(arrayList);
        }
        currentPosition = i;
        notifyDataSetChanged();
    }

    /**
     * Forgets every downloading mark and cancels every download. It triggers no rebind, so the
     * loading overlays stay until the next bind.
     */
    public void cancelDownloads() {
        downloadingPositions.clear();
        DownLoadUtils.forceCancelAll();
    }

    class SubtitleHolder extends RecyclerView.ViewHolder {
        ExtListItemStyle itemBorder;
        ImageView iconView, retryIcon;
        LoadingView loadingView;

        SubtitleHolder(View view) {
            super(view);
            itemBorder = (ExtListItemStyle) TimeUtils.findViewById(view, R.id.item_border);
            iconView = (ImageView) TimeUtils.findViewById(view, R.id.sdv_src);
            loadingView = view.findViewById(R.id.loading);
            retryIcon = (ImageView) TimeUtils.findViewById(view, R.id.iv_fail_again);
            itemBorder.setRoundRadius(3);
            ImageLoader2.loadResourceWithRadius(requestManager, retryIcon, R.drawable.ic_fail_again, 3);
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        private int position;

        void setPosition(int i) {
            position = i;
        }

        public void onClick(View view) {
            // An item not yet downloaded is selected and its download requested; the repeat call
            // returns early once the position is marked as downloading. A downloaded item that is
            // not yet selected is selected and passed to the listener. Tapping the current
            // downloaded item does nothing.
            if (!getItem(position).isdownloaded) {
                setCurrentPosition(position);
                requestDownload(position);
            } else if (currentPosition != position) {
                setCurrentPosition(position);
                if (itemClickListener != null) {
                    itemClickListener.onItemUpdated(position, getItem(position));
                }
            }
        }
    }
}
