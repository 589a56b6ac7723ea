// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

import android.graphics.BitmapFactory;

/** A layer showing a GIF file; its size is the picture's. */
public class GifLayer extends Layer {
    private final String path;

    public GifLayer(String path, int padWidth, int padHeight) {
        this(path, padWidth, padHeight, bounds(path));
    }

    private GifLayer(String path, int padWidth, int padHeight, BitmapFactory.Options bounds) {
        super(padWidth, padHeight, Math.max(bounds.outWidth, 0), Math.max(bounds.outHeight, 0));
        this.path = path;
    }

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, options);
        }
        return options;
    }

    public String getPath() {
        return path;
    }
}
