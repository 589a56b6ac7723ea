/*
 * Binds a list of music items into rows or square grid cells and tracks download and playback
 * state for each item. An item whose local file exists is shown as playable with a use button.
 * Otherwise its id in downloadingIds or failedIds picks a progress bar, a retry icon or a download
 * icon. Play clicks either start the shared AudioPlayerManager under this adapter's tag or start a
 * download, and a download writes a temp file that onDownloadSucceeded copies to the item's local
 * path. In square mode, use and cover clicks toggle one selectedPosition before itemClickListener
 * is told.
 */
package com.pelvovik.demo.music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import audio.player.AudioPlayerManager;
import audio.player.PlayerListener;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.model.ICategoryApi;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.imageloader2.ImageLoader2;
import app.media.PathUtils2;
import app.media.TimeFormatter;
import app.media.TimeUtils;

@SuppressLint("NotifyDataSetChanged")
public class MusicAdapter extends BaseRVAdapter<MusicAdapter.MusicViewHolder> implements PlayerListener {
    /**
     * Used for playback, downloads, asset reads and toasts, so the adapter works outside a view's
     * lifetime too.
     */
    private final Context context;
    private final RequestManager requestManager;
    /**
     * item的sourceTag
     */
    private final String tag;
    /**
     * The adapter's own list; setItems replaces its contents, but the item objects are shared with
     * the caller and download() writes their local path.
     */
    private final ArrayList<ICategoryApi> items = new ArrayList<>();
    /**
     * Ids with a download in flight; download() refuses new work once it holds 10, and binding
     * shows a progress bar for these ids.
     */
    private final ArrayList<String> downloadingIds = new ArrayList<>();
    /**
     * Ids whose last download failed or whose asset copy produced no file; only a successful
     * download removes an id.
     */
    private final ArrayList<String> failedIds = new ArrayList<>();
    /**
     * 是否为正方形布局
     */
    private final boolean square;
    /**
     * 圆角大小
     */
    private final int cornerRadius;
    /**
     * Changed only in square mode; NO_POSITION means nothing is selected.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public MusicAdapter(Context context, RequestManager requestManager, boolean square) {
        this.requestManager = requestManager;
        this.context = context;
        // The hash code string identifies this adapter to AudioPlayerManager, so isSameSource and
        // onProgress3 match only sources this adapter started.
        this.tag = String.valueOf(hashCode());
        this.square = square;
        if (square) {
            this.cornerRadius = CoreUtils.dip2px(context, 2f);
        } else {
            this.cornerRadius = CoreUtils.dip2px(context, 7f);
        }
        // From here on the shared player calls back into this adapter, which rebinds rows on play
        // state and progress changes.
        AudioPlayerManager.getInstance().addListener(tag, this);
    }

    /**
     * A null or empty list leaves the adapter empty; every call refreshes all rows.
     */
    public void setItems(ArrayList<ICategoryApi> list) {
        items.clear();
        if (list != null && list.size() > 0) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null outside 0..size-1, so -1 or getItemCount() both yield null rather than
     * throwing.
     */
    public ICategoryApi getItemAt(int position) {
        if (position >= 0 && position <= getItemCount() - 1) {
            return items.get(position);
        }
        return null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull MusicViewHolder holder, int position) {
        ICategoryApi item = items.get(position);
        // Cover order: a drawable id above 0 wins, then a cover URL loaded with the rounded
        // corners, then the default cover.
        if (item.getCoverId() > 0) {
            ImageLoader2.loadResource(requestManager, holder.coverView, item.getCoverId());
        } else if (!TextUtils.isEmpty(item.getCover())) {
            ImageLoader2.loadUrlTransformed(requestManager, holder.coverView, item.getCover(), cornerRadius);
        } else {
            ImageLoader2.loadResource(requestManager, holder.coverView, R.drawable.ic_music_cover);
        }
        holder.nameView.setText(item.getName());
        // The second line shows the item id; MusicLocalFragment fills the id with the artist or a
        // date.
        holder.authorView.setText(item.getId());
        holder.timeView.setText(TimeFormatter.formatDuration(item.getDuration(), false));

        // An existing local file decides the downloaded state, whatever the id lists say.
        if (FileUtils.isExist(item.getLocalPath())) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.useButton.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            // The row is highlighted only if the player's current source under this tag is this
            // file and it is playing.
            if (FileUtils.isExist(item.getLocalPath()) && AudioPlayerManager.getInstance().isSameSource(tag, item.getLocalPath()) && AudioPlayerManager.getInstance().isPlaying()) {
                holder.nameView.setSelected(true);
                holder.authorView.setSelected(true);
                holder.timeView.setSelected(true);
                holder.playButton.setImageResource(R.drawable.ic_music_cd_playing);
            } else {
                holder.nameView.setSelected(false);
                holder.authorView.setSelected(false);
                holder.timeView.setSelected(false);
                holder.playButton.setImageResource(R.drawable.ic_music_cd_play);
            }
        } else {
            holder.nameView.setSelected(false);
            holder.authorView.setSelected(false);
            holder.timeView.setSelected(false);
            holder.playButton.setImageResource(R.drawable.ic_music_cd_play);

            // The downloading check comes before the failed check because a retried id stays in
            // failedIds until success, so a retry shows the progress bar.
            if (downloadingIds.contains(item.getId())) {
                holder.downloadButton.setVisibility(View.GONE);
                holder.useButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
            } else if (failedIds.contains(item.getId())) {
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.useButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.downloadButton.setImageResource(R.drawable.ic_music_download_fail);
            } else {
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.useButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.downloadButton.setImageResource(R.drawable.ic_music_download);
            }
        }

        // Listeners capture the bind-time position; each state change calls notifyDataSetChanged,
        // which rebinds and refreshes them.
        holder.playButton.setOnClickListener(v -> onPlayClick(position, item, v));
        holder.downloadButton.setOnClickListener(v -> onDownloadClick(position, v));
        holder.useButton.setOnClickListener(v -> onUseClick(position, v));
        // In square mode the cover also selects, and the use button's selected state marks the
        // selected cell.
        if (square) {
            holder.coverView.setOnClickListener(v -> onItemClick(position, v));
            holder.useButton.setSelected(position == selectedPosition);
        }
    }

    /**
     * When present, the payload is the Float progress posted by onProgress3 for a partial
     * rebind.
     */
    @Override
    public void onBindViewHolder(@NonNull MusicViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.size() > 0) {
            float progress = (float) payloads.get(0);
        }
    }

    @NonNull
    @Override
    public MusicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        // Layout follows the square flag; both layouts must hold every id MusicViewHolder looks
        // up.
        if (square) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_square, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music, parent, false);
        }
        return new MusicViewHolder(itemView);
    }

    /**
     * 点击播放或下载
     */
    private void onPlayClick(int position, ICategoryApi item, View view) {
        playOrDownload(position, item);
    }

    /**
     * 点击下载或重新下载
     */
    private void onDownloadClick(int position, View view) {
        download(position);
    }

    /**
     * 点击使用按钮
     */
    private void onUseClick(int position, View view) {
        // 点击item，如果列表为选择页，则点击后无论是否可用都进行选择，然后才回调
        if (square) {
            // Toggles selection: with 2 selected, clicking 2 clears it and clicking 5 moves it to
            // 5.
            if (position == selectedPosition) {
                selectedPosition = RecyclerView.NO_POSITION;
            } else {
                selectedPosition = position;
            }
            notifyDataSetChanged();
        }
        // The listener is told on every click, in list mode too, with the item or null if the
        // position is out of range.
        if (itemClickListener != null) {
            itemClickListener.onItemUpdated(position, getItemAt(position));
        }
    }

    /**
     * 点击item
     */
    private void onItemClick(int position, View view) {
        // Same toggle as onUseClick, reached through the cover in square mode.
        if (square) {
            if (position == selectedPosition) {
                selectedPosition = RecyclerView.NO_POSITION;
            } else {
                selectedPosition = position;
            }
            notifyDataSetChanged();
        }
        if (itemClickListener != null) {
            itemClickListener.onItemUpdated(position, getItemAt(position));
        }
    }

    private void playOrDownload(int position, ICategoryApi item) {
        // Plays when the file is on disk; otherwise downloads. The refresh afterwards updates play
        // icons and download state.
        if (FileUtils.isExist(item.getLocalPath())) {
            AudioPlayerManager.getInstance().play(context, tag, item.getLocalPath());
        } else {
            download(position);
        }
        notifyDataSetChanged();
    }

    public void download(int position) {
        // Only warns when no network is reported; the request still continues.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.show(context, R.string.please_check_network);
        }
        if (position < 0 || position >= items.size()) {
            return;
        }
        ICategoryApi item = getItemAt(position);
        // Items without a file source cannot be fetched.
        if (item == null || item.getFile() == null) return;
        if (downloadingIds.contains(item.getId())) {
            // 是否正在下载
            return;
        }
        // Caps concurrent downloads at 10; further requests are dropped, not queued.
        if (downloadingIds.size() >= 10) {
            // 是否已达最大下载数
            return;
        }
        String localFilePath = item.getLocalPath();
        // Derives and stores the local path when none is set, so binding and onDownloadSucceeded
        // see the same target.
        if (TextUtils.isEmpty(localFilePath)) {
            localFilePath = PathUtils2.getMusicPath(item.getFile());
            item.setLocalPath(localFilePath);
        }
        String file = item.getFile();
        String finalLocalFilePath = localFilePath;
        if (file != null && !FileUtils.isExist(finalLocalFilePath)) {
            // 文件本地不存在，才进行下载
            downloadingIds.add(item.getId());
            notifyDataSetChanged();

            // Assets and network downloads both write to a temporary file first, which is then
            // copied to the item's local path.
            String localFileName = buildLocalFileName(item);
            // Asset sources drop the prefix to get the asset path and are copied on a background
            // thread.
            if (file.startsWith("asset://")) {
                // Assets 文件
                ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                    @Override
                    public void onBackground() {
                        // 从assets复制到运行目录
                        CoreUtils.assetRes2File(context.getAssets(), file.substring("asset://".length()), localFileName);
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                        // Success is judged only by whether the temp file now exists.
                        if (FileUtils.isExist(localFileName)) {
                            onDownloadSucceeded(item, localFileName);
                        } else {
                            onDownloadFailed(item);
                        }
                    }
                });
            } else {
                // Any other source is treated as a URL for DownLoadUtils.
                startDownload(position, file, localFileName);
            }
        }
    }

    private void startDownload(int position, String url, String localFileName) {
        // The position is passed as the download id. Callbacks use the item captured here, so a
        // replaced list does not change which item they update.
        ICategoryApi item = items.get(position);
        // The position doubles as the downloader's id.
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, position, url, localFileName);
        downLoadUtils.setConfig(0, 50, 100);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void Canceled(long id) {
                // Cancel removes the id without marking failure, so the row goes back to the plain
                // download icon.
                downloadingIds.remove(item.getId());
                notifyDataSetChanged();
            }

            @Override
            public void Finished(long id, String filePath) {
                // Uses the path reported by the downloader as the temp source.
                onDownloadSucceeded(item, filePath);
            }

            // Progress values are not shown; rows only toggle the progress bar by state.
            @Override
            public void onProgress(long id, int progress) {
            }

            @Override
            public void onFailed(long id, int errId) {
                onDownloadFailed(item);
            }
        });
    }

    /** Copies the temporary file to the item's local path, then clears its marks. */
    private void onDownloadSucceeded(ICategoryApi item, String tempPath) {
        // The copy runs before the ids are removed, so the rebind already finds the file and shows
        // the use button.
        FileUtils.syncCopyFile(new File(tempPath), new File(item.getLocalPath()), null);
        downloadingIds.remove(item.getId());
        failedIds.remove(item.getId());
        notifyDataSetChanged();
    }

    /**
     * The id is added once, so repeated failures do not duplicate it. The list is always
     * refreshed.
     */
    private void onDownloadFailed(ICategoryApi item) {
        String itemId = item.getId();
        if (!failedIds.contains(itemId)) {
            failedIds.add(itemId);
        }
        downloadingIds.remove(itemId);
        notifyDataSetChanged();
    }

    private String buildLocalFileName(ICategoryApi item) {
        // The temp name comes from the file string's hash, so the same source always maps to the
        // same temp path.
        return PathUtils2.getTempPath(item.getFile().hashCode() + ".mp3");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Linear scan returning the first item whose local path equals the argument, or -1; items with
     * a null path never match.
     */
    private int indexOfLocalPath(String localPath) {
        for (int i = 0; i < items.size(); i++) {
            if (localPath.equals(items.get(i).getLocalPath())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onProgress3(String sourceTag, String localPath, float progress) {
        // Events for other tags are ignored; a match gets a partial rebind with the progress as
        // payload.
        if (tag.equals(sourceTag)) {
            int index = indexOfLocalPath(localPath);
            if (index >= 0) {
                notifyItemChanged(index, progress);
            }
        }
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        // Any play or pause rebinds every row, since the playing icon depends on the player's
        // current source.
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one row; onBindViewHolder uses each without null checks, so both item
     * layouts need all these ids.
     */
    static class MusicViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView nameView;
        TextView authorView;
        TextView timeView;
        ImageView downloadButton;
        TextView useButton;
        ImageView playButton;
        ProgressBar progressBar;

        public MusicViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.icon);
            playButton = itemView.findViewById(R.id.btnPlay);
            downloadButton = itemView.findViewById(R.id.btnDownload);
            useButton = itemView.findViewById(R.id.btnUse);
            nameView = itemView.findViewById(R.id.tvName);
            authorView = itemView.findViewById(R.id.tvAuthor);
            timeView = itemView.findViewById(R.id.tvTime);
            progressBar = itemView.findViewById(R.id.progress);
        }
    }
}
