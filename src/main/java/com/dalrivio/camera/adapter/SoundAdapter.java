/*
 * Lists downloadable sounds as RecyclerView rows, followed by one footer row that shows the paging
 * load state. A row's position is its key everywhere: it marks downloads in downloadingIds and
 * failedIds, and it is the download job id that comes back in callbacks. listGeneration lets
 * results from a replaced list be dropped. Tapping a downloaded row checks it and loads its local
 * file into one shared MusicPlayer. The row then opens a preview with play/pause and a range seek
 * bar, and the player's progress callback keeps playback between rangeStart and rangeEnd. Small
 * updates are rebinds with integer payloads, and releasePlayer tears down downloads and the
 * player.
 */
package com.dalrivio.camera.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.vecore.MusicPlayer;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.lib.utils.CoreUtils;
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseRVAdapter;
import com.dalrivio.camera.model.MusicInfo2;
import com.dalrivio.publik.ui.ExpRangeSeekBar;
import com.dalrivio.publik.ui.RangeSeekBar;
import app.imageloader2.ImageLoader2;
import app.editor.MediaUtils;
import com.dalrivio.camera.utils.StoragePaths;
import com.dalrivio.publik.utils.TimeUtils;

import camera.effect.ValueListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter calls notifyDataSetChanged from many paths, and this annotation silences the lint
 * warning for all of them.
 */
@SuppressLint("NotifyDataSetChanged")
public class SoundAdapter extends BaseRVAdapter<SoundAdapter.SoundViewHolder> {
    /**
     * Sound rows in display order; a row's index here doubles as its download job id.
     */
    final ArrayList<MusicInfo2> items = new ArrayList<>();
    /**
     * Positions, as decimal strings, of rows with a download in flight; downloadSound caps this at
     * 10 entries, and a row listed here ignores taps.
     */
    final ArrayList<String> downloadingIds = new ArrayList<>();

    private final RequestManager requestManager;
    private final Context context;
    /**
     * Positions whose last download failed; their rows show the retry icon until that position
     * downloads successfully or a new list clears the set.
     */
    private final ArrayList<String> failedIds = new ArrayList<>();
    private MusicPlayer player;
    /**
     * Set only once preparePlayer has built a data source for a downloaded checked item; every
     * playback control returns early while it is false.
     */
    private boolean playerReady = false;

    /**
     * The selected preview window, compared with progress in onPlayerProgress and fed to the seek
     * bar; rangeEnd is -1 until a row is checked or prepared.
     */
    int rangeStart = 0;
    int rangeEnd = -1;

    private int progress;
    private int duration = 0;
    private LoadState loadState = LoadState.LOADING;
    /**
     * Remembers whether audio was playing when the user touched the seek bar, so releasing it
     * resumes only in that case.
     */
    private boolean resumeAfterSeek;
    /**
     * Checked position the player was last started for; onPlayStateClicked reloads the source when
     * this differs from checkedPosition.
     */
    private int lastPlayedIndex = -1;
    /**
     * Bumped by setSounds when the list is replaced; each download captures the value at its start
     * and ignores its callbacks once it has changed.
     */
    private int listGeneration = 0;

    public SoundAdapter(Context context, RequestManager glideRequestManager) {
        tag = this.toString();
        this.context = context;
        this.requestManager = glideRequestManager;
    }

    private void startDownload(final int position, final String path, final String savePath) {
        // Captured now so that callbacks arriving after setSounds replaced the list do not touch
        // rows that now hold other sounds.
        final int generation = listGeneration;
        // The position is passed as the job id, and each callback gets it back as JobId and casts
        // it to int to find the row again.
        new DownLoadUtils(context, position, path, savePath).DownFile(new IDownListener() {
            @Override
            public void Finished(long JobId, String path) {
                if (generation != listGeneration) {
                    return;
                }
                onDownloadFinished((int) JobId, path);
            }

            @Override
            public void onProgress(long JobId, int percent) {
            }

            @Override
            public void Canceled(long JobId) {
                if (generation != listGeneration) {
                    return;
                }
                removeDownloading((int) JobId);
            }

            @Override
            public void onFailed(long JobId, int responseCode) {
                if (generation != listGeneration) {
                    return;
                }
                // A retried download that fails again must not add a second entry for the same
                // position.
                if (!failedIds.contains(String.valueOf(JobId))) {
                    failedIds.add(String.valueOf(JobId));
                }
                removeDownloading((int) JobId);
            }
        });
    }

    private void onDownloadFinished(int position, String path) {
        // The list may have shrunk under a still-valid generation, so an out-of-range position
        // only clears its downloading mark.
        if (position < 0 || position >= items.size()) {
            removeDownloading(position);
            return;
        }

        MusicInfo2 item = items.get(position);
        item.setLocalPath(path);

        // With nothing checked, the first finished download becomes the checked row, so its
        // preview opens at once.
        if (checkedPosition == -1) {
            checkedPosition = position;
            preparePlayer();

            rangeStart = 0;
            // preparePlayer has just set rangeEnd from the player's duration; this line replaces
            // it with the item's own duration, the same value the seek bar is given as its length.
            rangeEnd = (int) item.getDuration();
        }

        // A successful download clears an earlier failure for the same position, so the row stops
        // showing the retry icon.
        failedIds.remove(String.valueOf(position));
        removeDownloading(position);
    }

    private void removeDownloading(int position) {
        downloadingIds.remove(String.valueOf(position));
        // A full refresh is used because the row switches between download, loading and add
        // layouts, and auto-checking may also have changed the checked row.
        notifyDataSetChanged();
    }

    private boolean isPlaying() {
        return null != player && playerReady && player.isPlaying();
    }

    private void onPlayerProgress(MusicPlayer musicPlayer, float timestamp) {
        // The player's timestamp is converted with s2ms into the same unit as rangeStart and
        // rangeEnd.
        progress = MediaUtils.s2ms(timestamp);
        // keep playback inside the selected range
        if (progress < rangeStart) {
            seekPlayer(rangeStart);
        } else if (progress >= rangeEnd) {
            seekPlayer(rangeStart);
            pausePlayback();
        }
        // Payload 1 updates only the seek bar's progress on the checked row, without a full
        // rebind.
        notifyItemChanged(checkedPosition, 1);
    }

    private void onItemClicked(int position, View view) {
        // Playback is paused before the chosen sound is handed to the listener, so the preview
        // does not keep playing behind it.
        pausePlayback();
        if (null != listener) {
            listener.onValue(position, getSound(position));
        }
    }

    private void onPlayStateClicked(View view) {
        // Same row as last time: toggle. Another row: its file must be loaded into the player
        // first, then started and recorded.
        if (lastPlayedIndex == checkedPosition) {
            if (isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        } else {
            preparePlayer();
            startPlayback();
            lastPlayedIndex = checkedPosition;
        }
    }

    private void onDownloadClicked(int position, View view) {
        downloadSound(position);
    }

    final void preparePlayer() {
        // The player is created lazily on first use, and its progress callback is wired once here.
        if (null == player && null != context) {
            player = new MusicPlayer(context);
            player.setProgressListener((m, f) -> onPlayerProgress(m, f));
        }
        if (null == player) {
            return;
        }

        // The current audio is stopped before the source changes; if the checked item is not
        // downloaded, the player stays stopped and playerReady keeps its old value.
        player.stop();
        if (checkedPosition >= 0 && checkedPosition < items.size()) {
            MusicInfo2 item = items.get(checkedPosition);
            if (item.isDownloaded()) {
                player.reset();
                player.setDataSource(item.getLocalPath());
                player.build();

                // A freshly built source resets the range end to the full length of the file.
                duration = MediaUtils.s2ms(player.getDuration());
                rangeEnd = duration;
                playerReady = true;
            }
        }
    }

    private void startPlayback() {
        if (null == player || !playerReady) {
            return;
        }

        player.start();
        // Payload 2 swaps only the play/pause icon on the checked row.
        notifyItemChanged(checkedPosition, 2);
    }

    public void pausePlayback() {
        if (null == player || !playerReady) {
            return;
        }

        player.pause();
        notifyItemChanged(checkedPosition, 2);
    }

    public void stopPlayback() {
        if (null == player || !playerReady) {
            return;
        }

        player.stop();
        notifyItemChanged(checkedPosition, 2);
    }

    private void seekPlayer(int millis) {
        if (null == player || !playerReady) {
            return;
        }

        player.seekTo(MediaUtils.ms2s(millis));
    }

    public void setSounds(ArrayList<MusicInfo2> options) {
        // The checked row is dropped on every call, even when the new list only appends a page.
        checkedPosition = -1;
        // A new list drops the old rows' download marks and late results. More pages of the same
        // list keep them, since the kept rows stay at their positions.
        if (options == null || options.size() < items.size() || !items.equals(options.subList(0, items.size()))) {
            // Example: old [A,B] and new [A,B,C,D] keep the generation and marks; new [C,D,E], a
            // shorter list or null bumps the generation and clears both sets.
            listGeneration++;
            downloadingIds.clear();
            failedIds.clear();
        }
        // The caller's list is copied into items, so later changes to the argument list do not
        // reach the adapter.
        items.clear();
        if (null != options && options.size() > 0) {
            items.addAll(options);
        }

        notifyDataSetChanged();
    }

    public void cancelDownloads() {
        // Marks are cleared before cancelling, so rows rebound afterwards show the download button
        // instead of the loading animation.
        downloadingIds.clear();
        DownLoadUtils.forceCancelAll();
    }

    public void releasePlayer() {
        // Downloads are cancelled first; the player is released and nulled, so the next
        // preparePlayer creates a new one.
        cancelDownloads();

        if (null != player) {
            player.release();
            player = null;
        }
    }

    public MusicInfo2 getSound(int position) {
        // Out-of-range positions, including the footer position items.size(), give null.
        if (position < 0 || position >= items.size()) {
            return null;
        }

        return items.get(position);
    }

    public int getRangeEnd() {
        return rangeEnd;
    }

    public int getRangeStart() {
        return rangeStart;
    }

    public void setLoadState(LoadState loadState) {
        // The footer always sits at position items.size(), and payload 3 refreshes only its
        // spinner and prompt.
        this.loadState = loadState;
        notifyItemChanged(items.size(), 3);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 sounds the count is 4, so position 3 is the footer (type 1) and
        // positions 0–2 are sound rows (type 0).
        if (position + 1 >= getItemCount()) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so an empty list still shows the footer.
        return items.size() + 1;
    }

    @NonNull
    @Override
    public SoundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vecamera_item_sound, parent, false);
            // The click listener is kept as the view's tag, so each bind can point it at the row's
            // current position.
            SoundItemClickListener listener = new SoundItemClickListener(this);
            itemView.setOnClickListener(listener);
            itemView.setTag(listener);
            return new ItemHolder(itemView);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vecamera_item_foot, parent, false);
            return new FooterHolder(itemView);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vecamera_item_foot, parent, false);
        return new SoundViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SoundViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            MusicInfo2 soundInfo = items.get(position);
            // A null entry hides the row's content instead of binding it.
            if (null == soundInfo) {
                itemHolder.previewLayout.setVisibility(View.GONE);
                itemHolder.addButton.setVisibility(View.INVISIBLE);
                itemHolder.downStateView.setVisibility(View.GONE);
                itemHolder.nameView.setVisibility(View.INVISIBLE);
                itemHolder.durationView.setVisibility(View.INVISIBLE);
                return;
            }

            // Holders are recycled, so the stored listener's position must be refreshed on every
            // bind.
            ItemClickListener itemClickListener = (ItemClickListener) itemHolder.itemView.getTag();
            itemClickListener.setPosition(position);

            bindSoundItem(itemHolder, soundInfo, position);
        } else if (holder instanceof FooterHolder) {
            FooterHolder footerHolder = (FooterHolder) holder;
            if (loadState == LoadState.LOADING) {
                footerHolder.progressBar.setVisibility(View.VISIBLE);
                footerHolder.promptView.setText(context.getString(R.string.vecamera_up_load_more));
            } else if (loadState == LoadState.LOADING_ING) {
                footerHolder.progressBar.setVisibility(View.VISIBLE);
                footerHolder.promptView.setText(context.getString(R.string.vecamera_loading));
            } else if (loadState == LoadState.LOADING_NO) {
                footerHolder.progressBar.setVisibility(View.GONE);
                footerHolder.promptView.setText(context.getString(R.string.vecamera_already_bottom));
            }
        }
    }

    private void bindSoundItem(ItemHolder itemHolder, MusicInfo2 soundInfo, int position) {
        itemHolder.nameView.setText(soundInfo.getName());
        itemHolder.durationView.setText(TimeUtils.formatDuration(soundInfo.getDuration()));

        if (soundInfo.isDownloaded()) {
            itemHolder.addButton.setVisibility(View.VISIBLE);
            itemHolder.downStateView.setVisibility(View.GONE);

            // Lambdas capture the position at bind time; the full refreshes in this adapter rebind
            // rows, so these stay current.
            itemHolder.addButton.setOnClickListener((v) -> onItemClicked(position, v));

            if (position == checkedPosition) {
                itemHolder.previewLayout.setVisibility(View.VISIBLE);
                // Only the checked, downloaded row shows the preview, with the icon matching the
                // live player state.
                itemHolder.playStateView.setImageResource(isPlaying() ? R.drawable.vecamera_edit_music_pause : R.drawable.vecamera_edit_music_play);
                itemHolder.playStateView.setOnClickListener((v) -> onPlayStateClicked(v));

                // The bar's length comes from the item's duration, its selection from the shared
                // range, and its progress restarts at zero on every full bind.
                itemHolder.seekBar.setDuration((int) soundInfo.getDuration());
                itemHolder.seekBar.setSelectedRange(rangeStart, rangeEnd);
                itemHolder.seekBar.resetProgress();
                itemHolder.seekBar.updateThumbs();
                itemHolder.seekBar.refresh();
                itemHolder.seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeChangeListener() {
                    @Override
                    public void onRangeChanged(RangeSeekBar rangeSeekBar, int start, int end) {
                        rangeStart = start;
                        rangeEnd = end;
                    }

                    @Override
                    public void onActionDown(int duration) {
                        // Touching the bar pauses playback while the thumbs move, and records
                        // whether to resume afterwards.
                        resumeAfterSeek = isPlaying();
                        pausePlayback();
                    }

                    @Override
                    public void onPlay(int duration) {
                        // After the thumbs are released, playback restarts from the new range
                        // start, and plays only if it was playing before the touch.
                        seekPlayer(rangeStart);

                        if (resumeAfterSeek) {
                            startPlayback();
                        }
                    }
                });
            } else {
                itemHolder.previewLayout.setVisibility(View.GONE);
            }
        } else {
            itemHolder.addButton.setVisibility(View.GONE);
            itemHolder.downStateView.setVisibility(View.VISIBLE);
            itemHolder.previewLayout.setVisibility(View.GONE);

            // Three states are shown for rows that are not downloaded: a loading animation while
            // in flight, a retry icon after a failure, else the download button.
            if (downloadingIds.contains(String.valueOf(position))) {
                ImageLoader2.loadGifResource(requestManager, itemHolder.downStateView, R.drawable.vecamera_gif_loading, 0);
            } else {
                if (failedIds.contains(String.valueOf(position))) {
                    itemHolder.downStateView.setImageResource(R.drawable.vecamera_ic_retry_gray);
                } else {
                    itemHolder.downStateView.setImageResource(R.drawable.vecamera_down_btn);
                }
            }

            itemHolder.downStateView.setOnClickListener((v) -> onDownloadClicked(position, v));
        }
    }

    public void downloadSound(int position) {
        // With no network a toast is shown, and the checks below still run.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            Toast.makeText(context, context.getString(R.string.vecamera_please_check_network), Toast.LENGTH_LONG).show();
        }
        // The checks below skip a row already downloading, an out-of-range position, and new
        // starts while 10 downloads are in flight.
        if (downloadingIds.contains(String.valueOf(position))) {
            return;
        }

        if (position < 0 || position >= items.size()) {
            return;
        }

        if (downloadingIds.size() >= 10) {
            return;
        }

        MusicInfo2 sound = getSound(position);
        if (null == sound) {
            return;
        }

        // The row is marked before the job starts, so its loading animation appears at once;
        // payload 4 rebinds that whole row.
        downloadingIds.add(String.valueOf(position));
        notifyItemChanged(position, 4);

        // A local path the item already has is reused; otherwise one is derived from the sound's
        // URL.
        String localPath = sound.getLocalPath();
        if (TextUtils.isEmpty(localPath)) {
            localPath = StoragePaths.getMusicFilePath(sound.getUrl());
        }

        startDownload(position, sound.getUrl(), localPath);
    }

    @Override
    public void onBindViewHolder(@NonNull SoundViewHolder holder, int position, @NonNull List<Object> payloads) {
        // No payload means a full bind through the two-argument onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        // payloads: 1 progress, 2 play state, 3 footer state, 4 whole item
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            int count = payloads.size();
            for (int i = 0; i < count; i++) {
                // Payloads from this adapter are boxed ints; the kinds are applied in order, so
                // several queued updates apply together.
                int args1 = (int) payloads.get(i);
                if (args1 == 1) {
                    itemHolder.seekBar.setProgress(progress);
                } else if (args1 == 2) {
                    itemHolder.playStateView.setImageResource(isPlaying() ? R.drawable.vecamera_edit_music_pause : R.drawable.vecamera_edit_music_play);
                } else if (args1 == 4) {
                    bindSoundItem(itemHolder, getSound(position), position);
                }
            }
        } else if (holder instanceof FooterHolder) {
            FooterHolder footerHolder = (FooterHolder) holder;
            int count = payloads.size();
            // The footer reacts only to the first payload, and only when it is 3.
            int args0 = (int) payloads.get(0);
            if (args0 == 3) {
                if (loadState == LoadState.LOADING) {
                    footerHolder.progressBar.setVisibility(View.VISIBLE);
                    footerHolder.promptView.setText(context.getString(R.string.vecamera_up_load_more));
                } else if (loadState == LoadState.LOADING_ING) {
                    footerHolder.progressBar.setVisibility(View.VISIBLE);
                    footerHolder.promptView.setText(context.getString(R.string.vecamera_loading));
                } else if (loadState == LoadState.LOADING_NO) {
                    footerHolder.progressBar.setVisibility(View.GONE);
                    footerHolder.promptView.setText(context.getString(R.string.vecamera_already_bottom));
                }
            }
        }
    }

    @Override
    public void setChecked(int position) {
        // Selecting the already checked row only pauses it; the preview stays open.
        if (checkedPosition == position) {
            pausePlayback();
            return;
        }
        checkedPosition = position;
        rangeStart = 0;
        // preparePlayer sets rangeEnd to the new file's duration, and the full refresh then moves
        // the preview to the new row.
        preparePlayer();
        notifyDataSetChanged();
    }

    /**
     * Footer states; each value sets the spinner's visibility and the prompt text in both bind
     * paths.
     */
    public enum LoadState {
        LOADING,
        LOADING_ING,
        LOADING_NO
    }

    static class SoundViewHolder extends RecyclerView.ViewHolder {
        public SoundViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Views of a sound row, looked up once when the holder is created.
     */
    static class ItemHolder extends SoundViewHolder {
        ImageView downStateView;
        Button addButton;
        TextView nameView;
        TextView durationView;
        ImageView playStateView;
        ExpRangeSeekBar seekBar;
        RelativeLayout previewLayout;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            addButton = (Button) MediaUtils.findView(itemView, R.id.item_add);
            downStateView = (ImageView) MediaUtils.findView(itemView, R.id.down_state);
            nameView = (TextView) MediaUtils.findView(itemView, R.id.name);
            durationView = (TextView) MediaUtils.findView(itemView, R.id.duration);
            playStateView = (ImageView) MediaUtils.findView(itemView, R.id.play_state);
            seekBar = (ExpRangeSeekBar) MediaUtils.findView(itemView, R.id.seek);
            previewLayout = (RelativeLayout) MediaUtils.findView(itemView, R.id.rl_preview);
        }
    }

    static class FooterHolder extends SoundViewHolder {
        TextView promptView;
        ProgressBar progressBar;

        FooterHolder(@NonNull View itemView) {
            super(itemView);

            promptView = (TextView) MediaUtils.findView(itemView, R.id.tv_prompt);
            progressBar = (ProgressBar) MediaUtils.findView(itemView, R.id.progress);
        }
    }

    /**
     * Row tap handler; position is the field each bind updates through setPosition, and owner
     * reaches the adapter's state.
     */
    class SoundItemClickListener extends ItemClickListener {
        final SoundAdapter owner;

        SoundItemClickListener(SoundAdapter owner) {
            owner.super();
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            // Taps on a row with a download in flight are ignored.
            if (owner.downloadingIds.contains(String.valueOf(position))) {
                return;
            }

            // Tapping the checked row collapses its preview and stops playback.
            if (position == owner.checkedPosition) {
                owner.checkedPosition = -1;
                owner.stopPlayback();
                owner.notifyDataSetChanged();
            } else {
                // Tapping another row checks it, resets the range to the item's full duration and
                // loads it into the player; the refresh moves the preview there.
                owner.checkedPosition = position;
                MusicInfo2 soundInfo = owner.items.get(owner.checkedPosition);
                owner.rangeStart = 0;
                owner.rangeEnd = (int) soundInfo.getDuration();
                owner.preparePlayer();
                owner.notifyDataSetChanged();

                // Only a listener that also implements OnSoundSelectedListener is told about the
                // new selection.
                if (owner.listener instanceof OnSoundSelectedListener) {
                    ((OnSoundSelectedListener) owner.listener).onSoundSelected(position);
                }
            }
        }
    }

    /**
     * Optional extension of the adapter's listener for hearing when a row is selected by a tap.
     */
    public interface OnSoundSelectedListener<E> extends ValueListener<E> {
        void onSoundSelected(int position);
    }
}
