/*
 * Binds a list of SceneDisappearItem entries into rows that show a GIF loaded with Glide, a title,
 * a description and a selection marker, and reports taps on the GIF area through
 * ItemClickListener. Selection is only read from each item here, so whoever handles the click has
 * to change the items and refresh the adapter.
 */
package com.dalmeren.handdraw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ScreenUtils;

import com.bumptech.glide.Glide;
import com.dalmeren.ui.R;

import animationitem.SceneDisappearItem;

import java.util.ArrayList;

public class SceneDisappearAnimationListAdapter extends RecyclerView.Adapter<SceneDisappearAnimationListAdapter.ViewHolder>{

    /**
     * Held by reference, so changes the caller makes to this list show up once the adapter is
     * notified.
     */
    private ArrayList<SceneDisappearItem> items;
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Stays null until setItemClickListener is called, and taps made before then are ignored.
     */
    private ItemClickListener itemClickListener;

    public SceneDisappearAnimationListAdapter(Context context, ArrayList<SceneDisappearItem> items){
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.items = items;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The GIF view's parent must be a RelativeLayout, or this cast fails.
        RelativeLayout.LayoutParams gifLayoutParms = (RelativeLayout.LayoutParams) holder.gifView.getLayoutParams();
        // Only the row at position 1 gets 20 dp margins on its left, top and bottom. Every other
        // row resets them to 0, so a recycled holder does not keep them.
        if(position == 1) {
            int padding = ScreenUtils.dp2px(context,20);
            gifLayoutParms.leftMargin = padding;
            gifLayoutParms.topMargin = padding;
            gifLayoutParms.bottomMargin = padding;
        } else {
            gifLayoutParms.leftMargin =0;
            gifLayoutParms.topMargin = 0;
            gifLayoutParms.bottomMargin = 0;
        }

        // The margins were changed on the existing params object without calling setLayoutParams,
        // so a new layout pass is requested explicitly.
        holder.gifView.requestLayout();
        Glide.with(context).load(items.get(position).getGifUrl()).into(holder.gifView);
        holder.title.setText(items.get(position).getTitle());
        holder.description.setText(items.get(position).getDescription());

        if (items.get(position).isSelected()) {
            holder.selectStateView.setVisibility(View.VISIBLE);
        } else {
            holder.selectStateView.setVisibility(View.GONE);
        }

        // The listener is replaced on each bind and reads getAdapterPosition at click time. It
        // therefore reports the row's current position, or RecyclerView.NO_POSITION if the row has
        // been removed.
        holder.gifContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener == null) {
                    return;
                }
                itemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.gesture_animation_item, parent, false);
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout gifContainer;
        private ImageView gifView;
        private TextView title;
        private TextView description;
        private View selectStateView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            gifContainer = itemView.findViewById(R.id.gif_container);
            gifView = itemView.findViewById(R.id.gif_view);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            selectStateView = itemView.findViewById(R.id.select_state_view);
            // Fixes the GIF container at a 345:108 width-to-height ratio once per holder; the
            // container's parent must be a ConstraintLayout for this cast to work.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) gifContainer.getLayoutParams();
            layoutParams.dimensionRatio = "345:108";
            gifContainer.setLayoutParams(layoutParams);
        }
    }

    public interface  ItemClickListener{
        void onItemClick(int position);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
