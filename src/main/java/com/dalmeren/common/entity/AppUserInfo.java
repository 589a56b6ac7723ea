/*
 * Holds a user's membership state on top of the base user data. The level code and the expiry flag
 * decide membership, while the expiry time is only stored as text and is never read by these
 * checks.
 */
package com.dalmeren.common.entity;

import androidx.annotation.Keep;

@Keep
public class AppUserInfo extends UserInfo {
    /**
     *vip等级
    */
    public static final int VIP_LEVEL_UN_PAY=0;//未付费
    public static final int VIP_LEVEL_PAY=1;//已付费
    public static final int VIP_LEVEL_FOREVER=2;//永久会员

    /**
     * 过期时间
     */
    private String expireTime;
    private boolean hasExpired;

    /**
     * 会员级别
     */
    private int vipLevel;

    public String getExpireTime() {
        return expireTime;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public boolean isForeverVip() {
        return vipLevel==VIP_LEVEL_FOREVER;
    }

    public boolean isHasExpired() {
        return hasExpired;
    }

    @Override
    public boolean isVip() {
        // A forever member counts as a member even when hasExpired is true; level 1 counts only
        // while not expired, and level 0 or any other code never does.
        return isForeverVip()||(vipLevel==VIP_LEVEL_PAY&&!isHasExpired());
    }

    public boolean isVipExpired() {
        // True only for level 1 with the flag set, so a forever member or an unpaid user is never
        // reported as expired.
        return vipLevel==VIP_LEVEL_PAY&&isHasExpired();
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setHasExpired(boolean hasExpired) {
        this.hasExpired = hasExpired;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }
}
