/*
 * Shows music rows in a list, lets the user pick one row at a time, downloads the track if it is
 * not on disk, previews a chosen time range through one shared MusicPlayer, and hands the chosen
 * clip to a listener or a local broadcast. Tapping a name sets checkedPosition and needsPrepare
 * and rebinds; the next full bind of that row either starts a download or resets the range bar and
 * calls preparePlayer. The range bar listener writes the shared rangeStart and rangeEnd and
 * re-prepares playback from the new start. Player progress triggers a payload rebind that only
 * moves the progress marker. releasePlayer discards the player, while stopPlayback only stops it.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.vecore.MusicPlayer;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownFileListener;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.utils.MiscUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.SoundSelectionFragment;
import com.pelvovik.model.AudioMusicInfo;
import com.dalrivio.publik.model.LocalMusic;
import com.dalrivio.publik.model.LocalMusicList;
import com.dalrivio.publik.model.LocalMusicModel;
import com.pelvovik.ui.CircleProgressBarView;
import com.dalrivio.publik.ui.ExpRangeSeekBar;
import com.dalrivio.publik.ui.RangeSeekBar;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.dalrivio.publik.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicDataAdapter extends BaseRVAdapter<MusicDataAdapter.MusicItemViewHolder> {
    /**
     * Within this class it is only reset to -1; the row being previewed is tracked by the
     * inherited checkedPosition.
     */
    public int selectedPosition = -1;
    private final int noPosition = -1;
    /**
     * Rows backing getItemCount and binding, replaced as a whole by setItems.
     */
    private ArrayList<MusicAdapter.MusicAdapterItem> items = new ArrayList<>();
    private ArrayList<MusicAdapter.MusicAdapterItem> addedItems = new ArrayList<>();
    private final String audioFormat = "mp3";
    private final RequestManager imageLoader;
    private SoundSelectionFragment.OnSoundSelectListener soundListener;
    /**
     * Milliseconds. duration, rangeStart and rangeEnd are shared by the bind logic, the player
     * callbacks and the range bar listener; rangeEnd stays 10000 until a row is prepared or the
     * range changes.
     */
    private int duration;
    private int rangeStart = 0;
    private int rangeEnd = 10000;
    private String keyword = "";
    private MusicPlayer player;
    private boolean stopRequested = false;
    private Context context;
    /**
     * Set when a new row is selected and cleared once that row is prepared, so later full rebinds
     * of the same row (for example after notifyDataSetChanged) do not restart playback.
     */
    private boolean needsPrepare = false;
    /**
     * Last value from the player's progress listener, in seconds from the start of the range; the
     * payload bind converts it back to milliseconds.
     */
    private float progress = 0;
    /**
     * Row whose local file preparePlayer loads.
     */
    private MusicAdapter.MusicAdapterItem playingItem;
    /**
     * URLs with a download in flight; a rebind of the same row cannot start a second download for
     * a URL listed here.
     */
    private ArrayList<String> downloadingUrls = new ArrayList<>();

    public MusicDataAdapter(Context context, RequestManager imageLoader) {
        this.imageLoader = imageLoader;
        this.context = context;
    }

    /**
     * A tap on a different row checks it and flags it for preparation. A tap on the checked row
     * unchecks it and pauses the player without releasing it. notifyDataSetChanged rebinds every
     * row, so the old row hides its range bar.
     */
    private void selectItem(final int position, MusicItemViewHolder holder, View v) {
        if (checkedPosition != position) {
            checkedPosition = position;
            needsPrepare = true;
        } else {
            checkedPosition = noPosition;
            if (player != null) player.pause();
            holder.stateIcon.setImageResource(R.drawable.vepub_edit_music_play);
        }
        notifyDataSetChanged();
    }

    /**
     * Does nothing while player is null; it exists only once some row has been prepared.
     */
    private void togglePlayback(MusicItemViewHolder holder, View v) {
        if (player == null) return;
        if (player.isPlaying()) {
            holder.stateIcon.setImageResource(R.drawable.vepub_edit_music_play);
            player.pause();
        } else {
            player.start();
            holder.stateIcon.setImageResource(R.drawable.vepub_edit_music_pause);
        }
    }

    /**
     * Reads the selected range from the row's seek bar, releases the player and delivers an
     * AudioMusicInfo with path, name, start, end and full duration in milliseconds.
     */
    private void addMusic(MusicItemViewHolder holder, int position, View v) {
        checkedPosition = -1;
        // The listener is set again on the next bind of this holder.
        holder.rangeSeekBar.setOnRangeSeekBarChangeListener(null);
        releasePlayer();

        LocalMusic localMusic = items.get(position).musicModel.getInfo();
        // Read before notifyDataSetChanged rebinds the row; the float bounds are truncated to
        // whole milliseconds.
        int start = (int) holder.rangeSeekBar.getSelectedMinValue();
        int end = (int) holder.rangeSeekBar.getSelectedMaxValue();
        deliverInfo(new AudioMusicInfo(localMusic.getLocalPath(), localMusic.getMusicName(), start, end, ((int) localMusic.getDuration())));
        notifyDataSetChanged();
    }

    /**
     * Does nothing when there is no URL or the URL is already downloading; with no network it
     * shows a message instead. The download id is the URL's hashCode and the extension is mp3.
     */
    private void downloadMusic(final MusicItemViewHolder holder, final int position, final LocalMusic music) {
        if (music == null || TextUtils.isEmpty(music.getMusicUrl())) return;
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            DialogUtils.showMessage(context, 0, R.string.please_check_network, 0);
            return;
        }
        if (downloadingUrls == null)
            downloadingUrls = new ArrayList<>();
        if (downloadingUrls.contains(music.getMusicUrl()))
            return;
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, music.getMusicUrl().hashCode(), music.getMusicUrl(),"mp3");
        //有网络连接，才去下载
        downLoadUtils.setMethod(false);
        // The state image gives way to the circular progress, which starts at 1 so it is visible
        // before the first callback.
        holder.stateImage.setVisibility(View.GONE);
        holder.downloadProgress.setVisibility(View.VISIBLE);
        holder.downLayout.setVisibility(View.VISIBLE);
        holder.downloadProgress.setProgress(1);
        downLoadUtils.DownFile(new IDownFileListener() {
            @Override
            public void onProgress(long id, int progress) {
                holder.downloadProgress.setProgress(progress);
                if (holder.downloadProgress.getVisibility() != View.VISIBLE) {
                    holder.downloadProgress.setVisibility(View.VISIBLE);
                }
            }

            // Unless the download was written to the local path directly, clears that path, copies
            // the download there and deletes the temporary file. The row then offers the
            // add button rather than playing.
            @Override
            public void Finished(long id, String filePath) {

                File dest = new File(music.getLocalPath());
                File file = new File(filePath);

                if (!TextUtils.equals(filePath, dest.getAbsolutePath())) {
                    FileUtils.deleteAll(dest);
                    FileUtils.syncCopyFile(file, dest, null);
                    file.delete();
                }
                holder.downLayout.setVisibility(View.GONE);
                holder.stateImage.setVisibility(View.GONE);
                holder.addButton.setVisibility(View.VISIBLE);
                // Removing the URL lets a later selection download it again.
                if(downloadingUrls != null)
                    downloadingUrls.remove(music.getMusicUrl());
            }

            @Override
            public void Canceled(long id) {
              // Cancelled downloads are also removed, so reselecting the row retries.
              if(downloadingUrls != null)
                  downloadingUrls.remove(music.getMusicUrl());
            }
        });
        // Added after DownFile is called; the Finished and Canceled callbacks remove it again.
        downloadingUrls.add(music.getMusicUrl());
    }

    private void pausePlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Reuses the player after stop and reset, or creates it on first use. Loads playingItem's
     * local path and limits playback to startMs..min(endMs, duration), converted to seconds.
     * Example: startMs 5000 and endMs 300000 on a 180000 ms track give a range of 5 s to 180 s.
     * With no playingItem or an empty path the player is left reset with no source. All callbacks
     * write into the holder captured here.
     */
    private void preparePlayer(MusicItemViewHolder holder, Context context, int startMs, int endMs) {
        if (player == null) {
            player = new MusicPlayer(context);
        } else {
            player.stop();
            player.reset();
        }

        if (playingItem != null && playingItem.musicModel != null) {
            LocalMusicModel localMusicModel = playingItem.musicModel;
            String path = localMusicModel.getInfo().getLocalPath();
            if (!TextUtils.isEmpty(path)) {
                duration = (int) localMusicModel.getInfo().getDuration();
                rangeStart = startMs;
                rangeEnd = endMs;
                player.setDataSource(path);
                player.setTimeRange(MiscUtils.ms2s(startMs), MiscUtils.ms2s(Math.min(endMs, duration)));
                player.build();
                player.setProgressListener(new MusicPlayer.OnProgressListener() {
                    @Override
                    public void onProgress(MusicPlayer musicPlayer, float v) {
                        progress = v;
                        // v counts seconds from the range start, so rangeStart is added back.
                        // Example: rangeStart 5000 and v 2.5 give 7500 ms. Payload 0 sends
                        // notifyItemChanged to the payload overload, which only moves the marker.
                        holder.rangeSeekBar.setProgress(rangeStart + TimeUtils.s2ms(v));
                        notifyItemChanged(checkedPosition, 0);
                    }
                });
                player.setOnPreparedListener(new MusicPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MusicPlayer musicPlayer) {
                        // Once prepared, the bar is redrawn for the stored range and playback
                        // starts, with the pause icon shown.
                        holder.rangeSeekBar.setDuration(duration);
                        holder.rangeSeekBar.setSelectedRange(rangeStart, rangeEnd);
                        holder.rangeSeekBar.updateThumbs();
                        holder.rangeSeekBar.refresh();
                        holder.rangeSeekBar.resetProgress();
                        if (player != null) player.start();
                        holder.stateIcon.setImageResource(R.drawable.vepub_edit_music_pause);
                    }
                });
                player.setOnCompletionListener(new MusicPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MusicPlayer musicPlayer) {
                        // On completion the player seeks back and the bar, progress and icon
                        // reset; notifyDataSetChanged then rebinds every row.
                        if (player != null) player.seekTo(0.0F);
                        holder.rangeSeekBar.setSelectedRange(rangeStart, rangeEnd);
                        holder.rangeSeekBar.resetProgress();
                        holder.stateIcon.setImageResource(R.drawable.vepub_edit_music_play);
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * A set listener takes priority; otherwise the info goes out as a local broadcast with action
     * "item_add" and extra "content_string".
     */
    private void deliverInfo(AudioMusicInfo musicInfo) {
        if (soundListener != null) {
            soundListener.onSoundSelected(musicInfo);
        } else {
            Intent broadcast = new Intent("item_add");
            broadcast.putExtra("content_string", musicInfo);
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
        }
    }

    /**
     * Only fills addedItems; the displayed rows and notifications are untouched.
     */
    public void addItem(MusicAdapter.MusicAdapterItem item) {
        if (addedItems != null) addedItems.add(item);
    }

    /**
     * Stops the player but keeps it, unlike releasePlayer.
     */
    public void clearItems() {
        selectedPosition = -1;
        if (player != null) player.stop();
        items.clear();
        addedItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final MusicItemViewHolder holder, final int position) {
        MusicAdapter.MusicAdapterItem adapterItem = items.get(position);

        // items of type 1 hide their content
        if (adapterItem.itemType == 1) {
            holder.contentLayout.setVisibility(View.GONE);
        } else {
            holder.contentLayout.setVisibility(View.VISIBLE);
            LocalMusicModel localMusicModel = adapterItem.musicModel;

            // 文件名称
            holder.nameText.setText(localMusicModel.getInfo().getMusicName());
            // Refreshes the file state before the duration and existence checks below.
            localMusicModel.getInfo().checkExists();
            long ignoreDuration = localMusicModel.getInfo().getDuration();
            // A known duration is shown at once. Otherwise, if there is a local path, the duration
            // is measured on a background thread.
            if (ignoreDuration > 0) {
                // 更新时长
                holder.durationText.setText(TimeFormatUtils.formatDuration(ignoreDuration));
            } else if (!TextUtils.isEmpty(localMusicModel.getInfo().getLocalPath())) {
                // 回来查询时长
                ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                    // Carries the measured value from onBackground to onEnd.
                    long musicDuration = 0;

                    @Override
                    public void onBackground() {
                        musicDuration = LocalMusicList.getMusicItemDuration(localMusicModel.getInfo().getLocalPath());
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                        // Stored on the model so later binds show it without measuring again.
                        localMusicModel.getInfo().setDuration(musicDuration);
                        // The holder may have been recycled for another row while measuring, so
                        // the text is only set if it still shows this position.
                        if (holder.getAdapterPosition() == position)
                            holder.durationText.setText(TimeFormatUtils.formatDuration(musicDuration));
                    }
                });
            }

            final boolean isSelected = (checkedPosition == position);
            if (isSelected) {
                holder.addButton.setVisibility(View.VISIBLE);
                holder.rangeBarLayout.setVisibility(View.VISIBLE);

                // Runs once per selection, on the first full bind after selectItem.
                if (needsPrepare) {
                    LocalMusic lm = items.get(position).musicModel.getInfo();
                    if (player != null) {
                        if (player.isPlaying()) {
                            player.stop();
                        }
                        player.reset();
                    }
                    lm.checkExists();
                    // When the file is missing, a download starts and the method returns before
                    // the range bar is set up and before the listeners below are set. needsPrepare
                    // stays true, so a later full bind of this row prepares playback once the file
                    // exists.
                    if (!lm.exists()) {
                        holder.downLayout.setVisibility(View.VISIBLE);
                        downloadMusic(holder, position, lm);
                        return;
                    } else {
                        holder.downLayout.setVisibility(View.GONE);
                    }

                    // A new selection starts with the full track as its range: 0..duration.
                    duration = (int) lm.getDuration();
                    rangeEnd = duration;
                    holder.rangeSeekBar.setDuration(duration);
                    holder.rangeSeekBar.setSelectedRange(0, duration);
                    holder.rangeSeekBar.resetProgress();
                    holder.rangeSeekBar.updateThumbs();
                    holder.rangeSeekBar.refresh();

                    playingItem = adapterItem;
                    // preparePlayer stores rangeStart 0 and rangeEnd duration; onPrepared also
                    // calls start.
                    preparePlayer(holder, context, 0, duration);
                    player.start();
                    needsPrepare = false;
                }
                if (player != null && player.isPlaying()) {
                    holder.stateIcon.setImageResource(R.drawable.vepub_edit_music_pause);
                }
            } else {
                holder.addButton.setVisibility(View.GONE);
                holder.stateIcon.setImageResource(R.drawable.vepub_edit_music_play);
                holder.rangeBarLayout.setVisibility(View.GONE);
            }
        }

        // Listeners are set on every full bind and capture this bind's position.
        holder.nameText.setOnClickListener(v -> selectItem(position, holder, v));
        holder.stateIcon.setOnClickListener(v -> togglePlayback(holder, v));
        holder.addButton.setOnClickListener(v -> addMusic(holder, position, v));
        // The range bar writes the shared rangeStart and rangeEnd, which the progress mapping and
        // later preparePlayer calls use.
        holder.rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeChangeListener() {
            private int startValue = 0;
            private int endValue = 0;

            @Override
            public void onRangeChanged(RangeSeekBar rangeSeekBar, int minProgress, int maxProgress) {
                startValue = minProgress;
                rangeStart = minProgress;
                endValue = maxProgress;
                rangeEnd = maxProgress;
            }

            // Touching the bar pauses playback and clears the progress marker.
            @Override
            public void onActionDown(int event) {
                holder.stateIcon.setImageResource(R.drawable.vepub_edit_music_play);
                holder.rangeSeekBar.resetProgress();
                pausePlayback();
            }

            // event is the new start in milliseconds; playback restarts from there up to the last
            // endValue reported by onRangeChanged.
            @Override
            public void onPlay(int event) {
                startValue = event;
                rangeStart = event;
                preparePlayer(holder, context, startValue, endValue);
                player.start();
                holder.stateIcon.setImageResource(R.drawable.vepub_edit_music_pause);
            }
        });
    }

    /**
     * An empty payload means a full bind. Any payload, such as the 0 sent on progress, only moves
     * the seek bar marker.
     */
    @Override
    public void onBindViewHolder(MusicItemViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.rangeSeekBar.setProgress(rangeStart + TimeUtils.s2ms(progress));
        }
    }

    @Override
    public MusicItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.vepub_music_data_item, parent, false);
        return new MusicItemViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSoundListener(SoundSelectionFragment.OnSoundSelectListener listener) {
        soundListener = listener;
    }

    /**
     * Detaches the three player listeners, then stops and releases the player. After this player
     * is null, so togglePlayback does nothing and preparePlayer builds a new player.
     */
    public void releasePlayer() {
        checkedPosition = noPosition;
        if (player != null) {
            player.setOnCompletionListener(null);
            player.setProgressListener(null);
            player.setOnPreparedListener(null);
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Stops the player without releasing it and does not rebind the rows.
     */
    public void stopPlayback() {
        stopRequested = false;
        checkedPosition = noPosition;
        if (player != null) player.stop();
    }

    /**
     * Replaces all rows and clears both selection fields; playback is not stopped here.
     */
    public void setItems(ArrayList<MusicAdapter.MusicAdapterItem> newItems, String keyword) {
        items.clear();
        items.addAll(newItems);
        this.keyword = keyword;
        selectedPosition = -1;
        checkedPosition = noPosition;
        notifyDataSetChanged();
    }

    /**
     * Caches the views of one row.
     */
    class MusicItemViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout contentLayout;
        private FrameLayout rangeBarLayout;
        private FrameLayout downLayout;
        private TextView durationText;
        private TextView nameText;
        private ImageView stateIcon, stateImage;
        private Button addButton;
        private ExpRangeSeekBar rangeSeekBar;
        private CircleProgressBarView downloadProgress;

        private MusicItemViewHolder(View v) {
            super(v);
            contentLayout = (FrameLayout) v.findViewById(R.id.mymusic_item_content);
            rangeBarLayout = (FrameLayout) v.findViewById(R.id.frBar);
            durationText = (TextView) v.findViewById(R.id.duration);
            nameText = (TextView) v.findViewById(R.id.songname);
            addButton = (Button) v.findViewById(R.id.item_add);
            stateIcon = (ImageView) v.findViewById(R.id.iv_select_music_state);
            downLayout = (FrameLayout) v.findViewById(R.id.music_down_layout);
            stateImage = (ImageView) v.findViewById(R.id.music_state);
            downloadProgress = (CircleProgressBarView) v.findViewById(R.id.music_pbar);
            rangeSeekBar = (ExpRangeSeekBar) v.findViewById(R.id.mrangseekbar);
        }
    }
}
