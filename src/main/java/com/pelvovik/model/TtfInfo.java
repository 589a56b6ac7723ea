package com.pelvovik.model;

import android.text.TextUtils;

import java.io.File;

/**
 * A font of the caption font list: id, code, icon, download url and where it is saved.
 */
public class TtfInfo {

    public int id;
    public String code;
    public String icon;
    public String url;
    public String local_path;

    /**
     * Downloaded: the font file is at its local path.
     */
    public boolean isdownloaded() {
        return !TextUtils.isEmpty(local_path) && new File(local_path).exists();
    }
}
