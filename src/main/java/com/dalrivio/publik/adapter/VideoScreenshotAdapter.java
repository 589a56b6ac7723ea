/*
 * Keeps two lists side by side: the paths that are shown, and the bitmaps that the owner sets and
 * reads back. Only the paths drive the row count and the images. The touch callback's drag calls
 * onItemMove, which reorders both lists together. A swipe goes through canSwipe, which hands the
 * position to the delete listener and leaves the removal to the owner.
 */
package com.dalrivio.publik.adapter;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.vecore.base.lib.utils.CoreUtils;

import java.util.ArrayList;

import app.edit.callback.ItemTouchCallback;

/**
 * The screenshots taken on the capture screen, in a row: each shows its file; a drag reorders
 * them, a swipe deletes one (the listener hears its position and hands the lists back).
 */
public class VideoScreenshotAdapter extends RecyclerView.Adapter<VideoScreenshotAdapter.ShotHolder>
        implements ItemTouchCallback {

    public interface ItemDeleteListener {
        void onDelete(int pos);
    }

    private final RequestManager requestManager;
    /**
     * Decides the row count; each row loads the path at its position.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    /**
     * Is not drawn here; it is kept in step with the paths on moves, and may be shorter than them.
     */
    private final ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private ItemDeleteListener listener;

    public VideoScreenshotAdapter(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public void setOnItenListener(ItemDeleteListener listener) {
        this.listener = listener;
    }

    public void setPaths(ArrayList<String> list) {
        paths.clear();
        // A null list would throw here; the rows are redrawn after the copy.
        paths.addAll(list);
        notifyDataSetChanged();
    }

    public void setBitmaps(ArrayList<Bitmap> list) {
        bitmaps.clear();
        // Unlike setPaths, this does not redraw, since the bitmaps are never shown.
        bitmaps.addAll(list);
    }

    public ArrayList<Bitmap> getBitmaps() {
        // Returns the adapter's own list, so the caller sees later reorders and its changes show
        // here.
        return bitmaps;
    }

    @NonNull
    @Override
    public ShotHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row view is built in code: a 60dp square image, center-cropped, with 4dp of space to
        // its right.
        ImageView image = new ImageView(parent.getContext());
        int size = CoreUtils.dpToPixel(60);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
        lp.rightMargin = CoreUtils.dpToPixel(4);
        image.setLayoutParams(lp);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ShotHolder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull ShotHolder holder, int position) {
        requestManager.load(paths.get(position)).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Removing and inserting at the target shifts the items between: paths [a, b, c] moved 0
        // to 2 become [b, c, a].
        paths.add(toPosition, paths.remove(fromPosition));
        // The bitmaps move only when both positions exist in that list, so a shorter bitmap list
        // is left untouched.
        if (fromPosition < bitmaps.size() && toPosition < bitmaps.size()) {
            bitmaps.add(toPosition, bitmaps.remove(fromPosition));
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onBindItem(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder holder) {
    }

    @Override
    public boolean isDragEnabled() {
        return true;
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public boolean canSwipe(int position) {
        // A swiped row is deleted: the owner drops it from its lists and hands them back.
        if (position >= 0 && position < paths.size() && listener != null) {
            listener.onDelete(position);
        }
        return true;
    }

    static class ShotHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ShotHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
