package com.pelvovik.api;

/**
 * A saved draft as the draft screens see it: id, name, cover, times, and its backup (upload)
 * state.
 */
public interface IShortVideoInfo {

    int getId();

    String getName();

    String getCover();

    String getBasePath();

    long getCreateTime();

    long getUpdateTime();

    String getUBid();

    String getBackupFile();

    boolean isUpload();

    int getExtDraftType();

    /**
     * A draft saved by an older version, whose data must be upgraded before it opens.
     */
    boolean isUpgrade();

    void onUpgrade();
}
