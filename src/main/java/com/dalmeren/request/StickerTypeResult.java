package com.dalmeren.request;

import androidx.annotation.Keep;

import java.util.List;

/** The sticker server's answer: a list of StickerType. */
@Keep
public class StickerTypeResult extends Result {
    private List<StickerType> data;

    public List<StickerType> getData() {
        return data;
    }
}
