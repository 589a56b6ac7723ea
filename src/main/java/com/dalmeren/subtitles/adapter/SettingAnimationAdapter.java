/*
 * Shows AnimationItem entries as a grid of rounded 90x90 thumbnails. The item whose selected flag
 * is set gets a focused background. A RequestOptions built once in the constructor gives every
 * load 5-pixel corners, a placeholder during loading and on errors, and no disk cache. Taps pass
 * the bound position and item to the listener from setItemClickListener. The adapter reads the
 * selection flags but never writes them, so the caller updates the items and refreshes the grid.
 */
package com.dalmeren.subtitles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.List;

import app.editor.model.AnimationItem;

public class SettingAnimationAdapter extends RecyclerView.Adapter<SettingAnimationAdapter.SettingAnimationViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private RequestOptions options;
    private List<AnimationItem> animations;

    private ItemClickListener listener;

    public SettingAnimationAdapter(Context context, List<AnimationItem> animations){
        this.context = context;
        this.animations = animations;

        inflater = LayoutInflater.from(context);
        new RequestOptions();
        // override(90, 90) fixes the decoded size at 90x90 pixels, so each thumbnail costs the
        // same memory whatever the cell size. With disk caching off, every bind decodes from the
        // source again.
        options = RequestOptions.bitmapTransform(new RoundedCorners(5))
                .placeholder(R.drawable.placeholder_default_big)
                .error(R.drawable.placeholder_default_big)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .override(90, 90);
    }

    @Override
    public int getItemCount() {
        // A null list means zero cells, so onBindViewHolder is never reached with it.
        return animations == null ? 0 : animations.size();
    }

    @NonNull
    @Override
    public SettingAnimationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate( R.layout.layout_setting_grid1, parent, false);
        return new SettingAnimationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SettingAnimationViewHolder holder, final int position) {
        final AnimationItem animation = animations.get(position);

        // Every bind sets one of the two backgrounds, which clears any focus a recycled cell
        // carried from an earlier item.
        if(animation.isSelected()){
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_gray_focus);
        } else {
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_gray);
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(position, animation);
                }
            }
        });

        // Glide replaces any load still pending on this ImageView from an earlier bind, so a
        // recycled cell ends up showing this item's thumbnail.
        com.bumptech.glide.Glide.with(context).load(animation.getIconResId()).apply(options).into(holder.imageView);
    }

    class SettingAnimationViewHolder extends RecyclerView.ViewHolder{
        View rootView;
        ImageView imageView;

        public SettingAnimationViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }

    public void setItemClickListener(ItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
