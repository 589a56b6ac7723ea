package app.imageloader;

/**
 * 表示{@linkplain Bitmap 位图}是如何加载的.
 */

public enum LoadedFrom {
    /*
     * 网络
     */
    NETWORK,

    /*
     * 磁盘缓存
     */
    DISC_CACHE,

    /*
     * 内存缓存
     */
    MEMORY_CACHE
}
