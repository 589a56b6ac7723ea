/*
 * Shows mask choices as a selectable strip, each row with an image, a name and an edit icon.
 * Selection is the inherited currentPosition: setMasks resets it to the first mask,
 * setSelectedByCoreName finds a mask by its core name, and a tap on the image moves it and reports
 * the mask to the inherited item listener. Binding gives the selected row an orange stroke and
 * selected name text, and shows the edit icon only when the selected mask's core name is "text".
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.MaskInfo;
import com.vecore.base.lib.utils.CoreUtils;

import java.util.ArrayList;

import app.edit.callback.IndexedClickListener;

import app.media.TimeUtils;

import app.imageloader2.ImageLoader2;

public class MaskAdapter extends BaseRVAdapter<MaskAdapter.MaskHolder> {

    private final ArrayList<MaskInfo> masks = new ArrayList<>();
    /**
     * Left margin of each row in pixels; it is computed in onCreateViewHolder and read by the
     * MaskHolder constructor, and 0 means no margin is applied.
     */
    private int itemMargin = 0;
    private final RequestManager glide;
    private final Context context;

    public MaskAdapter(RequestManager glide, Context context) {
        this.glide = glide;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return masks.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setMasks(ArrayList<MaskInfo> masks) {
        this.masks.clear();

        if (masks != null && masks.size() > 0) {
            this.masks.addAll(masks);
        }
        // The first mask is selected by default, even when the new list is empty.
        currentPosition = 0;

        notifyDataSetChanged();
    }

    public MaskInfo getMask(int position) {
        if (position >= 0 && position < masks.size())
            return masks.get(position);
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull MaskHolder holder, int position) {
        // The listener is stored as the image's tag rather than the root view's, so it must be
        // read back from maskImage.
        IndexedClickListener indexClickListener = (IndexedClickListener) holder.maskImage.getTag();
        indexClickListener.setIndex(position);
        MaskInfo info = masks.get(position);
        holder.nameText.setText(info.getName());
        ImageLoader2.loadResourceWithRadius(glide, holder.maskImage, info.getDrawbleId(), CoreUtils.dip2px(context, 4));
        holder.nameText.setSelected(currentPosition == position);
        holder.maskImage.setStrokeColor(AppCompatResources.getColorStateList(context, currentPosition == position ? R.color.main_orange : R.color.transparent));
        // The edit icon appears only on the selected row, and only for the mask whose core name is
        // "text".
        if ("text".equals(info.getCoreName()) && currentPosition == position) {
            holder.editIcon.setVisibility(View.VISIBLE);
        } else {
            holder.editIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public @NonNull
    MaskHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Pad devices get their own item layout; both layouts must contain tv_name, iv_image and
        // ivEdit for MaskHolder to find.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pad_item_mask, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_mask, parent, false);
        }
        IndexedClickListener indexClickListener = new IndexedClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void onSafeClick(@NonNull View view) {
                // With no listener registered a tap changes nothing, not even the highlighted row.
                if (itemClickListener != null) {
                    currentPosition = index;
                    notifyDataSetChanged();
                    itemClickListener.onItemUpdated(index, getMask(currentPosition));
                }
            }
        };
        // Must run before the holder is built, because the MaskHolder constructor reads itemMargin
        // to set the left margin.
        itemMargin = TimeUtils.getItemMargin(CoreUtils.dip2px(parent.getContext(), 64));
        MaskHolder holder = new MaskHolder(view);
        holder.maskImage.setOnClickListener(indexClickListener);
        holder.maskImage.setTag(indexClickListener);
        return holder;
    }

    class MaskHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        ShapeableImageView maskImage;
        ImageView editIcon;

        public MaskHolder(@NonNull View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_name);
            maskImage = view.findViewById(R.id.iv_image);
            editIcon = view.findViewById(R.id.ivEdit);
            if (itemMargin != 0) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                lp.setMargins(itemMargin, 0, 0, 0);
                view.setLayoutParams(lp);
            }
        }
    }

    public void setSelectedByCoreName(String coreName) {
        int size = masks.size();
        // Starting from -1 leaves no row selected when no core name matches; TextUtils.equals
        // treats two nulls as equal, so a null core name matches a mask whose core name is null.
        currentPosition = -1;
        for (int index = 0; index < size; index++) {
            MaskInfo maskInfo = getMask(index);
            if (TextUtils.equals(maskInfo.getCoreName(), coreName)) {
                currentPosition = index;
                break;
            }
        }
        notifyDataSetChanged();
    }
}
