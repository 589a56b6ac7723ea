/*
 * Wraps a ParticleInfo as a timeline item. ParticleInfo keeps its range in seconds while the
 * timeline fields hold milliseconds, so every read converts with secondsToMs and apply() converts
 * back with msToSeconds before calling refresh() on the particle. restore() re-reads the stored
 * level and range, discarding edits that were not applied.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.model.ParticleInfo;

import app.media.TimeUtils;
import app.media.TimelineConstants;

/**
 * Timeline data for a particle effect
 */
public class TimeDataParticle extends TimeDataInfo<ParticleInfo> {

    private final ParticleInfo mParticleInfo;

    public TimeDataParticle(Context context, ParticleInfo particleInfo, int index) {
        super(context);
        mParticleInfo = particleInfo;
        String name = particleInfo.getName();
        // A null or empty name falls back to the particle menu string. The 1-based index is then
        // appended, so index 0 gives the suffix 1.
        if (TextUtils.isEmpty(name)) {
            name = mContext.getString(R.string.edit_menu_particle);
        }
        mName = name + (index + 1);
        mId = particleInfo.getId();
        mColor = TimelineConstants.PARTICLE_COLOR;
        mTime = TimeUtils.secondsToMs(particleInfo.getTimelineEnd() - particleInfo.getTimelineStart());
        mIndex = index;
        mType = 16;
        mLevel = particleInfo.getLevel();
        restore();
    }

    /**
     * Shares the same ParticleInfo, so both objects apply their edits to one particle.
     */
    private TimeDataParticle(TimeDataParticle data) {
        super(data.mContext);
        mId = data.mId;
        mColor = data.mColor;
        mName = data.mName;
        mBitmap = data.mBitmap;
        mTime = data.mTime;
        mIndex = data.mIndex;
        mType = data.mType;
        mLevel = data.mLevel;
        setTimeLine(data.getTimelineStart(), data.getTimelineEnd());
        mParticleInfo = data.mParticleInfo;
    }

    /**
     * Particle items draw no drag handles but can still be moved along the timeline.
     */
    @Override
    public boolean isDrawHand() {
        return false;
    }

    @Override
    public boolean isCanMove() {
        return true;
    }

    @Override
    public void setRealLevel(int level) {
        mParticleInfo.setLevel(level);
    }

    @Override
    public void apply(boolean realTime) {
        // Only real-time applies write the level; the range is written either way.
        if (realTime) {
            mParticleInfo.setLevel(mLevel);
        }
        mParticleInfo.setTimeline(TimeUtils.msToSeconds(getTimelineStart()), TimeUtils.msToSeconds(getTimelineEnd()));
        mParticleInfo.refresh();
    }

    @Override
    public int delete() {
        super.delete();
        return 12;
    }

    @Override
    public void onDrawData(Canvas canvas) {
        drawName(canvas);
    }

    @Override
    public void onDrawOther(Canvas canvas) {
    }

    /**
     * Copying is not supported: no new item is created and the caller gets false.
     */
    @Override
    public boolean onCopy(int maxEnd) {
        return false;
    }

    /**
     * Old values come from the ParticleInfo, meaning the last applied range converted back to
     * milliseconds.
     */
    @Override
    public int getOldStart() {
        return TimeUtils.secondsToMs(mParticleInfo.getTimelineStart());
    }

    @Override
    public int getOldEnd() {
        return TimeUtils.secondsToMs(mParticleInfo.getTimelineEnd());
    }

    @Override
    public int getOldLevel() {
        return mParticleInfo.getLevel();
    }

    @Override
    public void restore() {
        setLevel(mParticleInfo.getLevel());
        setTimeLine(TimeUtils.secondsToMs(mParticleInfo.getTimelineStart()), TimeUtils.secondsToMs(mParticleInfo.getTimelineEnd()));
    }

    @Override
    public TimeDataInfo<ParticleInfo> copy() {
        return new TimeDataParticle(this);
    }

    @Override
    public ParticleInfo getData() {
        return mParticleInfo;
    }


}
