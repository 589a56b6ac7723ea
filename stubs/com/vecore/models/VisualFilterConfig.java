// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
// A filter keeps its id, strength, lookup file and settings; nothing is drawn.
package com.vecore.models;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VisualFilterConfig extends BaseVisualFilterConfig implements Parcelable {
    private String filterFilePath;
    private List<VisualFilterConfigKeyFrame> keyFrames = new ArrayList<>();

    public VisualFilterConfig(int id) {
        super(id);
    }

    public VisualFilterConfig(int id, String filterFilePath) {
        super(id);
        this.filterFilePath = filterFilePath;
    }

    /** A lookup filter read from a file: the engine's lookup id (a template's filter type 11), as id 0 is no filter. */
    public VisualFilterConfig(String filterFilePath) {
        super(65537);
        this.filterFilePath = filterFilePath;
    }

    protected VisualFilterConfig(Parcel in) {
        super(in.readInt());
        defaultValue = in.readFloat();
        filterFilePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeFloat(defaultValue);
        dest.writeString(filterFilePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VisualFilterConfig> CREATOR = new Creator<VisualFilterConfig>() {
        @Override
        public VisualFilterConfig createFromParcel(Parcel in) {
            return new VisualFilterConfig(in);
        }

        @Override
        public VisualFilterConfig[] newArray(int size) {
            return new VisualFilterConfig[size];
        }
    };

    public String getFilterFilePath() { return filterFilePath; }

    @Override
    public VisualFilterConfig setDefaultValue(float value) {
        super.setDefaultValue(value);
        return this;
    }

    public List<VisualFilterConfigKeyFrame> getKeyFrames() { return keyFrames; }
    public void setKeyFrames(List<VisualFilterConfigKeyFrame> keyFrames) {
        this.keyFrames = keyFrames == null ? new ArrayList<>() : keyFrames;
    }

    public VisualFilterConfig copy() {
        VisualFilterConfig c = new VisualFilterConfig(id, filterFilePath);
        c.defaultValue = defaultValue;
        c.keyFrames = new ArrayList<>(keyFrames);
        return c;
    }

    public static class SkinBeauty extends VisualFilterConfig {
        private float beauty, whitening, ruddy, beautyDetail, sharpen;

        public SkinBeauty() {
            this(0f);
        }

        public SkinBeauty(float beauty) {
            super(0);
            this.beauty = beauty;
        }

        public float getBeauty() { return beauty; }
        public SkinBeauty setBeauty(float beauty) { this.beauty = beauty; return this; }
        public float getWhitening() { return whitening; }
        public SkinBeauty setWhitening(float whitening) { this.whitening = whitening; return this; }
        public float getRuddy() { return ruddy; }
        public SkinBeauty setRuddy(float ruddy) { this.ruddy = ruddy; return this; }
        public float getBeautyDetail() { return beautyDetail; }
        public void setBeautyDetail(float beautyDetail) { this.beautyDetail = beautyDetail; }
        public float getSharpen() { return sharpen; }
        public void setSharpen(float sharpen) { this.sharpen = sharpen; }

        @Override
        public SkinBeauty copy() {
            SkinBeauty s = new SkinBeauty(beauty);
            s.whitening = whitening; s.ruddy = ruddy; s.beautyDetail = beautyDetail; s.sharpen = sharpen;
            return s;
        }
    }

    public static class BlurConfig extends VisualFilterConfig {
        public enum BlurType { GAUSSIAN, RADIAL, EDGES }

        private final BlurType blurType;
        private float intensity;
        private float innerRadius;
        private PointF centerPointF = new PointF(0.5f, 0.5f);

        public BlurConfig(BlurType blurType) {
            super(0);
            this.blurType = blurType;
        }

        public BlurType getBlurType() { return blurType; }
        public float getIntensity() { return intensity; }
        public void setIntensity(float intensity) { this.intensity = intensity; }
        public float getInnerRadius() { return innerRadius; }
        public void setInnerRadius(float innerRadius) { this.innerRadius = innerRadius; }
        public PointF getCenterPointF() { return centerPointF; }
        public void setCenterPointF(PointF centerPointF) { this.centerPointF = centerPointF; }
        public void setCenterPointF(float x, float y) { setCenterPointF(new PointF(x, y)); }
    }

    public static class Pixelate extends VisualFilterConfig {
        private boolean strip;

        public Pixelate(boolean strip) {
            super(0);
            this.strip = strip;
        }

        public boolean isStrip() { return strip; }
        public void setStrip(boolean strip) { this.strip = strip; }
    }

    public static class ChromaKey extends VisualFilterConfig {
        private int color;
        private int mode;
        private float threshold;
        private float shadow;

        public ChromaKey(int color) {
            super(0);
            this.color = color;
        }

        public int getColor() { return color; }
        public void setColor(int color) { this.color = color; }
        public int getMode() { return mode; }
        public void setMode(int mode) { this.mode = mode; }
        public float getThreshold() { return threshold; }
        public void setThreshold(float threshold) { this.threshold = threshold; }
        public float getShadow() { return shadow; }
        public void setShadow(float shadow) { this.shadow = shadow; }

        @Override
        public ChromaKey copy() {
            ChromaKey c = new ChromaKey(color);
            c.mode = mode; c.threshold = threshold; c.shadow = shadow;
            return c;
        }
    }

    public static class FaceAdjustment extends VisualFilterConfig {
        private float bigEyes, faceLift;
        private android.graphics.PointF[] facePoints;

        public FaceAdjustment() {
            super(0);
        }

        public float getBigEyes() { return bigEyes; }
        public FaceAdjustment setBigEyes(float bigEyes) { this.bigEyes = bigEyes; return this; }
        public float getFaceLift() { return faceLift; }
        public FaceAdjustment setFaceLift(float faceLift) { this.faceLift = faceLift; return this; }
        public android.graphics.PointF[] getFacePoints() { return facePoints; }
        public FaceAdjustment setFacePoints(android.graphics.PointF[] points) { facePoints = points; return this; }
    }

    public static class FaceAdjustmentExtra extends VisualFilterConfig {
        private float faceWidth, chinWidth, chinHeight, noseWidth, noseHeight, eyeSlant, eyeDistance, eyeWidth,
                eyeHeight, lipUpper, lipLower, mouthWidth, smile;

        public FaceAdjustmentExtra() {
            super(0);
        }

        public float getFaceWidth() { return faceWidth; }
        public void setFaceWidth(float v) { faceWidth = v; }
        public float getChinWidth() { return chinWidth; }
        public void setChinWidth(float v) { chinWidth = v; }
        public float getChinHeight() { return chinHeight; }
        public void setChinHeight(float v) { chinHeight = v; }
        public float getNoseWidth() { return noseWidth; }
        public void setNoseWidth(float v) { noseWidth = v; }
        public float getNoseHeight() { return noseHeight; }
        public void setNoseHeight(float v) { noseHeight = v; }
        public float getEyeSlant() { return eyeSlant; }
        public void setEyeSlant(float v) { eyeSlant = v; }
        public float getEyeDistance() { return eyeDistance; }
        public void setEyeDistance(float v) { eyeDistance = v; }
        public float getEyeWidth() { return eyeWidth; }
        public void setEyeWidth(float v) { eyeWidth = v; }
        public float getEyeHeight() { return eyeHeight; }
        public void setEyeHeight(float v) { eyeHeight = v; }
        public float getLipUpper() { return lipUpper; }
        public void setLipUpper(float v) { lipUpper = v; }
        public float getLipLower() { return lipLower; }
        public void setLipLower(float v) { lipLower = v; }
        public float getMouthWidth() { return mouthWidth; }
        public void setMouthWidth(float v) { mouthWidth = v; }
        public float getSmile() { return smile; }
        public void setSmile(float v) { smile = v; }
    }

    /** Hue, saturation and lightness per colour, kept as (hue, saturation, lightness) in a RectF's left, top, right. */
    public static class Hsl extends VisualFilterConfig {
        private final RectF[] colors = new RectF[7];

        public Hsl() {
            super(0);
            for (int i = 0; i < colors.length; i++) {
                colors[i] = new RectF();
            }
        }

        private void set(int i, float h, float s, float l) { colors[i].set(h, s, l, 0); }
        private RectF get(int i) { return new RectF(colors[i]); }

        public void setRed(float h, float s, float l) { set(0, h, s, l); }
        public void setOrange(float h, float s, float l) { set(1, h, s, l); }
        public void setYellow(float h, float s, float l) { set(2, h, s, l); }
        public void setGreen(float h, float s, float l) { set(3, h, s, l); }
        public void setBlue(float h, float s, float l) { set(4, h, s, l); }
        public void setPurple(float h, float s, float l) { set(5, h, s, l); }
        public void setMagenta(float h, float s, float l) { set(6, h, s, l); }
        public RectF getRed() { return get(0); }
        public RectF getOrange() { return get(1); }
        public RectF getYellow() { return get(2); }
        public RectF getGreen() { return get(3); }
        public RectF getBlue() { return get(4); }
        public RectF getPurple() { return get(5); }
        public RectF getMagenta() { return get(6); }
    }

    public static class HighLightShadow extends VisualFilterConfig {
        private int lightMode, shadowMode;
        private float lightValue, shadowValue;

        public HighLightShadow() {
            super(0);
        }

        public int getLightMode() { return lightMode; }
        public void setLightMode(int mode) { lightMode = mode; }
        public float getLightValue() { return lightValue; }
        public void setLightValue(float value) { lightValue = value; }
        public int getShadowMode() { return shadowMode; }
        public void setShadowMode(int mode) { shadowMode = mode; }
        public float getShadowValue() { return shadowValue; }
        public void setShadowValue(float value) { shadowValue = value; }
    }

    /** Curves of the red, green, blue and brightness channels. */
    public static class RGB extends VisualFilterConfig {
        private List<PointF> redPoints, greenPoints, bluePoints, brightPoints;

        public RGB() {
            super(0);
        }

        private static List<PointF> list(PointF[] points) {
            return points == null ? null : new ArrayList<>(Arrays.asList(points));
        }

        public void setRedPoints(PointF[] points) { redPoints = list(points); }
        public void setGreenPoints(PointF[] points) { greenPoints = list(points); }
        public void setBluePoints(PointF[] points) { bluePoints = list(points); }
        public void setBrightPoints(PointF[] points) { brightPoints = list(points); }
        public List<PointF> getRedPoints() { return redPoints; }
        public List<PointF> getGreenPoints() { return greenPoints; }
        public List<PointF> getBluePoints() { return bluePoints; }
        public List<PointF> getBrightPoints() { return brightPoints; }
    }
}
