package com.dalrivio.camera.api.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The content server's addresses the camera lists load from: the category (type) list, the app data
 * (templates, filters) and the sounds. Empty until the app sets them; made by its Builder and kept as
 * a parcel in the preferences.
 */
public class NetWorkConfiguration implements Parcelable {

    public final String mTypeUrl;
    public final String mAppDataUrl;
    public final String mSoundUrl;

    private NetWorkConfiguration(Builder b) {
        mTypeUrl = b.typeUrl;
        mAppDataUrl = b.appDataUrl;
        mSoundUrl = b.soundUrl;
    }

    public static class Builder {
        private String typeUrl = "";
        private String appDataUrl = "";
        private String soundUrl = "";

        public Builder setTypeUrl(String url) {
            typeUrl = url;
            return this;
        }

        public Builder setAppDataUrl(String url) {
            appDataUrl = url;
            return this;
        }

        public Builder setSoundUrl(String url) {
            soundUrl = url;
            return this;
        }

        public NetWorkConfiguration get() {
            return new NetWorkConfiguration(this);
        }
    }

    protected NetWorkConfiguration(Parcel in) {
        mTypeUrl = in.readString();
        mAppDataUrl = in.readString();
        mSoundUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTypeUrl);
        dest.writeString(mAppDataUrl);
        dest.writeString(mSoundUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NetWorkConfiguration> CREATOR = new Creator<NetWorkConfiguration>() {
        @Override
        public NetWorkConfiguration createFromParcel(Parcel in) {
            return new NetWorkConfiguration(in);
        }

        @Override
        public NetWorkConfiguration[] newArray(int size) {
            return new NetWorkConfiguration[size];
        }
    };
}
