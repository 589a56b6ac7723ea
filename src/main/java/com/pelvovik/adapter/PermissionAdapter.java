/*
 * Displays permission explanations, each with a name, a memo text and an icon resource loaded
 * through Glide. setPermissions copies the given list, drops entries for
 * READ_MEDIA_VISUAL_USER_SELECTED, and rebinds every row.
 */
package com.pelvovik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.PermissionInfo;

import java.util.ArrayList;

import app.imageloader2.ImageLoader2;

public class PermissionAdapter extends BaseRVAdapter<PermissionAdapter.PermissionViewHolder> {
    private final ArrayList<PermissionInfo> permissions = new ArrayList<>();
    private final RequestManager glideManager;

    public PermissionAdapter(RequestManager glideManager) {
        this.glideManager = glideManager;
    }

    @Override
    public int getItemCount() {
        return permissions.size();
    }

    /**
     * A null or empty input leaves the list empty. Entries are filtered by exact permission string
     * and keep their order, so three entries where one is the skipped permission give two rows.
     */
    public void setPermissions(ArrayList<PermissionInfo> permissions) {
        this.permissions.clear();
        if (permissions != null && permissions.size() > 0) {
            for (int i = 0; i < permissions.size(); i++) {
                PermissionInfo info = permissions.get(i);
                if ("android.permission.READ_MEDIA_VISUAL_USER_SELECTED".equals(info.getPermission())) {
                    continue;
                }
                this.permissions.add(info);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull PermissionViewHolder holder, int position) {
        PermissionInfo permission = permissions.get(position);

        holder.nameView.setText(permission.getName());
        holder.memoView.setText(permission.getMemo());
        // The icon is a resource id, not a URL, so it goes through loadResource.
        ImageLoader2.loadResource(glideManager, holder.iconView, permission.getIcon());
    }

    @NonNull
    @Override
    public PermissionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permission, parent, false);
        return new PermissionViewHolder(view);
    }

    static class PermissionViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView memoView;
        ImageView iconView;

        public PermissionViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            memoView = itemView.findViewById(R.id.tvMemo);
            iconView = itemView.findViewById(R.id.ivIcon);
        }
    }
}
