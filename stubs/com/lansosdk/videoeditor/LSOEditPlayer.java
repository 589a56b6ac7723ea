// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.videoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.lansosdk.box.LSOAsset;
import com.lansosdk.box.LSOAudioLayer;
import com.lansosdk.box.LSOExportType;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.LSORatioType;
import com.lansosdk.box.LSOSize;
import com.lansosdk.box.OnAddAssetProgressListener;
import com.lansosdk.box.OnBridaTixSDKBeforeRenderFrameListener;
import com.lansosdk.box.OnBridaTixSDKDurationChangedListener;
import com.lansosdk.box.OnBridaTixSDKExportCompletedListener;
import com.lansosdk.box.OnBridaTixSDKExportProgressListener;
import com.lansosdk.box.OnBridaTixSDKPlayCompletedListener;
import com.lansosdk.box.OnBridaTixSDKPlayProgressListener;
import com.lansosdk.box.OnCreateListener;
import com.lansosdk.box.OnResumeListener;
import com.lansosdk.videoeditor.archApi.LanSongFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The edit player view (no GL drawing): a composition of concat layers played one after
 * another, overlay layers and sounds. Playing runs the composition's clock on a worker thread;
 * export writes a copy of the first layer's file and reports its path. Listeners are called on
 * the main thread, except the before-render-frame one, called on the clock's thread. Without a valid
 * key (LanSoEditor) it plays nothing and an export reports no file (null).
 */
public class LSOEditPlayer extends FrameLayout {
    private static final long PICTURE_DURATION_US = 3000000L;
    private static final int FRAME_MS = 40;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<LSOAsset> pendingConcatAssets = new ArrayList<>();
    private final List<LSOLayer> concatLayers = new ArrayList<>();
    private final List<LSOLayer> overlayLayers = new ArrayList<>();
    private final List<LSOAudioLayer> audioLayers = new ArrayList<>();
    private int compWidth;
    private int compHeight;
    private int compBackgroundColor;
    private String backgroundBitmapPath;
    private boolean disableTouchEvent;
    private volatile long currentTimeUs;
    private volatile boolean playing;
    private volatile boolean exporting;
    private boolean loopPreview;
    private Thread clock;
    private int requestId;
    private LSOExportType exportType;
    private OnBridaTixSDKExportProgressListener exportProgressListener;
    private OnBridaTixSDKExportCompletedListener exportCompletedListener;
    private OnBridaTixSDKBeforeRenderFrameListener beforeRenderFrameListener;
    private OnBridaTixSDKDurationChangedListener durationChangedListener;
    private OnBridaTixSDKPlayCompletedListener playCompletedListener;
    private OnBridaTixSDKPlayProgressListener playProgressListener;

    public LSOEditPlayer(Context context) {
        super(context);
    }

    public LSOEditPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LSOEditPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** An empty composition of the ratio, as large as fits the view (1080 wide by default). */
    public void onCreateAsync(LSORatioType ratio, OnCreateListener listener) {
        float r = ratioOf(ratio);
        int base = getWidth() > 0 ? getWidth() : 1080;
        if (r > 0) {
            setCompSize(base, Math.round(base / r));
        } else {
            setCompSize(base, getHeight() > 0 ? getHeight() : base);
        }
        main.post(listener::onCreate);
    }

    /** A composition of the first asset's size; prepareConcatAssets then makes their layers. */
    public void onCreateAsync(List<LSOAsset> assets, OnCreateListener listener) {
        LSOAsset first = assets.isEmpty() ? null : assets.get(0);
        onCreateAsync(assets, first != null ? first.getWidth() : 0, first != null ? first.getHeight() : 0, listener);
    }

    public void onCreateAsync(List<LSOAsset> assets, int width, int height, OnCreateListener listener) {
        setCompSize(width, height);
        synchronized (pendingConcatAssets) {
            pendingConcatAssets.clear();
            pendingConcatAssets.addAll(assets);
        }
        main.post(listener::onCreate);
    }

    private static float ratioOf(LSORatioType ratio) {
        switch (ratio) {
            case RATIO_1_1:
                return 1f;
            case RATIO_16_9:
                return 16f / 9f;
            case RATIO_9_16:
                return 9f / 16f;
            case RATIO_4_3:
                return 4f / 3f;
            case RATIO_3_4:
                return 3f / 4f;
            case RATIO_6_7:
                return 6f / 7f;
            default:
                return 0f;
        }
    }

    private void setCompSize(int width, int height) {
        this.compWidth = width;
        this.compHeight = height;
    }

    public int getCompWidth() {
        return compWidth;
    }

    public int getCompHeight() {
        return compHeight;
    }

    /** The composition's width when fitted into the view, keeping its ratio. */
    public int getViewWidth() {
        return (int) fitInView()[0];
    }

    public int getViewHeight() {
        return (int) fitInView()[1];
    }

    private float[] fitInView() {
        if (compWidth <= 0 || compHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return new float[]{compWidth, compHeight};
        }
        float scale = Math.min(getWidth() / (float) compWidth, getHeight() / (float) compHeight);
        return new float[]{compWidth * scale, compHeight * scale};
    }

    @Override
    public void setBackgroundColor(int color) {
        this.compBackgroundColor = color;
        super.setBackgroundColor(color);
    }

    public int getCompBackgroundColor() {
        return compBackgroundColor;
    }

    public void setBackGroundBitmapPath(String path) {
        this.backgroundBitmapPath = path;
    }

    public String getBackGroundBitmapPath() {
        return backgroundBitmapPath;
    }

    public void setDisableTouchEvent(boolean disable) {
        this.disableTouchEvent = disable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !disableTouchEvent && super.onTouchEvent(event);
    }

    public void setOnExportProgressListener(OnBridaTixSDKExportProgressListener listener) {
        this.exportProgressListener = listener;
    }

    public void setOnExportCompletedListener(OnBridaTixSDKExportCompletedListener listener) {
        this.exportCompletedListener = listener;
    }

    public void setOnBeforeRenderFrameListener(OnBridaTixSDKBeforeRenderFrameListener listener) {
        this.beforeRenderFrameListener = listener;
    }

    public void setOnDurationChangedListener(OnBridaTixSDKDurationChangedListener listener) {
        this.durationChangedListener = listener;
    }

    public void setOnPlayCompletedListener(OnBridaTixSDKPlayCompletedListener listener) {
        this.playCompletedListener = listener;
    }

    public void setOnBridaTixSDKPlayProgressListener(OnBridaTixSDKPlayProgressListener listener) {
        this.playProgressListener = listener;
    }

    /** Makes the layers of the assets given to onCreateAsync, one after another. */
    public void prepareConcatAssets(OnAddAssetProgressListener listener) throws Exception {
        List<LSOAsset> assets;
        synchronized (pendingConcatAssets) {
            assets = new ArrayList<>(pendingConcatAssets);
            pendingConcatAssets.clear();
        }
        if (assets.isEmpty()) {
            throw new Exception("LSOEditPlayer: no asset to prepare");
        }
        addConcatAsync(assets, getDurationUs(), listener);
    }

    public void insertConcatAssetAtCurrentTime(List<LSOAsset> assets, OnAddAssetProgressListener listener) {
        addConcatAsync(assets, currentTimeUs, listener);
    }

    /** Inserts concat layers at timeUs (after the layer playing then) and reports them. */
    private void addConcatAsync(List<LSOAsset> assets, long timeUs, OnAddAssetProgressListener listener) {
        final int id = ++requestId;
        List<LSOLayer> added = new ArrayList<>();
        boolean hasAudio = false;
        synchronized (concatLayers) {
            int index = 0;
            while (index < concatLayers.size() && concatLayers.get(index).getStartTimeOfComp() < timeUs) {
                index++;
            }
            for (LSOAsset asset : assets) {
                LSOLayer layer = new LSOLayer(asset, true, false, 0);
                if (layer.isBitmapLayer()) {
                    layer.setDurationUs(PICTURE_DURATION_US);
                }
                hasAudio |= asset.hasAudio();
                concatLayers.add(index++, layer);
                added.add(layer);
            }
            relayConcat();
        }
        reportAdded(id, added, hasAudio, listener);
    }

    private void relayConcat() {
        long start = 0;
        for (LSOLayer layer : concatLayers) {
            layer.setStartTimeOfComp(start);
            layer.setSizeInView(sizeInView(layer));
            start += layer.getDurationUs();
        }
    }

    private LSOSize sizeInView(LSOLayer layer) {
        float[] view = fitInView();
        if (layer.getLayerWidth() <= 0 || layer.getLayerHeight() <= 0 || compWidth <= 0 || compHeight <= 0) {
            return new LSOSize(layer.getLayerWidth(), layer.getLayerHeight());
        }
        float scale = Math.min(compWidth / (float) layer.getLayerWidth(), compHeight / (float) layer.getLayerHeight())
                * view[0] / compWidth;
        return new LSOSize(layer.getLayerWidth() * scale, layer.getLayerHeight() * scale);
    }

    private void reportAdded(int id, List<LSOLayer> added, boolean hasAudio, OnAddAssetProgressListener listener) {
        final long duration = getDurationUs();
        main.post(() -> {
            if (listener != null) {
                listener.onAddAssetProgress(100, id, 100);
                listener.onAddAssetCompleted(added, hasAudio);
            }
            if (durationChangedListener != null) {
                durationChangedListener.onDurationChanged(duration);
            }
        });
    }

    public void addAssetAsync(LSOAsset asset, long startTimeUs, OnAddAssetProgressListener listener) {
        addOverlay(new LSOLayer(asset, false, false, startTimeUs), asset.hasAudio(), listener);
    }

    public void addVideoEffectAsync(LSOAsset asset, long startTimeUs, boolean looping, OnAddAssetProgressListener listener) {
        LSOLayer layer = new LSOLayer(asset, false, true, startTimeUs);
        layer.setLooping(looping);
        addOverlay(layer, asset.hasAudio(), listener);
    }

    private void addOverlay(LSOLayer layer, boolean hasAudio, OnAddAssetProgressListener listener) {
        layer.setSizeInView(sizeInView(layer));
        synchronized (overlayLayers) {
            overlayLayers.add(layer);
        }
        List<LSOLayer> added = new ArrayList<>();
        added.add(layer);
        reportAdded(++requestId, added, hasAudio, listener);
    }

    /** A picture laid over the composition from startTimeUs to its end (3 s when it is empty). */
    public LSOLayer addBitmapLayer(Bitmap bitmap, long startTimeUs) {
        long rest = getDurationUs() - startTimeUs;
        LSOLayer layer = new LSOLayer(bitmap, startTimeUs, rest > 0 ? rest : PICTURE_DURATION_US);
        layer.setSizeInView(sizeInView(layer));
        synchronized (overlayLayers) {
            overlayLayers.add(layer);
        }
        return layer;
    }

    public LSOAudioLayer addAudioLayer(String path, long startTimeUs) {
        LSOAudioLayer layer = new LSOAudioLayer(path, startTimeUs);
        synchronized (audioLayers) {
            audioLayers.add(layer);
        }
        return layer;
    }

    public void removeLayerAsync(LSOLayer layer) {
        synchronized (overlayLayers) {
            overlayLayers.remove(layer);
        }
        synchronized (concatLayers) {
            if (concatLayers.remove(layer)) {
                relayConcat();
            }
        }
        final long duration = getDurationUs();
        main.post(() -> {
            if (durationChangedListener != null) {
                durationChangedListener.onDurationChanged(duration);
            }
        });
    }

    public void removeAudioLayerAsync(LSOAudioLayer layer) {
        synchronized (audioLayers) {
            audioLayers.remove(layer);
        }
    }

    public List<LSOLayer> getAllConcatLayers() {
        synchronized (concatLayers) {
            return new ArrayList<>(concatLayers);
        }
    }

    public List<LSOLayer> getAllOverLayLayers() {
        synchronized (overlayLayers) {
            return new ArrayList<>(overlayLayers);
        }
    }

    public List<LSOAudioLayer> getAllAudioLayers() {
        synchronized (audioLayers) {
            return new ArrayList<>(audioLayers);
        }
    }

    /** The concat layers' total, or the end of the last overlay when there is none. */
    public long getDurationUs() {
        long duration = 0;
        synchronized (concatLayers) {
            for (LSOLayer layer : concatLayers) {
                duration += layer.getDurationUs();
            }
        }
        if (duration == 0) {
            synchronized (overlayLayers) {
                for (LSOLayer layer : overlayLayers) {
                    duration = Math.max(duration, layer.getStartTimeOfComp() + layer.getDurationUs());
                }
            }
        }
        return duration;
    }

    public long getCurrentTimeUs() {
        return currentTimeUs;
    }

    public long getCurrentPositionUs() {
        return currentTimeUs;
    }

    public void seekToTimeUs(long timeUs) {
        currentTimeUs = Math.max(0, Math.min(timeUs, getDurationUs()));
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Plays from the current time; loop starts again at the end instead of stopping. */
    public void startPreview(boolean loop) {
        this.loopPreview = loop;
        start();
    }

    public synchronized void start() {
        if (playing || !LanSoEditor.isKeyValid()) {
            return;
        }
        playing = true;
        clock = new Thread(this::runClock, "LSOEditPlayer");
        clock.start();
    }

    public void pause() {
        playing = false;
    }

    public void onPause() {
        pause();
    }

    public void onResumeAsync(OnResumeListener listener) {
        main.post(listener::onResume);
    }

    public void onDestroy() {
        playing = false;
        exporting = false;
        Thread t = clock;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void runClock() {
        while (playing) {
            long duration = getDurationUs();
            long time = currentTimeUs;
            if (time >= duration) {
                if (loopPreview && duration > 0) {
                    currentTimeUs = 0;
                    continue;
                }
                playing = false;
                main.post(() -> {
                    if (playCompletedListener != null) {
                        playCompletedListener.onBridaTixSDKPlayCompleted();
                    }
                });
                return;
            }
            if (beforeRenderFrameListener != null) {
                beforeRenderFrameListener.onBeforeRenderFrame(time);
            }
            final int percent = duration > 0 ? (int) (time * 100 / duration) : 0;
            main.post(() -> {
                if (playProgressListener != null) {
                    playProgressListener.onBridaTixSDKPlayProgress(time, percent);
                }
            });
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                return;
            }
            currentTimeUs = Math.min(duration, time + FRAME_MS * 1000L);
        }
    }

    public boolean isExporting() {
        return exporting;
    }

    public LSOExportType getExportType() {
        return exportType;
    }

    /**
     * Exports the composition on a worker thread: progress in steps of one percent, then the
     * output file (a copy of the first layer's file, else an empty file) and its path.
     */
    public void startExport(LSOExportType type) {
        if (exporting) {
            return;
        }
        if (!LanSoEditor.isKeyValid()) {
            main.post(() -> {
                if (exportCompletedListener != null) {
                    exportCompletedListener.onBridaTixSDKExportCompleted(null);
                }
            });
            return;
        }
        pause();
        exporting = true;
        exportType = type;
        final long duration = getDurationUs();
        final String source = firstLayerPath();
        new Thread(() -> {
            for (int percent = 0; percent <= 100 && exporting; percent++) {
                final int p = percent;
                main.post(() -> {
                    if (exportProgressListener != null) {
                        exportProgressListener.onBridaTixSDKExportProgress(duration * p / 100, p);
                    }
                });
            }
            if (!exporting) {
                return;
            }
            String out = LanSongFileUtil.newMp4PathInBox();
            boolean written;
            if (source != null) {
                written = LanSongFileUtil.copyFile(new File(source), new File(out));
            } else {
                try {
                    written = new File(out).createNewFile();
                } catch (IOException e) {
                    written = false;
                }
            }
            exporting = false;
            final String path = written ? out : null;
            main.post(() -> {
                if (exportCompletedListener != null) {
                    exportCompletedListener.onBridaTixSDKExportCompleted(path);
                }
            });
        }, "LSOEditPlayerExport").start();
    }

    private String firstLayerPath() {
        for (LSOLayer layer : getAllConcatLayers()) {
            if (layer.getPath() != null) {
                return layer.getPath();
            }
        }
        for (LSOLayer layer : getAllOverLayLayers()) {
            if (layer.getPath() != null) {
                return layer.getPath();
            }
        }
        return null;
    }
}
