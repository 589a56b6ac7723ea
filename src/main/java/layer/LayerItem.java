/*
 * Wraps one timeline item for drawing. Times and trim bounds are read through to the wrapped
 * LayerItem2 on every call, so a row reflects later edits to its item without being rebuilt. The
 * thumbnails and the loading flag belong to the row itself.
 */
package layer;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of a timeline strip: its item, the thumbnails loaded for it and where it lies. One pixel
 * stands for 10,000 us, as in the strips that draw it; rows sort by start time.
 */
public class LayerItem implements Comparable<LayerItem> {
    private static final long US_PER_PIXEL = 10000L;

    private final LayerItem2 layer;
    private final ArrayList<Bitmap> thumbnails = new ArrayList<>();
    /**
     * Volatile, so a value set on one thread is seen by reads on another.
     */
    private volatile boolean loading;

    public LayerItem(LayerItem2 layer) {
        this.layer = layer;
    }

    public LayerItem2 getLayer() {
        return layer;
    }

    public long getStartTimeUs() {
        return layer.getStartTimeUs();
    }

    public long getDurationUs() {
        return layer.getDurationUs();
    }

    public long getStartTime() {
        return getStartTimeUs();
    }

    public long getDuration() {
        return getDurationUs();
    }

    public long getTrimStartUs() {
        return layer.getTrimStartUs();
    }

    public long getTrimEndUs() {
        return layer.getTrimEndUs();
    }

    public long getRangeStart() {
        return getTrimStartUs();
    }

    public long getRangeEnd() {
        return getTrimEndUs();
    }

    public float getStartX() {
        // The division is done on longs before widening to float, so x is in whole pixels: a start
        // of 25,000 us gives 2, not 2.5.
        return layer.getStartTimeUs() / US_PER_PIXEL;
    }

    public float getEndX() {
        return (layer.getStartTimeUs() + layer.getDurationUs()) / US_PER_PIXEL;
    }

    public ArrayList<Bitmap> getThumbnails() {
        // This is the live list, not a copy, so adding to it from outside changes the row's
        // thumbnails.
        return thumbnails;
    }

    public void clearThumbnails() {
        thumbnails.clear();
    }

    public void addThumbnails(List<Bitmap> bitmaps) {
        thumbnails.addAll(bitmaps);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public int compareTo(LayerItem o) {
        // Rows with equal starts compare as equal; length plays no part in the order.
        return Long.compare(getStartTimeUs(), o.getStartTimeUs());
    }
}
