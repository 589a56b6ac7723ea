/*
 * Lists subtitle templates with cover images, downloads a template's zip on demand and unzips it
 * into the template's local path, with a loading or retry overlay on each row. Download state
 * lives in two lists of position strings, downloadingPositions and failedPositions, and
 * onBindViewHolder reads both to choose the overlay. A tap on a cover goes to
 * TemplateClickHandler: a template whose isDown() is true is passed on to the row listener, which
 * selects it and notifies itemClickListener; any other template is selected and downloaded. When
 * the selected position finishes unzipping, itemClickListener is notified at that point. The row
 * position doubles as the download id, so all download state is keyed by row index, not by
 * template.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.ui.ExtListItemStyle;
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
import app.media.PathUtils2;
import app.media.TimeUtils;

public class SubtitleTemplateAdapter extends BaseRVAdapter<SubtitleTemplateAdapter.SubtitleTemplateViewHolder> {
    private final ArrayList<WordTemplateInfo> templates = new ArrayList<>();
    /**
     * Positions are stored as decimal strings, so row 3 is "3"; the same number is passed to
     * DownLoadUtils as the download id.
     */
    private final ArrayList<String> downloadingPositions = new ArrayList<>();
    /**
     * Rows whose download or unzip failed; a key here shows the retry icon unless the row is also
     * downloading.
     */
    private final ArrayList<String> failedPositions = new ArrayList<>();
    private final Context context;
    private RequestManager requestManager;

    public SubtitleTemplateAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
    }

    /**
     * The redraw is what hides the loading overlay once a download ends in any way.
     */
    private void removeDownloading(int position) {
        downloadingPositions.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    /**
     * Receives the download id as position and the downloaded file path as zipPath. The failure
     * mark is cleared first, so a retry that succeeds hides the retry icon. If unzip throws, the
     * position is marked failed, realPath stays null, the zip is kept and no callback fires. The
     * downloading mark is removed in every case.
     */
    private void onDownloadFinished(int position, String zipPath) {
        failedPositions.remove(String.valueOf(position));
        if (position < 0 || position >= templates.size()) {
            removeDownloading(position);
            return;
        }

        String realPath = null;
        WordTemplateInfo template = templates.get(position);
        try {
            realPath = FileUtils.unzip(context, zipPath, template.getLocalPath());
        } catch (IOException e) {
            e.printStackTrace();
            failedPositions.add(String.valueOf(position));
        }
        // On success the zip is deleted. If this row is still selected, the listener gets it now;
        // this delivers a selection made before its download finished.
        if (!TextUtils.isEmpty(realPath)) {
            FileUtils.deleteAll(zipPath);
            if (currentPosition == position) {
                if (itemClickListener != null) {
                    itemClickListener.onItemUpdated(currentPosition, getTemplate(currentPosition));
                }
            }
        }
        removeDownloading(position);
    }

    public WordTemplateInfo getTemplate(int position) {
        // The upper bound is getItemCount() - 1, so position == size returns null as well as -1.
        if (position < 0 || position > getItemCount() - 1) {
            return null;
        }
        return templates.get(position);
    }

    /**
     * Linear scan that returns the first template whose resource id equals the given one, or -1
     * for an empty id or no match.
     */
    public int findPositionByResourceId(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            return -1;
        }
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            if (resourceId.equals(getTemplate(i).getResourceId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull SubtitleTemplateViewHolder holder, int position) {
        // A new handler per bind captures this bind's position and holder for the cover click.
        TemplateClickHandler clickHandler = new TemplateClickHandler();
        clickHandler.bind(position, holder);
        holder.coverView.setOnClickListener(clickHandler);

        String icon = templates.get(position).getIcon();
        // A ".gif" anywhere in the icon URL, in any letter case, selects the animated loader. Both
        // loaders use radius 20, matching the border radius set in the holder.
        if (!TextUtils.isEmpty(icon) && icon.toLowerCase().contains(".gif")) {
            ImageLoader2.loadGif(requestManager, holder.coverView, icon, 20);
        } else {
            ImageLoader2.loadRounded(requestManager, holder.coverView, icon, 20);
        }
        holder.borderView.setSelected(currentPosition == position);

        String key = String.valueOf(position);
        // Downloading takes priority: if a key is in both lists, only the spinner shows.
        if (downloadingPositions.contains(key)) {
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.retryView.setVisibility(View.GONE);
        } else {
            holder.loadingView.setVisibility(View.GONE);
            if (failedPositions.contains(key)) {
                holder.retryView.setVisibility(View.VISIBLE);
            } else {
                holder.retryView.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public SubtitleTemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subtitle_template, parent, false);

        IndexedClickListener listener = new IndexedClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // The click goes ahead when the row is not already selected or when the listener's
                // enabled flag is set. The redraw runs either way.
                if (currentPosition != index || enabled) {
                    currentPosition = index;
                    if (itemClickListener != null) {
                        itemClickListener.onItemUpdated(index, getTemplate(index));
                    }
                }
                notifyDataSetChanged();
            }
        };
        rootView.setOnClickListener(listener);
        rootView.setTag(listener);
        return new SubtitleTemplateViewHolder(rootView);
    }

    public void downloadTemplate(int position) {
        // A zero result from checkNetworkInfo only shows a toast; the checks below still run.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
        }
        // A position already downloading is skipped, so repeated taps start no second download.
        if (downloadingPositions.contains(String.valueOf(position))) {
            return;
        }
        if (position < 0 || position >= templates.size()) {
            return;
        }
        // At most 10 downloads run at once; further requests are dropped, not queued.
        if (downloadingPositions.size() >= 10) {
            return;
        }
        WordTemplateInfo template = getTemplate(position);
        if (template == null) {
            return;
        }
        boolean isDown = template.isDown();
        if (isDown) {
            return;
        }
        String webDownUri = template.getUrl();
        if (TextUtils.isEmpty(webDownUri)) {
            return;
        }

        // The position is marked before the download starts, so the row shows the spinner at once
        // and later calls return early at the check above.
        downloadingPositions.add(String.valueOf(position));
        notifyDataSetChanged();

        // The zip file name comes from the MD5 of the URL, so the same URL always maps to the same
        // file in the download directory.
        String zipPath = PathUtils2.getFilePath(PathUtils2.getDownloadDir(), "subtitleTemplate_" + MD5.getMD5(webDownUri) + ".zip");
        startDownload(position, webDownUri, zipPath);
    }

    private void startDownload(int position, String webDownUri, String zipPath) {
        // The position goes in as the download id and comes back as id in every callback below.
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, position, webDownUri, zipPath);
        downLoadUtils.setConfig(0, 50, 100);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int value) {
            }

            @Override
            public void onFailed(long id, int error) {
                // The failed id is added only once. A selection on the failed row is cleared to
                // -1.
                String s = String.valueOf(id);
                if (!failedPositions.contains(s)) {
                    failedPositions.add(s);
                }
                if (currentPosition == id) {
                    currentPosition = -1;
                }
                removeDownloading((int) id);
            }

            @Override
            public void Finished(long id, String msg) {
                // msg carries the downloaded file path, which onDownloadFinished unzips.
                onDownloadFinished((int) id, msg);
            }

            @Override
            public void Canceled(long id) {
                // A cancelled download loses its spinner without being marked failed, so no retry
                // icon appears.
                removeDownloading((int) id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    @Override
    public void setCurrentPosition(int currentPosition) {
        super.setCurrentPosition(currentPosition);
        // After super runs, -1 or an index past the list ends here without starting a download.
        if (this.currentPosition < 0 || this.currentPosition >= templates.size()) {
            return;
        }
        //选中后，如果没有下载，下载
        downloadTemplate(this.currentPosition);
    }

    /**
     * currentPosition is set directly rather than through setCurrentPosition, so loading a list
     * starts no download for the preselected row.
     */
    public void setTemplates(ArrayList<WordTemplateInfo> list, int currentPosition) {
        templates.clear();
        if (list != null && list.size() > 0) {
            templates.addAll(list);
        }
        this.currentPosition = currentPosition;
        notifyDataSetChanged();
    }

    /**
     * Only the downloading marks are cleared; failed marks remain, so retry icons stay until a row
     * is downloaded again.
     */
    public void cancelAllDownloads() {
        downloadingPositions.clear();
        DownLoadUtils.forceCancelAll();
    }

    /**
     * Not static, because the constructor loads the retry icon with the adapter's requestManager.
     */
    class SubtitleTemplateViewHolder extends RecyclerView.ViewHolder {
        ExtListItemStyle borderView;
        ImageView coverView;
        LoadingView loadingView;
        ImageView retryView;

        SubtitleTemplateViewHolder(View itemView) {
            super(itemView);
            borderView = itemView.findViewById(R.id.item_border);
            coverView = (ImageView) TimeUtils.findView(itemView, R.id.iv_cover);
            loadingView = itemView.findViewById(R.id.loading);
            retryView = itemView.findViewById(R.id.iv_fail_again);

            borderView.setRoundRadius(20);
            ImageLoader2.loadRoundedResource(requestManager, retryView, R.drawable.ic_fail_again, 20);
        }
    }

    /**
     * Cover click handler. One is created per bind and holds the position and holder of that bind.
     */
    private class TemplateClickHandler implements View.OnClickListener {
        private int position;
        private SubtitleTemplateViewHolder holder;

        void bind(int position, SubtitleTemplateViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            WordTemplateInfo template = getTemplate(position);
            if (template.isDown()) {
                IndexedClickListener clickListener = (IndexedClickListener) holder.itemView.getTag();
                // onBindViewHolder never sets the row listener's index in this adapter, so it is
                // set here before the click is passed on.
                clickListener.setIndex(position);
                clickListener.onClick(holder.itemView);
            } else {
                // setCurrentPosition already calls downloadTemplate for an in-range position. When
                // that call has started the download, this second call returns early on the
                // downloading check.
                setCurrentPosition(position);
                downloadTemplate(position);
            }
        }
    }
}
