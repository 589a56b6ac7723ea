/*
 * Shows background templates as a RecyclerView list and downloads each template's file on demand
 * before it can be chosen or previewed. A row's local file path is derived from the MD5 of its
 * template file URL, and whether that file exists decides if a tap selects the row or starts a
 * download. Download state lives in two string lists keyed by adapter position: one for downloads
 * in flight and one for failures. Both lists are cleared whenever the data is replaced, because
 * positions then refer to other templates. Download callbacks update these lists, refresh the
 * list, and report through the inherited item listener only if the finished row is still the
 * current selection.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.model.template.TemplateShowInfo;
import com.pelvovik.ui.loading.LoadingView;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;

import java.util.ArrayList;

import app.edit.callback.IndexedClickListener;

import app.media.PathUtils2;
import app.media.TimeUtils;

import app.imageloader2.ImageLoader2;

public class ListBackgroundAdapter extends BaseRVAdapter<ListBackgroundAdapter.BackgroundHolder> {
    /**
     * Templates in display order; an index here is both the adapter position and the download id.
     */
    private final ArrayList<TemplateShowInfo> templates = new ArrayList<>();
    /**
     * Positions, as decimal strings, whose downloads are in flight; at most 10 are held, and a row
     * listed here shows only the loading view.
     */
    private final ArrayList<String> downloadingKeys = new ArrayList<>();
    /**
     * Positions whose last download failed; a later success at the same position removes the
     * entry.
     */
    private final ArrayList<String> failedKeys = new ArrayList<>();
    private final int itemMargin;
    private final RequestManager glide;
    private Context context;

    public ListBackgroundAdapter(Context context, RequestManager glide) {
        this.context = context;
        this.glide = glide;
        // One dip in pixels, used as the corner radius for both the cover image and the failure
        // icon.
        itemMargin = CoreUtils.dip2px(context, 1);
    }

    @NonNull
    @Override
    public BackgroundHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vemultitrack_book_item_list_background, parent, false);
        // One listener per created view is stored as the view's tag, so onBindViewHolder can
        // retarget it with setIndex instead of allocating a listener on every bind.
        IndexedClickListener indexClickListener = new IndexedClickListener() {
            @Override
            protected void onSafeClick(@NonNull View view) {
                // Selection is recorded before the file check, so with a missing file this row
                // stays current and the finished download is reported. Example: tapping row 3 with
                // no local file adds key "3" and starts the download; on finish, if
                // currentPosition is still 3, onItemUpdated(3, info) fires.
                currentPosition = index;
                TemplateShowInfo info = templates.get(index);
                String mp4 = PathUtils2.getFilePathByMd5(MD5.getMD5(info.getFile()));
                if (!PathUtils2.fileExists(mp4)) {
                    startDownload(index);
                    return;
                }
                itemClickListener.onItemUpdated(index, info);
                notifyDataSetChanged();
            }
        };
        view.setOnClickListener(indexClickListener);
        view.setTag(indexClickListener);
        return new BackgroundHolder(view);
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    public void setSelectedInfo(TemplateShowInfo info) {
        // Null clears the selection; a template whose id matches no row leaves both the selection
        // and the list unchanged, with no refresh.
        if (info == null) {
            currentPosition = -1;
            notifyDataSetChanged();
            return;
        }
        for (int i = 0; i < templates.size(); i++) {
            if (info.getId().equals(templates.get(i).getId())) {
                currentPosition = i;
                notifyDataSetChanged();
                break;
            }
        }
    }

    public TemplateShowInfo getSelectedInfo() {
        // Requires a current selection: with currentPosition at -1 or past the end, ArrayList.get
        // throws IndexOutOfBoundsException.
        return templates.get(currentPosition);
    }

    public TemplateShowInfo getInfo(int position) {
        if (position >= 0 && position < templates.size())
            return templates.get(position);
        return null;
    }

    public void setData(ArrayList<TemplateShowInfo> data) {
        templates.clear();
        // Keys are positions, so they are dropped with the old list; otherwise a new template at
        // the same index would inherit the old loading or failed state.
        downloadingKeys.clear();
        failedKeys.clear();
        currentPosition = -1;
        if (data != null && data.size() > 0) {
            templates.addAll(data);
        }
        notifyDataSetChanged();
    }

    private void downloadFile(int position, String url, String savePath) {
        // The position is passed as the download id, and every callback casts the returned id back
        // to an int position.
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, position, url, savePath);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void onProgress(long downloadId, int progress) {
            }

            @Override
            public void Finished(long downloadId, String filePth) {
                onDownloadFinished((int) downloadId);
            }

            @Override
            public void Canceled(long downloadId) {
                removeDownloading((int) downloadId);
            }

            @Override
            public void onFailed(long downloadId, int error) {
                String key = String.valueOf(downloadId);
                // The contains check keeps a single entry per position when a row fails
                // repeatedly.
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
     * 下载完成
     */
    private void onDownloadFinished(int downloadId) {
        failedKeys.remove(String.valueOf(downloadId));
        // Ids outside the current list, for example after setData shrank it, only have their
        // loading key cleared.
        if (downloadId >= 0 && downloadId < templates.size()) {
            TemplateShowInfo info = getInfo(downloadId);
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
        // Removes by string value, matching how startDownload added the key; the refresh switches
        // the row from the loading view to its file, failure or download icon.
        downloadingKeys.remove(String.valueOf(downloadId));
        notifyDataSetChanged();
    }

    /**
     * 点击item
     *
     * @param position position
     * @param view     view
     */
    private void onItemClick(int position, View view) {
        // Preview path: with the file present it opens the trim screen through
        // SelectMediaActivity's launcher instead of reporting a selection; in any other context
        // the click only records the selection.
        currentPosition = position;
        String mp4 = PathUtils2.getFilePathByMd5(MD5.getMD5(templates.get(position).getFile()));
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
     * 开始下载
     *
     * @param position item position
     */
    public void startDownload(int position) {
        // The network warning is only a toast; the method still goes on to queue the download.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
        }
        if (downloadingKeys.contains(String.valueOf(position)))
            return;

        if (position < 0 || position >= templates.size())
            return;
        // No more than 10 downloads are tracked at once; an extra request is dropped with no key
        // added and no visible feedback.
        if (downloadingKeys.size() >= 10) return;
        // The key is added and the list refreshed before the request starts, so the row shows the
        // loading view immediately.
        downloadingKeys.add(String.valueOf(position));
        notifyDataSetChanged();
        TemplateShowInfo info = getInfo(position);
        if (null == info)
            return;
        String output = PathUtils2.getFilePathByMd5(MD5.getMD5(info.getFile()));
        downloadFile(position, info.getFile(), output);
    }

    @Override
    public void onBindViewHolder(@NonNull BackgroundHolder holder, int position) {
        IndexedClickListener indexClickListener = (IndexedClickListener) holder.itemView.getTag();
        // Points the reused listener from onCreateViewHolder at the row now bound to this holder.
        indexClickListener.setIndex(position);
        TemplateShowInfo info = templates.get(position);

        ImageLoader2.loadUrlWithRadius(glide, holder.icon, info.getCover(), itemMargin);

        // The lambda captures the bind-time position and is replaced on every bind.
        holder.previewButton.setOnClickListener((view) -> onItemClick(position, view));

        // Precedence: a download in flight shows only the loading view; otherwise an existing
        // local file hides both icons, a recorded failure shows the retry icon, and anything else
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
            String output = PathUtils2.getFilePathByMd5(MD5.getMD5(info.getFile()));
            if (PathUtils2.fileExists(output)) {
                holder.downIcon.setVisibility(View.GONE);
                holder.failIcon.setVisibility(View.GONE);
            } else {
                if (failedKeys.contains(String.valueOf(position))) {
                    holder.downIcon.setVisibility(View.GONE);
                    holder.failIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.downIcon.setVisibility(View.VISIBLE);
                    holder.failIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Inner rather than static so its constructor can use the adapter's Glide manager and corner
     * radius.
     */
    class BackgroundHolder extends RecyclerView.ViewHolder {
        ImageView icon, downIcon, previewButton;
        LoadingView loadingView;
        ImageView failIcon;

        BackgroundHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            downIcon = view.findViewById(R.id.iv_down);
            previewButton = view.findViewById(R.id.btn_preview);
            loadingView = view.findViewById(R.id.loading);
            loadingView.setRound(0f);
            failIcon = TimeUtils.findView(view, R.id.iv_fail_again);
            // The failure icon is loaded once per holder because every row uses the same drawable.
            ImageLoader2.loadResourceWithRadius(glide, failIcon, R.drawable.ic_fail_again_big, itemMargin);
        }
    }
}
