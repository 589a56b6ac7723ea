// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore;

import android.media.MediaMetadataRetriever;
import android.os.Parcel;
import android.os.Parcelable;

import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MusicFilterType;

import java.io.File;
import java.util.List;

/** A sound on the timeline: its file, trim and timeline ranges (seconds), volume, fades, speed and voice filter. */
public class Music implements Parcelable {
    private String musicPath;
    private float intrinsicDuration;
    private float trimStart, trimEnd;
    private float timelineStart, timelineEnd;
    private int mixFactor = 50;
    private float fadeIn, fadeOut;
    private float speed = 1f;
    private boolean holdPitch;
    private MusicFilterType musicFilter = MusicFilterType.MUSIC_FILTER_NORMAL;
    private float musicFilterValue;
    private boolean enableRepeat;
    private List<MixFactorPoint> mixFactorPoints;

    public Music() {
    }

    public Music(String path) throws InvalidArgumentException {
        if (path == null || path.isEmpty()) {
            throw new InvalidArgumentException("music path is empty");
        }
        musicPath = path;
        if (new File(path).isFile()) {
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            try {
                r.setDataSource(path);
                intrinsicDuration = BaseVirtual.toInt(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f;
            } catch (RuntimeException e) {
                intrinsicDuration = 0;
            } finally {
                try {
                    r.release();
                } catch (Exception ignored) {
                }
            }
        }
        trimEnd = intrinsicDuration;
    }

    protected Music(Parcel in) {
        musicPath = in.readString();
        intrinsicDuration = in.readFloat();
        trimStart = in.readFloat();
        trimEnd = in.readFloat();
        timelineStart = in.readFloat();
        timelineEnd = in.readFloat();
        mixFactor = in.readInt();
        fadeIn = in.readFloat();
        fadeOut = in.readFloat();
        speed = in.readFloat();
        holdPitch = in.readInt() != 0;
        musicFilter = MusicFilterType.values()[in.readInt()];
        musicFilterValue = in.readFloat();
        enableRepeat = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(musicPath);
        dest.writeFloat(intrinsicDuration);
        dest.writeFloat(trimStart);
        dest.writeFloat(trimEnd);
        dest.writeFloat(timelineStart);
        dest.writeFloat(timelineEnd);
        dest.writeInt(mixFactor);
        dest.writeFloat(fadeIn);
        dest.writeFloat(fadeOut);
        dest.writeFloat(speed);
        dest.writeInt(holdPitch ? 1 : 0);
        dest.writeInt(musicFilter.ordinal());
        dest.writeFloat(musicFilterValue);
        dest.writeInt(enableRepeat ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };

    public Music copy() {
        Music m = new Music();
        m.musicPath = musicPath; m.intrinsicDuration = intrinsicDuration;
        m.trimStart = trimStart; m.trimEnd = trimEnd; m.timelineStart = timelineStart; m.timelineEnd = timelineEnd;
        m.mixFactor = mixFactor; m.fadeIn = fadeIn; m.fadeOut = fadeOut; m.speed = speed; m.holdPitch = holdPitch;
        m.musicFilter = musicFilter; m.musicFilterValue = musicFilterValue; m.enableRepeat = enableRepeat;
        m.mixFactorPoints = mixFactorPoints;
        return m;
    }

    public String getMusicPath() { return musicPath; }
    public float getIntrinsicDuration() { return intrinsicDuration; }
    public float getTrimStart() { return trimStart; }
    public float getTrimEnd() { return trimEnd; }
    public void setTimeRange(float start, float end) {
        trimStart = start;
        trimEnd = end;
    }
    /** Length of the trimmed range (or of the file, where none is set), at the set speed. */
    public float getDuration() {
        float end = trimEnd > trimStart ? trimEnd : intrinsicDuration;
        return Math.max(0, end - trimStart) / (speed > 0 ? speed : 1f);
    }
    public float getTimelineStart() { return timelineStart; }
    public float getTimelineEnd() { return timelineEnd; }
    public void setTimelineRange(float start, float end) {
        timelineStart = start;
        timelineEnd = end;
    }
    public int getMixFactor() { return mixFactor; }
    public void setMixFactor(int mixFactor) { this.mixFactor = mixFactor; }
    public List<MixFactorPoint> getMixFactorPoints() { return mixFactorPoints; }
    public void setMixFactorPoints(List<MixFactorPoint> points) { mixFactorPoints = points; }
    public void setFadeInOut(float fadeIn, float fadeOut) {
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
    }
    public float getFadeIn() { return fadeIn; }
    public float getFadeOut() { return fadeOut; }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public void setSpeed(float speed, boolean holdPitch) {
        this.speed = speed;
        this.holdPitch = holdPitch;
    }
    public void setMusicFilter(MusicFilterType type, float value) {
        musicFilter = type;
        musicFilterValue = value;
    }
    public MusicFilterType getMusicFilter() { return musicFilter; }
    public boolean isEnableRepeat() { return enableRepeat; }
    public void setEnableRepeat(boolean repeat) { enableRepeat = repeat; }

    /** The volume at a time (seconds) of the sound. */
    public static class MixFactorPoint {
        private final float time;
        private final int factor;

        public MixFactorPoint(float time, int factor) {
            this.time = time;
            this.factor = factor;
        }

        public float getTime() { return time; }
        public int getFactor() { return factor; }
    }
}
