/*
 * Pairs a Background with the time it was last used, and sorts so that the most recently used
 * comes first.
 */
package com.dalmeren.fonts;

import com.dalmeren.subtitles.entity.Background;

import java.io.Serializable;

public class RecentBackground implements Serializable, Comparable<RecentBackground> {
    private int id;
    private long recentUseTime;
    private Background background;

    /**
     * The id is copied from the background here; a later setBackground does not change it.
     */
    public RecentBackground(Background background, long recentUseTime) {
        id = background.getId();
        this.background = background;
        this.recentUseTime = recentUseTime;
    }


    public Background getBackground() { return background; }

    public int getId() { return id; }

    public long getRecentUseTime() { return recentUseTime; }

    public void setBackground(Background backgrounds) { this.background = backgrounds; }

    public void setId(int id) { this.id = id; }

    public void setRecentUseTime(long recentUseTime) { this.recentUseTime = recentUseTime; }

    /**
     * Orders by time, newest first: 200 against 100 returns -1, so 200 sorts first, and equal
     * times return 0.
     */
    @Override
    public int compareTo(RecentBackground other) {
        if (this.recentUseTime < other.recentUseTime) {
            return 1;
        } else if (this.recentUseTime > other.recentUseTime) {
            return -1;
        } else {
            return 0;
        }
    }
}
