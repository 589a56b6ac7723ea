/*
 * Checks free space at a path through FileUtils; more than 200 MB counts as enough, so exactly 200
 * fails.
 */
package com.dalrivio.camera.utils;

import com.vecore.base.lib.utils.FileUtils;

/**
 * 检测可用空间,按200Mb作为限制
 */
public class StorageSpaceUtils {


    public static long getAvailableMB(String path) {
        return FileUtils.getAvailableMB(path);
    }

    public static boolean hasEnoughSpace(String filepath) {
        return StorageSpaceUtils.getAvailableMB(filepath) > 200;
    }
}
