/*
 * Holds an immutable scene range in seconds, parcelable so it can be passed between Android
 * components. Its duration is lineTo minus lineFrom.
 */
package com.pelvovik.model.theme;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where one scene of a theme pack lies on the timeline: from lineFrom to lineTo, in seconds.
 */
public class PackTimeLine implements Parcelable {

    private final float lineFrom;
    private final float lineTo;

    public PackTimeLine(float lineFrom, float lineTo) {
        this.lineFrom = lineFrom;
        this.lineTo = lineTo;
    }

    public float getLineFrom() {
        return lineFrom;
    }

    public float getLineTo() {
        return lineTo;
    }

    /**
     * For example, 2.5 to 6 gives 3.5; nothing checks the order, so a reversed range gives a
     * negative value.
     */
    public float getDuration() {
        return lineTo - lineFrom;
    }

    /**
     * Reads the two floats in the order writeToParcel writes them, so changing one order means
     * changing the other.
     */
    protected PackTimeLine(Parcel in) {
        lineFrom = in.readFloat();
        lineTo = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(lineFrom);
        dest.writeFloat(lineTo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PackTimeLine> CREATOR = new Creator<PackTimeLine>() {
        @Override
        public PackTimeLine createFromParcel(Parcel in) {
            return new PackTimeLine(in);
        }

        @Override
        public PackTimeLine[] newArray(int size) {
            return new PackTimeLine[size];
        }
    };
}
