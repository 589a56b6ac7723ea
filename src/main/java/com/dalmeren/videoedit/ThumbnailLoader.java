/*
 * Fetches a track's thumbnails asynchronously through its layer, collecting bitmaps as the
 * callback delivers them and swapping them into the LayerItem when the load completes. The item's
 * loading flag stops a second load from starting while one runs, and the listener is told when
 * each load ends.
 */
package com.dalmeren.videoedit;

import android.graphics.Bitmap;

import com.lansosdk.box.OnBridaTixSDKThumbnailBitmapListener;

import layer.LayerItem;

import java.util.ArrayList;

public class ThumbnailLoader {

    public interface OnCompleteListener {
        void onComplete();
    }

    private LayerItem item;
    private OnCompleteListener listener;

    public ThumbnailLoader(LayerItem item, OnCompleteListener listener) {
        this.item = item;
        this.listener = listener;
    }

    public void load() {
        if (item.isLoading()) {
            return;
        }
        item.setLoading(true);
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        item.getLayer().getThumbnailAsync(new OnBridaTixSDKThumbnailBitmapListener() {
            @Override
            public void onCompleted(boolean b) {
                // Existing thumbnails are kept if this load produced none; the listener fires
                // either way, and the loading flag is cleared after it.
                if (bitmaps.size() > 0) {
                    item.clearThumbnails();
                    item.addThumbnails(bitmaps);
                }
                listener.onComplete();
                item.setLoading(false);
            }

            @Override
            public void onThumbnailBitmap(Bitmap bitmap) {
                bitmaps.add(bitmap);
            }
        });
    }
}
