/*
 * Shows animation choices as a grid of rounded thumbnails, with a focused background on items
 * whose selected flag is set. One RequestOptions object, built in the constructor, is applied to
 * every Glide load. It gives 5-pixel corners, a default placeholder while loading and on error, no
 * disk caching, and a fixed 90 by 90 target size. Taps send the bound position and item to the
 * listener from setItemClickListener. Selection flags live in the items, and the caller changes
 * them.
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

import app.editor.model.IconTextItem;

public class OpenAnimationAdapter extends RecyclerView.Adapter<OpenAnimationAdapter.AnimationViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private RequestOptions options;
    private List<IconTextItem> animations;

    private ItemClickListener listener;

    public OpenAnimationAdapter(Context context, List<IconTextItem> animations){
        this.context = context;
        this.animations = animations;

        inflater = LayoutInflater.from(context);
        new RequestOptions();
        // Built once and reused for every bind. override(90, 90) makes Glide decode each image at
        // 90x90 pixels whatever the ImageView's measured size. DiskCacheStrategy.NONE makes each
        // bind decode from the source again instead of from Glide's disk cache.
        options = RequestOptions.bitmapTransform(new RoundedCorners(5))
                .placeholder(R.drawable.placeholder_default_big)
                .error(R.drawable.placeholder_default_big)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .override(90, 90);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero cells.
        return animations == null ? 0 : animations.size();
    }

    @NonNull
    @Override
    public AnimationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate( R.layout.layout_setting_grid1, parent, false);
        return new AnimationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AnimationViewHolder holder, final int position) {
        final IconTextItem animation = animations.get(position);

        com.bumptech.glide.Glide.with(context).load(animation.getIconResId()).apply(options).into(holder.imageView);
        // Both branches set a background, so a recycled cell never keeps the previous item's
        // focus.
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
    }

    class AnimationViewHolder extends RecyclerView.ViewHolder{
        View rootView;
        ImageView imageView;

        public AnimationViewHolder(@NonNull View itemView) {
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
        // Item IDs are the positions themselves and are not tied to the animation items.
        return position;
    }
}
