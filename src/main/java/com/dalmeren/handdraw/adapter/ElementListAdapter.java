/*
 * Backs a RecyclerView of Element items whose background image is loaded with Glide. Tapping an
 * item toggles it as the single selected one, and only that item shows its button. The button
 * posts ELEMENT_SELECTED with the element's path when that file exists, and otherwise downloads
 * the element's cover URL to that path. Download callbacks from a NoHttp queue keyed by position
 * drive the host's progress dialog, which requires the activity to be a BaseActivity, and on
 * success they post ELEMENT_LOCAL_CHANGED. The queue is cancelled and stopped when an observed
 * AppCompatActivity is destroyed.
 */
package com.dalmeren.handdraw.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.utils.FileUtils2;

import com.bumptech.glide.Glide;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.ui.R;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;

import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import element.Element;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class ElementListAdapter extends RecyclerView.Adapter<ElementListAdapter.ElementViewHolder> implements LifecycleObserver {

	private Activity activity;
	private List<Element> elements;
	private LayoutInflater inflater;

	private int selectedPosition = -1;
	/**
	 * Created with the adapter, so it posts to the looper of the thread that built it; showing and
	 * dismissing the dialog go through it.
	 */
	private Handler handler = new Handler();

	private DownloadQueue downloader;
	private DownloadRequest request;

	/**
	 * Positions with a started download, keyed by the queue's what value.
	 */
	private Set<Integer> downloadingIds = new HashSet<>();

	/**
	 * The source URL is the element's cover and the destination is its path, split at the last '/'
	 * into folder and file name, so the path must contain a '/'.
	 */
	private void startDownload(final int position, final Element element, final TextView button) {
		String destPath = element.getPath();
		request = new DownloadRequest(element.getCover(),
				RequestMethod.GET,
				destPath.substring(0, destPath.lastIndexOf("/")),
				destPath.substring(destPath.lastIndexOf("/") + 1),
				false, true);

		downloader.add(position, request, new DownloadListener() {

			@Override
			public void onFinish(int what, String filePath) {
				downloadingIds.remove(what);
				notifyDataSetChanged();
				// Tells listeners elsewhere that a new local element file exists.
				notifyLocalChanged();
				// The label and dialog change 800 ms after the finish callback.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						button.setText("使用");
						((BaseActivity) activity).dismissProgressDialog();
					}
				}, 800);
			}

			@Override
			public void onCancel(int what) {
				downloadingIds.remove(what);
				notifyDataSetChanged();
			}

			@Override
			public void onProgress(int what, int progress, long fileCount, long speed) {

			}

			@Override
			public void onDownloadError(int what, Exception e) {
				downloadingIds.remove(what);
				notifyDataSetChanged();
				Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
				handler.post(new Runnable() {
					@Override
					public void run() {
						((BaseActivity) activity).dismissProgressDialog();
					}
				});
			}

			// The dialog appears when the queue starts the request, not at the click.
			@Override
			public void onStart(int what, boolean resume, long uploadCount, com.yanzhenjie.nohttp.Headers headers, long allCount) {
				downloadingIds.add(what);
				notifyDataSetChanged();
				handler.post(new Runnable() {
					@Override
					public void run() {
						((BaseActivity) activity).showProgressDialog();
					}
				});
			}
		});

	}

	private void notifyLocalChanged() {
		MessageEvent msgEvent = new MessageEvent(MessageEvent.ELEMENT_LOCAL_CHANGED);
		EventBus.getDefault().post(msgEvent);
	}

	public ElementListAdapter(Activity context, List<Element> objects) {
	    super();
	    this.activity = context;
	    this.elements = objects;
	    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		downloader = NoHttp.newDownloadQueue();

		// Only an AppCompatActivity gets release wired to ON_DESTROY.
		if (activity instanceof AppCompatActivity) {
			((AppCompatActivity) activity).getLifecycle().addObserver(this);
		}
    }

	@Override
	public ElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ElementViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_element_item, parent, false));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		return elements != null ? elements.size() : 0;
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	public void release() {
		if (downloader != null) {
			downloader.cancelAll();
			downloader.stop();
		}
	}

	@Override
	public void onBindViewHolder(@NonNull final ElementViewHolder holder, final int position) {
		final Element element = elements.get(position);
		Glide.with(activity).load(element.getBgUrl())
				.placeholder(R.drawable.placeholder_default_big)
				.error(R.drawable.placeholder_default_big)
				.into(holder.imageView);

		holder.useButton.setTag(position);

		// Only the selected item shows the button; its label and action depend on whether a file
		// already exists at the element's path.
		if (selectedPosition == position) {
			holder.useButton.setVisibility(View.VISIBLE);
			if (FileUtils2.isFileExists(element.getPath())) {
				holder.useButton.setText("使用");
				holder.useButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						postElementSelected(element.getPath());
					}
				});
			} else {
				holder.useButton.setText("下载");
				holder.useButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Each tap starts another request for this position.
						startDownload(position, element, holder.useButton);
					}
				});
			}
		} else {
			holder.useButton.setVisibility(View.GONE);
			holder.useButton.setOnClickListener(null);
		}

		// Toggles the selection and rebinds every item, which moves the button to the new
		// selection.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(selectedPosition == position) {
					selectedPosition = -1;
					notifyDataSetChanged();
				} else {
					selectedPosition = position;
					notifyDataSetChanged();
				}
			}
		});

	}

	/**
	 * Posts the chosen file path in a Bundle under the "path" key.
	 */
	private void postElementSelected(String path) {
		MessageEvent msgEvent = new MessageEvent(MessageEvent.ELEMENT_SELECTED);
		Bundle bundle = new Bundle();
		bundle.putSerializable("path", path);
		msgEvent.setData(bundle);
		EventBus.getDefault().post(msgEvent);
	}

	static class ElementViewHolder extends RecyclerView.ViewHolder {

		View imageLayout;
		ImageView imageView;
		TextView useButton;

		public ElementViewHolder(View itemView) {
			super(itemView);
			imageLayout = itemView.findViewById(R.id.imageLayout);
			imageView = itemView.findViewById(R.id.imageView);
			useButton = itemView.findViewById(R.id.useButton);
		}

	}

}
