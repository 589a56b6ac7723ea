/*
 * Pairs a material template with the time it was last used; getId reads through to the wrapped
 * data.
 */
package com.dalmeren.material;

import java.io.Serializable;

/**
 * 用于保存最近使用素材
 */
public class RecentMaterialTemplate implements Serializable,Comparable<RecentMaterialTemplate> {
    private MaterialTemplateData mData;
    private long recentUseTime;

    public RecentMaterialTemplate(MaterialTemplateData data, long time){
        mData = data;
        recentUseTime = time;
    }

    public MaterialTemplateData getData() {
        return mData;
    }

    public int getId(){
        return mData.getId();
    }

    public long getRecentUseTime() {
        return recentUseTime;
    }

    public void setData(MaterialTemplateData mData) {
        this.mData = mData;
    }

    public void setRecentUseTime(long recentUseTime) {
        this.recentUseTime = recentUseTime;
    }

    /**
     * Reversed comparison of recentUseTime, so the larger time sorts first: times 50, 300 and 120
     * sort to 300, 120, 50.
     */
    @Override
    public int compareTo(RecentMaterialTemplate o) {
        if(recentUseTime<o.recentUseTime)
            return 1;
        else if(recentUseTime>o.recentUseTime){
            return -1;
        }else{
            return 0;
        }
    }
}
