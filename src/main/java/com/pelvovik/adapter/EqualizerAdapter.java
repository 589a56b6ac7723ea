/*
 * Shows ten equalizer bands, one vertical seek bar each, and writes slider moves straight into the
 * shared EqualizerItem array. Gain runs from 0 to 20 and maps to the bar's 0 to 100 progress. Each
 * bar gets a BandSlideListener bound to its band index, which updates that band's gain, rebinds
 * the row and forwards the event to the optional BandChangeListener.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.equalizer.EqualizerItem;
import com.pelvovik.ui.VerticalSeekBar;

public class EqualizerAdapter extends BaseRVAdapter<EqualizerAdapter.BandViewHolder> {

    /**
     * Fixed at ten slots; binding reads every slot, so all ten must be filled through setItems
     * first.
     */
    private final EqualizerItem[] items = new EqualizerItem[10];

    @Override
    public int getItemCount() {
        return items.length;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(EqualizerItem[] items) {
        if (null != items) {
            if (items.length == this.items.length) {
                System.arraycopy(items, 0, this.items, 0, this.items.length);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own array, so changes made through it affect what is bound next.
     */
    public EqualizerItem[] getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull BandViewHolder holder, int position) {
        EqualizerItem item = items[position];
        //频率单位换算
        int frequency = item.getFrequency();
        String freqDisplay = String.valueOf(frequency);
        // Integer division drops the fraction: 500 shows "500", while both 1000 and 1500 show
        // "1k".
        if (frequency >= 1000) {
            freqDisplay = (frequency / 1000) + "k";
        }

        holder.nameView.setText(freqDisplay);
        holder.valueView.setText(String.valueOf(item.getGain()));
        // Maps gain to percent: gain 7 gives 7 / 20 * 100 = 35.
        holder.seekBar.setProgress((item.getGain() / (float) 20) * 100);

        holder.seekBar.setOnSlideChangeListener(new BandSlideListener(position));
    }

    @NonNull
    @Override
    public BandViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_equalizer, parent, false);
        return new BandViewHolder(view);
    }

    static class BandViewHolder extends RecyclerView.ViewHolder {

        VerticalSeekBar seekBar;
        TextView nameView;
        TextView valueView;

        BandViewHolder(@NonNull View itemView) {
            super(itemView);
            seekBar = itemView.findViewById(R.id.seekBar);
            nameView = itemView.findViewById(R.id.tvName);
            valueView = itemView.findViewById(R.id.tvValue);
        }
    }

    /**
     * Converts progress back to gain by truncation: progress 63 gives 0.63 * 20 = 12.6, stored as
     * 12.
     */
    public class BandSlideListener implements VerticalSeekBar.SlideChangeListener {

        private final int bandIndex;

        public BandSlideListener(int bandIndex) {
            this.bandIndex = bandIndex;
        }

        @Override
        public void onProgress(VerticalSeekBar seekBar, float progress) {
            items[bandIndex].setGain((int) ((progress / 100F) * 20));
            notifyItemChanged(bandIndex);
            if (null != listener) {
                listener.onBandChanged();
            }
        }

        @Override
        public void onStart(VerticalSeekBar seekBar, float progress) {
            // Stores the gain without rebinding; the row is refreshed by the next onProgress or by
            // onStop.
            items[bandIndex].setGain((int) ((progress / 100F) * 20));
            if (null != listener) {
                listener.onStart();
            }
        }

        @Override
        public void onStop(VerticalSeekBar seekBar, float progress) {
            notifyItemChanged(bandIndex);
            if (null != listener) {
                listener.onStop();
            }
        }
    }


    public interface BandChangeListener {

        void onBandChanged();

        void onStart();

        void onStop();
    }

    private BandChangeListener listener;

    public void setListener(BandChangeListener listener) {
        this.listener = listener;
    }
}
