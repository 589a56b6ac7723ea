/*
 * Pairs a material with the time it was last used, and orders instances by that time.
 */
package com.dalmeren.material;

import java.io.Serializable;

/**
 * 用于保存最近使用素材
 */
public class RecentMaterial implements Serializable,Comparable<RecentMaterial> {
    private MaterialData mData;
    private long recentUseTime;

    public RecentMaterial(MaterialData data,long time){
        mData = data;
        recentUseTime = time;
    }

    public MaterialData getData() {
        return mData;
    }

    public int getId(){
        return mData.getId();
    }

    public long getRecentUseTime() {
        return recentUseTime;
    }

    public void setData(MaterialData mData) {
        this.mData = mData;
    }

    public void setRecentUseTime(long recentUseTime) {
        this.recentUseTime = recentUseTime;
    }

    /**
     * Sorts descending by recentUseTime, so the newest comes first: times 200 and 100 sort as 200,
     * 100. Equal times compare as 0.
     */
    @Override
    public int compareTo(RecentMaterial o) {
        if(recentUseTime<o.recentUseTime)
            return 1;
        else if(recentUseTime>o.recentUseTime){
            return -1;
        }else{
            return 0;
        }
    }
}
