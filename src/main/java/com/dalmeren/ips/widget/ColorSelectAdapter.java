/*
 * Single-choice color palette over the caller's ColorItem list, which is held by reference. The
 * selection lives in each item's selected flag, so the caller's items change too. A tap clears
 * every flag, sets the tapped one, rebinds all rows and passes the color to the listener;
 * selectColor does the same from code. Each row draws a rounded swatch whose outline depends on
 * the selection and on the color.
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

import util.DensityUtil;

import model.ColorItem;

public class ColorSelectAdapter extends RecyclerView.Adapter<ColorSelectAdapter.ItemHoler> implements View.OnClickListener {
    private Context context;
    private List<ColorItem> colors;
    private OnColorSelectedListener listener;

    public ColorSelectAdapter(Context con, List<ColorItem> list) {
        context = con;
        colors = list;
    }

    @Override
    public int getItemCount() {
        // colors must be non-null, because the constructor stores it without a check.
        return colors.size();
    }

    public ColorItem getItem(int pos) {
        return colors.get(pos);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ItemHoler holer, int position) {
        holer.image.setTag(position);
        ColorItem item = getItem(position);
        holer.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (ColorItem it : colors) {
                    it.selected = false;
                }
                item.selected = true;
                notifyDataSetChanged();
                // The listener is called without a null check, so it must be registered through
                // setOnItemClickListener before any tap. The pos argument is always 0, not the
                // tapped position.
                listener.onColorSelected(0,item.color);
            }
        });

        // Reused holders may carry a swatch or selection background from another row, so both are
        // cleared before drawing.
        holer.image. setImageDrawable(null);
        holer.image. setBackground(null);
        // Color 0 (fully transparent) shows the stroke icon instead of a swatch. When selected, it
        // gets a transparent rounded background with a 2dp pink outline.
        if(item.color == 0){
            if(item.selected){
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(Color.TRANSPARENT);
                gd.setCornerRadius(DensityUtil.dp2px(context, 5f));
                gd.setStroke(DensityUtil.dp2px(context, 2f), Color.parseColor("#FD4274"));
                holer.image. setBackground(gd);
            }
            holer.image. setImageResource(R.drawable.ips_ic_stroke_0);
            return;
        }

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(item.color);
        gd.setCornerRadius(DensityUtil.dp2px(context, 5f));
        // Outline order: selected rows get pink; -1 (opaque white as an ARGB int) gets a grey
        // outline; any other color is outlined in itself, so the swatch looks borderless.
        if (item.selected) {
            gd.setStroke(DensityUtil.dp2px(context, 2f), Color.parseColor("#FD4274"));
        } else if (item.color == -1){
            gd.setStroke(DensityUtil.dp2px(context, 2f), Color.parseColor("#B2BBC2"));
        } else{
            gd.setStroke(DensityUtil.dp2px(context, 2f), item.color);
        }
        holer.image. setImageDrawable(gd);
    }

    @NonNull
    @Override
    public ItemHoler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ips_item_color_select, parent, false);
        view.setOnClickListener(this);
        return new ItemHoler(view);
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

    public void selectColor(int position) {
        if(position == -1){ // -1 clears every selection without notifying the listener
            for (int i=0; i<colors.size(); i++) {
                ColorItem ci = colors.get(i);
                ci.selected = false;
            }
            notifyDataSetChanged();
            return;
        }
        // Sets exactly one flag when position is in range. If position is at or past the end,
        // every flag is cleared and colors.get(position) below then throws, so callers must pass
        // -1 or a valid index.
        for (int i=0; i<colors.size(); i++) {
            ColorItem ci = colors.get(i);
            if(i == position){
                ci.selected = true;
            } else {
                ci.selected = false;
            }
        }
        notifyDataSetChanged();
        // Like a tap, this reports the color with pos 0 and needs a registered listener.
        listener.onColorSelected(0,colors.get(position).color);
    }

    public void setOnItemClickListener (OnColorSelectedListener l){
        listener = l;
    }

    public interface OnColorSelectedListener{
        void onColorSelected(int pos, int color);
    }
}
