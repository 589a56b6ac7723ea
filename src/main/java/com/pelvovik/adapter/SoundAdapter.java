/*
 * Lists WebMusicInfo rows followed by one footer row, whose text and spinner follow loadState. A
 * row tap makes it current and reports it to an OnItemChosenListener if one is set. It then plays
 * the local file, or downloads the music and plays it when the download ends, if that row is still
 * current. downloading holds the positions with a running download, so each gets a spinner and is
 * not downloaded twice. One MediaPlayer is shared by all rows; pausePlayback, stopPlayback and
 * releasePlayer let the screen control it.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.WebMusicInfo;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.edit.callback.IndexedCallback;
import app.media.PathUtils2;

/**
 * List of music with a footer that tells the loading state. A tap on a row checks it and plays
 * the music (downloading it first when it is not on the device); "use" on the checked row reports
 * the music to the listener. The whole music is used: the range starts at 0 and ends at -1.
 */
public class SoundAdapter extends BaseRVAdapter<RecyclerView.ViewHolder> {

    /** Footer text: more can be loaded, loading is running, or nothing more is there. */
    public enum LoadState {
        /**
         * LOADING shows the "load more" text, LOADING_ING the loading text, and LOADING_NO the
         * end-of-list text with no spinner.
         */
        LOADING,
        LOADING_ING,
        LOADING_NO
    }

    /** Also hears which row was tapped, before the music is used. */
    public interface OnItemChosenListener<E> extends IndexedCallback<E> {
        void onItemChosen(int position);
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private final ArrayList<WebMusicInfo> musicList = new ArrayList<>();
    /**
     * Row positions, not music ids, so the list must not change order while downloads run.
     */
    private final ArrayList<Integer> downloading = new ArrayList<>();
    private LoadState loadState = LoadState.LOADING_NO;
    private MediaPlayer player;
    private int rangeStart = 0;
    private int rangeEnd = -1;

    public SoundAdapter(Context context, RequestManager requestManager) {
        this.context = context;
    }

    public void setMusicList(List<WebMusicInfo> list) {
        musicList.clear();
        if (list != null) {
            musicList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setLoadState(LoadState loadState) {
        this.loadState = loadState;
        // The footer always sits at index musicList.size(), just after the last music row.
        notifyItemChanged(musicList.size());
    }

    public int getRangeStart() {
        return rangeStart;
    }

    public int getRangeEnd() {
        return rangeEnd;
    }

    public void pausePlayback() {
        // Pauses only when playing, so calling it twice does no harm.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void stopPlayback() {
        if (player != null) {
            // stop then reset leaves the player idle, so play can give it a new source.
            player.stop();
            player.reset();
        }
    }

    public void releasePlayer() {
        if (player != null) {
            // After release the field is nulled, so the next play builds a new player.
            player.release();
            player = null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position < musicList.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, so an empty list still shows one row.
        return musicList.size() + 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(inflater.inflate(R.layout.item_sound_footer, parent, false));
        }
        return new SoundHolder(inflater.inflate(R.layout.item_sound, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            FooterHolder footer = (FooterHolder) holder;
            footer.progressBar.setVisibility(loadState == LoadState.LOADING_NO ? View.GONE : View.VISIBLE);
            footer.promptView.setText(loadState == LoadState.LOADING ? R.string.vecamera_up_load_more
                    : loadState == LoadState.LOADING_ING ? R.string.vecamera_loading : R.string.vecamera_already_bottom);
            return;
        }
        SoundHolder soundHolder = (SoundHolder) holder;
        WebMusicInfo info = musicList.get(position);
        // Milliseconds to mm:ss: 125000 gives 125 seconds, shown as 02:05.
        long seconds = info.getDuration() / 1000;
        soundHolder.nameView.setText(info.getMusicName());
        soundHolder.durationView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        boolean checked = position == currentPosition;
        soundHolder.itemView.setSelected(checked);
        soundHolder.progressBar.setVisibility(downloading.contains(position) ? View.VISIBLE : View.GONE);
        // "use" appears only on the checked row and only once its file is on the device.
        soundHolder.useView.setVisibility(checked && info.isExists() ? View.VISIBLE : View.GONE);
        soundHolder.itemView.setOnClickListener(v -> onRowClick(soundHolder.getAdapterPosition()));
        soundHolder.useView.setOnClickListener(v -> {
            int index = soundHolder.getAdapterPosition();
            if (itemClickListener != null) {
                itemClickListener.onItemUpdated(index, musicList.get(index));
            }
        });
    }

    private void onRowClick(int position) {
        currentPosition = position;
        if (itemClickListener instanceof OnItemChosenListener) {
            ((OnItemChosenListener<?>) itemClickListener).onItemChosen(position);
        }
        WebMusicInfo info = musicList.get(position);
        // The file check is redone on each tap, so a file deleted or downloaded since binding is
        // seen.
        info.checkExists();
        if (info.isExists()) {
            play(info.getLocalPath());
        } else {
            download(position, info);
        }
        notifyDataSetChanged();
    }

    private void download(int position, WebMusicInfo info) {
        // A second tap during a download, or a row with no URL, starts nothing.
        if (downloading.contains(position) || info.getMusicUrl() == null) {
            return;
        }
        String localPath = PathUtils2.toLocalPath(info.getMusicUrl());
        downloading.add(position);
        // The row position is passed as the id, and each callback below reads its id back as that
        // position.
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, position, info.getMusicUrl(), localPath);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int progress) {
            }

            @Override
            public void Finished(long id, String path) {
                // The id is cast to int and boxed so that remove(Object) drops that value, not the
                // element at that index.
                downloading.remove(Integer.valueOf((int) id));
                info.setLocalPath(path);
                info.checkExists();
                // Plays only if the user has not moved to another row while the download ran.
                if (currentPosition == id && info.isExists()) {
                    play(path);
                }
                notifyDataSetChanged();
            }

            @Override
            public void Canceled(long id) {
                downloading.remove(Integer.valueOf((int) id));
                notifyDataSetChanged();
            }

            @Override
            public void onFailed(long id, int code) {
                downloading.remove(Integer.valueOf((int) id));
                notifyDataSetChanged();
            }
        });
    }

    private void play(String path) {
        if (player == null) {
            player = new MediaPlayer();
        }
        try {
            // reset first, since the shared player may still hold the last song; prepare runs on
            // the calling thread.
            player.reset();
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException | IllegalStateException e) {
            // On a bad file or state, the player is reset to idle and nothing plays.
            player.reset();
        }
    }

    static class SoundHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView durationView;
        final TextView useView;
        final ProgressBar progressBar;

        SoundHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            durationView = itemView.findViewById(R.id.tv_time);
            useView = itemView.findViewById(R.id.tv_use);
            progressBar = itemView.findViewById(R.id.pb_loading);
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        final ProgressBar progressBar;
        final TextView promptView;

        FooterHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.pb_loading);
            promptView = itemView.findViewById(R.id.tv_prompt);
        }
    }
}
