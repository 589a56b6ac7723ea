/*
 * Lists ISortApi entries as rows, showing each name and a selected or unselected icon. setData
 * resets the selection to the first row. A click on a different row moves the selection and
 * reports it to the listener, and getSelectedItem returns the selected entry or null.
 */
package com.pelvovik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;

public class UploadAdapter extends BaseRVAdapter<UploadAdapter.UploadHolder> {
    private final ArrayList<ISortApi> apis;

    public UploadAdapter() {
        apis = new ArrayList<>();
    }

    static class UploadHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final ImageView iconView;

        public UploadHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            iconView = itemView.findViewById(R.id.icon);

        }

    }

    private void onItemClick(int position, ISortApi api, View v) {
        // The selection moves only when a listener is set and the row differs; without a listener
        // clicks never change it.
        if (itemClickListener != null && currentPosition != position) {
            currentPosition = position;
            itemClickListener.onItemUpdated(position, api);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return apis.size();
    }

    public void setData(ArrayList<ISortApi> sortApis) {
        // Selection resets to 0 even for an empty list, in which case getSelectedItem returns
        // null.
        currentPosition = 0;
        apis.clear();
        if (sortApis != null && sortApis.size() > 0) {
            apis.addAll(sortApis);
        }
        notifyDataSetChanged();
    }

    public ISortApi getSelectedItem() {
        if (currentPosition >= 0 && currentPosition < apis.size()) {
            return apis.get(currentPosition);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull UploadHolder holder, int position) {
        ISortApi sortApi = apis.get(position);
        holder.nameView.setText(sortApi.getName());
        // Only the icon marks the selection; the name is drawn the same for every row.
        holder.iconView.setImageResource(currentPosition == position ? R.drawable.ic_voice_savelocal_sel : R.drawable.ic_voice_savelocal_nor);
        holder.itemView.setOnClickListener(v -> onItemClick(position, sortApi, v));
    }

    @NonNull
    @Override
    public UploadHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload, parent, false);
        return new UploadHolder(root);
    }

}
