/*
 * Binds each AV to a cover cell. The video path is loaded as a centre-cropped thumbnail, the cell
 * border turns red for entries flagged isClip, and a label shows the duration.
 */
package com.dalmeren.dissolvekge.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.ui.R;
import com.dalmeren.util.CommUtil;

import java.util.List;

public class CoverImageAdapter extends BaseQuickAdapter<AV, BaseViewHolder> {
    public CoverImageAdapter(@Nullable List<AV> data) {
        super(R.layout.layout_cover_image,data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, AV item) {
        Glide.with(getContext()).load(item.getVideoPath()).dontTransform().dontAnimate().centerCrop().into((ImageView) helper.getView(R.id.imageView));
        helper.getView(R.id.rootView).setBackgroundResource(item.isClip ? R.drawable.shape_corner_red : R.drawable.view_selector);
        TextView timeTv = helper.getView(R.id.timeTv);
        // getDuration is divided by 1000 before formatting, so 65000 becomes
        // convertSecondsToTime(65); any remainder below 1000 is dropped.
        timeTv.setText(CommUtil.convertSecondsToTime(item.getDuration() / 1000L));
    }
}
