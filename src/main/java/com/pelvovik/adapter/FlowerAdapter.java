/*
 * Shows a row of flower icons backed by a list of Flower. The selected item is marked by its
 * border colour and selected state. On click an item is selected: if it has a URL but no local
 * file, startDownload first extracts it into its local path and then tells the listener; otherwise
 * the listener is told at once. Each holder owns one IndexedClickListener, stored as the icon's
 * tag and given the new position at each bind, so clicks act on the current position.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.flower.Flower;
import com.pelvovik.ui.ExtListItemStyle;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;

import app.edit.callback.IndexedClickListener;

import app.media.TimeUtils;
import app.media.PathUtils2;

import app.imageloader2.ImageLoader2;

public class FlowerAdapter extends BaseRVAdapter<FlowerAdapter.FlowerItemViewHolder> {

    private final Context context;
    private final ArrayList<Flower> flowers = new ArrayList<>();
    /**
     * Position strings marked during startDownload; a marker is added and removed within the same
     * call.
     */
    private final ArrayList<String> downloadingPositions = new ArrayList<>();
    private final ArrayList<String> failedPositions = new ArrayList<>();
    private RequestManager imageLoader;
    /**
     * Border colour for items that are not selected; titleBgColor is used for the selected one.
     */
    private final int itemBgColor;
    private final int titleBgColor;

    public FlowerAdapter(Context context, RequestManager imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        itemBgColor = ContextCompat.getColor(context, R.color.vemultitrack_item_bg);
        titleBgColor = ContextCompat.getColor(context, R.color.fragment_titlebar_bg);
    }

    private void removeDownloading(int position) {
        downloadingPositions.remove(String.valueOf(position));
        notifyDataSetChanged();

    }

    /**
     * Runs synchronously. After the extraction the marker is removed, and the listener is told
     * only if this position is still selected, with its Flower.
     */
    public void startDownload(int position) {
        int netState = CoreUtils.checkNetworkInfo(context);
        if (netState == 0)
            TimeUtils.toast(context, R.string.please_check_network);

        if (downloadingPositions.contains(String.valueOf(position))
                || position < 0 || position >= flowers.size())
            return;
        if (downloadingPositions.size() >= 10)
            return;

        Flower tempItem = getFlower(position);
        // An existing local path counts as already extracted.
        if (null == tempItem || FileUtils.isExist(tempItem.getLocalPath()))
            return;

        String fileUrl = tempItem.getUrl();
        if (TextUtils.isEmpty(fileUrl)) {
            return;
        }
        downloadingPositions.add(String.valueOf(position));
        notifyDataSetChanged();
        String dstPath = tempItem.getLocalPath();
        try {
            // Extracts only when the destination directory does not exist. deleteAll first clears
            // anything left at that path.
            if (!PathUtils2.isDirExist(dstPath)) {
                FileUtils.deleteAll(dstPath);
                FileUtils.unzip(context, fileUrl, dstPath);
            }
        } catch (IOException e) {
            // On failure the partial output is deleted, the marker is cleared and the listener is
            // not called.
            e.printStackTrace();
            FileUtils.deleteAll(dstPath);
            removeDownloading(position);
            return;
        }
        removeDownloading(position);
        if (currentPosition == position && itemClickListener != null)
            itemClickListener.onItemUpdated(currentPosition, getFlower(currentPosition));
    }

    @Override
    public int getItemCount() {
        return flowers.size();
    }

    class FlowerItemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ExtListItemStyle border;

        FlowerItemViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) TimeUtils.findView(itemView, R.id.iv_icon);
            border = (ExtListItemStyle) TimeUtils.findView(itemView, R.id.item_border);
        }
    }

    public void setData(ArrayList<Flower> list, int selectedPosition) {
        flowers.clear();
        if (list != null && list.size() > 0)
            flowers.addAll(list);
        this.currentPosition = selectedPosition;   //当前选中位置
        notifyDataSetChanged();
    }

    public void cancelDownloads() {
        downloadingPositions.clear();
        DownLoadUtils.forceCancelAll();
    }

    public Flower getFlower(int position) {
        // Returns null for a negative position or one past the end.
        if (position < 0 || position > getItemCount() - 1)
            return null;
        return flowers.get(position);
    }

    @Override
    public void onBindViewHolder(FlowerItemViewHolder holder, int position) {
        // Points the holder's listener, created in onCreateViewHolder, at the position now bound.
        IndexedClickListener itemClickListener = (IndexedClickListener) holder.icon.getTag();
        itemClickListener.setIndex(position);
        Flower item = flowers.get(position);

        // The selected item gets titleBgColor as its border fill; the others get itemBgColor.
        holder.border.setBackColor(currentPosition == position ? titleBgColor : itemBgColor);

        // A null icon URL falls back to the bundled resource id.
        if (item.getIcon() == null) {
            ImageLoader2.loadResource(imageLoader, holder.icon, item.getIconId());
        } else {
            ImageLoader2.loadUrl(imageLoader, holder.icon, item.getIcon());
        }
        holder.border.setSelected(currentPosition == position);
    }

    @Override
    public @NonNull
    FlowerItemViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flower_text, parent, false);
        FlowerItemViewHolder holder = new FlowerItemViewHolder(view);

        // One listener per holder; its index is set in onBindViewHolder, not here.
        IndexedClickListener clickListener = new IndexedClickListener() {
            @Override
            protected void onSafeClick(final View v) {
                // Tapping the item that is already selected is ignored only while enabled is
                // false.
                if (currentPosition == index && !enabled)
                    return;
                // Set before startDownload, so its check that currentPosition equals position
                // passes and the listener is told after the extraction.
                currentPosition = index;
                Flower flower = getFlower(index);
                // An item with no URL, or one already extracted, is reported directly; otherwise
                // the listener hears of it only through startDownload.
                if (TextUtils.isEmpty(flower.getUrl()) || FileUtils.isExist(flower.getLocalPath())) {
                    if (itemClickListener != null)
                        itemClickListener.onItemUpdated(index, flower);
                } else {
                    startDownload(currentPosition);
                }
                notifyDataSetChanged();
            }
        };
        holder.icon.setOnClickListener(clickListener);
        holder.icon.setTag(clickListener);
        return holder;
    }

    public void selectById(String fileId) {
        for (int i = 0; i < flowers.size(); i++) {
            // Selects the first item whose id equals fileId; with no match the selection is
            // unchanged.
            if (flowers.get(i).getId().equals(fileId)) {
                currentPosition = i;
                notifyDataSetChanged();
                return;
            }
        }
    }

    public void setSelectedPosition(int position) {
        // Skips the redraw when the position is unchanged.
        if (position == this.currentPosition)
            return;
        this.currentPosition = position;
        notifyDataSetChanged();
    }
}
