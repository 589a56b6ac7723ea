package com.pelvovik.model.template.bean;

import com.google.gson.annotations.SerializedName;

import java.io.File;

/**
 * The head of a template folder (template.json): its name, size, where its media come from, and
 * the files of its preview video and cover beside it.
 */
public class TemplateBase {
    @SerializedName("name")
    public String mName;
    @SerializedName("description")
    public String mDescription;
    /** 0 when the media are picked from the album, 1 when they are recorded. */
    @SerializedName("mediaSource")
    public int mMediaSource;
    @SerializedName("width")
    public int mWidth;
    @SerializedName("height")
    public int mHeight;
    /** How many texts the user replaces. */
    @SerializedName("textNeed")
    public int mTextNeed;
    @SerializedName("isDraft")
    public boolean mIsDraft;
    @SerializedName("reverse")
    public boolean mReverse;
    @SerializedName("video")
    public String mVideo = "video.mp4";
    @SerializedName("cover")
    public String mCover = "cover.webp";

    public String getVideoPath(String dir) {
        return new File(dir, mVideo).getPath();
    }

    public String getCoverPath(String dir) {
        return new File(dir, mCover).getPath();
    }
}
