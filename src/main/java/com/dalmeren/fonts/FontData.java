package com.dalmeren.fonts;

import androidx.annotation.Keep;

import com.dalmeren.common.FileManager;

/** A font the server knows by name, with its download address; it is kept under the resource folder. */
@Keep
public class FontData {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /** Where the font's file lies once downloaded: the resource folder's fonts/, under the url's file name. */
    public String getPath() {
        return FileManager.get().getResource("fonts", url.substring(url.lastIndexOf('/') + 1));
    }
}
