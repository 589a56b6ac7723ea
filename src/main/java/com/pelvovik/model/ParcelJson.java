package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

/**
 * Parcels the editor's models as the draft stores them: as their JSON (the draft's Gson, which
 * leaves out what only a running editor holds), so that a model handed between screens keeps the
 * same data as one read back from a draft.
 */
final class ParcelJson {

    private ParcelJson() {
    }

    static void write(Parcel dest, Object model) {
        dest.writeString(ShortVideoInfoImp.gson().toJson(model));
    }

    static <T> Parcelable.Creator<T> creator(Class<T> type) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel in) {
                return ShortVideoInfoImp.gson().fromJson(in.readString(), type);
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                return (T[]) Array.newInstance(type, size);
            }
        };
    }
}
