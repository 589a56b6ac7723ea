package com.valnero.animation.widget.chat;

/** A picture shown in the middle of the chat, like a system notice, with no bubble. */
public class SystemImgMessageInfo extends MessageInfo {

    private String path;

    public SystemImgMessageInfo(String path) {
        super(MESSAGE_TYPE_IMG_SYSTEM);
        setPopStyle(POP_STYLE_SYSTEM);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
