/*
 * Lists MusicEffectInfo entries by their text, and the selected one gets a selected border.
 * setData replaces the entries and sets the selection index directly. A click selects an entry,
 * redraws, then reports it to the listener. When the inherited enabled flag is true, clicking the
 * selected entry again also reports it.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.MusicEffectInfo;
import com.pelvovik.ui.ExtListItemStyle;

import java.util.ArrayList;
import java.util.List;

public class VoiceChangerAdapter extends BaseRVAdapter<VoiceChangerAdapter.VoiceChangerHolder> {
    private final List<MusicEffectInfo> effects = new ArrayList<>();
    private final Context context;
    /**
     * Created lazily from the first parent's context and reused for every later holder.
     */
    private LayoutInflater inflater;

    public VoiceChangerAdapter(Context context) {
        this.context = context;
    }

    class VoiceChangerHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ExtListItemStyle borderStyle;

        VoiceChangerHolder(View view) {
            super(view);
            nameView = (TextView) findView(view, R.id.tv_name);
            borderStyle = (ExtListItemStyle) findView(view, R.id.item_border);
        }
    }

    /**
     * A repeat click on the selected entry is ignored unless enabled is true; the list redraws
     * before the listener runs.
     */
    private void onItemClick(int position, View v) {
        if (this.currentPosition != position || enabled) {
            this.currentPosition = position;
            notifyDataSetChanged();
            if (itemClickListener != null) {
                itemClickListener.onItemUpdated(position, effects.get(position));
            }
        }
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }


    /**
     * A null list empties the adapter; current is stored unchecked.
     */
    public void setData(ArrayList<MusicEffectInfo> list, int current) {
        this.effects.clear();
        if (null != list) {
            this.effects.addAll(list);
        }
        this.currentPosition = current;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull VoiceChangerHolder holder, int position) {
        // Only the border view takes clicks, not the whole row.
        holder.borderStyle.setOnClickListener(v -> onItemClick(position, v));
        MusicEffectInfo musicEffectInfo = effects.get(position);
        holder.nameView.setText(musicEffectInfo.getText());
        holder.borderStyle.setSelected(currentPosition == position);
        // The background colour is looked up and set again on every bind.
        holder.borderStyle.setBackColor(ContextCompat.getColor(context, R.color.vemultitrack_recorder_new_272727));
    }

    @NonNull
    @Override
    public VoiceChangerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View root = inflater.inflate(R.layout.item_music_effect_layout, parent, false);
        return new VoiceChangerHolder(root);
    }
}
