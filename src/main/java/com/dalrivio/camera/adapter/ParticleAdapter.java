/*
 * Lists particle effects as cover images with hidden captions, marking the selected one as
 * checked. Each row view carries its click listener as a tag, and onBindViewHolder updates that
 * listener's position. A tap on a different row moves the selection, redraws the list and reports
 * the position and the ParticleInfo to the inherited listener.
 */
package com.dalrivio.camera.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseRVAdapter;
import com.dalrivio.camera.model.ParticleInfo;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import app.imageloader2.ImageLoader2;
import com.dalrivio.publik.ui.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 动效/粒子
 */
public class ParticleAdapter extends BaseRVAdapter<ParticleAdapter.ParticleViewHolder> {
    private LayoutInflater inflater;
    /**
     * setParticles stores the caller's list itself rather than a copy, so later changes to that
     * list show up here. It must not be null, because getItemCount calls size on it.
     */
    private List<ParticleInfo> particles;
    private final RequestManager requestManager;

    public ParticleAdapter(RequestManager requestManager) {
        this.requestManager = requestManager;
        particles = new ArrayList<>();
    }

    private ParticleInfo getParticle(int position) {
        return particles.get(position);
    }

    @Override
    public int getItemCount() {
        return particles.size();
    }

    @Override
    public void onBindViewHolder(ParticleViewHolder holder, final int pos) {
        ((ParticleClickListener) holder.itemView.getTag()).setPosition(pos);
        ParticleInfo info = getParticle(pos);
        holder.nameView.setText(info.getName());
        ImageLoader2.loadImage(requestManager, holder.coverView, info.getCover());
        holder.downIcon.setVisibility(View.GONE);
        // Only the cover's checked state marks the selection. The download icon is hidden on every
        // bind.
        holder.coverView.setChecked(selectedPosition == pos);
    }

    @Override
    public ParticleViewHolder onCreateViewHolder(ViewGroup parent, final int type) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View view = inflater.inflate(R.layout.vecamera_fresco_list_item, parent, false);
        ParticleClickListener listener = new ParticleClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new ParticleViewHolder(view);
    }

    /**
     * Replaces the list reference and selection, then redraws everything. Passing -1 as the
     * position leaves no row checked, as clearChecked does.
     */
    public void setParticles(List<ParticleInfo> particles, int position) {
        this.particles = particles;
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /** No effect is chosen any more. */
    public void clearChecked() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    class ParticleViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ExtRoundRectSimpleDraweeView coverView;
        RoundProgressBar progressBar;
        View progressLayout;
        View downIcon;

        ParticleViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvItemCaption);
            // Captions are hidden once, when the holder is created, and no bind shows them again.
            nameView.setVisibility(View.GONE);
            coverView = (ExtRoundRectSimpleDraweeView) itemView.findViewById(R.id.ivItemImage2);
            progressBar = (RoundProgressBar) itemView.findViewById(R.id.progressBar);
            progressLayout = itemView.findViewById(R.id.progressLayout);
            downIcon = itemView.findViewById(R.id.ivDown);
        }
    }

    class ParticleClickListener extends BaseRVAdapter<ParticleViewHolder>.ItemClickListener {
        @Override
        public void onClick(View view) {
            // Tapping the selected row again does nothing and sends no event. Any other tap
            // redraws the whole list so that the previous row loses its check.
            if (selectedPosition != position) {
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onValue(position, getParticle(position));
                }
            }
        }
    }
}
