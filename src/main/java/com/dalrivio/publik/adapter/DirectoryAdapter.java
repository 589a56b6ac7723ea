/*
 * Lists DirectoryInfo entries with icon, name and size, and marks the selected one with a check
 * icon. setItems replaces the list and picks the first selection by directory name. A tap on
 * another row selects it, rebinds all rows and reports the directory's name. A tap on the row
 * already selected keeps the selection and reports -1 and null instead.
 */
package com.dalrivio.publik.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vecore.base.cache.GalleryImageFetcher;
import com.dalrivio.publik.R;
import com.pelvovik.model.DirectoryInfo;

import java.util.ArrayList;

public class DirectoryAdapter extends BaseRVAdapter<DirectoryAdapter.DirectoryViewHolder> {
    private ArrayList<DirectoryInfo> items = new ArrayList<>();
    private GalleryImageFetcher imageFetcher;

    public DirectoryAdapter(GalleryImageFetcher imageFetcher) {
        this.imageFetcher = imageFetcher;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies entries from src; the adapter does not keep a reference to src itself.
     */
    public void setItems(ArrayList<DirectoryInfo> src, String selectedDir) {
        this.items.clear();

        // -1 means no row is selected; it stays -1 when src is null or no name matches.
        selectedPosition = -1;
        if (null != src) {
            final int count = src.size();
            for (int i = 0; i < count; ++i) {
                DirectoryInfo dir = src.get(i);
                // The first match wins: names [A, B, B] with selectedDir B select index 1.
                // TextUtils.equals accepts nulls, so a null selectedDir matches a directory whose
                // name is null.
                if (selectedPosition == -1 && TextUtils.equals(selectedDir, dir.getName())){
                    selectedPosition = i;
                }
                items.add(dir);
            }
        }

        notifyDataSetChanged();
    }

    public DirectoryInfo getItem(int position) {
        // No range check; callers pass adapter positions.
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(DirectoryAdapter.DirectoryViewHolder holder, int position) {
        // The listener is the view's tag from onCreateViewHolder; its position is refreshed on
        // each bind because views are recycled.
        DirectoryClickListener listener = (DirectoryClickListener) holder.itemView.getTag();
        listener.setPosition(position);

        DirectoryInfo dir = getItem(position);
        imageFetcher.loadImage(dir.getImage(), holder.icon );
        holder.name.setText(dir.getName());
        holder.size.setText(dir.getSize());
        // GONE, not INVISIBLE, takes the check icon out of the layout for rows that are not
        // selected.
        holder.selectedIcon.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
    }

    @Override
    public DirectoryAdapter.DirectoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vepub_item_directory, parent, false);

        DirectoryClickListener listener = new DirectoryClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);

        return new DirectoryViewHolder(view);
    }

    class DirectoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView size;
        private ImageView selectedIcon;

        DirectoryViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.sdv_icon);
            name = itemView.findViewById(R.id.tv_name);
            size = itemView.findViewById(R.id.tv_size);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
        }
    }

    class DirectoryClickListener extends ItemClickHolder {

        @Override
        public void onClick(View view) {
            // New row: select it, rebind every row and report its name. Same row: selectedPosition
            // is kept and the listener gets -1 and null.
            if (selectedPosition != position) {
                selectedPosition = position;
                notifyDataSetChanged();

                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getItem(position).getName());
                }
            }
            else if (itemClickListener != null) {
                itemClickListener.onItemClick(-1, null);
            }
        }
    }

}
