/*
 * Shows sort categories as a none entry, a text label, or a checked and unchecked icon pair,
 * chosen per item. The inherited selectedPosition decides which icon or text color each row uses.
 * Taps and setSelectedPosition redraw only the old and new rows through string payloads, which
 * reach bindItem directly, while setItems, selectById and setUseUncheckedIcon redraw everything.
 * Clicks report the tapped item's id rather than the item.
 */
package com.dalrivio.camera.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseRVAdapter;
import app.imageloader2.ImageLoader2;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;
import java.util.List;

public class SortAdapter extends BaseRVAdapter<SortAdapter.SortViewHolder> {
    private final RequestManager requestManager;
    private ArrayList<ISortApi> items = new ArrayList<>();
    private boolean showPoint = false;
    private boolean useUncheckedIcon = true;
    private int textColorNormal = 0;
    private int textColorSelected = 0;

    public SortAdapter(Context context, RequestManager requestManager) {
        this.requestManager = requestManager;
        textColorNormal = ContextCompat.getColor(context, R.color.white);
        // Unselected text is white and selected text uses the theme color, both read once here.
        textColorSelected = ContextCompat.getColor(context, R.color.vecamera_theme_color);
    }

    /**
     * Same as the two-argument form, but the given color replaces white for unselected text.
     */
    public SortAdapter(Context context, RequestManager requestManager, int textColorNormal) {
        this(context, requestManager);
        this.textColorNormal = textColorNormal;
    }

    private void bindItem(SortViewHolder holder, int position) {
        ISortApi item = items.get(position);
        ((SortClickListener) holder.itemView.getTag()).setPosition(position);
        // An id of "0" marks the none entry, which shows only ivNone. Its icon field holds a
        // numeric resource id, not a URL.
        if ("0".equals(item.getId())) {
            holder.ivNone.setVisibility(View.VISIBLE);
            holder.tvName.setVisibility(View.VISIBLE);
            holder.flIcon.setVisibility(View.GONE);
            holder.tvName.setVisibility(View.GONE);
            try {
                // useUncheckedIcon picks which icon field is parsed. A non-numeric value throws,
                // the stack trace is printed, and the image is left as it was.
                int res = Integer.parseInt(useUncheckedIcon ? item.getIconUnchecked() : item.getIconChecked());
                ImageLoader2.loadResource(requestManager, holder.ivNone, res);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Items with no checked icon are drawn as trimmed text, colored by whether they are
            // selected.
            if (TextUtils.isEmpty(item.getIconChecked())) { //文字
                holder.tvName.setVisibility(View.VISIBLE);
                holder.flIcon.setVisibility(View.GONE);
                holder.ivNone.setVisibility(View.GONE);
                holder.tvName.setText(item.getName().trim());
                holder.tvName.setTextColor(selectedPosition == position ? textColorSelected : textColorNormal);
            } else { // 图标
                holder.tvName.setVisibility(View.GONE);
                holder.flIcon.setVisibility(View.VISIBLE);
                holder.ivNone.setVisibility(View.GONE);
                holder.ivSrc.setVisibility(View.VISIBLE);
                // The point marker shows only when showPoint is true and the row is selected.
                // Unselected rows always hide it.
                if (selectedPosition == position) {
                    if (showPoint) {
                        holder.point.setVisibility(View.VISIBLE);
                    }
                    ImageLoader2.loadImage(requestManager, holder.ivSrc, item.getIconChecked());
                } else {
                    holder.point.setVisibility(View.GONE);
                    ImageLoader2.loadImage(requestManager, holder.ivSrc, item.getIconUnchecked());
                }
            }
        }
    }

    private String getIdAt(int pos) {
        return items.get(pos).getId();
    }

    @Override
    public void onBindViewHolder(SortViewHolder holder, int i) {
        ((SortClickListener) holder.itemView.getTag()).setPosition(i);
        bindItem(holder, i);
    }

    @Override
    public void onBindViewHolder(@NonNull SortViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads go to the superclass for a full bind. The position strings sent by
        // setSelectedPosition and the click listener rebind the row through bindItem.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            bindItem(holder, position);
        }
    }

    @Override
    public SortViewHolder onCreateViewHolder(ViewGroup parent, final int type) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vecamera_item_sort_layout, parent, false);
        SortViewHolder viewHolder = new SortViewHolder(view);
        SortClickListener listener = new SortClickListener();
        viewHolder.itemView.setOnClickListener(listener);
        viewHolder.itemView.setTag(listener);
        return viewHolder;
    }

    /**
     * Redraws just the two affected rows. For example, moving from 2 to 5 notifies row 5 and then
     * row 2; a negative old value skips the second notification.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition != position) {
            int old = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(position, position + "");
            if (old >= 0) {
                notifyItemChanged(old, position + "");
            }
        }
    }

    /**
     * A null or empty id is ignored. An id with no match keeps the current selection but still
     * triggers a full redraw.
     */
    public void selectById(String id) {
        if (!TextUtils.isEmpty(id)) {
            for (int i = 0; i < items.size(); i++) {
                if (id.equals(items.get(i).getId())) {
                    selectedPosition = i;
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Only changes which icon field the none entry loads. Every row is redrawn.
     */
    public void setUseUncheckedIcon(boolean use) {
        useUncheckedIcon = use;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<ISortApi> list, int position) {
        items.clear();
        if (list != null && list.size() > 0) {
            items.addAll(list);
        }
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Nullable
    public ISortApi getItemOrNull(int pos) {
        if (pos >= 0 && pos < items.size()) {
            return items.get(pos);
        }
        return null;
    }

    /**
     * Returns the adapter's live list. Changes made through it are not shown until the caller
     * triggers a notify.
     */
    public ArrayList<ISortApi> getItems() {
        return items;
    }

    class SortViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivSrc;
        private TextView tvName;
        private FrameLayout flIcon;
        private ImageView ivNone;
        private ImageView point;

        SortViewHolder(View itemView) {
            super(itemView);
            ivSrc = (ImageView) itemView.findViewById(R.id.sdv_src);
            ivNone = (ImageView) itemView.findViewById(R.id.sdv_none);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            flIcon = (FrameLayout) itemView.findViewById(R.id.fl_icon);
            point = (ImageView) itemView.findViewById(R.id.point);
        }
    }

    class SortClickListener extends BaseRVAdapter<SortViewHolder>.ItemClickListener {
        @Override
        public void onClick(View view) {
            // A tap on the selected row is ignored. Otherwise the new row and the old row, when
            // the old one is 0 or more, are rebound, and the listener receives the position and
            // the item's id.
            if (selectedPosition != position) {
                int old = selectedPosition;
                selectedPosition = position;
                notifyItemChanged(position, position + "");
                if (old >= 0) {
                    notifyItemChanged(old, position + "");
                }
                if (listener != null) {
                    listener.onValue(position, getIdAt(position));
                }
            }
        }
    }

}
