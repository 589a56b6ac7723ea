/*
 * Shows templates as full-page items with a lazy video player, and fetches a template when the
 * user taps its next button. A template that already exists goes straight to the listener.
 * Otherwise the listener gets -1 and requestDownload chains three steps: downloadCover fetches the
 * archive (progress 0–50), prepareVideo fetches the video (50–100), and unzipTemplate extracts on
 * a pool thread and then reports the real position. downloadingKeys holds the positions being
 * fetched and drives the loading overlay in bindDetail. The single downloadProgress field feeds
 * the percent text, refreshed through payload 1. release clears the handler and cancels all
 * downloads.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.template.TemplateShowInfo;
import com.pelvovik.ui.GSYPlayerView;
import com.pelvovik.ui.loading.LoadingView;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.ui.ExtTextView;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.media.PathUtils2;
import app.media.TimeUtils;

public class TemplateDetailAdapter extends BasePageAdapter<TemplateShowInfo> {
    private final Context context;
    /**
     * Positions being fetched, stored as decimal strings. requestDownload refuses duplicates and
     * stops adding at 10 entries, and a cancelled or failed download or an ended unzip removes the
     * entry.
     */
    private final ArrayList<String> downloadingKeys = new ArrayList<>();
    private Handler handler;
    private OnTemplateClickListener listener;
    /**
     * Percent shown by every visible overlay; one value for the whole adapter, 0–50 during the
     * archive phase and 50–100 during the video phase.
     */
    private int downloadProgress;


    public TemplateDetailAdapter(Context context, RequestManager glide) {
        this.context = context;
        this.handler = new Handler(TemplateDetailAdapter::handleMessage);
    }

    /**
     * Uses the item position as the download id, so the callbacks cast the long id l back to a
     * position. On finish, the saved file path s goes to prepareVideo.
     */
    private void downloadCover(final int position, final String downloadUri, final String savePath) {
        DownLoadUtils downLoadUtils = new DownLoadUtils(context,
                position, downloadUri, savePath);
        downLoadUtils.DownFile(new IDownListener() {

            @Override
            public void Canceled(long l) {
                removeDownloading((int) l);
            }

            @Override
            public void Finished(long l, String s) {
                prepareVideo(position, s,items.get(position));
            }

            @Override
            public void onFailed(long l, int i) {
                removeDownloading((int) l);
            }

            @Override
            public void onProgress(long l, int i) {
                // The archive phase fills the first half of the bar: 60% downloaded shows as 30%.
                downloadProgress = (int) (i * 0.5f);
                notifyItemChanged((int) l, 1);
            }
        });
    }

    /**
     * Final step after both downloads. An out-of-range position only clears its key. A missing
     * archive clears the key and returns.
     */
    private void unzipTemplate(final int position, final String path, final String videoPath) {
        if (position < 0 || position >= items.size()) {
            removeDownloading(position);
            return;
        }
        final TemplateShowInfo info = items.get(position);
        if (!FileUtils.isExist(new File(path))) {
            removeDownloading(position);
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                String output;
                try {
                    // Extracts into the template directory, under a folder named by the MD5 of the
                    // file URL, so the same URL maps to the same folder.
                    output = FileUtils.unzip(path, PathUtils2.joinPath(PathUtils2.getTemplateDir(), MD5.getMD5(info.getFile())));
                } catch (IOException e) {
                    e.printStackTrace();
                    output = null;
                }
                // A failed or empty extraction leaves the item unchanged, but onEnd still calls
                // the listener and drops the key.
                if (!TextUtils.isEmpty(output)) {
                    info.setLocalPath(output);
                    if (!TextUtils.isEmpty(videoPath)) {
                        info.setVideo(videoPath);
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Reports the real position so the caller sees the fetch has ended, then drops the
                // key, which also hides the overlay.
                if (listener != null)
                    listener.onTemplateClick(position, info);
                removeDownloading(position);
            }
        });
    }


    @SuppressLint("NotifyDataSetChanged")
    private void removeDownloading(int position) {
        // Removing by String matches the stored key; an int argument would select List.remove(int)
        // and remove by index instead.
        downloadingKeys.remove(String.valueOf(position));
        // A full refresh lets bindDetail hide the overlay for the removed position.
        notifyDataSetChanged();
    }

    private void onItemClick(int position, View v) {
        if (listener != null) {
            TemplateShowInfo templateShowInfo = getTemplateAt(position);
            // A ready template goes straight to the listener. Otherwise -1 tells the listener that
            // a download is starting for this item.
            if (templateShowInfo.isExists()) {
                listener.onTemplateClick(position, templateShowInfo);
            } else {
                listener.onTemplateClick(-1, templateShowInfo);
                requestDownload(position);
            }
        }
    }

    private void bindDetail(final DetailHolder holder, final int position) {
        final TemplateShowInfo info = items.get(position);
        // The click captures this bind's position, which onItemClick passes to getTemplateAt and
        // requestDownload.
        holder.nextButton.setOnClickListener(view -> onItemClick(position, view));
        holder.nameView.setText(String.format("@ %s", info.getName()));
        String description = info.getDescription();
        if (TextUtils.isEmpty(description)) {
            holder.descriptionView.setVisibility(View.GONE);
        } else {
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(description);
        }

        String key = String.valueOf(position);
        // The overlay and percent text show only while this position's key is present.
        if (downloadingKeys.contains(key)) {
            holder.loadingLayout.setVisibility(View.VISIBLE);
            holder.downLoadingView.setVisibility(View.VISIBLE);
            holder.loadingContainer.setVisibility(View.VISIBLE);
            holder.progressText.setText(downloadProgress + "%");
        } else {
            holder.loadingLayout.setVisibility(View.GONE);
            holder.downLoadingView.setVisibility(View.GONE);
            holder.loadingContainer.setVisibility(View.GONE);
        }
        holder.player.loadCoverImage(info.getCover());
        holder.player.setUpLazy(info.getVideo(), true, null, null, info.getName());
        holder.player.setPlayTag("TemplateDetailAdapter");
        holder.player.setPlayPosition(position);
        holder.player.customDetail();
        holder.shareButton.setVisibility(View.GONE);
        // The info text depends on the player's duration, so it is built 200 ms after setUpLazy
        // rather than during the bind.
        holder.infoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                String infoText = info.getInfo(holder.infoView.getContext(), holder.player.getDuration());
                if (TextUtils.isEmpty(infoText)) {
                    holder.infoView.setVisibility(View.GONE);
                } else {
                    holder.infoView.setVisibility(View.VISIBLE);
                    holder.infoView.setText(infoText);
                }
            }
        }, 200);

    }


    public void cancelAllDownloads() {
        // Keys are cleared first. If Canceled callbacks follow, removeDownloading finds no key and
        // only refreshes the list.
        downloadingKeys.clear();
        DownLoadUtils.forceCancelAll();
    }


    /**
     * Fetches the video only when it is a remote URL or missing on disk; an empty video or a usable
     * local file goes straight to unzip.
     */
    public void prepareVideo(final int position, final String path, final TemplateShowInfo info) {
        final String video = info.getVideo();
        // An http URL or a missing local file is downloaded. An existing local path, or an empty
        // video, goes straight to unzipTemplate with that value.
        if (!TextUtils.isEmpty(video) && (video.startsWith("http") || !FileUtils.isExist(video))) {
            final String saveFilePath = PathUtils2.getVideoPath(info.getVideo());
            // The download id is the URL's hashCode, not the position, so these callbacks use the
            // captured position instead of l.
            DownLoadUtils downLoadUtils = new DownLoadUtils(context, info.getVideo().hashCode(),
                    info.getVideo(), saveFilePath);
            downLoadUtils.DownFile(new IDownListener() {

                @Override
                public void Canceled(long l) {
                    removeDownloading(position);
                }

                @Override
                public void Finished(long l, String s) {
                    // Passes the local save path, which unzipTemplate stores as the template's
                    // video after a successful extraction.
                    unzipTemplate(position, path, saveFilePath);
                }

                @Override
                public void onFailed(long l, int i) {
                    removeDownloading(position);
                }

                @Override
                public void onProgress(long l, int i) {
                    // The video phase fills the second half of the bar: 40% downloaded shows as
                    // 70%.
                    downloadProgress = (int) (i * 0.5f) + 50;
                    notifyItemChanged(position, 1);
                }
            });
        } else {
            unzipTemplate(position, path, video);
        }
    }

   public TemplateShowInfo getTemplateAt(int position) {
        // Out-of-range positions give null rather than throwing.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder viewHolder, int position) {
        if (viewHolder instanceof DetailHolder) {
            bindDetail((DetailHolder) viewHolder, position);
        } else if (viewHolder instanceof FooterViewHolder) {
            // The footer is bound from the current loadState.
            bindFooter((FooterViewHolder) viewHolder,loadState);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder viewHolder, int position, @NonNull List<Object> payloads) {
        // Without payloads, the base class does a full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(viewHolder, position, payloads);
        } else {
            if (viewHolder instanceof DetailHolder) {
                // Payload 1 is a progress tick: only the percent text changes and the player is
                // not set up again. Only the first payload is read.
                if ((int) payloads.get(0) == 1) {
                    String key = String.valueOf(position);
                    if (downloadingKeys.contains(key)) {
                        ((DetailHolder) viewHolder).progressText.setText(downloadProgress + "%");
                    }
                }
            } else if (viewHolder instanceof FooterViewHolder) {
                FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
                // Payload 3 rebinds the footer with the current loadState.
                if ((int) payloads.get(0) == 3) {
                    bindFooter(footerViewHolder, loadState);
                }
            }
        }
    }

    @Override
    @NonNull
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 is a template page; every other type gets the footer.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_template_datail, parent, false);
            return new DetailHolder(view);
        }
        return createFooter(parent);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void requestDownload(int position) {
        // With no network a toast is shown, but the request still goes on.
        if (CoreUtils.checkNetworkInfo(context) == 0)
            TimeUtils.showToast(context, R.string.please_check_network);

        if (downloadingKeys.contains(String.valueOf(position)))
            return;

        // Out-of-range positions are ignored, and so is any request made while 10 fetches are
        // already listed.
        if (position < 0 || position >= items.size() || downloadingKeys.size() >= 10) {
            return;
        }
        final TemplateShowInfo info = getTemplateAt(position);
        // Templates already local are not fetched.
        if (info == null || info.isLocal()) {
            return;
        }
        downloadingKeys.add(String.valueOf(position));
        // The shared percent restarts at 0, and the full refresh shows the overlay for the new
        // key.
        downloadProgress = 0;
        notifyDataSetChanged();
        // The archive path is derived from the file's MD5, so templates with the same file share
        // one archive file.
        final String savePath = PathUtils2.getTemplateZipPath(MD5.getMD5(info.getFile()));
        downloadCover(position, info.getFile(), savePath);
    }

    @Override
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void release() {
        if (handler != null) {
            // A null token removes every pending callback and message for this handler.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        cancelAllDownloads();
    }

    private static boolean handleMessage(Message msg) {
        // Returning false leaves each message to the Handler's own handleMessage.
        return false;
    }

    public interface OnTemplateClickListener {
        /**
         * position is -1 when a download has just started, and the item index when the template is
         * ready or its fetch has ended.
         */
        void onTemplateClick(int position, TemplateShowInfo templateInfo);
    }

    public void setListener(OnTemplateClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the detail page's views once per holder; bindDetail hides the share button on every
     * bind.
     */
    public static class DetailHolder extends PageViewHolder {

        ExtTextView nameView;
        ExtTextView descriptionView;
        ExtTextView infoView;
        public GSYPlayerView player;
        ExtTextView nextButton;
        ImageView shareButton;
        RelativeLayout loadingLayout;
        LinearLayout loadingContainer;
        LoadingView downLoadingView;
        TextView progressText;

        public DetailHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            descriptionView = itemView.findViewById(R.id.btn_description);
            infoView = itemView.findViewById(R.id.btn_info);
            nextButton = itemView.findViewById(R.id.btn_next);
            player = itemView.findViewById(R.id.player);
            loadingLayout = itemView.findViewById(R.id.rl_loading);
            downLoadingView= itemView.findViewById(R.id.down_loading);
            loadingContainer = itemView.findViewById(R.id.ll_loading);
            progressText = itemView.findViewById(R.id.tv_progress);
            shareButton = itemView.findViewById(R.id.btn_share);
        }
    }

}
