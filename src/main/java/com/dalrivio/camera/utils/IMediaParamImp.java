/*
 * Holds one clip's filter and colour-adjustment settings (the lookup filter with its category and
 * list index, skin beauty, and brightness, contrast, exposure and similar tuning values) and moves
 * them across a Parcel. Most adjustment fields follow one convention: NaN means the adjustment is
 * off, which reset() restores and isValid() tests. copy() duplicates the state for editing,
 * deep-copying the skin beauty but sharing other objects. writeToParcel puts a tag and version
 * first, and the Parcel constructor uses them to read the newer fields in the same order. Parcels
 * without the tag fall back to the untagged layout.
 */
package com.dalrivio.camera.utils;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.vecore.models.VisualFilterConfig;

@Keep
public class IMediaParamImp implements Parcelable {
    /**
     * Rebuilds instances through the protected Parcel constructor, which handles both the tagged
     * and the untagged layout.
     */
    public static final Creator<IMediaParamImp> CREATOR = new Creator<IMediaParamImp>() {
        @Override
        public IMediaParamImp createFromParcel(Parcel in) {
            return new IMediaParamImp(in);
        }

        @Override
        public IMediaParamImp[] newArray(int size) {
            return new IMediaParamImp[size];
        }
    };
    /**
     * The mVignetteId value meaning no vignette is chosen; reset() returns to it.
     */
    public static final int NO_VIGNETTEDID = -1;
    /**
     * NaN means "not set" for these values and for temperature and tint, and isValid looks at NaN
     * for them. The grading values below start at 0 instead.
     */
    private float mBrightness = Float.NaN,
            mContrast = Float.NaN,
            mSaturation = Float.NaN,
            mSharpen = Float.NaN,
            mVignette = Float.NaN;
    /**
     * Still copied, parceled and reset with the others, but it has no getter or setter here.
     */
    @Deprecated
    private float mWhite = Float.NaN;
    private float mTemperature = Float.NaN;
    private float mTintValue = Float.NaN;
    //调色的值
    private float mShadowsValue;
    /**
     * Shadows, light sensation, highlights, graininess and fade are not written to the Parcel, so
     * they come back as 0 after a round trip; only exposure of this group is parceled.
     */
    private float mLightSensation;
    private float mHighlightsValue;
    private float mGraininess;
    private float mFade;
    private float mExposure;
    private int mVignetteId = NO_VIGNETTEDID;
    /**
     * Defaults to 0 (the first entry), not the -1 used for no filter, until setIndex or the filter
     * constructor sets it.
     */
    private int nFilterMenuIndex = 0;
    private String mFilterSortId;
    /**
     * Only the Parcel constructor ever assigns it, so it stays 0 unless a parcel carried another
     * value; it is still written and read, and dropping either side would shift lookupConfig in
     * the Parcel.
     */
    @Deprecated
    private transient int mCurrentFilterType = 0;
    private VisualFilterConfig lookupConfig;
    private VisualFilterConfig.SkinBeauty mSkinBeauty;
    /** Resource id of the chosen filter within its category (the filter lists look it up by it). */
    private String mResourceId;
    /** The toning panel's curves, colour (HSL) and highlight/shadow settings; null when unset. */
    private transient VisualFilterConfig.RGB mRgb;
    /**
     * transient only affects Java serialization; the Parcel methods do not write these three
     * either, so they are null after a round trip.
     */
    private transient VisualFilterConfig.Hsl mHsl;
    private transient VisualFilterConfig.HighLightShadow mHighLightShadow;

    public IMediaParamImp() {

    }

    /**
     * Starts from the filter constructor, then copies field by field. The skin beauty gets its own
     * copy, but lookupConfig, mRgb, mHsl and mHighLightShadow are shared with the original, so
     * changing one of those objects in place affects both; mCurrentFilterType is not carried over
     * and stays 0.
     */
    public IMediaParamImp copy() {
        IMediaParamImp imp = new IMediaParamImp(this.mFilterSortId, this.nFilterMenuIndex, this.lookupConfig);
        imp.mBrightness = mBrightness;
        imp.mContrast = mContrast;
        imp.mSaturation = mSaturation;
        imp.mSharpen = mSharpen;
        imp.mWhite = mWhite;
        imp.mVignette = mVignette;
        imp.mVignetteId = mVignetteId;
        imp.mShadowsValue = mShadowsValue;
        imp.mLightSensation = mLightSensation;
        imp.mHighlightsValue = mHighlightsValue;
        imp.mGraininess = mGraininess;
        imp.mFade = mFade;
        imp.mExposure = mExposure;
        if (mSkinBeauty != null) {
            imp.mSkinBeauty = mSkinBeauty.copy();
        }
        imp.mTemperature = mTemperature;
        imp.mTintValue = mTintValue;
        imp.mResourceId = mResourceId;
        imp.mRgb = mRgb;
        imp.mHsl = mHsl;
        imp.mHighLightShadow = mHighLightShadow;
        return imp;
    }

    /**
     * Clears the toning: the adjustments go back to unset (NaN) or 0, the vignette to none and the
     * curves, HSL and highlight/shadow settings to null. The filter and the beauty stay.
     */
    public void reset() {
        mBrightness = mContrast = mSaturation = mSharpen = mVignette = mWhite = Float.NaN;
        mTemperature = mTintValue = Float.NaN;
        mShadowsValue = mLightSensation = mHighlightsValue = mGraininess = mFade = mExposure = 0;
        mVignetteId = NO_VIGNETTEDID;
        mRgb = null;
        mHsl = null;
        mHighLightShadow = null;
    }

    /** The toning panels' name for {@link #reset()}. */
    public void clear() {
        reset();
    }

    /** The filter category (sort id), "0" or empty for none: the filter panels' name for the sort id. */
    public String getCategory() {
        return mFilterSortId;
    }

    public void setCategory(String category) {
        mFilterSortId = category;
    }

    /** The filter's index in its category's list, -1 for none. */
    public int getIndex() {
        return nFilterMenuIndex;
    }

    public void setIndex(int index) {
        nFilterMenuIndex = index;
    }

    /** The filter in use: the filter panels' name for the lookup config. */
    public VisualFilterConfig getFilterConfig() {
        return lookupConfig;
    }

    public void setFilterConfig(VisualFilterConfig config) {
        lookupConfig = config;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public void setResourceId(String resourceId) {
        mResourceId = resourceId;
    }

    public VisualFilterConfig.RGB getRgb() {
        return mRgb;
    }

    public void setRgb(VisualFilterConfig.RGB rgb) {
        mRgb = rgb;
    }

    public VisualFilterConfig.Hsl getHsl() {
        return mHsl;
    }

    public void setHsl(VisualFilterConfig.Hsl hsl) {
        mHsl = hsl;
    }

    public VisualFilterConfig.HighLightShadow getHighLightShadow() {
        return mHighLightShadow;
    }

    public void setHighLightShadow(VisualFilterConfig.HighLightShadow highLightShadow) {
        mHighLightShadow = highLightShadow;
    }

    public VisualFilterConfig.SkinBeauty getBeauty() {
        return mSkinBeauty;
    }

    public void setBeauty(VisualFilterConfig.SkinBeauty beauty) {
        mSkinBeauty = beauty;
    }

    public float getBrightness() {
        return mBrightness;
    }

    public void setBrightness(float brightness) {
        mBrightness = brightness;
    }

    public float getContrast() {
        return mContrast;
    }

    public void setContrast(float contrast) {
        mContrast = contrast;
    }

    public float getExposure() {
        return mExposure;
    }

    public void setExposure(float exposure) {
        mExposure = exposure;
    }

    public float getFade() {
        return mFade;
    }

    public void setFade(float fade) {
        mFade = fade;
    }

    /**
     * Same field as getIndex/setIndex.
     */
    public int getFilterIndex() {
        return nFilterMenuIndex;
    }

    public void setFilterIndex(int filterIndex) {
        nFilterMenuIndex = filterIndex;
    }

    /**
     * Same field as getCategory/setCategory.
     */
    public String getFilterSortId() {
        return mFilterSortId;
    }

    public void setFilterSortId(String filterSortId) {
        mFilterSortId = filterSortId;
    }

    public float getGraininess() {
        return mGraininess;
    }

    public void setGraininess(float graininess) {
        mGraininess = graininess;
    }

    public float getHighlightsValue() {
        return mHighlightsValue;
    }

    public void setHighlightsValue(float highlightsValue) {
        mHighlightsValue = highlightsValue;
    }

    public float getLightSensation() {
        return mLightSensation;
    }

    public void setLightSensation(float lightSensation) {
        this.mLightSensation = lightSensation;
    }

    /**
     * Same field as getFilterConfig/setFilterConfig.
     */
    public VisualFilterConfig getLookupConfig() {
        return lookupConfig;
    }

    public void setLookupConfig(VisualFilterConfig lookupConfig) {
        this.lookupConfig = lookupConfig;
    }

    public float getSaturation() {
        return mSaturation;
    }

    public void setSaturation(float saturation) {
        mSaturation = saturation;
    }

    public float getShadowsValue() {
        return mShadowsValue;
    }

    public void setShadowsValue(float shadowsValue) {
        mShadowsValue = shadowsValue;
    }

    public float getSharpen() {
        return mSharpen;
    }

    public void setSharpen(float sharpen) {
        mSharpen = sharpen;
    }

    public float getTemperature() {
        return mTemperature;
    }

    public void setTemperature(float v) {
        mTemperature = v;
    }

    public float getTintValue() {
        return mTintValue;
    }

    public void setTintValue(float tintValue) {
        mTintValue = tintValue;
    }

    public float getVignette() {
        return mVignette;
    }

    public void setVignette(float Vignette) {
        mVignette = Vignette;
    }

    public int getVignetteId() {
        return mVignetteId;
    }

    public void setVignetteId(int vignetteId) {
        mVignetteId = vignetteId;
    }

    /**
     * True when at least one of brightness, contrast, saturation, temperature or sharpen is not
     * NaN, or exposure is not 0. Tint, vignette and the other grading values are not considered.
     */
    public boolean isValid() {
        return !(Float.isNaN(mBrightness) && mExposure == 0
                && Float.isNaN(mContrast) && Float.isNaN(mSaturation)
                && Float.isNaN(mTemperature) && Float.isNaN(mSharpen));
    }

    @Override
    public String toString() {
        // Lists only the basic adjustments and the filter position; exposure, temperature, tint,
        // beauty and the filter config are left out.
        return "IMediaParamImp{" +
                "mBrightness=" + mBrightness +
                ", mContrast=" + mContrast +
                ", mSaturation=" + mSaturation +
                ", mSharpen=" + mSharpen +
                ", mWhite=" + mWhite +
                ", mVignette=" + mVignette +
                ", mVignetteId=" + mVignetteId +
                ", nFilterMenuIndex=" + nFilterMenuIndex +
                ", mFilterSortId='" + mFilterSortId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The tag goes first so the reader can tell this layout from the untagged one; the fields
        // after the version must keep the order of the descending version checks in the Parcel
        // constructor.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        //from5
        dest.writeString(mResourceId);
        //from4
        dest.writeFloat(mExposure);

        // Temperature and tint are written together and read together under the version-3 check.
        dest.writeFloat(mTemperature);
        dest.writeFloat(mTintValue);
        dest.writeString(mFilterSortId);
        // May be null; writeParcelable records that and readParcelable gives null back.
        dest.writeParcelable(mSkinBeauty, flags);
        // From here the layout matches the untagged one, so the constructor reads this block
        // whichever branch it took.
        dest.writeFloat(mBrightness);
        dest.writeFloat(mContrast);
        dest.writeFloat(mSaturation);
        dest.writeFloat(mSharpen);
        dest.writeFloat(mWhite);
        dest.writeFloat(mVignette);
        dest.writeInt(mVignetteId);
        dest.writeInt(nFilterMenuIndex);
        dest.writeInt(mCurrentFilterType);
        dest.writeParcelable(lookupConfig, flags);

    }

    /**
     * Reads in exactly the order writeToParcel writes. Example: a version-4 parcel has no resource
     * id, so reading starts with exposure, then temperature, tint, sort id and beauty, and
     * mResourceId stays null.
     */
    protected IMediaParamImp(Parcel in) {
        boolean flag = false;
        // Saved so that a parcel without the tag can be rewound and read from its first value.
        int pos = in.dataPosition();
        // readString consumes data even when the tag does not match, which is why the position is
        // restored below.
        if (VER_TAG.equals(in.readString())) {
            int version = in.readInt();
            if (version >= 5) {
                this.mResourceId = in.readString();
            }
            if (version >= 4) {
                this.mExposure = in.readFloat();
            }
            if (version >= 3) {
                this.mTemperature = in.readFloat();
                this.mTintValue = in.readFloat();
            }
            if (version >= 2) {
                mFilterSortId = in.readString();
            }
            if (version >= 1) {
                mSkinBeauty = in.readParcelable(VisualFilterConfig.SkinBeauty.class.getClassLoader());
            }
            flag = true;
        }
        // Untagged data: the versioned fields keep their defaults (NaN temperature and tint, 0
        // exposure, null resource id, sort id and beauty).
        if (!flag) {
            in.setDataPosition(pos);
        }
        this.mBrightness = in.readFloat();
        this.mContrast = in.readFloat();
        this.mSaturation = in.readFloat();
        this.mSharpen = in.readFloat();
        this.mWhite = in.readFloat();
        this.mVignette = in.readFloat();
        this.mVignetteId = in.readInt();
        this.nFilterMenuIndex = in.readInt();
        this.mCurrentFilterType = in.readInt();
        this.lookupConfig = in.readParcelable(VisualFilterConfig.class.getClassLoader());
    }

    /**
     * Sets only the filter; every adjustment keeps its unset default.
     */
    public IMediaParamImp(String mFilterSortId, int nFilterMenuIndex, VisualFilterConfig config) {
        this.mFilterSortId = mFilterSortId;
        this.nFilterMenuIndex = nFilterMenuIndex;
        this.lookupConfig = config;
    }

    /**
     * Each version added one leading field: version n's field is written right after the version
     * and read under a "version >= n" check, newest first.
     */
    private static final int VER = 5;
    /**
     * Compared with equals, so any other leading data sends the constructor to the untagged
     * layout.
     */
    private static final String VER_TAG = "210204MediaParamImp";
}
