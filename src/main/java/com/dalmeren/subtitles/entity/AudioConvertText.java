/*
 * Holds one piece of text produced from audio: the words, an optional role name, and start and end
 * times, with plain getters and setters and no checks between them.
 */
package com.dalmeren.subtitles.entity;

import androidx.annotation.Keep;

import com.dalmeren.common.BaseObject;

/**
 * 音频自动转文字项目对象
 *
 */
@Keep
public class AudioConvertText extends BaseObject {

    private String roleName;//角色

    private String word;//文字

    private int startTime;//开始时间

    private int endTime;//结束时间

    public AudioConvertText() {
    }

    /**
     * Sets only the word; roleName stays null and both times stay 0 until their setters run.
     */
    public AudioConvertText(String word) {
        this.word = word;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }
}
