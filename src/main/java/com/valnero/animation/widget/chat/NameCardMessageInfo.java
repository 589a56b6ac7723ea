package com.valnero.animation.widget.chat;

/** 名片消息: a contact card: the contact's name and head picture (a file or a drawable name). */
public class NameCardMessageInfo extends MessageInfo {

    private String name = "";
    private String headerImgPath = "";

    public NameCardMessageInfo() {
        super(MESSAGE_TYPE_NAME_CARD);
        setPopStyle(POP_STYLE_NAME_CARD);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeaderImgPath() {
        return headerImgPath;
    }

    public void setHeaderImgPath(String headerImgPath) {
        this.headerImgPath = headerImgPath;
    }
}
