/*
 * Builds a list of the device's audio tracks from MediaStore, sorted by title key, and removes
 * MediaStore rows whose file is gone. loadLocalMusic walks the cursor and turns each row whose
 * DATA path exists into a MusicInfo2 with path, title and duration. It collects the ids of the
 * other rows and hands them to deleteMediaAsync, which deletes them on a pool thread. splitDate
 * turns a millisecond time into year, month and day strings using one shared Calendar.
 */
package com.dalrivio.camera.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.vecore.VirtualAudio;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.model.MusicInfo2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LocalMusicLoader {
    private static String TAG = "WebMusicInfoUtils";

    /**
     * 删除不存在的音乐数据
     *
     * @param mediaIds id文件集合
     */
    private static void deleteMediaAsync(Context context, final List<Integer> mediaIds) {
        // The deletion runs off the calling thread, so loadLocalMusic returns without waiting for
        // it and the rows may still exist for a moment.
        ThreadPoolUtils.executeEx(() -> deleteMediaByIds(context, mediaIds));
    }


    public static ArrayList<MusicInfo2> loadLocalMusic(Context context) {
        ArrayList<MusicInfo2> data = new ArrayList<>();
        final boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        final String sortOrder = MediaStore.Audio.Media.TITLE_KEY;

        // A null projection asks for all columns; a null cursor yields an empty list and no
        // deletions.
        Cursor cursor = context.getContentResolver().query(uri,
                null, null, null, sortOrder);
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        List<Integer> ids = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                int appAudioId = cursor.getInt(index);
                String displayAlbumImg = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                File file = new File(displayAlbumImg);
                // A row whose file no longer exists is skipped and its id queued for deletion.
                if (!file.exists()) {
                    //无音乐文件
                    ids.add(appAudioId);
                    continue;
                }
                long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                //兼容android10.0+
                String finalPath = isAndroidQ ? ContentUris.withAppendedId(uri, appAudioId).toString() : displayAlbumImg;
                // When the row reports 0, the probe result is taken as seconds and scaled to
                // milliseconds, e.g. 3.5 becomes 3500.
                if (duration == 0) {
                    float temp = VirtualAudio.getMediaInfo(finalPath, null);
                    duration = (long) (temp * 1000);
                }

                String fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                String year = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.YEAR));
                String sdate = format.format(new Date(Math.round(duration)));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                // DATE_MODIFIED is in seconds, hence the * 1000 before splitting.
                String[] split = splitDate(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED)) * 1000);
                MusicInfo2 musicInfo = new MusicInfo2(displayAlbumImg);
                musicInfo.setPath(displayAlbumImg);
                musicInfo.setTitle(displayName);
                musicInfo.setDuration(duration);

                data.add(musicInfo);
            }
            cursor.close();
        }
        // 删除无效文件
        if (ids.size() > 0) {
            deleteMediaAsync(context, ids);
        }
        return data;
    }

    /**
     * Shared by every splitDate call; each call overwrites its time.
     */
    private static Calendar calendar = Calendar.getInstance();

    /**
     * Calendar months count from 0, so the + 1 gives 1 to 12; values are not padded, so March
     * comes back as "3", not "03".
     */
    public static String[] splitDate(long dateTime) {
        Date date = new Date(dateTime);
        String time[] = new String[3];
        calendar.setTime(date);
        time[0] = calendar.get(Calendar.YEAR) + "";
        time[1] = (calendar.get(Calendar.MONTH) + 1) + "";
        time[2] = calendar.get(Calendar.DAY_OF_MONTH) + "";
        return time;
    }

    /**
     * Deletes one row per id by matching _id; each id becomes a string by concatenation.
     */
    private static void deleteMediaByIds(Context context, List mediaIds) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Log.e(TAG, "uri===>: " + uri);
        ContentResolver contentResolver = context.getContentResolver();
        int size = mediaIds.size();
        for (int i = 0; i < size; i++) {
            contentResolver.delete(uri, MediaStore.Audio.Media._ID + " = ? ", new String[]{mediaIds.get(i) + ""});
        }
    }
}
