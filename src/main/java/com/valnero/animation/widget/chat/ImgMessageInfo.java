/*
 * Holds the picture's path; the constructor fixes the message type and the picture bubble style,
 * and the path can be replaced later.
 */
package com.valnero.animation.widget.chat;

/** 图片气泡: a picture message. */
public class ImgMessageInfo extends MessageInfo {

    private String imgPath;

    public ImgMessageInfo(String imgPath) {
        super(MESSAGE_TYPE_IMG);
        setPopStyle(POP_STYLE_IMG);
        this.imgPath = imgPath;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }
}
