/*
 * Shows speed-curve presets in a RecyclerView and tracks which one is checked in currentPosition,
 * a field that both binding and taps use. setCurves and selectById set the check; each bind
 * compares its row with currentPosition to mark cover and name selected. An enabled tap moves the
 * check to the tapped row, redraws every row and then hands the index and curve to the listener.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.CurveInfo;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.IndexedCallback;

/**
 * Row of speed-curve presets (cover and name); one is checked, and a tap reports the curve while
 * the adapter is enabled.
 */
public class SpeedCurveAdapter extends RecyclerView.Adapter<SpeedCurveAdapter.CurveHolder> {

    private final RequestManager requestManager;
    private final Context context;
    private final List<CurveInfo> curves = new ArrayList<>();
    /**
     * -1 means no row is checked; it is the start value and what selectById leaves when no id
     * matches.
     */
    private int currentPosition = -1;
    /**
     * Starts false, so taps do nothing until setEnabled(true) is called.
     */
    private boolean enabled;
    private IndexedCallback<CurveInfo> listener;

    public SpeedCurveAdapter(RequestManager requestManager, Context context) {
        this.requestManager = requestManager;
        this.context = context;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setOnItemClickListener(IndexedCallback<CurveInfo> listener) {
        this.listener = listener;
    }

    public void setCurves(List<CurveInfo> list, int position) {
        curves.clear();
        if (list != null) {
            curves.addAll(list);
        }
        // Stored as given without a bounds check; a value outside the list, such as -1 or 10 for 5
        // curves, simply matches no row when binding.
        currentPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    public CurveInfo getCurveAt(int position) {
        return curves.get(position);
    }

    public int getCurrentPosition2() {
        return currentPosition;
    }

    /** Checks the curve with the given id; no curve is checked when none has it. */
    public void selectById(int id) {
        currentPosition = -1;
        for (int i = 0; i < curves.size(); i++) {
            if (curves.get(i).getId() == id) {
                currentPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CurveHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CurveHolder(LayoutInflater.from(context).inflate(R.layout.item_speed_curve, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CurveHolder holder, int position) {
        CurveInfo info = curves.get(position);
        // A positive cover id is used as a drawable resource; otherwise the cover value is loaded
        // through Glide.
        if (info.getCoverId() > 0) {
            holder.cover.setImageResource(info.getCoverId());
        } else {
            requestManager.load(info.getCover()).into(holder.cover);
        }
        holder.name.setText(info.getName());
        boolean checked = position == currentPosition;
        holder.cover.setSelected(checked);
        holder.name.setSelected(checked);
        holder.itemView.setOnClickListener(v -> {
            if (!enabled) {
                return;
            }
            // Read at click time rather than captured from the bind, because rows may have moved
            // since this holder was bound.
            int index = holder.getAdapterPosition();
            currentPosition = index;
            // Redraws the whole list so the previously checked row also loses its selected state.
            notifyDataSetChanged();
            if (listener != null) {
                // Runs after currentPosition is updated, so getCurrentPosition2 called from the
                // listener already returns the tapped index.
                listener.onItemUpdated(index, curves.get(index));
            }
        });
    }

    @Override
    public int getItemCount() {
        return curves.size();
    }

    static class CurveHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;

        CurveHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            name = itemView.findViewById(R.id.tv_name);
        }
    }
}
