package thumbnail;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * What a thumbnail strip item asks of its host: to queue a thumbnail task, and to draw the frame
 * at a time (ms) into a bitmap (true when it did).
 */
public interface ThumbLoader {

    void addTask(ThumbTask task);

    boolean loadThumb(Context context, int timeMs, Bitmap bitmap, boolean exMode);
}
