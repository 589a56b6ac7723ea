// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.base.gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Reads pictures and videos from the media store, newest first, from one folder (bucket) or all. */
public class ImageManager {
    public static final int INCLUDE_IMAGES = 1;
    public static final int INCLUDE_VIDEOS = 2;

    /** What to read: which kinds, and from which folder (null for all). */
    public static class ImageListParam {
        public int mInclusion;
        public String mBucketId;
        public boolean mIsEmptyImageList;

        ImageListParam(int inclusion) {
            mInclusion = inclusion;
        }
    }

    private ImageManager() {
    }

    public static ImageListParam allPhotos(boolean external) {
        return allPhotos(external, true);
    }

    public static ImageListParam allPhotos(boolean external, boolean sort) {
        return new ImageListParam(INCLUDE_IMAGES);
    }

    public static ImageListParam allVideos(boolean external, boolean sort) {
        return new ImageListParam(INCLUDE_VIDEOS);
    }

    public static ImageListParam allMedia(boolean external, boolean sort) {
        return new ImageListParam(INCLUDE_IMAGES | INCLUDE_VIDEOS);
    }

    public static IImageList makeImageList(ContentResolver resolver, ImageListParam param) {
        List<Item> items = new ArrayList<>();
        HashMap<String, String> buckets = new HashMap<>();
        if (!param.mIsEmptyImageList) {
            if ((param.mInclusion & INCLUDE_IMAGES) != 0) {
                query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, param.mBucketId, items, buckets);
            }
            if ((param.mInclusion & INCLUDE_VIDEOS) != 0) {
                query(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, param.mBucketId, items, buckets);
            }
        }
        items.sort((a, b) -> Long.compare(b.added, a.added));
        return new IImageList() {
            @Override
            public int getCount() { return items.size(); }

            @Override
            public IImage getImageAt(int index) { return index >= 0 && index < items.size() ? items.get(index) : null; }

            @Override
            public HashMap<String, String> getBucketIds() { return buckets; }

            @Override
            public void close() { items.clear(); }
        };
    }

    private static void query(ContentResolver resolver, Uri uri, boolean video, String bucketId, List<Item> items,
                              HashMap<String, String> buckets) {
        String[] columns = video
                ? new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATE_ADDED, "bucket_id", "bucket_display_name", MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATE_ADDED, "bucket_id", "bucket_display_name"};
        String where = bucketId == null ? null : "bucket_id = ?";
        String[] args = bucketId == null ? null : new String[]{bucketId};
        try (Cursor c = resolver.query(uri, columns, where, args, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            if (c == null) {
                return;
            }
            while (c.moveToNext()) {
                Item item = video ? new VideoItem(c.getLong(6)) : new Item();
                item.id = c.getLong(0);
                item.path = c.getString(1);
                item.mime = c.getString(2);
                item.added = c.getLong(3);
                items.add(item);
                if (c.getString(4) != null) {
                    buckets.put(c.getString(4), c.getString(5));
                }
            }
        } catch (RuntimeException e) {
            // the store cannot be read (no permission): the list stays as it is
        }
    }

    private static class Item implements IImage {
        long id;
        String path;
        String mime;
        long added;

        @Override
        public long getId() { return id; }

        @Override
        public String getDataPath() { return path; }

        @Override
        public String getMimeType() { return mime; }

        @Override
        public boolean isValid() { return path != null && new File(path).exists(); }
    }

    private static class VideoItem extends Item implements IVideo {
        private final long duration;

        VideoItem(long duration) {
            this.duration = duration;
        }

        @Override
        public long getDuration() { return duration; }
    }
}
