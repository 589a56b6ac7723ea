/*
 * Shows a list of voices in which one is selected, and the selected row shows a border, white text
 * and an extra adjust area. setData copies the given list and selects the first entry whose short
 * name equals the given string. Position 0 is drawn as an icon only, with no name, when that voice
 * has an icon. A click reports the voice to the listener first, then selects it and redraws.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.ui.ExtListItemStyle;

import java.util.ArrayList;
import java.util.List;

/*****
 * 音色
 */
public class VoiceAdapter extends BaseRVAdapter<VoiceAdapter.VoiceHolder> {
    private final Context context;
    /**
     * Its contents are replaced in place by setData; the list object itself is kept.
     */
    private List<ItemVoice> voices = new ArrayList<>();
    /**
     * Read once in the constructor and applied to each holder's background when the holder is
     * created.
     */
    private int defaultBgColor;

    static class VoiceHolder extends RecyclerView.ViewHolder {
        ExtListItemStyle backgroundStyle;
        ExtListItemStyle borderStyle;
        TextView nameView;
        ImageView iconView;
        private View adjustLayout;

        VoiceHolder(View view) {
            super(view);
            backgroundStyle = view.findViewById(R.id.bg_style);
            borderStyle = view.findViewById(R.id.ivBorder);
            nameView = view.findViewById(R.id.tv_name);
            adjustLayout = view.findViewById(R.id.llAdjust);
            iconView = view.findViewById(R.id.icon);
        }
    }

    public VoiceAdapter(Context context) {
        this.context = context;
        defaultBgColor = ContextCompat.getColor(context, R.color.bg_gray);
    }

    private void onItemClick(int position, ItemVoice voice, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemUpdated(position, voice);
        }
        currentPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return voices.size();
    }

    /**
     * The voices argument must be non-null because addAll rejects null. A null selected value, or
     * no match, gives -1 and nothing is highlighted; for example, "b" against short names [a, b]
     * selects 1.
     */
    public void setData(List<ItemVoice> voices, String selected) {
        this.voices.clear();
        this.voices.addAll(voices);
        if (selected != null) {
            currentPosition = -1;
            for (int i = 0; i < voices.size(); i++) {
                ItemVoice itemVoice = voices.get(i);
                if (itemVoice.getShortName() != null && itemVoice.getShortName().equals(selected)) {
                    currentPosition = i;
                    break;
                }
            }
        } else {
            currentPosition = -1;
        }
        notifyDataSetChanged();
    }


    /**
     * No bounds check; out-of-range positions throw from List.get.
     */
    public ItemVoice getItem(int position) {
        return voices.get(position);
    }


    @Override
    public void onBindViewHolder(@NonNull VoiceHolder holder, int position) {
        ItemVoice voice = getItem(position);
        // Only position 0 can be an icon row, and only when its icon is not -1; any other row
        // shows text.
        if (voice.getIcon() != -1 && position == 0) {
            holder.iconView.setBackgroundResource(voice.getIcon());
            holder.iconView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.INVISIBLE);
            holder.adjustLayout.setVisibility(View.GONE);
        } else {
            holder.nameView.setText(voice.getName());
            holder.nameView.setTextColor(currentPosition == position ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.pad_btn_text_color));
            // The adjust area shows only on the selected text row.
            holder.adjustLayout.setVisibility(currentPosition == position ? View.VISIBLE : View.GONE);
            holder.iconView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(v1 -> onItemClick(position, voice, v1));
        // The border follows the selection on every row, icon row included.
        holder.borderStyle.setSelected(currentPosition == position);
    }

    @NonNull
    @Override
    public VoiceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_voice_layout, parent, false);
        VoiceHolder holder = new VoiceHolder(root);
        holder.backgroundStyle.setBackColor(defaultBgColor);
        return holder;
    }

}
