package com.dalmeren.request;

import androidx.annotation.Keep;

import java.io.Serializable;

/** A sticker category as the sticker server lists it, with its checked and unchecked icons. */
@Keep
public class StickerType implements Serializable {
    private String id;
    private String name;
    private String icon_checked;
    private String icon_unchecked;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon_checked() {
        return icon_checked;
    }

    public String getIcon_unchecked() {
        return icon_unchecked;
    }
}
