/*
 * Backs a list of Background audio tracks in which each row shows a title and duration, and either
 * downloads the track or, once its file exists at its path, posts it for use through EventBus.
 * Tapping a row toggles the single selected position and plays the local file or streams the URL
 * through MusicPlayer. Downloads run in a NoHttp queue keyed by row position. The callbacks update
 * downloadingIds and downloadProgress and call notifyDataSetChanged, and getView rebuilds each row
 * from those two collections and the file's existence. When the host is an AppCompatActivity, its
 * destruction cancels and stops the queue.
 */
package com.dalmeren.handdraw.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.dalrivio.publik.utils.FileUtils2;

import com.dalmeren.component.player.MusicPlayer;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.music.entity.Music;
import com.dalmeren.subtitles.entity.Background;
import com.dalmeren.ui.DalmerenUI;
import com.dalmeren.ui.R;
import com.dalmeren.util.TimeDateUtils;
import com.dalmeren.view.ProgressButton;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;

import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DubListAdapter extends BaseAdapter implements LifecycleObserver {
	
	private Activity activity;
	private LayoutInflater inflater;

    private List<Background> backgrounds;
    
    /**
     * Row position of the selected track, or -1 for none; it picks the play icon and toggles on
     * row taps.
     */
    private int selectedPosition = -1;
    
    /**
     * Created in the constructor and shared by every row; callbacks identify their row by the
     * position passed back as what.
     */
    private DownloadQueue downloader;
    private DownloadRequest request;

    private int reserved = 0;

    /**
     * Holds the positions whose download has been requested but not yet finished, failed or been
     * cancelled. While a row's position is in this set, the row shows only the progress button,
     * which has no click action.
     */
    private Set<Integer> downloadingIds = new HashSet<>();

    /**
     * Last reported download progress by row position.
     */
    private Map<Integer, Integer> downloadProgress = new HashMap<>();
    
    /**
     * Splits destPath at its last '/' into folder and file name, so "/sdcard/dub/a.mp3" gives
     * "/sdcard/dub" and "a.mp3"; destPath must contain a '/'. The button is the one bound at click
     * time, and list rows are reused, so callbacks compare its tag with what before touching it.
     */
    private void startDownload(final int position, String destPath, String url, final ProgressButton button) {
		request = new DownloadRequest(url,
				RequestMethod.GET, destPath.substring(0, destPath.lastIndexOf("/")), 
				destPath.substring(destPath.lastIndexOf("/") + 1), false, true);
		
		// Using the row position as what keys both collections by position, so a later rebind of
		// that position finds its state.
		downloader.add(position, request, new DownloadListener() {
			
			@Override
			public void onFinish(int what, String filePath) {
				// If the view now shows another row, its tag differs and the button is left alone;
				// the rebind then shows the finished state from the file on disk.
				if (what == (int)button.getTag()) {
					button.setText("使用");
					button.setProgress(100);
				}
				downloadingIds.remove(what);
				notifyDataSetChanged();
			}

			@Override
			public void onCancel(int what) {
				downloadingIds.remove(what);
				notifyDataSetChanged();
			}
			
			@Override
			public void onProgress(int what, int progress,
					long fileCount, long speed) {
				// Recorded before the tag check so a row rebound later, or redrawn by
				// notifyDataSetChanged, restores the latest percentage.
				downloadProgress.put(what, progress);
				if (what == (int)button.getTag()) {
					button.setProgress(progress);
					button.setText(progress + "%");
				}
				notifyDataSetChanged();
			}
			
			@Override
			public void onDownloadError(int what, Exception e) {
				downloadingIds.remove(what);
				notifyDataSetChanged();
				Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart(int what, boolean resume, long uploadCount, com.yanzhenjie.nohttp.Headers headers, long allCount) {
				// The row already counts as downloading from the click; this keeps it marked.
				downloadProgress.remove(what);
				downloadingIds.add(what);
				notifyDataSetChanged();
			}
		});
	}
    
    public DubListAdapter(Activity context, List<Background> objects) {
	    super();
	    this.activity = context;
	    this.backgrounds = objects;
	    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        downloader = NoHttp.newDownloadQueue();

        // Only an AppCompatActivity exposes a Lifecycle here; with any other Activity, release is
        // not called automatically.
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).getLifecycle().addObserver(this);
        }
    }
    
	@Override
	public int getCount() {
		return backgrounds.size();
	}

	@Override
	public Background getItem(int position) {
		return backgrounds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DubViewHolder holder;
		// Inflates only when no recycled view is given; the holder rides in the view's tag so
		// later calls skip the view lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_handraw_dub, null);
			holder = new DubViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (DubViewHolder) convertView.getTag();
		}
		
		final Background background = backgrounds.get(position);
		
		// The >= 0 check keeps -1 from matching any position.
		if (selectedPosition == position && selectedPosition >= 0) {
			holder.cover.setImageResource(R.drawable.audio_play_ico_pre);
		} else {
			holder.cover.setImageResource(R.drawable.audio_play_ico_nor);
		}
		
		// 设置标题
		holder.title.setText(background.getTitle());
		// 作者
		holder.author.setText("");
		// The small cover field is read as a count of seconds; a non-numeric, empty or null value
		// throws NumberFormatException and the row shows the time for 0.
		try {
			long seconds = Long.parseLong(background.getSmallCover());
			holder.time.setText(TimeDateUtils.timeToMMSS(seconds));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			holder.time.setText(TimeDateUtils.timeToMMSS(0));
		}


		// A recycled view still carries the previous row's listeners, so both are cleared first;
		// the position stored as the button's tag lets download callbacks tell whether the button
		// still shows their row.
		holder.actionButton.setOnClickListener(null);
		holder.downloadButton.setOnClickListener(null);

		// 初始化设置
		holder.actionButton.setTag(position);
		// Rows with a pending download are checked first, so they keep showing progress whatever
		// is on disk, and their button gets no click action.
		if (downloadingIds.contains(position)) {
			holder.downloadButton.setVisibility(View.GONE);
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.actionButton.setOnClickListener(null);
			// With no progress reported yet, the bar shows 0 and the label is empty.
			Integer progress = downloadProgress.get(position);
			holder.actionButton.setProgress(progress == null ? 0 : progress);
			holder.actionButton.setText(progress == null ? "" : progress + "%");
		} else if (FileUtils2.isFileExists(background.getPath())) {
			// 已下载
			holder.downloadButton.setVisibility(View.GONE);
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.actionButton.setText("使用");
			holder.actionButton.setProgress(100);
			holder.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without an initialized SDK, the tap only posts an SDK_INIT event and does
					// nothing else.
					if (DalmerenUI.isSdkInit()) {
						postCutEvent(background);
					} else {
						EventBus.getDefault().post(new MessageEvent(MessageEvent.SDK_INIT));
					}
				}
			});
		} else {
			// 未下载
			holder.actionButton.setVisibility(View.GONE);
			holder.downloadButton.setVisibility(View.VISIBLE);
			// holder is reassigned above, so a final copy is needed for the listener below.
			final DubViewHolder holderTemp = holder;
			holder.downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A track with no URL cannot be downloaded, and the row stays unchanged.
					if(TextUtils.isEmpty(background.getUrl())){
						// 走到这里，说明这个音乐存在问题，无法下载
						Toast.makeText(activity, "下载失败，请试一下其他音乐吧", Toast.LENGTH_SHORT).show();
						return;
					}
					if (DalmerenUI.isSdkInit()) {
						holderTemp.downloadButton.setVisibility(View.GONE);
						holderTemp.actionButton.setVisibility(View.VISIBLE);
						holderTemp.actionButton.setText("");
						// Marked before the queue starts, so any rebind in between already shows
						// the progress state; onStart adds it again.
						downloadingIds.add(position);
						startDownload(position, background.getPath(), background.getUrl(), holderTemp.actionButton);
					} else {
						EventBus.getDefault().post(new MessageEvent(MessageEvent.SDK_INIT));
					}
				}
			});
		}

		// Tapping the selected row clears the selection, and any other row becomes the only one
		// selected. The player gets the local file when it exists, otherwise the URL; with
		// neither, nothing plays although the row shows as selected. Clearing the selection stops
		// playback.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(selectedPosition == position) {
					selectedPosition = -1;
				} else {
					selectedPosition = position;
				}
				notifyDataSetChanged();
				
				if (selectedPosition >= 0) {
					File file = new File(background.getPath());
					if (file.exists()) {
						MusicPlayer.get().play(file.getPath());
					} else if(!TextUtils.isEmpty(background.getUrl())){
						MusicPlayer.get().play(background.getUrl());
					}
				} else {
					MusicPlayer.get().stop();
				}
			}
		});
		
		
		return convertView;
	}

    /**
     * Resets only the icon state; playback is not stopped here.
     */
    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Called on ON_DESTROY of the observed activity; cancels every queued download, then stops the
     * queue.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void release() {
        if (downloader != null) {
            downloader.cancelAll();
            downloader.stop();
        }
    }

	/**
	 * Copies the id (as a string), path and cover into a Music object and posts it under the
	 * "music" key with a MUSIC_LOCAL_CUT_HANDRAW event.
	 */
	private void postCutEvent(Background music1) {
		Music music = new Music();
		music.setId(String.valueOf(music1.getId()));
		music.setPath(music1.getPath());
		music.setCover(music1.getCover());

		MessageEvent msgEvent = new MessageEvent(MessageEvent.MUSIC_LOCAL_CUT_HANDRAW);
		Bundle bundle = new Bundle();
		bundle.putSerializable("music", music);
		msgEvent.setData(bundle);
		EventBus.getDefault().post(msgEvent);
	}

    
	/**
	 * Looks up a row's child views once per inflated view; it extends RecyclerView.ViewHolder to
	 * hold itemView, which getView uses for the row click.
	 */
	static class DubViewHolder extends RecyclerView.ViewHolder {
		ImageView cover;
		ImageView musicIcon;
		ImageButton downloadButton;
		ProgressButton actionButton;
		TextView title;
		TextView author;
		TextView time;
		TextView useLabel;
		TextView editLabel;
		View optLayout;

		public DubViewHolder(View itemView) {
			super(itemView);
			cover = itemView.findViewById(R.id.iv_head);
			musicIcon = itemView.findViewById(R.id.iv_music);
			title = itemView.findViewById(R.id.tv_name);
			author = itemView.findViewById(R.id.tv_author);
			time = itemView.findViewById(R.id.tv_time);
			optLayout = itemView.findViewById(R.id.optLayout);
			useLabel = itemView.findViewById(R.id.tv_use);
			editLabel = itemView.findViewById(R.id.tv_edit);
			actionButton = itemView.findViewById(R.id.btn_action);
			downloadButton = itemView.findViewById(R.id.btn_download);
		}
	}
}
