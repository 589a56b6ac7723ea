package com.dalrivio.camera.model;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * A piece of music of the cloud list: its name, url and cover, the local file it is downloaded to and
 * the server's update time, which a newer download replaces an older one by.
 */
public class CloudMusicItem {

    private final String name;
    private final String url;
    private final String cover;
    private final String localPath;
    private final long updatetime;

    public CloudMusicItem(String name, String url, String cover, String localPath, long updatetime) {
        this.name = name;
        this.url = url;
        this.cover = cover;
        this.localPath = localPath;
        this.updatetime = updatetime;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /** The download url, the file on the server. */
    public String getFile() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    public String getLocalPath() {
        return localPath;
    }

    /** The item's id on the server: its url. */
    public String getResourceId() {
        return url;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public boolean existsMusic() {
        return !TextUtils.isEmpty(localPath) && new File(localPath).exists();
    }

    public boolean isExistFile(Context context) {
        return existsMusic();
    }
}
