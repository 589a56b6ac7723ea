/*
 * Holds one tab of a server list and carries it between screens as a Parcelable. Its values go
 * into a parcel in a fixed order, nine strings and two ints, and the Parcel constructor reads them
 * back in that same order. A tab shows either a name (the id-and-name constructor) or a checked
 * and unchecked icon pair (the three-string constructor), with the other fields left null or 0.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One sort (tab) of a server list: id, names, type and the icons shown checked and unchecked.
 * SortModel fills it from the sort json.
 */
public class ISortApi implements Parcelable {

    private String id;
    private String name;
    private String nameEn;
    private String type;
    private String icon;
    private String iconChecked;
    private String iconUnchecked;
    /**
     * Drawable ids for the icons, 0 unless set; unlike the icon strings, they are parcelled as
     * ints.
     */
    private int iconCheckedId;
    private int iconUncheckedId;
    private String updatetime;
    /**
     * Kept as text; nothing here turns it into a colour.
     */
    private String bgColor;

    /**
     * Empty, so the fields can be filled one by one through the setters.
     */
    public ISortApi() {
    }

    public ISortApi(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * A sort that shows icons (urls or drawable ids as text) instead of a name.
     */
    public ISortApi(String id, String iconChecked, String iconUnchecked) {
        this.id = id;
        this.iconChecked = iconChecked;
        this.iconUnchecked = iconUnchecked;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconChecked() {
        return iconChecked;
    }

    public void setIconChecked(String iconChecked) {
        this.iconChecked = iconChecked;
    }

    public String getIconUnchecked() {
        return iconUnchecked;
    }

    public void setIconUnchecked(String iconUnchecked) {
        this.iconUnchecked = iconUnchecked;
    }

    public int getIconCheckedId() {
        return iconCheckedId;
    }

    public void setIconCheckedId(int iconCheckedId) {
        this.iconCheckedId = iconCheckedId;
    }

    public int getIconUncheckedId() {
        return iconUncheckedId;
    }

    public void setIconUncheckedId(int iconUncheckedId) {
        this.iconUncheckedId = iconUncheckedId;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Reads in exactly the order writeToParcel() writes. A field added, removed or moved in one
     * must be matched in the other, or every later value lands in the wrong field.
     */
    protected ISortApi(Parcel in) {
        id = in.readString();
        name = in.readString();
        nameEn = in.readString();
        type = in.readString();
        icon = in.readString();
        iconChecked = in.readString();
        iconUnchecked = in.readString();
        // The two ints sit between iconUnchecked and updatetime, just as they are written.
        iconCheckedId = in.readInt();
        iconUncheckedId = in.readInt();
        updatetime = in.readString();
        bgColor = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(nameEn);
        dest.writeString(type);
        dest.writeString(icon);
        dest.writeString(iconChecked);
        dest.writeString(iconUnchecked);
        dest.writeInt(iconCheckedId);
        dest.writeInt(iconUncheckedId);
        dest.writeString(updatetime);
        dest.writeString(bgColor);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android calls this to rebuild the tab from a parcel. The field must be public, static, final
     * and named CREATOR.
     */
    public static final Creator<ISortApi> CREATOR = new Creator<ISortApi>() {
        @Override
        public ISortApi createFromParcel(Parcel in) {
            return new ISortApi(in);
        }

        @Override
        public ISortApi[] newArray(int size) {
            // Returns an array of nulls of the requested size, for the platform to fill.
            return new ISortApi[size];
        }
    };
}
