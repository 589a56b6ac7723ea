package com.pelvovik.model;

/**
 * A picture resource: the file to fetch, its cover (an image path or a drawable id), and where
 * the file lies once fetched.
 */
public class ImageBean {

    private final String mFileUrl;
    private String mCoverPath;
    private int mCoverId;
    private String mLocalPath;

    public ImageBean(String fileUrl, String coverPath) {
        mFileUrl = fileUrl;
        mCoverPath = coverPath;
    }

    public ImageBean(String fileUrl, int coverId) {
        mFileUrl = fileUrl;
        mCoverId = coverId;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    public int getCoverId() {
        return mCoverId;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }
}
