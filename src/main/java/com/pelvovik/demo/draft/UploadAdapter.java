/*
 * RecyclerView adapter for upload and backup rows. Each DraftItem pairs a draft with an integer
 * status that picks the row's icon, prompt text and tap action. Status 3 rows can be tapped to set
 * status 4 and redraw, and status 0 rows can be tapped to remove the item and notify the
 * RefreshListener. The adapter owns its item list: setItems copies entries into it, and getItems
 * returns that same list.
 */
package com.pelvovik.demo.draft;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.model.ShortVideoInfoImp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.imageloader2.ImageLoader2;
import app.media.TimeFormatter;

import app.multitrack.draft.DraftItem;

public class UploadAdapter extends BaseRVAdapter<UploadAdapter.UploadViewHolder> {

    /**
     * Copied into by setItems and changed by retryUpload and removeItem. getItems returns this
     * list itself, so callers see and can change these entries.
     */
    private final ArrayList<DraftItem> items = new ArrayList<>();
    private final Context context;

    public interface RefreshListener {
        void onRefresh();
    }

    private RequestManager requestManager;
    private RefreshListener listener;

    public UploadAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
    }

    @NonNull
    @Override
    public UploadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload_backup, parent, false);
        return new UploadViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull UploadViewHolder holder, int position) {
        DraftItem draftItem = items.get(position);
        ShortVideoInfoImp draft = draftItem.getDraft();
        ImageLoader2.loadUrl(requestManager, holder.cover, draft.getCover());
        holder.nameText.setText(draft.getName());

        // The size is divided by 1024 * 1024 and truncated, for example 3,000,000 gives 2.
        // Anything below the divisor gives 0 and the size is hidden, with INVISIBLE keeping its
        // space in the layout.
        int size = (int) (draft.getDraftSize() / (1024f * 1024f));
        if (size > 0) {
            String _s = context.getString(R.string.vemultitrack_draft_size, size);
            holder.sizeText.setText(_s);
            holder.sizeText.setVisibility(View.VISIBLE);
        } else {
            holder.sizeText.setVisibility(View.INVISIBLE);
        }

        int status = draftItem.getStatus();
        // Status 5 shows a fixed prompt instead of the update time, but uses the same icon as
        // status 2.
        if (status == 5) {
            holder.promptText.setText(context.getString(R.string.vemultitrack_unmodifieds));
        } else {
            holder.promptText.setText(formatUpdateTime(draft.getUpdateTime()));
        }
        // The listener is cleared first because holders are recycled, so a click action from an
        // earlier binding would otherwise stay on rows whose status has none.
        holder.statusIcon.setOnClickListener(null);
        if (status == 1) {
            ImageLoader2.loadGifResource(requestManager, holder.statusIcon, R.drawable.animated, 0);
        } else if (status == 2
                || status == 5) {
            ImageLoader2.loadResourceWithRadius(requestManager, holder.statusIcon, R.drawable.ic_draft_success, 0);
        } else if (status == 4) {
            ImageLoader2.loadResourceWithRadius(requestManager, holder.statusIcon, R.drawable.ic_draft_again, 0);
        } else if (status == 3) {
            String ubid = draftItem.getUbid();
            if (ubid != null) {
                // For failed rows, the prompt is replaced by the UBid when one exists. Tapping the
                // icon marks the item for retry.
                holder.promptText.setText(String.format(Locale.CHINA, "error:%s", ubid));
            }
            ImageLoader2.loadResourceWithRadius(requestManager, holder.statusIcon, R.drawable.ic_draft_fail, 0);
            holder.statusIcon.setOnClickListener(v -> retryUpload(draftItem, v));
        } else if (status == 0) {
            // 点击取消任务
            ImageLoader2.loadResourceWithRadius(requestManager, holder.statusIcon, R.drawable.ic_draft_cancel, 0);
            // The position captured at bind time is what removeItem deletes. notifyDataSetChanged
            // rebinds every row afterwards, so the captured positions are refreshed.
            holder.statusIcon.setOnClickListener(v -> removeItem(position, v));
        } else {
            ImageLoader2.loadResourceWithRadius(Glide.with(context), holder.statusIcon, 0, 0);
        }
    }

    private String formatUpdateTime(long time) {
        long updateTime = System.currentTimeMillis() - time;

        // Older than five hours (18,000,000 ms), or with no time recorded (0), the absolute time
        // is shown. Otherwise a relative time is shown: for example 130 elapsed minutes gives hour
        // 2, 5 minutes gives 5, and under a minute, or a time in the future, falls to the now
        // text.
        if (updateTime > 5 * 60 * 60 * 1000 || time == 0) {
            return context.getString(R.string.vemultitrack_update_time, TimeFormatter.formatTime(time));
        } else {
            long min = updateTime / 1000 / 60;
            int minute = (int) (min % 60);
            int hour = (int) (min / 60);

            if (hour > 0) {
                return context.getString(R.string.vemultitrack_update_time_hour, hour);
            }

            if (minute >= 1) {
                return context.getString(R.string.vemultitrack_update_time_seconds, minute);
            } else {
                return context.getString(R.string.vemultitrack_update_time_now);
            }
        }
    }

    private void retryUpload(DraftItem item, View v) {
        // Only sets status 4 and redraws, which shows the status 4 icon. The upload itself is not
        // restarted here.
        item.setStatus(4);
        notifyDataSetChanged();
    }

    private void removeItem(int index, View v) {
        items.remove(index);
        // The listener is told before the redraw, so it sees the list with the item already
        // removed.
        if (listener != null) {
            listener.onRefresh();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class UploadViewHolder extends RecyclerView.ViewHolder {

        ImageView cover, statusIcon;
        TextView nameText, promptText, sizeText;

        public UploadViewHolder(@NonNull View itemView) {
            super(itemView);

            cover = itemView.findViewById(R.id.iv_cover);
            nameText = itemView.findViewById(R.id.tv_name);
            sizeText = itemView.findViewById(R.id.tv_size);
            statusIcon = itemView.findViewById(R.id.iv_statue);
            promptText = itemView.findViewById(R.id.tv_prompt);
        }
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void setItems(List<DraftItem> items) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public ArrayList<DraftItem> getItems() {
        return items;
    }

    public DraftItem getItem(int index) {
        // Out-of-range indexes return null instead of throwing.
        if (index < 0 || index >= items.size())
            return null;
        return items.get(index);
    }
}
