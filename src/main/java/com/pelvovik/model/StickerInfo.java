package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import android.graphics.RectF;

import com.vecore.Music;
import com.vecore.VirtualVideo;
import com.vecore.models.FlipType;
import com.vecore.models.Pip;
import com.vecore.models.Scene;
import com.vecore.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

import app.tracking.KeyFrameTracker;

/**
 * A sticker on the edit timeline: the style it shows (category, resource, style id), its range
 * (start..end, ms), where it sits (centre as fractions of the canvas, size factor disf, angle, the
 * pixel rect it had on the canvas it was placed on), its text for text stickers, its sound and
 * animations, and the engine objects (one CaptionLiteObject a frame group) that StickerExporter
 * builds from it.
 */
public class StickerInfo implements IPip, Parcelable, KeyFrameTracker, Comparable<StickerInfo> {

    /** Parcelled as its draft JSON. */
    public static final Parcelable.Creator<StickerInfo> CREATOR = ParcelJson.creator(StickerInfo.class);


    private static int sNextId = 1;

    /** The theme that added it (0: none). */
    private int mThemeId;

    private int mId;
    private int mStart;
    private int mEnd;
    private int mStyleId;
    private String mCategory;
    private String mIcon;
    private String mResourceId;
    private String mShelterId;
    private int mStickerType;
    private int mLevel = -1;
    private float[] mCenterxy = new float[]{0.5f, 0.5f};
    private float mDisf = 1f;
    private int mRotateAngle;
    private float mAlpha = 1f;
    private RectF mRectOriginal = new RectF();
    private RectF mOriginalRectF;
    private TrackFrames mTrackFrames = new TrackFrames();
    private float mParentWidth;
    private float mParentHeight;
    private float mPreviewAsp;
    private String mText;
    private String mInputText;
    private int mTextColor = -1;
    private float mTextSize;
    private int mShadowColor;
    private String mTtfLocalPath;
    private int mVolume = 100;
    private List<Music.MixFactorPoint> mPoints;
    private String mFaceKey;
    private String mFaceBitmapPath;
    private boolean mEnableTracking;
    private FlipType mFlipType;
    private String mBindSceneId;
    private String mIdentifier;
    private String mIdentifierScene;
    private AnimInfo mInAnimInfo;
    private AnimInfo mOutAnimInfo;
    private AnimInfo mGroupAnimInfo;
    private transient ArrayList<CaptionLiteObject> mList = new ArrayList<>();
    private final Pip mPip = new Pip();

    public StickerInfo() {
        mId = sNextId++;
    }

    /** A copy that shares the engine objects already built. */
    public StickerInfo(StickerInfo info) {
        mId = info.mId;
        mThemeId = info.mThemeId;
        mStart = info.mStart;
        mEnd = info.mEnd;
        mStyleId = info.mStyleId;
        mCategory = info.mCategory;
        mIcon = info.mIcon;
        mResourceId = info.mResourceId;
        mShelterId = info.mShelterId;
        mStickerType = info.mStickerType;
        mLevel = info.mLevel;
        mCenterxy = info.mCenterxy.clone();
        mLeft = info.mLeft;
        mTop = info.mTop;
        mDisf = info.mDisf;
        mRotateAngle = info.mRotateAngle;
        mAlpha = info.mAlpha;
        mRectOriginal = new RectF(info.mRectOriginal);
        mOriginalRectF = info.mOriginalRectF == null ? null : new RectF(info.mOriginalRectF);
        mTrackFrames = info.mTrackFrames.copy();
        mParentWidth = info.mParentWidth;
        mParentHeight = info.mParentHeight;
        mPreviewAsp = info.mPreviewAsp;
        mText = info.mText;
        mInputText = info.mInputText;
        mTextColor = info.mTextColor;
        mTextSize = info.mTextSize;
        mShadowColor = info.mShadowColor;
        mTtfLocalPath = info.mTtfLocalPath;
        mVolume = info.mVolume;
        mPoints = info.mPoints == null ? null : new ArrayList<>(info.mPoints);
        mFaceKey = info.mFaceKey;
        mFaceBitmapPath = info.mFaceBitmapPath;
        mEnableTracking = info.mEnableTracking;
        mFlipType = info.mFlipType;
        mBindSceneId = info.mBindSceneId;
        mIdentifier = info.mIdentifier;
        mIdentifierScene = info.mIdentifierScene;
        mInAnimInfo = info.mInAnimInfo == null ? null : info.mInAnimInfo.copy();
        mOutAnimInfo = info.mOutAnimInfo == null ? null : info.mOutAnimInfo.copy();
        mGroupAnimInfo = info.mGroupAnimInfo == null ? null : info.mGroupAnimInfo.copy();
        mList = new ArrayList<>(info.mList);
    }

    @Override
    public StickerInfo copy() {
        return new StickerInfo(this);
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

    @Override
    public int getStart() {
        return mStart;
    }

    @Override
    public int getEnd() {
        return mEnd;
    }

    public void setStart(int start) {
        mStart = start;
    }

    public void setEnd(int end) {
        mEnd = end;
    }

    public int getDuration() {
        return mEnd - mStart;
    }

    /** The start on the timeline, ms. */
    public int getTimeLineFrom() {
        return mStart;
    }

    /** The end on the timeline, ms. */
    public int getTimeLineTo() {
        return mEnd;
    }

    /** Puts the engine objects on the sticker's range again (after the range was set). */
    public void updateTimeLine() {
        setTimelineRange(mStart, mEnd);
    }

    /** Sets the range (ms) and moves the engine objects with it. */
    public void setTimelineRange(long start, long end) {
        mStart = (int) start;
        mEnd = (int) end;
        for (CaptionLiteObject object : mList) {
            object.setTimelineRange(start / 1000f, end / 1000f);
        }
    }

    /** Moves the range by offset ms. */
    public void offset(int offset) {
        setTimelineRange(mStart + offset, mEnd + offset);
    }

    /** The engine objects, in frame-group order. */
    public ArrayList<CaptionLiteObject> getList() {
        return mList;
    }

    public void addSubObject(CaptionLiteObject object) {
        if (object != null) {
            mList.add(object);
        }
    }

    /** Forgets the engine objects (they are rebuilt by the exporter). */
    public void recycle() {
        mList.clear();
    }

    /**
     * Takes the engine objects off the video: each gets an empty range, so that the video shows it
     * nowhere (the engine has no call that drops a CaptionLiteObject). The list itself stays, so
     * that the exporter can carry its animations over.
     */
    public void removeListLiteObject(VirtualVideo video) {
        if (video != null) {
            for (CaptionLiteObject object : mList) {
                object.setTimelineRange(0, 0);
                video.updateSubtitleObject(object);
            }
        }
    }

    public int getStyleId() {
        return mStyleId;
    }

    public void setStyleId(int styleId) {
        mStyleId = styleId;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setCategory(String category, String icon) {
        mCategory = category;
        mIcon = icon;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public void setResourceId(String resourceId) {
        mResourceId = resourceId;
    }

    public String getShelterId() {
        return mShelterId;
    }

    public void setShelterId(String shelterId) {
        mShelterId = shelterId;
    }

    public int getStickerType() {
        return mStickerType;
    }

    public void setStickerType(int stickerType) {
        mStickerType = stickerType;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    /** Centre as fractions of the canvas (x, y). */
    public float[] getCenterxy() {
        return mCenterxy;
    }

    public void setCenterxy(float[] centerxy) {
        mCenterxy = centerxy;
    }

    public float getDisf() {
        return mDisf;
    }

    public void setDisf(float disf) {
        mDisf = disf;
    }

    public int getRotateAngle() {
        return mRotateAngle;
    }

    public void setRotateAngle(int rotateAngle) {
        mRotateAngle = rotateAngle;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    /** The pixel rect on the canvas it was measured on. */
    public RectF getRectOriginal() {
        return mRectOriginal;
    }

    /** The rect the sticker had when first placed; a copy is kept. */
    public void setOriginalRectF(RectF rectF) {
        mOriginalRectF = rectF == null ? null : new RectF(rectF);
    }

    public RectF getOriginalRectF() {
        return mOriginalRectF;
    }

    public void setRectOriginal(RectF rectOriginal) {
        mRectOriginal = rectOriginal == null ? new RectF() : new RectF(rectOriginal);
    }

    public float getParentWidth() {
        return mParentWidth;
    }

    public float getParentHeight() {
        return mParentHeight;
    }

    /** Records the canvas the sticker was measured on, and its aspect. */
    public void setParent(float width, float height) {
        mParentWidth = width;
        mParentHeight = height;
        if (height != 0) {
            mPreviewAsp = width / height;
        }
    }

    public float getPreviewAsp() {
        return mPreviewAsp;
    }

    public void setPreviewAsp(float previewAsp) {
        mPreviewAsp = previewAsp;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getInputText() {
        return mInputText;
    }

    public void setInputText(String inputText) {
        mInputText = inputText;
    }

    /** -1 means the style's own colour. */
    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setTextSize(float textSize) {
        mTextSize = textSize;
    }

    public int getShadowColor() {
        return mShadowColor;
    }

    public void setShadowColor(int shadowColor) {
        mShadowColor = shadowColor;
    }

    public String getTtfLocalPath() {
        return mTtfLocalPath;
    }

    public void setTtfLocalPath(String ttfLocalPath) {
        mTtfLocalPath = ttfLocalPath;
    }

    /** Volume of the sticker's sound, 0..100. */
    public int getVolume() {
        return mVolume;
    }

    public void setVolume(int volume) {
        mVolume = volume;
    }

    public List<Music.MixFactorPoint> getPoints() {
        return mPoints;
    }

    public void setPoints(List<Music.MixFactorPoint> points) {
        mPoints = points;
    }

    public String getFaceKey() {
        return mFaceKey;
    }

    public void setFaceKey(String faceKey) {
        mFaceKey = faceKey;
    }

    public String getFaceBitmapPath() {
        return mFaceBitmapPath;
    }

    public void setFaceBitmapPath(String faceBitmapPath) {
        mFaceBitmapPath = faceBitmapPath;
    }

    public boolean isEnableTracking() {
        return mEnableTracking;
    }

    public void setEnableTracking(boolean enableTracking) {
        mEnableTracking = enableTracking;
    }

    public FlipType getFlipType() {
        return mFlipType;
    }

    public void setFlipType(FlipType flipType) {
        mFlipType = flipType;
    }

    /**
     * Puts the animations on each of the sticker's engine objects: a group animation takes slot 1
     * alone; otherwise the in animation goes to slot 1 and the out animation to slot 2.
     */
    public void animInfoAll() {
        for (CaptionLiteObject object : mList) {
            object.setAnimation_2(1, 0, 0);
            object.setAnimation_2(2, 0, 0);
            if (mGroupAnimInfo != null) {
                object.setAnimation_2(1, mGroupAnimInfo.getAnimId(), mGroupAnimInfo.getAnimDuration());
            } else {
                if (mInAnimInfo != null) {
                    object.setAnimation_2(1, mInAnimInfo.getAnimId(), mInAnimInfo.getAnimDuration());
                }
                if (mOutAnimInfo != null) {
                    object.setAnimation_2(2, mOutAnimInfo.getAnimId(), mOutAnimInfo.getAnimDuration());
                }
            }
        }
    }

    /** Puts the animations and the tracking key frames on the captions again (the video was rebuilt). */
    public void recoverAnimation(VirtualVideo video) {
        animInfoAll();
        trackerRefresh(video);
    }

    /** Puts the tracking key frames (or none, when tracking is off) on the sticker's captions. */
    @Override
    public void trackerRefresh(VirtualVideo creator) {
        for (CaptionLiteObject object : mList) {
            RectF show = object.getShowRectF();
            object.setAnimationList_2(mEnableTracking && !mTrackFrames.isEmpty() && show != null
                    ? mTrackFrames.toAnimations(show) : null);
        }
    }

    @Override
    public RectF getTrackRectF() {
        return mTrackFrames.getTrackRectF();
    }

    @Override
    public void setTrackRectF(RectF trackRectF) {
        mTrackFrames.setTrackRectF(trackRectF);
    }

    @Override
    public void addFrameRect(float mark, RectF base, RectF track, float dx, float dy) {
        mTrackFrames.add(mark, base, track, dx, dy);
    }

    @Override
    public void clearAllKeyFrame() {
        mTrackFrames.clear();
    }

    public AnimInfo getInAnimInfo() {
        return mInAnimInfo;
    }

    public void setInAnimInfo(AnimInfo inAnimInfo) {
        mInAnimInfo = inAnimInfo;
    }

    public AnimInfo getOutAnimInfo() {
        return mOutAnimInfo;
    }

    public void setOutAnimInfo(AnimInfo outAnimInfo) {
        mOutAnimInfo = outAnimInfo;
    }

    public AnimInfo getGroupAnimInfo() {
        return mGroupAnimInfo;
    }

    public void setGroupAnimInfo(AnimInfo groupAnimInfo) {
        mGroupAnimInfo = groupAnimInfo;
    }

    public String getBindSceneId() {
        return mBindSceneId;
    }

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
        return mIdentifier;
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    public String getIdentifierScene() {
        return mIdentifierScene;
    }

    public void setIdentifierScene(String identifierScene) {
        mIdentifierScene = identifierScene;
    }

    @Override
    public String toString() {
        return "StickerInfo{id=" + mId + ", style=" + mStyleId + ", category=" + mCategory
                + ", resource=" + mResourceId + ", start=" + mStart + ", end=" + mEnd + '}';
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }

    public boolean isTheme() {
        return mThemeId != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelJson.write(dest, this);
    }

    /** The view's left and top as parts of the preview's width and height. */
    private Double mLeft = 0d;
    private Double mTop = 0d;
    /** Whether it was edited since it was loaded. */
    private transient boolean mChanged;

    public Double getLeft() {
        return mLeft;
    }

    public void setLeft(Double left) {
        mLeft = left;
    }

    public Double getTop() {
        return mTop;
    }

    public void setTop(Double top) {
        mTop = top;
    }

    public void resetChanged() {
        mChanged = false;
    }

    /** Puts its captions back into the video over the others, at its time. */
    public void applyZOrderOnTop(VirtualVideo video) {
        if (video == null) {
            return;
        }
        for (CaptionLiteObject object : mList) {
            object.setTimelineRange(mStart / 1000f, mEnd / 1000f);
            video.updateSubtitleObject(object);
        }
        mChanged = true;
    }

    /** In the order of their start. */
    @Override
    public int compareTo(StickerInfo other) {
        return Integer.compare(mStart, other.mStart);
    }
}
