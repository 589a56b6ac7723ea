/*
 * Extends the engine's EffectInfo with an app id, repeat parameters and scene identifiers. Ids
 * come from a static counter: new effects take the next value, and setId pushes the counter past
 * any id it is given. The copy constructor rebuilds the engine fields from any EffectInfo and
 * keeps the id only when the source is an ExtEffectInfo. Parcelling goes through ParcelJson as
 * draft JSON.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.vecore.models.EffectInfo;
import com.vecore.models.EffectKeyFrame;
import com.vecore.models.Pip;
import com.vecore.models.Scene;
import com.vecore.models.UniformParam;

import java.util.ArrayList;
import java.util.List;

/**
 * A special effect on the edit timeline: the engine effect (its range in seconds) with an id, the
 * repeat parameters of its effect package, and the scene it follows when bound. getStart() and
 * getEnd() give the range in ms.
 */
public class ExtEffectInfo extends EffectInfo implements IPip, Parcelable {

    /** Parcelled as its draft JSON. */
    public static final Parcelable.Creator<ExtEffectInfo> CREATOR = ParcelJson.creator(ExtEffectInfo.class);


    /**
     * Static, so it is shared by every ExtEffectInfo. CollageInfo keeps its own counter, so ids of
     * the two kinds can repeat each other.
     */
    private static int sNextId = 1;

    private int mId;
    /**
     * Never null: setEffectRepeats turns null into an empty list, and the copy constructor always
     * builds a new list.
     */
    private ArrayList<UniformParam> mEffectRepeats = new ArrayList<>();
    private String mBindSceneId;
    private String mIdentifier;
    private String mIdentifierScene;
    /**
     * Made fresh for each instance. The copy constructor does not copy it, so a copy starts with a
     * new Pip.
     */
    private final Pip mPip = new Pip();

    /**
     * Each constructor takes the next counter value. The first two effects made get ids 1 and 2.
     */
    public ExtEffectInfo() {
        mId = sNextId++;
    }

    public ExtEffectInfo(int filterId) {
        super(filterId);
        mId = sNextId++;
    }

    /** A copy of the engine effect (with a new id when it is not an ExtEffectInfo). */
    public ExtEffectInfo(EffectInfo info) {
        super(info.getFilterId());
        setTimelineRange(info.getStartTime(), info.getEndTime());
        setSpeed(info.getSpeed());
        setApplyRange(info.getApplyRange());
        setPIPMediaobject(info.getPIPMediaobject());
        setEffectType(info.getEffectType());
        setTag(info.getTag());
        // Copies each key frame with copy(), so editing a frame on the copy does not touch the
        // source.
        List<EffectKeyFrame> frames = new ArrayList<>();
        for (EffectKeyFrame frame : info.getKeyFrames()) {
            frames.add(frame.copy());
        }
        setKeyFrames(frames);
        // Puts the source's UniformParam objects into this effect's list; they are the same
        // objects, not copies.
        getUniformParamList().addAll(info.getUniformParamList());
        setFilterConfig(info.getFilterConfig() == null ? null : info.getFilterConfig().copy());
        // A source of this class keeps its id, so copy() returns an effect with the same id. An
        // engine-only effect has no app id and takes a new one from the counter.
        if (info instanceof ExtEffectInfo) {
            ExtEffectInfo ext = (ExtEffectInfo) info;
            mId = ext.mId;
            mEffectRepeats = new ArrayList<>(ext.mEffectRepeats);
            mBindSceneId = ext.mBindSceneId;
            mIdentifier = ext.mIdentifier;
            mIdentifierScene = ext.mIdentifierScene;
        } else {
            mId = sNextId++;
        }
    }

    @Override
    public ExtEffectInfo copy() {
        return new ExtEffectInfo(this);
    }

    @Override
    public Pip getPip() {
        return mPip;
    }

    @Override
    public int getId() {
        return mId;
    }

    /**
     * Keeps new ids above any restored one. For example, with the counter at 3, setId(7) moves it
     * to 8.
     */
    public void setId(int id) {
        mId = id;
        if (id >= sNextId) {
            sNextId = id + 1;
        }
    }

    /** Start on the timeline, ms. */
    @Override
    public int getStart() {
        // Turns seconds into rounded ms: a start of 2.5004 s becomes 2500.4, which rounds to 2500.
        return Math.round(getStartTime() * 1000);
    }

    /** End on the timeline, ms. */
    @Override
    public int getEnd() {
        return Math.round(getEndTime() * 1000);
    }

    /**
     * Clears the list before filling it, so null leaves the effect with no parameters.
     */
    public void setUniformParamList(List<UniformParam> list) {
        getUniformParamList().clear();
        if (list != null) {
            getUniformParamList().addAll(list);
        }
    }

    public ArrayList<UniformParam> getEffectRepeats() {
        return mEffectRepeats;
    }

    public void setEffectRepeats(ArrayList<UniformParam> effectRepeats) {
        // Copies a non-null list, so later changes by the caller do not reach this effect.
        mEffectRepeats = effectRepeats == null ? new ArrayList<>() : new ArrayList<>(effectRepeats);
    }

    /** An effect with parameters that the user can adjust. */
    public boolean isAdjust() {
        return !getUniformParamList().isEmpty();
    }

    public boolean isBindScene() {
        return mBindSceneId != null;
    }

    public String getBindSceneId() {
        return mBindSceneId;
    }

    public void setBindScene(Scene scene) {
        mBindSceneId = scene == null ? null : scene.identifier;
    }

    /**
     * Always records the scene's identifier, but binds only when bind is true. With bind false,
     * any earlier binding stays.
     */
    public void setApplyScene(Scene scene, boolean bind) {
        mIdentifierScene = scene == null ? null : scene.identifier;
        if (bind) {
            setBindScene(scene);
        }
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    public String getIdentifierScene() {
        return mIdentifierScene;
    }

    public void setIdentifierScene(String identifierScene) {
        mIdentifierScene = identifierScene;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the effect as its draft JSON, which CREATOR reads back through ParcelJson.
        ParcelJson.write(dest, this);
    }
}
