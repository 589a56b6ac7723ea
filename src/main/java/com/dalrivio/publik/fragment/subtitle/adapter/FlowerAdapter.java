/*
 * A RecyclerView adapter for Flower items, each shown as an icon that marks the selected item with
 * its color and selected state. Every holder's icon carries a FlowerClickListener as its tag, and
 * binding updates the position that listener reports. Selection lives in the inherited
 * checkedIndex. downloadFlower fetches a flower's archive, unpacks it to the flower's local path
 * and tracks in-flight positions in downloadingIds. When a download finishes while its item is
 * still selected, the adapter reports it through onItemClickListener.
 */
package com.dalrivio.publik.fragment.subtitle.adapter;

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
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.pelvovik.model.flower.Flower;
import com.pelvovik.ui.ExtListItemStyle;
import com.dalrivio.publik.utils.FileUtils2;
import com.dalrivio.publik.utils.TimeUtils;

import app.imageloader2.ImageLoader2;

import java.io.IOException;
import java.util.ArrayList;

public class FlowerAdapter extends BaseRVAdapter<FlowerAdapter.FlowerViewHolder> {
    private final RequestManager glide;
    private final Context context;
    private final ArrayList<Flower> flowers = new ArrayList<>();
    /**
     * Holds adapter positions converted to strings, not flower ids. At most 10 entries are
     * admitted by downloadFlower.
     */
    private final ArrayList<String> downloadingIds = new ArrayList<>();
    private final ArrayList<String> queuedIds = new ArrayList<>();
    /**
     * Both colors are resolved once in the constructor and then reused on every bind.
     */
    private final int titleBarColor;
    private final int itemBackColor;

    public FlowerAdapter(Context context, RequestManager glide) {
        this.glide = glide;
        this.context = context;
        titleBarColor = ContextCompat.getColor(context,R.color.vepub_fragment_titlebar_bg);
        itemBackColor = ContextCompat.getColor(context,R.color.vepub_item_sub_bg);
    }


    /**
     * The String argument selects ArrayList.remove(Object), which removes the matching entry;
     * remove(int) would treat the position as an index.
     */
    private void removeDownloading(int position) {
        downloadingIds.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(FlowerViewHolder holder, int position) {
        ((ItemClickHolder) holder.icon.getTag()).setPosition(position);
        Flower flower = flowers.get(position);
        // Items without a remote icon fall back to a bundled resource id.
        if (flower.getIcon() == null) {
            ImageLoader2.displayResource(glide, holder.icon, flower.getIconId());
        } else {
            ImageLoader2.displayIcon(glide, holder.icon, flower.getIcon());
        }
        // The selected row gets the title bar color and every other row gets the item background
        // color.
        holder.border.setBackColor(checkedIndex == position ? titleBarColor : itemBackColor);
        holder.border.setSelected(checkedIndex == position);
    }

    @NonNull
    @Override
    public FlowerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View src = LayoutInflater.from(parent.getContext()).inflate(R.layout.vepub_item_subtitle_flower, parent, false);
        FlowerViewHolder holder = new FlowerViewHolder(src);
        FlowerClickListener listener = new FlowerClickListener(this);
        holder.icon.setOnClickListener(listener);
        holder.icon.setTag(listener);
        return holder;
    }

    /**
     * Selects the first flower whose id equals pid. When nothing matches, the selection and the
     * list are left unchanged.
     */
    public void selectById(String pid) {
        for (int i = 0; i < flowers.size(); i++) {
            Flower flower = flowers.get(i);
            if (flower.getId().equals(pid)) {
                checkedIndex = i;
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Skips the refresh when the position is already selected.
     */
    public void selectPosition(int position) {
        if (position != checkedIndex) {
            checkedIndex = position;
            notifyDataSetChanged();
        }
    }

    /**
     * When no network is reported, a toast is shown and execution continues to the checks below.
     */
    public void downloadFlower(int position) {
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
        }
        // A request is dropped when its position is already in flight, out of range, or when 10
        // downloads are pending. It is also dropped when the local file already exists or the URL
        // is empty.
        if (!downloadingIds.contains(String.valueOf(position)) && position >= 0 && position < flowers.size()) {
            if (downloadingIds.size() >= 10) return;
            Flower flower = getFlower(position);
            if (flower == null || FileUtils.isExist(flower.getLocalPath())) return;
            if (TextUtils.isEmpty(flower.getUrl())) return;
            // The position is marked before the work starts, so a repeated call for the same
            // position returns early.
            downloadingIds.add(String.valueOf(position));
            notifyDataSetChanged();
            String url = flower.getUrl();
            String localPath = flower.getLocalPath();
            try {
                // The archive is unpacked only when FileUtils2 reports the path as not valid. Any
                // leftover content is deleted first, so the unzip starts from an empty target.
                if (!FileUtils2.isPathValid(localPath)) {
                    FileUtils.deleteAll(localPath);
                    FileUtils.unzip(context, url, localPath);
                }
            } catch (IOException e) {
                e.printStackTrace();
                FileUtils.deleteAll(localPath);
                removeDownloading(position);
                return;
            }
            removeDownloading(position);
            // The click listener fires only if this item is still the selected one, so a download
            // for an item the user has left does not change the current choice.
            if (checkedIndex == position && onItemClickListener != null) {
                onItemClickListener.onItemClick(checkedIndex, getFlower(checkedIndex));
            }
        }
    }

    @Override
    public int getItemCount() {
        return flowers.size();
    }

    /**
     * The list is copied, so later changes to the caller's list do not show here. The position is
     * stored without a range check; getFlower then returns null for out-of-range values.
     */
    public void setFlowers(ArrayList<Flower> flowers, int position) {
        this.flowers.clear();
        if (flowers != null && flowers.size() > 0) {
            this.flowers.addAll(flowers);
        }
        checkedIndex = position;
        notifyDataSetChanged();
    }

    /**
     * Returns null for any position outside 0..getItemCount()-1 instead of throwing.
     */
    public Flower getFlower(int position) {
        if (position < 0 || position > getItemCount() - 1) return null;
        return flowers.get(position);
    }

    class FlowerViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ExtListItemStyle border;

        FlowerViewHolder(View itemView) {
            super(itemView);
            icon = TimeUtils.findView(itemView, R.id.iv_icon);
            border = TimeUtils.findView(itemView, R.id.item_border);
        }
    }
}
