package com.dalmeren.common.entity;

import androidx.annotation.Keep;

/** The signed-in account as the server sends it and LocalData keeps it (gson, field names as the JSON). */
@Keep
public class UserInfo {
    private String id;
    private String nickname;
    private String portrait;
    private String gender;
    private String motto;
    /** "NORMAL" while the paid service runs. */
    private String status;
    private String serviceStart;
    private String serviceEnd;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getGender() {
        return gender;
    }

    public String getMotto() {
        return motto;
    }

    public String getStatus() {
        return status;
    }

    public String getServiceStart() {
        return serviceStart;
    }

    public String getServiceEnd() {
        return serviceEnd;
    }

    /** A member while the server reports the service as "NORMAL", as the profile tab shows it. */
    public boolean isVip() {
        return "NORMAL".equalsIgnoreCase(status);
    }
}
