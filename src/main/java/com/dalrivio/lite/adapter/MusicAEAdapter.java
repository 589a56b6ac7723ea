/*
 * Binds downloadable templates to items with a cover, a caption, and either a download icon or a
 * progress ring whose value comes from the provider's map by template URL. A template counts as
 * downloaded once its data path is non-empty, and only downloaded items are ever checked. bindItem
 * recomputes selectedPosition from prevIndex and pendingIndex. While the tapped item (focusIndex)
 * is still downloading, pendingSelect keeps the highlight on the previous selection, and
 * clearPending hands it to the new one. Taps on a downloaded item reach the static
 * SelectedListener.
 */
package com.dalrivio.lite.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.dalrivio.lite.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.model.particle.MideTorInfo;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.publik.ui.RoundProgressBar;
import com.dalrivio.publik.utils.TimeUtils;

import app.imageloader2.ImageLoader2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicAEAdapter extends BaseRVAdapter<MusicAEAdapter.AEViewHolder> {
    private final RequestManager requestManager;
    private ArrayList<MideTorInfo> templates = new ArrayList<>();
    /**
     * Static, so one listener is shared by every instance; it must be set before a downloaded item
     * is tapped.
     */
    private static SelectedListener selectedListener;
    private ProgressMapProvider progressProvider;
    private int normalTextColor;
    private int selectedTextColor;
    private long lastClickTime;
    public int focusIndex;//当前选中项
    /**
     * Selection held before an undownloaded item was tapped; downloaded items highlight it while
     * pendingSelect is true.
     */
    private int prevIndex;
    /**
     * Selection shown once pendingSelect is false.
     */
    private int pendingIndex;
    /**
     * Set by bindItem when the focused item has a progress entry; cleared by clearPending or by
     * selecting a downloaded item.
     */
    private boolean pendingSelect;

    class AEViewHolder extends RecyclerView.ViewHolder {
        ExtRoundRectSimpleDraweeView coverImage;
        TextView caption;
        RoundProgressBar progressBar;
        View downIcon, progressLayout;

        public AEViewHolder(View itemView) {
            super(itemView);
            caption = TimeUtils.findView(itemView, R.id.tvItemCaption);
            coverImage = TimeUtils.findView(itemView, R.id.ivItemImage);
            progressBar = TimeUtils.findView(itemView, R.id.progressBar);
            downIcon = TimeUtils.findView(itemView, R.id.ivDown);
            progressLayout = TimeUtils.findView(itemView, R.id.progressLayout);

        }

    }

    /**
     * Shared by the item view and its download icon. A tap on a new item selects and reports it.
     * Then, if the tapped item is selected, downloaded and not pending, onSelected fires, so both
     * a first tap and a repeat tap on a downloaded item reach it. lastClickTime is updated even
     * for filtered taps.
     */
    class AEItemClickListener extends ItemClickHolder {
        @Override
        public void onClick(View v) {
            // 防止按钮连按， 过滤掉200 毫秒内的事件
            if (selectedPosition != position && System.currentTimeMillis() - lastClickTime > 200) {
                selectItem(position);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getTemplate(position));
                }
            }
            if (selectedPosition == position && !pendingSelect && !TextUtils.isEmpty(templates.get(position).getDataPath()))
                selectedListener.onSelected();
            lastClickTime = System.currentTimeMillis();
        }
    }

    public interface ProgressMapProvider {
        HashMap<String, Integer> getProgressMap();
    }

    public MusicAEAdapter(Context context, ProgressMapProvider progressProvider, RequestManager requestManager) {
        this.requestManager = requestManager;
        selectedPosition = 0;
        this.progressProvider = progressProvider;
        normalTextColor = ContextCompat.getColor(context, R.color.veliteuisdk_borderline_color);
        selectedTextColor = ContextCompat.getColor(context, R.color.vepub_veliteuisdk_negativeColor);
    }

    public static void setSelectedListener(SelectedListener listener) {
        selectedListener = listener;
    }

    /**
     * For a downloaded item this also rewrites selectedPosition, so results depend on bind order.
     * Example: with 2 selected, tapping undownloaded 5 and then binding 5 with a progress entry
     * sets pendingSelect; later binds of downloaded items set selectedPosition back to 2 and keep
     * 2 checked. Before 5 has an entry, pendingSelect stays false, selectedPosition becomes 5, and
     * no item is checked.
     */
    private void bindItem(AEViewHolder holder, int position) {
        MideTorInfo template = templates.get(position);
        if (template != null) {
            holder.caption.setText(template.getName());
            ImageLoader2.loadImage(requestManager, holder.coverImage, template.getCoverUrl());

            if (TextUtils.isEmpty(template.getDataPath())) {
                if (progressProvider.getProgressMap().containsKey(template.getUrl())) {
                    int progress = progressProvider.getProgressMap().get(template.getUrl());
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(progress);
                    holder.downIcon.setVisibility(View.GONE);
                    // Only the focused item's download holds the highlight back.
                    if (focusIndex == position) pendingSelect = true;
                } else {
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.downIcon.setVisibility(View.VISIBLE);
                }
                holder.coverImage.setChecked(false);
                holder.caption.setTextColor(normalTextColor);
            } else {
                holder.progressLayout.setVisibility(View.GONE);
                holder.downIcon.setVisibility(View.GONE);

                if (pendingSelect) {
                    selectedPosition = prevIndex;
                } else {
                    selectedPosition = pendingIndex;
                }
                if (position == selectedPosition) {
                    holder.coverImage.setChecked(true);
                    holder.caption.setTextColor(selectedTextColor);
                } else {
                    holder.coverImage.setChecked(false);
                    holder.caption.setTextColor(normalTextColor);
                }

            }


        }
    }

    /**
     * Copies the items into the adapter's own list, which stays empty for null or empty input;
     * every selection index starts at select.
     */
    public void setTemplates(List<MideTorInfo> newController, int select) {
        selectedPosition = select;
        templates.clear();
        if (newController != null && newController.size() > 0) {
            templates.addAll(newController);
        }
        focusIndex = select;
        prevIndex = select;
        pendingIndex = select;

        notifyDataSetChanged();
    }

    /**
     * Null for an out-of-range position.
     */
    public MideTorInfo getTemplate(int position) {
        if (position >= 0 && position < templates.size()) {
            return templates.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }


    @Override
    public void onBindViewHolder(@NonNull AEViewHolder holder, int position) {
        AEItemClickListener holder1 = (AEItemClickListener) holder.itemView.getTag();
        if (holder1 != null) holder1.setPosition(position);

        bindItem(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull AEViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            bindItem(holder, position);
        }
    }

    @NonNull
    @Override
    public AEViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.veliteuisdk_ae_item, parent, false);
        // The same listener handles the item view and the download icon; storing it in the tag
        // lets onBindViewHolder set its position.
        AEItemClickListener listener = new AEItemClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);
        AEViewHolder holder = new AEViewHolder(view);
        holder.downIcon.setOnClickListener(listener);
        return holder;
    }

    /**
     * Tapping an undownloaded item stores the old selection in prevIndex and moves the other
     * indices to it; tapping it again changes nothing but still redraws. Tapping a downloaded item
     * also clears pendingSelect. position must be in range, since getTemplate returns null
     * otherwise.
     */
    public void selectItem(int position) {
        if (TextUtils.isEmpty(getTemplate(position).getDataPath())) {
            if (position != selectedPosition) {
                focusIndex = position;
                prevIndex = selectedPosition;
                pendingIndex = position;
                selectedPosition = position;
            }
        } else {//已下载
            pendingSelect = false;
            focusIndex = position;
            prevIndex = selectedPosition;
            pendingIndex = position;
            selectedPosition = position;
        }

        notifyDataSetChanged();
    }

    /**
     * Only completion of the focused item releases pendingSelect.
     */
    public void clearPending(int clearIndex) {
        if (clearIndex == focusIndex) pendingSelect = false;
    }

    /**
     * Moves the selection directly, leaving focusIndex and pendingSelect unchanged.
     */
    public void selectPosition(int position) {
        selectedPosition = position;
        prevIndex = position;
        pendingIndex = position;
        notifyDataSetChanged();
    }

    public void refreshItem(int position, int resId) {

        // bindItem may override this for a downloaded item from prevIndex or pendingIndex; the
        // payload routes the rebind through bindItem only.
        this.selectedPosition = position;
        notifyItemRangeChanged(position, 1, position + "");
    }

    @Override
    public void reset() {
        // With both at -1, binding a downloaded item sets selectedPosition to -1, so none is
        // checked until a new selection is made.
        prevIndex = -1;
        pendingIndex = -1;
        super.reset();
    }

    public interface SelectedListener {
        void onSelected();
    }

    /**
     * Same effect as selectPosition.
     */
    public void highlightPosition(int imageIndex) {
        selectedPosition = imageIndex;
        prevIndex = imageIndex;
        pendingIndex = imageIndex;
        notifyDataSetChanged();
    }
}
