/*
 * Queries the media store on a pool thread, walks the returned list once, and buckets each valid
 * item by the name of its parent folder. The groups are then posted to the main thread. The
 * LinkedHashMap keeps groups in the order their first item appears in the list, and within a group
 * the items keep list order.
 */
package app.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalrivio.publik.model.GalleryMedia;
import com.vecore.base.gallery.IImage;
import com.vecore.base.gallery.IImageList;
import com.vecore.base.gallery.ImageManager;
import com.vecore.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** MediaLoader over the media store: one group a folder, in the order the newest media come. */
public class LocalMediaLoader extends MediaLoader {

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public LocalMediaLoader(Context context) {
        // Keeps the application context, which the background query can use after the calling
        // screen closes.
        this.context = context.getApplicationContext();
    }

    @Override
    public void load(boolean sort, boolean isVideo, LoadCallback callback) {
        ThreadPoolUtils.execute(() -> {
            ImageManager.ImageListParam param = isVideo
                    ? ImageManager.allVideos(true, sort) : ImageManager.allPhotos(true, sort);
            IImageList list = ImageManager.makeImageList(context.getContentResolver(), param);
            Map<String, MediaGroup> groups = new LinkedHashMap<>();
            for (int i = 0, n = list.getCount(); i < n; i++) {
                IImage image = list.getImageAt(i);
                if (image == null || !image.isValid()) continue;
                File folder = new File(image.getDataPath()).getParentFile();
                // Grouping is by folder name only: two folders with the same name share one group,
                // and a path without a parent goes to the group with an empty name.
                String name = folder == null ? "" : folder.getName();
                MediaGroup group = groups.get(name);
                if (group == null) {
                    group = new MediaGroup(name);
                    groups.put(name, group);
                }
                group.getItems().add(new GalleryMedia(image));
            }
            list.close();
            List<MediaGroup> result = new ArrayList<>(groups.values());
            main.post(() -> callback.onLoaded(result));
        });
    }
}
