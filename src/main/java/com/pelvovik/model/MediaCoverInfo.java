package com.pelvovik.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.vecore.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A draft's cover: the picture shown as cover (a frame of the video, grabbed at coverTime seconds,
 * or an imported photo at photoPath), whether it changed, and the texts and stickers laid over it.
 * Only the paths, time and flags cross a Parcel; the engine object and the overlays stay with the
 * draft.
 */
public class MediaCoverInfo implements Parcelable {

    private String photoPath;
    private String coverPath;
    private boolean coverVideo;
    private float coverTime;
    private boolean change;
    private transient CaptionLiteObject cover;
    private transient CoverTemplateInfo coverTemplateInfo;
    private ArrayList<WordInfoExt> wordInfoExtList = new ArrayList<>();
    private ArrayList<StickerInfo> stickerList = new ArrayList<>();
    private ArrayList<WordInfoExt> coverTemplateWordExtList = new ArrayList<>();
    private ArrayList<StickerInfo> coverTemplateStickerList = new ArrayList<>();

    public MediaCoverInfo() {
    }

    protected MediaCoverInfo(Parcel in) {
        photoPath = in.readString();
        coverPath = in.readString();
        coverVideo = in.readByte() != 0;
        coverTime = in.readFloat();
        change = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photoPath);
        dest.writeString(cover != null ? cover.getPath() : coverPath);
        dest.writeByte((byte) (coverVideo ? 1 : 0));
        dest.writeFloat(coverTime);
        dest.writeByte((byte) (change ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaCoverInfo> CREATOR = new Creator<MediaCoverInfo>() {
        @Override
        public MediaCoverInfo createFromParcel(Parcel in) {
            return new MediaCoverInfo(in);
        }

        @Override
        public MediaCoverInfo[] newArray(int size) {
            return new MediaCoverInfo[size];
        }
    };

    /** Takes every value of info (null leaves this as it is). */
    public void setData(MediaCoverInfo info) {
        if (info == null) {
            return;
        }
        photoPath = info.photoPath;
        coverPath = info.coverPath;
        coverVideo = info.coverVideo;
        coverTime = info.coverTime;
        change = info.change;
        cover = info.cover;
        wordInfoExtList = new ArrayList<>(info.wordInfoExtList);
        stickerList = new ArrayList<>(info.stickerList);
        coverTemplateWordExtList = new ArrayList<>(info.coverTemplateWordExtList);
        coverTemplateStickerList = new ArrayList<>(info.coverTemplateStickerList);
        coverTemplateInfo = info.coverTemplateInfo;
    }

    public MediaCoverInfo duplicate() {
        MediaCoverInfo info = new MediaCoverInfo();
        info.setData(this);
        return info;
    }

    /** Back to no cover. */
    public void reset() {
        photoPath = null;
        coverPath = null;
        coverVideo = false;
        coverTime = 0;
        change = false;
        cover = null;
        wordInfoExtList.clear();
        stickerList.clear();
        clearCoverTemplateWordExtList();
        coverTemplateInfo = null;
    }

    /** The cover picture, made from its path after a Parcel. */
    public CaptionLiteObject getCover() {
        if (cover == null && coverPath != null) {
            cover = new CaptionLiteObject(null, coverPath);
        }
        return cover;
    }

    public void setCover(CaptionLiteObject cover) {
        this.cover = cover;
        coverPath = cover == null ? null : cover.getPath();
    }

    /**
     * The cover as a media for a video of the proportion (width / height): the imported photo, else
     * the cover picture, fitted whole and centred; null without a picture or when it cannot be
     * opened.
     */
    public MediaObject getMediaCover(float proportion) {
        String path = photoPath != null ? photoPath : (cover != null ? cover.getPath() : coverPath);
        if (path == null) {
            return null;
        }
        MediaObject media;
        try {
            media = new MediaObject(path);
        } catch (InvalidArgumentException e) {
            return null;
        }
        if (proportion > 0 && media.getWidth() > 0 && media.getHeight() > 0) {
            float asp = media.getWidth() / (float) media.getHeight();
            if (asp > proportion) {
                float h = proportion / asp;
                media.setShowRectF(new RectF(0, (1 - h) / 2, 1, (1 + h) / 2));
            } else {
                float w = asp / proportion;
                media.setShowRectF(new RectF((1 - w) / 2, 0, (1 + w) / 2, 1));
            }
        }
        return media;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public boolean isCoverVideo() {
        return coverVideo;
    }

    /** Marks the cover as a frame of the video (or not), grabbed at time (seconds). */
    public void setCoverVideo(boolean coverVideo, float time) {
        this.coverVideo = coverVideo;
        this.coverTime = time;
    }

    public float getCoverTime() {
        return coverTime;
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public ArrayList<WordInfoExt> getWordInfoExtList() {
        return wordInfoExtList;
    }

    public void setWordInfoExtList(ArrayList<WordInfoExt> list) {
        wordInfoExtList = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public ArrayList<StickerInfo> getStickerList() {
        return stickerList;
    }

    public void setStickerInfos(ArrayList<StickerInfo> list) {
        stickerList = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public ArrayList<WordInfoExt> getCoverTemplateWordExtList() {
        return coverTemplateWordExtList;
    }

    public ArrayList<StickerInfo> getCoverTemplateStickerList() {
        return coverTemplateStickerList;
    }

    /** Drops the texts and stickers that the cover template put in. */
    public void clearCoverTemplateWordExtList() {
        wordInfoExtList.removeAll(coverTemplateWordExtList);
        stickerList.removeAll(coverTemplateStickerList);
        coverTemplateWordExtList.clear();
        coverTemplateStickerList.clear();
    }

    public CoverTemplateInfo getCoverTemplateInfo() {
        return coverTemplateInfo;
    }

    /**
     * The cover template now on the cover (null: none) with the texts and stickers it put in; the
     * ones the template before it put in are dropped first.
     */
    public void setCoverTemplateInfo(CoverTemplateInfo info, List<WordInfoExt> words, List<StickerInfo> stickers) {
        clearCoverTemplateWordExtList();
        coverTemplateInfo = info;
        if (words != null) {
            coverTemplateWordExtList.addAll(words);
            wordInfoExtList.addAll(words);
        }
        if (stickers != null) {
            coverTemplateStickerList.addAll(stickers);
            stickerList.addAll(stickers);
        }
    }
}
