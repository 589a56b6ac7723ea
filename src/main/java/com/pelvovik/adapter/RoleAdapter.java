/*
 * Shows CoverInfo entries as numbered round covers with names under them. The mode is fixed at
 * construction. In normal mode only the row at the inherited currentPosition is checked, and in
 * choose mode each row is checked by its own isChoose flag. Each item view gets one
 * IndexedClickListener when created and keeps it in its tag, and binding updates its index. A tap
 * reports the entry through the inherited itemClickListener.onItemUpdated and redraws the list.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.CoverInfo;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.vecore.base.lib.utils.FileUtils;

import java.util.ArrayList;

import app.edit.callback.IndexedClickListener;
import app.imageloader2.ImageLoader2;
import app.media.TimeUtils;

public class RoleAdapter extends BaseRVAdapter<RoleAdapter.RoleViewHolder> {
    private final ArrayList<CoverInfo> items = new ArrayList<>();
    private final RequestManager requestManager;
    /**
     * When true, bound rows hide the name; setNameHidden does not refresh, so it affects rows
     * bound after the change.
     */
    private boolean nameHidden = false;
    private final boolean chooseMode;

    public RoleAdapter(RequestManager requestManager) {
        this.requestManager = requestManager;
        // The one-argument constructor always builds a normal-mode adapter.
        this.chooseMode = false;
    }

    public RoleAdapter(RequestManager requestManager, boolean chooseMode) {
        this.requestManager = requestManager;
        this.chooseMode = chooseMode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(ArrayList<CoverInfo> roleInfoExts) {
        items.clear();
        // Selection is reset so the index never survives a list replacement.
        currentPosition = -1;
        if (roleInfoExts != null && roleInfoExts.size() > 0) {
            items.addAll(roleInfoExts);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RoleViewHolder holder, int position) {
        IndexedClickListener clickListener = (IndexedClickListener) holder.itemView.getTag();
        // Points the recycled view's listener at the row now being bound.
        clickListener.setIndex(position);
        holder.positionText.setText(String.valueOf(position + 1));
        CoverInfo info = items.get(position);
        // Logs each bind's position, cover path and whether that file exists.
        Log.e(className, "onBindViewHolder: " + position + " " + info.getPath() + " " + FileUtils.isExist(info.getPath()));
        ImageLoader2.loadUrl(requestManager, holder.coverView, info.getPath());
        holder.nameText.setText(info.getName());
        if (chooseMode) {
            // Choose mode reads the entry's own flag; this adapter never sets that flag itself.
            holder.coverView.setChecked(info.isChoose());
            holder.nameText.setSelected(info.isChoose());
        } else {
            holder.coverView.setChecked(position == currentPosition);
            holder.nameText.setSelected(position == currentPosition);
        }
        if (nameHidden) {
            holder.nameText.setVisibility(View.GONE);
        } else {
            holder.nameText.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public RoleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_role, parent, false);
        RoleViewHolder viewHolder = new RoleViewHolder(view);
        IndexedClickListener clickListener = new IndexedClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void onSafeClick(View v) {
                // Example: with row 3 selected, tapping row 3 again does nothing in normal mode,
                // but still reports the entry and redraws in choose mode.
                if (currentPosition != index || chooseMode) { // in choose mode the same item may be clicked again
                    currentPosition = index;
                    itemClickListener.onItemUpdated(currentPosition, items.get(index));
                    notifyDataSetChanged();
                }
            }
        };
        view.setOnClickListener(clickListener);
        // Tag lets onBindViewHolder find this listener to update its index.
        view.setTag(clickListener);
        return viewHolder;
    }

    public void setNameHidden(boolean hidden) {
        this.nameHidden = hidden;
    }

    static class RoleViewHolder extends RecyclerView.ViewHolder {
        ExtRoundRectSimpleDraweeView coverView;
        TextView nameText, positionText;

        RoleViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) TimeUtils.findView(itemView, R.id.tv_name);
            positionText = (TextView) TimeUtils.findView(itemView, R.id.tvPosition);
            coverView = (ExtRoundRectSimpleDraweeView) TimeUtils.findView(itemView, R.id.iv_icon);
        }
    }
}
