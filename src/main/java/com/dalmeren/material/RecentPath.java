/*
 * Records a path string with its last-use time, ordered so the most recently used path comes
 * first.
 */
package com.dalmeren.material;

import java.io.Serializable;

public class RecentPath implements Serializable,Comparable<RecentPath> {
    private long recentUseTime;
    private String mPath;

    public RecentPath(String path,long time){
        mPath = path;
        this.recentUseTime = time;
    }

    public String getPath(){
       return mPath;
    }

    public long getRecentUseTime() {
        return recentUseTime;
    }

    public void setPath(String mPath) {
        this.mPath = mPath;
    }

    public void setRecentUseTime(long recentUseTime) {
        this.recentUseTime = recentUseTime;
    }


    /**
     * Returns 1 when this time is smaller, so for times 5 and 9 the one with 9 comes first; equal
     * times give 0.
     */
    @Override
    public int compareTo(RecentPath o) {
        if(recentUseTime<o.recentUseTime)
            return 1;
        else if(recentUseTime>o.recentUseTime){
            return -1;
        }else{
            return 0;
        }
    }
}
