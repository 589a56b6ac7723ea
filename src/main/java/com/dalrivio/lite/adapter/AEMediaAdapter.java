/*
 * Shows the non-text media slots of an effect template as numbered thumbnails in a RecyclerView
 * and tracks which slot is selected. setItems filters the input and refreshes the list. bindItem
 * then draws each row from items and selectedPosition. Both a thumbnail tap and
 * updateSelectedPosition change selectedPosition and redraw the rows, and the selected row swaps
 * its duration label for the edit layout. Slots without a media object show only their planned
 * duration.
 */
package com.dalrivio.lite.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.vecore.base.lib.utils.FileUtils;
import com.dalrivio.lite.R;
import com.dalrivio.lite.model.AEMediaInfo;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.utils.TimeUtils;
import app.imageloader2.ImageLoader2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AEMediaAdapter extends BaseRVAdapter<AEMediaAdapter.MediaViewHolder> {
    private RequestManager requestManager;
    private String tag = "AEModeAdapter";
    private List<AEMediaInfo> items = new ArrayList<>();
    private LayoutInflater inflater;

    public AEMediaAdapter(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the media type's ordinal, but onCreateViewHolder ignores it and
        // inflates the same layout for every type.
        return getItem(position).getType().ordinal();
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        bindItem(holder, position);

    }

    @Override
    public void onBindViewHolder(@NonNull MediaViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A non-empty payload rebinds the whole row rather than applying a partial update.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            bindItem(holder, position);
        }
    }

    @Override
    public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View view = inflater.inflate(R.layout.veliteuisdk_item_ae_media_image_layout, parent, false);
        return new MediaViewHolder(view);

    }

    private void bindItem(final MediaViewHolder holder, final int position) {
        AEMediaInfo itemInfo = items.get(position);
        // Numbering is one-based, so position 0 shows "1".
        holder.numberView.setText("" + (position + 1));
        if (itemInfo.getMediaObject() != null) {
            holder.thumbnail.setVisibility(View.VISIBLE);
            // Uses the cached thumbnail file when it exists on disk, and otherwise loads the image
            // from the media file itself.
            String path = FileUtils.isExist(itemInfo.getThumbPath()) ? itemInfo.getThumbPath() : itemInfo.getMediaObject().getMediaPath();
            ImageLoader2.loadImage(requestManager, holder.thumbnail, path);
            holder.selectView.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
            // Locale.CHINA keeps the decimal mark fixed whatever the device locale is; a duration
            // of 2.34 renders as "2.3s".
            holder.durationView.setText(String.format(Locale.CHINA, "%.1fs",
                    itemInfo.getMediaObject().getDuration()));
        } else {
            holder.durationView.setText(String.format(Locale.CHINA, "%.1fs",
                    itemInfo.getDuration()));
            holder.selectView.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.GONE);
        }

        // Only the selected row hides its duration and shows the edit controls, and this holds for
        // filled and empty slots alike.
        if (selectedPosition == position) {
            holder.durationView.setVisibility(View.GONE);
            holder.editLayout.setVisibility(View.VISIBLE);
        } else {
            holder.editLayout.setVisibility(View.GONE);
            holder.durationView.setVisibility(View.VISIBLE);
        }
        // The lambda captures the position from this bind. It stays current because each selection
        // change calls notifyDataSetChanged, which rebinds the rows.
        holder.thumbnail.setOnClickListener((v) -> AEMediaAdapter.this.onItemClicked(position, holder, v));
    }

    private void onItemClicked(int position, MediaViewHolder holder, View v) {
        // The selection is stored before the callback and the refresh, so both the listener and
        // the redrawn rows see the new position.
        selectedPosition = position;
        onItemClickListener.onItemClick(position, holder.thumbnail);
        notifyDataSetChanged();

    }


    public void setItems(List<AEMediaInfo> items) {
        this.items.clear();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            AEMediaInfo aeMediaInfo = items.get(i);
            // TEXT entries are dropped, so indexes here can differ from indexes in the caller's
            // list.
            if (aeMediaInfo.getType() != AEMediaInfo.MediaType.TEXT)
                this.items.add(aeMediaInfo);
        }
        notifyDataSetChanged();
    }

    public AEMediaInfo getItem(int position) {
        if (position < 0 || position > getItemCount() - 1) {
            return null;
        }
        return items.get(position);
    }

    class MediaViewHolder extends RecyclerView.ViewHolder {
        TextView numberView;
        TextView durationView;
        ImageView editIcon;
        ImageView thumbnail;

        View selectView;
        LinearLayout editLayout;

        MediaViewHolder(View itemView) {
            super(itemView);
            editLayout = itemView.findViewById(R.id.rl_edit);
            numberView = itemView.findViewById(R.id.tv_number);
            editIcon = itemView.findViewById(R.id.iv_edit);
            durationView = itemView.findViewById(R.id.tvDuration);
            thumbnail = itemView.findViewById(R.id.ivItemImage);
            selectView = itemView.findViewById(R.id.v_ae_select);
        }
    }

    /**
     * Makes the slot that plays at the given progress the selection and returns the resulting
     * selectedPosition.
     */
    public int updateSelectedPosition(int progress) {
        int len = items.size();
        int selected = 0;
        // The converted value is compared with slot start times and durations, so it has to be in
        // the same unit as they are.
        float mills = TimeUtils.ms2s(progress);
        AEMediaInfo timeExtInfo = null;
        for (int i = 0; i < len; i++) {
            AEMediaInfo inputAeInfo = items.get(i);
            if (inputAeInfo.getMediaObject() == null) {
                continue;
            }
            // A slot covers the half-open range from start to start plus duration. Take A at 0 for
            // 3 and B at 2 for 3: a time of 2.5 matches both, and B wins because it starts later.
            // When two slots share a start, the later index wins because of the >= test.
            if (inputAeInfo.getStartTime() <= mills && mills < inputAeInfo.getStartTime() + inputAeInfo.getDuration()) {
                if (timeExtInfo == null || inputAeInfo.getStartTime() >= timeExtInfo.getStartTime()) {
                    timeExtInfo = inputAeInfo;
                }
            }
        }

        // When no slot covers the time, the selection falls back to 0.
        if (timeExtInfo != null) {
            selected = items.indexOf(timeExtInfo);
        }
        // Redraws only when the selection actually moves, so unchanged progress ticks cause no
        // refresh.
        if (selectedPosition != selected) {
            selectedPosition = selected;
            notifyDataSetChanged();
        }
        return selectedPosition;
    }

    public void replaceItem(int position, AEMediaInfo mediaInfo) {
        // Null or negative input is ignored, but the list is refreshed in every case.
        if (position >= 0 && mediaInfo != null) {
            items.set(position, mediaInfo);
        }
        notifyDataSetChanged();
    }
}
