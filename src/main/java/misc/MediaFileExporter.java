/*
 * Publishes a finished audio file into the shared audio library and returns where it ended up.
 * Both methods read the duration first. On Android 10 and later, they insert a pending MediaStore
 * row under the configured audio relative path, copy the bytes in, clear the pending flag along
 * with the duration, and delete the source. On older versions, they move the file into the app
 * audio directory and register it there. The folder variant only appends a subfolder to the
 * relative path on newer versions.
 */
package misc;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.vecore.VirtualAudio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.media.FileOps;
import app.media.MediaStoreHelper;
import app.media.PathUtils2;

/**
 * 保存到相册：负责将音频文件从临时路径迁移到系统媒体库。
 */
public class MediaFileExporter {

    /**
     * 保存音频到系统媒体库
     *
     * @param context       应用上下文
     * @param filePath      文件路径
     * @return 成功时返回 Uri（MediaStore Q+）或文件路径（<Q），Q+ 失败返回 null
     */
    public static String saveAudioToMedia(Context context, String filePath) {
        boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

        // The float is scaled by 1000 and truncated, so 12.3456 becomes 12345.
        float mediaInfo = VirtualAudio.getMediaInfo(filePath, null);
        int duration = (int) (mediaInfo * 1000);

        if (isAndroidQ) {
            File file = new File(filePath);
            ContentValues values = MediaStoreHelper.createMediaValuesWithDuration(0, 0, 3,
                    context.getString(R.string.app_name), file.getName(), duration);
            values.put("relative_path", SdkEntry.getSdkService().getExportConfig().getRelative_path_audio());
            // Marking the row pending keeps it out of other apps' view until the copy is done and
            // the flag is reset below.
            values.put("is_pending", 1);
            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try (InputStream in = new BufferedInputStream(new FileInputStream(filePath));
                 OutputStream os = resolver.openOutputStream(uri)) {
                // When openOutputStream returns null, nothing is copied and the method returns
                // null.
                if (os != null) {
                    byte[] buf = new byte[4096];
                    int len;
                    // Copies in 4 KB chunks until read returns -1.
                    while ((len = in.read(buf)) != -1) {
                        os.write(buf, 0, len);
                    }
                    os.flush();
                    os.close();
                    // The update reuses the insert values plus duration and pending 0, which
                    // publishes the entry. Only then is the source file deleted and the content
                    // URI returned as text.
                    values.put(MediaStore.Audio.Media.DURATION, duration);
                    values.put(MediaStore.Audio.Media.IS_PENDING, 0);
                    resolver.update(uri, values, null, null);
                    new File(filePath).delete();
                    return uri.toString();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        } else {
            // Before Android 10, the path is rewritten to the audio directory only when the move
            // succeeds. Otherwise, the original path is returned unchanged and nothing is
            // registered.
            if (FileOps.moveFiles(filePath, PathUtils2.getAudioDir())) {
                filePath = PathUtils2.getAudioDir() + File.separator + new File(filePath).getName();
                MediaStoreHelper.insertMediaStoreWithDuration(context, filePath, 0, 0, 3,
                        context.getString(R.string.app_name), duration);
            }
            return filePath;
        }
    }

    /**
     * 保存音频到系统媒体库中音频目录下的子目录 folderPath
     */
    public static String saveAudioToMediaInFolder(Context context, String filePath, String folderPath) {
        boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

        float mediaInfo = VirtualAudio.getMediaInfo(filePath, null);
        int duration = (int) (mediaInfo * 1000);

        if (isAndroidQ) {
            File file = new File(filePath);
            ContentValues values = MediaStoreHelper.createMediaValuesWithDuration(0, 0, 3,
                    context.getString(R.string.app_name), file.getName(), duration);
            // The subfolder is joined with a slash, so a folder named clips puts the file under
            // the configured path plus /clips.
            values.put("relative_path", SdkEntry.getSdkService().getExportConfig().getRelative_path_audio() + "/" + folderPath);
            values.put("is_pending", 1);
            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try (InputStream in = new BufferedInputStream(new FileInputStream(filePath));
                 OutputStream os = resolver.openOutputStream(uri)) {
                if (os != null) {
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        os.write(buf, 0, len);
                    }
                    os.flush();
                    os.close();
                    values.put(MediaStore.Audio.Media.DURATION, duration);
                    values.put(MediaStore.Audio.Media.IS_PENDING, 0);
                    resolver.update(uri, values, null, null);
                    new File(filePath).delete();
                    return uri.toString();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        } else {
            // folderPath plays no part on this branch, and the file goes to the same audio
            // directory as in saveAudioToMedia.
            if (FileOps.moveFiles(filePath, PathUtils2.getAudioDir())) {
                filePath = PathUtils2.getAudioDir() + File.separator + new File(filePath).getName();
                MediaStoreHelper.insertMediaStoreWithDuration(context, filePath, 0, 0, 3,
                        context.getString(R.string.app_name), duration);
            }
            return filePath;
        }
    }
}
