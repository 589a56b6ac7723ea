package com.pelvovik.model.tts;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * TTS配音信息
 */
@Keep
public class TTSItem implements Parcelable {
    private static final String TAG = "TTSItem";
    /**
     * TTS类型
     */
    private String mTtsType = "none";
    /**
     * TTS排序id
     */
    private String mSortId;

    /**
     * TTS发音者简称
     */
    private String mShortName;

    /**
     * TTS Locale
     */
    private String mLocale;

    /**
     * TTS语速
     */
    private float mSpeed = 1.0f;

    /**
     * TTS声调
     */
    private float mPitch = 0.5f;

    /**
     * Keeps the field defaults: type "none", speed 1.0, pitch 0.5.
     */
    public TTSItem() {
    }

    public TTSItem(String ttsType, String sortId, String shortName, String locale, float speed, float pitch) {
        mTtsType = ttsType;
        mSortId = sortId;
        mShortName = shortName;
        mLocale = locale;
        mSpeed = speed;
        mPitch = pitch;
    }

    protected TTSItem(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<TTSItem> CREATOR = new Creator<TTSItem>() {
        @Override
        public TTSItem createFromParcel(Parcel in) {
            return new TTSItem(in);
        }

        @Override
        public TTSItem[] newArray(int size) {
            return new TTSItem[size];
        }
    };

    /**
     * The read order must match writeToParcel exactly: four strings, then speed, then pitch. A
     * mismatch shifts every later field.
     */
    private void readFromParcel(Parcel in) {
        mTtsType = in.readString();
        mSortId = in.readString();
        mShortName = in.readString();
        mLocale = in.readString();
        mSpeed = in.readFloat();
        mPitch = in.readFloat();
    }

    /**
     * Copies through a Parcel round trip. The position is reset to 0 so reading starts at the
     * first written field. The parcel is recycled once read.
     */
    public TTSItem copy() {
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TTSItem item = new TTSItem();
        item.readFromParcel(parcel);
        parcel.recycle();
        return item;
    }

    /**
     * Type, speed and pitch are left unchanged.
     */
    public void setTTS(String sortId, String shortName, String locale) {
        mSortId = sortId;
        mShortName = shortName;
        mLocale = locale;
    }

    public String getTtsType() {
        return mTtsType;
    }

    public void setTtsType(String ttsType) {
        mTtsType = ttsType;
    }

    public String getSortId() {
        return mSortId;
    }

    public String getShortName() {
        return mShortName;
    }

    public String getLocale() {
        return mLocale;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public float getPitch() {
        return mPitch;
    }

    public void setSortId(String sortId) {
        mSortId = sortId;
    }

    public void setShortName(String shortName) {
        mShortName = shortName;
    }

    public void setLocale(String locale) {
        mLocale = locale;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    public void setPitch(float pitch) {
        mPitch = pitch;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of {@link #writeToParcel(Parcel, int)},
     * the return value of this method must include the
     * {@link #CONTENTS_FILE_DESCRIPTOR} bit.
     *
     * @return a bitmask indicating the set of special object types marshalled
     * by the Parcelable.
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public String toString() {
        // Leaves out sortId and pitch. hashCode() is not overridden here, so it is the object's
        // identity hash.
        return "TTSItem{" +
                " hash='" + hashCode() + "'" +
                ", mTtsType='" + mTtsType + '\'' +
                ", mTtsShortName='" + mShortName + '\'' +
                ", mTTSLocale='" + mLocale + '\'' +
                ", mSpeed=" + mSpeed +
                '}';
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTtsType);
        dest.writeString(mSortId);
        dest.writeString(mShortName);
        dest.writeString(mLocale);
        dest.writeFloat(mSpeed);
        dest.writeFloat(mPitch);
    }
}
