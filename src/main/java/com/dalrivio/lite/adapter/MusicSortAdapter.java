/*
 * Shows music categories as an icon with a name and reports a tap on an icon to itemClickListener
 * together with that MenuItem. The adapter keeps its own copy of the items, replaced through
 * setMenus.
 */
package com.dalrivio.lite.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.dalrivio.lite.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.model.MenuItem;

import app.imageloader2.ImageLoader2;

import java.util.ArrayList;

public class MusicSortAdapter extends BaseRVAdapter<MusicSortAdapter.MenuViewHolder> {

    private Context context;
    private final ArrayList<MenuItem> menus = new ArrayList<>();
    private final RequestManager requestManager;


    public MusicSortAdapter(RequestManager requestManager, Context context) {
        this.context = context;
        this.requestManager = requestManager;
    }

    /**
     * Does nothing when no listener is set.
     */
    private void notifyItemClick(int pos, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(pos, menus.get(pos));
        }
    }

    @Override
    public int getItemCount() {
        return menus.size();

    }

    @SuppressLint("NotifyDataSetChanged")
    public void setMenus(ArrayList<MenuItem> newMenu, int selected) {
        this.menus.clear();
        if (newMenu != null && newMenu.size() > 0) {
            this.menus.addAll(newMenu);
        }
        this.selectedPosition = selected;
        notifyDataSetChanged();
    }

    @Nullable
    public MenuItem getMenuItem(int index) {
        if (index >= 0 && index < menus.size()) {
            return menus.get(index);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int pos) {
        holder.nameView.setText(menus.get(pos).getMenu());
        ImageLoader2.loadIcon(requestManager, holder.icon, menus.get(pos).getIcon(), 0);
        holder.icon.setOnClickListener(v -> notifyItemClick(pos, v));
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.velite_item_music_sort_layout, parent, false);
        return new MenuViewHolder(view);
    }

    /**
     * Looks up the icon and name views once per inflated item.
     */
    static class MenuViewHolder extends RecyclerView.ViewHolder {


        private final ShapeableImageView icon;
        private final TextView nameView;

        MenuViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }
}
