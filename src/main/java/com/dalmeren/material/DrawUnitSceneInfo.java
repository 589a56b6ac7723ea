/*
 * Holds one scene of an animation timeline: its time range, a transition type and length, show
 * switches for the SuCai, PeiYin and role layers, and the PeiYin units, DongHua roles and
 * background template that belong to it. Times are stored only in microseconds, and the
 * millisecond getters and setters divide or multiply by 1000 around those same fields. The PeiYin
 * list is created on the first addPeiYin and set back to null when removePeiYin empties it, so
 * getPeiYinDrawUnits can return null. The id is assigned on its first read and then kept.
 */
package com.dalmeren.material;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.dalmeren.story.bgTemplate.BaseBgTemplate;
import com.valnero.animation.utils.UID;
import com.valnero.animation.widget.material.PeiYinDrawUnit;
import com.valnero.animation.widget.material.PeiYinListDrawUnit;
import com.valnero.animation.widget.material.img.DongHuaRoleDrawUnit;

import java.io.Serializable;
import java.util.ArrayList;

import app.util.JsonUtils;

@Keep
public class DrawUnitSceneInfo implements Serializable, Cloneable{
    private String id;
    /**
     * Starts at -1 and changes only through setTranslateAnimationType.
     */
    private int translateAnimationType = -1;
    private long mAnimationUs = 1000000;//转场时长, 默认1秒
    private String name;
    /**
     * Microseconds, like endTimeUs; getBeginTime and getDuration convert from these fields on each
     * call.
     */
    private long beginTimeUs;
    private long endTimeUs;
    private boolean isShowSuCai;
    private boolean isShowPeiYin;
    private boolean isShowRole;
    /**
     * Null until the first addPeiYin, and null again once removePeiYin takes out the last unit.
     */
    private PeiYinListDrawUnit mPeiYinDrawUnits;
    private ArrayList<DongHuaRoleDrawUnit> mDongHuaRoles;
    private BaseBgTemplate mStoryBgTemplate;
    /**
     * Both times are taken as microseconds, and all three show flags start true.
     */
    public DrawUnitSceneInfo(String name, long beginTimeUs, long endTimeUs) {
        this.name = name;
        this.beginTimeUs = beginTimeUs;
        this.endTimeUs = endTimeUs;
        isShowRole = true;
        isShowSuCai = true;
        isShowPeiYin = true;
    }

    public void addPeiYin(PeiYinDrawUnit peiYinDrawUnit){
        if(mPeiYinDrawUnits==null) mPeiYinDrawUnits = new PeiYinListDrawUnit();
        mPeiYinDrawUnits.addPeiYin(peiYinDrawUnit);
    }

    public long getAnimationUs() {
        return mAnimationUs;
    }

    /**
     * 时间（毫秒）
     */
    public long getBeginTime(){
        // Integer division truncates, so 1500999 µs gives 1500 ms.
        return getBeginTimeUs()/1000;
    }

    /**
     * 微秒
     */
    public long getBeginTimeUs() {
        return beginTimeUs;
    }
    public ArrayList<DongHuaRoleDrawUnit> getDongHuaRoles() {
        // Created on first use, so this never returns null; the live list is returned, so callers
        // that edit it change this scene.
        if(mDongHuaRoles == null) mDongHuaRoles = new ArrayList<>();
        return mDongHuaRoles;
    }

    public long getDuration(){
        // Milliseconds, truncated: begin 2000000 µs and end 5500000 µs give 3500. It is negative
        // when end lies before begin.
        return (getEndTimeUs()-getBeginTimeUs())/1000;
    }

    public long getEndTime(){
        return getEndTimeUs()/1000;
    }

    public long getEndTimeUs() {
        return endTimeUs;
    }

    public String getId() {
        // The "scene" prefix plus UID.next() is stored on first read, so later calls return the
        // same id.
        if(!TextUtils.isEmpty(id)) return id;
        return id = "scene"+ UID.next();
    }

    public long getLastPeiYinEndTimeUs(){
        // With no PeiYin units the scene start is returned.
        if(mPeiYinDrawUnits!=null && mPeiYinDrawUnits.hasPeiYin()) return mPeiYinDrawUnits.getEndTimeUs();
        return getBeginTimeUs();
    }
    public String getName() {
        return name;
    }

    public PeiYinListDrawUnit getPeiYinDrawUnits() {
        return mPeiYinDrawUnits;
    }

    public BaseBgTemplate getStoryBgTemplate() {
        return mStoryBgTemplate;
    }

    public int getTranslateAnimationType() {
        return translateAnimationType;
    }

    public boolean isShowPeiYin() {
        return isShowPeiYin;
    }

    public boolean isShowRole() {
        return isShowRole;
    }

    public boolean isShowSuCai() {
        return isShowSuCai;
    }

    public void removePeiYin(PeiYinDrawUnit peiYinDrawUnit){
        if(mPeiYinDrawUnits==null) return;
        mPeiYinDrawUnits.getPeiYins().remove(peiYinDrawUnit);
        // Dropping the empty list makes getLastPeiYinEndTimeUs fall back to the scene start.
        if(mPeiYinDrawUnits.getPeiYins().size()==0) mPeiYinDrawUnits = null;
    }

    public void setAnimationUs(long mAnimationUs) {
        this.mAnimationUs = mAnimationUs;
    }

    public void setBeginTime(long beginTime) {
        // Takes milliseconds: 1500 becomes 1500000 µs.
        this.setBeginTimeUs(beginTime*1000);
    }

    public void setBeginTimeUs(long beginTimeUs) {
        this.beginTimeUs = beginTimeUs;
    }

    public void setDongHuaRoles(ArrayList<DongHuaRoleDrawUnit> dongHuaRoles) {
        this.mDongHuaRoles = dongHuaRoles;
    }

    public void setDuration(long duration){
        // Takes milliseconds and builds on the current beginTimeUs, so begin must be set first.
        // Begin 1000000 µs with duration 2500 gives an end of 3500000 µs.
        setEndTimeUs(getBeginTimeUs()+duration*1000);
    }

    public void setEndTimeUs(long endTimeUs) {
        this.endTimeUs = endTimeUs;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowPeiYin(boolean showPeiYin) {
        isShowPeiYin = showPeiYin;
    }

    public void setShowRole(boolean showRole) {
        isShowRole = showRole;
    }

    public void setShowSuCai(boolean showSuCai) {
        isShowSuCai = showSuCai;
    }

    public void setStoryBgTemplate(Context context,BaseBgTemplate storyBgTemplate) {
        mStoryBgTemplate = storyBgTemplate;
    }

    public void setTranslateAnimationType(int translateAnimationType) {
        this.translateAnimationType = translateAnimationType;
    }

    @Override
    public String toString() {
        // Serialises the whole object, lists and template included, through JsonUtils.
        return JsonUtils.toJson(this);
    }

    @NonNull
    @Override
    protected DrawUnitSceneInfo clone() {
        try {
            // Object.clone copies fields one by one, so the copy shares the PeiYin list, the role
            // list and the template with the original. Because the class implements Cloneable,
            // this call does not throw.
            return (DrawUnitSceneInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
