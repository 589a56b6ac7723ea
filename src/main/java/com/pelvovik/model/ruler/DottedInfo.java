/*
 * Holds a ruler line's type and float value, with a copy helper and Parcelable support so it can
 * be passed through a Parcel.
 */
package com.pelvovik.model.ruler;

import android.os.Parcel;
import android.os.Parcelable;

public class DottedInfo implements Parcelable {
    /**
     * Rebuilds instances through the protected Parcel constructor, which delegates to
     * readFromParcel.
     */
    public static final Creator<DottedInfo> CREATOR = new Creator<DottedInfo>() {
        @Override
        public DottedInfo createFromParcel(Parcel in) {
            return new DottedInfo(in);
        }

        @Override
        public DottedInfo[] newArray(int size) {
            return new DottedInfo[size];
        }
    };
    /**
     * 类型 HORIZONTAL 横线
     */
    private RulerType type = RulerType.HORIZONTAL;
    private float value = 0;

    public DottedInfo(RulerType type, float value) {
        this.type = type;
        this.value = value;
    }

    public DottedInfo copy() {
        return new DottedInfo(type, value);
    }

    public RulerType getType() {
        return type;
    }

    public float getValue() {
        return value;
    }

    /**
     * Must read the fields in the order writeToParcel writes them: the type ordinal first, then
     * the value.
     */
    public void readFromParcel(Parcel source) {
        // type
        int tmpType = source.readInt();
        // -1 stands for a null type; any other number indexes RulerType.values(), so reordering
        // the enum constants changes what existing parcels decode to.
        this.type = tmpType == -1 ? null : RulerType.values()[tmpType];
        this.value = source.readFloat();
    }

    public void setType(RulerType type) {
        this.type = type;
    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the type as its ordinal, or -1 when type is null, and then the value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeFloat(value);
    }

    protected DottedInfo(Parcel in) {
        readFromParcel(in);
    }
}
