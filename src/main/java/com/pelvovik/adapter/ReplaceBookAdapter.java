/*
 * Shows a list of CommentInfo entries as numbered cover thumbnails and remembers which one the
 * user last tapped. Each item view gets its own BookClickListener when it is created, and that
 * listener is stored in the view's tag. Binding points the listener at the row's current position.
 * A tap reports the entry to the registered BookItemClickListener, stores the position in the
 * inherited currentPosition and redraws every row. The selected row then shows the edit overlay
 * and a coloured cover stroke in place of its duration, and setItems replaces the whole list and
 * clears the selection.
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
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.ui.edit.OriginView;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.models.MediaObject;

import java.util.ArrayList;
import java.util.Locale;

import app.edit.callback.DebouncedClickListener;
import model.CommentInfo;
import app.imageloader2.ImageLoader2;

@SuppressLint("NotifyDataSetChanged")
public class ReplaceBookAdapter extends BaseRVAdapter<ReplaceBookAdapter.BookViewHolder> {
    /**
     * The adapter's own list; setItems copies references into it, so later adds or removes on the
     * caller's list do not change what is shown.
     */
    private final ArrayList<CommentInfo> items = new ArrayList<>();
    private final Context context;
    private final int itemSize;
    private BookItemClickListener listener;
    private final RequestManager requestManager;

    public ReplaceBookAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        // Pixel size used as both the width and the height when each cover thumbnail is loaded.
        itemSize = CoreUtils.dip2px(context, 48);
        this.requestManager = requestManager;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(BookItemClickListener listener) {
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(ArrayList<CommentInfo> items) {
        // Selection is reset to -1 before the contents change, so an old index can never point at
        // a different or missing entry.
        currentPosition = -1;
        this.items.clear();
        // A null or empty argument leaves the adapter empty.
        if (null != items && items.size() > 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull BookViewHolder holder, int position) {
        // Reuses the listener created in onCreateViewHolder; rebinding is required because a
        // recycled view can move to a new position, and the cover view is what the callback will
        // receive.
        BookClickListener clickListener = (BookClickListener) holder.itemView.getTag();
        clickListener.bind(holder.coverView, position);
        // Visibility is reset first because a recycled row may still be INVISIBLE from an entry of
        // an unsupported type.
        holder.itemView.setVisibility(View.VISIBLE);
        CommentInfo reverseMedia = items.get(position);
        ImageLoader2.loadUrlFull(requestManager, holder.coverView, reverseMedia.getMediaObject().getMediaPath(), false, itemSize, itemSize, 10);
        ReplaceType type = reverseMedia.getType();
        // Media types show a duration, but on the selected row the duration label gives way to the
        // edit overlay.
        if (type == ReplaceType.TypeScene || type == ReplaceType.TypePip || type == ReplaceType.TypeWater) {
            holder.wordText.setVisibility(View.GONE);
            holder.timeText.setVisibility(position == currentPosition ? View.GONE : View.VISIBLE);
            MediaObject item = reverseMedia.getMediaObject();
            // One decimal place, e.g. 12.04 shows as "12.0s"; the fixed locale keeps '.' as the
            // decimal separator.
            holder.timeText.setText(String.format(Locale.CHINA, "%.1fs", item.getDuration()));
            holder.typeIcon.setVisibility(View.VISIBLE);
            ImageLoader2.loadResource(requestManager, holder.editIcon, R.drawable.ic_cover_edits);
            holder.editLayout.setVisibility(position == currentPosition ? View.VISIBLE : View.GONE);
        } else if (type == ReplaceType.TypeWord) {
            holder.wordText.setVisibility(View.VISIBLE);
            holder.timeText.setVisibility(View.GONE);
            holder.editLayout.setVisibility(View.GONE);
        } else {
            holder.itemView.setVisibility(View.INVISIBLE);
        }

        // Only the three media types get a label; the text is cleared otherwise so a recycled row
        // does not keep an old label.
        if (type == ReplaceType.TypeScene) {
            holder.typeText.setText(context.getString(R.string.primary_media));
        } else if (type == ReplaceType.TypePip) {
            holder.typeText.setText(context.getString(R.string.edit_menu_pip));
        } else if (type == ReplaceType.TypeWater) {
            holder.typeText.setText(context.getString(R.string.edit_menu_watermark));
        } else
            holder.typeText.setText(null);

        // The selected row gets a visible stroke and every other row a transparent one, so the
        // highlight moves on each full refresh.
        holder.coverView.setStrokeColor(AppCompatResources.getColorStateList(context, currentPosition == position ? R.color.progress_between : R.color.transparent));
        // Numbering shown to the user is one-based: position 0 displays as "1".
        holder.positionText.setText(String.valueOf(position + 1));
    }

    @NonNull
    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_media, parent, false);

        BookClickListener mediaClickListener = new BookClickListener();
        itemView.setOnClickListener(mediaClickListener);
        // The tag lets onBindViewHolder fetch this listener again instead of creating one on each
        // bind.
        itemView.setTag(mediaClickListener);

        return new BookViewHolder(itemView);
    }


    public interface BookItemClickListener {
        void onItemClick(View view, int position, CommentInfo mediaInfo);

    }

    /**
     * Click handler for one item view; bind updates its target view and position on every bind.
     */
    public class BookClickListener extends DebouncedClickListener {
        private View view;
        private int position;

        @Override
        protected void onSafeClick(View view) {
            // The callback receives the cover view stored by bind, not the item view that was
            // clicked.
            listener.onItemClick(this.view, position, items.get(position));
            if (currentPosition != position) {
                currentPosition = position;
            }
            // A full refresh is needed because both the old and the new selected rows change their
            // look.
            notifyDataSetChanged();
        }

        public void bind(View view, int position) {
            this.view = view;
            this.position = position;
        }
    }

    static class BookViewHolder extends RecyclerView.ViewHolder {
        ShapeableImageView coverView;
        TextView typeText;

        ImageView editIcon;
        LinearLayout editLayout;
        TextView wordText, timeText;
        ImageView typeIcon;
        OriginView origin;
        TextView positionText;

        BookViewHolder(View itemView) {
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
