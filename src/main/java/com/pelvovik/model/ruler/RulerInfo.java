/*
 * Holds a draft's ruler settings and moves them between objects. setRuler overwrites every field
 * from another ruler, and copy builds a fresh ruler through setRuler. The Parcelable pair writes
 * and reads the same fields in one fixed order, so the ruler can be passed in a Parcel.
 */
package com.pelvovik.model.ruler;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The ruler of a draft: whether it shows and locks, whether the visible area is marked, how many
 * parts it splits the frame into across and down (3 at least), and the guide lines placed on it.
 */
public class RulerInfo implements Parcelable {

    private boolean locking;
    /**
     * A new ruler is shown with a 3 by 3 split. These defaults apply only through the no-argument
     * constructor, since the parcel constructor and setRuler overwrite them.
     */
    private boolean visible = true;
    private boolean visibleArea;
    private int horizontalNum = 3;
    private int verticalNum = 3;
    /**
     * getDottedList hands out this list itself, so callers edit the guide lines in place.
     */
    private ArrayList<DottedInfo> dottedList = new ArrayList<>();

    public RulerInfo() {
    }

    /** Takes every setting and a copy of the guide lines of info. */
    public void setRuler(RulerInfo info) {
        locking = info.locking;
        visible = info.visible;
        visibleArea = info.visibleArea;
        horizontalNum = info.horizontalNum;
        verticalNum = info.verticalNum;
        // A fresh list is built instead of clearing the old one. A list obtained earlier from
        // getDottedList is left as it was, and the two rulers share no list.
        dottedList = new ArrayList<>();
        for (DottedInfo dotted : info.dottedList) {
            dottedList.add(dotted.copy());
        }
    }

    public RulerInfo copy() {
        RulerInfo info = new RulerInfo();
        info.setRuler(this);
        return info;
    }

    public boolean isLocking() {
        return locking;
    }

    public void setLocking(boolean locking) {
        this.locking = locking;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisibleArea() {
        return visibleArea;
    }

    public void setVisibleArea(boolean visibleArea) {
        this.visibleArea = visibleArea;
    }

    public int getHorizontalNum() {
        return horizontalNum;
    }

    public void setHorizontalNum(int horizontalNum) {
        this.horizontalNum = horizontalNum;
    }

    public int getVerticalNum() {
        return verticalNum;
    }

    public void setVerticalNum(int verticalNum) {
        this.verticalNum = verticalNum;
    }

    public ArrayList<DottedInfo> getDottedList() {
        return dottedList;
    }

    protected RulerInfo(Parcel in) {
        // Reads must follow writeToParcel's order exactly: three booleans as bytes (non-zero is
        // true), the two counts, then the guide lines. A shift in either side would mix the values
        // up.
        locking = in.readByte() != 0;
        visible = in.readByte() != 0;
        visibleArea = in.readByte() != 0;
        horizontalNum = in.readInt();
        verticalNum = in.readInt();
        dottedList = in.createTypedArrayList(DottedInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (locking ? 1 : 0));
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (visibleArea ? 1 : 0));
        dest.writeInt(horizontalNum);
        dest.writeInt(verticalNum);
        dest.writeTypedList(dottedList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RulerInfo> CREATOR = new Creator<RulerInfo>() {
        @Override
        public RulerInfo createFromParcel(Parcel in) {
            return new RulerInfo(in);
        }

        @Override
        public RulerInfo[] newArray(int size) {
            return new RulerInfo[size];
        }
    };
}
