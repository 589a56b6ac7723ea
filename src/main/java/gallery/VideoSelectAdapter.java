/*
 * Backs a list or grid view with the adapter's own copy of GalleryMedia items: updateData replaces
 * that copy and asks the view to redraw, and getView binds each cell's thumbnail, duration text
 * and two tap targets. Each tap handler reads the listener field when the tap happens, not when
 * the cell is bound. So a listener set or cleared later, as recycle does, changes what
 * already-shown cells do.
 */
package gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrivio.publik.R;
import com.dalrivio.publik.model.GalleryMedia;
import com.dalrivio.publik.utils.TimeUtils;
import com.vecore.base.cache.GalleryImageFetcher;
import com.vecore.base.gallery.IVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of the gallery's videos on the extract-music page: a tap on a cell hands its position
 * to the click listener (the trimmer opens); with showSelect, the cell's button hands the video
 * to the select listener (it is used whole).
 */
public class VideoSelectAdapter extends BaseAdapter {
    private final Context context;
    private final GalleryImageFetcher imageFetcher;
    private final boolean showSelect;
    /**
     * Owned copy, filled by updateData, so later changes to the caller's list do not reach the
     * adapter until the next updateData.
     */
    private final List<GalleryMedia> items = new ArrayList<>();
    private OnVideoSelectListener selectListener;
    private OnVideoClickListener clickListener;

    public VideoSelectAdapter(Context context, GalleryImageFetcher imageFetcher, boolean showSelect) {
        this.context = context;
        this.imageFetcher = imageFetcher;
        this.showSelect = showSelect;
    }

    public void setOnVideoSelectListener(OnVideoSelectListener listener) {
        selectListener = listener;
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        clickListener = listener;
    }

    public void updateData(List<GalleryMedia> list) {
        // A null list leaves the adapter empty; the view is notified in both cases.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GalleryMedia getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id names whatever item sits there after the latest
        // updateData.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its old text, handlers and visibility, which is why every one of
        // them is set again below on each bind.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.vepub_item_video_select, parent, false);
        final GalleryMedia media = items.get(position);
        imageFetcher.loadImage(media.item, (ImageView) view.findViewById(R.id.ivVideoThumb));
        TextView duration = view.findViewById(R.id.tvVideoDuration);
        // Only IVideo items get a duration; anything else gets an empty string so a reused cell
        // drops the previous video's text.
        duration.setText(media.item instanceof IVideo ? TimeUtils.formatDuration(((IVideo) media.item).getDuration()) : "");
        // With no click listener set, the tap does nothing.
        view.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onVideoClick(position);
            }
        });
        View select = view.findViewById(R.id.tvVideoSelect);
        select.setVisibility(showSelect ? View.VISIBLE : View.GONE);
        select.setOnClickListener(v -> {
            if (selectListener != null) {
                selectListener.onVideoItemSelected(media);
            }
        });
        return view;
    }

    /** Drops the list and the listeners when the page closes. */
    public void recycle() {
        items.clear();
        selectListener = null;
        clickListener = null;
    }

    /** The page that shows the list: told of the video picked, and asked how the list shows. */
    public interface OnVideoSelectListener {
        void onVideoItemSelected(GalleryMedia videoItem);

        /**
         * Every default is -1, false or a no-op, so an implementer overrides only what its page
         * uses.
         */
        default int getFragmentType() {
            return -1;
        }

        default boolean isShowTitle() {
            return false;
        }

        default boolean isCancelable() {
            return false;
        }

        default boolean isEditable() {
            return false;
        }

        default void onEdit(int position) {
        }
    }

    public interface OnVideoClickListener {
        /**
         * Receives the index into the list last given to updateData.
         */
        void onVideoClick(int position);
    }
}
