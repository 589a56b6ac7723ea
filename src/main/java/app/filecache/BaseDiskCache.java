/*
 * Disk cache that maps each image URI to a file named by a FileNameGenerator, placed in cacheDir
 * or, when that directory cannot be created, in reserveCacheDir. Both save paths write to a
 * sibling file ending in .tmp and rename it to the final name only on success, deleting it
 * otherwise, so a partial write is not left at the cached path. get resolves the path without
 * checking that a file exists there, and clear empties only cacheDir.
 */
package app.filecache;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import app.io.IoUtils;
import app.cache.ImageCache2;

public abstract class BaseDiskCache implements ImageCache2 {
    public static final Bitmap.CompressFormat DEFAULT_FORMAT = Bitmap.CompressFormat.PNG;

    protected final File cacheDir;
    protected final File reserveCacheDir;
    protected final FileNameGenerator fileNameGenerator;

    /**
     * Used both as the BufferedOutputStream buffer and as the copy chunk size.
     */
    protected int bufferSize = 32 * 1024; // 32 Kb

    protected Bitmap.CompressFormat compressFormat = DEFAULT_FORMAT;
    protected int quality = 100;

    /**
     * @param cacheDir 缓存文件目录
     */
    public BaseDiskCache(File cacheDir) {
        this(cacheDir, null);
    }

    /**
     * @param cacheDir        缓存文件目录
     * @param reserveCacheDir 缓存文件目录
     */
    public BaseDiskCache(File cacheDir, File reserveCacheDir) {
        // Uses the image loader's default file name generator.
        this(cacheDir, reserveCacheDir, com.nostra13.universalimageloader.core.DefaultConfigurationFactory.createFileNameGenerator());
    }

    /**
     * cacheDir and fileNameGenerator are required; reserveCacheDir may be null, in which case no
     * fallback directory is tried.
     */
    public BaseDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
        if (cacheDir == null) {
            throw new IllegalArgumentException("cacheDir argument must be not null");
        }
        if (fileNameGenerator == null) {
            throw new IllegalArgumentException("fileNameGenerator argument must be not null");
        }

        this.cacheDir = cacheDir;
        this.reserveCacheDir = reserveCacheDir;
        this.fileNameGenerator = fileNameGenerator;
    }

    @Override
    public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyProgressListener listener) throws IOException {
        // Success needs both a true result from the copy and a successful rename. The temporary
        // file is deleted on any failure, and exceptions from opening or copying propagate after
        // that cleanup.
        File imageFile = getCacheFile(imageUri);
        File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
        boolean loaded = false;
        try {
            OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
            try {
                loaded = IoUtils.copy(imageStream, os, listener, bufferSize);
            } finally {
                IoUtils.closeQuietly(os);
            }
        } finally {
            if (loaded && !tmpFile.renameTo(imageFile)) {
                loaded = false;
            }
            if (!loaded) {
                tmpFile.delete();
            }
        }
        return loaded;
    }

    @Override
    public boolean saveBitmap(String imageUri, Bitmap bitmap) throws IOException {
        // Compresses with compressFormat and quality (PNG at 100 by default) through the same
        // temp-file-then-rename scheme. On normal return the bitmap is recycled whether or not
        // saving succeeded; if an exception propagates, it is not recycled.
        File imageFile = getCacheFile(imageUri);
        File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
        boolean savedSuccessfully = false;
        OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
        try {
            savedSuccessfully = bitmap.compress(compressFormat, quality, os);
        } finally {
            IoUtils.closeQuietly(os);
            if (savedSuccessfully && !tmpFile.renameTo(imageFile)) {
                savedSuccessfully = false;
            }
            if (!savedSuccessfully) {
                tmpFile.delete();
            }
        }
        bitmap.recycle();
        return savedSuccessfully;
    }

    @Override
    public void close() {
    }

    @Override
    public File get(String imageUri) {
        return getCacheFile(imageUri);
    }

    /**
     * Returns file object (not null) for incoming URI.
     */
    protected File getCacheFile(String imageUri) {
        String fileName = fileNameGenerator.generate(imageUri);
        // Falls back to reserveCacheDir only when cacheDir neither exists nor can be created and
        // the reserve exists or can be created; otherwise cacheDir is used regardless.
        File dir = cacheDir;
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            if (reserveCacheDir != null && (reserveCacheDir.exists() || reserveCacheDir.mkdirs())) {
                dir = reserveCacheDir;
            }
        }
        return new File(dir, fileName);
    }

    @Override
    public void clear() {
        // Deletes only the top-level entries of cacheDir. listFiles returns null when the
        // directory is missing, and File.delete fails silently for non-empty subdirectories.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
