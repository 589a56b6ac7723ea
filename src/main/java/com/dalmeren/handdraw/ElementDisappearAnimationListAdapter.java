/*
 * RecyclerView adapter for ElementDisappearItem entries, using the same row layout as the appear
 * list. Binding loads the gif with Glide, sets the title and description text, and toggles the
 * selection marker from isSelected. Taps on the gif container are passed to an optional
 * DisappearItemClickListener. The items list is used by reference, so changes made by the caller
 * appear once this adapter is notified.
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

import com.bumptech.glide.Glide;
import com.dalmeren.ui.R;

import animationitem.ElementDisappearItem;

import java.util.ArrayList;

public class ElementDisappearAnimationListAdapter extends  RecyclerView.Adapter<ElementDisappearAnimationListAdapter.ViewHolder> {

    /**
     * Held by reference: the size and each bound row come straight from the caller's list.
     */
    private ArrayList<ElementDisappearItem> items;
    private Context context;
    private LayoutInflater inflater;

    public ElementDisappearAnimationListAdapter(Context context, ArrayList<ElementDisappearItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated unattached; RecyclerView adds it to the parent.
        View itemView = inflater.inflate(R.layout.gesture_animation_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 绑定View的数据源
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        Glide.with(context).load(items.get(position).getGif()).into(holder.gifView);
        holder.titleView.setText(items.get(position).getTitle());
        holder.descriptionView.setText(items.get(position).getDescription());
        // Visibility is set in both cases, because a recycled holder may still show the previous
        // item's selection marker.
        if(items.get(position).isSelected()) {
            holder.selectStateView.setVisibility(View.VISIBLE);
        } else {
            holder.selectStateView.setVisibility(View.GONE);
        }

        // 添加item点击事件
        holder.gifContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 如果某个item点击事件被触发，那么在接口展示自定义点击处理函数，函数中具有该item的position参数
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    };

    //######ViewHolder######
    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout gifContainer;
        private ImageView gifView;
        private TextView titleView;
        private TextView descriptionView;
        private View selectStateView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            gifContainer = (RelativeLayout) itemView.findViewById(R.id.gif_container);
            gifView = (ImageView) itemView.findViewById(R.id.gif_view);
            titleView = (TextView) itemView.findViewById(R.id.title);
            descriptionView = (TextView) itemView.findViewById(R.id.description);
            selectStateView = itemView.findViewById(R.id.select_state_view);

            // The row's gif_container must sit directly in a ConstraintLayout for this cast to
            // work. "345:108" is width:height, so a width of 690 gives a height of 216.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) gifContainer.getLayoutParams();
            layoutParams.dimensionRatio = "345:108";
            gifContainer.setLayoutParams(layoutParams);
        }
    }

    //######Item点击自定义事件######
    private DisappearItemClickListener itemClickListener;
    //创建自定义item点击事件接口
    public interface DisappearItemClickListener {
        /**
         * The position may be RecyclerView.NO_POSITION (-1) if the row was detached before the
         * click.
         */
        public void onItemClick(int position);
    }
    //创建自定义item接口函数
    public void setItemClickListener(DisappearItemClickListener clickListener) {
        // null disables click reporting.
        this.itemClickListener = clickListener;
    }
}
