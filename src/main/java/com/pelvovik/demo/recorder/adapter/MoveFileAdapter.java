/*
 * Lists folder entries by name, each with a check box, and keeps at most one row selected. setData
 * copies the given list into the adapter's own list and clears the selection. A tap moves the
 * selection, rebinds the old and new rows so only one box is checked, then passes the position and
 * entry to the listener.
 */
package com.pelvovik.demo.recorder.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.demo.recorder.bean.RecordAudioInfo;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.IndexedCallback;

/**
 * The folders a recording can be moved to; one row at a time is selected (-1: none).
 */
public class MoveFileAdapter extends RecyclerView.Adapter<MoveFileAdapter.Holder> {

    private final List<RecordAudioInfo> data = new ArrayList<>();
    private int selectedIndex = -1;
    private IndexedCallback<RecordAudioInfo> listener;

    public void setData(ArrayList<RecordAudioInfo> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        // Old positions would point at other entries in the new list, so the selection is reset
        // and getSelectedIndex returns -1 until a row is tapped.
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(IndexedCallback<RecordAudioInfo> listener) {
        this.listener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vemultitrack_item_move_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        RecordAudioInfo info = data.get(position);
        holder.name.setText(info.getName());
        holder.check.setChecked(position == selectedIndex);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, not captured at bind, because rows can shift
            // after binding; a negative value (NO_POSITION) means the holder is no longer bound,
            // so the click is dropped.
            int pos = holder.getAdapterPosition();
            if (pos < 0) {
                return;
            }
            int old = selectedIndex;
            selectedIndex = pos;
            // With nothing selected (-1) there is no row to uncheck; tapping the row that is
            // already selected refreshes it twice and still tells the listener.
            if (old >= 0) {
                notifyItemChanged(old);
            }
            notifyItemChanged(pos);
            if (listener != null) {
                listener.onItemUpdated(pos, data.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final CheckBox check;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            check = itemView.findViewById(R.id.cb_select);
        }
    }
}
