/*
 * Holds thumbnail pixel sizes in static fields that default to 160 and 90. The first getInstance
 * call overwrites them from a dimension resource; later calls and their contexts change nothing.
 */
package app.media;

import android.content.Context;
import android.content.res.Resources;

import com.pelvovik.R;

public class ThumbnailSize {

    public static int thumbWidth = 160;

    public static int thumbHeight = 90;

    private ThumbnailSize(Context context) {
        final Resources res = context.getResources();
        thumbHeight = res.getDimensionPixelSize(R.dimen.thumbnail_height);
        thumbWidth = res.getDimensionPixelSize(R.dimen.thumbnail_height);
    }

    private static ThumbnailSize instance;

    public static ThumbnailSize getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbnailSize(context);
        }
        return instance;
    }
}
