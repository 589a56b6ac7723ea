/*
 * Lists track titles as text rows and reports a tap with its index and title. Each row view gets
 * one click listener in onCreateViewHolder, kept as the view's tag. onBindViewHolder updates that
 * listener's index, so a recycled view reports its current position.
 */
package com.pelvovik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.vecore.base.lib.ui.ExtTextView;

import java.util.ArrayList;

import app.edit.callback.IndexedClickListener;

public class TrackAdapter extends BaseRVAdapter<TrackAdapter.TrackViewHolder> {
	private final ArrayList<String> items = new ArrayList<>();

	@Override
	public int getItemCount() {
		return this.items.size();
	}

	/**
	 * Copies the titles into the adapter's own list; null or empty input leaves the list empty.
	 */
	public void setItems(ArrayList<String> titles) {
		items.clear();
		if (titles != null && titles.size() > 0) {
			this.items.addAll(titles);
		}
		notifyDataSetChanged();
	}

	public String getItem(int position) {
		// Out-of-range positions give null.
		if (position < 0 || position >= this.items.size()) {
			return null;
		}
		return this.items.get(position);
	}

	@Override
	public void onBindViewHolder(@NonNull TrackViewHolder viewHolder, int position) {
		((IndexedClickListener) viewHolder.itemView.getTag()).setIndex(position);
		viewHolder.nameView.setText(items.get(position));
	}

	@NonNull
	@Override
	public TrackViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		final View view = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.item_track, viewGroup, false);
		IndexedClickListener listener = new IndexedClickListener() {
			@Override
			protected void onSafeClick(View v) {
				// Marks the tapped row as current, then passes its index and title to
				// itemClickListener.
				setCurrentPosition(index);
				if (itemClickListener != null) {
					itemClickListener.onItemUpdated(index, getItem(index));
				}
			}
		};
		view.setOnClickListener(listener);
		view.setTag(listener);
		return new TrackViewHolder(view);
	}

	static class TrackViewHolder extends RecyclerView.ViewHolder {

		ExtTextView nameView;

		TrackViewHolder(@NonNull View itemView) {
			super(itemView);
			nameView = itemView.findViewById(R.id.tv_name);
		}
	}

}
