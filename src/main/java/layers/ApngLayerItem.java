package layers;

import com.valnero.animation.data.ApngObject;
import com.valnero.animation.widget.handdraw.StickerRangeInfo;

import layer.LayerItem2;

/**
 * A sticker (APNG, GIF or WebP) as an item of the edit timelines. Its range is kept in ms by the
 * sticker; the timeline works in us. Its trim range is its place in the composition.
 */
public class ApngLayerItem extends LayerItem2 {
    private final ApngObject object;

    public ApngLayerItem(ApngObject object) {
        this.object = object;
    }

    public ApngObject getObject() {
        return object;
    }

    public ApngObject getApngObject() {
        return object;
    }

    public ApngObject getApngLayer() {
        return object;
    }

    public ApngObject getTarget() {
        return object;
    }

    private StickerRangeInfo range() {
        return object.getApngPos();
    }

    @Override
    public int getType() {
        return TYPE_STICKER;
    }

    @Override
    public long getStartTimeUs() {
        return range().getBeginTime() * 1000L;
    }

    /** Moves the sticker and keeps its length. */
    @Override
    public void setStartTimeUs(long startTimeUs) {
        long startMs = Math.max(0, startTimeUs) / 1000L;
        long lengthMs = range().getEndTime() - range().getBeginTime();
        range().setTimeRange(startMs, startMs + lengthMs);
    }

    @Override
    public long getDurationUs() {
        return (range().getEndTime() - range().getBeginTime()) * 1000L;
    }

    @Override
    public void setDurationUs(long durationUs) {
        long startMs = range().getBeginTime();
        range().setTimeRange(startMs, startMs + Math.max(0, durationUs) / 1000L);
    }

    @Override
    public long getSourceDurationUs() {
        return getDurationUs();
    }

    @Override
    public long getTrimStartUs() {
        return getStartTimeUs();
    }

    @Override
    public long getTrimEndUs() {
        return getStartTimeUs() + getDurationUs();
    }

    @Override
    public void setTrimRange(long startUs, long endUs) {
        long startMs = Math.max(0, startUs) / 1000L;
        range().setTimeRange(startMs, Math.max(startMs, endUs / 1000L));
    }
}
