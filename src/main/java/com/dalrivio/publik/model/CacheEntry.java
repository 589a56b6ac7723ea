package com.dalrivio.publik.model;

import android.graphics.Bitmap;

/**
 * A frame of the time line in the thumbnail cache: its bitmap, when it holds one, and whether the
 * frame is being loaded (a pending frame is not asked for again).
 */
public class CacheEntry {

    private final Bitmap bitmap;
    private boolean pending;

    public CacheEntry(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }
}
