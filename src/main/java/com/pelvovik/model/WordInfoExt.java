package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import android.content.Context;
import android.graphics.RectF;

import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.models.FlipType;
import com.vecore.models.Pip;
import com.vecore.models.Scene;
import com.pelvovik.model.flower.Flower;
import com.vecore.models.caption.CaptionExtObject;
import com.vecore.models.caption.CaptionItem;

import app.tracking.KeyFrameTracker;

import java.util.HashMap;

/**
 * One subtitle or text on the edit timeline: its engine caption, its range (start..end, ms), its
 * style, bubble and animations, and the scene it is bound to when it follows one clip. refresh()
 * pushes the settings to the caption and, when a video is attached, the caption to the video.
 */
public class WordInfoExt implements IPip, Parcelable, KeyFrameTracker, Comparable<WordInfoExt> {

    /** Parcelled as its draft JSON. */
    public static final Parcelable.Creator<WordInfoExt> CREATOR = ParcelJson.creator(WordInfoExt.class);


    private static int sNextId = 1;

    /** The theme that added it (0: none). */
    private int mThemeId;

    private int mId;
    private CaptionExtObject mCaption;
    private int mStart;
    private int mEnd;
    private int mPreviousTimeFrom;
    private boolean mFontSize;
    private boolean mTemplate;
    private boolean mCoverTemplate;
    private boolean mTheme;
    private boolean mCV;
    private boolean mTencentAI;
    private boolean mEnableTracking;
    private boolean mIsExtractWord;
    private boolean mBindScene;
    /** Identifier of the scene the word is bound to, or null. */
    public String mBindSceneId;
    private String mIdentifier;
    private String mIdentifierScene;
    private String mSpeechPath;
    private String mCategory;
    private String mResourceId;
    private String mHintText;
    private int mStyleId;
    private int mLevel = -1;
    private int mKokColor;
    private float mTempAlpha = 1f;
    private float mAngle;
    private FlipType mFlipType;
    private StyleInfo mBubble;
    private Flower mFlower;
    private FontInfo mFontInfo;
    private AnimInfo mAnimIn;
    private AnimInfo mAnimOut;
    private AnimInfo mAnimGroup;
    private AnimInfo mRecoverInAnim;
    private AnimInfo mRecoverOutAnim;
    /** The advanced animations, by their slot. */
    private java.util.HashMap<Integer, AnimInfo> mAdvanceAnims = new java.util.HashMap<>();
    private TrackFrames mTrackFrames = new TrackFrames();
    private int mParentWidth;
    private int mParentHeight;
    private float mPreviewAsp;
    private transient VirtualVideo mVirtualVideo;
    private transient VirtualVideoView mVirtualVideoView;
    private transient boolean mAdded;
    private transient boolean mChecked;

    public WordInfoExt() {
        mId = sNextId++;
    }

    public WordInfoExt(WordInfoExt info) {
        mId = info.mId;
        mThemeId = info.mThemeId;
        mCaption = info.mCaption;
        mStart = info.mStart;
        mEnd = info.mEnd;
        mPreviousTimeFrom = info.mPreviousTimeFrom;
        mFontSize = info.mFontSize;
        mTemplate = info.mTemplate;
        mCoverTemplate = info.mCoverTemplate;
        mTheme = info.mTheme;
        mCV = info.mCV;
        mTencentAI = info.mTencentAI;
        mEnableTracking = info.mEnableTracking;
        mIsExtractWord = info.mIsExtractWord;
        mBindScene = info.mBindScene;
        mBindSceneId = info.mBindSceneId;
        mIdentifier = info.mIdentifier;
        mIdentifierScene = info.mIdentifierScene;
        mSpeechPath = info.mSpeechPath;
        mCategory = info.mCategory;
        mResourceId = info.mResourceId;
        mHintText = info.mHintText;
        mStyleId = info.mStyleId;
        mLevel = info.mLevel;
        mKokColor = info.mKokColor;
        mTempAlpha = info.mTempAlpha;
        mAngle = info.mAngle;
        mFlipType = info.mFlipType;
        mBubble = info.mBubble;
        mFlower = info.mFlower == null ? null : info.mFlower.copy();
        mFontInfo = info.mFontInfo;
        mTrackFrames = info.mTrackFrames.copy();
        mParentWidth = info.mParentWidth;
        mParentHeight = info.mParentHeight;
        mPreviewAsp = info.mPreviewAsp;
        mAnimIn = info.mAnimIn == null ? null : info.mAnimIn.copy();
        mAnimOut = info.mAnimOut == null ? null : info.mAnimOut.copy();
        mAnimGroup = info.mAnimGroup == null ? null : info.mAnimGroup.copy();
        mRecoverInAnim = info.mRecoverInAnim;
        mRecoverOutAnim = info.mRecoverOutAnim;
        mAdvanceAnims = new java.util.HashMap<>(info.mAdvanceAnims);
    }

    @Override
    public WordInfoExt copy() {
        return new WordInfoExt(this);
    }

    /** A copy with an id of its own. */
    public WordInfoExt duplicate() {
        WordInfoExt info = new WordInfoExt(this);
        info.mId = sNextId++;
        if (mCaption != null) {
            info.mCaption = ShortVideoInfoImp.gson().fromJson(ShortVideoInfoImp.gson().toJson(mCaption), CaptionExtObject.class);
        }
        return info;
    }

    /** Makes the engine caption when there is none yet. */
    public void initCaption() {
        if (mCaption == null) {
            mCaption = new CaptionExtObject((Context) null);
            mCaption.setTimelineRange(mStart / 1000f, mEnd / 1000f);
        }
    }

    public void initDefault() {
        initCaption();
    }

    /** A caption of the default style showing text. */
    public void initDefault(String text) {
        initCaption();
        mCaption.setText(text);
    }

    @Override
    public Pip getPip() {
        return null;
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

    /** The engine caption, made on first use. */
    public CaptionExtObject getCaption() {
        initCaption();
        return mCaption;
    }

    public CaptionExtObject getCaptionObject() {
        return getCaption();
    }

    public void setCaption(CaptionExtObject caption) {
        mCaption = caption;
    }

    public CaptionItem getCaptionItem() {
        return mCaption == null ? null : mCaption.getCaptionItem();
    }

    /** Start on the timeline, ms. */
    @Override
    public int getStart() {
        return mStart;
    }

    /** End on the timeline, ms. */
    @Override
    public int getEnd() {
        return mEnd;
    }

    public int getTimeLineFrom() {
        return mStart;
    }

    public int getTimeLineTo() {
        return mEnd;
    }

    public int getDuration() {
        return mEnd - mStart;
    }

    /** Sets the range in ms and moves the caption with it. */
    public void setTimeline(long start, long end) {
        mStart = (int) start;
        mEnd = (int) end;
        if (mCaption != null) {
            mCaption.setTimelineRange(mStart / 1000f, mEnd / 1000f);
        }
    }

    public void setTimelineRange(long start, long end) {
        setTimeline(start, end);
    }

    /** Moves the range by offset ms. */
    public void offset(long offset) {
        setTimeline(mStart + offset, mEnd + offset);
    }

    /** Moves the range by offset seconds. */
    public void offset(float seconds) {
        offset((long) Math.round(seconds * 1000));
    }

    public void offTimeLine(long offset) {
        offset(offset);
    }

    public int getPreviousTimeFrom() {
        return mPreviousTimeFrom;
    }

    public void setPreviousTimeFrom(int previousTimeFrom) {
        mPreviousTimeFrom = previousTimeFrom;
    }

    public boolean isFontSize() {
        return mFontSize;
    }

    public void setFontSize(boolean fontSize) {
        mFontSize = fontSize;
    }

    public boolean isTemplate() {
        return mTemplate;
    }

    public void setTemplate(boolean template) {
        mTemplate = template;
    }

    public boolean isCoverTemplate() {
        return mCoverTemplate;
    }

    public void setCoverTemplate(boolean coverTemplate) {
        mCoverTemplate = coverTemplate;
    }

    public boolean isTheme() {
        return mTheme;
    }

    public void setTheme(boolean theme) {
        mTheme = theme;
    }

    public boolean isCV() {
        return mCV;
    }

    public void setCV(boolean cv) {
        mCV = cv;
    }

    public boolean isTencentAI() {
        return mTencentAI;
    }

    public void setTencentAI(boolean tencentAI) {
        mTencentAI = tencentAI;
    }

    public boolean isEnableTracking() {
        return mEnableTracking;
    }

    public void setEnableTracking(boolean enableTracking) {
        mEnableTracking = enableTracking;
    }

    public boolean getIsExtractWord() {
        return mIsExtractWord;
    }

    public void setIsExtractWord(boolean extractWord) {
        mIsExtractWord = extractWord;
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

    public boolean isBindScene() {
        return mBindScene;
    }

    public String getBindSceneId() {
        return mBindSceneId;
    }

    /** Binds the word to the scene: it then follows that clip. */
    public void setBindScene(Scene scene) {
        mBindScene = scene != null;
        mBindSceneId = scene == null ? null : scene.identifier;
        mIdentifierScene = mBindSceneId;
    }

    /** Binds to the scene (bind) or only records it, and refreshes the caption. */
    public void setApplyScene(Scene scene, boolean bind) {
        mIdentifierScene = scene == null ? null : scene.identifier;
        if (bind) {
            setBindScene(scene);
        }
        refresh(false);
    }

    public String getSpeechPath() {
        return mSpeechPath;
    }

    public void setSpeechPath(String speechPath) {
        mSpeechPath = speechPath;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public void setNetworkId(String category, String resourceId) {
        mCategory = category;
        mResourceId = resourceId;
    }

    public String getHintText() {
        return mHintText;
    }

    public void setHintText(String hintText) {
        mHintText = hintText;
    }

    public int getStyleId() {
        return mStyleId;
    }

    public void setStyleId(int styleId) {
        mStyleId = styleId;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public int getKokColor() {
        return mKokColor;
    }

    public void setKokColor(int kokColor) {
        mKokColor = kokColor;
    }

    public float getTempAlpha() {
        return mTempAlpha;
    }

    public void setTempAlpha(float tempAlpha) {
        mTempAlpha = tempAlpha;
    }

    public float getAngle() {
        return mCaption == null ? mAngle : mCaption.getRotateCaption();
    }

    public void setAngle(float angle) {
        mAngle = angle;
        if (mCaption != null) {
            mCaption.setRotateCaption(angle);
        }
    }

    public FlipType getFlipType() {
        return mFlipType;
    }

    public void setFlipType(FlipType flipType) {
        mFlipType = flipType;
    }

    public RectF getShowRectF() {
        return mCaption == null ? null : mCaption.getShowRectF();
    }

    public String getText() {
        return mCaption == null ? null : mCaption.getText();
    }

    public void setText(String text) {
        initCaption();
        mCaption.setText(text);
    }

    public StyleInfo getBubble() {
        return mBubble;
    }

    /** Puts the word in the bubble style; refresh re-measures the caption at once. */
    public void setBubble(StyleInfo bubble, boolean refresh) {
        mBubble = bubble;
        if (refresh) {
            refresh(true);
        }
    }

    /** Whether it is the one chosen in the editor (its frame shows). */
    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    /** Puts the bubble style on the caption again (after the caption was made anew). */
    public void recoverBubble() {
        if (mBubble != null) {
            refresh(true);
        }
    }

    /** The word art style the text is drawn in (null: none). */
    public Flower getFlower() {
        return mFlower;
    }

    public void setFlower(Flower flower) {
        mFlower = flower;
    }

    public FontInfo getFontInfo() {
        return mFontInfo;
    }

    /** Writes the text in the font (null: the default font). */
    public void setFontInfo(FontInfo fontInfo) {
        mFontInfo = fontInfo;
        CaptionItem item = getCaptionItem();
        if (item != null) {
            item.setFontFile(fontInfo == null ? null : fontInfo.getLocalPath());
        }
    }

    public AnimInfo getAnimIn() {
        return mAnimIn;
    }

    public AnimInfo getAnimOut() {
        return mAnimOut;
    }

    public AnimInfo getAnimGroup() {
        return mAnimGroup;
    }

    public void setAnim(AnimInfo in, AnimInfo out, AnimInfo group) {
        mAnimIn = in;
        mAnimOut = out;
        mAnimGroup = group;
    }

    /** Keeps the current animations so that they can be put back later. */
    public void setAdvanceAnim() {
        mRecoverInAnim = mAnimIn;
        mRecoverOutAnim = mAnimOut;
    }

    public void resetAdvanceAnim() {
        mRecoverInAnim = null;
        mRecoverOutAnim = null;
        mAdvanceAnims.clear();
    }

    /** Sets the advanced animation of the slot (null removes it). */
    public void setAdvanceAnim(int slot, AnimInfo anim) {
        if (anim == null) {
            mAdvanceAnims.remove(slot);
        } else {
            mAdvanceAnims.put(slot, anim);
        }
    }

    public java.util.HashMap<Integer, AnimInfo> getAnimList() {
        return mAdvanceAnims;
    }

    public AnimInfo getRecoverInAnim() {
        return mRecoverInAnim;
    }

    public AnimInfo getRecoverOutAnim() {
        return mRecoverOutAnim;
    }

    /**
     * Takes another caption's look (style, bubble, flower, font, colour and animations); its own
     * id, time and text stay.
     */
    public void setWordInfoExt(WordInfoExt info) {
        if (info == null) {
            return;
        }
        mStyleId = info.mStyleId;
        mCategory = info.mCategory;
        mResourceId = info.mResourceId;
        mKokColor = info.mKokColor;
        mTempAlpha = info.mTempAlpha;
        mFlipType = info.mFlipType;
        mBubble = info.mBubble;
        mFlower = info.mFlower == null ? null : info.mFlower.copy();
        mFontInfo = info.mFontInfo;
        mAnimIn = info.mAnimIn == null ? null : info.mAnimIn.copy();
        mAnimOut = info.mAnimOut == null ? null : info.mAnimOut.copy();
        mAnimGroup = info.mAnimGroup == null ? null : info.mAnimGroup.copy();
    }

    /** The size (px) of the preview the caption is shown in. */
    public void setParentSize(int width, int height) {
        mParentWidth = width;
        mParentHeight = height;
    }

    public int getParentWidth() {
        return mParentWidth;
    }

    public int getParentHeight() {
        return mParentHeight;
    }

    public void setPreviewAsp(float asp) {
        mPreviewAsp = asp;
    }

    public float getPreviewAsp() {
        return mPreviewAsp;
    }

    /**
     * The preview's ratio (width / height) changed from oldAsp to newAsp: the caption keeps its
     * centre, its height share and its own shape, so its width share scales by oldAsp / newAsp.
     */
    public void fixAsp(float oldAsp, float newAsp) {
        RectF rect = getShowRectF();
        if (rect == null || rect.isEmpty() || oldAsp <= 0 || newAsp <= 0 || oldAsp == newAsp) {
            return;
        }
        float halfWidth = rect.width() * oldAsp / newAsp / 2;
        refreshShow(new RectF(rect.centerX() - halfWidth, rect.top, rect.centerX() + halfWidth, rect.bottom));
    }

    /** Puts the tracking key frames (or none, when tracking is off) on the caption. */
    @Override
    public void trackerRefresh(VirtualVideo creator) {
        RectF show = getShowRectF();
        if (mCaption != null) {
            mCaption.setKeyAnimate(mEnableTracking && !mTrackFrames.isEmpty() && show != null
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

    public void setVirtualVideo(VirtualVideo video, VirtualVideoView view) {
        mVirtualVideo = video;
        mVirtualVideoView = view;
    }

    public void registeredCaption() {
        mAdded = false;
    }

    /** Re-measures the caption (measure) and puts it into the attached video. */
    public void refresh(boolean measure) {
        initCaption();
        mCaption.setTimelineRange(mStart / 1000f, mEnd / 1000f);
        mCaption.refresh(measure, false);
        if (mVirtualVideo != null && !mAdded) {
            mVirtualVideo.addCaption(mCaption);
            mAdded = true;
        }
    }

    public void refreshMeasuring() {
        if (mCaption != null) {
            mCaption.refreshMeasuring();
        }
    }

    public void refreshSize() {
        if (mCaption != null) {
            mCaption.refreshSize();
        }
    }

    /** Moves the caption to the rect (fractions of the video) and re-measures it. */
    public void refreshShow(RectF rectF) {
        initCaption();
        mCaption.refreshShowRectF(rectF, true);
    }

    @Override
    public String toString() {
        return "WordInfoExt{id=" + mId + ", start=" + mStart + ", end=" + mEnd + ", text=" + getText() + '}';
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
        mTheme = themeId != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelJson.write(dest, this);
    }

    /** Which of its animations (1 in, 2 out, 3 loop) the animation panel edits. */
    private transient int mAnimType;

    public void setAnimType(int animType) {
        mAnimType = animType;
    }

    /** The frames of its bubble (none without a bubble). */
    public java.util.List<FrameInfo> getFrameList() {
        java.util.List<FrameInfo> frames = new java.util.ArrayList<>();
        for (int i = 0; mBubble != null && i < mBubble.frameArray.size(); i++) {
            frames.add(mBubble.frameArray.valueAt(i));
        }
        return frames;
    }

    /** Puts its caption into the video, at its time, over the others. */
    public void applyZOrderOnTop(VirtualVideo video) {
        if (video != null && mCaption != null) {
            mCaption.setTimelineRange(mStart / 1000f, mEnd / 1000f);
            video.updateCaption(mCaption);
        }
    }

    /** In the order of their start. */
    @Override
    public int compareTo(WordInfoExt other) {
        return Integer.compare(mStart, other.mStart);
    }
}
