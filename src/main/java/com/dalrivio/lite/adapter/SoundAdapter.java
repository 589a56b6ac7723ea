/*
 * Fills a RecyclerView with music items plus a trailing footer row, handles downloads for each
 * item, and provides an in-row preview player whose playback stays inside a selectable start–end
 * range. A row with no local file shows a download, retry or loading icon. Tapping that icon
 * starts a download keyed by the row position, and when it completes the local path is stored and
 * the rows are rebound. The selected, downloaded row expands a preview with a play toggle and a
 * range seek bar. A single shared MusicPlayer reports progress that is clamped to that range.
 * Partial updates use integer payloads: 1 for progress, 2 for the play button, 3 for the footer
 * state and 4 for a full row rebind.
 */
package com.dalrivio.lite.adapter;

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
import com.vecore.base.lib.utils.FileUtils;
import com.dalrivio.camera.utils.StoragePaths;
import com.dalrivio.lite.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.model.LocalMusic;
import com.dalrivio.publik.ui.ExpRangeSeekBar;
import com.dalrivio.publik.ui.RangeSeekBar;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.dalrivio.publik.utils.TimeUtils;

import callback.OnItemClickListener;
import app.imageloader2.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class SoundAdapter extends BaseRVAdapter<SoundAdapter.BaseViewHolder2> {
    private final Context context;
    /**
     * Backing list. setSounds copies elements into it, so later changes to the caller's list do
     * not affect the rows.
     */
    final ArrayList<LocalMusic> sounds = new ArrayList<>();
    /**
     * Selected preview range in milliseconds, read by getRangeStart and getRangeEnd. rangeEnd
     * stays -1 until an item is selected, which sets it to that item's full duration.
     */
    int rangeStart = 0;
    int rangeEnd = -1;
    private int playerDuration = 0;

    private boolean playerReady = false;
    private MusicPlayer player;
    /**
     * Last reported playback position in milliseconds, pushed to the seek bar through payload 1.
     */
    private int progress;
    /**
     * Records whether playback was running when the seek bar was touched, so onPlay resumes only
     * in that case.
     */
    private boolean resumeAfterSeek;
    private RequestManager requestManager; //glide
    /**
     * Positions, as strings, that have a download in progress. ItemClickListener ignores taps on
     * these rows, and requestDownload allows at most 10 entries.
     */
    final ArrayList<String> downloading = new ArrayList<>();
    /**
     * Positions whose download failed, shown with the retry icon until a later download of that
     * position finishes.
     */
    private final ArrayList<String> downloadFailed = new ArrayList<>();
    private LoadState loadState = LoadState.LOADING;

    public SoundAdapter(Context context, RequestManager requestManager) {
        tag = super.toString();
        this.context = context;
        this.requestManager = requestManager;
    }

    private void startDownload(int position, String url, String dest) {
        final LocalMusic target = getSound(position);
        // The row position doubles as the download task ID, which is why every callback casts
        // taskID back to an int position.
        new DownLoadUtils(context, position, url, dest).DownFile(new IDownListener() {
            @Override
            public void onProgress(long s, int progress) {
            }

            @Override
            public void Finished(long taskID, String path) {
                // target was captured when the download started. If setSounds replaced the list in
                // the meantime, a different item now sits at this position, so the path is not
                // applied and only the loading mark is cleared.
                if (getSound((int) taskID) == target)
                    onDownloadFinished((int) taskID, path);
                else onDownloadDone((int) taskID);
            }

            @Override
            public void onFailed(long taskID, int errorCode) {
                // The check keeps a repeated failure of the same position from being recorded
                // twice.
                if (!downloadFailed.contains(String.valueOf(taskID)))
                    downloadFailed.add(String.valueOf(taskID));
                onDownloadDone((int) taskID);
            }

            @Override
            public void Canceled(long taskID) {
                onDownloadDone((int) taskID);
            }

        });
    }


    private void onDownloadFinished(int position, String path) {

        // If the list has shrunk so the position is out of range, only the downloading mark is
        // cleared.
        if (position >= 0 && position < sounds.size()) {
            LocalMusic soundAssets = sounds.get(position);
            soundAssets.setLocalPath(path);
            soundAssets.checkExists();
            // nothing selected yet: select the downloaded item and prepare the player
            if (selectedIndex == -1) {
                selectedIndex = position;
                preparePlayer();
                rangeStart = 0;
                rangeEnd = (int) soundAssets.getDuration();
            }
            // A successful download removes any earlier failure, so the row no longer shows the
            // retry icon.
            downloadFailed.remove(String.valueOf(position));
            onDownloadDone(position);
        } else {
            onDownloadDone(position);
        }
    }

    private void onDownloadDone(int position) {
        // notifyDataSetChanged rebinds every row, which moves this row's icon from loading to the
        // add button or to retry.
        downloading.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    private boolean isPlayerPlaying() {
        return player != null && playerReady && player.isPlaying();
    }

    /**
     * v is converted to milliseconds before it is compared with the range. For example, with a
     * range of 2000–5000, a converted progress of 5000 pauses playback, seeks to 2000 and sets
     * progress to 2000. A progress of 1000 instead seeks forward to 2000.
     */
    private void onPlayProgress(MusicPlayer musicPlayer, float v) {
        progress = TimeUtils.s2ms(v);
        if (progress < rangeStart) {
            seekPlayerTo(rangeStart);
        } else if (progress >= rangeEnd) {
            // 到达结束位置，暂停并跳回起点
            pausePlayback();
            seekPlayerTo(rangeStart);
            progress = rangeStart;
            notifyDataSetChanged();
        }
        // Payload 1 only moves the seek bar and, once playback has stopped, resets the play icon,
        // so each tick avoids a full rebind.
        notifyItemChanged(selectedIndex, 1); // progress
    }

    /**
     * The add button stops the preview before handing the item to onItemClickListener.
     */
    private void onItemPlayClick(int position, View view) {
        stopPlayback();
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(position, getSound(position));
        }
    }

    private void onPlayToggle(View view) {
        // lastPlayedIndex holds the item the player was last started for. When the selection has
        // moved, the player must be reloaded with the new file before it starts.
        if (lastPlayedIndex == selectedIndex) {
            if (isPlayerPlaying())
                pausePlayback();
            else startPlayback();
        } else {
            preparePlayer();
            startPlayback();
            lastPlayedIndex = selectedIndex;
        }
    }

    /**
     * -1 means nothing has been played yet, so the first toggle always prepares the player.
     */
    private int lastPlayedIndex = -1;

    private void onDownloadClick(int position, View view) {
        requestDownload(position);
    }


    /**
     * Creates the shared player on first use and wires its progress to onPlayProgress. It then
     * stops the player and loads the selected item's local file only if that file exists. It is
     * called on each selection change so that the player follows the selection.
     */
    final void preparePlayer() {
        if (player == null && context != null) {
            player = new MusicPlayer(context);
            player.setProgressListener((musicPlayer, v) -> onPlayProgress(musicPlayer, v));
        }
        if (player != null) {
            player.stop();
            if (selectedIndex >= 0 && selectedIndex < sounds.size()) {
                LocalMusic soundAsset = sounds.get(selectedIndex);
                soundAsset.checkExists();
                if (soundAsset.exists()) {
                    // reset comes before setDataSource so that the previously loaded file is
                    // dropped.
                    player.reset();
                    player.setDataSource(soundAsset.getLocalPath());
                    player.build();
                    playerDuration = TimeUtils.s2ms(player.getDuration());
                    playerReady = true;

                }
            }
        }
    }

    private void startPlayback() {
        if (player != null && playerReady) {
            player.start();
            notifyItemChanged(selectedIndex, 2); // play button
        }
    }


    /**
     * Positions are kept in milliseconds and converted back to the seconds value passed to the
     * player.
     */
    private void seekPlayerTo(int progressMs) {
        if (player != null && playerReady) {
            player.seekTo(TimeUtils.ms2s(progressMs));
        }
    }

    private void bindSoundViewHolder(SoundViewHolder viewHolder, LocalMusic sound, int position) {
        viewHolder.nameView.setText(sound.getMusicName());
        viewHolder.durationView.setText(TimeFormatUtils.formatDuration(sound.getDuration()));
        // A row counts as not downloaded only when neither the item's own existence flag nor a
        // file at its local path is found.
        if (!sound.exists() && !FileUtils.isExist(context, sound.getLocalPath())) {
            viewHolder.addButton.setVisibility(View.GONE);
            viewHolder.downStateView.setVisibility(View.VISIBLE);
            viewHolder.previewLayout.setVisibility(View.GONE);
            // The order matters: an active download shows the loading gif even if an earlier
            // failure is still recorded for that position.
            if (downloading.contains(String.valueOf(position))) {
                ImageLoader2.loadImage(requestManager, viewHolder.downStateView, R.drawable.gif_loading, 0);
            } else if (downloadFailed.contains(String.valueOf(position)))
                viewHolder.downStateView.setImageResource(R.drawable.velite_ic_retry_gray);
            else
                viewHolder.downStateView.setImageResource(R.drawable.velite_down_btn);
            viewHolder.downStateView.setOnClickListener(view -> onDownloadClick(position, view));
        } else {
            viewHolder.addButton.setVisibility(View.VISIBLE);
            viewHolder.downStateView.setVisibility(View.GONE);
            viewHolder.addButton.setOnClickListener(view -> onItemPlayClick(position, view));
            // Only the selected row shows the preview. Every other row collapses it, so at most
            // one seek bar is visible.
            if (position == selectedIndex) {
                viewHolder.previewLayout.setVisibility(View.VISIBLE);
                viewHolder.playStateView.setImageResource(this.isPlayerPlaying() ? R.drawable.veliteuisdk_tool_btn_edit_pause : R.drawable.veliteuisdk_tool_btn_edit_play);
                viewHolder.playStateView.setOnClickListener(view -> onPlayToggle(view));

                viewHolder.rangeSeekBar.setDuration((int) sound.getDuration());
                // The seek bar is given the current rangeStart and rangeEnd so that the chosen
                // range survives rebinds.
                viewHolder.rangeSeekBar.setSelectedRange(rangeStart, rangeEnd);
                viewHolder.rangeSeekBar.resetProgress();
                viewHolder.rangeSeekBar.updateThumbs();
                viewHolder.rangeSeekBar.refresh();
                // A new listener is set on each bind because a recycled holder may now belong to a
                // different row.
                viewHolder.rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeChangeListener() {
                    @Override
                    public void onRangeChanged(RangeSeekBar source, int start, int end) {
                        rangeStart = start;
                        rangeEnd = end;
                    }

                    @Override
                    public void onActionDown(int currentIndex) {
                        // Playback is paused while the thumbs are dragged, and the earlier playing
                        // state is kept for onPlay.
                        resumeAfterSeek = isPlayerPlaying();
                        pausePlayback();
                    }

                    @Override
                    public void onPlay(int currentIndex) {
                        // After the drag, playback moves to the new range start. It restarts only
                        // if it was playing at touch-down.
                        seekPlayerTo(rangeStart);
                        if (resumeAfterSeek) {
                            startPlayback();
                        }
                    }
                });
            } else {
                viewHolder.previewLayout.setVisibility(View.GONE);
            }
        }
    }


    public void setSounds(ArrayList<LocalMusic> sounds) {
        // The selection is reset because the old index could point to a different item or past the
        // end of the new list. Null or empty input leaves the list empty.
        selectedIndex = -1;
        this.sounds.clear();
        if (sounds != null && sounds.size() > 0)
            this.sounds.addAll(sounds);
        notifyDataSetChanged();
    }

    /**
     * Returns null for any position out of range, including the footer position.
     */
    public LocalMusic getSound(int i) {
        if (i >= 0 && i < sounds.size())
            return sounds.get(i);
        return null;
    }

    public int getRangeEnd() {
        return rangeEnd;
    }

    public int getRangeStart() {
        return rangeStart;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder2 holder, int position) {
        if (holder instanceof SoundViewHolder) {
            SoundViewHolder soundViewHolder = (SoundViewHolder) holder;
            // A null entry hides all of the row's content instead of binding it.
            LocalMusic music = sounds.get(position);
            if (music == null) {
                soundViewHolder.previewLayout.setVisibility(View.GONE);
                soundViewHolder.addButton.setVisibility(View.INVISIBLE);
                soundViewHolder.downStateView.setVisibility(View.GONE);
                soundViewHolder.nameView.setVisibility(View.INVISIBLE);
                soundViewHolder.durationView.setVisibility(View.INVISIBLE);
            } else {
                ((ItemClickHolder) soundViewHolder.itemView.getTag()).setPosition(position);
                bindSoundViewHolder(soundViewHolder, music, position);
            }
        } else if (holder instanceof FootViewHolder) {
            FootViewHolder footViewHolder = (FootViewHolder) holder;
            // LOADING and LOADING_ING both hide the footer content. Only LOADING_NO shows the hint
            // text.
            if (loadState == LoadState.LOADING) {
                footViewHolder.progressBar.setVisibility(View.GONE);
                footViewHolder.hintText.setVisibility(View.GONE);
                footViewHolder.hintText.setText(context.getString(R.string.up_load_more));
            } else if (loadState == LoadState.LOADING_ING) {
                footViewHolder.progressBar.setVisibility(View.GONE);
                footViewHolder.hintText.setVisibility(View.GONE);
                footViewHolder.hintText.setText(context.getString(R.string.loading));
            } else if (loadState == LoadState.LOADING_NO) {
                footViewHolder.hintText.setVisibility(View.VISIBLE);
                footViewHolder.progressBar.setVisibility(View.GONE);
                footViewHolder.hintText.setText(context.getString(R.string.already_bottom));
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder2 holder, int position, @NonNull List<Object> payloads) {
        // Without payloads, binding falls back to the full bind through the base class.
        if (payloads == null || payloads.isEmpty())
            super.onBindViewHolder(holder, position, payloads);
        else {
            if (holder instanceof SoundViewHolder) {
                SoundViewHolder soundViewHolder = (SoundViewHolder) holder;
                if (payloads.size() > 0) {
                    // Only the first payload is read. Each notifyItemChanged call in this adapter
                    // passes a single Integer.
                    int type = (int) payloads.get(0);
                    if (type == 1) { // playing
                        soundViewHolder.rangeSeekBar.setProgress(progress);
                        if (!isPlayerPlaying())
                            soundViewHolder.playStateView.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_play);
                        return;
                    } else if (type == 2) { // play button
                        soundViewHolder.playStateView.setImageResource(this.isPlayerPlaying() ? R.drawable.veliteuisdk_tool_btn_edit_pause : R.drawable.veliteuisdk_tool_btn_edit_play);
                        return;
                    } else if (type == 4) {
                        bindSoundViewHolder((SoundViewHolder) holder, getSound(position), position);
                        return;
                    }
                } else {
                    onBindViewHolder(holder, position);
                }
            } else if (holder instanceof FootViewHolder) {
                FootViewHolder footViewHolder = (FootViewHolder) holder;
                if (payloads.size() > 0) {
                    int type = (int) payloads.get(0);
                    if (type == 3) { // loadState
                        if (loadState == LoadState.LOADING) {
                            footViewHolder.progressBar.setVisibility(View.GONE);
                            footViewHolder.hintText.setVisibility(View.GONE);
                            footViewHolder.hintText.setText(context.getString(R.string.up_load_more));
                        } else if (loadState == LoadState.LOADING_ING) {
                            footViewHolder.progressBar.setVisibility(View.GONE);
                            footViewHolder.hintText.setVisibility(View.GONE);
                            footViewHolder.hintText.setText(context.getString(R.string.loading));
                        } else if (loadState == LoadState.LOADING_NO) {
                            footViewHolder.progressBar.setVisibility(View.GONE);
                            footViewHolder.hintText.setVisibility(View.VISIBLE);
                            footViewHolder.hintText.setText(context.getString(R.string.already_bottom));
                        }
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 is a sound row and type 1 the footer, matching getItemViewType.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.velite_item_sound, parent, false);
            ItemClickListener itemClickListener = new ItemClickListener(this);
            itemView.setOnClickListener(itemClickListener);
            // Storing the listener as the tag keeps it reachable, so onBindViewHolder can update
            // its position.
            itemView.setTag(itemClickListener);
            return new SoundViewHolder(itemView);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.velite_item_foot, parent, false);
            return new FootViewHolder(itemView);
        }
        return new BaseViewHolder2(LayoutInflater.from(parent.getContext()).inflate(R.layout.velite_item_foot, parent, false));
    }

    /**
     * Payload 2 refreshes only the play or pause icon of the selected row.
     */
    public void pausePlayback() {
        if (player != null && playerReady) {
            player.pause();
            notifyItemChanged(selectedIndex, 2);
        }
    }

    @Override
    public int getItemCount() {
        // The count includes one extra footer row. With 3 sounds it is 4, and position 3 is the
        // footer.
        return sounds.size() + 1;
    }


    @Override
    public int getItemViewType(int position) {
        // the last row is the footer
        if (position + 1 >= getItemCount()) {
            return 1;
        }
        return 0;
    }

    public enum LoadState {
        LOADING,       //加载更多
        LOADING_ING,  //加载更多中...
        LOADING_NO,   //没有加载更多
    }


    public void stopPlayback() {
        if (player != null && playerReady) {
            player.stop();
            notifyItemChanged(selectedIndex, 2);
        }
    }

    /**
     * Setting player to null lets a later preparePlayer call build a new instance.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    class SoundViewHolder extends BaseViewHolder2 {
        Button addButton;
        ImageView downStateView;
        TextView nameView;
        TextView durationView;
        ImageView playStateView;
        ExpRangeSeekBar rangeSeekBar;
        RelativeLayout previewLayout;

        SoundViewHolder(View itemView) {
            super(itemView);
            addButton = TimeUtils.findViewById(itemView, R.id.item_add);
            downStateView = TimeUtils.findViewById(itemView, R.id.down_state);
            nameView = TimeUtils.findViewById(itemView, R.id.name);
            durationView = TimeUtils.findViewById(itemView, R.id.duration);
            playStateView = TimeUtils.findViewById(itemView, R.id.play_state);
            rangeSeekBar = TimeUtils.findViewById(itemView, R.id.seek);
            previewLayout = TimeUtils.findViewById(itemView, R.id.rl_preview);
        }
    }

    class FootViewHolder extends BaseViewHolder2 {
        ProgressBar progressBar; //加载更多loading
        TextView hintText;  //加载更多文字

        FootViewHolder(View itemView) {
            super(itemView);
            hintText = TimeUtils.findViewById(itemView, R.id.tv_prompt);
            progressBar = TimeUtils.findViewById(itemView, R.id.progress);
        }
    }

    /**
     * Shared holder type, so the adapter can return sound rows, the footer and the fallback view
     * through one generic parameter.
     */
    class BaseViewHolder2 extends RecyclerView.ViewHolder {

        public BaseViewHolder2(@NonNull View itemView) {
            super(itemView);
        }
    }


    public void requestDownload(int position) {
        // A status of 0 shows a network toast. The request still goes on to the checks below.
        int status = CoreUtils.checkNetworkInfo(context);
        if (status == 0) {

            Toast.makeText(context, context.getResources().getString(R.string.please_check_network),
                    Toast.LENGTH_SHORT).show();
        }
        String positionString = String.valueOf(position);
        // Skips positions already downloading and any position outside the list.
        if (downloading.contains(positionString) || position < 0 || position >= sounds.size())
            return;
        // Caps the number of downloads in progress at 10.
        if (downloading.size() >= 10) {
            return;
        }

        LocalMusic sound = getSound(position);
        if (sound == null) {
            return;
        }
        downloading.add(positionString);
        // Payload 4 rebinds this row at once, so it shows the loading gif while the download runs.
        notifyItemChanged(position, 4);
        final String dest;
        String localPath = sound.getLocalPath();
        // An existing local path is reused as the destination. Otherwise the path is derived from
        // the music URL by StoragePaths.
        if (TextUtils.isEmpty(localPath)) {
            dest = StoragePaths.getMusicFilePath(sound.getMusicUrl());
        } else {
            dest = localPath;
        }

        startDownload(position, sound.getMusicUrl(), dest);
    }

    /**
     * ItemClickListener calls onSoundSelected only when the registered listener implements this
     * interface.
     */
    public interface OnSoundSelectedListener<E> extends OnItemClickListener<E> {
        void onSoundSelected(int index);
    }
}
