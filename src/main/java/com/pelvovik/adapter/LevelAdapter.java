/*
 * Lists layered items (IPip), each with a type label, a colored background and either a thumbnail
 * or a line of text. The selected row has a red border, and rows can be reordered by dragging
 * through ItemTouchCallback. Each holder owns one click listener stored as its view's tag, and
 * onBindViewHolder updates that listener's index. A click selects the row and reports the item.
 * During a drag, onItemMove reorders pips, moves currentPosition along and tells swapListener.
 * Only the moved row is notified, so onItemClear ends the drag with one full rebind when
 * pendingRefresh is set.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.vecore.models.DewatermarkObject;
import com.vecore.models.EffectInfo;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.IndexedClickListener;
import app.edit.callback.ItemTouchCallback;

import app.media.TimeUtils;
import app.imageloader2.ImageLoader2;

public class LevelAdapter extends BaseRVAdapter<LevelAdapter.LevelViewHolder> implements ItemTouchCallback {
    private List<IPip> pips = new ArrayList<>();
    private final int limit = 100;
    /**
     * Called from onItemMove without a null check, so it must be set before any drag starts.
     */
    private OnPipSwapListener swapListener;
    /**
     * Set by onItemMove and by onBindItem when position 2 is bound, and consumed in onItemClear,
     * which then does one full rebind.
     */
    private boolean pendingRefresh = false;
    private RequestManager requestManager;
    private Resources resources;
    /**
     * Both border colors are resolved once so binding needs no resource lookups.
     */
    private final int transparentColor;
    private final int selectedColor;

    public LevelAdapter(Context context, RequestManager requestManager) {
        this.requestManager = requestManager;
        resources = context.getResources();
        transparentColor = resources.getColor(R.color.transparent);
        selectedColor = resources.getColor(R.color.red);
    }


    @Override
    public int getItemCount() {
        return pips.size();
    }

    /**
     * Dragging is on and swiping is off, so touch changes to pips come through onItemMove.
     */
    @Override
    public boolean isDragEnabled() {
        return true;
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    /**
     * Copies the given list; null or empty input gives no rows, and position is used without a
     * range check.
     */
    public void setPips(List<IPip> pipList, int position) {
        pips.clear();
        if (pipList != null && pipList.size() > 0) {
            pips.addAll(pipList);
        }
        currentPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Returns null instead of throwing outside 0..size-1. With 3 items, -1 and 3 both give null.
     */
    public IPip getPip(int position) {
        if (position < 0 || position > pips.size() - 1)
            return null;
        return pips.get(position);
    }

    @Override
    public void onBindViewHolder(LevelViewHolder holder, int position) {
        // The holder may be reused, so the click listener's index is moved to this position.
        IndexedClickListener indexedClickListener = (IndexedClickListener) holder.itemView.getTag();
        indexedClickListener.setIndex(position);

        IPip pip = getPip(position);

        // Each pip class sets its own background and label. Icon types show iconView and hide
        // contentText, and the text types in the final branch do the reverse.
        if (pip instanceof CollageInfo) {
            holder.typeText.setText(R.string.edit_menu_pip);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.colorView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_pip_bg);
            holder.contentText.setVisibility(View.GONE);
            CollageInfo collageInfo = (CollageInfo) pip;
            String path = collageInfo.getThumbPath();

            // A collage without a thumbnail falls back to its media file's path.
            if (TextUtils.isEmpty(path)) {
                path = collageInfo.getMediaObject().getMediaPath();
            }
            // Thumbnails are requested at 100 by 100.
            ImageLoader2.loadUrlWithSize(requestManager, holder.iconView, path, 100, 100);

        } else if (pip instanceof StickerInfo) {
            holder.colorView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_sticker_bg);
            holder.typeText.setText(R.string.edit_menu_sticker);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.contentText.setVisibility(View.GONE);
            ImageLoader2.loadUrlWithSize(requestManager, holder.iconView, ((StickerInfo) pip).getIcon(), 100, 100);

        } else if (pip instanceof GraffitiInfo) {
            holder.colorView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_graffiti_bg);
            holder.typeText.setText(R.string.edit_menu_doodle);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.contentText.setVisibility(View.GONE);
            ImageLoader2.loadUrlWithSize(requestManager, holder.iconView, ((GraffitiInfo) pip).getPath(), 100, 100);

        } else if (pip instanceof DoodleInfo) {
            holder.colorView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_doodle_bg);
            holder.typeText.setText(R.string.vemultitrack_doodle);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.contentText.setVisibility(View.GONE);
            ImageLoader2.loadUrlWithSize(requestManager, holder.iconView, ((DoodleInfo) pip).getIcon(), 100, 100);

        } else if (pip instanceof MOInfo) {
            final MOInfo mo = (MOInfo) pip;
            // Type 999 marks a watermark removal item
            if (mo.getType() == 999) {
                holder.colorView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_demark_bg);
                holder.typeText.setText(R.string.edit_menu_watermark);
                ImageLoader2.loadResourceWithRadius(requestManager, holder.iconView, R.drawable.ic_watermark_delete_n, 2);
            } else {
                // Any MOInfo that is not type 999 gets the mosaic background. Its object's type
                // then picks between the mosaic and the blur label and icon.
                holder.colorView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_mosaic_bg);
                if (mo.getObject().getType() == DewatermarkObject.Type.mosaic) {
                    holder.typeText.setText(R.string.edit_menu_mosaic);
                    ImageLoader2.loadResourceWithRadius(requestManager, holder.iconView, R.drawable.ic_mosaic_n, 2);
                } else {
                    holder.typeText.setText(R.string.osd_rb_blur);
                    ImageLoader2.loadResourceWithRadius(requestManager, holder.iconView, R.drawable.ic_blurry_n, 2);
                }
            }
            holder.iconView.setVisibility(View.VISIBLE);
            holder.contentText.setVisibility(View.GONE);
        } else {
            // Text-based types show a line of content instead of an icon.
            holder.iconView.setVisibility(View.GONE);
            holder.contentText.setVisibility(View.VISIBLE);
            if (pip instanceof WordInfoExt) {
                holder.colorView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_text_bg);
                holder.typeText.setText(R.string.edit_menu_text);
                holder.contentText.setText(((WordInfoExt) pip).getText());

            } else if (pip instanceof WordTemplateInfo) {
                holder.colorView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_text_template_bg);
                holder.typeText.setText(R.string.edit_menu_subtitle_template);
                holder.contentText.setText(((WordTemplateInfo) pip).getText());

            } else if (pip instanceof FilterInfo) {
                FilterInfo filterInfo = (FilterInfo) pip;
                // A filter with a lookup config shows as a filter with its name. One without shows
                // as an adjustment with its toning name.
                if (filterInfo.getLookupConfig() != null) {
                    holder.colorView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_filter_bg);
                    holder.typeText.setText(R.string.edit_menu_filter);
                    holder.contentText.setText(filterInfo.getName());
                } else {
                    holder.colorView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_adjust_bg);
                    holder.typeText.setText(R.string.edit_menu_adjust);
                    holder.contentText.setText(filterInfo.getToningName());
                }

            } else if (pip instanceof ExtEffectInfo) {
                holder.colorView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_effect_bg);
                EffectInfo effect = (ExtEffectInfo) pip;
                holder.typeText.setText(R.string.edit_menu_effect);
                // The tag is cast to EffectsTag, and a null tag falls back to the generic effect
                // label.
                EffectsTag tag = (EffectsTag) effect.getTag();
                holder.contentText.setText(tag != null ? tag.getName() : resources.getString(R.string.edit_menu_effect));

            } else if (pip instanceof ParticleInfo) {
                holder.colorView.setBackgroundResource(R.drawable.vemultitrack_shape_level_item_particle_bg);
                ParticleInfo particleInfo = (ParticleInfo) pip;
                holder.typeText.setText(R.string.edit_menu_particle);
                // getCategoryApi must not return null here.
                holder.contentText.setText(particleInfo.getCategoryApi().getName());
            }
        }

        // Both branches set the color and the selected state, so a recycled holder never keeps an
        // old border.
        if (currentPosition == position) {
            holder.borderView.setBackColor(selectedColor);
            holder.borderView.setSelected(true);
        } else {
            holder.borderView.setBackColor(transparentColor);
            holder.borderView.setSelected(false);
        }
    }

    @NonNull
    @Override
    public LevelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_level, parent, false);
        LevelViewHolder holder = new LevelViewHolder(view);
        IndexedClickListener onItemClickListener = new IndexedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Clicks on the already-selected row are ignored. itemClickListener is called
                // without a null check, so it must be set.
                if (currentPosition != index) {
                    currentPosition = index;
                    notifyDataSetChanged();
                    itemClickListener.onItemUpdated(index, pips.get(index));
                }
            }
        };

        holder.itemView.setOnClickListener(onItemClickListener);
        holder.itemView.setTag(onItemClickListener);
        return holder;
    }

    public void setSwapListener(OnPipSwapListener swapListener) {
        this.swapListener = swapListener;
    }

    @Override
    public boolean canSwipe(int position) {
        return true;
    }

    /**
     * Moves the dragged item to its target, moves the selection along, and reports the moved
     * item and a neighbour. The neighbour is null when the target is 0. Otherwise it is read
     * before the move: source 1 to target 3 reports pips[3], and source 3 to target 1 reports
     * pips[0]. swapListener must be set.
     */
    @Override
    public boolean onItemMove(int srcPosition, int targetPosition) {
        Log.e(className, "onItemMove: " + srcPosition + "<>" + targetPosition);
        IPip p1 = pips.get(srcPosition);
        // The neighbour is read before the move shifts the indices.
        IPip p2 = targetPosition == 0 ? null : srcPosition < targetPosition ? pips.get(targetPosition) : pips.get(targetPosition - 1);
        // For [A, B, C, D] moving from 1 to 3: removing B gives [A, C, D], and adding at 3 gives
        // [A, C, D, B], with p2 = D.
        pips.add(targetPosition, pips.remove(srcPosition));
        currentPosition = targetPosition;
        // Only the moved row is notified. The row that lost the selection keeps its red border,
        // and shifted rows keep their old listener indices, until onItemClear rebinds everything.
        notifyItemMoved(srcPosition, targetPosition);
        pendingRefresh = true;
        swapListener.onPipSwapped(p1, p2);
        return true;
    }

    @Override
    public void onBindItem(RecyclerView.ViewHolder holder, int position) {
        if (position == 2) {
            pendingRefresh = true;
        }
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder myViewHolder) {
        // One full rebind after the drag brings borders and listener indices in line with the new
        // order. Clearing the flag stops the next clear from rebinding again.
        if (pendingRefresh) {
            notifyDataSetChanged();
            pendingRefresh = false;
        }
    }

    /**
     * onItemMove calls this once per move, with the moved item first and its neighbour second.
     */
    public interface OnPipSwapListener {
        void onPipSwapped(IPip pip1, IPip pip2);
    }

    /**
     * Views are looked up once per holder through TimeUtils.findView.
     */
    static class LevelViewHolder extends RecyclerView.ViewHolder {
        TextView typeText;
        TextView contentText;
        ExtListItemStyle borderView;
        ImageView iconView;
        ImageView colorView;

        LevelViewHolder(@NonNull View itemView) {
            super(itemView);
            typeText = TimeUtils.findView(itemView, R.id.tvType);
            contentText = TimeUtils.findView(itemView, R.id.tvText);
            borderView = TimeUtils.findView(itemView, R.id.item_border);
            iconView = TimeUtils.findView(itemView, R.id.ivImage);
            colorView = TimeUtils.findView(itemView, R.id.ivShapeColor);
        }
    }
}
