package com.valnero.animation.widget.handdraw;

import androidx.annotation.NonNull;

/**
 * A sticker (an animated picture at path) placed in a hand-draw or caption video, with its span,
 * place and animations.
 */
public class StickerRangeInfo extends HandDrawInfo implements Cloneable {

    private static final long serialVersionUID = 556699887723L;

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @NonNull
    @Override
    public StickerRangeInfo clone() {
        StickerRangeInfo info = new StickerRangeInfo();
        copyInfo(info);
        info.path = path;
        return info;
    }
}
