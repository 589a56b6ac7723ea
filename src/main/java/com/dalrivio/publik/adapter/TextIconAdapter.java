/*
 * Keeps the tabs and a progress value per tab in two lists of the same length, which setData
 * rebuilds together (every progress starts at 0). updateItem swaps a tab without touching its
 * progress. The checked position and the click listener live in the base adapter. A click
 * re-checks the tab, redraws the rows and reports the tab.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.dalrivio.publik.R;
import com.dalrivio.publik.model.MusicTabInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The music panel's tabs: an icon (a drawable id, or an image url) over a title, the checked tab
 * marked, and a download progress on the tabs that download (0 and 100: none shown).
 */
public class TextIconAdapter extends BaseRVAdapter<TextIconAdapter.TabHolder> {
    private final Context context;
    private final RequestManager requestManager;
    private final ArrayList<MusicTabInfo> items = new ArrayList<>();
    /**
     * One value per tab, by index. It has the same length as items from setData on, since
     * updateItem only replaces tabs and never adds them.
     */
    private final ArrayList<Integer> progress = new ArrayList<>();
    /**
     * With this off, no progress bar shows, whatever the values.
     */
    private boolean showProgress;

    public TextIconAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setData(List<MusicTabInfo> list, int checked) {
        items.clear();
        progress.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Every tab starts at 0, which keeps its bar hidden until setProgress gives a value
        // between 1 and 99.
        for (int i = 0; i < items.size(); i++) {
            progress.add(0);
        }
        checkedPosition = checked;
        notifyDataSetChanged();
    }

    /** Replaces the tab at that position; a position past the end does nothing. */
    public void updateItem(int position, MusicTabInfo info) {
        // Only the changed row is redrawn; the new tab keeps the old tab's progress value.
        if (position >= 0 && position < items.size()) {
            items.set(position, info);
            notifyItemChanged(position);
        }
    }

    public void setProgress(int position, int value) {
        // Out-of-range positions are ignored, since the progress list matches the tabs' count.
        if (position >= 0 && position < progress.size()) {
            progress.set(position, value);
            notifyItemChanged(position);
        }
    }

    public void setChecked(int position) {
        checkedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public TabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TabHolder(LayoutInflater.from(context).inflate(R.layout.vepub_item_text_icon, parent, false));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull TabHolder holder, int position) {
        MusicTabInfo info = items.get(position);
        holder.title.setText(info.getTitle());
        holder.itemView.setSelected(position == checkedPosition);
        String icon = info.getIcon();
        // An icon made only of digits is treated as a drawable resource id; anything else,
        // including null, goes to the request manager as an address.
        if (icon != null && icon.matches("\\d+")) {
            holder.icon.setImageResource(Integer.parseInt(icon));
        } else {
            requestManager.load(icon).into(holder.icon);
        }
        int value = progress.get(position);
        // The bar shows only strictly between 0 and 100: 0 and 100 hide it, 50 shows it half full.
        holder.progress.setVisibility(showProgress && value > 0 && value < 100 ? View.VISIBLE : View.GONE);
        holder.progress.setProgress(value);
        holder.itemView.setOnClickListener(v -> {
            // The click uses the position and tab captured at bind time. The whole list is redrawn
            // so the old checked tab loses its mark.
            checkedPosition = position;
            notifyDataSetChanged();
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position, info);
            }
        });
    }

    static class TabHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final ProgressBar progress;

        TabHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.ivIcon);
            title = view.findViewById(R.id.tvTitle);
            progress = view.findViewById(R.id.pbDownload);
        }
    }
}
