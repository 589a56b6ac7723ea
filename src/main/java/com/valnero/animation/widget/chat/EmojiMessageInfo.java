package com.valnero.animation.widget.chat;

/** 表情消息: a sticker (emoji picture) sent on its own, with no bubble. */
public class EmojiMessageInfo extends MessageInfo {

    private String emojiPath;

    public EmojiMessageInfo(String emojiPath) {
        super(MESSAGE_TYPE_EMOJI);
        setPopStyle(POP_STYLE_NONE);
        this.emojiPath = emojiPath;
    }

    public String getEmojiPath() {
        return emojiPath;
    }

    public void setPath(String emojiPath) {
        this.emojiPath = emojiPath;
    }
}
