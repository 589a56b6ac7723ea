/*
 * Binds the shared static list ImageStore.images to a RecyclerView of fixed-size thumbnails, each
 * with a delete button, and keeps one index highlighted. The list is read live on every count and
 * bind. onItemMove and onItemDismiss change that list in place, so other code holding it sees the
 * new order. Taps on a thumbnail or its delete button go to an OnItemActionListener with the
 * holder's current adapter position. setSelectedPosition and the two touch callbacks move the
 * highlight.
 */
package com.dalmeren.gif.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalmeren.ui.R;

import model.ImageItem2;
import touch.ItemTouchAdapter;

import data.ImageStore;

import com.bumptech.glide.signature.ObjectKey;

public class SelectImageAdapter extends RecyclerView.Adapter<SelectImageAdapter.BodyViewHolder> implements ItemTouchAdapter {
    private Context context;
    private OnItemActionListener listener = null;
    private int itemWidth, itemHeight;
    /**
     * Index drawn with the selected background. It starts at the first item and is not checked
     * against the list size.
     */
    private int selectedPosition = 0;

    public SelectImageAdapter(Context context, int width, int height) {
        this.context = context;
        itemWidth = width;
        itemHeight = height;
    }

    public interface OnItemActionListener {
        void onItemClick(int position);

        void onDeleteClick(int position);
    }

    private ImageItem2 getItem(int position) {
        return ImageStore.images.get(position);
    }

    @Override
    public int getItemCount() {
        return ImageStore.images.size();
    }

    @Override
    public void onBindViewHolder(BodyViewHolder holder, final int position) {
        ImageItem2 imageItem = getItem(position);
        // Type 1 items are loaded through Glide with the item's key as the cache signature, so a
        // changed key does not reuse the cached image. Other types already hold a Bitmap that is
        // set directly.
        if (imageItem.getType() == 1) {
            Glide.with(context)
                    .load(imageItem.getSource())
                    .signature(new ObjectKey(imageItem.getKey()))
                    .placeholder(R.drawable.placeholder_default)
                    .into(holder.imageView);
        } else {
            holder.imageView.setImageBitmap(imageItem.getBitmap());
        }
        if (position == selectedPosition) {
            holder.imageView.setBackgroundResource(R.drawable.bg_cover_selected);
        } else {
            holder.imageView.setBackground(null);
        }
        holder.imageView.setTag(R.id.img_icon, position);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder at tap time, not taken from the bound
                // position, because moves and removals shift items without rebinding them.
                // NO_POSITION means the holder is no longer attached to an item.
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        holder.deleteView.setVisibility(View.VISIBLE);
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onDeleteClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public BodyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.layout_selectimage_item, parent, false);
        BodyViewHolder bodyViewHolder = new BodyViewHolder(view);
        // Replaces the inflated layout params so every item is exactly the width and height given
        // to the constructor.
        view.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
        return bodyViewHolder;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full refresh rebinds every row, which clears the old highlight as well as drawing the
        // new one.
        notifyDataSetChanged();
    }

    public class BodyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView deleteView;

        public BodyViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.img_icon);
            deleteView = (ImageView) view.findViewById(R.id.img_del);
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The highlight follows the dragged item. Example: moving [A, B, C] from 0 to 2 removes A,
        // giving [B, C], then inserts it at 2, giving [B, C, A].
        selectedPosition = toPosition;
        ImageStore.images.add(toPosition, ImageStore.images.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // The highlight stays on the removed index, which the following item shifts into.
        selectedPosition = position;
        ImageStore.images.remove(position);
        notifyItemRemoved(position);
    }

}
