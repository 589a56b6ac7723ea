/*
 * Shows preset style icons as a checkable strip. One click listener is built for each holder and
 * pointed at the current position on every bind through its index. Clicks and selectPresetById
 * move the selection, while updatePresets replaces the list and sets the selection together.
 */
package com.pelvovik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.PresetStyle;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;

import java.util.ArrayList;

import app.edit.callback.IndexedClickListener;
import app.imageloader2.ImageLoader2;
import app.media.TimeUtils;

public class PresetAdapter extends BaseRVAdapter<PresetAdapter.PresetViewHolder> {
    private final ArrayList<PresetStyle> presets = new ArrayList<>();
    private RequestManager glideManager;

    public PresetAdapter(RequestManager glideManager) {
        this.glideManager = glideManager;
    }

    @Override
    public int getItemCount() {
        return presets.size();
    }

    /**
     * The position is stored without a range check. A value outside the list simply leaves no cell
     * checked.
     */
    public void updatePresets(ArrayList<PresetStyle> presets, int position) {
        this.presets.clear();
        if (presets != null && presets.size() > 0) {
            this.presets.addAll(presets);
        }
        this.currentPosition = position;
        notifyDataSetChanged();
    }

    public PresetStyle getPreset(int position) {
        // Returns null outside the list instead of throwing.
        return position >= 0 && position < presets.size() ? presets.get(position) : null;
    }

    @Override
    public void onBindViewHolder(PresetViewHolder holder, int position) {
        ((IndexedClickListener) holder.itemView.getTag()).setIndex(position);

        PresetStyle preset = getPreset(position);
        // For a null preset the previous icon stays in the recycled view.
        if (preset != null) {
            ImageLoader2.loadResourceWithRadius(glideManager, holder.styleView, preset.getIcon(), 1);
        }

        holder.styleView.setChecked(position == currentPosition);
    }

    @NonNull
    @Override
    public PresetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preset, parent, false);
        // The selection moves and rows rebind only when an item click listener is set; without
        // one, a click does nothing.
        IndexedClickListener listener = new IndexedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (itemClickListener != null) {
                    currentPosition = index;
                    itemClickListener.onItemUpdated(index, getPreset(index));
                    notifyDataSetChanged();
                }
            }
        };
        view.setOnClickListener(listener);
        // The tag lets onBindViewHolder reach this listener and update its index when the view is
        // recycled.
        view.setTag(listener);
        return new PresetViewHolder(view);
    }

    /**
     * Selects the first preset with a matching id. When none matches, the selection becomes -1 and
     * the rows are not rebound.
     */
    public void selectPresetById(int id) {
        currentPosition = -1;
        for (int i = 0; i < presets.size(); i++) {
            if (presets.get(i).getId() == id) {
                currentPosition = i;
                notifyDataSetChanged();
                break;
            }
        }
    }

    static class PresetViewHolder extends RecyclerView.ViewHolder {
        ExtRoundRectSimpleDraweeView styleView;

        PresetViewHolder(View view) {
            super(view);
            styleView = (ExtRoundRectSimpleDraweeView) TimeUtils.findView(view, R.id.sdv_src);
        }
    }
}
