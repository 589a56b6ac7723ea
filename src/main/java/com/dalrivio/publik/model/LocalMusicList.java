package com.dalrivio.publik.model;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The music on the device, as the local music list shows it: type 1 is every audio file of the media
 * store (only those under the given folders when paths are given); any other type is the given files.
 * Files that are gone are left out.
 */
public class LocalMusicList {
    private final Context context;
    private final ArrayList<MusicTrack> tracks = new ArrayList<>();

    public LocalMusicList(Context context) {
        this.context = context;
    }

    public void loadMusicItems(int type, ArrayList<String> paths) {
        tracks.clear();
        if (type == 1) {
            String[] columns = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION};
            try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    columns, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null && (paths == null || underAny(path, paths))) {
                        add(path, cursor.getString(1), cursor.getLong(2));
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else if (paths != null) {
            for (String path : paths) {
                add(path, null, getMusicItemDuration(path));
            }
        }
    }

    private static boolean underAny(String path, ArrayList<String> folders) {
        for (String folder : folders) {
            if (path.startsWith(folder)) {
                return true;
            }
        }
        return false;
    }

    private void add(String path, String title, long duration) {
        File file = new File(path);
        if (file.isFile()) {
            String name = TextUtils.isEmpty(title) ? file.getName().replaceFirst("\\.[^.]*$", "") : title;
            tracks.add(new MusicTrack(path, name, duration > 0 ? duration : getMusicItemDuration(path)));
        }
    }

    public int size() {
        return tracks.size();
    }

    public MusicTrack get(int index) {
        return tracks.get(index);
    }

    /** The length of the audio file in ms, 0 when it cannot be read. */
    public static long getMusicItemDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
