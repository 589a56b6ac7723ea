package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An extended picture (one the picture screen makes rather than a file the user picked), handed
 * between the screens in intents and kept on the media's tag so that it can be edited again. The
 * picture screen fills it in.
 */
public class ExtPicInfo implements Parcelable {

    private String text;
    private int textColor;
    private int bgColor;

    public ExtPicInfo() {
    }

    protected ExtPicInfo(Parcel in) {
        text = in.readString();
        textColor = in.readInt();
        bgColor = in.readInt();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(textColor);
        dest.writeInt(bgColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExtPicInfo> CREATOR = new Creator<ExtPicInfo>() {
        @Override
        public ExtPicInfo createFromParcel(Parcel in) {
            return new ExtPicInfo(in);
        }

        @Override
        public ExtPicInfo[] newArray(int size) {
            return new ExtPicInfo[size];
        }
    };
}
