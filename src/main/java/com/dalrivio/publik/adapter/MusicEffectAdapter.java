/*
 * Shows effect names as a single-choice list. Each row's click listener is created with its view
 * and stored as the view's tag, so binding only updates that listener's position. The checked row
 * gets the selected background and text colours, and a click reports the position and EffectInfo2
 * to onItemClickListener.
 */
package com.dalrivio.publik.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.R;
import com.dalrivio.publik.model.EffectInfo2;
import com.pelvovik.ui.ExtListItemStyle;

import java.util.List;

public class MusicEffectAdapter extends BaseRVAdapter<MusicEffectAdapter.EffectViewHolder> {
    private List<EffectInfo2> items;

    private LayoutInflater inflater;
    private int selectedColor, selectedTextColor;
    private int normalColor, normalTextColor;

    public EffectInfo2 getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int pos) {
        // The tag is set in onCreateViewHolder; updating its position makes a recycled view report
        // the row it now shows.
        EffectClickListener ecl = (EffectClickListener) holder.itemView.getTag();
        ecl.setPosition(pos);

        EffectInfo2 info = getItem(pos);
        holder.nameText.setText(info.getName());
        // Selection state and colours are set on every bind, so recycled views never keep another
        // row's highlight.
        holder.borderView.setSelected(checkedPosition == pos);
        if (checkedPosition == pos) {
            holder.borderView.setBackColor(selectedColor);
            holder.nameText.setTextColor(selectedTextColor);
        } else {
            holder.borderView.setBackColor(normalColor);
            holder.nameText.setTextColor(normalTextColor);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One layout for every row.
        return 0;
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.vepub_item_music_effect_layout, parent, false);
        EffectClickListener ecl = new EffectClickListener();

        v.setOnClickListener(ecl);
        v.setTag(ecl);
        return new EffectViewHolder(v);
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ExtListItemStyle borderView;

        EffectViewHolder(View v) {
            super(v);
            nameText = findView(v, R.id.tv_name);
            borderView = findView(v, R.id.item_border);
        }
    }

    /**
     * A click on the checked row does nothing unless repeatClickEnabled is set; otherwise the row
     * becomes checked, all rows are repainted and the listener is told.
     */
    class EffectClickListener extends ItemClickHolder {

        @Override
        public void onClick(View v) {
            // Logs position and the repeat flag at error level on every click.
            Log.e(MusicEffectAdapter.this.TAG, "onClick: " + position + " >" + repeatClickEnabled);
            if (checkedPosition != position || repeatClickEnabled) {
                checkedPosition = position;
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, items.get(position));
                }
            }
        }
    }
}
