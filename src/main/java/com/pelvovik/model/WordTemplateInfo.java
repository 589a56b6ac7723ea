/*
 * Keeps one text-template caption for the editor: an engine CaptionExtObject, its timeline range
 * in int milliseconds, where the template came from, and its animations and scene links. The range
 * lives in mStart/mEnd, and the caption is given seconds, divided by 1000f, in setTimeline and
 * again in refresh. refresh adds the caption to the attached VirtualVideo at most once per
 * registration. mAdded turns true after addSubTemplate and registeredCaption clears it, so
 * setVirtualVideo must come before refresh for the caption to reach the video. Ids come from a
 * static counter shared by every instance.
 */
package com.pelvovik.model;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.model.subtitle.SubTemplateInfo;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.models.FlipType;
import com.vecore.models.Pip;
import com.vecore.models.Scene;
import com.vecore.models.caption.CaptionExtObject;
import com.vecore.models.caption.CaptionItem;

import java.io.File;
import java.util.List;

import app.media.PathUtils2;

/**
 * A text template on the edit timeline: an engine caption built from a downloaded template
 * package (url, icon, local path, category and resource ids), its range (start..end, ms), its texts,
 * voice-over, animations and the scene it follows when bound. refresh() pushes it to the video.
 */
public class WordTemplateInfo implements IPip {

    /**
     * The next id the two source constructors take; setId and nothing else pushes it forward past
     * an id set from outside.
     */
    private static int sNextId = 1;

    private int mId;
    private int mStart;
    private int mEnd;
    /**
     * Stays -1 until setLevel is called.
     */
    private int mLevel = -1;
    private String mUrl;
    private String mIcon;
    private String mLocalPath;
    private String mCategory;
    private String mResourceId;
    private String mHintText;
    private String mSpeechPath;
    private boolean mCv;
    private boolean mFontSize;
    private float mPreviewAsp;
    /**
     * Starts at 1f; setRecoverScale also applies the same scale to the caption.
     */
    private float mRecoverScale = 1f;
    private long mZOrderOnTopTime;
    private FlipType mFlipType;
    private String mBindSceneId;
    private String mIdentifier;
    private String mIdentifierScene;
    private AnimInfo mAnimIn;
    private AnimInfo mAnimOut;
    private AnimInfo mAnimGroup;
    private AnimInfo mRecoverInAnim;
    private AnimInfo mRecoverOutAnim;
    private transient boolean mChecked;
    /**
     * The caption is built with a null Context here; the copy constructor replaces it with a
     * JSON-copied one.
     */
    private CaptionExtObject mCaption = new CaptionExtObject((Context) null);
    /**
     * The video, the view, mChecked and mAdded are transient, so Gson leaves them out of JSON; the
     * copy constructor does not carry them either, so a copy is unattached, unchecked and not yet
     * added.
     */
    private transient VirtualVideo mVirtualVideo;
    private transient VirtualVideoView mVirtualVideoView;
    private transient boolean mAdded;
    /**
     * Each instance makes its own Pip, and the copy constructor does not copy it.
     */
    private final Pip mPip = new Pip();

    /** A template of the server list, not yet downloaded. */
    public WordTemplateInfo(String url, String icon) {
        mId = sNextId++;
        mUrl = url;
        mIcon = icon;
        // The local path is worked out from the url; isDown then tells whether that path exists
        // yet.
        mLocalPath = PathUtils2.getCategoryPath(url);
    }

    /** A template unpacked at localPath. */
    public WordTemplateInfo(String category, String resourceId, String localPath) {
        mId = sNextId++;
        mCategory = category;
        mResourceId = resourceId;
        mLocalPath = localPath;
    }

    /**
     * The copy keeps the same id and does not move the counter. In, out and group animations are
     * copied through copy(), but the recover animations are shared by reference.
     */
    public WordTemplateInfo(WordTemplateInfo info) {
        mId = info.mId;
        mStart = info.mStart;
        mEnd = info.mEnd;
        mLevel = info.mLevel;
        mUrl = info.mUrl;
        mIcon = info.mIcon;
        mLocalPath = info.mLocalPath;
        mCategory = info.mCategory;
        mResourceId = info.mResourceId;
        mHintText = info.mHintText;
        mSpeechPath = info.mSpeechPath;
        mCv = info.mCv;
        mFontSize = info.mFontSize;
        mPreviewAsp = info.mPreviewAsp;
        mRecoverScale = info.mRecoverScale;
        mZOrderOnTopTime = info.mZOrderOnTopTime;
        mFlipType = info.mFlipType;
        mBindSceneId = info.mBindSceneId;
        mIdentifier = info.mIdentifier;
        mIdentifierScene = info.mIdentifierScene;
        mAnimIn = info.mAnimIn == null ? null : info.mAnimIn.copy();
        mAnimOut = info.mAnimOut == null ? null : info.mAnimOut.copy();
        mAnimGroup = info.mAnimGroup == null ? null : info.mAnimGroup.copy();
        mRecoverInAnim = info.mRecoverInAnim;
        mRecoverOutAnim = info.mRecoverOutAnim;
        // A Gson toJson/fromJson round trip gives the copy its own CaptionExtObject, so editing
        // the copy's caption leaves the source untouched.
        mCaption = info.mCaption == null ? null : ShortVideoInfoImp.gson().fromJson(ShortVideoInfoImp.gson().toJson(info.mCaption), CaptionExtObject.class);
    }

    @Override
    public WordTemplateInfo copy() {
        return new WordTemplateInfo(this);
    }

    /** Whether it is the one chosen in the editor (its frame shows). */
    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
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
        // Keeps fresh ids above any id given here: with the counter at 3, setId(7) makes it 8,
        // while setId(2) leaves it at 3.
        if (id >= sNextId) {
            sNextId = id + 1;
        }
    }

    public CaptionExtObject getCaption() {
        return mCaption;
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

    /** Length, ms. */
    public int getDuration() {
        // For example, a range of 1500..4000 gives 2500; it is negative if end lies before start.
        return mEnd - mStart;
    }

    /** Sets the range (ms) and moves the caption with it. */
    public void setTimeline(long start, long end) {
        // The long values are narrowed to int, and the caption then gets seconds: 1500 ms becomes
        // 1.5f.
        mStart = (int) start;
        mEnd = (int) end;
        mCaption.setTimelineRange(mStart / 1000f, mEnd / 1000f);
    }

    /** Moves the range by offset ms. */
    public void offset(long offset) {
        // Both ends move by the same amount with no clamp: offset(-2000) on 1500..4000 gives
        // -500..2000.
        setTimeline(mStart + offset, mEnd + offset);
    }

    /** Places the caption at rect (fractions of the video) with the template's texts. */
    public void setTemplate(RectF rect, List<String> texts) {
        // A null rect keeps the current placement. This passes false to refreshShowRectF, whereas
        // refreshShow passes true.
        if (rect != null) {
            mCaption.refreshShowRectF(rect, false);
        }
        if (texts != null) {
            List<CaptionItem> items = mCaption.getCaptionAll();
            // Texts are matched to caption items by index up to the shorter list: extra texts are
            // dropped and extra items keep their own text.
            for (int i = 0; i < texts.size() && i < items.size(); i++) {
                items.get(i).setTextContent(texts.get(i));
            }
        }
    }

    public String getText() {
        // Only the item from getCaptionItem is read here and written in setText; when it is null,
        // the getter returns null and the setter does nothing.
        CaptionItem item = mCaption.getCaptionItem();
        return item == null ? null : item.getTextContent();
    }

    public void setText(String text) {
        CaptionItem item = mCaption.getCaptionItem();
        if (item != null) {
            item.setTextContent(text);
        }
    }

    /** The hint of the current text, else the one the template gave. */
    public String getHintText() {
        CaptionItem item = mCaption.getCaptionItem();
        // An empty or missing hint on the current item falls back to mHintText.
        if (item != null && !TextUtils.isEmpty(item.getHintContent())) {
            return item.getHintContent();
        }
        return mHintText;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setUrl(String url, String icon) {
        mUrl = url;
        mIcon = icon;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }

    /** Whether the template package is unpacked on this device. */
    public boolean isDown() {
        // Checks the file system on each call: true only when a path is set and that file or
        // folder exists.
        return !TextUtils.isEmpty(mLocalPath) && new File(mLocalPath).exists();
    }

    public String getCategory() {
        return mCategory;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public void setSource(String category, String resourceId) {
        mCategory = category;
        mResourceId = resourceId;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public String getSpeechPath() {
        return mSpeechPath;
    }

    public void setSpeechPath(String speechPath) {
        mSpeechPath = speechPath;
    }

    public boolean isCV() {
        return mCv;
    }

    public void setCv(boolean cv) {
        mCv = cv;
    }

    public boolean isFontSize() {
        return mFontSize;
    }

    public void setFontSize(boolean fontSize) {
        mFontSize = fontSize;
    }

    /** Width over height of the preview the template was placed on. */
    public float getPreviewAsp() {
        return mPreviewAsp;
    }

    public void setPreviewAsp(float previewAsp) {
        mPreviewAsp = previewAsp;
    }

    public void setRecoverScale(float scale) {
        mRecoverScale = scale;
        mCaption.setScale(scale);
    }

    public float getRecoverScale() {
        return mRecoverScale;
    }

    public long getZOrderOnTopTime() {
        return mZOrderOnTopTime;
    }

    public void setLatestZOrderOnTopTime(long time) {
        mZOrderOnTopTime = time;
    }

    public float getAngle() {
        return mCaption.getRotateCaption();
    }

    public void setAngle(float angle) {
        mCaption.setRotateCaption(angle);
    }

    public RectF getShowRectF() {
        return mCaption.getShowRectF();
    }

    public FlipType getFlipType() {
        return mFlipType;
    }

    public void setFlipType(FlipType flipType) {
        mFlipType = flipType;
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

    public AnimInfo getRecoverInAnim() {
        return mRecoverInAnim;
    }

    public AnimInfo getRecoverOutAnim() {
        return mRecoverOutAnim;
    }

    public boolean isBindScene() {
        // Bound whenever a scene id is stored; setBindScene(null) unbinds it.
        return mBindSceneId != null;
    }

    public String getBindSceneId() {
        return mBindSceneId;
    }

    public void setBindScene(Scene scene) {
        mBindSceneId = scene == null ? null : scene.identifier;
    }

    public void setApplyScene(Scene scene, boolean bind) {
        // The applied scene id is always replaced, even with null, but the bound id changes only
        // when bind is true, so bind=false leaves an earlier binding in place.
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

    /** Takes the style of the template's config (null: keeps its own). */
    public void setTemplateInfo(SubTemplateInfo info) {
        // The template config writes its style into the caption itself.
        if (info != null) info.applyTo(mCaption);
    }

    public void setVirtualVideo(VirtualVideo video, VirtualVideoView view) {
        mVirtualVideo = video;
        mVirtualVideoView = view;
    }

    public void registeredCaption() {
        // Clearing the flag makes the next refresh call addSubTemplate again.
        mAdded = false;
    }

    public void refresh() {
        refresh(false);
    }

    /** Re-measures the caption (measure) and puts it into the attached video. */
    public void refresh(boolean measure) {
        // The range is pushed again, in seconds, before the caption refreshes, so the caption
        // follows the current mStart/mEnd.
        mCaption.setTimelineRange(mStart / 1000f, mEnd / 1000f);
        mCaption.refresh(measure, false);
        // Adding needs an attached video and a cleared flag. Without a video, refresh only updates
        // the caption, and repeated refreshes add it once.
        if (mVirtualVideo != null && !mAdded) {
            mVirtualVideo.addSubTemplate(mCaption);
            mAdded = true;
        }
    }

    public void refreshMeasuring() {
        mCaption.refreshMeasuring();
    }

    /** Moves the caption to the rect (fractions of the video) and re-measures it. */
    public void refreshShow(RectF rectF) {
        mCaption.refreshShowRectF(rectF, true);
    }
}
