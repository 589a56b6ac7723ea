/*
 * Contract for an effect that records tracking key frames, reports their time range and tracking
 * rectangle, can be switched on or off, and refreshes against a VirtualVideo.
 */
package app.tracking;

import android.graphics.RectF;

import com.vecore.VirtualVideo;

/**
 * 特效关键帧 添加或删除等相关, 独立逻辑
 */

public interface KeyFrameTracker {

    /**
     * 对关键帧相关数据更新.
     *
     * @param creator 虚拟视频
     */
    void trackerRefresh(VirtualVideo creator);

    /**
     * trackerRect关键帧的开始时间
     */
    int getTimeLineFrom();

    /**
     * trackerRect关键帧的结束时间
     *
     */
    int getTimeLineTo();

    void setEnableTracking(boolean enable);

    boolean isEnableTracking();

    RectF getTrackRectF();

    void setTrackRectF(RectF trackRectF);

    /**
     * The parameters match TrackFrameParam's constructor: time mark, base rectangle, tracked
     * rectangle and x and y offsets.
     */
    void addFrameRect(float mark, RectF base, RectF track, float dx, float dy);

    /**
     * 清空所有关键帧.
     */
    void clearAllKeyFrame();

}
