/*
 * Holds one template as the lists show it, filled either by ScanModel for local folders or by
 * setters, and sent between screens as a Parcelable. The Parcel constructor and writeToParcel must
 * read and write the fields in the same order. getAsp and getInfo derive display values from the
 * stored size and needs, and isExists checks the unpacked folder on disk.
 */
package com.pelvovik.model.template;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvovik.R;

import java.io.File;
import java.util.Locale;

/**
 * A template as the template lists show it: id, name, cover, preview video and size, the
 * package file, how many pictures, videos and texts it needs, and once downloaded where it was
 * unpacked.
 */
public class TemplateShowInfo implements Parcelable {

    /**
     * For a scanned template, ScanModel sets this to the folder path, the same value as localPath.
     */
    private String id;
    private String name;
    private String cover;
    private String file;
    private String video;
    private String description;
    private String createTime;
    private int width;
    private int height;
    private int pictureNeed;
    private int videoNeed;
    private int textNeed;
    private boolean local;
    private String localPath;

    public TemplateShowInfo() {
    }

    /** The detail screen receives the list in its Intent. */
    protected TemplateShowInfo(Parcel in) {
        // These reads must match writeToParcel field by field in the same order; any change on one
        // side must be made on the other.
        id = in.readString();
        name = in.readString();
        cover = in.readString();
        file = in.readString();
        video = in.readString();
        description = in.readString();
        createTime = in.readString();
        width = in.readInt();
        height = in.readInt();
        pictureNeed = in.readInt();
        videoNeed = in.readInt();
        textNeed = in.readInt();
        // A Parcel is written here without writeBoolean, so the flag travels as a byte, where 0
        // means false and any other value means true.
        local = in.readByte() != 0;
        localPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeString(file);
        dest.writeString(video);
        dest.writeString(description);
        dest.writeString(createTime);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(pictureNeed);
        dest.writeInt(videoNeed);
        dest.writeInt(textNeed);
        dest.writeByte((byte) (local ? 1 : 0));
        dest.writeString(localPath);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    public static final Creator<TemplateShowInfo> CREATOR = new Creator<TemplateShowInfo>() {
        @Override
        public TemplateShowInfo createFromParcel(Parcel in) {
            return new TemplateShowInfo(in);
        }

        @Override
        public TemplateShowInfo[] newArray(int size) {
            return new TemplateShowInfo[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getDescription() {
        return description;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Width over height of the preview; 1 while the size is unknown.
     */
    public float getAsp() {
        // For example, 1080 by 1920 gives 0.5625; a zero or negative side gives 1 and never
        // divides by zero.
        return width > 0 && height > 0 ? width / (float) height : 1f;
    }

    public void setPictureNeed(int pictureNeed) {
        this.pictureNeed = pictureNeed;
    }

    public void setVideoNeed(int videoNeed) {
        this.videoNeed = videoNeed;
    }

    public void setTextNeed(int textNeed) {
        this.textNeed = textNeed;
    }

    /**
     * The line under the preview: how many pictures, videos and texts the template takes and its
     * length (durationMs, from the player); empty when it needs none and the length is unknown.
     */
    public String getInfo(Context context, int durationMs) {
        StringBuilder text = new StringBuilder();
        // The first part needs no separator; later parts go through append, so none of them starts
        // with a gap even when earlier counts are zero.
        if (pictureNeed > 0) {
            text.append(context.getString(R.string.template_info_pictures, pictureNeed));
        }
        if (videoNeed > 0) {
            append(text, context.getString(R.string.template_info_videos, videoNeed));
        }
        if (textNeed > 0) {
            append(text, context.getString(R.string.template_info_texts, textNeed));
        }
        if (durationMs > 0) {
            // Locale.US keeps the decimal point whatever the device language is; for example,
            // 12345 ms gives "12.3s", and with 3 pictures and 1 text the line is the pictures
            // part, two spaces, the texts part, two spaces, "12.3s".
            append(text, String.format(Locale.US, "%.1fs", durationMs / 1000f));
        }
        return text.toString();
    }

    private static void append(StringBuilder text, String part) {
        // Parts are separated by two spaces, and the separator is added only when something is
        // already in the text.
        if (text.length() > 0) {
            text.append("  ");
        }
        text.append(part);
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Downloaded and unpacked: the folder is there.
     */
    public boolean isExists() {
        // A missing path counts as not downloaded without touching the disk.
        return !TextUtils.isEmpty(localPath) && new File(localPath).exists();
    }
}
