/*
 * Shows a list of adjustable parameters, each row holding a title and a slider, and writes slider
 * moves back into the AdjustMenu objects. A menu with a range array gets a stepped DragSeekBar
 * whose progress is an index into that array, and a menu without one gets an ExtSeekBar2 whose
 * progress is the value scaled by the bar's maximum. getItemViewType picks the kind,
 * onCreateViewHolder shows only the matching bar, and onBindViewHolder fills that bar and attaches
 * its listener. The listener hears every user move with end false, then once more with end true
 * when the finger lifts.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.AdjustMenu;
import com.pelvovik.ui.DragSeekBar;
import com.pelvovik.ui.ExtSeekBar2;

import java.util.ArrayList;

public class AdjustAdapter extends BaseRVAdapter<AdjustAdapter.AdjustViewHolder> {

    /**
     * The adapter keeps its own list; setMenus copies the given items into it rather than holding
     * the caller's list.
     */
    private final ArrayList<AdjustMenu> menuList = new ArrayList<>();
    private final OnParamChangeListener paramListener;

    public AdjustAdapter(OnParamChangeListener listener) {
        this.paramListener = listener;
    }

    @Override
    public int getItemCount() {
        return menuList.size();
    }

    /**
     * 1: 分档参数 (DragSeekBar)；0: 连续参数 (ExtSeekBar2)
     */
    @Override
    public int getItemViewType(int position) {
        AdjustMenu menu = menuList.get(position);
        int[] range = menu.getParamRangList();
        // The value 1 must match the check in onCreateViewHolder; any other value there would show
        // the continuous bar.
        if (range != null)
            return 1;
        return 0;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setMenus(ArrayList<AdjustMenu> list) {
        menuList.clear();
        menuList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Upper-cases only the first character, so "brightness" becomes "Brightness" and "a" becomes
     * "A"; null or empty text comes back unchanged.
     */
    private String capitalize(String source) {
        if (!TextUtils.isEmpty(source)) {
            if (source.length() > 1) {
                String preString = source.substring(0, 1);
                String nameString = source.substring(1);
                preString = preString.toUpperCase();
                return preString + nameString;
            }
            return source.toUpperCase();
        }
        return source;
    }

    @Override
    public void onBindViewHolder(@NonNull AdjustViewHolder holder, int position) {
        AdjustMenu menu = menuList.get(position);
        holder.nameView.setText(capitalize(menu.getTitle()));

        int[] paramRangList = menu.getParamRangList();
        if (paramRangList != null) {
            // Steps run from 0 to length-1, so a range of five entries gives max 4, and the stored
            // value is read as a step index: 2.0 puts the thumb on the third step.
            holder.dragSeekBar.setMax(paramRangList.length - 1);
            holder.dragSeekBar.setProgress((int) menu.getValue());

            // A new listener is set on each bind because holders are recycled; it captures the
            // menu of this position, so moves never write into the menu of a row the holder showed
            // before.
            holder.dragSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        menu.setValue(1.0f * progress);
                        paramListener.onParamChanged(menu, false);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Sent on release without a fromUser check; the value reported is the one
                    // stored by the last move.
                    paramListener.onParamChanged(menu, true);
                }
            });
        } else {
            // The continuous value is a fraction of the bar's maximum: with a max of 100, 0.357
            // gives progress 35 after the cast truncates, and dragging to 70 stores 0.7.
            holder.seekBar.setProgress((int) (menu.getValue() * holder.seekBar.getMax()));
            holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        menu.setValue(1.0f * progress / seekBar.getMax());
                        paramListener.onParamChanged(menu, false);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    paramListener.onParamChanged(menu, true);
                }
            });
        }
    }

    @NonNull
    @Override
    public AdjustViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adjust, parent, false);
        AdjustViewHolder holder = new AdjustViewHolder(view);
        if (viewType == 1) {
            holder.dragSeekBar.setVisibility(View.VISIBLE);
            holder.seekBar.setVisibility(View.GONE);
        } else {
            holder.dragSeekBar.setVisibility(View.GONE);
            holder.seekBar.setVisibility(View.VISIBLE);
        }
        return holder;
    }

    static class AdjustViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ExtSeekBar2 seekBar;
        DragSeekBar dragSeekBar;

        AdjustViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            seekBar = itemView.findViewById(R.id.seekBar);
            dragSeekBar = itemView.findViewById(R.id.dragSeekbar);
            // Runs once per holder, so each continuous bar has this proportion set before its
            // first bind.
            seekBar.setProportion(100);
        }
    }

    public interface OnParamChangeListener {
        /**
         * end is false for each change during a drag and true when the touch stops.
         */
        void onParamChanged(AdjustMenu menu, boolean end);
    }
}
