package layer;

import com.lansosdk.box.OnBridaTixSDKThumbnailBitmapListener;

import layers.SelectionListener;

/**
 * One selectable item of the edit timelines: a video, picture or effect layer, a sound or a
 * sticker. Times are in microseconds. Type 0 is a video, 1 a picture, 2 a sound, 3 a video
 * effect and 4 a sticker.
 */
public abstract class LayerItem2 extends SelectionListener {
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_EFFECT = 3;
    public static final int TYPE_STICKER = 4;

    public abstract int getType();

    public abstract long getStartTimeUs();

    public abstract void setStartTimeUs(long startTimeUs);

    public abstract long getDurationUs();

    public abstract void setDurationUs(long durationUs);

    /** The length of the whole source, before any trim. */
    public abstract long getSourceDurationUs();

    public abstract long getTrimStartUs();

    public abstract long getTrimEndUs();

    /** Plays only startUs to endUs of the source; only items that are trimmable keep it. */
    public abstract void setTrimRange(long startUs, long endUs);

    /** Items cut from a source with a length of their own: videos and sounds. */
    public boolean isTrimmable() {
        return getType() == TYPE_VIDEO || getType() == TYPE_AUDIO;
    }

    /** Items that show for as long as they are set: pictures, effects and stickers. */
    public boolean isDurationAdjustable() {
        return !isTrimmable();
    }

    /** True for items that have no frames to show in the timeline. */
    public boolean isThumbnailSkipped() {
        return true;
    }

    /** Hands the item's thumbnails to the listener; an item without frames only completes. */
    public void getThumbnailAsync(OnBridaTixSDKThumbnailBitmapListener listener) {
        listener.onCompleted(true);
    }

    public long getStartTime() {
        return getStartTimeUs();
    }

    public void setStartTime(long startTimeUs) {
        setStartTimeUs(startTimeUs);
    }

    public long getDuration() {
        return getDurationUs();
    }

    public void setDuration(long durationUs) {
        setDurationUs(durationUs);
    }

    public long getOriginalDuration() {
        return getSourceDurationUs();
    }

    public void setCutRange(long startUs, long endUs) {
        setTrimRange(startUs, endUs);
    }
}
