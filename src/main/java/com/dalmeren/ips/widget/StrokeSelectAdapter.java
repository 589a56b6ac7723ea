/*
 * Single-choice list of stroke styles over the caller's StrokeItem list, which is held by
 * reference. Each row shows the item's icon over a rounded background with a 2dp outline, pink
 * when selected and transparent otherwise. A tap, or a call to selectStroke, marks exactly one
 * item selected, rebinds every row and reports that item to the listener.
 */
package com.dalmeren.ips.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.ui.R;

import java.util.List;

import model.StrokeItem;

import util.DensityUtil;

public class StrokeSelectAdapter extends RecyclerView.Adapter<StrokeSelectAdapter.ItemHoler> implements View.OnClickListener {
    private Context context;
    private List<StrokeItem> strokes;
    private OnStrokeSelectedListener listener;

    public StrokeSelectAdapter(Context con, List<StrokeItem> list) {
        context = con;
        strokes = list;
    }

    @Override
    public int getItemCount() {
        return strokes.size();
    }

    public StrokeItem getItem(int pos) {
        return strokes.get(pos);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ItemHoler holer, int position) {
        holer.image.setTag(position);
        StrokeItem item = getItem(position);
        holer.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (StrokeItem it : strokes) {
                    it.selected = false;
                }
                item.selected = true;
                notifyDataSetChanged();
                // The listener is called without a null check, so setOnItemClickListener must be
                // called before the first tap.
                listener.onStrokeSelected(item);
            }
        });
        // iconRes must be a valid drawable resource id, because it is resolved directly through
        // the Context.
        holer.image.setImageDrawable(context.getDrawable(item.iconRes));

        // A new drawable is built on each bind with an 8dp corner radius. The unselected state
        // keeps the same 2dp stroke width but in transparent.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.TRANSPARENT);
        gd.setCornerRadius(DensityUtil.dp2px(context, 8f));
        if (item.selected) {
            gd.setStroke(DensityUtil.dp2px(context, 2f), Color.parseColor("#FD4274"));
        } else {
            gd.setStroke(DensityUtil.dp2px(context, 2f), Color.TRANSPARENT);
        }
        holer.image.setBackground(gd);
    }

    @NonNull
    @Override
    public StrokeSelectAdapter.ItemHoler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ips_item_stroke_select, parent, false);
        view.setOnClickListener(this);
        return new StrokeSelectAdapter.ItemHoler(view);
    }

    @Override
    public void onClick(View view) {

    }

    public static class ItemHoler extends RecyclerView.ViewHolder {
        ImageView image;

        public ItemHoler(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item);
        }
    }

    /**
     * There is no special -1 case here. Any out-of-range position, -1 included, clears every flag
     * and then makes strokes.get(position) below throw.
     */
    public void selectStroke(int position) {
        for (int i = 0; i < strokes.size(); i++) {
            StrokeItem ci = strokes.get(i);
            if (i == position) {
                ci.selected = true;
            } else {
                ci.selected = false;
            }
        }
        notifyDataSetChanged();
        // Reports the selection just like a tap does, so a listener must already be registered.
        listener.onStrokeSelected(strokes.get(position));
    }

    public void setOnItemClickListener(OnStrokeSelectedListener l) {
        listener = l;
    }

    public interface OnStrokeSelectedListener {
        void onStrokeSelected(StrokeItem item);
    }
}
