/*
 * Lists the replaceable ReplaceMedia slots of a template as numbered thumbnails and tracks one
 * selected slot in the inherited currentPosition. Each view's MediaClickListener is created once
 * and kept in the view's tag, and binding sets its position. A tap notifies the
 * MediaItemClickListener if one is set, then moves the selection and redraws all rows. After an
 * edit, updateMediaObject writes the returned MediaObject and its path, used as the cover, into
 * the selected slot. replaceMediaObject does the same for a given slot found by identity, and
 * getSelectedMedia and getMediaByGroup let callers read the selection or every slot of one group.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.ui.edit.OriginView;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.models.MediaObject;

import java.util.ArrayList;
import java.util.Locale;

import app.edit.callback.DebouncedClickListener;
import app.imageloader2.ImageLoader2;
import app.media.TimeUtils;

@SuppressLint("NotifyDataSetChanged")
public class ReplaceMediaAdapter extends BaseRVAdapter<ReplaceMediaAdapter.MediaViewHolder> {
    /**
     * Holds references to the caller's ReplaceMedia objects, so updateMediaObject and
     * replaceMediaObject change those shared objects in place.
     */
    private final ArrayList<ReplaceMedia> items = new ArrayList<>();
    private final Context context;
    private final int itemSize;
    private MediaItemClickListener listener;
    private final RequestManager requestManager;

    public ReplaceMediaAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        itemSize = CoreUtils.dip2px(context, 48);
        this.requestManager = requestManager;
    }

    /**
     * 编辑完成之后需要调用这个方法，进行数据更新
     *
     * @param mediaObject 编辑完成之后所返回来的MediaObject对象，可以为空
     */
    public void updateMediaObject(MediaObject mediaObject) {
        if (null == mediaObject) {
            return;
        }
        // Nothing is updated when no slot is selected (-1) or the stored index is outside the
        // list.
        if (currentPosition < 0 || currentPosition >= items.size())
            return;
        ReplaceMedia replaceMedia = items.get(currentPosition);
        replaceMedia.setMediaObject(mediaObject);
        // The media path also becomes the cover, so after the refresh the thumbnail shows the
        // edited media.
        replaceMedia.setCover(mediaObject.getMediaPath());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(MediaItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<ReplaceMedia> reverseMediaInfos) {
        // Selection is cleared before the list is replaced so no stale index survives.
        currentPosition = -1;
        this.items.clear();
        if (null != reverseMediaInfos && reverseMediaInfos.size() > 0) {
            this.items.addAll(reverseMediaInfos);
        }
        notifyDataSetChanged();
    }

    public ReplaceMedia getSelectedMedia() {
        // Returns null when nothing is selected or the index is out of range.
        if (currentPosition >= 0 && currentPosition < items.size())
            return items.get(currentPosition);
        return null;
    }

    /**
     * A linear scan that keeps list order and always returns a new list, which is empty when no
     * slot has that group.
     */
    public ArrayList<ReplaceMedia> getMediaByGroup(int group) {
        ArrayList<ReplaceMedia> medias = new ArrayList<>();
        for (ReplaceMedia media : items) {
            if (media.getGroup() == group) {
                medias.add(media);
            }
        }
        return medias;
    }

    @Override
    public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
        MediaClickListener clickListener = (MediaClickListener) holder.itemView.getTag();
        clickListener.bind(holder.coverView, position);
        // Reset first because a recycled row may still be INVISIBLE from a slot of an unsupported
        // type.
        holder.itemView.setVisibility(View.VISIBLE);
        ReplaceMedia reverseMedia = items.get(position);

        // The stored cover path is loaded, which the update methods set to the media path after an
        // edit.
        ImageLoader2.loadUrlFull(requestManager, holder.coverView, reverseMedia.getCover(), false, itemSize, itemSize, 10);
        ReplaceType type = reverseMedia.getMediaType();
        if (type == ReplaceType.TypeScene || type == ReplaceType.TypePip || type == ReplaceType.TypeWater) {
            holder.wordText.setVisibility(View.GONE);
            holder.timeText.setVisibility(position == currentPosition ? View.GONE : View.VISIBLE);
            MediaObject item = reverseMedia.getMediaObject();
            // Without a MediaObject the slot's own stored duration is converted with
            // TimeUtils.toSeconds; otherwise the object's duration is used, both shown with one
            // decimal.
            if (null == item)
                holder.timeText.setText(String.format(Locale.CHINA, "%.1fs", TimeUtils.toSeconds(reverseMedia.getDuration())));
            else
                holder.timeText.setText(String.format(Locale.CHINA, "%.1fs", item.getDuration()));
            holder.typeIcon.setVisibility(View.VISIBLE);
            // The locking type picks the small badge: an image icon, a video icon, or none for any
            // other value, overriding the VISIBLE set just above.
            LockingType type1 = reverseMedia.getLockingType();
            if (type1 == LockingType.LockingImage) {
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.typeIcon.setImageResource(R.drawable.edit_item_image);
            } else if (type1 == LockingType.LockingVideo) {
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.typeIcon.setImageResource(R.drawable.edit_item_video);
            } else
                holder.typeIcon.setVisibility(View.GONE);
            // Locked slots always show the edit overlay and hide the duration, whether selected or
            // not; only the icon variant depends on selection. Unlocked slots show the overlay
            // only while selected.
            if (reverseMedia.isLocking()) {
                if (currentPosition == position)
                    ImageLoader2.loadResource(requestManager, holder.editIcon, R.drawable.ic_locking_edit);
                else
                    ImageLoader2.loadResource(requestManager, holder.editIcon, R.drawable.ic_locking_edit_n);
                holder.timeText.setVisibility(View.GONE);
                holder.editLayout.setVisibility(View.VISIBLE);
            } else {
                ImageLoader2.loadResource(requestManager, holder.editIcon, R.drawable.ic_cover_edits);
                holder.editLayout.setVisibility(position == currentPosition ? View.VISIBLE : View.GONE);
            }

        } else if (type == ReplaceType.TypeWord) {
            // Word slots show their text except when selected, where the edit overlay takes its
            // place.
            holder.wordText.setVisibility(position == currentPosition ? View.GONE : View.VISIBLE);
            holder.wordText.setText(reverseMedia.getText());
            holder.timeText.setVisibility(View.GONE);
            holder.typeIcon.setVisibility(View.GONE);
            if (reverseMedia.isLocking()) {
                if (currentPosition == position)
                    ImageLoader2.loadResource(requestManager, holder.editIcon, R.drawable.ic_locking_edit);
                else
                    ImageLoader2.loadResource(requestManager, holder.editIcon, R.drawable.ic_locking_edit_n);
                holder.timeText.setVisibility(View.GONE);
                holder.editLayout.setVisibility(View.VISIBLE);
            } else {
                ImageLoader2.loadResource(requestManager, holder.editIcon, R.drawable.ic_cover_edits);
                holder.editLayout.setVisibility(position == currentPosition ? View.VISIBLE : View.GONE);
            }
        } else {
            // Slots of any other type keep their place but draw nothing.
            holder.itemView.setVisibility(View.INVISIBLE);
        }

        if (type == ReplaceType.TypeScene) {
            holder.typeText.setText(context.getString(R.string.primary_media));
        } else if (type == ReplaceType.TypePip) {
            holder.typeText.setText(context.getString(R.string.edit_menu_pip));
        } else if (type == ReplaceType.TypeWater) {
            holder.typeText.setText(context.getString(R.string.edit_menu_watermark));
        } else if(reverseMedia.getAddTextList().size()>0&&type == ReplaceType.TypeWord)
            holder.typeText.setText(context.getString(R.string.edit_menu_pip));
        else
            holder.typeText.setText(null);

        // Stroke highlights only the selected row; positionText shows one-based numbers.
        holder.coverView.setStrokeColor(AppCompatResources.getColorStateList(context, currentPosition == position ? R.color.progress_between : R.color.transparent));
        holder.positionText.setText(String.valueOf(position + 1));
    }

    @NonNull
    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_media, parent, false);

        MediaClickListener mediaClickListener = new MediaClickListener();
        itemView.setOnClickListener(mediaClickListener);
        itemView.setTag(mediaClickListener);

        return new MediaViewHolder(itemView);
    }

    /**
     * Matches by reference (==), so only that exact object is changed; it stops at the first
     * match, ignores unknown items, and does not refresh, so the caller must redraw the list.
     */
    public void replaceMediaObject(ReplaceMedia item, MediaObject mediaObject) {
        if (mediaObject == null || item == null) {
            return;
        }
        for (ReplaceMedia media : items) {
            if (item == media) {
                media.setMediaObject(mediaObject);
                media.setCover(mediaObject.getMediaPath());
                return;
            }
        }
    }

    public interface MediaItemClickListener {
        void onItemClick(View view, int position, ReplaceMedia mediaInfo);

    }


    public class MediaClickListener extends DebouncedClickListener {
        private View view;
        private int position;

        @Override
        protected void onSafeClick(View view) {
            // With no listener set the click still moves the selection.
            if (listener != null)
                listener.onItemClick(this.view, position, items.get(position));
            if (currentPosition != position) {
                currentPosition = position;
            }
            // Redraws every row because the previous and new selection both change appearance.
            notifyDataSetChanged();
        }

        public void bind(View view, int position) {
            this.position = position;
            this.view = view;
        }
    }

    static class MediaViewHolder extends RecyclerView.ViewHolder {
        ShapeableImageView coverView;
        TextView typeText;

        ImageView editIcon;
        LinearLayout editLayout;
        TextView wordText, timeText;
        ImageView typeIcon;
        OriginView origin;
        TextView positionText;

        MediaViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_cover);
            editIcon = itemView.findViewById(R.id.iv_edit);
            editLayout = itemView.findViewById(R.id.rl_edit);
            wordText = itemView.findViewById(R.id.tv_word);
            typeText = itemView.findViewById(R.id.tv_type);
            timeText = itemView.findViewById(R.id.tv_time);
            typeIcon = itemView.findViewById(R.id.iv_type);
            origin = itemView.findViewById(R.id.origin);
            positionText = itemView.findViewById(R.id.tv_position);

        }
    }
}
