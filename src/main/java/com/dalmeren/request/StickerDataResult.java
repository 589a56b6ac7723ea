package com.dalmeren.request;

import androidx.annotation.Keep;

import java.util.List;

/** The sticker server's answer: a list of StickerData. */
@Keep
public class StickerDataResult extends Result {
    private List<StickerData> data;

    public List<StickerData> getData() {
        return data;
    }
}
