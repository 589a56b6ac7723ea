/*
 * Panel with a horizontal strip of thumbnails, one for each entry in the shared ImageStore.images
 * list, plus a done button. Tapping a thumbnail reports its index to the OnImageSelectedListener
 * and then highlights it; the done button reports -1 instead. setSelection lets outside code move
 * the highlight without a callback. The inner adapter reads the list live, so its count and images
 * follow whatever the list holds when rows are bound.
 */
package com.dalmeren.gif.subview;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import utils.PermissionUtils;

import com.bumptech.glide.Glide;
import com.dalmeren.ui.R;

import model.ImageItem2;

import data.ImageStore;

import com.bumptech.glide.signature.ObjectKey;

public class SettingImageEditView extends FrameLayout {
    private Context context;
    private OnImageSelectedListener listener;
    private ImageAdapter adapter;

    public interface OnImageSelectedListener {
        void onImageSelected(int position);
    }

    public SettingImageEditView(Context context, OnImageSelectedListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.layout_gif_menu_image, this);
        findViewById(R.id.doneTv).setOnClickListener(this::onDoneClick);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.imageRecylerview);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // 15 pixels on each side, so neighbouring thumbnails sit 30 pixels apart, with no
                // vertical offset.
                outRect.set(15, 0, 15, 0);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Each thumbnail is a fifth of the screen wide and a quarter of it tall: on a
        // 1080-pixel-wide screen, 216 by 270.
        int screenWidth = PermissionUtils.getScreenWidth(context);
        adapter = new ImageAdapter(context, screenWidth / 5, screenWidth / 4);
        recyclerView.setAdapter(adapter);
    }

    // -1 tells the listener that editing is finished
    private void onDoneClick(View view) {
        if (listener != null) {
            listener.onImageSelected(-1);
        }
    }

    /**
     * Binds the same list and item layout as SelectImageAdapter, but with no delete button or
     * reordering, and taps go straight to the panel's listener.
     */
    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.BodyViewHolder> {
        private Context context;
        private int itemWidth, itemHeight;
        /**
         * Highlighted index, starting at the first image.
         */
        private int selectedPosition = 0;

        public ImageAdapter(Context context, int width, int height) {
            this.context = context;
            itemWidth = width;
            itemHeight = height;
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
            // Type 1 items are loaded by Glide with the item's key as cache signature. Other items
            // show their stored Bitmap.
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
                    if (listener != null) {
                        // The index passed on is the one captured when this row was bound. The
                        // listener is called before the highlight moves.
                        listener.onImageSelected(position);
                    }
                    setSelectedPosition(position);
                }
            });
        }

        @Override
        public BodyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.layout_selectimage_item, parent, false);
            BodyViewHolder bodyViewHolder = new BodyViewHolder(view);
            // Fixed item size from the constructor overrides whatever size the layout inflated
            // with.
            view.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
            return bodyViewHolder;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            // Rebinding every row clears the previous highlight.
            notifyDataSetChanged();
        }

        public class BodyViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            public BodyViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.img_icon);
            }
        }
    }

    /**
     * Moves the highlight without calling the listener. The index is not checked against the list
     * size.
     */
    public void setSelection(int imageIndex) {
        if (adapter != null) {
            adapter.setSelectedPosition(imageIndex);
        }
    }

}
