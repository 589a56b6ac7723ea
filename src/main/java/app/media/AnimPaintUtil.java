package app.media;

import android.content.Context;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;

/**
 * Makes the animation that draws a paint (handwriting) effect over an item: it takes the paint's
 * package (url and unpacked folder) and plays in the item's animation type and duration.
 */
public final class AnimPaintUtil {

    private AnimPaintUtil() {
    }

    /**
     * The paint animation for the given item. code tells the engine how the paint is laid on
     * (101 over the item's in animation, 102 over its whole animation); the result is in paint mode.
     */
    public static AnimInfo create(Context context, AnimPaint paint, AnimInfo parent, int code) {
        if (paint == null) {
            return null;
        }
        AnimInfo info = new AnimInfo(paint.getResourceId(), paint.getIcon(), code, paint.getUrl());
        info.setLocalFilePath(paint.getLocalPath());
        info.setDownloaded(paint.isDownload());
        if (parent != null) {
            info.setNetworkId(parent.getCategoryId(), paint.getResourceId());
            info.setAnimType(parent.getAnimType());
            info.setAnimDuration(parent.getAnimDuration());
            info.setCycleDuration(parent.getCycleDuration());
            info.setThemeId(parent.getThemeId());
        }
        info.setPaintMode(true);
        return info;
    }

    public static AnimInfo createPaintInfo(Context context, AnimPaint paint, AnimInfo parent, int code) {
        return create(context, paint, parent, code);
    }
}
