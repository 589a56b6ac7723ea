/*
 * Binds a media picker grid of ImageItem entries to RecyclerView cells, loading thumbnails through
 * a GalleryImageFetcher and marking videos with their duration. setItems may put a null
 * placeholder at position 0, and that cell shows a word panel instead of a thumbnail. Taps,
 * selections and long-press drags go to a SelectCallback, while the add button and the placeholder
 * rule follow an EffectCallback, so setEditListener must be called before setItems or any binding.
 * Pads track a selected position and recolor cell backgrounds, while phones only forward a tap per
 * cell.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.ImageItem;
import com.pelvovik.ui.ExtImageView;
import com.pelvovik.ui.ExtPreviewFrameLayout;
import com.vecore.base.cache.GalleryImageFetcher;
import com.vecore.base.gallery.IVideo;
import com.dalrivio.api.manager.ChangeLanguageHelper;

import java.util.ArrayList;
import java.util.List;

import listener.EffectCallback;
import picker.SelectCallback;

import app.media.TimeFormatter;
import app.media.TimeUtils;

import app.editor.WebmUtils;

public class MediaListAdapters extends BaseRVAdapter<MediaListAdapters.MediaHolder> {

    private final Context context;

    /**
     * Set to null by releaseImageFetcher; binding then leaves the thumbnails of valid items as
     * they were.
     */
    private GalleryImageFetcher imageFetcher;
    private ArrayList<ImageItem> items;
    private final boolean showAddItem;
    /**
     * These three values are read once at construction, so later changes to the UI config or the
     * app language are not picked up by this adapter.
     */
    private final int editMode;
    private final boolean isPad;
    private final boolean isEnglish;

    public MediaListAdapters(Context context, GalleryImageFetcher imageFetcher, boolean showAddItem) {
        this.context = context;
        this.imageFetcher = imageFetcher;
        this.items = new ArrayList<>();
        this.showAddItem = showAddItem;
        this.editMode = SdkEntry.getSdkService().getUIConfig().getEditMode();
        this.isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        isEnglish = ChangeLanguageHelper.isEn(context);
    }

    /**
     * Returns false and shows a toast only when editMode is 3 and WebmUtils.isWebm accepts the
     * item's mime type; every other case returns true, including a null item such as the
     * placeholder.
     */
    private boolean checkFunctionSupported(Context context, int position){
        // In edit mode 3, items of this mime type can't use the speed function
        if (editMode == 3) {
            ImageItem imageItem = getItem(position);
            if (imageItem != null && imageItem.image != null && WebmUtils.isWebm(imageItem.image.getMimeType())) {
                TimeUtils.showToast(context, context.getString(R.string.vemultitrack_video_not_support_function, context.getString(R.string.edit_menu_speed)));
                return false;
            }
        }
        return true;
    }

    private void onEditClick(int position, View v) {
        if (editListener != null) {
            editListener.onEdit(position);
        }
    }

    /**
     * Clears the selection, reports the position as deselected, then rebinds every row so that
     * updateItemBackground repaints the old highlight.
     */
    private void onItemDeselect(int position, View v) {
        currentPosition = -1;
        if(selectListener != null)
            selectListener.onSelectChanged(position, false);
        notifyDataSetChanged();
    }

    /**
     * Rebinding all rows is what moves the pad highlight from the previous cell to this one.
     */
    private void onItemSelect(int position, View v) {
        this.currentPosition = position;
        if(selectListener != null)
            selectListener.onSelectChanged(position, true);
        notifyDataSetChanged();
    }

    /**
     * Each long press installs a fresh touch listener on the thumbnail. Its firstTouch flag lets
     * only the first following touch event start a drag, passing the thumbnail's window
     * coordinates. Both the touch listener and this method return false, so the events are not
     * consumed and the view's normal handling continues. The selection is cleared first.
     */
    private boolean onItemLongClick(MediaHolder holder, int position, View v) {
        currentPosition = -1;
        v.setOnTouchListener(new View.OnTouchListener() {
            boolean firstTouch = true;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int[] location = new int[2];
                holder.thumbnailView.getLocationInWindow(location);
                if (selectListener !=null && firstTouch) {
                    firstTouch = false;
                    selectListener.onDrag(position, event, location);
                    notifyDataSetChanged();
                }
                return false;
            }
        });
        return false;
    }

    /**
     * On phones a tap reports the position with selected=false, and only when
     * checkFunctionSupported passes.
     */
    private void onPhoneItemClick(int position, View v) {
        if (checkFunctionSupported(v.getContext(), position)) {
            if(selectListener != null)
                selectListener.onSelectChanged(position, false);
        }
    }

    /**
     * Has an effect only on pads: the selected cell gets text_p and all the others get
     * pad_bg_color.
     */
    private void updateItemBackground(MediaHolder holder, int position) {
        if (isPad) {
            if (currentPosition == position)
                holder.drawView.setBackgroundResource(R.color.text_p);
            else
                holder.drawView.setBackgroundResource(R.color.pad_bg_color);
        }
    }

    /**
     * Precondition: editListener must already be set. When it allows adding and showAddItem is
     * false, a null placeholder goes first and shifts every item by one. For example, three images
     * give a count of 4, with the first image at position 1. The elements are copied into this
     * adapter's own list.
     */
    public void setItems(ArrayList<ImageItem> items) {
        this.items.clear();
        if (editListener.canAddItem() && !showAddItem)
            this.items.add(null);
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public int getListSize(){
        return items != null ? items.size() : 0;
    }

    /**
     * Throws for positions outside the list, and returns null for the placeholder at position 0.
     */
    public ImageItem getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    /**
     * The listeners capture the position at bind time. They stay correct because every data change
     * here rebinds the whole list through notifyDataSetChanged.
     */
    @Override
    public void onBindViewHolder(@NonNull MediaHolder holder, final int position) {
        holder.addView.setRepeatClickIntervalTime(800);

        if (isEnglish)
            holder.wordView.setImageResource(R.drawable.word_broad_en);

        holder.addView.setOnClickListener(v -> onEditClick(position, v));

        if (isPad) {
            holder.selectedView.setOnClickListener(v -> onItemDeselect(position, v));
            holder.thumbnailView.setOnClickListener(v -> onItemSelect(position, v));
            holder.thumbnailView.setOnLongClickListener(v -> onItemLongClick(holder, position, v));
            updateItemBackground(holder, position);
        } else
            holder.previewLayout.setOnClickListener(v -> onPhoneItemClick(position, v));

        final ImageItem image = getItem(position);

        // The placeholder branch below hides the add button again, overriding this setting.
        holder.addView.setVisibility(editListener.isAddVisible() ? View.VISIBLE : View.GONE);
        if (image != null) {
            holder.wordLayout.setVisibility(View.GONE);
            // Invalid media gets a fixed failure icon chosen by type instead of a fetched
            // thumbnail.
            if (image.image.isValid()) {
                if (imageFetcher != null) {
                    // The tag records the last media object loaded into this thumbnail. Both
                    // branches load the image, but the tag is rewritten only when it differs.
                    if (image.image.equals(holder.thumbnailView.getTag())) {
                        imageFetcher.loadImage(image.image, holder.thumbnailView);
                    } else {
                        imageFetcher.loadImage(image.image, holder.thumbnailView);
                        holder.thumbnailView.setTag(image.image);
                    }
                }
            } else {
                if (image.image instanceof IVideo) {
                    holder.thumbnailView.setImageResource(R.drawable.gallery_video_failed);
                } else {
                    holder.thumbnailView.setImageResource(R.drawable.gallery_image_failed);
                }
            }

            if (image.image instanceof IVideo) {
                holder.addView.setBackgroundResource(R.drawable.select_video);
                holder.durationView.setVisibility(View.VISIBLE);
                holder.durationView.setText(TimeFormatter.getDurationFormat((int) ((IVideo) image.image).getDuration()));
            } else {
                holder.addView.setBackgroundResource(R.drawable.select_image);
                holder.durationView.setVisibility(View.GONE);
                holder.durationView.setText(null);
            }
        } else {
            // Placeholder cell: shows the word panel and hides the add button and the duration
            // label.
            holder.wordLayout.setVisibility(View.VISIBLE);
            holder.addView.setVisibility(View.GONE);
            holder.durationView.setVisibility(View.GONE);
        }
    }

    /**
     * Any non-empty payload is treated as a selection change and only repaints the background. An
     * empty payload falls back to the full bind.
     */
    @Override
    public void onBindViewHolder(@NonNull MediaHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads != null && payloads.size() > 0) {
            updateItemBackground(holder, position);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @NonNull
    @Override
    public MediaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_photo_list_items, parent, false);
        return new MediaHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void releaseImageFetcher() {
        imageFetcher = null;
    }

    private SelectCallback selectListener;
    private EffectCallback editListener;
    public void setEditListener(EffectCallback listener) {
        this.editListener = listener;
    }

    public void setSelectListener(SelectCallback selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Declared as an inner class because it reads the adapter's isPad and context while finding
     * its views.
     */
    public class MediaHolder extends RecyclerView.ViewHolder {
        ImageView drawView;
        ImageView thumbnailView;
        ExtPreviewFrameLayout previewLayout;
        ImageView selectedView;
        ImageView wordView;
        ExtImageView addView;
        TextView durationView;

        LinearLayout wordLayout;

        TextView numberView;
        RelativeLayout numberLayout;

        public MediaHolder(@NonNull View itemView) {
            super(itemView);
            previewLayout = itemView.findViewById(R.id.paint_view);
            // Forces square cells, and the 50 ms repeat interval limits how often the phone tap
            // handler can fire.
            previewLayout.setAspectRatio(1.0);
            previewLayout.setRepeatClickIntervalTime(50);

            thumbnailView = itemView.findViewById(R.id.ivPhotoListThumbnail);
            drawView = itemView.findViewById(R.id.extDraw);

            selectedView = itemView.findViewById(R.id.selected);
            // The deselect view is used only on pads.
            if (!isPad) {
                selectedView.setVisibility(View.GONE);
            }
            addView = itemView.findViewById(R.id.part_add);
            durationView = itemView.findViewById(R.id.ivVideoDur);

            wordView = itemView.findViewById(R.id.iv_word_pad);

            if (ChangeLanguageHelper.isEn(context))
                wordView.setImageResource(R.drawable.word_broad_en);
            numberView = itemView.findViewById(R.id.tv_num);
            numberLayout = itemView.findViewById(R.id.rl_num);
            wordLayout = itemView.findViewById(R.id.rl_word);
        }
    }
}
