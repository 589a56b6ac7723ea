// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.base.lib.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

public class ParcelableUtils {
    private ParcelableUtils() {
    }

    /** Writes the object as Base64 text of its parcel. */
    public static String toParcelStr(Parcelable object) {
        Parcel parcel = Parcel.obtain();
        try {
            object.writeToParcel(parcel, 0);
            return Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
        } finally {
            parcel.recycle();
        }
    }

    /** Reads an object back from that text; null when the text is empty or holds none. */
    public static <T extends Parcelable> T toParcelObj(String text, Parcelable.Creator<T> creator) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = Base64.decode(text, Base64.NO_WRAP);
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } catch (RuntimeException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }
}
