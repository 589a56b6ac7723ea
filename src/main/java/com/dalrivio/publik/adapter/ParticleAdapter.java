/*
 * Shows particle covers as a single-choice grid. Each row's click listener is stored as its view's
 * tag and gets its position on bind. A click on an unchecked row checks it, repaints all rows and
 * reports the position and ParticleInfo. The caption and download indicator are hidden on every
 * row.
 */
package com.dalrivio.publik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.dalrivio.publik.R;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.publik.ui.RoundProgressBar;
import com.dalrivio.publik.utils.TimeUtils;

import java.util.List;

import app.imageloader2.ImageLoader2;

public class ParticleAdapter extends BaseRVAdapter<ParticleAdapter.ParticleViewHolder> {
    private List<ParticleInfo> items;
    private RequestManager imageLoader;
    private LayoutInflater inflater;

    private ParticleInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ParticleViewHolder holder, int pos) {
        // The tag set in onCreateViewHolder; updating its position keeps recycled views reporting
        // the right row.
        ParticleClickListener ecl = (ParticleClickListener) holder.itemView.getTag();
        ecl.setPosition(pos);
        ParticleInfo info = getItem(pos);
        holder.nameView.setText(info.getName());
        ImageLoader2.loadImage(imageLoader, holder.coverView, info.getCover());
        // The download indicator is hidden on every bind, whatever the item.
        holder.downView.setVisibility(View.GONE);
        // The checked look follows checkedPosition, which the click listener updates.
        holder.coverView.setChecked(checkedPosition == pos);
    }

    @Override
    public ParticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created on the first call from the parent's context and reused
        // afterwards.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View v = inflater.inflate(R.layout.vepub_fresco_list_item, parent, false);
        ParticleClickListener ecl = new ParticleClickListener();

        v.setOnClickListener(ecl);
        v.setTag(ecl);
        return new ParticleViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    class ParticleViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        View downView, progressLayout;
        ExtRoundRectSimpleDraweeView coverView;
        RoundProgressBar progressBar;

        ParticleViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.tvItemCaption);
            // The caption view is hidden when the holder is built, though onBindViewHolder still
            // sets its text.
            nameView.setVisibility(View.GONE);
            coverView = v.findViewById(R.id.ivItemImage2);
            progressBar = TimeUtils.findView(v, R.id.progressBar);
            progressLayout = v.findViewById(R.id.progressLayout);
            downView = v.findViewById(R.id.ivDown);
        }
    }

    class ParticleClickListener extends ItemClickHolder {

        @Override
        public void onClick(View v) {
            // A click on the already checked row is ignored, so the listener is not called twice
            // for the same choice.
            if (checkedPosition != position) {
                checkedPosition = position;
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, getItem(position));
                }
            }
        }
    }
}
