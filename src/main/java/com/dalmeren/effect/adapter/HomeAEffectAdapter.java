/*
 * Adapter for AeItem templates that sizes every tile to half the screen width less a margin, with
 * a 720:1280 shape, computed once in the constructor. loadData fetches a list for a keyword
 * through ResourceRequest; a non-null page replaces the rows through setData and replaceAll, and a
 * missing page shows a toast. Rows bind the same way as a plain list: a VIP badge, a Glide cover
 * with a placeholder, and a title tinted with titleColor or black. A tap that passes the login
 * check opens AEffectInfoActivity for the holder's current position.
 */
package com.dalmeren.effect.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import utils.PermissionUtils;
import app.resource.ResourceUtils;

import com.bumptech.glide.Glide;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.effect.AEffectInfoActivity;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.ui.R;
import com.dalmeren.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

import app.model.AeItem;
import aeffect.AeffectListResult;
import aeffect.EffectPage;

@Keep
public class HomeAEffectAdapter extends RecyclerView.Adapter<HomeAEffectAdapter.BaseViewHolder> {

    private List<AeItem> dataList = new ArrayList<>();
    private BaseActivity activity;

    /**
     * Tile size in pixels, fixed at construction from the screen width at that moment.
     */
    private int imgWidth;
    private int imgHeight;

    private String titleColor;

    public HomeAEffectAdapter(BaseActivity activity) {
        this.activity = activity;
        // Example: with a 1080 px screen and dpToPx returning 60 for 20.0f, the width is (1080 -
        // 60) / 2 = 510. The height is 510 * 1280 / 720 = 906.67, which the cast truncates to 906.
        imgWidth = (PermissionUtils.getScreenWidth(activity) - PermissionUtils.dpToPx(activity, 20.0f)) / 2;
        imgHeight = (int) (imgWidth * 1280.0f / 720.0f);
    }


    private void doGetAeffectListRequest(String keyWord) {
        // A null or empty keyword becomes the empty string before the request.
        if (TextUtils.isEmpty(keyWord)) {
            keyWord = "";
        }
        ObservableDecorator.decorateRx2(ResourceRequest.get().getAeffectList(keyWord, 0, true))
                .subscribe(new ApiObserver<AeffectListResult>() {
                    @Override
                    public void onResult(AeffectListResult resTypeResult) {
                        // A result without a page shows the toast; a page whose content is null
                        // leaves the current rows as they were.
                        EffectPage data = resTypeResult.getData();
                        if (data != null) {
                            setData(data.getContent());
                        } else {
                            activity.showToast("没查询到结果~");
                        }
                    }

                    @Override
                    public void onError(Throwable th) {
                        th.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Ignores null so that a missing content list does not wipe the rows.
     */
    private void setData(List<AeItem> list) {
        if (null != list) {
            replaceAll(list);
        }
    }

    /**
     * position must be between 0 and the current size inclusive, or addAll throws; only the
     * inserted range is notified.
     */
    public void addData(int position, List<AeItem> addList) {
        dataList.addAll(position, addList);
        notifyItemRangeInserted(position, addList.size());
    }


    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }


    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        holder.bindData(dataList.get(position), position);
        // The listener is reset on each bind and reads the holder's adapter position at tap time
        // rather than the bound index.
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
        View itemView = LayoutInflater.from(activity).inflate(R.layout.layout_aeffect_home_item, parent, false);
        // Inflating with the parent and attachToRoot false gives the view layout params from that
        // parent, so getLayoutParams is not null here. Overriding width and height makes every
        // tile the size computed in the constructor.
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = imgWidth;
        layoutParams.height = imgHeight;
        itemView.setLayoutParams(layoutParams);
        return new HomeViewHolder(itemView);
    }


    class HomeViewHolder extends BaseViewHolder {
        RoundAngleImageView coverView;//封面
        ImageView vipView;//vip
        TextView titleView;//标题

        public HomeViewHolder(View itemView) {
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

    /**
     * Public entry for a keyword search; each call starts a new request, and whichever response
     * arrives last sets the rows.
     */
    public void loadData(String keyWord){
        doGetAeffectListRequest(keyWord);
    }

    /**
     * position must be a valid index, or remove throws; only that row is notified, and later rows
     * move back by one index.
     */
    public void removeData(int position) {
        dataList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * A null or empty argument leaves the adapter empty; the whole list is notified as changed.
     */
    public void replaceAll(List<AeItem> mList) {
        dataList.clear();
        if (mList != null && mList.size() > 0) {
            dataList.addAll(mList);
        }
        notifyDataSetChanged();
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        void bindData(Object data, int position) {
        }
    }

    /**
     * Takes effect at the next bind; tiles already on screen keep their color until they are
     * rebound.
     */
    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

}
