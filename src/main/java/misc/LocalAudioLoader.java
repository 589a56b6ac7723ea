/*
 * Reads the device's external audio entries from MediaStore, sorted by title key, and returns one
 * record for each entry whose file still exists on disk. Entries whose file is gone are collected
 * by ID and removed from MediaStore on a background pool. The returned list can therefore come
 * back before that cleanup finishes.
 */
package misc;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.pelvovik.demo.recorder.bean.RecordAudioInfo;
import com.vecore.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LocalAudioLoader {
    private static String logTag = "WebMusicInfoUtils";
    private static Calendar calendar = Calendar.getInstance();

    private static void deleteInBackground(Context context, List<Integer> deleteList) {
        ThreadPoolUtils.executeEx(() -> deleteByIds(context, deleteList));
    }

    public static ArrayList<RecordAudioInfo> loadLocalAudio(Context mContext) {
        ArrayList<RecordAudioInfo> audioInfoList = new ArrayList<>();
        Uri EXTERNAL_CONTENT_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // A null cursor yields an empty list and no cleanup.
        Cursor mCursor = mContext.getContentResolver().query(EXTERNAL_CONTENT_URI,
                null, null, null, MediaStore.Audio.AudioColumns.TITLE_KEY);

        List<Integer> deleteList = new ArrayList<>();
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                // Column lookups throw if MediaStore lacks the column, which ends the scan.
                int id = mCursor.getInt(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                String path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                File file = new File(path);
                // Existence is checked on the DATA path, so an entry whose file was removed
                // outside MediaStore goes on the delete list instead of into the result.
                if (file.exists()) {
                    String name = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    RecordAudioInfo info = new RecordAudioInfo();
                    info.setPath(path);
                    info.setId(id);
                    info.setName(name);
                    audioInfoList.add(info);
                } else {
                    deleteList.add(id);
                }
            }
            mCursor.close();
        }
        if (deleteList.size() > 0) {
            deleteInBackground(mContext, deleteList);
        }
        return audioInfoList;
    }

    private static void deleteByIds(Context context, List deleteList) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Log.e(logTag, "uri===>: " + uri);
        ContentResolver resolver = context.getContentResolver();
        for (int i = 0, size = deleteList.size(); i < size; i++) {
            // Deletes one row per ID with a parameterised selection, with the ID turned into text
            // by string concatenation.
            resolver.delete(uri, MediaStore.Audio.Media._ID + " = ? ", new String[]{deleteList.get(i) + ""});
        }
    }
}
