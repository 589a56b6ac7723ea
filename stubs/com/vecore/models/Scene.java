// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
// A scene keeps its media, background, transition and tag, and its own identifier, given on creation and kept
// by its copy and its parcel.
package com.vecore.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.vecore.exception.InvalidArgumentException;

import java.util.ArrayList;
import java.util.List;

public class Scene implements Parcelable {
    public String identifier = java.util.UUID.randomUUID().toString();
    private final List<MediaObject> mediaList = new ArrayList<>();
    private MediaObject background;
    private int backgroundColor;
    private Transition transition;
    private Object tag;
    private float disAspectRatio;

    public Scene() {
    }

    /** A scene of the one media at that path. */
    public Scene(String path) throws InvalidArgumentException {
        addMedia(path);
    }

    protected Scene(Parcel in) {
        identifier = in.readString();
        backgroundColor = in.readInt();
        disAspectRatio = in.readFloat();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            String path = in.readString();
            float[] times = new float[4];
            in.readFloatArray(times);
            try {
                MediaObject m = new MediaObject(path);
                m.setTimeRange(times[0], times[1]);
                m.setTimelineRange(times[2], times[3]);
                mediaList.add(m);
            } catch (InvalidArgumentException e) {
                // a media without a path is not restored
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeInt(backgroundColor);
        dest.writeFloat(disAspectRatio);
        dest.writeInt(mediaList.size());
        for (MediaObject m : mediaList) {
            dest.writeString(m.getMediaPath());
            dest.writeFloatArray(new float[]{m.getTrimStart(), m.getTrimEnd(), m.getTimelineFrom(), m.getTimelineTo()});
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Scene> CREATOR = new Creator<Scene>() {
        @Override
        public Scene createFromParcel(Parcel in) {
            return new Scene(in);
        }

        @Override
        public Scene[] newArray(int size) {
            return new Scene[size];
        }
    };

    public Scene addMedia(MediaObject media) {
        if (media != null) {
            mediaList.add(media);
        }
        return this;
    }

    public MediaObject addMedia(String path) throws InvalidArgumentException {
        MediaObject media = new MediaObject(path);
        mediaList.add(media);
        return media;
    }

    public List<MediaObject> getAllMedia() {
        return mediaList;
    }

    /** The scene lasts as long as its longest media. */
    public float getDuration() {
        float d = 0;
        for (MediaObject m : mediaList) {
            d = Math.max(d, m.getDuration());
        }
        return d;
    }

    /** The scene's length on the timeline: where its media set one, else its duration. */
    public float getTimeLineDuation() {
        float d = 0;
        for (MediaObject m : mediaList) {
            d = Math.max(d, m.getTimelineTo() - m.getTimelineFrom());
        }
        return d > 0 ? d : getDuration();
    }

    public Scene copy() {
        Scene s = new Scene();
        s.identifier = identifier;
        for (MediaObject m : mediaList) {
            s.mediaList.add(m.copy());
        }
        s.background = background == null ? null : background.copy();
        s.backgroundColor = backgroundColor;
        s.transition = transition == null ? null : transition.copy();
        s.tag = tag;
        s.disAspectRatio = disAspectRatio;
        return s;
    }

    public Transition getTransition() { return transition; }
    public void setTransition(Transition transition) { this.transition = transition; }
    public MediaObject getBackground() { return background; }
    public void setBackground(MediaObject background) { this.background = background; }
    public void setBackground(int color) {
        background = null;
        backgroundColor = color;
    }
    public int getBackgroundColor() { return backgroundColor; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    public void setDisAspectRatio(float ratio) { disAspectRatio = ratio; }
    public float getDisAspectRatio() { return disAspectRatio; }
}
