/*
 * Keeps its own copy of the voice names, and keeps the checked position in the base class's
 * checkedIndex. Every state change rebinds the whole list with notifyDataSetChanged. Binding
 * colours the checked row and enables or disables each row. Both the tap handler and
 * setCheckedSpeaker write checkedIndex first and then call the base listener with position and
 * name. A listener set after the check was made hears nothing.
 */
package com.dalrivio.publik.tts;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.vecore.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The voices of the dubbing panel in a row: a tap checks one and reports its position and name (the
 * panel then plays it); while the items are disabled (a preview plays) taps do nothing. Checking one
 * from the code reports it too, unless auto play is off.
 */
public class SpeakerAdapter extends BaseRVAdapter<SpeakerAdapter.SpeakerHolder> {

    private final List<String> speakers = new ArrayList<>();
    /**
     * Read again at tap time, not only at bind time, so a tap that lands before the rebind is
     * still ignored while disabled.
     */
    private boolean itemEnabled = true;
    /**
     * Gates only setCheckedSpeaker; taps report regardless.
     */
    private boolean autoPlay = true;

    public void setData(List<String> list) {
        speakers.clear();
        if (list != null) {
            speakers.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setItemEnabled(boolean enabled) {
        itemEnabled = enabled;
        notifyDataSetChanged();
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public int getCheckedSpeaker() {
        return checkedIndex;
    }

    public void setCheckedSpeaker(int position) {
        // Out-of-range positions, such as 5 with three voices or -1, clear the check instead of
        // throwing.
        checkedIndex = position >= 0 && position < speakers.size() ? position : -1;
        notifyDataSetChanged();
        // A cleared check (-1) is never reported.
        if (autoPlay && checkedIndex >= 0 && itemClickListener != null) {
            itemClickListener.onItemClick(checkedIndex, speakers.get(checkedIndex));
        }
    }

    /** Nothing checked, items enabled, auto play on: as the panel opens. */
    public void resetState() {
        checkedIndex = -1;
        itemEnabled = true;
        autoPlay = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return speakers.size();
    }

    @NonNull
    @Override
    public SpeakerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        int pad = CoreUtils.dpToPixel(10);
        text.setPadding(pad, pad, pad, pad);
        text.setGravity(Gravity.CENTER);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SpeakerHolder(text);
    }

    @Override
    public void onBindViewHolder(@NonNull SpeakerHolder holder, int position) {
        holder.text.setText(speakers.get(position));
        // With checkedIndex -1 every row is white.
        holder.text.setTextColor(position == checkedIndex ? 0xFFFFD600 : 0xFFFFFFFF);
        holder.text.setEnabled(itemEnabled);
        holder.text.setOnClickListener(v -> {
            // The position is read at tap time, because the bound position can be stale after a
            // data change. A negative value (no position) or one past the list is ignored.
            int at = holder.getAdapterPosition();
            if (!itemEnabled || at < 0 || at >= speakers.size()) {
                return;
            }
            checkedIndex = at;
            // The whole list is rebound so the row checked before loses its yellow too.
            notifyDataSetChanged();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(at, speakers.get(at));
            }
        });
    }

    static class SpeakerHolder extends RecyclerView.ViewHolder {
        final TextView text;

        SpeakerHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
