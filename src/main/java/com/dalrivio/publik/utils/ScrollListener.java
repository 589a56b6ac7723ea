/*
 * Stores a short-video project's settings as config.json inside the project directory.
 * readShortVideoInfo parses the file's text with ShortVideoInfoImp.toShortVideo, and
 * writeShortVideoInfo writes toGSONString into the directory given by info.getBasePath(). Passing
 * that same base path to the reader loads back what was written.
 */
package com.dalrivio.publik.utils;

import com.vecore.base.lib.utils.FileUtils;
import com.pelvovik.model.ShortVideoInfoImp;

import java.io.File;

public class ScrollListener {
    /**
     * 读取vs信息
     *
     * @param editPath config.json 存放的目录
     */
    public static ShortVideoInfoImp readShortVideoInfo(String editPath) {
        final File configRootDir = new File(editPath);
        final String configPath = new File(configRootDir, "config.json").toString();
        return ShortVideoInfoImp.toShortVideo(FileUtils.readTxtFile(new File(configPath)));
    }

    /**
     * 写入vs信息
     */
    public static void writeShortVideoInfo(ShortVideoInfoImp info) {
        final File configRootDir = new File(info.getBasePath());
        final File configFile = new File(configRootDir, "config.json");
        FileUtils.writeText2File(info.toGSONString(), configFile);
    }
}
