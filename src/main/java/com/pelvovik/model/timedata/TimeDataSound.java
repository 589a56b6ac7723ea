/*
 * Wraps one SoundInfo as a timeline item whose range starts as the sound's own. Edits move only
 * that range, and apply writes it back, adjusting the trim when the length changed. onCopy and
 * split build new SoundInfo objects from this one and hand them to the listener. split also
 * shortens this sound at once.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;

import com.pelvovik.model.SoundInfo;

import app.media.TimeUtils;
import app.media.TimelineConstants;

/**
 * Timeline data for a sound of the editor's music (type 32), one level each. apply writes the
 * edited range into the sound: a move keeps its trim, a moved end trims the file by as much.
 */
public class TimeDataSound extends TimeDataInfo<SoundInfo> {

    private final SoundInfo mSoundInfo;

    public TimeDataSound(Context context, SoundInfo soundInfo, int index) {
        super(context);
        mSoundInfo = soundInfo;
        mId = soundInfo.getId();
        mName = soundInfo.getName();
        mColor = TimelineConstants.DEFAULT_COLOR;
        mTime = soundInfo.getEnd() - soundInfo.getStart();
        mIndex = index;
        mType = 32;
        mLevel = index;
        restore();
    }

    private TimeDataSound(TimeDataSound data) {
        super(data.mContext);
        mId = data.mId;
        mColor = data.mColor;
        mName = data.mName;
        mTime = data.mTime;
        mIndex = data.mIndex;
        mType = data.mType;
        mLevel = data.mLevel;
        setTimeLine(data.getTimelineStart(), data.getTimelineEnd());
        // The copy shares this SoundInfo object, so apply on either writes into the same sound.
        mSoundInfo = data.mSoundInfo;
    }

    @Override
    public void setRealLevel(int level) {
    }

    @Override
    public void apply(boolean realTime) {
        int start = getTimelineStart();
        int end = getTimelineEnd();
        // A change of length moves each trim edge by as much as its timeline edge moved: start
        // 1000, end 5000 and trim 0..4000, with the end dragged to 4000, gives trim 0..3000. A
        // plain move keeps the length, so the trim stays.
        if (end - start != mSoundInfo.getEnd() - mSoundInfo.getStart()) {
            mSoundInfo.setTrimTime(mSoundInfo.getTrimStart() + start - mSoundInfo.getStart(),
                    mSoundInfo.getTrimEnd() + end - mSoundInfo.getEnd());
        }
        mSoundInfo.setLineTime(start, end);
    }

    /** Back to the audio menu (level 2). */
    @Override
    public int delete() {
        super.delete();
        return 2;
    }

    /** A copy of the sound at the playhead, as long as the sound, ending by maxEnd. */
    @Override
    public boolean onCopy(int maxEnd) {
        SoundInfo sound = mSoundInfo.copy();
        sound.setId(TimeUtils.generateId());
        int start = mListener.getCurrentPosition();
        // Example: sound 2000..6000, playhead 9000 and maxEnd 11000 give 9000..11000, and the trim
        // below keeps the first 2000 of the original's trimmed part.
        int end = start + (mSoundInfo.getEnd() - mSoundInfo.getStart());
        if (maxEnd > 0 && end > maxEnd) {
            end = maxEnd;
        }
        if (end <= start) {
            return false;
        }
        sound.setTrimTime(mSoundInfo.getTrimStart(), mSoundInfo.getTrimStart() + end - start);
        sound.setLineTime(start, end);
        mListener.addData(sound, true);
        return true;
    }

    /** Cuts the sound at the playhead: the part after it becomes a new sound. */
    @Override
    public boolean split() {
        int position = mListener.getCurrentPosition();
        // Source offset at the playhead: start 1000, trim 500..4500 and playhead 3000 give 2500.
        // The new sound plays 2500..4500 over 3000..5000, and this one keeps 500..2500 over
        // 1000..3000.
        int trimAt = mSoundInfo.getTrimStart() + position - mSoundInfo.getStart();
        SoundInfo sound = mSoundInfo.copy();
        sound.setId(TimeUtils.generateSplitId());
        sound.setTrimTime(trimAt, mSoundInfo.getTrimEnd());
        sound.setLineTime(position, mSoundInfo.getEnd());
        mSoundInfo.setTrimTime(mSoundInfo.getTrimStart(), trimAt);
        mSoundInfo.setLineTime(mSoundInfo.getStart(), position);
        mListener.addData(sound, false);
        return true;
    }

    @Override
    public SoundInfo getData() {
        return mSoundInfo;
    }

    @Override
    public void onDrawData(Canvas canvas) {
        drawName(canvas);
    }

    @Override
    public void onDrawOther(Canvas canvas) {
    }

    /**
     * Read from the sound, so until apply they give the range before the edit.
     */
    @Override
    public int getOldStart() {
        return mSoundInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return mSoundInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        return mLevel;
    }

    /**
     * Drops timeline edits not yet applied and goes back to the sound's own range.
     */
    @Override
    public void restore() {
        setTimeLine(mSoundInfo.getStart(), mSoundInfo.getEnd());
    }

    @Override
    public TimeDataInfo<SoundInfo> copy() {
        return new TimeDataSound(this);
    }
}
