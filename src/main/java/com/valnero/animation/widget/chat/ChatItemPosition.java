/*
 * Stores the layout of one chat item: rectangles for the avatar, nickname, message bubble and a
 * control area, optional rectangles for a delete icon and a button named peiYin, the point where
 * the message content starts, and vertical metrics (bottom, height, y). Other code computes these
 * values and reads them back. The getters return the stored objects themselves, so a RectF or
 * array taken from here is shared, not copied.
 */
package com.valnero.animation.widget.chat;

import android.graphics.RectF;

public class ChatItemPosition {

    private RectF controlArea;
    /**
     * Stays null until setDeleteIconArea is called, so readers must treat null as "no delete
     * icon".
     */
    private RectF deleteIconArea = null;
    private RectF headArea, nickNameArea, messageArea;
    /**
     * Likewise null until setPeiYinBtnArea runs.
     */
    private RectF peiYinBtnArea = null;
    /**
     * Holds x then y, and starts at the origin.
     */
    private float[] messageContentPos = new float[]{0, 0};
    private float bottomPos, height, posY;

    private boolean isFirstPage = false;

    public ChatItemPosition(RectF headArea, RectF nickNameArea, RectF messageArea, RectF controlArea) {
        this.headArea = headArea;
        this.nickNameArea = nickNameArea;
        this.messageArea = messageArea;
        this.controlArea = controlArea;
    }

    public float getBottomPos() {
        return bottomPos;
    }

    public RectF getControlArea() {
        return controlArea;
    }

    public RectF getDeleteIconArea() {
        return deleteIconArea;
    }

    public RectF getHeadArea() {
        return headArea;
    }

    public float getHeight() {
        return height;
    }

    public RectF getMessageArea() {
        return messageArea;
    }

    /**
     * Returns the live array, so writing into it changes this item. setMessageContentPos installs
     * a new array instead, so arrays handed out earlier keep their old values.
     */
    public float[] getMessageContentPos() {
        return messageContentPos;
    }

    public RectF getNickNameArea() {
        return nickNameArea;
    }

    public RectF getPeiYinBtnArea() {
        return peiYinBtnArea;
    }

    public float getPosY() {
        return posY;
    }

    public boolean isFirstPage() {
        return isFirstPage;
    }

    /**
     * Writes the same field that the constructor's controlArea fills and that getControlArea
     * returns.
     */
    public void setAudioControlArea(RectF controlArea) {
        this.controlArea = controlArea;
    }

    public void setBottomPos(float bottomPos) {
        this.bottomPos = bottomPos;
    }

    public void setDeleteIconArea(RectF deleteIconArea) {
        this.deleteIconArea = deleteIconArea;
    }

    public void setFirstPage(boolean firstPage) {
        isFirstPage = firstPage;
    }

    public void setHeadArea(RectF headArea) {
        this.headArea = headArea;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setMessageArea(RectF messagzeArea) {
        this.messageArea = messagzeArea;
    }

    public void setMessageContentPos(float x, float y) {
        this.messageContentPos = new float[]{x, y};
    }

    public void setNickNameArea(RectF nickNameArea) {
        this.nickNameArea = nickNameArea;
    }

    public void setPeiYinBtnArea(RectF peiYinBtnArea) {
        this.peiYinBtnArea = peiYinBtnArea;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }
}
