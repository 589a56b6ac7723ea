/*
 * Builds a sorted list of playable audio tracks from the device's MediaStore. scan queries every
 * external audio row and keeps rows with a positive duration whose DATA path is an existing
 * regular file. Each kept row becomes an Audio with a formatted duration and its file's
 * last-modified date split into parts, and the list is ordered with the comparator of the given
 * AudioSortHelper. The static fields hold the latest call's context, sorter and list, and
 * formatDate reuses one static Calendar across calls. getDuration separately measures a file by
 * preparing a MediaPlayer on it.
 */
package app.audio;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelvovik.demo.musicvideo.mode.Audio;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

public class AudioScanner {
    public static AudioSortHelper sorter;
    /**
     * Replaced by a new list on every scan, so a list returned earlier is not changed by a later
     * scan.
     */
    private static ArrayList<Audio> audioList;
    private static Calendar calendar = Calendar.getInstance();
    private static Context context;
    private static ArrayList<String> pathList = new ArrayList<>();

    public static ArrayList<Audio> scan(Context ctx, AudioSortHelper sort) {
        sorter = sort;
        context = ctx;
        audioList = new ArrayList<>();
        audioList.clear();
        Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // A null projection returns all columns; rows arrive ordered by title key, though the list
        // is re-sorted below with the sorter's comparator.
        Cursor cursor = context.getContentResolver().query(collection, null, null, null, MediaStore.Audio.Media.TITLE_KEY);
        // When the query yields no cursor, the empty list is returned.
        if (cursor != null) {
            try {
            int count = 0;
            // Formats milliseconds as minutes:seconds in UTC, e.g. 185000 → 03:05; an hour or
            // more wraps, so 3725000 → 02:05.
            SimpleDateFormat durationFormat = new SimpleDateFormat("mm:ss");
            durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            while (cursor.moveToNext()) {
                long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                String pathName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                // Rows with zero or negative duration are skipped and do not advance count.
                if (duration > 0) {
                    count++;
                    String countStr = String.valueOf(count);
                    int albumId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                    String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    String relative_path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    String year = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.YEAR));
                    String duration_string = durationFormat.format(new Date(Math.round(duration)));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    File mFile = new File(path);
                    // Read before the existence check; File.lastModified gives 0 for a missing
                    // file, but such rows are dropped just below.
                    long date = mFile.lastModified();
                    String[] timeDate = formatDate(date);
                    if (mFile.isFile() && mFile.exists()) {
                        Audio audio = new Audio(albumId, name, album, artist, path, relative_path, year, duration_string, size, timeDate, duration, false, date);
                        audioList.add(audio);
                    }
                    // Re-sorted after each accepted row, so the returned list follows the sorter's
                    // current key.
                    Collections.sort(audioList, sort.getComparator());
                }
            }
            } finally {
                // Closes the cursor even when getColumnIndexOrThrow throws for a missing column.
                cursor.close();
            }
        }
        return audioList;
    }
    public static long getDuration(String path) {
        MediaPlayer player = new MediaPlayer();
        // Stays 0 when setDataSource or prepare throws, since every exception is swallowed;
        // release runs in both cases.
        long duration = 0;
        try {
            player.setDataSource(path);
            player.prepare();
            duration = player.getDuration();
        } catch (Exception e) {
        } finally {
            player.release();
        }
        return duration;
    }
    /**
     * Returns year, 1-based month and day of month as unpadded strings in the default time zone,
     * e.g. Calendar month index 0 yields "1".
     */
    public static String[] formatDate(long date) {
        String[] timeDate = new String[3];
        Date date_obj = new Date(date);
        // Writes into the shared static calendar, so each call overwrites the state left by the
        // previous one.
        calendar.setTime(date_obj);
        timeDate[0] = "" + calendar.get(Calendar.YEAR);
        timeDate[1] = "" + (calendar.get(Calendar.MONTH) + 1);
        timeDate[2] = "" + calendar.get(Calendar.DAY_OF_MONTH);
        return timeDate;
    }
}
