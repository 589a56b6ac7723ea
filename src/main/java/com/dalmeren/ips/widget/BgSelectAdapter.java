/*
 * Lists background choices held as WSCutoutBgInfoDetail items. Each row's image shows a fixed
 * icon, a solid color or a remote rounded thumbnail, depending on the item's btn value. A tap on
 * the image reports the item to the registered OnBgSelectedListener. setData stores the caller's
 * list reference, and while no list is set the adapter shows zero rows.
 */
package com.dalmeren.ips.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.ips.model.WSCutoutBgInfo;
import com.dalmeren.ui.R;

import java.util.List;

import app.context.AppContext;
import util.DensityUtil;

public class BgSelectAdapter extends RecyclerView.Adapter<BgSelectAdapter.ItemHoler> implements View.OnClickListener {
    private Context context;

    /**
     * Held by reference, not copied. Edits to the caller's list show up after the next notify.
     */
    private List<WSCutoutBgInfo.WSCutoutBgInfoDetail> cutoutBgs;

    private OnBgSelectedListener listener;

    public BgSelectAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if(cutoutBgs == null) {
            return 0;
        }
        return cutoutBgs.size();
    }

    /**
     * Has no null or range check, so call it only while the list is set and pos is below
     * getItemCount().
     */
    public WSCutoutBgInfo.WSCutoutBgInfoDetail getItem(int pos) {
        return cutoutBgs.get(pos);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ItemHoler holer, int position) {
        WSCutoutBgInfo.WSCutoutBgInfoDetail bgInfo = getItem(position);
        // The listener field is read at click time, so a listener registered after binding still
        // receives taps. A null listener makes the tap do nothing.
        holer.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onBgSelected(bgInfo);
                }
            }
        });

        // Holders are reused, so this cancels any pending Glide load and restores the image and
        // background captured at creation. Without it, a slow thumbnail for an earlier row, or a
        // previous solid color, could appear on this row.
        Glide.with(AppContext.get()).clear(holer.image);
        holer.image.setImageDrawable(null);
        holer.image.setBackground(holer.defaultBg);
        // btn selects the look: 1 shows the stroke icon, 2 the custom-image icon, 3 a solid color,
        // and any other value loads smallCover as a thumbnail.
        if(bgInfo.btn == 1) {
            holer.image.setImageResource(R.drawable.ips_ic_stroke_0);
        } else if(bgInfo.btn == 2) { //自定义背景图
            holer.image.setImageResource(R.drawable.ips_ic_msk_zdy_nor);
        } else if(bgInfo.btn == 3) { // 颜色背景
            // A color row replaces the default background with the item's color and leaves the
            // image empty.
            holer.image.setBackgroundColor(bgInfo.color);
        } else {
            String thumbnail = bgInfo.smallCover;
            // The corner radius is 10dp converted to pixels, and the image is centre-cropped.
            Glide.with(AppContext.get()).load(thumbnail).
                    apply(RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dp2px(context, 10.0f)))
                            .centerCrop()
                    ).into(holer.image);
        }
    }

    @NonNull
    @Override
    public ItemHoler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ips_item_bg_select, parent, false);
        // The row-level click handler below is empty. Selection happens only through the image's
        // own listener set in onBindViewHolder.
        view.setOnClickListener(this);
        return new ItemHoler(view);
    }

    @Override
    public void onClick(View view) {

    }

    public static class ItemHoler extends RecyclerView.ViewHolder {
        ImageView image;
        Drawable defaultBg;

        public ItemHoler(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item);
            // Captured once from the inflated layout so each bind can put it back after a color
            // row has replaced it.
            defaultBg = image.getBackground();
        }
    }

    public void setData(List<WSCutoutBgInfo.WSCutoutBgInfoDetail> cutoutBgs) {
        this.cutoutBgs = cutoutBgs;
        notifyDataSetChanged();
    }

    public void setOnBgSelectedListener (OnBgSelectedListener l){
        listener = l;
    }

    public interface OnBgSelectedListener{
        void onBgSelected(WSCutoutBgInfo.WSCutoutBgInfoDetail bgInfo);
    }
}
