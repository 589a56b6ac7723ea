package layers;

import com.lansosdk.box.LSOAudioLayer;

import layer.LayerItem2;

/** A sound layer of the player as an item of the edit timelines; its length is its cut range. */
public class AudioLayerItem extends LayerItem2 {
    private final LSOAudioLayer layer;

    public AudioLayerItem(LSOAudioLayer layer) {
        this.layer = layer;
    }

    public LSOAudioLayer getLayer() {
        return layer;
    }

    public LSOAudioLayer getAudioLayer() {
        return layer;
    }

    @Override
    public int getType() {
        return TYPE_AUDIO;
    }

    @Override
    public long getStartTimeUs() {
        return layer.getStartTimeOfComp();
    }

    @Override
    public void setStartTimeUs(long startTimeUs) {
        layer.setStartTimeOfComp(startTimeUs);
    }

    @Override
    public long getDurationUs() {
        return layer.getDurationUs();
    }

    /** Moves the cut's end so that the cut lasts durationUs, within the file. */
    @Override
    public void setDurationUs(long durationUs) {
        long start = layer.getCutStartTimeUs();
        long end = Math.min(start + Math.max(0, durationUs), layer.getOriginalDurationUs());
        layer.setCutDurationUs(start, end);
    }

    @Override
    public long getSourceDurationUs() {
        return layer.getOriginalDurationUs();
    }

    @Override
    public long getTrimStartUs() {
        return layer.getCutStartTimeUs();
    }

    @Override
    public long getTrimEndUs() {
        return layer.getCutEndTimeUs();
    }

    @Override
    public void setTrimRange(long startUs, long endUs) {
        layer.setCutDurationUs(startUs, endUs);
    }
}
