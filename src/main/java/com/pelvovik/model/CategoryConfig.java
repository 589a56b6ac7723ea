package com.pelvovik.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * How one page of a resource list is loaded and shown: its sort, the kind of data (type) and
 * the server's sort and data urls, the grid (span count, horizontal), whether a "none" item
 * leads, whether names are hidden, the item background and the selected index.
 */
public class CategoryConfig implements Parcelable {

    public ISortApi sortApi;
    public String type;
    public String typeUrl;
    public String dataUrl;
    public boolean isHorizontal = false;
    public int spanCount = 4;
    public boolean isNone = false;
    public boolean hideName = false;
    public int backgroundColor = Color.TRANSPARENT;
    public int currentIndex = -1;

    /**
     * The same settings for another page (the sort and index are then set for it).
     */
    public CategoryConfig copy() {
        CategoryConfig config = new CategoryConfig();
        config.sortApi = sortApi;
        config.type = type;
        config.typeUrl = typeUrl;
        config.dataUrl = dataUrl;
        config.isHorizontal = isHorizontal;
        config.spanCount = spanCount;
        config.isNone = isNone;
        config.hideName = hideName;
        config.backgroundColor = backgroundColor;
        config.currentIndex = currentIndex;
        return config;
    }

    /**
     * Whether an item of this name is left out of the list: one without a name is.
     */
    public boolean hideName(String name) {
        return TextUtils.isEmpty(name);
    }

    public CategoryConfig() {
    }

    protected CategoryConfig(Parcel in) {
        sortApi = in.readParcelable(ISortApi.class.getClassLoader());
        type = in.readString();
        typeUrl = in.readString();
        dataUrl = in.readString();
        isHorizontal = in.readByte() != 0;
        spanCount = in.readInt();
        isNone = in.readByte() != 0;
        hideName = in.readByte() != 0;
        backgroundColor = in.readInt();
        currentIndex = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(sortApi, flags);
        dest.writeString(type);
        dest.writeString(typeUrl);
        dest.writeString(dataUrl);
        dest.writeByte((byte) (isHorizontal ? 1 : 0));
        dest.writeInt(spanCount);
        dest.writeByte((byte) (isNone ? 1 : 0));
        dest.writeByte((byte) (hideName ? 1 : 0));
        dest.writeInt(backgroundColor);
        dest.writeInt(currentIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CategoryConfig> CREATOR = new Creator<CategoryConfig>() {
        @Override
        public CategoryConfig createFromParcel(Parcel in) {
            return new CategoryConfig(in);
        }

        @Override
        public CategoryConfig[] newArray(int size) {
            return new CategoryConfig[size];
        }
    };
}
