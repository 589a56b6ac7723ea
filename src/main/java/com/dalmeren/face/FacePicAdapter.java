/*
 * Shows the recent face photos as circular thumbnails and tracks one selected photo by its path
 * string. The path list belongs to the caller and is read directly, so the caller updates the list
 * and then notifies the adapter. A tap selects a photo and redraws every item. A long press asks
 * for confirmation, clears the selection if that photo was selected, and passes its path to
 * DeleteCallback; in FaceFusionActivity that removes it from LocalData and reloads the list.
 */
package com.dalmeren.face;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.ui.R;

import java.util.ArrayList;

public class FacePicAdapter extends RecyclerView.Adapter<FacePicAdapter.Holder> {
    private Context context;
    private RequestOptions requestOptions;
    private ArrayList<String> paths;
    /**
     * Compared with each path through TextUtils.equals; an empty string or null means nothing is
     * selected.
     */
    private String selectedPath;
    private DeleteCallback deleteListener;

    public FacePicAdapter(Context context, ArrayList<String> paths, DeleteCallback deleteListener) {
        this.context = context;
        this.paths = paths;
        requestOptions = new RequestOptions().transform(new CircleCrop());
        this.deleteListener = deleteListener;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public String getSelectedPath() {
        return selectedPath;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        Glide.with(context).load(paths.get(position)).apply(requestOptions).into(holder.imageView);
        // The marker shows on every item whose path equals selectedPath, so duplicate paths would
        // all look selected.
        if (TextUtils.equals(this.selectedPath, paths.get(position))) {
            holder.selectStateView.setVisibility(View.VISIBLE);
        } else {
            holder.selectStateView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedPath(paths.get(position));
                // notifyDataSetChanged rebinds every item so the previous marker is hidden.
                notifyDataSetChanged();
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            // Runs for either dialog button; only the positive button, with a listener set,
            // deletes.
            private void onDeleteConfirmed(int position, Dialog dialog, boolean isPositive) {
                dialog.dismiss();
                if (isPositive && deleteListener != null) {
                    if (TextUtils.equals(paths.get(position), getSelectedPath())) {
                        setSelectedPath("");
                    }
                    deleteListener.onDelete(paths.get(position));
                }
            }

            @Override
            public boolean onLongClick(View v) {
                PromptDialog promptDialog = new PromptDialog(context, "确定要删除吗？", (dialog, isPositive) -> onDeleteConfirmed(position, dialog, isPositive));
                promptDialog.show();
                // Returning true consumes the long press so the tap listener does not also select
                // the item.
                return true;
            }
        });
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.face_pic_item, parent, false);
        return new Holder(itemView);
    }

    public void setSelectedPath(String path) {
        selectedPath = path;
    }

    public interface DeleteCallback {
        void onDelete(String picPath);
    }

    public class Holder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private View selectStateView;

        public Holder(@NonNull View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
            selectStateView = itemView.findViewById(R.id.select_state_view);
        }
    }
}
