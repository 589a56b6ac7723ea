/*
 * Holds the layout and timing options for a chat-style animation. These cover whether nicknames
 * show, the margins, how wide each kind of message bubble may be as a fraction of screen width,
 * how messages appear and scroll, and a voice volume. It is a plain serializable bean whose
 * setters store values as given, with no range checks. The top and bottom message margins are only
 * read and written together, as a pair.
 */
package com.valnero.animation.widget.chat;

import java.io.Serializable;

public class ChatCommonSetData implements Serializable {

    /**
     * Values for messageAppearAnimation: 0 slides each new message in on its own, and 1 rolls all
     * lines up together.
     */
    public static final int MESSAGE_APPEAR_ANIMATION_SINGLE_LINE = 0;
    public static final int MESSAGE_APPEAR_ANIMATION_ALL_LINE_ROLL = 1;

    //属性
    // 是否显示昵称
    private boolean showNickName = true;
    // item间的边距
    private float itemMargin = 40;
    // 系统消息两边留白
    private float systemMessageMargin = 40;
    // 消息出现位置
    private float messageAppearPosition = 0;
    // 消息上下边界留白
    private float messageTopMargin = 0;
    /**
     * Paired with messageTopMargin; both start at 0 and change only through setMessageMargin.
     */
    private float messageBottomMargin = 0;
    // 文字消息气泡占屏幕宽度的比例
    private float textMessageBodyWidth = 1;
    // 系统消息占屏幕宽度的比例
    private float systemMessageBodyWidth = 1;
    // 图片消息气泡占屏幕宽度的比例
    private float imgMessageBodyWidth = 1;
    // 表情消息气泡占屏幕宽度的比例
    private float emojiMessageBodyWidth = 1;
    // 视频消息气泡占屏幕宽度的比例
    private float videoMessageBodyWidth = 1;
    // 红包转账气泡占屏幕宽度的比例
    private float redPackageAndTransferMessageBodyWidth = 1;
    // 消息出现动画类型, 0:单个消息滑出, 1:整体向上滑出
    private int messageAppearAnimation = MESSAGE_APPEAR_ANIMATION_SINGLE_LINE;
    private float headerMargin = 1;
    // 消息第一次出现延迟时间 单位: s
    private float firstPageDelayTimeS = 1;
    // 消息移动滑动动画时间
    private float scrollDurationS = 5;
    // 消息第一页有多少条消息, 默认为0
    private int firstPageMessageCount = 0;

    // 配音音量
    private float peiYinVolume = 1;

    //get set
    public float getEmojiMessageBodyWidth() {
        // All the width ratios start at 1, meaning the whole screen width according to the field
        // comments.
        return emojiMessageBodyWidth;
    }

    /**
     * A float count of seconds before the first messages show, 1 by default.
     */
    public float getFirstPageDelayTimeS() {
        return firstPageDelayTimeS;
    }

    public int getFirstPageMessageCount() {
        return firstPageMessageCount;
    }

    public float getHeaderMargin() {
        return headerMargin;
    }

    public float getImgMessageBodyWidth() {
        return imgMessageBodyWidth;
    }

    public float getItemMargin() {
        return itemMargin;
    }

    public int getMessageAppearAnimation() {
        return messageAppearAnimation;
    }

    public float getMessageAppearPosition() {
        return messageAppearPosition;
    }

    public float[] getMessageMargin() {
        // Builds a new two-element array on every call, top first and then bottom, so writing into
        // it does not change the stored margins.
        return new float[]{messageTopMargin, messageBottomMargin};
    }

    public float getPeiYinVolume() {
        return peiYinVolume;
    }

    public float getRedPackageAndTransferMessageBodyWidth() {
        return redPackageAndTransferMessageBodyWidth;
    }

    /**
     * Seconds for a scroll movement, 5 by default.
     */
    public float getScrollDurationS() {
        return scrollDurationS;
    }

    public float getSystemMessageBodyWidth() {
        return systemMessageBodyWidth;
    }

    public float getSystemMessageMargin() {
        return systemMessageMargin;
    }

    public float getTextMessageBodyWidth() {
        return textMessageBodyWidth;
    }

    public float getVideoMessageBodyWidth() {
        return videoMessageBodyWidth;
    }

    public boolean isShowNickName() {
        return showNickName;
    }

    public void setEmojiMessageBodyWidth(float emojiMessageBodyWidth) {
        this.emojiMessageBodyWidth = emojiMessageBodyWidth;
    }

    public void setFirstPageDelayTimeS(float firstPageDelayTimeS) {
        this.firstPageDelayTimeS = firstPageDelayTimeS;
    }

    public void setFirstPageMessageCount(int firstPageMessageCount) {
        this.firstPageMessageCount = firstPageMessageCount;
    }

    public void setHeaderMargin(float headerMargin) {
        this.headerMargin = headerMargin;
    }

    public void setImgMessageBodyWidth(float imgMessageBodyWidth) {
        this.imgMessageBodyWidth = imgMessageBodyWidth;
    }

    public void setItemMargin(float itemMargin) {
        this.itemMargin = itemMargin;
    }

    /**
     * Meant to take one of the MESSAGE_APPEAR_ANIMATION_ constants, but any int is stored
     * unchanged.
     */
    public void setMessageAppearAnimation(int messageAppearAnimation) {
        this.messageAppearAnimation = messageAppearAnimation;
    }

    public void setMessageAppearPosition(float messageAppearPosition) {
        this.messageAppearPosition = messageAppearPosition;
    }

    /**
     * Sets both margins at once, in the same top-then-bottom order that getMessageMargin returns.
     */
    public void setMessageMargin(float topMargin, float bottomMargin) {
        this.messageTopMargin = topMargin;
        this.messageBottomMargin = bottomMargin;
    }

    /**
     * Stored as given; the default is 1.
     */
    public void setPeiYinVolume(float peiYinVolume) {
        this.peiYinVolume = peiYinVolume;
    }

    public void setRedPackageAndTransferMessageBodyWidth(float redPackageAndTransferMessageBodyWidth) {
        this.redPackageAndTransferMessageBodyWidth = redPackageAndTransferMessageBodyWidth;
    }

    public void setScrollDurationS(float scrollDurationS) {
        this.scrollDurationS = scrollDurationS;
    }

    public void setShowNickName(boolean showNickName) {
        this.showNickName = showNickName;
    }

    public void setSystemMessageBodyWidth(float systemMessageBodyWidth) {
        this.systemMessageBodyWidth = systemMessageBodyWidth;
    }

    public void setSystemMessageMargin(float systemMessageMargin) {
        this.systemMessageMargin = systemMessageMargin;
    }

    public void setTextMessageBodyWidth(float textMessageBodyWidth) {
        this.textMessageBodyWidth = textMessageBodyWidth;
    }

    /**
     * Like the other width setters, stores the ratio as given, so values above 1 or below 0 are
     * kept too.
     */
    public void setVideoMessageBodyWidth(float videoMessageBodyWidth) {
        this.videoMessageBodyWidth = videoMessageBodyWidth;
    }

}
