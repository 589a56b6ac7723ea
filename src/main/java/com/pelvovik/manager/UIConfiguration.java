/*
 * Carries the editor's screen settings between components as a Parcelable. The Parcel constructor
 * reads back exactly what writeToParcel writes, in the same order: the 23 strings, then the ints,
 * then one byte per boolean, then one presence byte for the cloud authorization. A field added to
 * one side must be added at the same position on the other, or every later value is read shifted.
 * The Builder sets only the media count limit, so every other field keeps its default: the album
 * camera is on, and the rest are zero, false or null.
 */
package com.pelvovik.manager;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.model.CloudAuthorizationInfo;

/**
 * How the editor's screens look and where their content comes from: the resource server's urls
 * and minimum versions, album limits, and the layout flags (pad, books, deluxe). SdkService holds
 * the one in use; Builder makes a new one.
 */
public class UIConfiguration implements Parcelable {

    // content server: sort (type) url and the data url of each kind
    public String mResTypeUrl;
    public String mEffectUrl;
    public String mAEUrl;
    public String mFunctionCheckUrl;
    public String filterUrl;
    public String fontUrl;
    public String subUrl;
    public String stickerUrl;
    public String soundTypeUrl;
    public String soundUrl;
    public String newMusicUrl;
    public String transitionUrl;
    public String backgroundUrl;
    public String backupUrl;
    public String mUploadFileUrl;
    public String mUploadTokenUrl;
    public String mPrivateCloudUrl;
    public String mPrivateCloudKey;
    public CloudAuthorizationInfo mCloudAuthorizationInfo;
    /**
     * Private, so they are read only through their getters.
     */
    private String mSearchUrl;
    private String mArticleUrl;

    // minimum resource versions asked of the server
    public int mMinVerFilter;
    public int mMinVerSticker;
    public int mMinVerSub;
    public int mMinVerTransition;

    // album
    public int mediaCountLimit;
    private int mediaLimitMin;
    /**
     * Defaults to true; the other booleans default to false.
     */
    public boolean enableAlbumCamera = true;
    private int formatType;
    /**
     * These have no setter here and are assigned only in the Parcel constructor, so they get
     * values only when a configuration is rebuilt from a Parcel.
     */
    private int editMode;

    // editor: the preset proportion (0 none, 1 square, 2 16:9) and whether exporting as a
    // template is hidden
    public int videoProportion;
    public boolean hideExportTemplate;

    // template upload
    public boolean templateWriteGroup;
    public String uploadContent;
    public String uploadType;

    public int cameraUIType;
    private String asrModel;
    /**
     * Only deluxe of these flags has a setter here.
     */
    private boolean pad;
    private boolean books;
    private boolean deluxe;
    private boolean hideText;

    public UIConfiguration() {
    }

    /**
     * A Parcel holds no field names, so the order here must match writeToParcel value for value.
     */
    protected UIConfiguration(Parcel in) {
        mResTypeUrl = in.readString();
        mEffectUrl = in.readString();
        mAEUrl = in.readString();
        mFunctionCheckUrl = in.readString();
        filterUrl = in.readString();
        fontUrl = in.readString();
        subUrl = in.readString();
        stickerUrl = in.readString();
        soundTypeUrl = in.readString();
        soundUrl = in.readString();
        newMusicUrl = in.readString();
        transitionUrl = in.readString();
        backgroundUrl = in.readString();
        backupUrl = in.readString();
        mUploadFileUrl = in.readString();
        mUploadTokenUrl = in.readString();
        mPrivateCloudUrl = in.readString();
        mPrivateCloudKey = in.readString();
        mSearchUrl = in.readString();
        mArticleUrl = in.readString();
        uploadContent = in.readString();
        uploadType = in.readString();
        asrModel = in.readString();
        // The ints start after the last string, asrModel.
        mMinVerFilter = in.readInt();
        mMinVerSticker = in.readInt();
        mMinVerSub = in.readInt();
        mMinVerTransition = in.readInt();
        mediaCountLimit = in.readInt();
        mediaLimitMin = in.readInt();
        formatType = in.readInt();
        editMode = in.readInt();
        videoProportion = in.readInt();
        cameraUIType = in.readInt();
        // Each boolean was written as a single byte, 1 or 0; any nonzero byte reads as true.
        enableAlbumCamera = in.readByte() != 0;
        hideExportTemplate = in.readByte() != 0;
        templateWriteGroup = in.readByte() != 0;
        pad = in.readByte() != 0;
        books = in.readByte() != 0;
        deluxe = in.readByte() != 0;
        hideText = in.readByte() != 0;
        // Only the presence byte travels: the receiver gets a newly constructed
        // CloudAuthorizationInfo, not the sender's values.
        mCloudAuthorizationInfo = in.readByte() != 0 ? new CloudAuthorizationInfo() : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mResTypeUrl);
        dest.writeString(mEffectUrl);
        dest.writeString(mAEUrl);
        dest.writeString(mFunctionCheckUrl);
        dest.writeString(filterUrl);
        dest.writeString(fontUrl);
        dest.writeString(subUrl);
        dest.writeString(stickerUrl);
        dest.writeString(soundTypeUrl);
        dest.writeString(soundUrl);
        dest.writeString(newMusicUrl);
        dest.writeString(transitionUrl);
        dest.writeString(backgroundUrl);
        dest.writeString(backupUrl);
        dest.writeString(mUploadFileUrl);
        dest.writeString(mUploadTokenUrl);
        dest.writeString(mPrivateCloudUrl);
        dest.writeString(mPrivateCloudKey);
        dest.writeString(mSearchUrl);
        dest.writeString(mArticleUrl);
        dest.writeString(uploadContent);
        dest.writeString(uploadType);
        dest.writeString(asrModel);
        dest.writeInt(mMinVerFilter);
        dest.writeInt(mMinVerSticker);
        dest.writeInt(mMinVerSub);
        dest.writeInt(mMinVerTransition);
        dest.writeInt(mediaCountLimit);
        dest.writeInt(mediaLimitMin);
        dest.writeInt(formatType);
        dest.writeInt(editMode);
        dest.writeInt(videoProportion);
        dest.writeInt(cameraUIType);
        dest.writeByte((byte) (enableAlbumCamera ? 1 : 0));
        dest.writeByte((byte) (hideExportTemplate ? 1 : 0));
        dest.writeByte((byte) (templateWriteGroup ? 1 : 0));
        dest.writeByte((byte) (pad ? 1 : 0));
        dest.writeByte((byte) (books ? 1 : 0));
        dest.writeByte((byte) (deluxe ? 1 : 0));
        dest.writeByte((byte) (hideText ? 1 : 0));
        // Writes just whether an authorization is set, matching the single byte the Parcel
        // constructor reads.
        dest.writeByte((byte) (mCloudAuthorizationInfo != null ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Nothing here writes file descriptors, so no content flags are reported.
        return 0;
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds a UIConfiguration from
     * a Parcel.
     */
    public static final Creator<UIConfiguration> CREATOR = new Creator<UIConfiguration>() {
        @Override
        public UIConfiguration createFromParcel(Parcel in) {
            return new UIConfiguration(in);
        }

        @Override
        public UIConfiguration[] newArray(int size) {
            // Returns an array of nulls for the Parcel to fill.
            return new UIConfiguration[size];
        }
    };

    public String getEffectUrl() {
        return mEffectUrl;
    }

    public String getSearchUrl() {
        return mSearchUrl;
    }

    public String getArticleUrl() {
        return mArticleUrl;
    }

    public int getMediaLimitMin() {
        return mediaLimitMin;
    }

    /**
     * The only setter for the album's minimum count; it is also carried through the Parcel.
     */
    public void setMediaLimitMin(int mediaLimitMin) {
        this.mediaLimitMin = mediaLimitMin;
    }

    public int getFormatType() {
        return formatType;
    }

    public int getEditMode() {
        return editMode;
    }

    public String getAsrModel() {
        return asrModel;
    }

    public boolean isPad() {
        return pad;
    }

    public boolean isBooks() {
        return books;
    }

    public boolean isDeluxe() {
        return deluxe;
    }

    /**
     * The only layout flag that can be changed after construction.
     */
    public void setDeluxe(boolean deluxe) {
        this.deluxe = deluxe;
    }

    public boolean isHideText() {
        return hideText;
    }

    public static class Builder {

        /**
         * One instance is shared for the builder's life: get returns this same object, so setter
         * calls made after get still change it.
         */
        private final UIConfiguration mConfiguration = new UIConfiguration();

        public Builder setMediaCountLimit(int limit) {
            mConfiguration.mediaCountLimit = limit;
            return this;
        }

        /**
         * Hands out the configuration built so far, with no copy and no checks.
         */
        public UIConfiguration get() {
            return mConfiguration;
        }
    }
}
