/*
 * File helpers that read a whole file into memory, copy a file to a content Uri through the
 * ContentResolver, and move a file into another directory by renaming it. readFileBytes reports
 * failure by throwing, while the other two swallow errors and return false.
 */
package app.media;

import android.content.Context;
import android.net.Uri;

import com.vecore.base.lib.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class FileOps extends FileUtils {

    public static byte[] readFileBytes(String filePath) throws IOException {
        byte[] buffer = null;
        File file = new File(filePath);
        if (!file.exists()) {
            throw new FileNotFoundException(filePath);
        }
        // The output buffer is presized to the file length, so a whole-file read normally needs no
        // regrowth. Reads still loop in 1024-byte chunks until read returns -1.
        ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            int buf_size = 1024;
            byte[] buffer2 = new byte[buf_size];
            int len = 0;
            while (-1 != (len = in.read(buffer2, 0, buf_size))) {
                bos.write(buffer2, 0, len);
            }
            buffer = bos.toByteArray();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            bos.close();
        }
        return buffer;
    }


    /**
     * Returns false for a null path or uri, a null stream from the resolver, or any IOException,
     * including a missing source file. Returns true only after every byte is written and flushed.
     */
    public static boolean copyFileToUri(Context context, String filePath, Uri uri) {
        if (filePath == null || uri == null)
            return false;

        BufferedInputStream bis = null;
        OutputStream os = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(filePath));
            os = context.getContentResolver().openOutputStream(uri);
            if (os == null)
                return false;
            byte[] buffer = new byte[4096];
            int len;
            while ((len = bis.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
            return true;
        } catch (IOException e) {
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // be closed.
            try {
                if (os != null)
                    os.close();
            } catch (IOException e) {
            }
            try {
                if (bis != null)
                    bis.close();
            } catch (IOException e) {
            }
        }
        return false;
    }


    public static boolean moveFiles(String sourceFile, String targetDir) {

        File source = new File(sourceFile);
        // Directories and missing paths return false. If the target folder cannot be created, the
        // rename below fails and false is returned.
        if (source.exists() && source.isFile()) {
            File targetDirFile = new File(targetDir);
            if (!targetDirFile.exists()) {
                targetDirFile.mkdirs();
            }
            // The moved file keeps its name. renameTo returns false rather than throwing when the
            // move cannot be done, for example across file systems.
            File targetFile = new File(targetDir + File.separator + source.getName());
            //移动文件
            return source.renameTo(targetFile);
        }
        return false;
    }

}
