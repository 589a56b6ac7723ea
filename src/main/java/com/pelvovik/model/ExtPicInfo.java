package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An extended picture (one the picture screen makes rather than a file the user picked), handed
 * between the screens in intents and kept on the media's tag so that it can be edited again. The
 * picture screen fills it in.
 */
public class ExtPicInfo implements Parcelable {

    public ExtPicInfo() {
    }

    protected ExtPicInfo(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
