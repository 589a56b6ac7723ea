/*
 * Shows a row of cover templates, tracks one selected position, and downloads and unzips the
 * template a user picks before reporting it to the click listener. When the selection changes,
 * only the border is repainted, through a partial bind with payload 101. Download state lives in
 * two lists of position strings, downloadingKeys and failedKeys, which the full bind reads to show
 * the loading or retry overlay. A pick flows through onItemClick, setCurrentPosition and
 * startCoverDownload into startDownload. The download callbacks then lead to onDownloadFinished,
 * which unzips on a worker thread, and to onDownloadDone, which clears the key and redraws every
 * row.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.CoverTemplateInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.ui.loading.LoadingView;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.LogUtil;
import com.vecore.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.media.TimeUtils;
import app.media.PathUtils2;

import app.imageloader2.ImageLoader2;

/**
 * 封面模板适配器
 */
public class CoverTemplateAdapter extends BaseRVAdapter<CoverTemplateAdapter.CoverViewHolder> {
    private RequestManager requestManager;

    private final Context context;

    /**
     * Owned by the adapter: setTemplates replaces its contents rather than keeping the caller's
     * list.
     */
    private final ArrayList<CoverTemplateInfo> templates = new ArrayList<>();

    private final int loadingColor;

    public CoverTemplateAdapter(Context context, RequestManager manager) {
        currentPosition = 0;
        this.context = context;
        requestManager = manager;
        loadingColor = 0;
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    /**
     * Repaints only the old and new rows with payload 101, then tries a download for the current
     * position whenever it is in range, even if it did not change; startCoverDownload drops
     * repeats and finished templates itself.
     */
    @Override
    public void setCurrentPosition(int current) {
        if (current != currentPosition) {
            int old = currentPosition;
            currentPosition = current;
            notifyItemChanged(old, 101);
            notifyItemChanged(currentPosition, 101);
        }

        if (currentPosition >= 0 && currentPosition < templates.size()) {
            startCoverDownload(currentPosition);
        }
    }

    /**
     * 设置模板列表与当前索引
     */
    public void setTemplates(ArrayList<CoverTemplateInfo> inputs, int current) {
        // The index is stored as given, without a range check; null or empty input leaves the list
        // empty before the full redraw.
        currentPosition = current;
        this.templates.clear();
        if (inputs != null && inputs.size() > 0) {
            this.templates.addAll(inputs);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull CoverViewHolder holder, int position) {
        // The lambda captures the position of this bind; a later bind of the recycled holder
        // replaces it.
        holder.iconView.setOnClickListener(v -> onItemClick(position, v));
        holder.borderView.setSelected(currentPosition == position);
        CoverTemplateInfo info = templates.get(position);
        if (info != null) {
            ImageLoader2.loadUrlWithRadius(requestManager, holder.iconView, info.getCover(), 3);
        }

        // Keys are the decimal position, matching what startCoverDownload and the download
        // callbacks store; for example, row 4 is "4".
        String key = String.valueOf(position);
        boolean loading = downloadingKeys.contains(key);
        holder.loadingView.setColor(loadingColor);
        // A running download hides the retry icon; otherwise the retry icon shows only if the last
        // attempt for this position failed.
        if (loading) {
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.failView.setVisibility(View.GONE);
        } else {
            holder.loadingView.setVisibility(View.GONE);

            if (failedKeys.contains(key)) {
                holder.failView.setVisibility(View.VISIBLE);
            } else {
                holder.failView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CoverViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a full bind; payload 101 from setCurrentPosition only refreshes the
        // selected border and skips reloading the image.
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
    public CoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vemultitrack_item_cover_template, parent, false);
        return new CoverViewHolder(view);
    }

    /**
     * Non-static so the constructor can read the adapter's context and requestManager when styling
     * the border, retry icon and loading view with a radius of 3.
     */
    class CoverViewHolder extends RecyclerView.ViewHolder {
        ExtListItemStyle borderView;
        ImageView failView;
        ImageView iconView;
        LoadingView loadingView;

        CoverViewHolder(View itemView) {
            super(itemView);
            borderView = itemView.findViewById(R.id.item_border);
            iconView = itemView.findViewById(R.id.icon);
            loadingView = itemView.findViewById(R.id.loading);
            failView = TimeUtils.findView(itemView, R.id.iv_fail_again);

            borderView.setRoundRadius(3);
            borderView.setBackColor(ContextCompat.getColor(context, R.color.bg_gray));
            ImageLoader2.loadResourceWithRadius(requestManager, failView, R.drawable.ic_fail_again, 3);
            loadingView.setRound(3.0f);
        }
    }

    /**
     * In-flight downloads keyed by position string; startCoverDownload caps them at 10, and
     * onDownloadDone or clearDownloading removes them.
     */
    private final ArrayList<String> downloadingKeys = new ArrayList<>();
    private final ArrayList<String> failedKeys = new ArrayList<>();

    public void startCoverDownload(int position) {
        // With no network only a message is shown; the checks below still run.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showMessage(context, R.string.please_check_network);
        }

        // Guards run in order: already downloading, position out of range, too many running,
        // template missing or already downloaded.
        if (downloadingKeys.contains(String.valueOf(position)))
            return; //downloading
        if (position < 0 || position >= templates.size())
            return; //index out of range

        // With ten keys such as "0" to "9" running, a request for position 12 returns without
        // starting.
        if (downloadingKeys.size() >= 10)
            return;//at most ten downloading
        CoverTemplateInfo templateInfo = getTemplate(position);
        if (templateInfo == null || templateInfo.isdownloaded)
            return; //have been downloaded

        // The key is added before the download starts, so the next bind shows the loading view and
        // repeat calls return early.
        downloadingKeys.add(String.valueOf(position));
        notifyDataSetChanged();
        // The file name is the MD5 of the template URL, so one URL always maps to the same
        // download path.
        String path = PathUtils2.getDownloadPath(MD5.getMD5(templateInfo.getUrl()));
        startDownload(position, templateInfo.getUrl(), path);
    }

    private void startDownload(int index, String url, String path) {
        // The position is passed as the download id, and each callback casts the id back to a
        // position.
        DownLoadUtils down = new DownLoadUtils(context, index, url, path);
        down.DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int progress) {
                LogUtil.d(className, "onProgress:" + id + " /" + progress);
            }

            @Override
            public void Finished(long id, String path) {
                onDownloadFinished((int) id, path);
            }

            @Override
            public void onFailed(long id, int result) {
                Log.e(className, "onFailed: " + id + " " + result);
                String key = String.valueOf(id);
                if (!failedKeys.contains(key))
                    failedKeys.add(key);

                // A failure on the selected row drops the selection to -1, so no row shows as
                // selected after the redraw.
                if (currentPosition == id) {
                    currentPosition = -1;
                }
                onDownloadDone((int) id);
            }

            @Override
            public void Canceled(long id) {
                Log.e(className, "Canceled: " + id);
                onDownloadDone((int) id);
            }
        });
    }


    /**
     * The download is complete, and you need to remove the index to download. If the current index is the one being clicked, the additional process will be performed
     */
    private void onDownloadFinished(int position, String path) {
        // A finished transfer clears any earlier failure mark before the unzip result decides it
        // again.
        String key = String.valueOf(position);
        failedKeys.remove(key);
        if (position < 0 || position >= templates.size()) {
            onDownloadDone(position);
            return;//index out of range
        }
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {

            // Written in onBackground and read in onEnd; stays false if the file is missing, the
            // unzip returns an empty path, or it throws.
            boolean success;

            @Override
            public void onBackground() {
                CoverTemplateInfo info = getTemplate(position);

                File file = new File(path);
                if (FileUtils.isExist(file)) {
                    try {
                        String folder = PathUtils2.getTemplateDir();
                        // The folder name is the decimal string of the URL's hashCode, not an MD5;
                        // for example, a hashCode of -12345 gives folder "-12345" under the
                        // template dir.
                        String md5 = String.valueOf(info.getUrl().hashCode());
                        String targetFolder = PathUtils2.joinPath(folder, md5);
                        String unzip = FileUtils.unzip(PathUtils2.getZipPath(file), targetFolder);
                        if (!TextUtils.isEmpty(unzip)) {
                            info.setPath(unzip);
                            // The downloaded file is deleted only after a successful unzip.
                            FileUtils.deleteAll(file);
                            success = true;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // An unsuccessful unzip marks the position as failed, so the bind shows the retry
                // icon.
                if (!success && !failedKeys.contains(key)) {
                    failedKeys.add(key);
                }
                onDownloadDone(position);

                // The listener gets the updated template only while the finished item is still
                // selected; resetting lastClickTime makes onItemClick ignore a click on a
                // downloaded item within the next second.
                if (position == currentPosition && success) {
                    lastClickTime = System.currentTimeMillis();
                    if (itemClickListener != null) {
                        itemClickListener.onItemUpdated(position, getTemplate(position));
                    }
                }
            }
        });
    }

    /**
     * Returns null instead of throwing for any index outside the list.
     */
    public CoverTemplateInfo getTemplate(int position) {
        if (position >= 0 && position < templates.size())
            return templates.get(position);
        return null;
    }

    /**
     * Only forgets in-flight keys; it neither cancels downloads nor redraws.
     */
    public void clearDownloading() {
        downloadingKeys.clear();
    }

    /**
     * The shared end of every download path: it drops the key and redraws all rows, so the loading
     * and retry overlays update together.
     */
    private void onDownloadDone(int position) {
        downloadingKeys.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    private void onItemClick(int position, View view) {
        CoverTemplateInfo info = getTemplate(position);
        // For a template not yet downloaded, setCurrentPosition already starts the download, so
        // the second startCoverDownload returns at the key check.
        if (!info.isdownloaded) {
            setCurrentPosition(position);
            startCoverDownload(position);
        } else {
            // Downloaded items are debounced to one click per 1000 ms, measured from the last
            // accepted click or successful download.
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                lastClickTime = System.currentTimeMillis();

                // When enabled is false, clicking the row that is already selected does nothing.
                if (enabled || currentPosition != position) {
                    setCurrentPosition(position);
                    if (itemClickListener != null)
                        itemClickListener.onItemUpdated(position, getTemplate(position));
                }
            }
        }
    }

    /**
     * Starts at construction time, so clicks on downloaded items in the first second are ignored.
     */
    private long lastClickTime = System.currentTimeMillis();

    /**
     * Linear scan for the first template whose id equals the given one; returns -1 for an empty or
     * null id, or when there is no match.
     */
    public int indexOfId(String id) {
        if (TextUtils.isEmpty(id))
            return -1;

        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            if (id.equals(getTemplate(i).getId())) {
                return i;
            }
        }
        return -1;
    }
}
