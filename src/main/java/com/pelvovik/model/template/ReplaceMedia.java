/*
 * Keeps the state of one replaceable template part and carries it three ways: changed through
 * setters, duplicated by copy, and flattened into a Parcel. The Parcel's write and read sides list
 * the same fields in the same order. Only identifier and mediaType are fixed at construction, and
 * isSame compares exactly these two. Text may sit in one of three holders. Items added on top,
 * addTextList with its crop and source image url, travel along both in copy and in the parcel.
 */
package com.pelvovik.model.template;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.vecore.models.MediaObject;
import com.vecore.models.Transition;

import java.util.ArrayList;

/**
 * One part of a template that its user may replace: a scene, pip, text, title, watermark, cover
 * or ending (mediaType), found in the draft by its identifier (and, for a pip, the scene it is
 * bound to: identifierOther), with its media, cover picture, length (ms, -1 for a group title),
 * place on the timeline (ms), locking and the text it holds. A parcel (the media picker's extra)
 * carries all but the transition, the tag and the template and plain texts.
 */
public class ReplaceMedia implements Parcelable {

    /**
     * Final and set only by the constructors, so a part keeps its identity while its media is
     * swapped.
     */
    private final String identifier;
    private final ReplaceType mediaType;
    private String identifierOther;
    private int mid;
    private String name;
    private String cover;
    private MediaObject mediaObject;
    private MediaObject backgroundMedia;
    private int backgroundColor;
    private Transition transitionInfo;
    private int duration;
    private int timeLineStart;
    /**
     * Defaults to LockingNone. A parcel written with a null locking type also reads back as
     * LockingNone, since 0 is written for null.
     */
    private LockingType lockingType = LockingType.LockingNone;
    private boolean locking;
    private int group;
    private int position;
    private Object tag;
    private WordInfoExt wordInfoExt;
    private WordTemplateInfo wordInfoTemplate;
    private WordInfo wordInfo;
    /**
     * Never null: the setter turns null into an empty list, and the parcel constructor fills this
     * list in place with readTypedList.
     */
    private ArrayList<WordInfoExt> addTextList = new ArrayList<>();
    private boolean addTextReplaceType;
    private RectF addTextCrop;
    private String addTextOriginalImageUrl;

    /**
     * Without an identifier, isSame never matches this part.
     */
    public ReplaceMedia(ReplaceType mediaType) {
        this(null, mediaType);
    }

    public ReplaceMedia(String identifier, ReplaceType mediaType) {
        this.identifier = identifier;
        this.mediaType = mediaType;
    }

    protected ReplaceMedia(Parcel in) {
        identifier = in.readString();
        int type = in.readInt();
        // -1 marks a null type on the way out, so it turns back into null here. Any other value is
        // an ordinal, so the enum order must be the same on both sides.
        mediaType = type < 0 ? null : ReplaceType.values()[type];
        identifierOther = in.readString();
        mid = in.readInt();
        name = in.readString();
        cover = in.readString();
        mediaObject = in.readParcelable(MediaObject.class.getClassLoader());
        backgroundMedia = in.readParcelable(MediaObject.class.getClassLoader());
        backgroundColor = in.readInt();
        duration = in.readInt();
        timeLineStart = in.readInt();
        // The ordinal indexes LockingType.values() directly, so reordering the enum would change
        // what an already written parcel means.
        lockingType = LockingType.values()[in.readInt()];
        locking = in.readByte() != 0;
        group = in.readInt();
        position = in.readInt();
        // wordInfoTemplate, wordInfo, transitionInfo and tag are not read back. After unparceling,
        // isWordTemplate is false and getText can only find the word's text.
        wordInfoExt = in.readParcelable(WordInfoExt.class.getClassLoader());
        in.readTypedList(addTextList, WordInfoExt.CREATOR);
        addTextReplaceType = in.readByte() != 0;
        addTextCrop = in.readParcelable(RectF.class.getClassLoader());
        addTextOriginalImageUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        // Field order here is the contract with the parcel constructor. A field added on one side
        // must be added at the same spot on the other.
        dest.writeInt(mediaType == null ? -1 : mediaType.ordinal());
        dest.writeString(identifierOther);
        dest.writeInt(mid);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeParcelable(mediaObject, flags);
        dest.writeParcelable(backgroundMedia, flags);
        dest.writeInt(backgroundColor);
        dest.writeInt(duration);
        dest.writeInt(timeLineStart);
        dest.writeInt(lockingType == null ? 0 : lockingType.ordinal());
        dest.writeByte((byte) (locking ? 1 : 0));
        dest.writeInt(group);
        dest.writeInt(position);
        dest.writeParcelable(wordInfoExt, flags);
        dest.writeTypedList(addTextList);
        dest.writeByte((byte) (addTextReplaceType ? 1 : 0));
        dest.writeParcelable(addTextCrop, flags);
        dest.writeString(addTextOriginalImageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReplaceMedia> CREATOR = new Creator<ReplaceMedia>() {
        @Override
        public ReplaceMedia createFromParcel(Parcel in) {
            return new ReplaceMedia(in);
        }

        @Override
        public ReplaceMedia[] newArray(int size) {
            return new ReplaceMedia[size];
        }
    };

    public ReplaceMedia copy() {
        // Built through the public constructor, so identifier and mediaType stay the same objects
        // as in the original.
        ReplaceMedia media = new ReplaceMedia(identifier, mediaType);
        media.identifierOther = identifierOther;
        media.mid = mid;
        media.name = name;
        media.cover = cover;
        // The media and the three text holders go through their own copy methods. backgroundMedia,
        // transitionInfo and tag are shared with the original, so changing one of those objects
        // shows in both.
        media.mediaObject = mediaObject == null ? null : mediaObject.copy();
        media.backgroundMedia = backgroundMedia;
        media.backgroundColor = backgroundColor;
        media.transitionInfo = transitionInfo;
        media.duration = duration;
        media.timeLineStart = timeLineStart;
        media.lockingType = lockingType;
        media.locking = locking;
        media.group = group;
        media.position = position;
        media.tag = tag;
        media.wordInfoExt = wordInfoExt == null ? null : wordInfoExt.copy();
        media.wordInfoTemplate = wordInfoTemplate == null ? null : wordInfoTemplate.copy();
        media.wordInfo = wordInfo == null ? null : wordInfo.copy();
        // A new list holding the same WordInfoExt objects: adding or removing items is
        // independent, editing an item is not.
        media.addTextList = new ArrayList<>(addTextList);
        media.addTextReplaceType = addTextReplaceType;
        // RectF's copy constructor gives the copy its own crop rectangle.
        media.addTextCrop = addTextCrop == null ? null : new RectF(addTextCrop);
        media.addTextOriginalImageUrl = addTextOriginalImageUrl;
        return media;
    }

    /** Whether both stand for the same part of the draft (same kind and identifier). */
    public boolean isSame(ReplaceMedia other) {
        // Two scenes with identifier "s1" match, but a scene and a pip both "s1" do not. An empty
        // or null identifier never matches. A part compared with itself returns false because of
        // other != this.
        return other != null && other != this && mediaType == other.mediaType
                && !TextUtils.isEmpty(identifier) && TextUtils.equals(identifier, other.identifier);
    }

    public String getIdentifier() {
        return identifier;
    }

    public ReplaceType getMediaType() {
        return mediaType;
    }

    public String getIdentifierOther() {
        return identifierOther;
    }

    public void setIdentifierOther(String identifierOther) {
        this.identifierOther = identifierOther;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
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

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    public void setMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public MediaObject getBackgroundMedia() {
        return backgroundMedia;
    }

    public void setBackgroundMedia(MediaObject backgroundMedia) {
        this.backgroundMedia = backgroundMedia;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Transition getTransitionInfo() {
        return transitionInfo;
    }

    public void setTransitionInfo(Transition transitionInfo) {
        this.transitionInfo = transitionInfo;
    }

    /** Length, ms; -1 for a group title. */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** Place on the timeline, ms. */
    public int getTimeLineStart() {
        return timeLineStart;
    }

    public void setTimeLineStart(int timeLineStart) {
        this.timeLineStart = timeLineStart;
    }

    /** Where to seek when the part is picked: its start, ms. */
    public int getSeek() {
        return timeLineStart;
    }

    public LockingType getLockingType() {
        return lockingType;
    }

    public void setLockingType(LockingType lockingType) {
        this.lockingType = lockingType;
    }

    public boolean isLocking() {
        return locking;
    }

    public void setLocking(boolean locking) {
        this.locking = locking;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * True only when a word is attached. A part holding a text template answers false here and
     * true to isWordTemplate.
     */
    public boolean isWordExt() {
        return wordInfoExt != null;
    }

    public WordInfoExt getWordInfoExt() {
        return wordInfoExt;
    }

    public void setWordInfoExt(WordInfoExt wordInfoExt) {
        this.wordInfoExt = wordInfoExt;
    }

    public boolean isWordTemplate() {
        return wordInfoTemplate != null;
    }

    public WordTemplateInfo getWordInfoTemplate() {
        return wordInfoTemplate;
    }

    public void setWordInfoTemplate(WordTemplateInfo wordInfoTemplate) {
        this.wordInfoTemplate = wordInfoTemplate;
    }

    public WordInfo getWordInfo() {
        return wordInfo;
    }

    public void setWordInfo(WordInfo wordInfo) {
        this.wordInfo = wordInfo;
    }

    /** The text the part holds (its word, text template or plain caption). */
    public String getText() {
        // Checked in this order, so when several holders are set the word wins over the template
        // and the template over the plain caption. Null when none is set.
        if (wordInfoExt != null) {
            return wordInfoExt.getText();
        }
        if (wordInfoTemplate != null) {
            return wordInfoTemplate.getText();
        }
        if (wordInfo != null) {
            return wordInfo.getCaptionObject().getText();
        }
        return null;
    }

    public ArrayList<WordInfoExt> getAddTextList() {
        return addTextList;
    }

    public void setAddTextList(ArrayList<WordInfoExt> addTextList) {
        // Keeps the passed list itself, not a copy, so later changes by the caller show here.
        this.addTextList = addTextList == null ? new ArrayList<>() : addTextList;
    }

    public boolean isAddTextReplaceType() {
        return addTextReplaceType;
    }

    public void setAddTextReplaceType(boolean addTextReplaceType) {
        this.addTextReplaceType = addTextReplaceType;
    }

    public RectF getAddTextCrop() {
        return addTextCrop;
    }

    public void setAddTextCrop(RectF addTextCrop) {
        this.addTextCrop = addTextCrop;
    }

    public String getAddTextOriginalImageUrl() {
        return addTextOriginalImageUrl;
    }

    public void setAddTextOriginalImageUrl(String addTextOriginalImageUrl) {
        this.addTextOriginalImageUrl = addTextOriginalImageUrl;
    }
}
