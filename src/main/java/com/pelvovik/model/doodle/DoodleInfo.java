package com.pelvovik.model.doodle;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.IPip;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.ShortVideoInfoImp;
import com.vecore.models.DoodleObject;
import com.vecore.models.Pip;

import java.util.ArrayList;

/**
 * A brush doodle on the timeline: its strokes (each with the brush, colour, size, alpha, hardness
 * and shape it was started with, and its points), the brush config of the next stroke, the range
 * in seconds, the theme it came from and the icon saved for the level list. revoke takes the last
 * stroke back, reduction puts it back again.
 */
public class DoodleInfo implements IPip, Parcelable {

    private static int sNextId = 1;

    private int mId;
    private int mThemeId;
    private float mTimeLineStart;
    private float mTimeLineEnd;
    private float mAngle;
    private String mIcon;
    private DoodleInfoConfig mConfig;
    private ArrayList<Stroke> mStrokes = new ArrayList<>();
    private final ArrayList<Stroke> mRevoked = new ArrayList<>();
    private Stroke mCurrent;
    private int mColor;
    private float mSize;
    private float mAlpha;
    private float mHardness;
    private int mShape = -1;
    private Pip mPip = new Pip();
    private transient DoodleObject mDoodle;

    public DoodleInfo() {
        mId = sNextId++;
    }

    public DoodleInfo(DoodleInfo info) {
        mId = info.mId;
        mThemeId = info.mThemeId;
        mTimeLineStart = info.mTimeLineStart;
        mTimeLineEnd = info.mTimeLineEnd;
        mAngle = info.mAngle;
        mIcon = info.mIcon;
        mConfig = info.mConfig;
        mColor = info.mColor;
        mSize = info.mSize;
        mAlpha = info.mAlpha;
        mHardness = info.mHardness;
        mShape = info.mShape;
        for (Stroke stroke : info.mStrokes) {
            mStrokes.add(new Stroke(stroke));
        }
    }

    @Override
    public DoodleInfo copy() {
        return new DoodleInfo(this);
    }

    @Override
    public Pip getPip() {
        return mPip;
    }

    /** The engine object that shows the drawing in the video. */
    public DoodleObject getDoodle() {
        if (mDoodle == null) {
            mDoodle = new DoodleObject();
        }
        return mDoodle;
    }

    /**
     * Hands the doodle to a new engine layer; with strokes set its drawing is renewed, with
     * range set its time range.
     */
    public void refresh(boolean strokes, boolean range) {
        if (strokes || range) {
            mPip = new Pip();
        }
    }

    @Override
    public int getId() {
        return mId;
    }

    /** Gives the doodle a new id (a copy placed as another doodle). */
    public void setId() {
        mId = sNextId++;
    }

    @Override
    public int getStart() {
        return Math.round(mTimeLineStart * 1000);
    }

    @Override
    public int getEnd() {
        return Math.round(mTimeLineEnd * 1000);
    }

    /** Range in seconds. */
    public void setTimeLine(float start, float end) {
        mTimeLineStart = start;
        mTimeLineEnd = end;
    }

    public float getTimeLineStart() {
        return mTimeLineStart;
    }

    public float getTimeLineEnd() {
        return mTimeLineEnd;
    }

    /** Length in seconds. */
    public float getDuration() {
        return mTimeLineEnd - mTimeLineStart;
    }

    /** Moves the range by offset seconds. */
    public void offset(float offset) {
        setTimeLine(mTimeLineStart + offset, mTimeLineEnd + offset);
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }

    public boolean isTheme() {
        return mThemeId != 0;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public float getAngle() {
        return mAngle;
    }

    public DoodleInfoConfig getConfig() {
        return mConfig;
    }

    public void setConfig(DoodleInfoConfig config) {
        mConfig = config;
    }

    /** The brush of the next stroke; shape -1 is a free line. */
    public void initDoodle(int color, float size, float alpha, float hardness, int shape) {
        mColor = color;
        mSize = size;
        mAlpha = alpha;
        mHardness = hardness;
        mShape = shape;
    }

    /** Starts a stroke at (x, y) with pressure z; time is the point's time, ms. */
    public void startPoint(float x, float y, float z, long time) {
        mCurrent = new Stroke(mConfig, mColor, mSize, mAlpha, mHardness, mShape);
        mCurrent.points.add(new PointF(x, y));
        mStrokes.add(mCurrent);
        mRevoked.clear();
    }

    public void painting(float x, float y, float z, long time) {
        if (mCurrent != null) {
            mCurrent.points.add(new PointF(x, y));
        }
    }

    public void endPoint() {
        mCurrent = null;
    }

    /** Takes the last stroke back. */
    public void revoke() {
        if (!mStrokes.isEmpty()) {
            mRevoked.add(mStrokes.remove(mStrokes.size() - 1));
        }
    }

    /** Puts the last stroke taken back on again. */
    public void reduction() {
        if (!mRevoked.isEmpty()) {
            mStrokes.add(mRevoked.remove(mRevoked.size() - 1));
        }
    }

    public boolean isRevoke() {
        return !mStrokes.isEmpty();
    }

    public boolean isReduction() {
        return !mRevoked.isEmpty();
    }

    /** The strokes, oldest first. */
    public ArrayList<Stroke> getStrokes() {
        return mStrokes;
    }

    /** The rect that holds every point (unrotated; getAngle gives its rotation). */
    public RectF getShowRectF() {
        RectF rect = null;
        for (Stroke stroke : mStrokes) {
            for (PointF p : stroke.points) {
                if (rect == null) {
                    rect = new RectF(p.x, p.y, p.x, p.y);
                } else {
                    rect.union(p.x, p.y);
                }
            }
        }
        return rect == null ? new RectF() : rect;
    }

    /** One stroke: its brush, its settings and its points. */
    public static class Stroke {
        public final DoodleInfoConfig config;
        public final int color;
        public final float size;
        public final float alpha;
        public final float hardness;
        public final int shape;
        public final ArrayList<PointF> points = new ArrayList<>();

        Stroke(DoodleInfoConfig config, int color, float size, float alpha, float hardness, int shape) {
            this.config = config;
            this.color = color;
            this.size = size;
            this.alpha = alpha;
            this.hardness = hardness;
            this.shape = shape;
        }

        Stroke(Stroke stroke) {
            this(stroke.config, stroke.color, stroke.size, stroke.alpha, stroke.hardness, stroke.shape);
            for (PointF p : stroke.points) {
                points.add(new PointF(p.x, p.y));
            }
        }
    }

    protected DoodleInfo(Parcel in) {
        mId = in.readInt();
        mThemeId = in.readInt();
        mTimeLineStart = in.readFloat();
        mTimeLineEnd = in.readFloat();
        mAngle = in.readFloat();
        mIcon = in.readString();
        mConfig = readConfig(in);
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            Stroke stroke = new Stroke(readConfig(in), in.readInt(), in.readFloat(), in.readFloat(), in.readFloat(), in.readInt());
            int points = in.readInt();
            for (int j = 0; j < points; j++) {
                stroke.points.add(new PointF(in.readFloat(), in.readFloat()));
            }
            mStrokes.add(stroke);
        }
        if (mId >= sNextId) {
            sNextId = mId + 1;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeInt(mThemeId);
        dest.writeFloat(mTimeLineStart);
        dest.writeFloat(mTimeLineEnd);
        dest.writeFloat(mAngle);
        dest.writeString(mIcon);
        writeConfig(dest, mConfig);
        dest.writeInt(mStrokes.size());
        for (Stroke stroke : mStrokes) {
            writeConfig(dest, stroke.config);
            dest.writeInt(stroke.color);
            dest.writeFloat(stroke.size);
            dest.writeFloat(stroke.alpha);
            dest.writeFloat(stroke.hardness);
            dest.writeInt(stroke.shape);
            dest.writeInt(stroke.points.size());
            for (PointF p : stroke.points) {
                dest.writeFloat(p.x);
                dest.writeFloat(p.y);
            }
        }
    }

    /** A brush: its sort and category (as the draft's JSON), its folder and its config.json's text; or none. */
    private static void writeConfig(Parcel dest, DoodleInfoConfig config) {
        dest.writeByte((byte) (config != null ? 1 : 0));
        if (config != null) {
            Gson gson = ShortVideoInfoImp.gson();
            dest.writeString(gson.toJson(config.getSortApi()));
            dest.writeString(gson.toJson(config.getCategoryApi()));
            dest.writeString(config.getConfigDir());
            dest.writeString(config.getConfig() == null ? null : config.getConfig().toString());
        }
    }

    private static DoodleInfoConfig readConfig(Parcel in) {
        if (in.readByte() == 0) {
            return null;
        }
        Gson gson = ShortVideoInfoImp.gson();
        DoodleInfoConfig config = new DoodleInfoConfig(gson.fromJson(in.readString(), ISortApi.class),
                gson.fromJson(in.readString(), ICategoryApi.class));
        String dir = in.readString();
        String json = in.readString();
        if (json != null) {
            config.parsingConfig(dir, json);
        }
        return config;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DoodleInfo> CREATOR = new Creator<DoodleInfo>() {
        @Override
        public DoodleInfo createFromParcel(Parcel in) {
            return new DoodleInfo(in);
        }

        @Override
        public DoodleInfo[] newArray(int size) {
            return new DoodleInfo[size];
        }
    };
}
