/*
 * Holds the bitmaps in arrival order and gives each one a fixed-width, full-height ImageView cell,
 * so the strip's total width is the frame count times frameWidth. addFrame appends a bitmap and
 * announces only that insertion; clear empties the list and redraws everything.
 */
package com.dalmeren.component.frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** The frames of a clip side by side, 40 dp each, added as the extractor delivers them. */
public class VideoPreviewAdapter extends RecyclerView.Adapter<VideoPreviewAdapter.FrameHolder> {
    private final Context context;
    private final List<Bitmap> frames = new ArrayList<>();
    private final int frameWidth;

    public VideoPreviewAdapter(Context context) {
        this.context = context;
        // Converts 40 dp to pixels, rounded to the nearest pixel: at density 2.75 that is 40 ×
        // 2.75 + 0.5 = 110.5, truncated to 110.
        frameWidth = (int) (40 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void addFrame(Bitmap bitmap) {
        frames.add(bitmap);
        // Only the new last position is announced, so cells already shown are not rebound.
        notifyItemInserted(frames.size() - 1);
    }

    public void clear() {
        frames.clear();
        // Every position vanishes at once, so the whole set is reported changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FrameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Width is fixed per frame and height follows the strip's height.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(frameWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        return new FrameHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull FrameHolder holder, int position) {
        holder.imageView.setImageBitmap(frames.get(position));
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    static class FrameHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        FrameHolder(@NonNull ImageView itemView) {
            super(itemView);
            imageView = itemView;
        }
    }
}
