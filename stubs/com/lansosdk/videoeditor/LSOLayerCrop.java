// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.videoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.OnCreateListener;

/**
 * The view that plays one layer so that it can be cropped (no GL drawing): it keeps the layer,
 * its play state and its time. Without a valid key (LanSoEditor) it does not play.
 */
public class LSOLayerCrop extends FrameLayout {
    private LSOLayer layer;
    private long currentTimeUs;
    private boolean playing;

    public LSOLayerCrop(Context context) {
        super(context);
    }

    public LSOLayerCrop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LSOLayerCrop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onCreateAsync(LSOLayer layer, OnCreateListener listener) {
        this.layer = layer;
        post(listener::onCreate);
    }

    public LSOLayer getLayer() {
        return layer;
    }

    public void start() {
        playing = layer != null && LanSoEditor.isKeyValid();
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekToTimeUs(long timeUs) {
        long duration = layer != null ? layer.getDurationUs() : 0;
        currentTimeUs = Math.max(0, duration > 0 ? Math.min(timeUs, duration) : timeUs);
    }

    public long getCurrentTimeUs() {
        return currentTimeUs;
    }
}
