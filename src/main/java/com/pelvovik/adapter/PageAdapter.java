/*
 * Lists scene pages as numbered cells with a cover, a duration label and a divider between
 * entries, and highlights the page at the selected position. setPages replaces the list and clears
 * the selection, and getSelectedPage turns the selection into a PageInfo or null.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.PageInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.vecore.base.lib.utils.CoreUtils;

import java.util.ArrayList;

import app.imageloader2.ImageLoader2;

public class PageAdapter extends BaseRVAdapter<PageAdapter.PageViewHolder> {
    private final ArrayList<PageInfo> items = new ArrayList<>();
    private final int itemSize;
    private final RequestManager glideManager;

    public PageAdapter(Context context, RequestManager glideManager) {
        // 48 dp is converted to pixels once and used as both the width and the height for cover
        // loads.
        itemSize = CoreUtils.dip2px(context, 48);
        this.glideManager = glideManager;
    }

    /**
     * The listener gets the clicked position together with the currently selected page, not the
     * clicked one. Right after setPages that page is null, because the selection is reset to -1.
     */
    private void onItemClick(int position, View v){
        if(itemClickListener != null){
            itemClickListener.onItemUpdated(position, getSelectedPage());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setPages(ArrayList<PageInfo> items) {
        this.currentPosition = -1;
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public PageInfo getSelectedPage() {
        // The range check makes -1, or a position left over from a longer list, yield null instead
        // of throwing.
        return currentPosition >= 0 && currentPosition < items.size() ? items.get(currentPosition) : null;
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
        PageInfo page = items.get(position);

        ImageLoader2.loadUrlFull(glideManager, holder.coverView, page.getCover(), false, itemSize, itemSize, 10);

        // The border's selected state marks the current page.
        holder.itemBorder.setSelected(position == currentPosition);

        // Labels are 1-based, so position 0 shows "1".
        int num = position + 1;
        if (num < 10)
            holder.codeView.setText("" + num);
        else
            holder.codeView.setText(String.valueOf(num));

        // Truncates rather than rounds to one decimal. For example, 3.47 becomes 34 after the int
        // cast and 3.4 after the division, shown as "3.4s".
        final float time = (int)(items.get(position).getScene().getDuration() * 10) / 10.0f;
        holder.timeView.setText(time + "s");

        // Only the last row hides its divider, so nothing trails the list.
        if (position == items.size() - 1)
            holder.divisionView.setVisibility(View.GONE);
        else
            holder.divisionView.setVisibility(View.VISIBLE);

        holder.itemView.setOnClickListener(v -> onItemClick(position, v));
    }

    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scene, parent, false);
        return new PageViewHolder(view);
    }

    static class PageViewHolder extends RecyclerView.ViewHolder {
        ExtListItemStyle itemBorder;
        ImageView coverView;
        ImageView editView;
        TextView nameView;
        ImageView divisionView;
        TextView codeView;
        TextView timeView;

        PageViewHolder(View view) {
            super(view);
            itemBorder = view.findViewById(R.id.item_border);
            coverView = view.findViewById(R.id.iv_cover);
            editView = view.findViewById(R.id.iv_edit);
            nameView = view.findViewById(R.id.tv_name);
            divisionView = view.findViewById(R.id.img_division);
            codeView = view.findViewById(R.id.tv_code);
            timeView = view.findViewById(R.id.tv_time);
        }
    }
}
