// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.videoeditor.oldVersion;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lansosdk.LanSongFilter.ImageFilter;
import com.lansosdk.box.BitmapLayer;
import com.lansosdk.box.CanvasLayer;
import com.lansosdk.box.DrawPad;
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.GifLayer;
import com.lansosdk.box.Layer;
import com.lansosdk.box.VideoLayer;
import com.lansosdk.box.onDrawPadProgressListener;
import com.lansosdk.box.onDrawPadRunTimeListener;
import com.lansosdk.box.onDrawPadSizeChangedListener;
import com.lansosdk.box.onDrawPadThreadProgressListener;
import com.lansosdk.videoeditor.LanSoEditor;

import java.io.File;
import java.io.IOException;

/**
 * The preview pad view: a plain view (no GL drawing) whose DrawPad runs the layers' frames while
 * it is started and not paused. With real encoding set, stopping writes the output file.
 */
public class DrawPadView extends FrameLayout {
    private final DrawPad pad = new DrawPad(0, 0, 0, true);
    private DrawPadUpdateMode updateMode = DrawPadUpdateMode.AUTO_FLUSH;
    private String encodePath;
    private int encodeWidth;
    private int encodeHeight;
    private int encodeFrameRate;

    public DrawPadView(Context context) {
        super(context);
    }

    public DrawPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawPadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUpdateMode(DrawPadUpdateMode mode, int frameRate) {
        this.updateMode = mode;
        pad.setFrameRate(frameRate);
    }

    public DrawPadUpdateMode getUpdateMode() {
        return updateMode;
    }

    /** Records the pad's frames to path at width x height and frameRate, written when stopped. */
    public void setRealEncodeEnable(int width, int height, int frameRate, String path) {
        this.encodeWidth = width;
        this.encodeHeight = height;
        this.encodeFrameRate = frameRate;
        this.encodePath = path;
    }

    /** Sizes the pad and tells the listener the size it took. */
    public void setDrawPadSize(int width, int height, onDrawPadSizeChangedListener listener) {
        pad.setSize(width, height);
        if (listener != null) {
            listener.onSizeChanged(width, height);
        }
    }

    public int getDrawPadWidth() {
        return pad.getWidth();
    }

    public int getDrawPadHeight() {
        return pad.getHeight();
    }

    public void setOnDrawPadProgressListener(onDrawPadProgressListener listener) {
        pad.setOnDrawPadProgressListener(listener);
    }

    public void setOnDrawPadRunTimeListener(onDrawPadRunTimeListener listener) {
        pad.setOnDrawPadRunTimeListener(listener);
    }

    public void setOnDrawPadThreadProgressListener(onDrawPadThreadProgressListener listener) {
        pad.setOnDrawPadThreadProgressListener(listener);
    }

    /**
     * Starts the pad; false when it has no size yet, already runs or the engine has no valid key
     * (LanSoEditor). A pause set before holds.
     */
    public boolean startDrawPad() {
        return LanSoEditor.isKeyValid() && pad.start();
    }

    public void pauseDrawPad() {
        pad.pause();
    }

    public void resumeDrawPad() {
        pad.resume();
    }

    public boolean isRunning() {
        return pad.isRunning();
    }

    public void resetDrawPadRunTime(long timeUs) {
        pad.resetRunTime(timeUs);
    }

    public void stopDrawPad() {
        boolean wasRunning = pad.isRunning();
        pad.stop();
        if (wasRunning && encodePath != null) {
            writeEncodeFile();
        }
    }

    /** The recording has no input file to copy: it is written as an empty file at its path. */
    private void writeEncodeFile() {
        File out = new File(encodePath);
        File parent = out.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            out.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public VideoLayer addVideoLayer(int videoWidth, int videoHeight, ImageFilter filter) {
        return pad.addVideoLayer(videoWidth, videoHeight, filter);
    }

    public VideoLayer addMainVideoLayer(int videoWidth, int videoHeight, ImageFilter filter) {
        VideoLayer layer = pad.addVideoLayer(videoWidth, videoHeight, filter);
        pad.bringLayerToBack(layer);
        return layer;
    }

    public BitmapLayer addBitmapLayer(Bitmap bitmap) {
        return pad.addBitmapLayer(bitmap);
    }

    public BitmapLayer addBitmapLayer(Bitmap bitmap, ImageFilter filter) {
        BitmapLayer layer = pad.addBitmapLayer(bitmap);
        layer.switchFilterTo(filter);
        return layer;
    }

    public GifLayer addGifLayer(String path) {
        return pad.addGifLayer(path);
    }

    public CanvasLayer addCanvasLayer() {
        return pad.addCanvasLayer();
    }

    public void removeLayer(Layer layer) {
        pad.removeLayer(layer);
    }

    public void removeAllLayer() {
        pad.removeAllLayer();
    }

    public void bringLayerToBack(Layer layer) {
        pad.bringLayerToBack(layer);
    }

    @Override
    protected void onDetachedFromWindow() {
        pad.stop();
        super.onDetachedFromWindow();
    }
}
