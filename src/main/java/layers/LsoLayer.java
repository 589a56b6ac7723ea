/*
 * Adapts one engine layer to the timeline item contract: timing getters and setters pass straight
 * to the LSOLayer, while trim start and end are read from and written to the static per-layer
 * config in KeyFrameStore, which makes a config the first time a layer is asked about. Nothing is
 * cached here, so each call reads the engine layer's or the config's current value.
 */
package layers;

import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.OnBridaTixSDKThumbnailBitmapListener;

import layer.LayerItem2;

/**
 * A player layer (video, picture or video effect) as an item of the edit timelines. Its trim range
 * is kept with the layer's config in {@link KeyFrameStore}.
 */
public class LsoLayer extends LayerItem2 {
    /**
     * The three accessors below all return this same instance.
     */
    private final LSOLayer layer;

    public LsoLayer(LSOLayer layer) {
        this.layer = layer;
    }

    public LSOLayer getLayer() {
        return layer;
    }

    public LSOLayer getLsoLayer() {
        return layer;
    }

    public LSOLayer getTarget() {
        return layer;
    }

    @Override
    public int getType() {
        // Checked in this order; any layer that is neither a picture nor a video effect reports as
        // video.
        if (layer.isBitmapLayer()) {
            return TYPE_IMAGE;
        } else if (layer.isVideoEffectLayer()) {
            return TYPE_EFFECT;
        }
        return TYPE_VIDEO;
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

    @Override
    public void setDurationUs(long durationUs) {
        layer.setDurationUs(durationUs);
    }

    @Override
    public long getSourceDurationUs() {
        return layer.getOriginalDurationUs();
    }

    @Override
    public long getTrimStartUs() {
        return KeyFrameStore.getCutStartUs(layer);
    }

    @Override
    public long getTrimEndUs() {
        // A negative stored end falls back to the layer's original duration, which is also where a
        // new config's end starts.
        return KeyFrameStore.getCutEndUs(layer);
    }

    @Override
    public void setTrimRange(long startUs, long endUs) {
        // Start and end are stored as given, without any check on their order or range.
        KeyFrameStore.saveCutRange(layer, startUs, endUs);
    }

    /** Only videos can be cropped. */
    @Override
    public boolean canCrop() {
        return layer.isVideoLayer();
    }

    @Override
    public boolean isThumbnailSkipped() {
        return false;
    }

    @Override
    public void getThumbnailAsync(OnBridaTixSDKThumbnailBitmapListener listener) {
        layer.getThumbnailAsync(listener);
    }
}
