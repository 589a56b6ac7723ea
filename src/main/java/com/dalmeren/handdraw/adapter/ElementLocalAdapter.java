/*
 * Backs a RecyclerView of locally stored element files given by path. Each item's preview is
 * fetched from a URL built from the file name, through a ThumbnailLoadListener that turns the
 * button into a delete action if that load fails. Tapping toggles the single selected item, whose
 * button posts ELEMENT_SELECTED with the path when the file exists. A long press or the delete
 * button opens a confirmation that deletes the file and removes its path from the list.
 */
package com.dalmeren.handdraw.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.utils.FileUtils2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.ui.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ElementLocalAdapter extends RecyclerView.Adapter<ElementLocalAdapter.LocalViewHolder> {

	private Activity activity;
	private List<String> paths;

	private int selectedPosition = -1;

	public ElementLocalAdapter(Activity context, List<String> objects) {
	    super();
	    this.activity = context;
	    this.paths = objects;
    }

	@Override
	public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new LocalViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_element_item, parent, false));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		return paths != null ? paths.size() : 0;
	}

	@Override
	public void onBindViewHolder(@NonNull final LocalViewHolder holder, final int position) {
		final String path = paths.get(position);
		String previewFilename = FileUtils2.getFileName(path);
		// The name returned by FileUtils2.getFileName fills the %s of the preview URL.
		String previewUrl = String.format("https://cdn.example/%s.png", previewFilename);
		// DATA caches the fetched source on disk; each bind passes a new listener holding this
		// holder, path and position.
		Glide.with(activity).asBitmap().load(previewUrl)
				.placeholder(R.drawable.placeholder_default_big)
				.diskCacheStrategy(DiskCacheStrategy.DATA)
				.listener(new ThumbnailLoadListener(this, holder, path, position))
				.into(holder.imageView);

		holder.useButton.setTag(position);

		if (selectedPosition == position) {
			holder.useButton.setVisibility(View.VISIBLE);
			if (FileUtils2.isFileExists(path)) {
				holder.useButton.setText("使用");
				holder.useButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						postElementSelected(path);
					}
				});
			} else {
				// If the item is selected but its file is missing, the button stays hidden; a
				// later thumbnail failure may set the delete label and listener on it without
				// changing its visibility.
				holder.useButton.setVisibility(View.GONE);
				holder.useButton.setOnClickListener(null);
			}
		} else{
			holder.useButton.setVisibility(View.GONE);
			holder.useButton.setOnClickListener(null);
		}

		// Returning true consumes the long press, so it does not also count as a click.
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				showDeleteDialog(path, position);
				return true;
			}
		});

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

	private void postElementSelected(String path) {
		MessageEvent msgEvent = new MessageEvent(MessageEvent.ELEMENT_SELECTED);
		Bundle bundle = new Bundle();
		bundle.putSerializable("path", path);
		msgEvent.setData(bundle);
		EventBus.getDefault().post(msgEvent);
	}

	/**
	 * Shared by the long press and DeleteClickListener; the dialog callback passes the dialog and
	 * whether the user confirmed.
	 */
	final void showDeleteDialog(final String path, final int position) {
		PromptDialog dialog = new PromptDialog(activity, "确定删除吗？", (dlg, isConfirm) -> onDeleteConfirmed(path, position, dlg, isConfirm));
		dialog.setTitle("提示").show();
	}

	/**
	 * The dialog is dismissed either way; only a confirm deletes the file and then the list entry.
	 */
	private void onDeleteConfirmed(String path, int position, Dialog dlg, boolean isConfirm) {
		dlg.dismiss();
		if (isConfirm) {
			FileUtils2.deleteFile(path);
			removeAt(position);
		}
	}

	/**
	 * Ignores positions past the end of the list. Selection is reset because later items shift
	 * down by one, and the full rebind gives each item listeners with its new position.
	 */
	private void removeAt(int position) {
		if (paths != null && paths.size() > position) {
			selectedPosition = -1;
			paths.remove(position);
			notifyDataSetChanged();
		}
	}

	static class LocalViewHolder extends RecyclerView.ViewHolder {

		View imageLayout;
		ImageView imageView;
		TextView useButton;

		public LocalViewHolder(View itemView) {
			super(itemView);
			imageLayout = itemView.findViewById(R.id.imageLayout);
			imageView = itemView.findViewById(R.id.imageView);
			useButton = itemView.findViewById(R.id.useButton);
		}

	}

}
