/*
 * Concrete disk cache with no behavior of its own, exposing the base class's one-argument and
 * three-argument constructors.
 */
package app.filecache;

import java.io.File;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

public class DiskCache extends BaseDiskCache {

    public DiskCache(File cacheDir) {
        super(cacheDir);
    }

    public DiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
        super(cacheDir, reserveCacheDir, fileNameGenerator);
    }
}
