package com.dalrivio.publik.model;

import android.text.TextUtils;

import java.io.File;

/**
 * A font of the subtitle panel: its id (-1 for the clear-font entry), code, name and icon, the url
 * it is downloaded from and where it lies once it is there (path of the font file, localPath of the
 * download).
 */
public class FontItem {

    public int id;
    public String code;
    public String name;
    public String icon;
    public String url;
    public String path;
    public String localPath;

    public FontItem() {
    }

    /** True when the font's file is there. */
    public boolean isDownloaded() {
        String file = !TextUtils.isEmpty(path) ? path : localPath;
        return !TextUtils.isEmpty(file) && new File(file).exists();
    }
}
