/*
 * Feeds a list of Music entries into a ListView-style list, where each row shows cover, name,
 * author and duration and offers play, download, use and delete actions. Tapping a row toggles a
 * single selected position that spins an icon and starts or stops the shared MusicPlayer.
 * Downloads run on one NoHttp queue whose listeners update the set of rows being downloaded and
 * redraw the list, while shiftPositions keeps those positions and the selection aligned when a row
 * is removed. Using a downloaded track posts a MessageEvent on the default EventBus, and the queue
 * is cancelled and stopped on the host activity's ON_DESTROY.
 */
package com.dalmeren.music.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import util.ColorParser;
import com.dalrivio.publik.utils.FileUtils2;

import com.bumptech.glide.Glide;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.player.MusicPlayer;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.music.entity.Music;
import com.dalmeren.ui.R;
import com.dalmeren.view.ProgressButton;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;

import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class MusicListAdapter extends BaseAdapter implements LifecycleObserver {
    private Activity activity;
    private List<Music> musics;
    private LayoutInflater inflater;
    /**
     * Position of the row whose track was last started by a tap, or -1 for none; getView compares
     * it with each row to show the spinning icon.
     */
    private int selectedPosition = -1;
    /**
     * Picks the event postMusicEvent sends: 1 selects the local event, 2 the search event, any
     * other value the online one.
     */
    private int listType = 0;
    private DownloadQueue downloader;
    private DownloadRequest downloadTask;
    /**
     * Positions whose download has reported onStart and has not yet finished, failed or been
     * cancelled; getView shows only the progress and remove buttons for them.
     */
    private Set<Integer> downloadingPositions = new HashSet<>();
    /**
     * One single-element array per queued download, holding its current row position; the arrays
     * are shared with the download listeners so shiftPositions can move them after a removal.
     */
    private List<int[]> downloadRows = new ArrayList<>();
    private boolean enabled;

    public MusicListAdapter(Activity activity, List<Music> musics) {
        this.activity = activity;
        this.musics = musics;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        downloader = NoHttp.newDownloadQueue();
        // Only an AppCompatActivity exposes a Lifecycle here; with any other Activity, release
        // runs only if the owner calls it.
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).getLifecycle().addObserver(this);
        }
    }

    @Override
    public int getCount() {
        return musics.size();
    }

    @Override
    public Music getItem(int i) {
        return musics.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change when rows are removed.
        return i;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final MusicItemHolder holder;
        if (view == null) {
            // The holder is stored in the tag so recycled rows skip the findViewById lookups.
            view = inflater.inflate(R.layout.layout_music_item, null);
            holder = new MusicItemHolder(view);
            view.setTag(holder);
        } else {
            holder = (MusicItemHolder) view.getTag();
        }
        final Music music = musics.get(position);
        // Rows without a cover URL get a fixed drawable; otherwise Glide shows white while loading
        // and on failure.
        if (TextUtils.isEmpty(music.getCover())) {
            holder.coverImage.setImageResource(R.drawable.home_wenzishipin_shipinzhongyinpin);
        } else {
            Glide.with(activity).load(music.getCover())
                    .placeholder(R.color.white)
                    .error(R.color.white).into(holder.coverImage);
        }
        holder.nameText.setText(music.getName());
        holder.authorText.setText(ColorParser.orDefault(music.getAuthor(), "未知"));
        if (music.getDuration() > 0) {
            // Splits milliseconds into minutes and leftover seconds, e.g. 185000 ms gives 3
            // minutes and 185 - 180 = 5 seconds, shown as 03:05; three-digit minute counts just
            // widen the text.
            String time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(music.getDuration()),
                    TimeUnit.MILLISECONDS.toSeconds(music.getDuration()) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(music.getDuration()))
            );
            holder.timeText.setText(time);
        } else {
            holder.timeText.setText("");
        }

        // A recycled row still carries listeners bound to its previous position, so they are
        // cleared before the branches below set new ones.
        holder.actionButton.setOnClickListener(null);
        holder.downloadButton.setOnClickListener(null);
        // Download progress callbacks compare this tag with their row, because the same button may
        // now show a different item.
        holder.actionButton.setTag(position);
        if (downloadingPositions.contains(position)) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setOnClickListener(null);
            holder.removeButton.setVisibility(View.VISIBLE);
        } else {
            // A file already at the music path means the track is ready, so the action button
            // shows full progress and posts the selection event.
            if (FileUtils2.isFileExists(music.getPath())) {
                holder.downloadButton.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.removeButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText("使用");
                holder.actionButton.setProgress(100);
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        postMusicEvent(music);
                    }
                });
            } else {
                holder.actionButton.setVisibility(View.GONE);
                holder.removeButton.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a URL nothing can be fetched. Otherwise the row switches to the
                        // progress layout at once, before onStart adds the position to
                        // downloadingPositions.
                        if (TextUtils.isEmpty(music.getUrl())) {
                            Toast.makeText(activity, "下载失败，请试一下其他音乐吧", Toast.LENGTH_SHORT).show();
                        } else {
                            holder.downloadButton.setVisibility(View.GONE);
                            holder.actionButton.setVisibility(View.VISIBLE);
                            holder.removeButton.setVisibility(View.VISIBLE);
                            holder.actionButton.setText("");
                            startDownload(position, music.getPath(), music.getUrl(), holder.actionButton);
                        }
                    }
                });
            }
        }
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String path = music.getPath();
                // Deletion is offered only when a local file exists, and the dialog callback's
                // flag tells whether it was confirmed.
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    new PromptDialog(activity, "确定删除吗？", (dialog, isok) -> {
                        dialog.dismiss();
                        if (isok) {
                            new File(path).delete();
                            // Entries with a URL stay in the list and, with their file gone, show
                            // the download button again. Entries without one are removed, and
                            // positions are shifted so the selection and downloads keep pointing
                            // at the same items.
                            if (TextUtils.isEmpty(music.getUrl())) {
                                int index = musics.indexOf(music);
                                musics.remove(music);
                                shiftPositions(index);
                            }
                            notifyDataSetChanged();
                        }
                    }).show();
                }
            }
        });
        if (selectedPosition == position) {
            holder.musicImage.setVisibility(View.VISIBLE);
            startRotation(holder.musicImage);
        } else {
            holder.musicImage.setVisibility(View.GONE);
            stopRotation(holder.musicImage);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the selected row clears the selection and stops playback. Tapping
                // another row selects it and plays the local file if present, else the URL; with
                // neither, the row is still selected but nothing plays.
                if (selectedPosition == position) {
                    selectedPosition = -1;
                    notifyDataSetChanged();
                    MusicPlayer.get().stop();
                } else {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    File file = new File(music.getPath());
                    if (file.exists()) {
                        MusicPlayer.get().play(file.getPath());
                    } else {
                        if (!TextUtils.isEmpty(music.getUrl())) {
                            MusicPlayer.get().play(music.getUrl());
                        }
                    }
                }
            }
        });
        return view;
    }

    /**
     * The path must contain a slash: the part before the last one is the folder and the rest is
     * the file name, e.g. /a/b/x.mp3 gives /a/b and x.mp3. The row position is also passed as the
     * queue's what value, but the listener reads the row array, which may have been shifted since.
     */
    private void startDownload(final int position, String path, String url, final ProgressButton button) {
        downloadTask = new DownloadRequest(url, RequestMethod.GET,
                path.substring(0, path.lastIndexOf("/")),
                path.substring(path.lastIndexOf("/") + 1),
                false,
                true);
        final int[] row = {position};
        downloadRows.add(row);
        downloader.add(position, downloadTask, new DownloadListener() {
            @Override
            public void onCancel(int what) {
                // Each terminal callback drops the row array and its position so later removals
                // stop shifting them, then redraws so getView picks the idle or ready layout from
                // the file on disk.
                downloadRows.remove(row);
                downloadingPositions.remove(row[0]);
                notifyDataSetChanged();
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
                // the button may have been recycled for another row, so check its position tag
                if (row[0] == (int) button.getTag()) {
                    button.setProgress(progress);
                    button.setText(progress + "%");
                }
            }

            @Override
            public void onFinish(int what, String filePath) {
                // The button is relabelled only if it still shows this row; the notify below
                // redraws the row either way.
                if (row[0] == (int) button.getTag()) {
                    button.setText("使用");
                    button.setProgress(100);
                }
                downloadRows.remove(row);
                downloadingPositions.remove(row[0]);
                notifyDataSetChanged();
            }

            @Override
            public void onDownloadError(int what, Exception exception) {
                downloadRows.remove(row);
                downloadingPositions.remove(row[0]);
                notifyDataSetChanged();
                Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                downloadingPositions.add(row[0]);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Takes the index the item had before removal. Positions above it move down one, e.g. removing
     * index 2 turns a selection of 4 into 3 and a download set of {1, 3} into {1, 2}, while a
     * selection equal to it is cleared. An index of -1 means the item was not found, and nothing
     * changes.
     */
    private void shiftPositions(int removed) {
        if (removed < 0) {
            return;
        }
        if (selectedPosition == removed) {
            selectedPosition = -1;
        } else if (selectedPosition > removed) {
            selectedPosition--;
        }
        // A new set is built because the values cannot be rewritten inside the HashSet while it is
        // being iterated.
        Set<Integer> shifted = new HashSet<>();
        for (int p : downloadingPositions) {
            shifted.add(p > removed ? p - 1 : p);
        }
        downloadingPositions.clear();
        downloadingPositions.addAll(shifted);
        for (int[] row : downloadRows) {
            if (row[0] > removed) {
                row[0]--;
            }
        }
    }

    public void setMusics(List<Music> list) {
        // The selection and download positions are left as they are, so they now refer to indexes
        // in the new list.
        this.musics = list;
        notifyDataSetChanged();
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    public void release() {
        if (downloader != null) {
            // Cancels every queued download, then stops the queue.
            downloader.cancelAll();
            downloader.stop();
        }
    }

    private void postMusicEvent(Music music) {
        int busEvent = MessageEvent.MUSIC_ONLINE_CUT;
        if (listType == 1) {
            busEvent = MessageEvent.MUSIC_LOCAL_CUT;
        } else if (listType == 2) {
            busEvent = MessageEvent.MUSIC_SEARCH_CUT;
        }
        MessageEvent event = new MessageEvent(busEvent);
        Bundle bundle = new Bundle();
        // The Music entry travels as a Serializable under the key music, which receivers use to
        // read it back.
        bundle.putSerializable("music", music);
        event.setData(bundle);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    private void startRotation(ImageView imageView) {
        // 3600000 degrees over 30000000 ms is 0.12 degrees per ms, one turn every 3 seconds around
        // the view's centre; the linear interpolator and infinite restarts keep the spin steady.
        Animation rotateAnimation = new RotateAnimation(0, 3600000,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(30000000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        imageView.startAnimation(rotateAnimation);
    }

    private void stopRotation(ImageView imageView) {
        // Recycled views would otherwise keep spinning after their row loses the selection.
        imageView.clearAnimation();
    }

    /**
     * Serves as the view holder kept in each row's tag; the RecyclerView base class supplies
     * itemView.
     */
    static class MusicItemHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        ImageView musicImage;
        TextView nameText;
        TextView authorText;
        TextView timeText;
        View optLayout;
        TextView useText;
        TextView editText;
        ProgressButton actionButton;
        View removeButton;
        ImageButton downloadButton;

        public MusicItemHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_head);
            musicImage = (ImageView) itemView.findViewById(R.id.iv_music);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            authorText = (TextView) itemView.findViewById(R.id.tv_author);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            optLayout = itemView.findViewById(R.id.optLayout);
            useText = (TextView) itemView.findViewById(R.id.tv_use);
            editText = (TextView) itemView.findViewById(R.id.tv_edit);
            actionButton = (ProgressButton) itemView.findViewById(R.id.btn_action);
            removeButton = itemView.findViewById(R.id.btn_remove);
            downloadButton = (ImageButton) itemView.findViewById(R.id.btn_download);
        }
    }
}
