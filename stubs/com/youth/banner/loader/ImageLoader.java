// Stand-in for com.youth.banner.loader.ImageLoader (Banner 1.4, not served by a registry): makes the view of
// one banner page and shows an image in it.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
