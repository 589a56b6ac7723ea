package com.pelvovik.model;

/**
 * A sound effect (voice changer) of the list: its name and the engine filter type (an ordinal of
 * MusicFilterType).
 */
public class MusicEffectInfo {

    private final String mText;
    private final int mTypeId;

    public MusicEffectInfo(String text, int typeId) {
        mText = text;
        mTypeId = typeId;
    }

    public String getText() {
        return mText;
    }

    public int getTypeId() {
        return mTypeId;
    }
}
