/*
 * Lists animation presets as rows with a cover and a name, downloads the selected preset's zip on
 * demand and unpacks it into the preset's local folder. Selecting an item goes through
 * setCurrentPosition, which starts a download; the item is tracked in downloadingIds until a
 * download callback removes it, and in failedIds if it failed, and onBindViewHolder turns those
 * two lists into a loading spinner or a retry icon. Download callbacks carry the row position as
 * their id and are dropped when listGeneration has moved on since the download started, so
 * replacing the list with setAnimList discards late results. The item listener from the base
 * adapter hears about the selected item on tap and again once its download has been unpacked.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.ui.loading.LoadingView;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;

import app.edit.callback.IndexedClickListener;
import app.imageloader2.ImageLoader2;

import app.media.TimeUtils;
import app.media.PathUtils2;

public class AnimDataAdapter extends BaseRVAdapter<AnimDataAdapter.AnimViewHolder> {
    /**
     * Static and rewritten by each constructor, so all instances share the last computed 4dp
     * radius in pixels.
     */
    private static int cornerRadius;
    private final Context context;
    private final ArrayList<AnimInfo> animList = new ArrayList<>();
    private final RequestManager requestManager;
    /**
     * Positions, stored as decimal strings, with a download in progress; startDownload allows at
     * most 10 at once.
     */
    private final ArrayList<String> downloadingIds = new ArrayList<>();
    /**
     * Positions, as decimal strings, whose last download or unzip failed; a later successful
     * finish removes the entry.
     */
    private final ArrayList<String> failedIds = new ArrayList<>();
    /**
     * Incremented whenever the list is replaced, so callbacks for an older list are ignored.
     */
    private int listGeneration;
    private final ColorStateList selectedColor;
    private final ColorStateList normalColor;

    public AnimDataAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
        cornerRadius = CoreUtils.dip2px(context, 4);
        selectedColor = AppCompatResources.getColorStateList(context, R.color.main_orange);
        normalColor = AppCompatResources.getColorStateList(context, R.color.transparent);
    }

    private void download(int position, String url, String path) {
        // Captured so each callback can compare it with the current generation and do nothing if
        // setAnimList ran in the meantime.
        final int generation = listGeneration;
        // The position is passed as the download id, and every callback below casts its id back to
        // that position.
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, position, url, path);
        downLoadUtils.setConfig(0, 50, 100);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int progress) {
            }

            @Override
            public void Canceled(long id) {
                if (generation != listGeneration)
                    return;
                removeDownloading((int) id);
            }

            @Override
            public void Finished(long id, String file) {
                if (generation != listGeneration)
                    return;
                onDownloadFinished((int) id, file);
            }

            @Override
            public void onFailed(long id, int failedReason) {
                if (generation != listGeneration)
                    return;
                String key = String.valueOf(id);
                if (!failedIds.contains(key))
                    failedIds.add(key);
                // A failure on the selected item moves the selection to row 0, whose icon is the
                // fixed drawable rather than a cover.
                if (currentPosition == id) {
                    currentPosition = 0;
                }
                removeDownloading((int) id);
            }
        });
    }

    /**
     * @param path 下载路径
     */
    private void onDownloadFinished(int position, String path) {
        // Cleared first so a retry that succeeds no longer shows the fail icon.
        failedIds.remove(String.valueOf(position));
        if (position >= 0 && position < animList.size()) {
            AnimInfo info = animList.get(position);
            try {
                // The zip is deleted only after unzip returns; if unzip throws, the zip is kept,
                // the item stays not downloaded and is marked failed.
                FileUtils.unzip(path, info.getLocalFilePath());
                FileUtils.deleteAll(path);
                info.setDownloaded(true);
                // The listener is told only if this item is still selected, so finishing downloads
                // for other rows sends nothing.
                if (currentPosition == position) {
                    itemClickListener.onItemUpdated(position, info);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (!failedIds.contains(String.valueOf(position)))
                    failedIds.add(String.valueOf(position));
            }
            // Both branches clear the downloading mark, which also redraws every row.
            removeDownloading(position);
        } else {
            removeDownloading(position);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void removeDownloading(int position) {
        downloadingIds.remove(String.valueOf(position));
        // Full redraw because both the spinner and the fail icon of the row may change.
        notifyDataSetChanged();
    }

    public AnimInfo getAnimInfo(int position) {
        if (position >= 0 && position < animList.size()) {
            return animList.get(position);
        }
        return null;
    }

    /**
     * Linear search returning the first row whose resource id matches, or -1 for no match or an
     * empty id.
     */
    public int findPosition(String resourceId) {
        if (TextUtils.isEmpty(resourceId))
            return -1;
        int idx = -1;
        int count = getItemCount();
        for (int index = 0; index < count; index++) {
            if (resourceId.equals(getAnimInfo(index).getResourceId())) {
                idx = index;
                break;
            }
        }
        return idx;
    }

    @Override
    public void onBindViewHolder(AnimViewHolder holder, int position) {
        // Each row view carries its click listener as its tag; binding only moves that listener to
        // the new position instead of creating another.
        IndexedClickListener clickListener = (IndexedClickListener) holder.itemView.getTag();
        clickListener.setIndex(position);
        holder.iconView.setStrokeColor(currentPosition == position ? selectedColor : normalColor);
        holder.captionView.setSelected(currentPosition == position);
        IndexedClickListener paintClickListener = (IndexedClickListener) holder.changePaintView.getTag();
        paintClickListener.setIndex(position);
        AnimInfo info = animList.get(position);
        if (info != null) {
            // The paint-change button shows only on the selected row and only when that preset is
            // in paint mode.
            holder.changePaintView.setVisibility(currentPosition == position && info.isPaintMode() ? View.VISIBLE : View.GONE);
            holder.captionView.setText(info.getName());
            // Row 0 always shows the built-in drawable instead of a cover taken from the data.
            if (position == 0) {
                ImageLoader2.loadResourceWithRadius(requestManager, holder.iconView, R.drawable.none_gray, cornerRadius);
            } else {
                ImageLoader2.loadGifWithRadius(requestManager, holder.iconView, info.getCover(), cornerRadius);
            }
        }
        // Downloading wins over failed: the spinner hides the fail icon even if an earlier attempt
        // failed.
        String key = String.valueOf(position);
        if (downloadingIds.contains(key)) {
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.failView.setVisibility(View.GONE);
        } else {
            holder.loadingView.setVisibility(View.GONE);
            if (failedIds.contains(key)) {
                holder.failView.setVisibility(View.VISIBLE);
            } else {
                holder.failView.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public AnimViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // Tablet and phone use separate item layouts; both must contain the ids read by
        // AnimViewHolder.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pad_anim, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_anim, parent, false);
        }
        IndexedClickListener clickListener = new IndexedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Taps on a row with a download in progress are ignored, so the selection does not
                // move to it while it downloads.
                if (downloadingIds.contains(String.valueOf(index)))
                    return;
                setCurrentPosition(index);
                if (itemClickListener != null) {
                    itemClickListener.onItemUpdated(index, getAnimInfo(index));
                }
            }
        };
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);
        AnimViewHolder holder = new AnimViewHolder(view);
        // The paint button selects its row the same way as the row itself, but without the
        // downloading check.
        IndexedClickListener paintClickListener = new IndexedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                setCurrentPosition(index);
                if (itemClickListener != null) {
                    itemClickListener.onItemUpdated(index, getAnimInfo(index));
                }
            }
        };
        holder.changePaintView.setOnClickListener(paintClickListener);
        holder.changePaintView.setTag(paintClickListener);
        return holder;
    }

    class AnimViewHolder extends RecyclerView.ViewHolder {

        TextView captionView;
        ShapeableImageView iconView;
        LoadingView loadingView;
        ImageView failView;
        TextView changePaintView;

        AnimViewHolder(View view) {
            super(view);
            captionView = (TextView) TimeUtils.findView(view, R.id.tvItemCaption);
            iconView = (ShapeableImageView) TimeUtils.findView(view, R.id.iv_icon);
            loadingView = (LoadingView) TimeUtils.findView(view, R.id.loading);
            failView = (ImageView) TimeUtils.findView(view, R.id.iv_fail_again);
            changePaintView = (TextView) TimeUtils.findView(view, R.id.tvChangePaint);
            // The retry icon is loaded once per holder because it is the same for every row.
            ImageLoader2.loadResourceWithRadius(requestManager, failView, R.drawable.ic_fail_again, cornerRadius);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void selectByResourceId(String resourceId) {
        if (TextUtils.isEmpty(resourceId))
            return;
        // If no id matches, currentPosition is left as it was and the download below runs for that
        // earlier selection.
        int index = 0;
        for (; index < animList.size(); index++) {
            if (resourceId.equals(animList.get(index).getResourceId())) {
                if (index != currentPosition) {
                    currentPosition = index;
                    notifyDataSetChanged();
                }
                break;
            }
        }
        // Called even when the item was already selected, so a preset whose download failed or
        // never started is requested again.
        startDownload(currentPosition);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void startDownload(int position) {
        // Having no network only shows a toast here.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
        }
        // Already downloading or out-of-range positions return at once, and so does any request
        // while 10 downloads are active.
        if (downloadingIds.contains(String.valueOf(position)) || position < 0 || position >= animList.size())
            return;
        if (downloadingIds.size() >= 10)
            return;
        AnimInfo info = getAnimInfo(position);
        // Only presets not yet downloaded that have a remote file are fetched; the others return
        // without any change.
        if (info != null && !info.isDownloaded() && !TextUtils.isEmpty(info.getInternetFile())) {
            downloadingIds.add(String.valueOf(position));
            notifyDataSetChanged();
            // The temporary zip path is built from the MD5 of the preset name.
            String path = PathUtils2.buildLocalPath(MD5.getMD5(info.getName()));
            download(position, info.getInternetFile(), path);
        }
    }

    /**
     * Does nothing when the resource id is not in the list; otherwise the preset is updated in
     * place and only its row is rebound, with the position text as the change payload.
     */
    public void updateAnim(String resourceId, int kind, boolean keep, boolean paintMode, int mode) {
        int position = findPosition(resourceId);
        if (position >= 0) {
            AnimInfo info = getAnimInfo(position);
            info.setAnimId(kind, keep);
            info.setPaintMode(paintMode);
            info.setWriteMode(mode);
            notifyItemChanged(position, "" + position);
        }
    }

    @Override
    public int getItemCount() {
        return animList.size();
    }

    @Override
    public void setCurrentPosition(int currentPosition) {
        // After the base call, a position inside the list starts that item's download, which
        // startDownload skips for an item already downloaded.
        super.setCurrentPosition(currentPosition);
        if (this.currentPosition >= 0 && this.currentPosition < animList.size()) {
            startDownload(this.currentPosition);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setAnimList(ArrayList<AnimInfo> list) {
        // Selection returns to row 0, and the generation bump makes callbacks from downloads of
        // the old list do nothing.
        currentPosition = 0;
        listGeneration++;
        downloadingIds.clear();
        failedIds.clear();
        animList.clear();
        // A null or empty list leaves the adapter empty.
        if (list != null && list.size() > 0) {
            animList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the tracking lists and cancels every download through DownLoadUtils without redrawing
     * or changing listGeneration, so callbacks that still arrive pass the generation check.
     */
    public void cancelAllDownloads() {
        downloadingIds.clear();
        failedIds.clear();
        DownLoadUtils.forceCancelAll();
    }
}
