package com.pelvovik.manager;

import com.pelvovik.model.CloudAuthorizationInfo;

/**
 * How the editor's screens look and where their content comes from: the resource server's urls
 * and minimum versions, album limits, and the layout flags (pad, books, deluxe). SdkService holds
 * the one in use; Builder makes a new one.
 */
public class UIConfiguration {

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
    public String transitionUrl;
    public String backgroundUrl;
    public String backupUrl;
    public String mUploadFileUrl;
    public String mUploadTokenUrl;
    public String mPrivateCloudUrl;
    public String mPrivateCloudKey;
    public CloudAuthorizationInfo mCloudAuthorizationInfo;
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
    public boolean enableAlbumCamera = true;
    private int formatType;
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
    private boolean pad;
    private boolean books;
    private boolean deluxe;
    private boolean hideText;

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

    public void setDeluxe(boolean deluxe) {
        this.deluxe = deluxe;
    }

    public boolean isHideText() {
        return hideText;
    }

    public static class Builder {

        private final UIConfiguration mConfiguration = new UIConfiguration();

        public Builder setMediaCountLimit(int limit) {
            mConfiguration.mediaCountLimit = limit;
            return this;
        }

        public UIConfiguration get() {
            return mConfiguration;
        }
    }
}
