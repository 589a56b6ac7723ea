package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import android.graphics.RectF;

import com.vecore.models.AnimationGroup;
import com.vecore.models.MediaObject;
import com.vecore.models.Pip;
import com.vecore.models.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture-in-picture clip: its engine media (whose timeline range is the collage's place, in
 * seconds), its thumbnail, its span on the thumbnail line, and the scene it follows when bound.
 * getStart() and getEnd() give that range in ms.
 */
public class CollageInfo implements IPip, Parcelable {

    /** Parcelled as its draft JSON. */
    public static final Parcelable.Creator<CollageInfo> CREATOR = ParcelJson.creator(CollageInfo.class);


    private static int sNextId = 1;

    /** The theme that added it (0: none). */
    private int mThemeId;

    private int mId;
    private MediaObject mMediaObject;
    private String mThumbPath;
    private SubInfo mSubInfo;
    private boolean mImportMorph;
    private boolean mVisible = true;
    private float mAlpha = 1f;
    private float mDisf = 1f;
    private boolean mTheme;
    private int mMusicNsLevel;
    /** Identifier of the scene the collage is bound to, or null. */
    public String mBindSceneId;
    /** The collage's own identifier (templates find it by this). */
    public String identifier;
    private String mIdentifierScene;
    private List<AnimationGroup> mAnimationList;
    private ArrayList<WordInfoExt> mAddTextList = new ArrayList<>();
    private boolean mAddTextReplaceType;
    private RectF mAddTextCrop;
    private String mAddTextOriginalImageUrl;
    private final Pip mPip = new Pip();
    /** Thumbnail sample times within the media (ms) and where the media starts in the thumbnail video (ms). */
    private ArrayList<Integer> mTime;
    private int mThumbTime;

    public CollageInfo(MediaObject mediaObject, String thumbPath, SubInfo subInfo) {
        mId = subInfo != null ? subInfo.getId() : sNextId++;
        mMediaObject = mediaObject;
        mThumbPath = thumbPath;
        mSubInfo = subInfo;
    }

    public CollageInfo(CollageInfo info) {
        this(info, true);
    }

    /** A copy; copyMedia gives it a copy of the media, else it shares the media. */
    public CollageInfo(CollageInfo info, boolean copyMedia) {
        mId = info.mId;
        mThemeId = info.mThemeId;
        mMediaObject = copyMedia && info.mMediaObject != null ? info.mMediaObject.copy() : info.mMediaObject;
        mThumbPath = info.mThumbPath;
        mSubInfo = info.mSubInfo == null ? null : info.mSubInfo.copy();
        mImportMorph = info.mImportMorph;
        mVisible = info.mVisible;
        mAlpha = info.mAlpha;
        mDisf = info.mDisf;
        mTheme = info.mTheme;
        mMusicNsLevel = info.mMusicNsLevel;
        mBindSceneId = info.mBindSceneId;
        identifier = info.identifier;
        mIdentifierScene = info.mIdentifierScene;
        mAnimationList = info.mAnimationList == null ? null : new ArrayList<>(info.mAnimationList);
        mAddTextList = new ArrayList<>(info.mAddTextList);
        mAddTextReplaceType = info.mAddTextReplaceType;
        mAddTextCrop = info.mAddTextCrop == null ? null : new RectF(info.mAddTextCrop);
        mAddTextOriginalImageUrl = info.mAddTextOriginalImageUrl;
    }

    @Override
    public CollageInfo copy() {
        return new CollageInfo(this, true);
    }

    @Override
    public Pip getPip() {
        return mPip;
    }

    @Override
    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
        if (id >= sNextId) {
            sNextId = id + 1;
        }
    }

    public MediaObject getMediaObject() {
        return mMediaObject;
    }

    /** Replaces the media (and its thumbnail). */
    public void setMedia(MediaObject mediaObject, String thumbPath) {
        mMediaObject = mediaObject;
        mThumbPath = thumbPath;
    }

    public String getThumbPath() {
        return mThumbPath;
    }

    /** Start on the timeline, ms. */
    @Override
    public int getStart() {
        return mMediaObject == null ? 0 : Math.round(mMediaObject.getTimelineFrom() * 1000);
    }

    /** End on the timeline, ms. */
    @Override
    public int getEnd() {
        return mMediaObject == null ? 0 : Math.round(mMediaObject.getTimelineTo() * 1000);
    }

    public SubInfo getSubInfo() {
        return mSubInfo;
    }

    public void setSubInfo(SubInfo subInfo) {
        mSubInfo = subInfo;
    }

    /** Places the media at from..to (seconds) on the timeline. */
    public void fixMediaLine(float from, float to) {
        if (mMediaObject != null) {
            mMediaObject.setTimelineRange(from, to);
        }
        if (mSubInfo != null) {
            mSubInfo.setTimeLine(Math.round(from * 1000), Math.round(to * 1000));
        }
    }

    /** Moves the collage to from..to (seconds). */
    public void updateLineTime(float from, float to) {
        fixMediaLine(from, to);
    }

    /**
     * Keeps only the part of the media shown between the timeline times from..to (seconds): the
     * trim moves by the same amount (times the speed) and the timeline range shrinks to it.
     */
    public void updateTrimTime(float from, float to) {
        if (mMediaObject == null) {
            return;
        }
        float lineFrom = mMediaObject.getTimelineFrom();
        float speed = mMediaObject.getSpeed() <= 0 ? 1f : mMediaObject.getSpeed();
        float trimStart = mMediaObject.getTrimStart() + (from - lineFrom) * speed;
        float trimEnd = mMediaObject.getTrimStart() + (to - lineFrom) * speed;
        mMediaObject.setTimeRange(trimStart, trimEnd);
        fixMediaLine(from, to);
    }

    /** The collage now plays over start..end (ms) of the timeline: its line item follows. */
    public void updateMixInfo(int start, int end) {
        if (mSubInfo != null) {
            mSubInfo.setTimeLine(start, end);
        }
    }

    /** Drops the cutout (the matting) of the media. */
    public void removeCutout() {
        if (mMediaObject != null) {
            mMediaObject.setMattingStrokeObject(null);
        }
    }

    /** Puts the filter on the media in place of its filters. */
    public void changeFilter(com.vecore.models.VisualFilterConfig config) {
        if (mMediaObject != null) {
            try {
                mMediaObject.changeFilter(config);
            } catch (com.vecore.exception.InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /** Cuts the collage so that it ends at position (ms). */
    public void setTimelineTo(int position) {
        if (mMediaObject != null && position > getStart() && position < getEnd()) {
            updateTrimTime(mMediaObject.getTimelineFrom(), position / 1000f);
        }
    }

    /** Moves the collage by offset seconds. */
    public void offset(float seconds) {
        if (mMediaObject != null) {
            fixMediaLine(mMediaObject.getTimelineFrom() + seconds, mMediaObject.getTimelineTo() + seconds);
        }
    }

    /** Moves the collage by offset ms. */
    public void offset(long offset) {
        if (mMediaObject != null) {
            fixMediaLine(mMediaObject.getTimelineFrom() + offset / 1000f, mMediaObject.getTimelineTo() + offset / 1000f);
        }
    }

    /** Keeps the timeline length in step with the media's speed. */
    public void updateSpeed() {
        if (mMediaObject != null) {
            float from = mMediaObject.getTimelineFrom();
            fixMediaLine(from, from + mMediaObject.getDuration());
        }
    }

    public boolean isImportMorph() {
        return mImportMorph;
    }

    public void setImportMorph(boolean importMorph) {
        mImportMorph = importMorph;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public float getDisf() {
        return mDisf;
    }

    public void setDisf(float disf) {
        mDisf = disf;
    }

    public List<AnimationGroup> getAnimationList() {
        return mAnimationList;
    }

    public void setAnimationList(List<AnimationGroup> animationList) {
        mAnimationList = animationList;
    }

    /** The texts laid over a picture made from text (a jigsaw cell), in order. */
    public ArrayList<WordInfoExt> getAddTextList() {
        return mAddTextList;
    }

    public void setAddTextList(ArrayList<WordInfoExt> addTextList) {
        mAddTextList = addTextList == null ? new ArrayList<>() : addTextList;
    }

    public boolean isAddTextReplaceType() {
        return mAddTextReplaceType;
    }

    public void setAddTextReplaceType(boolean addTextReplaceType) {
        mAddTextReplaceType = addTextReplaceType;
    }

    public RectF getAddTextCrop() {
        return mAddTextCrop;
    }

    public void setAddTextCrop(RectF addTextCrop) {
        mAddTextCrop = addTextCrop;
    }

    public String getAddTextOriginalImageUrl() {
        return mAddTextOriginalImageUrl;
    }

    public void setAddTextOriginalImageUrl(String addTextOriginalImageUrl) {
        mAddTextOriginalImageUrl = addTextOriginalImageUrl;
    }

    public boolean isTheme() {
        return mTheme;
    }

    public void setTheme(boolean theme) {
        mTheme = theme;
    }

    public int getMusicNsLevel() {
        return mMusicNsLevel;
    }

    public void setMusicNsLevel(int level) {
        mMusicNsLevel = level;
    }

    public RectF getShowRectF() {
        return mMediaObject == null ? null : mMediaObject.getShowRectF();
    }

    public boolean isBindScene() {
        return mBindSceneId != null;
    }

    public String getBindSceneId() {
        return mBindSceneId;
    }

    /** Binds the collage to the scene (null unbinds it). */
    public void setBindScene(Scene scene) {
        mBindSceneId = scene == null ? null : scene.identifier;
    }

    public void setApplyScene(Scene scene, boolean bind) {
        mIdentifierScene = scene == null ? null : scene.identifier;
        if (bind) {
            setBindScene(scene);
        }
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifierScene() {
        return mIdentifierScene;
    }

    public void setIdentifierScene(String identifierScene) {
        mIdentifierScene = identifierScene;
    }

    @Override
    public String toString() {
        return "CollageInfo{id=" + mId + ", start=" + getStart() + ", end=" + getEnd() + ", thumb=" + mThumbPath + '}';
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
        mTheme = themeId != 0;
    }

    public ArrayList<Integer> getTime() {
        return mTime;
    }

    public void setTime(ArrayList<Integer> time) {
        mTime = time;
    }

    public void setThumbTime(int thumbTime) {
        mThumbTime = thumbTime;
    }

    /** The time in the thumbnail video of a time within this media (ms). */
    public int getThumbTime(int time) {
        return mThumbTime + time;
    }

    /** The cache key of this media's thumbnail at the given time. */
    public String getKey(int time) {
        return (mMediaObject == null ? "" : mMediaObject.getMediaPath()) + "_" + time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelJson.write(dest, this);
    }
}
