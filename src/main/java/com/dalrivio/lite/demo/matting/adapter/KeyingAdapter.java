/*
 * Lists matting effects; positions 0 and 1 are chosen directly, while higher positions need their
 * file downloaded first. A click on a higher position goes to requestDownload. If the item already
 * has a local path it is reported at once; otherwise a download starts to a path derived from its
 * URL. downloadingPosition and downloadProgress drive the progress ring on the checked row, and
 * downloadingPositions lists the positions still in flight. When a download finishes, the item
 * gets its local path and is reported to onItemClickListener if it is still checked.
 */
package com.dalrivio.lite.demo.matting.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.lib.utils.CoreUtils;
import com.dalrivio.lite.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.model.MattingEffectItem;
import com.dalrivio.publik.ui.RoundProgressBar;
import com.dalrivio.publik.utils.FileUtils2;
import com.dalrivio.publik.utils.TimeUtils;

import app.imageloader2.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class KeyingAdapter extends BaseRVAdapter<KeyingAdapter.KeyingViewHolder> {
    private Context context;
    private ArrayList<MattingEffectItem> items = new ArrayList<>();

    private final RequestManager requestManager;

    public KeyingAdapter(Context context, RequestManager requestManager) {
        this.requestManager = requestManager;
        this.context = context;
    }

    private MattingEffectItem itemAt(int position) {
        return items.get(position);
    }

    /**
     * Positions above 1 go through requestDownload, and positions 0 and 1 go straight to the
     * listener; either way the clicked position becomes checked and the whole list is redrawn.
     */
    private void onItemClick(int position, MattingEffectItem item, View v) {
        if (position > 1) {
            requestDownload(position);
        } else {
            onItemClickListener.onItemClick(position, item);
        }
        checkedIndex = position;
        notifyDataSetChanged();
    }

    /**
     * The position is passed to the downloader, and each callback casts its id back to the
     * position it acts on.
     */
    private void downloadFile(int position, String url, String path) {
        notifyDataSetChanged();
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, position, url, path);
        downLoadUtils.setConfig(0, 50, 100);
        downLoadUtils.DownFile(new IDownListener() {

            @Override
            public void Canceled(long id) {
                // Cancel and failure both clear the in-progress state and drop the position from
                // downloadingPositions without changing the item.
                downloadingPosition = -1;
                downloadProgress = 0;
                removeDownloading((int) id);
            }

            @Override
            public void Finished(long id, String path) {
                downloadingPosition = -1;
                downloadProgress = 100;
                onDownloadFinished((int) id, path);
            }

            @Override
            public void onFailed(long id, int errorCode) {
                downloadProgress = 0;
                downloadingPosition = -1;
                removeDownloading((int) id);
            }

            @Override
            public void onProgress(long id, int progress) {
                // Each progress step redraws the whole list so the checked row's ring shows the
                // new value.
                downloadProgress = progress;
                notifyDataSetChanged();
            }
        });
    }

    private void onDownloadFinished(int position, String path) {
        // An out-of-range position only stops being tracked. A valid one also gets its local path,
        // and it is reported only if it is still the checked item and a listener is set.
        if (position < 0 || position >= items.size()) {
            removeDownloading(position);
        } else {
            removeDownloading(position);
            MattingEffectItem item = itemAt(position);
            item.setLocalPath(path);
            items.set(position, item);

            if (checkedIndex == position && onItemClickListener != null) {
                onItemClickListener.onItemClick(position, item);
            }
        }
    }

    private void removeDownloading(int pos) {
        // Positions are stored as strings, so this removes by value; a position that is not
        // present leaves the list unchanged.
        downloadingPositions.remove(String.valueOf(pos));
        notifyDataSetChanged();
    }

    /**
     * Positions with a download in flight, stored as strings; requestDownload stops adding new
     * ones once there are 10.
     */
    private ArrayList<String> downloadingPositions = new ArrayList<>();
    /**
     * Percent shown on the progress ring; it is reset to 0 when a download starts and set to 100
     * when one finishes.
     */
    private int downloadProgress = 1;
    /**
     * Position of the download started last, or -1 once a download finishes, is cancelled or
     * fails.
     */
    private int downloadingPosition = -1;

    @Override
    public void onBindViewHolder(KeyingViewHolder holder, int position) {
        final MattingEffectItem item = itemAt(position);
        // Position 0 gets its own background colour, and every other row shares one.
        if (position == 0) {
            holder.iconImage.setBackgroundColor(context.getResources().getColor(R.color.velite_matting_bg_p));
        } else {
            holder.iconImage.setBackgroundColor(context.getResources().getColor(R.color.velite_matting_bg_n));
        }
        // A resource id of 0 means the icon is loaded from its URL; otherwise the resource is
        // used, except that a checked position 0 shows the gray none icon.
        if (item.getIconResId() == 0) {
            ImageLoader2.loadUrl(requestManager, holder.iconImage, item.getIconUrl(), 0);
        } else {
            if (checkedIndex == 0 && position == 0) {
                ImageLoader2.loadResource(requestManager, holder.iconImage, R.drawable.velite_matting_none_gray_n, 0);
            } else {
                ImageLoader2.loadResource(requestManager, holder.iconImage, item.getIconResId(), 0);
            }

        }
        // The preview frame marks the checked row, and the adjust layout shows only when the
        // checked position is above 1.
        holder.previewImage.setVisibility(checkedIndex == position ? View.VISIBLE : View.GONE);
        if (checkedIndex > 1 && checkedIndex == position) {
            holder.adjustLayout.setVisibility(View.VISIBLE);
        } else {
            holder.adjustLayout.setVisibility(View.GONE);
        }
        // The click handler captures the position this holder was bound for.
        holder.iconImage.setOnClickListener(v -> onItemClick(position, item, v));
        holder.progressBar.setVisibility(View.GONE);
        // The ring appears only on the checked row, and only while its own download is running.
        if (position == checkedIndex) {
            if (checkedIndex > 1 && downloadingPosition == position) {
                holder.progressBar.setProgress(downloadProgress);
                holder.progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBindViewHolder(KeyingViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // An empty payload list means a full bind; any payload updates only the progress value.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.progressBar.setProgress(downloadProgress);
        }
    }

    @Override
    public KeyingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.velite_item_keying_layout, parent, false);
        return new KeyingViewHolder(view);
    }

    public void requestDownload(final int position) {
        final MattingEffectItem item = itemAt(position);
        if (item == null)
            return;
        // An item with a local path is reported at once; otherwise this position becomes the
        // downloading position with progress 0.
        if (TextUtils.isEmpty(item.getLocalPath())) {
            downloadingPosition = position;
            downloadProgress = 0;
            // With no network a toast is shown, and the request still continues to the checks
            // below.
            if (CoreUtils.checkNetworkInfo(context) == 0) {
                TimeUtils.showToast(context, R.string.please_check_network);
            }
            // Positions already downloading or outside the list are ignored, and no new download
            // starts once 10 positions are tracked.
            if (downloadingPositions.contains(String.valueOf(position)) || position < 0 || position >= items.size()) {
                return;
            }
            if (downloadingPositions.size() >= 10) {
                return;
            }
            downloadingPositions.add(String.valueOf(position));
            notifyDataSetChanged();
            String path = FileUtils2.getDownloadPath(item.getUrl());
            downloadFile(position, item.getUrl(), path);
        } else {
            onItemClickListener.onItemClick(position, item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null or empty list leaves the adapter empty; selectedPos becomes the checked index as
     * given, with no range check.
     */
    public void replaceItems(ArrayList<MattingEffectItem> items, int selectedPos) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        checkedIndex = selectedPos;
        notifyDataSetChanged();
    }

    class KeyingViewHolder extends RecyclerView.ViewHolder {
        private ShapeableImageView previewImage;
        private ShapeableImageView iconImage;
        private RoundProgressBar progressBar;
        private LinearLayout adjustLayout;

        public KeyingViewHolder(View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.sdv_src);
            iconImage = itemView.findViewById(R.id.icon);
            progressBar = itemView.findViewById(R.id.progressBar);
            adjustLayout = itemView.findViewById(R.id.llAdjust);
        }
    }
}
