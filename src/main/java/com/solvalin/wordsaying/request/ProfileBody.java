package com.solvalin.wordsaying.request;

/** The body of a profile update: only the fields that are set are sent (Gson leaves nulls out). */
public class ProfileBody {
    private String portrait;
    private String nickname;
    private String gender;
    private String motto;

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMotto(String motto) {
        this.motto = motto;
    }
}
