/*
 * RecyclerView adapter for a list of AeItem templates. Each row shows a cover loaded by Glide,
 * with a placeholder used while loading and on error, a VIP badge when the item is VIP, and a
 * title tinted with titleColor or black. A tap first goes through the activity's login check and
 * then opens AEffectInfoActivity for the item at the holder's current position. The list changes
 * through addData, replaceAll and clear, each of which sends the matching notify call.
 */
package com.dalmeren.effect.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resource.ResourceUtils;

import com.bumptech.glide.Glide;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.effect.AEffectInfoActivity;
import com.dalmeren.ui.R;
import com.dalmeren.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

import app.model.AeItem;

public class AEffectListAdapter extends RecyclerView.Adapter<AEffectListAdapter.BaseViewHolder> {

    /**
     * Backing list for all rows; it is never reassigned, only cleared and refilled.
     */
    private List<AeItem> dataList = new ArrayList<>();
    private BaseActivity activity;

    private String titleColor;

    public AEffectListAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * position must be between 0 and the current size inclusive, or addAll throws
     * IndexOutOfBoundsException; only the inserted range is notified.
     */
    public void addData(int position, List<AeItem> addList) {
        dataList.addAll(position, addList);
        notifyItemRangeInserted(position, addList.size());
    }


    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * Returns the live backing list, not a copy, and changes made through it are not announced to
     * the RecyclerView.
     */
    public List<AeItem> getItems() {
        return dataList;
    }


    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        holder.bindData(dataList.get(position), position);
        // The click listener is set again on every bind, so it always refers to this adapter's
        // current list.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.checkUserLogin()) {
                    // the bound position goes stale after inserts and removals
                    int current = holder.getAdapterPosition();
                    if (current != RecyclerView.NO_POSITION) {
                        AEffectInfoActivity.launch(activity, dataList.get(current));
                    }
                }
            }
        });
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_aeffect_item, parent, false));
    }


    /**
     * A null or empty argument leaves the adapter empty.
     */
    public void replaceAll(List<AeItem> mList) {
        dataList.clear();
        if (mList != null && mList.size() > 0) {
            dataList.addAll(mList);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    class ListViewHolder extends BaseViewHolder {
        RoundAngleImageView coverView;//封面
        ImageView vipView;//vip
        TextView titleView;//标题

        public ListViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.coverImage);
            vipView = itemView.findViewById(R.id.vipImage);
            titleView = itemView.findViewById(R.id.titleText);
        }

        @Override
        void bindData(Object data, int position) {
            if (data != null) {
                AeItem aeItem = (AeItem) data;
                vipView.setVisibility(aeItem.isVip() ? View.VISIBLE : View.GONE);
                Glide.with(activity)
                        .load(aeItem.getImageUrl())
                        .placeholder(R.drawable.placeholder_default_big)
                        .error(R.drawable.placeholder_default_big)
                        .into(coverView);

                titleView.setText(aeItem.getTitle());

                if (!TextUtils.isEmpty(titleColor)) {
                    titleView.setTextColor(Color.parseColor(titleColor));
                } else {
                    titleView.setTextColor(ResourceUtils.getColor(R.color.black));
                }
            }
        }
    }


    public class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The default does nothing; subclasses bind their own views.
         */
        void bindData(Object data, int position) {
        }
    }

    /**
     * Takes effect at the next bind; rows already on screen keep their color until they are
     * rebound.
     */
    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }
}
