/*
 * Serializable container for two lists used together in an animation: background picture infos and
 * sticker range infos. Both lists start empty, and the getters return the live lists, so changes
 * made through them change this object. The setters replace a list outright, and passing null
 * there makes the getter return null.
 */
package com.dalmeren.huaijiu;

import com.valnero.animation.data.AniPicInfo;
import com.valnero.animation.widget.handdraw.StickerRangeInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class AniPicData implements Serializable {
    private ArrayList<AniPicInfo> bgPicInfo = new ArrayList<AniPicInfo>();
    ArrayList<StickerRangeInfo> stickerRangeInfos = new ArrayList<>();


    public ArrayList<AniPicInfo> getBgPicInfo() {
        return bgPicInfo;
    }

    public ArrayList<StickerRangeInfo> getStickerRangeInfos() {
        return stickerRangeInfos;
    }

    public void setStickerRangeInfos(ArrayList<StickerRangeInfo> stickerRangeInfos) {
        this.stickerRangeInfos = stickerRangeInfos;
    }

    public void setBgPicInfo(ArrayList<AniPicInfo> bgPicInfo) {
        this.bgPicInfo = bgPicInfo;
    }
}
