/*
 * Binds material items to image tiles and highlights the one whose id matches selectedId. Items
 * with id -1 and -2 are special entries drawn with fixed icons; other items load their cover
 * through Glide. Tapping any item passes it to the listener, first through onUpdate and then
 * onAction. setSelectedId moves the highlight by rebinding every row.
 */
package com.dalmeren.material;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalmeren.ui.R;

import java.util.ArrayList;

public class BgPicAdapter extends RecyclerView.Adapter<BgPicAdapter.Holder> {

    private Context context;
    /**
     * Held by reference, so a caller that changes this list must notify the adapter itself.
     */
    private ArrayList<? extends MaterialData> materials;
    /**
     * Compared against item ids, not positions. The default 0 highlights an item only if one has
     * id 0.
     */
    private int selectedId = 0;
    private MaterialActionListener listener;

    public BgPicAdapter(Context context, ArrayList<? extends MaterialData> materials, MaterialActionListener listener) {
        this.context = context;
        this.materials = materials;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return materials.size();
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        final MaterialData material = materials.get(position);

        // Ids -1 and -2 get built-in icons, and their cover is never loaded.
        if (material.getId() == -1) {
            Glide.with(context).load(R.drawable.icon_clear_bg).into(holder.imageView);
        } else if (material.getId() == -2) {
            Glide.with(context).load(R.drawable.icon_select_local_bg).into(holder.imageView);
        }
        else {
            Glide.with(context).load(material.getCover()).into(holder.imageView);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUpdate(material);
                }
                if (listener != null) {
                    listener.onAction(material);
                }
            }
        });

        // Both branches set state because holders are reused; otherwise a recycled row would keep
        // the previous item's highlight.
        if(material.getId() == selectedId) {
            holder.itemView.setSelected(true);
            holder.selectBorderView.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setSelected(false);
            holder.selectBorderView.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.bg_pic_item, null);
        return new Holder(view);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position itself as the id.
        return position;
    }

    /**
     * Rebinds every row, so both the old and the new selection redraw.
     */
    public void setSelectedId(int id) {
        this.selectedId = id;
        notifyDataSetChanged();
    }

    public class Holder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private View selectBorderView;

        public Holder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            selectBorderView = itemView.findViewById(R.id.select_border_view);
        }
    }
}
